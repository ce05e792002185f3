/*
 * Requests a user's exams for one academic year and returns them as ExamenDomain objects.
 * getExamenes takes no subject code: the envelope holds only the language, the service account,
 * the user's credentials and the course. It is posted to the GestionDocente endpoint with
 * sendSoap, and ExamenParser turns the response text into the list. Exceptions pass through
 * uncaught.
 */
package es.ua.iua.android.model.proxy;

import android.text.TextUtils;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.ExamenDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.ExamenParser;

import java.util.List;

/**
 * Incluye todos los servicios relacionados con la pestaña Exámenes de CampusVirtualUA
 */
public class CVExamenesServicesClient extends WebClient {

	public List<ExamenDomain> getExamenes(WSParamLanguage lengua, String codusu,
			String password, CursoAcademico curso) throws ProxyException {

		String action = "wsexamenes";

		// The course is sent through curso.toString() as pcaca; codusu is inserted as given, while
		// the password is HTML-encoded so special characters cannot break the XML.
		String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
				+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "  <soap:Body>\n"
				+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsGestionDocente() + "\">\n"
				+ "     <plengua>"  	 + lengua.getCode()               + "</plengua>\n"
				+ "     <pusuariows>"  	 + ConfigProxy.getWsUsuario()             + "</pusuariows>\n"
				+ "     <pclavews>"    	 + ConfigProxy.getWsClave()               + "</pclavews>\n"
				+ "     <pcodusu>"      + codusu                 		  + "</pcodusu>\n"
				+ "     <pclave>"       + TextUtils.htmlEncode(password) 		  + "</pclave>\n"
				+ "     <pcaca>"      	  + curso.toString() 			  + "</pcaca>\n"
				+ "   </"+action+">\n"
				+ "  </soap:Body>\n"
				+ " </soap:Envelope>\n";

		// The namespace is GestionDocente here, the same as on the body element, so the SOAPAction
		// ends in "/wsexamenes".
		String namespaceAction = ConfigProxy.getNamespaceWsGestionDocente() + "/" + action;

		String response = super.sendSoap(ConfigProxy.getUrlWsGestionDocente(), 
				namespaceAction, xml);

		// The parsed list is returned directly; no further filtering happens in this client.
		return new ExamenParser().parseData(response);
	}
}
