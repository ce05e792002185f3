/*
 * Turns a news XML string into a list of NoticiaDomain objects by walking an XmlPullParser event
 * by event. parseNoticias keeps two pieces of state across events. The first is the record being
 * filled, created at each opening noticia tag and appended at its closing tag. The second is the
 * current property, set through findPropiedad at any other opening tag and cleared at any other
 * closing tag. Text is written through setPropiedad only while both are set, and parser or I/O
 * errors are rethrown as ProxyException.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.proxy.ProxyException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoticiasParser {

	/**
	 * Tag names are matched ignoring case; TAG_NOTICIA bounds one record and the others name its
	 * fields.
	 */
	private static final String TAG_NOTICIA = "noticia";
	private static final String TAG_NOTICIA_ID = "id";
	private static final String TAG_NOTICIA_POSICION = "posicion";
	private static final String TAG_NOTICIA_TITULO = "titulo";
	private static final String TAG_NOTICIA_TEXTO = "texto";
	private static final String TAG_NOTICIA_URL = "url";
	private static final String TAG_NOTICIA_TEMA = "tema";
	private static final String TAG_NOTICIA_IMAGEN = "imagen";
	private static final String TAG_NOTICIA_FECHA = "fecha";

	/*
	 * <h4>FICHERO DE NOTICIAS.</h4> <p>Por cada <b>noticia</b> se captura lo
	 * siguiente: <ol> <li><b>id</b>: Identificador de la noticia</li>
	 * <li><b>posicion</b>: Posicion de la noticia</li> 
	 * <li><b>titulo</b>:
	 * Titulo de la noticia</li> <li><b>texto</b>: Contenido de la noticia</li>
	 * <li><b>url</b>: url de la noticia</li> <li><b>tema</b>: Tema de la
	 * noticia</li> <li><b>imagen</b>: Foto relacionada con la noticia</li>
	 * <li><b>fecha</b>: Fecha de la notica</li> </ol>
	 * </p>
	 */
	enum TagPropiedadNoticia {
		ID, POSICION, TITULO, TEXTO, URL, TEMA, IMAGEN, FECHA,
	}

	/**
	 * Maps a tag name to its property ignoring case, so "TITULO" and "titulo" both give TITULO.
	 * Any other name gives null, which parseNoticias treats as a tag whose text is ignored. The
	 * tag must not be null.
	 */
	private static TagPropiedadNoticia findPropiedad(String tag) {
		if (tag.equalsIgnoreCase(TAG_NOTICIA_ID))
			return TagPropiedadNoticia.ID;
		else
			if (tag.equalsIgnoreCase(TAG_NOTICIA_POSICION))
				return TagPropiedadNoticia.POSICION;
			else
				if (tag.equalsIgnoreCase(TAG_NOTICIA_TITULO))
					return TagPropiedadNoticia.TITULO;
				else
					if (tag.equalsIgnoreCase(TAG_NOTICIA_TEXTO))
						return TagPropiedadNoticia.TEXTO;
					else
						if (tag.equalsIgnoreCase(TAG_NOTICIA_URL))
							return TagPropiedadNoticia.URL;
						else
							if (tag.equalsIgnoreCase(TAG_NOTICIA_TEMA))
								return TagPropiedadNoticia.TEMA;
							else
								if (tag.equalsIgnoreCase(TAG_NOTICIA_IMAGEN))
									return TagPropiedadNoticia.IMAGEN;
								else
									if (tag.equalsIgnoreCase(TAG_NOTICIA_FECHA))
										return TagPropiedadNoticia.FECHA;
		return null;
	}

	/**
	 * ID and POSICION go through Integer.parseInt, so "12" sets 12 but "" or " 12" throws
	 * NumberFormatException. Neither catch in parseNoticias handles that exception, so it reaches
	 * the caller unchanged.
	 */
	private static void setPropiedad(NoticiaDomain noticia,
			TagPropiedadNoticia tpn, String value) {
		switch (tpn) {
		case ID:
			noticia.setId(Integer.parseInt(value));
			break;
		case POSICION:
			noticia.setPosicion(Integer.parseInt(value));
			break;
		case TITULO:
			noticia.setTitulo(value);
			break;
		case TEXTO:
			noticia.setTexto(value);
			break;
		case URL:
			noticia.setUrl(value);
			break;
		case TEMA:
			noticia.setTema(value);
			break;
		case IMAGEN:
			noticia.setPathImagen(value);
			break;
		case FECHA:
			noticia.setFecha(value);
			break;
		}
	}

	public static List<NoticiaDomain> parseNoticias(String rsscontent) 
			throws ProxyException {

		List<NoticiaDomain> noticias = new ArrayList<NoticiaDomain>();
		NoticiaDomain n = null;
		TagPropiedadNoticia tpn = null;

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(rsscontent));

			// The first next() moves past the document start; each later event is read at the end
			// of the loop.
			int eventType = parser.next();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				
				switch (eventType) {
				
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_NOTICIA)) {
						noticias.add(n);
						n = null;
					} else {
						// Clearing the property stops whitespace between fields from overwriting
						// the last field: in "<titulo>A</titulo>\n<texto>" the newline TEXT event
						// arrives while no property is set.
						tpn = null;
					}
					break;
					
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_NOTICIA)) {
						n = new NoticiaDomain();
					} else {
						tpn = findPropiedad(tagName);
					}
					break;
					
				case XmlPullParser.TEXT:
					// solo se guarda el texto dentro de una noticia y de una propiedad conocida
					if (n != null && tpn != null) {
						setPropiedad(n, tpn, parser.getText());
					}
					break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
				throw new ProxyException("Error al parsear XML del RSS de noticias", e);
		} catch (IOException e) {
			throw new ProxyException("Error de I/O al parsear XML del RSS de noticias", e);
		}
		return noticias;
	}
	
}
