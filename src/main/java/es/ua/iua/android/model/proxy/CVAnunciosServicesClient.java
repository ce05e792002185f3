/*
 * Requests the announcements for one student record from a SOAP service and returns them as a list
 * of AnuncioDomain. getAnuncios concatenates an envelope carrying the language code, the service
 * account from ConfigProxy, the user's code and password, and the codest and codexp values. It
 * posts the envelope through the inherited sendSoap to the GestionDocente endpoint and hands the
 * raw response text to AnuncioParser. Nothing is caught here, so errors from sending or parsing
 * reach the caller unchanged.
 */
package es.ua.iua.android.model.proxy;

import android.text.TextUtils;

import es.ua.iua.android.model.domain.AnuncioDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.AnuncioParser;

import java.util.List;

/**
 * Incluye todos los servicios relacionados con la pestaña Anuncios de CampusVirtuaUA
 *
 */
public class CVAnunciosServicesClient extends WebClient {

	public List<AnuncioDomain> getAnuncios(WSParamLanguage lengua, String codusu, 
			String password, String codest, String codexp) throws ProxyException {

		// The operation name appears three times: as the opening and closing tag of the body
		// element and as the suffix of the SOAPAction, so editing it here keeps all three in step.
		String action = "wsanuncios";
		
		// Only the password goes through htmlEncode, which turns characters such as < and & into
		// entities so the envelope stays well-formed XML; every other value is concatenated as
		// given.
		String xml    = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
				+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "  <soap:Body>\n"
				+ "   <"+action+" xmlns=\"" + ConfigProxy.getNamespaceWsGestionDocente() + "\">\n"
				+ "     <plengua>"  	 + lengua.getCode()                	 + "</plengua>\n"
				+ "     <pusuariows>"  	 + ConfigProxy.getWsUsuario()        + "</pusuariows>\n"
				+ "     <pclavews>"    	 + ConfigProxy.getWsClave()          + "</pclavews>\n"
				+ "     <pcodusu>"      + codusu                 		     + "</pcodusu>\n"
				+ "     <pclave>"       + TextUtils.htmlEncode(password) 		     + "</pclave>\n"
			    + "     <pcodest>" 	 + codest                     		 + "</pcodest>\n"
				+ "     <pcodexp>" 	 + codexp                     		 + "</pcodexp>\n"
				+ "   </"+action+">\n"
				+ "  </soap:Body>\n"
				+ " </soap:Envelope>\n";
		
		// SOAPAction is the namespace, a slash and the operation, so a namespace N gives
		// "N/wsanuncios"; it uses the same namespace as the body element above.
		String namespaceAction = ConfigProxy.getNamespaceWsGestionDocente() + "/" + action;

		String response = super.sendSoap(ConfigProxy.getUrlWsGestionDocente(), 
				namespaceAction, xml);

		return new AnuncioParser().parseData(response);
	}

}
