/*
 * Builds one HorarioTutoriaDomain per item element. It stores the day, start and end time, place
 * and observaciones as the raw text received.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.HorarioTutoriaDomain;

public class HorarioTutoriaParser extends GenericParser<HorarioTutoriaDomain, TagPropiedadHorarioTutoria> {

	private static final String TAG_PRINCIPAL = "item";

	public HorarioTutoriaParser() {
		super(HorarioTutoriaParser.TAG_PRINCIPAL);
	}

	@Override
	protected HorarioTutoriaDomain creaInstancia() {
		return new HorarioTutoriaDomain();
	}

	@Override
	protected TagPropiedadHorarioTutoria findPropiedad(String propiedad) {
		TagPropiedadHorarioTutoria r = null;
		try {
			// Tag names are lowercased before lookup, so any casing matches. Names outside the
			// enum give null, and parseData ignores their text.
			r = TagPropiedadHorarioTutoria.valueOf( propiedad.toLowerCase() );
		} catch (Exception e) {}
		return r;
	}

	@Override
	protected void setPropiedad(HorarioTutoriaDomain instanciaActual, TagPropiedadHorarioTutoria tag, String data) {
		switch (tag) {
			case diasem:
				instanciaActual.setDiaSemana(data);
				break;
			case horaini:
				instanciaActual.setHoraInicio(data);
				break;
			case horafin:
				instanciaActual.setHoraFin(data);
				break;
			case lugar:
				instanciaActual.setLugar(data);
				break;
			case observaciones:
				instanciaActual.setObservaciones(data);
				break;
				
		}
	}

}
