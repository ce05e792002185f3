/*
 * Converts each ClaseEnlace element into an EnlaceDomain. Child tag names are resolved to
 * TagPropiedadEnlace constants regardless of case, and every matched value is stored as its raw
 * string, nivel and escomun included.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.EnlaceDomain;

public class EnlaceParser extends GenericParser<EnlaceDomain, TagPropiedadEnlace> {

	private static final String TAG_PRINCIPAL = "ClaseEnlace";
	
	public EnlaceParser() {
		super(TAG_PRINCIPAL);
	}

	@Override
	protected TagPropiedadEnlace findPropiedad(String tag) {
		TagPropiedadEnlace result = null;
		
		try {
			result = TagPropiedadEnlace.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void setPropiedad(EnlaceDomain enlace, TagPropiedadEnlace campo, String valor) {
		switch (campo) {
			case nombrecompleto:
				enlace.setNombreCompleto(valor);
				break;
			case codurl:
				enlace.setCodUrl(valor);
				break;
			case nivel:
				enlace.setNivel(valor);
				break;
			case url:
				enlace.setUrl(valor);
				break;
			case urldesc:
				enlace.setUrlDesc(valor);
				break;
			case dni:
				enlace.setDni(valor);
				break;
			case escomun:
				enlace.setEsComun(valor);
				break;
		}
	}

	@Override
	protected EnlaceDomain creaInstancia() {
		return new EnlaceDomain();
	}
	
}
