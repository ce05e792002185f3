/*
 * Reads each modulo element into an EstadoModulosDomain, turning the code into an int and the
 * three flags into booleans. Tag names are matched after lower-casing, and unknown tags resolve to
 * null.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.EstadoModulosDomain;

public class EstadoModulosParser extends GenericParser<EstadoModulosDomain, TagPropiedadEstadoModulos> {

	private static final String TAG_PRINCIPAL = "modulo";
	
	public EstadoModulosParser() {
		super(TAG_PRINCIPAL);
	}

	@Override
	protected EstadoModulosDomain creaInstancia() {
		return new EstadoModulosDomain();
	}

	@Override
	protected TagPropiedadEstadoModulos findPropiedad(String tag) {
		TagPropiedadEstadoModulos result = null;
		
		try {
			result = TagPropiedadEstadoModulos.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void setPropiedad(EstadoModulosDomain estadoModulos, TagPropiedadEstadoModulos campo, String valor) {
		switch (campo) {
			case codigo:
				// Integer.parseInt throws NumberFormatException for a non-numeric code such as ""
				// or "3a".
				estadoModulos.setCodigo(Integer.parseInt(valor));
				break;
			case visible:
				// Only "S" or "s" yields true, while "N", empty text or anything else yields
				// false. The same rule applies to modificable and activo.
				estadoModulos.setVisible(valor.equalsIgnoreCase("S"));
				break;
			case modificable:
				estadoModulos.setModificable(valor.equalsIgnoreCase("S"));
				break;
			case activo:
				estadoModulos.setActivo(valor.equalsIgnoreCase("S"));
				break;
		}
	}
}
