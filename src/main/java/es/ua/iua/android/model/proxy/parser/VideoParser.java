/*
 * Fills VideoDomain objects for the feed tag item, which is handed to the base parser.
 * findPropiedad maps a tag to TagPropiedadVideo after dropping any namespace prefix, returning
 * null when nothing matches. setPropiedad then converts the text per field: category to a
 * TipoVideo, tamano to a long, fecha to a Date in ddMMyyyy read in the zone from PublicModel, and
 * the rest as plain strings.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.model.domain.VideoDomain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class VideoParser extends GenericParser<VideoDomain, TagPropiedadVideo> {

	// RSS. XML
	
    private static final String TAG_PRINCIPAL = "item";
    DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
    
    public VideoParser() {
        super(TAG_PRINCIPAL);
        dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
    }
    
    
    @Override
    protected VideoDomain creaInstancia() {
        return new VideoDomain();
    }


	@Override
	protected TagPropiedadVideo findPropiedad(String tag) {
		TagPropiedadVideo propiedad = null;
		try {
			// Se ignora el prefijo de espacio de nombres (p. ej. "media:")
			String[] partes = tag.split(":");
			// The last part after splitting on the colon is used, e.g. media:title splits into
			// media and title, and title is looked up; a tag with no colon is used whole.
			String ultima = partes[partes.length - 1];
			propiedad = TagPropiedadVideo.valueOf(ultima.toLowerCase());
		} catch (Exception e) {
		}
		return propiedad;
	}

	@Override
	protected void setPropiedad(VideoDomain video, TagPropiedadVideo tag, String value) {
		switch (tag) {
		case title:
			video.setTitulo(value);
			break;

		case author:
			video.setAutor(value);
			break;

		case category:
			// The text is upper-cased before TipoVideo.valueOf, and a value with no matching
			// constant throws IllegalArgumentException, which is not caught.
			video.setTipo(TipoVideo.valueOf(value.toUpperCase()));
			break;
		case subtitle:
			video.setSeccion(value);
			break;
			
		case summary:
			video.setResumen(value);
			break;

		case tamano:
			// Non-numeric size text makes parseLong throw.
			video.setTamanyo(Long.parseLong(value));
			break;
			
		case tipo:
			video.setFormato(value);
			break;

		case guid:
			video.setUrl(value);
			break;
			
		case fecha:
			// Formato ddMMyyyy, p. ej. 01032019
			try {
				// A parse failure is swallowed, so the publication date is left as it was.
				video.setFechaPublicacion(dateFormat.parse(value));
			} catch (ParseException e) {
			}
			break;
		case duration:
			video.setDuracion(value);
			break;
			
		case keywords:
			video.setPalabrasClave(value);
			break;
		case tema:
			video.setTema(value);
			break;
			
		case skin:
			video.setPathImagen(value);
			break;
			
		}
	}

}
