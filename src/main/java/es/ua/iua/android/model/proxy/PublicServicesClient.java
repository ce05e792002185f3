package es.ua.iua.android.model.proxy;

import android.graphics.Bitmap;

import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.EdificioParser;
import es.ua.iua.android.model.proxy.parser.TituloParser;

import java.util.List;

/**
 * Cliente SOAP para los web services públicos (titulaciones y edificios) y para la descarga de
 * imágenes remotas.
 */
public class PublicServicesClient extends WebClient {

	/**
	 * Genera instancia
	 */
	PublicServicesClient() {
		// Package-private: only classes in the proxy package can create one.
		super();
	}

	/**
	 * Obtiene las titulaciones de la UA
	 * 
	 * @param lengua Idioma
	 * @return Lista de titulaciones
	 * @throws ProxyException en caso de error
	 */
	public List<TituloDomain> getTitulos(WSParamLanguage lengua) throws ProxyException {

		// This name is both the body element and the end of SOAPAction. Both must stay equal to
		// the service method.
		String action = "wstitulos";

		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsGral()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";

		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsGral()+
									"/"+action;

		// Each service has its own URL and namespace in ConfigProxy. The namespace in SOAPAction
		// must match the one in the body.
		String content = super.sendSoap(ConfigProxy.getUrlWsGral(), 
										soapAction, soap);

		// Parsea la respuesta
		return new TituloParser().parseData(content);
	}

	/**
	 * Obtiene los edificios de la UA
	 * 
	 * @param lengua Idioma
	 * @return Lista de edificios
	 * @throws ProxyException en caso de error
	 */
	public List<EdificioDomain> getEdificios(WSParamLanguage lengua) throws ProxyException {

		// Unlike getTitulos, this uses the GestionEspacios namespace and URL in all three places.
		String action = "wsedificios";

		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsGestionEspacios()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";

		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsGestionEspacios()+
									"/"+action;

		String content = super.sendSoap(ConfigProxy.getUrlWsGestionEspacios(), 
										soapAction, soap);

		// Parsea la respuesta
		return new EdificioParser().parseData(content);
	}

	/**
	 * Carga una imagen situada en un servidor remoto
	 * 
	 * @param url URL de la imagen
	 * @return Bitmap con la imagen/null si no se pudo cargar
	 */
	public Bitmap loadRemoteImage(String url) {
		Bitmap bitmap = null;
		// Catches Exception rather than only ProxyException, so the unchecked ServerException is
		// caught as well. Callers only ever get a Bitmap or null.
		try {
			bitmap = super.getBitmap(url);
		} catch (Exception e) {
			// Cualquier fallo (ProxyException, ServerException u otro) devuelve null
			bitmap = null;
		}
		return bitmap;
	}

}
