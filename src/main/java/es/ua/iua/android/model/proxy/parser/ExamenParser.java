/*
 * Fills an ExamenDomain from each ClaseExamenes element. Most fields are kept as strings, but the
 * day is also parsed into a Date so the exam can be handled as a point in time.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.ExamenDomain;

import java.text.SimpleDateFormat;

public class ExamenParser extends GenericParser<ExamenDomain, TagPropiedadExamen> {

	private static final String TAG_PRINCIPAL = "ClaseExamenes";
	
	public ExamenParser() {
		super(TAG_PRINCIPAL);
	}

	@Override
	protected TagPropiedadExamen findPropiedad(String tag) {
		TagPropiedadExamen result = null;
		
		try {
			result = TagPropiedadExamen.valueOf(tag);
		} catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void setPropiedad(ExamenDomain examen, TagPropiedadExamen campo, String valor) {
		switch (campo) {
			case descconv:
				examen.setDescconv(valor);
				break;
			case codasi:
				examen.setCodasi(valor);
				break;
			case nomasi:
				examen.setNomasi(valor);
				break;
			case codgrp:
				examen.setCodgrp(valor);
				break;
			case dia_ascii:
				examen.setDia_ascii(valor);
				
				// Parses day/month/four-digit-year in the zone returned by
				// PublicModel.getZonaHorariaUA(), so the Date is midnight of that day in that zone
				// rather than in the device's zone.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            	sdf.setTimeZone(PublicModel.getZonaHorariaUA());
            	
	            try {
					examen.setFecha(sdf.parse(examen.getDia_ascii()));
				} catch (Exception e) {
					examen.setFecha(null);
				}
				break;
			case duracion:
				examen.setDuracion(valor);
				break;
			case obs:
				examen.setObs(valor);
				break;
			case ordenconv:
				examen.setOrdenconv(valor);
				break;
			case nalu_estima:
				examen.setNalu_estima(valor);
				break;
			case aulasEx:
				examen.setAulasEx(valor);
				break;
		}
	}

	@Override
	protected ExamenDomain creaInstancia() {
		return new ExamenDomain();
	}
}
