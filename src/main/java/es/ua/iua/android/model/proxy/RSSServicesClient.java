package es.ua.iua.android.model.proxy;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.EstadoModulosDomain;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.domain.VideoDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.EstadoModulosParser;
import es.ua.iua.android.model.proxy.parser.NoticiasParser;
import es.ua.iua.android.model.proxy.parser.VideoParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Clase que implementa el cliente de RSS de noticias, videos, etc
 *
 */
public class RSSServicesClient extends WebClient {
	
	public static final String URL_RSS_NOTICIAS_UA = "http://news.campus.example/servicios/noticias-iphone.php";
	public static final String URL_RSS_NOTICIAS_EPS = "http://www.school.example/informacion/sindicar/sindicar.phtml";
	public static final String URL_RSS_VIDEOS = "http://apps.campus.example/album/rss/rssA-1.asp";
	/**
	 * PARAM_FECHA starts with "&" and PARAM_IDIOMA with "?", so the language must always be
	 * appended before the date.
	 */
	public static final String PARAM_FECHA = "&fecha=";
	public static final String PARAM_IDIOMA = "?idioma=";
	public static final String URL_RSS_ESTADO_MODULOS = "http://apps.campus.example/album/rss/modulosIPhone.xml";

	/**
	 * SimpleDateFormat is not thread-safe; each RSSServicesClient creates its own, so one instance
	 * must not be shared between threads.
	 */
	SimpleDateFormat dateFormat = null;
	
	/**
	 * Constructor
	 */
	public RSSServicesClient(){
		// The date goes into the query string as day/month/year, for example 5 March 2024 becomes
		// "05/03/2024", with the slashes left unencoded.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// The day is computed in the university's time zone, not the device's, so the same instant
		// can give a different date than a local formatter would.
		dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
	}
	
	/**
	 * Obtiene los videos a partir de una fecha y en un idioma
	 * determinado
	 * 
	 * @param desdefecha
	 *            Desde que fecha se quieren obtener los videos. Si es null
	 *            todos
	 * @param idioma
	 *            Idioma en el que se quieren obtener los videos
	 * @return Lista de videos
	 * @throws ProxyException
	 */
	public List<VideoDomain> getVideos(Date desdefecha, WSParamLanguage idioma) throws ProxyException{		
		String xml;
		// With no date, the filter is left out entirely and the feed returns every item in that
		// language.
		if (desdefecha != null)
			xml = super.getContent(URL_RSS_VIDEOS + PARAM_IDIOMA + idioma.getCode() + PARAM_FECHA + dateFormat.format(desdefecha));
		else
			xml = super.getContent(URL_RSS_VIDEOS + PARAM_IDIOMA + idioma.getCode());
		
		return new VideoParser().parseData(xml);
	}
	
	/**
	 * Obtiene las noticias de la EPS a partir de una fecha y en un idioma
	 * determinado
	 * 
	 * @param desdefecha
	 *            Desde que fecha se quieren obtener las noticias
	 * @param idioma
	 *            Idioma en el que se quieren obtener las noticias
	 * @return Lista de noticias
	 * @throws ProxyException
	 */
	public List<NoticiaDomain> getNoticiasEPS(Date desdefecha, WSParamLanguage idioma) throws ProxyException {
		String xml;
		// This feed is the only one read as iso-8859-1; the others use whatever default getContent
		// applies.
		if (desdefecha != null)
			xml = super.getContent(URL_RSS_NOTICIAS_EPS + PARAM_IDIOMA + idioma.getCode() + PARAM_FECHA + dateFormat.format(desdefecha), "iso-8859-1");
		else
			xml = super.getContent(URL_RSS_NOTICIAS_EPS + PARAM_IDIOMA + idioma.getCode(), "iso-8859-1");
		
		return NoticiasParser.parseNoticias(xml);
	}

	/**
	 * Obtiene las noticias de la universidad a partir de una fecha y en un
	 * idioma determinado
	 * 
	 * @param desdefecha
	 *            Desde que fecha se quieren obtener las noticias
	 * @param idioma
	 *            Idioma en el que se quieren obtener las noticias
	 * @return Lista de noticias
	 * @throws ProxyException
	 */
	public List<NoticiaDomain> getNoticiasUA(Date desdefecha, WSParamLanguage idioma) throws ProxyException {
		String xml;
		if (desdefecha != null)
			xml = super.getContent(URL_RSS_NOTICIAS_UA + PARAM_IDIOMA + idioma.getCode() + PARAM_FECHA + dateFormat.format(desdefecha));
		else
			xml = super.getContent(URL_RSS_NOTICIAS_UA + PARAM_IDIOMA + idioma.getCode());
		
		return NoticiasParser.parseNoticias(xml);
	}
	
	/**
	 * Obtiene el estado de los módulos
	 * @return Información de los módulos
	 * @throws ProxyException 
	 */
	public List<EstadoModulosDomain> getEstadoModulos() throws ProxyException {
		String xml = super.getContent(URL_RSS_ESTADO_MODULOS);
		
		return new EstadoModulosParser().parseData(xml);
	}		
}
