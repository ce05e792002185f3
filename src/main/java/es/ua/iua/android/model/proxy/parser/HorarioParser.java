/*
 * Builds HorarioDomain entries from XML with one of two record tags, chosen along with a weekday
 * offset in the constructor; GenericParser drives the loop and this class converts each child's
 * text. Dates are parsed as dd/MM/yyyy in the zone given by PublicModel. Day codes are normalised
 * to 1 to 7, and hour and minute fields become ints.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.HorarioDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class HorarioParser extends GenericParser<HorarioDomain, TagPropiedadHorario> {
	private static final String TAG_PRINCIPAL_ALUMNO = "ClaseHorario";
	private static final String TAG_PRINCIPAL_PROFESOR = "ClaseHorarioProf";
	
	/**
	 * Added to the received day code before reducing modulo 7. It is 1 when isAlumno is true and 0
	 * otherwise.
	 */
	private int offsetDiaSemana = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	public HorarioParser(boolean isAlumno) {
		super(isAlumno ? HorarioParser.TAG_PRINCIPAL_ALUMNO : HorarioParser.TAG_PRINCIPAL_PROFESOR);
		
		dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
		// Desplazamiento aplicado al código de día según el tipo de horario
		if (isAlumno) {
			offsetDiaSemana = 1;
		} else {
			offsetDiaSemana = 0;
		}
	}
	
	@Override
	protected HorarioDomain creaInstancia() {
		return new HorarioDomain();
	}
	
	@Override
	protected TagPropiedadHorario findPropiedad(String propiedad) {
		TagPropiedadHorario r = null;
		try {
			// Lowercasing the tag name lets XML in any case match the lowercase constants. Unknown
			// names yield null, and their text is skipped.
			r = TagPropiedadHorario.valueOf( propiedad.toLowerCase() );
		} catch (Exception e) {}
		return r;
	}

	@Override
	protected void setPropiedad(HorarioDomain instanciaActual, TagPropiedadHorario tag, String data) {
		switch (tag) {
			case ass_codnum:
				instanciaActual.setCodAsignatura(data);
				break;
			case ass_nomid:
				instanciaActual.setNombreAsignatura(data);
				break;
				
			case id_modo_asig:
				instanciaActual.setModoAsignatura(data);
				break;
				
			case vac_desid:
				instanciaActual.setModoCodAsignatura(data);
				break;

			case gac_desid:
				instanciaActual.setGrupo(data);
				break;
				
			case edi_desid:
				instanciaActual.setNombreEdificio(data);
				break;

			case id_lugar:
				instanciaActual.setIdLugar(data);
				break;
				
			case aul_desid:
				instanciaActual.setNombreAula(data);
				break;

			case per_datini:
				// An unparseable date leaves the field null rather than failing the whole parse.
				try {
					instanciaActual.setFechaIni( dateFormat.parse(data) );
				} catch (ParseException e) {
					instanciaActual.setFechaIni(null);
				}
				break;
				
			case per_datfin:
				try {
					instanciaActual.setFechaFin( dateFormat.parse(data) );
				} catch (ParseException e) {
					instanciaActual.setFechaFin( null );
				}
				break;
				
			case dsm_codnum:
				try {
					int dia = Integer.parseInt(data);
					
					// The result is ((offset + dia) % 7) + 1. With isAlumno, 6 gives (1+6)%7=0, so
					// code 1, and 1 gives code 2. Otherwise, 1 gives 2 and 0 gives 1. A negative
					// dia leaves a negative remainder that no case matches, so the code is not
					// set. Non-numeric text sets -1.
					switch ( (offsetDiaSemana + dia) % 7) {
						case 0: instanciaActual.setCodDiaSemana(1); break;
						case 1: instanciaActual.setCodDiaSemana(2); break;
						case 2: instanciaActual.setCodDiaSemana(3); break;
						case 3: instanciaActual.setCodDiaSemana(4); break;
						case 4: instanciaActual.setCodDiaSemana(5); break;
						case 5: instanciaActual.setCodDiaSemana(6); break;
						case 6: instanciaActual.setCodDiaSemana(7); break;
					}
				} catch (NumberFormatException e) {
					instanciaActual.setCodDiaSemana(-1);
				}
				break;
				
			case dsm_desid:
				instanciaActual.setNombreDiaSemana(data);
				break;
			
			case frn_horini:
				// Integer.parseInt is unguarded here, so non-numeric hour or minute text throws
				// NumberFormatException. parseData does not wrap it, and it ends the whole parse.
				instanciaActual.setHoraIni( Integer.parseInt(data) );
				break;
				
			case frn_minini:
				instanciaActual.setMinutoIni( Integer.parseInt(data) );
				break;
			
			case frn_horfin:
				instanciaActual.setHoraFin( Integer.parseInt(data));
				break;
				
			case frn_minfin:
				instanciaActual.setMinutoFin( Integer.parseInt(data));
				break;
		}
	}

}
