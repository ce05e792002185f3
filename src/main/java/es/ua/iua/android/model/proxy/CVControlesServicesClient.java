/*
 * Retrieves the ControlDomain entries for one subject in one academic year from the Docencia SOAP
 * service. getControles writes the language, the service account, the user's credentials, the year
 * and the subject code into an envelope and posts it with sendSoap. The response text goes to
 * ControlParser, which produces the list. The namespace on the body element, the SOAPAction and
 * the endpoint all come from the Docencia settings, unlike the clients that use GestionDocente.
 */
package es.ua.iua.android.model.proxy;

import android.text.TextUtils;

import es.ua.iua.android.model.domain.ControlDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.ControlParser;

import java.util.List;

/**
 * Incluye todos los servicios relacionados con la pestaña Controles, Prácticas o Lecturas de CampusVirtuaUA
 */
public class CVControlesServicesClient extends WebClient {

	public List<ControlDomain> getControles(WSParamLanguage lengua, String codusu,
			String password, CursoAcademico curso, int codasi) throws ProxyException {

		String action = "wscontroles";

		// codasi is an int and is written as its decimal text, so 123 becomes
		// <pcodasi>123</pcodasi>; the course goes in through toString().
		String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
				+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "  <soap:Body>\n"
				+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsDocencia() + "\">\n"
				+ "     <plengua>"  	 + lengua.getCode()               + "</plengua>\n"
				+ "     <pusuariows>"  	 + ConfigProxy.getWsUsuario()     + "</pusuariows>\n"
				+ "     <pclavews>"    	 + ConfigProxy.getWsClave()       + "</pclavews>\n"
				+ "     <pcodusu>"      + codusu                 		  + "</pcodusu>\n"
				+ "     <pclave>"       + TextUtils.htmlEncode(password) 		  + "</pclave>\n"
				+ "     <pcaca>"      	  + curso.toString() + "</pcaca>\n"
				+ "     <pcodasi>" 	  + codasi + "</pcodasi>\n"
				+ "   </"+action+">\n"
				+ "  </soap:Body>\n"
				+ " </soap:Envelope>\n";

		// This must use the same Docencia namespace as the body element built above, since the two
		// together name the operation.
		String namespaceAction = ConfigProxy.getNamespaceWsDocencia() + "/" + action;
		String response = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
				namespaceAction, xml);
		// The raw response string is not checked here; any handling of its content is left to
		// ControlParser.
		return new ControlParser().parseData(response);
	}
}
