/*
 * Converts each ClaseMateriales element into a MaterialDomain. GenericParser walks the XML, and
 * this class resolves each child tag to a TagPropiedadMaterial constant and passes its text to the
 * matching setter. Every value, including sizes, counts, flags and fechaAlta, is stored as an
 * unconverted String.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.MaterialDomain;

public class MaterialParser extends GenericParser<MaterialDomain, TagPropiedadMaterial> {
	private static final String TAG_PRINCIPAL = "ClaseMateriales";

	public MaterialParser() {
		super(MaterialParser.TAG_PRINCIPAL);
	}

	@Override
	protected TagPropiedadMaterial findPropiedad(String propiedad) {
		TagPropiedadMaterial r = null;
		try {
			// Unlike HorarioParser, matching here is case-sensitive and must equal the constant
			// exactly, for example descCortoMaterial or flg_otroprof. Anything else throws inside
			// valueOf, the exception is swallowed, and null is returned, so the child is skipped.
			r = TagPropiedadMaterial.valueOf(propiedad);
		} catch (Exception e) {}
		return r;
	}

	@Override
	protected void setPropiedad(MaterialDomain instanciaActual, TagPropiedadMaterial tag,String data) {
		switch (tag) {

		case codasi:
			instanciaActual.setCodasi(data);
			break;
		case dni:
			instanciaActual.setDni(data);
			break;
		case nombre:
			instanciaActual.setNombre(data);
			break;
		case codMaterial:
			instanciaActual.setCodMaterial(data);
			break;
		case sizeEnKs:
			instanciaActual.setSizeEnKs(data);
			break;
		case caca:
			instanciaActual.setCaca(data);
			break;
		case descMaterial:
			instanciaActual.setDescMaterial(data);
			break;
		case descCortoMaterial:
			instanciaActual.setDescCortoMaterial(data);
			break;
		case url:
			instanciaActual.setUrl(data);
			break;
		case falta:
			instanciaActual.setFalta(data);
			break;
		case vecesDescargado:
			instanciaActual.setVecesDescargado(data);
			break;
		case sizeZipEnKs:
			instanciaActual.setSizeZipEnKs(data);
			break;
		case descCarpeta:
			instanciaActual.setDescCarpeta(data);
			break;
		case idCarpeta:
			instanciaActual.setIdCarpeta(data);
			break;
		case esLink:
			instanciaActual.setEsLink(data);
			break;
		case flg_otroprof:
			instanciaActual.setFlg_otroprof(data);
			break;
		case flg_video:
			instanciaActual.setFlg_video(data);
			break;
		case orden:
			instanciaActual.setOrden(data);
			break;
		case fechaAlta:
			instanciaActual.setFechaAlta(data);
			break;
		case oculto:
			instanciaActual.setOculto(data);
			break;
		case grupos:
			instanciaActual.setGrupos(data);
			break;
		case fdescalumno:
			instanciaActual.setFdescalumno(data);
			break;
		}
	}

	@Override
	protected MaterialDomain creaInstancia() {
		return new MaterialDomain();
	}
}
