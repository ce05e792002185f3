/*
 * Gives GenericParser, rooted at the wsresumendocenciaResult tag, the hooks to build
 * ResumenDocenciaDomain objects, and every field set here is an integer count.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.ResumenDocenciaDomain;

public class ResumenDocenciaParser extends GenericParser<ResumenDocenciaDomain, TagPropiedadResumenDocencia>{

	private static final String TAG_PRINCIPAL = "wsresumendocenciaResult";

	public ResumenDocenciaParser() {
		super(TAG_PRINCIPAL);
	}

	/**
	 * Lowercases the tag before valueOf, so "PdiEnc" maps to pdienc; a tag with no matching
	 * constant returns null rather than throwing.
	 */
	@Override
	protected TagPropiedadResumenDocencia findPropiedad(String tag) {
		TagPropiedadResumenDocencia ret = null;
		try {
			ret = TagPropiedadResumenDocencia.valueOf(tag.toLowerCase());
		} catch (Exception e) {
			//Nothing to do, field not found
		}
		return ret;
	}

	/**
	 * Each of the 23 cases parses the text with Integer.parseInt. So "7" sets 7, while an empty
	 * value or a decimal such as "7.0" throws NumberFormatException, which this method does not
	 * catch.
	 */
	@Override
	protected void setPropiedad(ResumenDocenciaDomain resumen,
			TagPropiedadResumenDocencia campo, String valor) {
		// A null campo would throw NullPointerException at this switch, so callers must pass a
		// property that was found.
		switch (campo) {
		case aludebates:
			// A value beyond the int range, such as "2147483648", also throws
			// NumberFormatException.
			resumen.setAluDebates(Integer.parseInt(valor));
			break;
		case aludebatesfinalizados:
			resumen.setAluDebatesFinalizados(Integer.parseInt(valor));
			break;
		case aludebatesnoleidos:
			resumen.setAluDebatesNoLeidos(Integer.parseInt(valor));
			break;
		case alututoriasnocontestadas:
			resumen.setAluTutoriasNoContestadas(Integer.parseInt(valor));
			break;
		case alututoriascontestadas:
			resumen.setAluTutoriasContestadas(Integer.parseInt(valor));
			break;
		case alututoriasleidas:
			resumen.setAluTutoriasLeidas(Integer.parseInt(valor));
			break;
		case alupreguntasnocontestadas:
			resumen.setAluPreguntasNoContestadas(Integer.parseInt(valor));
			break;
		case alupreguntascontestadas:
			resumen.setAluPreguntasContestadas(Integer.parseInt(valor));
			break;
		case alumaterialespublicados:
			resumen.setAluMaterialesPublicados(Integer.parseInt(valor));
			break;
		case alumaterialespendientes:
			resumen.setAluMaterialesPendientes(Integer.parseInt(valor));
			break;
		case alunoenc:
			resumen.setAluNoEnc(Integer.parseInt(valor));
			break;
		case alusienc:
			resumen.setAluSiEnc(Integer.parseInt(valor));
			break;
		case pdidebatesactivos:
			resumen.setPdiDebatesActivos(Integer.parseInt(valor));
			break;
		case pdidebatesfinalizados:
			resumen.setPdiDebatesFinalizados(Integer.parseInt(valor));
			break;
		case pdidebatesmensnoleidos:
			resumen.setPdiDebatesMensNoLeidos(Integer.parseInt(valor));
			break;
		case pditutoriasnocontestadas:
			resumen.setPdiTutoriasNoContestadas(Integer.parseInt(valor));
			break;
		case pditutoriascontestadas:
			resumen.setPdiTutoriasContestadas(Integer.parseInt(valor));
			break;
		case pdipreguntasnocontestadas:
			resumen.setPdiPreguntasNoContestadas(Integer.parseInt(valor));
			break;
		case pdipreguntascontestadas:
			resumen.setPdiPreguntasContestadas(Integer.parseInt(valor));
			break;
		case pdipreguntascontestadassinleer:
			resumen.setPdiPreguntasContestadasSinLeer(Integer.parseInt(valor));
			break;
		case pdimateriales:
			resumen.setPdiMateriales(Integer.parseInt(valor));
			break;
		case pdienc:
			resumen.setPdiEnc(Integer.parseInt(valor));
			break;
		case pdiencuestasrespondidas:
			resumen.setPdiEncuestasRespondidas(Integer.parseInt(valor));
			break;
		}
	}

	@Override
	protected ResumenDocenciaDomain creaInstancia() {
		return new ResumenDocenciaDomain();
	}
}
