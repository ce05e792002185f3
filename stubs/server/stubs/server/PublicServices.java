/*
 * Stand-in for the university's public services, written for this project from the app's callers
 * (docs/server-contract.md #10, #13, #25-#27, #29, #30): not the university's code. Answers are
 * built from the XML files of the data folder (see its README.md), filtered by each request.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Operaciones públicas del servidor sustituto: feeds de noticias (UA y EPS) y de videos, y las
 * operaciones SOAP wstitulos, wsedificios, wsx500 y wshoratuto.
 * 
 * Regla común de idioma: en los datos, un elemento con atributo idioma distinto del pedido se
 * omite (registros enteros o campos con una variante por idioma). Los demás atributos de los datos
 * se copian tal cual (los parsers de la app no leen atributos).
 */
class PublicServices {

	private static final TimeZone ZONA_UA = TimeZone.getTimeZone("Europe/Madrid");
	private static final Pattern FECHA_RELATIVA = Pattern.compile("hoy\\s*(?:([+-])\\s*(\\d+))?");

	private static final String GRAL = "services.example/servicioweb/publicos/pub_gral.asmx";
	private static final String ESPACIOS = "services.example/servicioweb/movil/mov_gestespacios.asmx";
	private static final String PRIVADOS = "services.campus.example/servicioweb/privados.asmx";

	private final File datos;

	PublicServices(File datos) {
		this.datos = datos;
	}

	/**
	 * Feeds por GET.
	 * 
	 * @return La respuesta, o null si la dirección no es un feed
	 */
	StubServer.Respuesta get(String host, String ruta, Map<String, String> consulta) throws IOException, XMLStreamException {
		String direccion = host + ruta;
		if (direccion.equals("news.campus.example/servicios/noticias-iphone.php"))
			return feed("noticias-ua.xml", "noticia", "dd/MM/yyyy", consulta, StandardCharsets.UTF_8);
		if (direccion.equals("www.school.example/informacion/sindicar/sindicar.phtml"))
			return feed("noticias-eps.xml", "noticia", "dd/MM/yyyy", consulta, StandardCharsets.ISO_8859_1);
		if (direccion.equals("apps.campus.example/album/rss/rssA-1.asp"))
			return feed("videos.xml", "item", "ddMMyyyy", consulta, StandardCharsets.UTF_8);
		return null;
	}

	/**
	 * Operaciones SOAP públicas.
	 * 
	 * @return El cuerpo de la respuesta, o null si la operación (en ese host y ruta) no es pública
	 */
	String answer(String host, String ruta, String operacion, String espacio, Map<String, String> p)
			throws IOException, XMLStreamException {
		String direccion = host + ruta;
		List<Nodo> registros;
		if ("wstitulos".equals(operacion) && direccion.equals(GRAL))
			registros = cargar("titulos.xml", idioma(p.get("plengua"))).hijos;
		else if ("wsedificios".equals(operacion) && direccion.equals(ESPACIOS))
			registros = cargar("edificios.xml", idioma(p.get("plengua"))).hijos;
		else if ("wsx500".equals(operacion) && direccion.equals(GRAL))
			registros = buscarDirectorio(cargar("directorio.xml", idioma(p.get("plengua"))), p.get("ptexto"));
		else if ("wshoratuto".equals(operacion) && direccion.equals(PRIVADOS))
			registros = horarioTutorias(cargar("horario-tutorias.xml", idioma(p.get("plengua"))), p.get("pdniprof"));
		else
			return null;

		StringBuilder sb = new StringBuilder();
		CharsetEncoder utf8 = StandardCharsets.UTF_8.newEncoder();
		for (Nodo registro : registros)
			registro.escribir(sb, utf8);
		return StubServer.sobreSoap(operacion, espacio, sb.toString());
	}

	/**
	 * Feed de noticias o videos: el fichero de datos en el idioma pedido, sin los registros de
	 * antes de la fecha pedida (si la hay) y con las fechas relativas ("hoy-3") ya resueltas.
	 */
	private StubServer.Respuesta feed(String fichero, String registro, String formato, Map<String, String> consulta,
			Charset juego) throws IOException, XMLStreamException {
		Nodo raiz = cargar(fichero, idioma(consulta.get("idioma")));
		SimpleDateFormat formatoFeed = formato(formato);
		Date desde = null;
		if (consulta.get("fecha") != null) {
			try {
				desde = formato("dd/MM/yyyy").parse(consulta.get("fecha"));
			} catch (ParseException e) {
				desde = null;
			}
		}
		filtrarFechas(raiz, registro, formatoFeed, desde);

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + juego.name().toLowerCase() + "\"?>\n");
		raiz.escribir(sb, juego.newEncoder());
		return new StubServer.Respuesta(200, "text/xml; charset=" + juego.name().toLowerCase(), sb.toString().getBytes(juego));
	}

	private static void filtrarFechas(Nodo nodo, String registro, SimpleDateFormat formato, Date desde) {
		List<Nodo> quedan = new ArrayList<Nodo>();
		for (Nodo hijo : nodo.hijos) {
			if (hijo.nombre.equalsIgnoreCase(registro)) {
				Nodo fecha = hijo.hijo("fecha");
				if (fecha != null) {
					Matcher m = FECHA_RELATIVA.matcher(fecha.texto);
					if (m.matches()) {
						Calendar cal = Calendar.getInstance(ZONA_UA);
						if (m.group(1) != null)
							cal.add(Calendar.DAY_OF_MONTH, ("-".equals(m.group(1)) ? -1 : 1) * Integer.parseInt(m.group(2)));
						fecha.texto = formato.format(cal.getTime());
					}
					if (desde != null) {
						try {
							if (formato.parse(fecha.texto).before(desde))
								continue;
						} catch (ParseException e) {
							// se sirve tal cual
						}
					}
				}
				quedan.add(hijo);
			} else {
				filtrarFechas(hijo, registro, formato, desde);
				quedan.add(hijo);
			}
		}
		nodo.hijos.clear();
		nodo.hijos.addAll(quedan);
	}

	/**
	 * wsx500: personas cuyo nombre completo contiene el texto buscado; % es comodín y no se
	 * distinguen mayúsculas ni acentos.
	 */
	private static List<Nodo> buscarDirectorio(Nodo raiz, String texto) {
		StringBuilder expresion = new StringBuilder();
		for (String trozo : normalizar(texto == null ? "" : texto).split("%", -1)) {
			if (expresion.length() > 0)
				expresion.append(".*");
			expresion.append(Pattern.quote(trozo));
		}
		Pattern patron = Pattern.compile(expresion.toString());

		List<Nodo> encontrados = new ArrayList<Nodo>();
		for (Nodo persona : raiz.hijos) {
			String nombre = persona.texto("nombre");
			String apellidos = persona.texto("apellido1") + " " + persona.texto("apellido2");
			if (patron.matcher(normalizar(nombre + " " + apellidos)).find()
					|| patron.matcher(normalizar(apellidos + " " + nombre)).find())
				encontrados.add(persona);
		}
		return encontrados;
	}

	/**
	 * wshoratuto: las horas (item) del profesor cuyo atributo nif es el pedido.
	 */
	private static List<Nodo> horarioTutorias(Nodo raiz, String dni) {
		for (Nodo profesor : raiz.hijos)
			if (profesor.atributos.containsKey("nif") && profesor.atributos.get("nif").equalsIgnoreCase(String.valueOf(dni).trim()))
				return profesor.hijos;
		return new ArrayList<Nodo>();
	}

	private static String normalizar(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/**
	 * Idioma de los datos: es, ca o en; wshoratuto manda C o V.
	 */
	private static String idioma(String plengua) {
		if ("C".equals(plengua))
			return "es";
		if ("V".equals(plengua))
			return "ca";
		return plengua == null ? "es" : plengua.toLowerCase();
	}

	private static SimpleDateFormat formato(String patron) {
		SimpleDateFormat f = new SimpleDateFormat(patron);
		f.setTimeZone(ZONA_UA);
		f.setLenient(false);
		return f;
	}

	private Nodo cargar(String fichero, String idioma) throws IOException, XMLStreamException {
		try (InputStream in = new FileInputStream(new File(datos, fichero))) {
			return Nodo.leer(in).enIdioma(idioma);
		}
	}

	/**
	 * Elemento XML de los ficheros de datos: nombre, atributos, hijos y texto (sin espacios de los
	 * extremos; solo cuenta en los elementos sin hijos).
	 */
	static class Nodo {
		final String nombre;
		final Map<String, String> atributos = new LinkedHashMap<String, String>();
		final List<Nodo> hijos = new ArrayList<Nodo>();
		String texto = "";

		Nodo(String nombre) {
			this.nombre = nombre;
		}

		/**
		 * Lee un documento XML (sin procesar namespaces: los prefijos quedan en el nombre).
		 */
		static Nodo leer(InputStream in) throws XMLStreamException {
			XMLInputFactory fabrica = XMLInputFactory.newDefaultFactory();
			fabrica.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
			fabrica.setProperty(XMLInputFactory.IS_COALESCING, true);
			XMLStreamReader lector = fabrica.createXMLStreamReader(in);
			List<Nodo> pila = new ArrayList<Nodo>();
			List<StringBuilder> textos = new ArrayList<StringBuilder>();
			Nodo raiz = null;
			while (lector.hasNext()) {
				int evento = lector.next();
				if (evento == XMLStreamConstants.START_ELEMENT) {
					Nodo n = new Nodo(lector.getLocalName());
					for (int i = 0; i < lector.getAttributeCount(); i++)
						n.atributos.put(lector.getAttributeLocalName(i), lector.getAttributeValue(i));
					if (pila.isEmpty())
						raiz = n;
					else
						pila.get(pila.size() - 1).hijos.add(n);
					pila.add(n);
					textos.add(new StringBuilder());
				} else if (evento == XMLStreamConstants.CHARACTERS || evento == XMLStreamConstants.CDATA) {
					if (!textos.isEmpty())
						textos.get(textos.size() - 1).append(lector.getText());
				} else if (evento == XMLStreamConstants.END_ELEMENT) {
					pila.remove(pila.size() - 1).texto = textos.remove(textos.size() - 1).toString().trim();
				}
			}
			return raiz;
		}

		/**
		 * Copia sin los elementos cuyo atributo idioma sea otro.
		 */
		Nodo enIdioma(String idioma) {
			Nodo copia = new Nodo(nombre);
			copia.atributos.putAll(atributos);
			copia.texto = texto;
			for (Nodo hijo : hijos)
				if (!hijo.atributos.containsKey("idioma") || hijo.atributos.get("idioma").equalsIgnoreCase(idioma))
					copia.hijos.add(hijo.enIdioma(idioma));
			return copia;
		}

		Nodo hijo(String nombreHijo) {
			for (Nodo hijo : hijos)
				if (hijo.nombre.equalsIgnoreCase(nombreHijo))
					return hijo;
			return null;
		}

		/**
		 * Texto del primer hijo con ese nombre, o "" si no lo hay.
		 */
		String texto(String nombreHijo) {
			Nodo hijo = hijo(nombreHijo);
			return hijo == null ? "" : hijo.texto;
		}

		/**
		 * Escribe el elemento sin sangría ni el atributo idioma; los caracteres que el juego no
		 * codifica van como referencias numéricas.
		 */
		void escribir(StringBuilder sb, CharsetEncoder juego) {
			sb.append('<').append(nombre);
			for (Map.Entry<String, String> atributo : atributos.entrySet())
				if (!atributo.getKey().equals("idioma"))
					sb.append(' ').append(atributo.getKey()).append("=\"")
							.append(atributo.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
			sb.append('>');
			if (hijos.isEmpty()) {
				texto.codePoints().forEach(c -> {
					if (c == '&')
						sb.append("&amp;");
					else if (c == '<')
						sb.append("&lt;");
					else if (c == '>')
						sb.append("&gt;");
					else if (!juego.canEncode(new String(Character.toChars(c))))
						sb.append("&#").append(c).append(';');
					else
						sb.appendCodePoint(c);
				});
			} else {
				for (Nodo hijo : hijos)
					hijo.escribir(sb, juego);
			}
			sb.append("</").append(nombre).append('>');
		}
	}
}
