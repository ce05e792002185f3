package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Horario de tutorías de un profesor. Every field is kept as received, as a String.
 */
public class HorarioTutoriaDomain implements Serializable {

	private static final long serialVersionUID = 3929016758471826514L;

	/**
	 * Times are free text. Nothing checks that horaInicio comes before horaFin.
	 */
	String diaSemana;
	String horaInicio;
	String horaFin;
	String lugar;
	String observaciones;

	public String getDiaSemana() {
		return diaSemana;
	}

	public void setDiaSemana(String diaSemana) {
		this.diaSemana = diaSemana;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	/**
	 * Día y horas de la tutoría, p. ej. "Lunes 10:00 - 12:00"
	 * 
	 * @return Horario como texto
	 */
	public String getHorario() {
		// Plain concatenation, so a null field shows as the text "null", e.g. "Lunes null -
		// 12:00". lugar and observaciones are left out.
		return diaSemana + " " + horaInicio + " - " + horaFin;
	}
}
