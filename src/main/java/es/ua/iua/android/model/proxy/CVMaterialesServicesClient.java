/*
 * Lists course materials and downloads files from the Docencia SOAP service. getMateriales and
 * getMaterialesSinDescargar send an envelope built by string concatenation through the inherited
 * sendSoap and parse the text reply with MaterialParser. The two getArchivos overloads send their
 * envelope through sendSoapSaveFile instead, passing along a Context and a broadcast message, and
 * return the File it produces. One overload identifies the file by a URL and the other by codest,
 * codexp and codmat. Every method wraps any exception in a ProxyException, so callers see only
 * that type.
 */
package es.ua.iua.android.model.proxy;

import android.content.Context;
import android.text.TextUtils;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.MaterialDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.MaterialParser;

import java.io.File;
import java.util.List;

/**
 * Incluye todos los servicios relacionados con la pestaña Materiales de CampusVirtuaUA
 */
public class CVMaterialesServicesClient extends WebClient {
	
	/**
	 * Lists the materials of one subject in one academic year.
	 */
	public List<MaterialDomain> getMateriales(WSParamLanguage lengua, String codusu, 
			String password, CursoAcademico curso, int codasi) throws ProxyException {


		String action = "wsmateriales";
		
		// The envelope is built inside the try, so even a NullPointerException from a null lengua
		// or curso comes out as a ProxyException.
		try {
			// Same fields as the controls and links requests: credentials, then the year from
			// curso.toString() and the decimal text of codasi.
			String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
					+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
					+ "  <soap:Body>\n"
					+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsDocencia() + "\">\n"
					+ "     <plengua>"  	 + lengua.getCode()               + "</plengua>\n"
					+ "     <pusuariows>"  	 + ConfigProxy.getWsUsuario()             + "</pusuariows>\n"
					+ "     <pclavews>"    	 + ConfigProxy.getWsClave()               + "</pclavews>\n"
					+ "     <pcodusu>"      + codusu                 		  + "</pcodusu>\n"
					+ "     <pclave>"       + TextUtils.htmlEncode(password) 		  + "</pclave>\n"
					+ "     <pcaca>"      	  + curso.toString() 			  + "</pcaca>\n"
					+ "     <pcodasi>" 	  + codasi 						  + "</pcodasi>\n"
					+ "   </"+action+">\n"
					+ "  </soap:Body>\n"
					+ " </soap:Envelope>\n";
			
			// The SOAPAction uses the Docencia namespace, matching the body element, and ends in
			// "/wsmateriales".
			String namespaceAction = ConfigProxy.getNamespaceWsDocencia() + "/" + action;
	
			String response = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
					namespaceAction, xml);
	
			// The return sits inside the try so that parse errors are wrapped as well.
			return new MaterialParser().parseData(response);
		} catch (Exception e) {
			// The catch also takes ProxyExceptions thrown by sendSoap and rewraps them under this
			// fixed message, with the original kept as the cause.
			throw new ProxyException("Error al procesar el la respuesta del servicio web.",e);
		}		
	}


	/**
	 * Downloads the file at a given URL via the wsdescargaurl operation and returns the File that
	 * sendSoapSaveFile gives back.
	 */
	public File getArchivos(WSParamLanguage lengua, String codusu, 
			String password, String url, Context context,String mensajeBroadcast) throws ProxyException {


		// Declared outside the try because it is returned after it; the catch always throws, so
		// the compiler accepts it as assigned when the return is reached.
		File fichero;
		String action = "wsdescargaurl";

		try {

			// Both the password and the URL are HTML-encoded, so an & in a query string is sent as
			// &amp; and the XML stays well-formed.
			String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
					+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
					+ "  <soap:Body>\n"
					+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsDocencia() + "\">\n"
					+ "     <plengua>"  	   + lengua.getCode()               + "</plengua>\n"
					+ "     <pusuariows>"  	   + ConfigProxy.getWsUsuario()             + "</pusuariows>\n"
					+ "     <pclavews>"        + ConfigProxy.getWsClave()               + "</pclavews>\n"
					+ "     <pcodusu>"         + codusu                                 + "</pcodusu>\n"
					+ "     <pclave>"          + TextUtils.htmlEncode(password)         + "</pclave>\n"
					+ "     <purl>"            + TextUtils.htmlEncode(url)              + "</purl>\n"
					+ "   </"+action+">\n"
					+ "  </soap:Body>\n"
					+ " </soap:Envelope>\n";

			String namespaceAction = ConfigProxy.getNamespaceWsDocencia() + "/" + action;

			// The context and broadcast message are passed on unchanged; this class does not use
			// them itself.
			fichero = super.sendSoapSaveFile(ConfigProxy.getUrlWsDocencia(), 
					namespaceAction, xml,mensajeBroadcast,context);


		}
		catch (Exception e) {
			// Unlike the other methods, this one keeps the cause's localized message instead of a
			// fixed text.
			throw new ProxyException(e.getLocalizedMessage(), e);
		}

		return fichero;
	}

	
	/**
	 * Overload that names the file by material code and the student's codest and codexp instead of
	 * by a URL, using the wsarchivos operation.
	 */
	public File getArchivos(WSParamLanguage lengua, String codusu, 
			String password, String codest, String codexp, int codmat, Context context,String mensajeBroadcast) throws ProxyException {

		File fichero; 
		String action = "wsarchivos";

		try {

			// The order here is pcodmat, pcodest, pcodexp after the credentials; codmat is an int
			// and is written as decimal text.
			String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
					+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
					+ "  <soap:Body>\n"
					+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsDocencia() + "\">\n"
					+ "     <plengua>"  	   + lengua.getCode()               + "</plengua>\n"
					+ "     <pusuariows>"  	   + ConfigProxy.getWsUsuario()             + "</pusuariows>\n"
					+ "     <pclavews>"        + ConfigProxy.getWsClave()               + "</pclavews>\n"
					+ "     <pcodusu>"         + codusu                 		          + "</pcodusu>\n"
					+ "     <pclave>"          + TextUtils.htmlEncode(password) 		          + "</pclave>\n"
					+ "     <pcodmat>"         + codmat                 		          + "</pcodmat>\n"
					+ "     <pcodest>"         + codest                 		          + "</pcodest>\n"
					+ "     <pcodexp>"         + codexp                                 + "</pcodexp>\n"
					+ "   </"+action+">\n"
					+ "  </soap:Body>\n"
					+ " </soap:Envelope>\n";

			// SOAPAction ends in "/wsarchivos" under the Docencia namespace, matching the body
			// element.
			String namespaceAction = ConfigProxy.getNamespaceWsDocencia() + "/" + action;

			fichero = super.sendSoapSaveFile(ConfigProxy.getUrlWsDocencia(), 
					namespaceAction, xml,mensajeBroadcast,context);


		}
		catch (Exception e) {
			// Any failure, including one from sendSoapSaveFile, is reported with the same fixed
			// message used by getMateriales.
			throw new ProxyException("Error al procesar el la respuesta del servicio web.",e);
		}

		// Reached only when sendSoapSaveFile returned normally, so this is whatever File it
		// produced.
		return fichero;
	}

	/**
	 * Asks for materials across the academic year rather than for one subject; it takes no codasi.
	 */
	public List<MaterialDomain> getMaterialesSinDescargar(WSParamLanguage lengua,
			String codusu, String password, CursoAcademico curso) throws ProxyException {
		String action = "wsmaterialessindescargar";
		
		try {
			// The envelope has only pcaca after the credentials, and the course is sent as
			// curso.toString().
			String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
					+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
					+ "  <soap:Body>\n"
					+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsDocencia() + "\">\n"
					+ "     <plengua>"  	 + lengua.getCode()               + "</plengua>\n"
					+ "     <pusuariows>"  	 + ConfigProxy.getWsUsuario()             + "</pusuariows>\n"
					+ "     <pclavews>"    	 + ConfigProxy.getWsClave()               + "</pclavews>\n"
					+ "     <pcodusu>"      + codusu                 		  + "</pcodusu>\n"
					+ "     <pclave>"       + TextUtils.htmlEncode(password) 		  + "</pclave>\n"
					+ "     <pcaca>"      	  + curso.toString() 			  + "</pcaca>\n"
					+ "   </"+action+">\n"
					+ "  </soap:Body>\n"
					+ " </soap:Envelope>\n";
			
			String namespaceAction = ConfigProxy.getNamespaceWsDocencia() + "/" + action;
	
			String response = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
					namespaceAction, xml);	
			
			// The same MaterialParser as getMateriales is used, so both methods return
			// MaterialDomain objects built the same way.
			return new MaterialParser().parseData(response);
		} catch (Exception e) {
			// As in getMateriales, every exception becomes a ProxyException with a fixed message
			// and the original as its cause.
			throw new ProxyException("Error al procesar el la respuesta del servicio web.",e);
		}
	}
}
