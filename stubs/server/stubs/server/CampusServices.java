/*
 * Stand-in for the university's Campus Virtual services (ControlAcceso, Docencia, GestionDocente
 * and Profesores SOAP services), written for this project from the app's callers: the requests
 * of CVServicesClient and the CV*ServicesClient classes and the XML their parsers read. Every
 * answer comes from the data folder (cv/*.xml and the files beside them); the tutoring
 * operations and the downloads change the state kept in memory by each instance.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Operaciones privadas del Campus Virtual: acceso, perfil, horarios, tutorías, profesores,
 * resumen de docencia, anuncios, asignaturas, controles, enlaces, exámenes, expediente y
 * materiales. Los registros de los ficheros XML se copian tal cual (sin sus atributos, que solo
 * sirven para seleccionarlos) dentro del sobre SOAP de respuesta.
 */
public class CampusServices {

	private static final String NS_CONTROL_ACCESO = "http://UASI/WSM_CNTRLACC.wsdl";
	private static final String NS_GESTION_DOCENTE = "http://UASI/WSM_GESTDOCENTE.wsdl";
	private static final String NS_DOCENCIA = "http://UASI/WSM_DOCENCIA.wsdl";
	private static final String NS_PROFESORES = "http://UASI/WSM_POD.wsdl";

	private static final ZoneId ZONA = ZoneId.of("Europe/Madrid");
	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");

	/** Carpeta con los datos del Campus Virtual */
	private final File dir;
	/** Elementos de todos los ficheros XML, por nombre */
	private final Map<String, List<Element>> registros = new HashMap<>();
	/** Sesiones abiertas: clave de sesión y elemento usuario */
	private final Map<String, Element> sesiones = new HashMap<>();
	/** Materiales descargados con wsarchivos: "codusu/codMaterial" */
	private final Set<String> descargados = new HashSet<>();
	private long ultimaTutoria = 0;

	/**
	 * Carga los datos
	 * 
	 * @param dataDir Carpeta de datos del servidor (con la subcarpeta cv) o la propia carpeta cv
	 */
	public CampusServices(File dataDir) {
		File cv = new File(dataDir, "cv");
		dir = cv.isDirectory() ? cv : dataDir;
		File[] ficheros = dir.listFiles();
		if (ficheros == null) {
			ficheros = new File[0];
		}
		Arrays.sort(ficheros);
		try {
			DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
			factoria.setIgnoringComments(true);
			for (File fichero : ficheros) {
				if (fichero.getName().endsWith(".xml")) {
					NodeList todos = factoria.newDocumentBuilder().parse(fichero).getElementsByTagName("*");
					for (int i = 0; i < todos.getLength(); i++) {
						Element e = (Element) todos.item(i);
						registros(e.getTagName()).add(e);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Datos del Campus Virtual no válidos en " + dir, e);
		}
		for (Element t : registros("ClaseTutorias")) {
			ultimaTutoria = Math.max(ultimaTutoria, Long.parseLong(texto(t, "idtutoria")));
		}
	}

	/**
	 * Responde a una operación SOAP
	 * 
	 * @param operation Nombre del primer elemento del Body
	 * @param params Parámetros de la petición (elemento hijo y su texto)
	 * @return Cuerpo de la respuesta HTTP, o null para responder con un error (credenciales no válidas)
	 */
	public synchronized String answer(String operation, Map<String, String> params) {
		String ns = espacio(operation);
		if (operation.equals("wsperfiles")) {
			return perfiles(ns, params.get("pemail"), params.get("pclave"));
		}
		Element perfil = sesion(params.get("pcodusu"), params.get("pclave"));
		if (perfil == null) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>Sesion no valida</faultstring>"
					+ "</soap:Fault></soap:Body></soap:Envelope>";
		}
		String usu = params.get("pcodusu");
		String caca = params.containsKey("pcurso") ? params.get("pcurso") : params.get("pcaca");
		String codasi = params.get("pcodasi");
		StringBuilder r = new StringBuilder();
		switch (operation) {
			case "wsdatosperfil":
				escribe(r, hijos((Element) perfil.getParentNode(), "ClaseDatosPerfil"));
				break;
			case "wshorarioprof":
			case "wshorarioalu":
				for (Element h : registros(operation.equals("wshorarioprof") ? "ClaseHorarioProf" : "ClaseHorario")) {
					if (es(h, "usu", usu) && es(h, "caca", caca)) {
						escribe(r, h);
					}
				}
				break;
			case "wstutorias":
				LocalDate desde = vacio(params.get("pfecha")) ? null : LocalDate.parse(params.get("pfecha").trim(), DIA);
				for (Element t : registros("ClaseTutorias")) {
					if (es(t, "caca", caca) && deUsuario(t, usu, params.get("pperfil")) && (desde == null || !ultimaOperacion(t).isBefore(desde))) {
						escribe(r, t);
					}
				}
				break;
			case "wscreatutoria":
				r.append(creaTutoria(perfil, params));
				break;
			case "wsborratutoria":
				Element borrada = tutoria(params.get("pidtuto"), usu, params.get("pperfil"));
				if (borrada != null) {
					modifica(borrada, "PDI".equals(params.get("pperfil")) ? "enabledprof" : "enabledalum", "0");
				}
				r.append(borrada != null);
				break;
			case "wsrespuestatutoria":
				Element respondida = tutoria(params.get("pidtuto"), usu, "PDI");
				if (respondida != null) {
					ZonedDateTime ahora = ZonedDateTime.now(ZONA);
					modifica(respondida, "txtrespuesta", vacio(params.get("ptextrespuesta")) ? "-" : params.get("ptextrespuesta"));
					modifica(respondida, "fecharesp", ahora.format(DIA) + " " + ahora.format(HORA) + ":00");
					modifica(respondida, "fecharesp_ascii", ahora.format(DIA));
					modifica(respondida, "horaresp_ascii", ahora.format(HORA));
					modifica(respondida, "fechamodresp_ascii", ahora.format(DIA));
					modifica(respondida, "respuestaleida", "N");
				}
				r.append(respondida != null);
				break;
			case "wsrespuestatutorialeida":
				Element leida = tutoria(params.get("pidtuto"), usu, "ALUMNO");
				if (leida != null) {
					modifica(leida, "respuestaleida", "S".equalsIgnoreCase(params.get("pleida")) ? "S" : "N");
					modifica(leida, "fecharespleida", LocalDate.now(ZONA).format(DIA));
				}
				r.append(leida != null);
				break;
			case "wsprofesorasignatura":
				List<String> deCurso = asignaturas(usu, caca);
				for (Element pa : registros("ClaseProfesorAsignatura")) {
					if (es(pa, "caca", caca) && deCurso.contains(texto(pa, "codasi"))) {
						escribe(r, pa);
					}
				}
				break;
			case "wsresumendocencia":
				r.append(resumen(usu, texto(perfil, "perfil"), caca));
				break;
			case "wsanuncios":
				List<String> todas = asignaturas(usu, null);
				List<Element> anuncios = new ArrayList<>();
				for (Element a : registros("ClaseAnuncios")) {
					if (es(a, "usu", usu) && (vacio(texto(a, "codasi")) || todas.contains(texto(a, "codasi")))) {
						anuncios.add(a);
					}
				}
				// Del más reciente al más antiguo (fechaord), como la app los lista
				anuncios.sort((a, b) -> texto(b, "fechaord").compareTo(texto(a, "fechaord")));
				escribe(r, anuncios);
				break;
			case "wsasignaturas":
				for (Element a : registros("ClaseAsignatura")) {
					if (es(a, "usu", usu) && es(a, "caca", caca)) {
						escribe(r, a);
					}
				}
				break;
			case "wscontroles":
				for (Element c : registros("ClaseControl")) {
					if (es(c, "usu", usu) && es(c, "caca", caca) && es(c, "codasi", codasi)) {
						escribe(r, c);
					}
				}
				break;
			case "wsenlaces":
				List<String> enlazadas = asignaturas(usu, caca);
				for (Element e : registros("ClaseEnlace")) {
					if (es(e, "caca", caca) && es(e, "codasi", codasi) && enlazadas.contains(codasi)) {
						escribe(r, e);
					}
				}
				break;
			case "wsexamenes":
				List<String> examinadas = asignaturas(usu, caca);
				for (Element e : registros("ClaseExamenes")) {
					if (es(e, "caca", caca) && examinadas.contains(texto(e, "codasi"))) {
						escribe(r, e);
					}
				}
				break;
			case "wsexpediente":
				for (Element e : registros("ClaseExpediente")) {
					if (es(e, "usu", usu) && es(e, "codexp", params.get("pcodexp"))) {
						escribe(r, e);
					}
				}
				break;
			case "wsexpedientepdf":
				File pdf = new File(dir, "expedientes/" + usu + ".pdf");
				if (pdf.isFile()) {
					r.append("<archivopdf>").append(Base64.getEncoder().encodeToString(lee(pdf))).append("</archivopdf>");
				}
				break;
			case "wsmateriales":
			case "wsmaterialessindescargar":
				boolean todos = operation.equals("wsmateriales");
				List<String> cursadas = asignaturas(usu, caca);
				for (Element m : registros("ClaseMateriales")) {
					if (es(m, "caca", caca) && cursadas.contains(texto(m, "codasi"))
							&& (todos ? es(m, "codasi", codasi) : !descargado(m, usu))) {
						escribe(r, m);
					}
				}
				break;
			case "wsarchivos":
				for (Element m : registros("ClaseMateriales")) {
					if (texto(m, "codMaterial").equals(params.get("pcodmat"))
							&& asignaturas(usu, texto(m, "caca")).contains(texto(m, "codasi"))) {
						r.append(zip(m.getAttribute("archivos")));
						descargados.add(usu + "/" + texto(m, "codMaterial"));
					}
				}
				break;
			case "wsdescargaurl":
				for (Element c : registros("ClaseControl")) {
					if (es(c, "usu", usu) && !vacio(texto(c, "pathentrega")) && texto(c, "pathentrega").equals(params.get("purl"))) {
						r.append(zip(c.getAttribute("archivos")));
					}
				}
				break;
		}
		return StubServer.sobreSoap(operation, ns, r.toString());
	}

	/**
	 * Servicio (espacio de nombres) de cada operación
	 */
	private static String espacio(String operacion) {
		switch (operacion) {
			case "wsperfiles":
			case "wsdatosperfil":
				return NS_CONTROL_ACCESO;
			case "wshorarioprof":
			case "wsprofesorasignatura":
				return NS_PROFESORES;
			case "wshorarioalu":
			case "wsresumendocencia":
			case "wsanuncios":
			case "wsasignaturas":
			case "wsexamenes":
			case "wsexpediente":
			case "wsexpedientepdf":
				return NS_GESTION_DOCENTE;
			case "wstutorias":
			case "wscreatutoria":
			case "wsborratutoria":
			case "wsrespuestatutoria":
			case "wsrespuestatutorialeida":
			case "wscontroles":
			case "wsenlaces":
			case "wsmateriales":
			case "wsmaterialessindescargar":
			case "wsarchivos":
			case "wsdescargaurl":
				return NS_DOCENCIA;
			default:
				throw new IllegalArgumentException("Operación desconocida: " + operacion);
		}
	}

	/**
	 * Acceso: comprueba login y password y abre una sesión para los perfiles del usuario
	 * 
	 * @return Perfiles con la clave de sesión, o null si las credenciales no son válidas
	 */
	private String perfiles(String ns, String login, String password) {
		for (Element usuario : registros("usuario")) {
			if (usuario.getAttribute("login").equalsIgnoreCase(login) && usuario.getAttribute("password").equals(password)) {
				String clave = UUID.randomUUID().toString().replace("-", "");
				sesiones.put(clave, usuario);
				StringBuilder r = new StringBuilder();
				for (Element perfil : hijos(usuario, "ClasePerfiles")) {
					Element copia = (Element) perfil.cloneNode(true);
					modifica(copia, "clave", clave);
					escribe(r, copia);
				}
				return StubServer.sobreSoap("wsperfiles", ns, r.toString());
			}
		}
		return null;
	}

	/**
	 * Perfil de la sesión (pcodusu y pclave dados por wsperfiles)
	 * 
	 * @return Elemento ClasePerfiles, o null si la sesión no es válida
	 */
	private Element sesion(String codusu, String clave) {
		Element usuario = clave == null ? null : sesiones.get(clave);
		if (usuario != null) {
			for (Element perfil : hijos(usuario, "ClasePerfiles")) {
				if (texto(perfil, "codusu").equals(codusu)) {
					return perfil;
				}
			}
		}
		return null;
	}

	/**
	 * Crea una tutoría del usuario de la sesión al profesor y asignatura de pidasiprof
	 */
	private boolean creaTutoria(Element perfil, Map<String, String> params) {
		Element pa = null;
		for (Element e : registros("ClaseProfesorAsignatura")) {
			if (texto(e, "idasiprof").equals(params.get("pidasiprof"))) {
				pa = e;
			}
		}
		if (pa == null) {
			return false;
		}
		String nomasi = texto(pa, "nomasicorto");
		for (Element a : registros("ClaseAsignatura")) {
			if (texto(a, "codasi").equals(texto(pa, "codasi")) && es(a, "caca", texto(pa, "caca"))) {
				nomasi = texto(a, "nomasi");
			}
		}
		List<Element> datos = hijos((Element) perfil.getParentNode(), "ClaseDatosPerfil");
		Element alumno = datos.isEmpty() ? perfil : datos.get(0);
		ZonedDateTime ahora = ZonedDateTime.now(ZONA);
		Element t = pa.getOwnerDocument().createElement("ClaseTutorias");
		modifica(t, "idtutoria", "" + (++ultimaTutoria));
		modifica(t, "codusualu", texto(perfil, "codusu"));
		modifica(t, "codest", texto(perfil, "codest"));
		modifica(t, "codexp", texto(perfil, "codexp"));
		modifica(t, "codusuprof", texto(pa, "codusu"));
		modifica(t, "idasiprof", texto(pa, "idasiprof"));
		modifica(t, "caca", texto(pa, "caca"));
		modifica(t, "codasi", texto(pa, "codasi"));
		modifica(t, "nomasi", nomasi);
		modifica(t, "nomalu", texto(alumno, "descusuario"));
		modifica(t, "nomprof", texto(pa, "descusuario"));
		modifica(t, "fechaalta", ahora.format(DIA) + " " + ahora.format(HORA) + ":00");
		modifica(t, "fechaalta_ascii", ahora.format(DIA));
		modifica(t, "horaalta_ascii", ahora.format(HORA));
		modifica(t, "titulotuto", params.get("ptitulotuto"));
		for (String campo : new String[] { "antecedentes", "txtpregunta", "observaciones" }) {
			modifica(t, campo, vacio(params.get("p" + campo)) ? "-" : params.get("p" + campo));
		}
		modifica(t, "fecharesp", "-");
		modifica(t, "txtrespuesta", "-");
		modifica(t, "respuestaleida", "N");
		modifica(t, "pathfotoalu", texto(alumno, "pathfoto"));
		modifica(t, "enabledalum", "1");
		modifica(t, "enabledprof", "1");
		modifica(t, "aluapdi", "S");
		registros("ClaseTutorias").add(t);
		return true;
	}

	/**
	 * Tutoría pidtuto en la que el usuario es el alumno (ALUMNO) o el profesor (PDI)
	 */
	private Element tutoria(String id, String codusu, String perfil) {
		for (Element t : registros("ClaseTutorias")) {
			if (texto(t, "idtutoria").equals(id) && deUsuario(t, codusu, perfil)) {
				return t;
			}
		}
		return null;
	}

	private static boolean deUsuario(Element tutoria, String codusu, String perfil) {
		return codusu.equals(texto(tutoria, "PDI".equals(perfil) ? "codusuprof" : "codusualu"));
	}

	/**
	 * Día de la última operación sobre una tutoría: alta, respuesta o cambio en este servidor
	 */
	private static LocalDate ultimaOperacion(Element tutoria) {
		String fecha = tutoria.hasAttribute("modificada") ? tutoria.getAttribute("modificada") : texto(tutoria, "fecharesp");
		if (vacio(fecha) || fecha.equals("-")) {
			fecha = texto(tutoria, "fechaalta");
		}
		return LocalDate.parse(fecha.substring(0, 10), DIA);
	}

	/**
	 * Contadores de wsresumendocencia, calculados con los materiales y las tutorías del curso
	 */
	private String resumen(String usu, String perfil, String caca) {
		boolean pdi = "PDI".equalsIgnoreCase(perfil);
		List<String> asignaturas = asignaturas(usu, caca);
		int materiales = 0, pendientes = 0, sinContestar = 0, contestadas = 0, leidas = 0;
		for (Element m : registros("ClaseMateriales")) {
			if (es(m, "caca", caca) && asignaturas.contains(texto(m, "codasi"))) {
				materiales++;
				if (!descargado(m, usu)) {
					pendientes++;
				}
			}
		}
		for (Element t : registros("ClaseTutorias")) {
			if (es(t, "caca", caca) && deUsuario(t, usu, perfil) && "1".equals(texto(t, pdi ? "enabledprof" : "enabledalum"))) {
				if ("-".equals(texto(t, "fecharesp"))) {
					if (!pdi || "1".equals(texto(t, "enabledalum"))) {
						sinContestar++;
					}
				} else {
					contestadas++;
					if ("S".equalsIgnoreCase(texto(t, "respuestaleida"))) {
						leidas++;
					}
				}
			}
		}
		if (pdi) {
			return "<pdimateriales>" + materiales + "</pdimateriales>"
					+ "<pditutoriasnocontestadas>" + sinContestar + "</pditutoriasnocontestadas>"
					+ "<pditutoriascontestadas>" + contestadas + "</pditutoriascontestadas>";
		} else if ("ALUMNO".equalsIgnoreCase(perfil)) {
			return "<alumaterialespublicados>" + materiales + "</alumaterialespublicados>"
					+ "<alumaterialespendientes>" + pendientes + "</alumaterialespendientes>"
					+ "<alututoriasnocontestadas>" + sinContestar + "</alututoriasnocontestadas>"
					+ "<alututoriascontestadas>" + contestadas + "</alututoriascontestadas>"
					+ "<alututoriasleidas>" + leidas + "</alututoriasleidas>";
		}
		return "";
	}

	/**
	 * Códigos de las asignaturas del usuario en un curso (null: en cualquier curso)
	 */
	private List<String> asignaturas(String codusu, String caca) {
		List<String> codigos = new ArrayList<>();
		for (Element a : registros("ClaseAsignatura")) {
			if (es(a, "usu", codusu) && (caca == null || es(a, "caca", caca))) {
				codigos.add(texto(a, "codasi"));
			}
		}
		return codigos;
	}

	private boolean descargado(Element material, String codusu) {
		return Arrays.asList(material.getAttribute("descargado").split("\\s+")).contains(codusu)
				|| descargados.contains(codusu + "/" + texto(material, "codMaterial"));
	}

	/**
	 * Elemento mat con el Base64 de un zip de los ficheros de una carpeta de datos (cada subcarpeta,
	 * una entrada de carpeta seguida de las suyas), o de un fichero suelto tal cual, sin zip
	 */
	private String zip(String carpeta) {
		File origen = vacio(carpeta) ? null : new File(dir, carpeta);
		if (origen != null && origen.isFile()) {
			return "<mat>" + Base64.getEncoder().encodeToString(lee(origen)) + "</mat>";
		}
		File[] ficheros = origen == null ? null : origen.listFiles();
		if (ficheros == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			entradas(zip, "", ficheros);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "<mat>" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</mat>";
	}

	private static void entradas(ZipOutputStream zip, String prefijo, File[] ficheros) throws IOException {
		Arrays.sort(ficheros);
		for (File fichero : ficheros) {
			if (fichero.isFile()) {
				zip.putNextEntry(new ZipEntry(prefijo + fichero.getName()));
				zip.write(lee(fichero));
				zip.closeEntry();
			} else {
				zip.putNextEntry(new ZipEntry(prefijo + fichero.getName() + "/"));
				zip.closeEntry();
				entradas(zip, prefijo + fichero.getName() + "/", fichero.listFiles());
			}
		}
	}

	private static byte[] lee(File fichero) {
		try {
			return Files.readAllBytes(fichero.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Element> registros(String nombre) {
		List<Element> lista = registros.get(nombre);
		if (lista == null) {
			lista = new ArrayList<>();
			registros.put(nombre, lista);
		}
		return lista;
	}

	private static List<Element> hijos(Element padre, String nombre) {
		List<Element> lista = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(nombre)) {
				lista.add((Element) n);
			}
		}
		return lista;
	}

	/**
	 * Texto (sin espacios a los lados) del hijo de un registro, o "" si no lo tiene
	 */
	private static String texto(Element registro, String campo) {
		List<Element> lista = hijos(registro, campo);
		return lista.isEmpty() ? "" : lista.get(0).getTextContent().trim();
	}

	/**
	 * Si un registro vale para un valor pedido: el atributo (lista separada por espacios) o, si no
	 * lo hay, el hijo con ese nombre; sin ninguno de los dos, vale para todos
	 */
	private static boolean es(Element registro, String campo, String valor) {
		String lista = registro.hasAttribute(campo) ? registro.getAttribute(campo) : texto(registro, campo);
		return lista.isEmpty() || Arrays.asList(lista.trim().split("\\s+")).contains(valor);
	}

	private static boolean vacio(String valor) {
		return valor == null || valor.trim().isEmpty();
	}

	/**
	 * Cambia (o añade) el hijo de un registro y anota el día del cambio
	 */
	private static void modifica(Element registro, String campo, String valor) {
		List<Element> lista = hijos(registro, campo);
		Element hijo = lista.isEmpty() ? registro.getOwnerDocument().createElement(campo) : lista.get(0);
		hijo.setTextContent(valor);
		registro.appendChild(hijo);
		registro.setAttribute("modificada", LocalDate.now(ZONA).format(DIA));
	}

	private static void escribe(StringBuilder r, List<Element> elementos) {
		for (Element e : elementos) {
			escribe(r, e);
		}
	}

	/**
	 * Escribe un elemento sin atributos ni espacios entre elementos
	 */
	private static void escribe(StringBuilder r, Element e) {
		r.append('<').append(e.getTagName()).append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				escribe(r, (Element) n);
			} else if (n instanceof Text && !n.getNodeValue().trim().isEmpty()) {
				r.append(n.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
		}
		r.append("</").append(e.getTagName()).append('>');
	}
}
