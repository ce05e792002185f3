/*
 * Builds one EdificioDomain per edificio element, mapping child tags to fields. Coordinates are
 * parsed as floats, and every tag whose lower-cased name begins with "uso" adds an entry to the
 * building's list of uses.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.EdificioDomain;

import java.util.ArrayList;

public class EdificioParser extends GenericParser<EdificioDomain, TagPropiedadEdificio> {

	private static final String TAG_PRINCIPAL = "edificio";
	 
	public EdificioParser() {
		super(TAG_PRINCIPAL);
	}

	@Override
	protected EdificioDomain creaInstancia() {
		// The uses list is created here because setPropiedad appends to it without checking for
		// null.
		EdificioDomain result = new EdificioDomain();
		
		result.setUsos(new ArrayList<String>());
		
		return result;
	}

	@Override
	protected TagPropiedadEdificio findPropiedad(String tag) {
		TagPropiedadEdificio result = null;
		
		try {
			// The prefix match lets numbered tags such as "uso1" and "uso2" all resolve to uso.
			// Other names must equal a constant after lower-casing.
			result = tag.toLowerCase().startsWith(TagPropiedadEdificio.uso.toString()) ? TagPropiedadEdificio.uso : TagPropiedadEdificio.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		
		return result;
	}
	
	@Override
	protected void setPropiedad(EdificioDomain edificio, TagPropiedadEdificio campo, String value) {
		switch (campo) {
			case codigo:
				edificio.setCodigo(value);
				break;
			case nombre:
				edificio.setNombre(value);
				break;
			case longitud:
				// Replaces a decimal comma so "-0,5134" parses as -0.5134f. A non-numeric value
				// throws NumberFormatException.
				edificio.setLongitud(Float.parseFloat(value.replace(',', '.')));
				break;
			case latitud:
				edificio.setLatitud(Float.parseFloat(value.replace(',', '.')));
				break;
			case sede:
				edificio.setSede(value);
				break;
			case uso:
				edificio.getUsos().add(value);
				break;
		}
	}
}
