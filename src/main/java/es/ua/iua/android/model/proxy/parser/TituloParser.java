/*
 * Supplies the pieces a GenericParser needs for titulos: the root tag name titulosuni handed to
 * the base constructor, a fresh TituloDomain from creaInstancia, tag lookup in findPropiedad, and
 * setPropiedad, which copies each value unchanged as a string into the matching setter.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.TituloDomain;

public class TituloParser extends GenericParser<TituloDomain, TagPropiedadTitulo> {

    private static final String TAG_PRINCIPAL = "titulosuni";
    
    public TituloParser() {
        super(TAG_PRINCIPAL);
    }

	@Override
	protected TituloDomain creaInstancia() {
		return new TituloDomain();
	}

	@Override
	protected TagPropiedadTitulo findPropiedad(String tag) {
		TagPropiedadTitulo propiedad = null;
		try {
			// Upper- or mixed-case tags still match after lower-casing; an unknown name makes
			// valueOf throw, and the empty catch leaves null as the result.
			propiedad = TagPropiedadTitulo.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		return propiedad;
	}

	@Override
	protected void setPropiedad(TituloDomain objTitulo, TagPropiedadTitulo tag, String value) {
		switch(tag) {
		case codigo:
			objTitulo.setCodigo(value);
			break;
		case nombre:
			objTitulo.setNombre(value);
			break;
		case tipo:
			objTitulo.setTipo(value);
			break;
		case area:
			objTitulo.setArea(value);
			break;
		case url:
			objTitulo.setUrl(value);
			break;
		case imagen:
			objTitulo.setPathImagen(value);
			break;
		}
	}
}
