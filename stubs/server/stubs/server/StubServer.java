/*
 * Stand-in for the university's servers, written for this project from the app's callers
 * (docs/server-contract.md): not the university's code. One HTTP and one HTTPS listener on
 * 127.0.0.1 (ports 80 and 443) answer for every host of stubs/hosts, from a data folder.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Servidor sustituto de los servidores de la universidad.
 * 
 * Los GET se sirven desde la carpeta de datos: los feeds de noticias y videos los genera
 * PublicServices; cualquier otro es el fichero www/&lt;host&gt;/&lt;ruta&gt; o, si no existe,
 * &lt;ruta&gt; (la consulta se ignora).
 * Los POST son SOAP: la operación es el nombre local del primer elemento dentro del Body y los
 * parámetros, el texto de cada uno de sus hijos. Responde PublicServices si la operación es suya;
 * si no, CampusServices.
 * 
 * Carpeta de datos: propiedad stubs.data (por defecto stubs/server/data). Almacén de claves
 * PKCS12 (clave changeit): propiedad stubs.keystore, si no javax.net.ssl.trustStore, si no
 * target/stub-tls.p12.
 */
public class StubServer {

	private static final String CLAVE_ALMACEN = "changeit";
	/** Propiedad del sistema con la parada del servidor arrancado */
	private static final String EN_MARCHA = "stubs.server.parada";

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService hilos;
	private static File carpetaDatos;
	private static PublicServices publicos;
	private static CampusServices campus;

	/**
	 * Respuesta HTTP: estado, tipo de contenido y cuerpo.
	 */
	static class Respuesta {
		final int estado;
		final String tipo;
		final byte[] cuerpo;

		Respuesta(int estado, String tipo, byte[] cuerpo) {
			this.estado = estado;
			this.tipo = tipo;
			this.cuerpo = cuerpo;
		}

		static Respuesta texto(int estado, String texto) {
			return new Respuesta(estado, "text/plain; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Arranca los dos puertos; si ya están arrancados no hace nada.
	 */
	public static synchronized void start() {
		if (http != null)
			return;
		HttpServer nuevoHttp = null;
		try {
			File datos = new File(System.getProperty("stubs.data", "stubs/server/data"));
			String almacen = System.getProperty("stubs.keystore",
					System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));

			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(almacen)) {
				ks.load(in, CLAVE_ALMACEN.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, CLAVE_ALMACEN.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			carpetaDatos = datos;
			publicos = new PublicServices(datos);
			campus = new CampusServices(datos);

			ExecutorService nuevosHilos = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			nuevoHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer nuevoHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			nuevoHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
			nuevoHttp.createContext("/", StubServer::atender);
			nuevoHttps.createContext("/", StubServer::atender);
			nuevoHttp.setExecutor(nuevosHilos);
			nuevoHttps.setExecutor(nuevosHilos);

			nuevoHttp.start();
			nuevoHttps.start();
			http = nuevoHttp;
			https = nuevoHttps;
			hilos = nuevosHilos;
			System.getProperties().put(EN_MARCHA, (Runnable) StubServer::parar);
		} catch (IOException | GeneralSecurityException e) {
			if (nuevoHttp != null)
				nuevoHttp.stop(0);
			throw new IllegalStateException("No se puede arrancar el servidor sustituto", e);
		}
	}

	/**
	 * Para los dos puertos; si no están arrancados no hace nada. Cada sandbox de Robolectric (p. ej.
	 * el de gráficos nativos de TitulosTest) carga su propia copia de esta clase: se para la que
	 * los tenga, guardada en las propiedades del sistema, que todas comparten.
	 */
	public static void stop() {
		Object enMarcha = System.getProperties().remove(EN_MARCHA);
		if (enMarcha != null)
			((Runnable) enMarcha).run();
	}

	private static synchronized void parar() {
		if (http == null)
			return;
		http.stop(0);
		https.stop(0);
		hilos.shutdownNow();
		http = null;
		https = null;
		hilos = null;
	}

	/**
	 * Sobre SOAP de la respuesta de una operación (forma habitual de los .asmx).
	 * 
	 * @param operacion Nombre de la operación
	 * @param espacio Namespace del servicio (el del elemento de la petición)
	 * @param resultado Contenido ya escrito de &lt;operacionResult&gt;
	 * @return Cuerpo completo de la respuesta
	 */
	public static String sobreSoap(String operacion, String espacio, String resultado) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ "<" + operacion + "Response" + (espacio == null || espacio.isEmpty() ? "" : " xmlns=\"" + espacio + "\"") + ">"
				+ "<" + operacion + "Result>" + resultado + "</" + operacion + "Result>"
				+ "</" + operacion + "Response></soap:Body></soap:Envelope>";
	}

	private static void atender(HttpExchange intercambio) throws IOException {
		Respuesta respuesta;
		try {
			String host = intercambio.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String ruta = intercambio.getRequestURI().getPath();
			byte[] cuerpo = intercambio.getRequestBody().readAllBytes();
			if ("POST".equalsIgnoreCase(intercambio.getRequestMethod()))
				respuesta = soap(host, ruta, cuerpo);
			else {
				respuesta = publicos.get(host, ruta, consulta(intercambio.getRequestURI().getRawQuery()));
				if (respuesta == null)
					respuesta = fichero(host, ruta);
			}
		} catch (Exception e) {
			e.printStackTrace();
			respuesta = Respuesta.texto(500, String.valueOf(e));
		}
		intercambio.getResponseHeaders().set("Content-Type", respuesta.tipo);
		intercambio.sendResponseHeaders(respuesta.estado, respuesta.cuerpo.length == 0 ? -1 : respuesta.cuerpo.length);
		try (OutputStream out = intercambio.getResponseBody()) {
			out.write(respuesta.cuerpo);
		}
	}

	private static Respuesta soap(String host, String ruta, byte[] cuerpo) throws IOException, XMLStreamException {
		String operacion = null;
		String espacio = null;
		Map<String, String> parametros = new LinkedHashMap<String, String>();

		XMLStreamReader lector = XMLInputFactory.newDefaultFactory().createXMLStreamReader(new ByteArrayInputStream(cuerpo));
		boolean enBody = false;
		int nivel = 0;
		int nivelOperacion = -1;
		while (lector.hasNext()) {
			int evento = lector.next();
			if (evento == XMLStreamConstants.START_ELEMENT) {
				nivel++;
				if (operacion == null) {
					if (enBody) {
						operacion = lector.getLocalName();
						espacio = lector.getNamespaceURI();
						nivelOperacion = nivel;
					} else if ("Body".equals(lector.getLocalName()))
						enBody = true;
				} else if (nivel == nivelOperacion + 1) {
					// getElementText consume también la etiqueta de cierre
					parametros.put(lector.getLocalName(), lector.getElementText());
					nivel--;
				}
			} else if (evento == XMLStreamConstants.END_ELEMENT) {
				nivel--;
				if (operacion != null && nivel < nivelOperacion)
					break;
			}
		}

		String xml = publicos.answer(host, ruta, operacion, espacio, parametros);
		if (xml == null) {
			try {
				xml = campus.answer(operacion, parametros);
			} catch (IllegalArgumentException e) {
				return Respuesta.texto(404, "Operacion desconocida: " + operacion);
			}
			if (xml == null)
				return Respuesta.texto(500, "Error en la operacion " + operacion);
		}
		return new Respuesta(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static Respuesta fichero(String host, String ruta) throws IOException {
		File f = new File(new File(new File(carpetaDatos, "www"), host), ruta);
		if (!f.isFile())
			f = new File(carpetaDatos, ruta);
		if (!f.isFile())
			return Respuesta.texto(404, "No encontrado: " + host + ruta);
		String nombre = f.getName().toLowerCase();
		String tipo = "application/octet-stream";
		if (nombre.endsWith(".png"))
			tipo = "image/png";
		else if (nombre.endsWith(".jpg") || nombre.endsWith(".jpeg"))
			tipo = "image/jpeg";
		else if (nombre.endsWith(".xml"))
			tipo = "text/xml; charset=utf-8";
		else if (nombre.endsWith(".html") || nombre.endsWith(".asp") || nombre.endsWith(".aspx"))
			tipo = "text/html; charset=utf-8";
		else if (nombre.endsWith(".pdf"))
			tipo = "application/pdf";
		return new Respuesta(200, tipo, Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> consulta(String crudo) {
		Map<String, String> valores = new LinkedHashMap<String, String>();
		if (crudo == null)
			return valores;
		for (String par : crudo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				valores.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
		}
		return valores;
	}
}
