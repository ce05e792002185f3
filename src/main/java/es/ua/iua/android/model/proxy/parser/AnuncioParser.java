/*
 * Subclass of GenericParser for the ClaseAnuncios element. creaInstancia yields a fresh
 * AnuncioDomain, and findPropiedad turns a tag name into a TagPropiedadAnuncio constant.
 * setPropiedad then stores the tag's text in the matching field. No value is converted, so dates,
 * flags and the subject code all stay as the strings received.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.AnuncioDomain;

public class AnuncioParser extends GenericParser<AnuncioDomain, TagPropiedadAnuncio> {

    private static final String TAG_PRINCIPAL = "ClaseAnuncios";

    public AnuncioParser() {
        super(TAG_PRINCIPAL);
    }

    @Override
    protected AnuncioDomain creaInstancia() {
        return new AnuncioDomain();
    }

    @Override
    protected TagPropiedadAnuncio findPropiedad(String tag) {
        TagPropiedadAnuncio propiedad = null;
        try {
            // Tag names are lowercased to match the lowercase constants, so "TituloC" and
            // "TITULOC" both resolve to tituloc. An unknown tag makes valueOf throw, and a null
            // tag makes toLowerCase throw; either way the empty catch leaves the result null.
            propiedad = TagPropiedadAnuncio.valueOf(tag.toLowerCase());

        } catch (Exception e) {

        }

        return propiedad;
    }

    @Override
    protected void setPropiedad(AnuncioDomain objeto, TagPropiedadAnuncio campo, String valor) {
        // The c/v pairs of title, news title and text are stored separately, so one record holds
        // both language versions side by side.
        switch (campo) {
            case tipo:
                objeto.setTipo(valor);
                break;
            case id:
                objeto.setId(valor);
                break;
            case fechaord:
                objeto.setFechaOrd(valor);
                break;
            case fecha:
                objeto.setFecha(valor);
                break;
            case tituloc:
                objeto.setTituloCastellano(valor);
                break;
            case titulov:
                objeto.setTituloValenciano(valor);
                break;
            case importante:
                objeto.setImportante(valor);
                break;
            case titulonoticiac:
                objeto.setTituloNoticiaCastellano(valor);
                break;
            case titulonoticiav:
                objeto.setTituloNoticiaValenciano(valor);
                break;
            case codasi:
                objeto.setCodigoAsignatura(valor);
                break;
            case textoc:
                objeto.setTextoCastellano(valor);
                break;
            case textov:
                objeto.setTextoValenciano(valor);
            default:
                break;
        }

    }
}
