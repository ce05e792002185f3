/*
 * Serializable record for one timetable slot: subject, group and room strings, a date range, and a
 * weekday code with start and end times kept as separate integer hours and minutes. Its natural
 * order goes by day code and then by start time, so sorting a list gives the slots in week order.
 * End times, dates and the string fields play no part in the ordering.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Date;

public class HorarioDomain implements Serializable, Comparable<HorarioDomain> {

	private static final long serialVersionUID = 2241011723821903026L;

	String codAsignatura;
	String nombreAsignatura;
	String modoCodAsignatura;
	String modoAsignatura;
	String grupo;
	String nombreEdificio;
	String idLugar;
	String nombreAula;	
	Date fechaIni;
	Date fechaFin;
	/**
	 * compareTo compares these codes numerically, so sorting follows the week only if the codes
	 * rise in week order.
	 */
	int codDiaSemana;
	String nombreDiaSemana;
	/**
	 * Hours and minutes are separate ints; compareTo reads horaIni and minutoIni but never horaFin
	 * or minutoFin.
	 */
	int horaIni;
	int horaFin;
	int minutoIni;
	int minutoFin;

	public String getCodAsignatura() {
		return codAsignatura;
	}

	public void setCodAsignatura(String codAsignatura) {
		this.codAsignatura = codAsignatura;
	}

	public String getNombreAsignatura() {
		return nombreAsignatura;
	}

	public void setNombreAsignatura(String nombreAsignatura) {
		this.nombreAsignatura = nombreAsignatura;
	}

	public String getModoAsignatura() {
		return modoAsignatura;
	}

	public void setModoAsignatura(String modoAsignatura) {
		this.modoAsignatura = modoAsignatura;
	}

	public String getModoCodAsignatura() {
		return modoCodAsignatura;
	}

	public void setModoCodAsignatura(String modoCodAsignatura) {
		this.modoCodAsignatura = modoCodAsignatura;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getNombreEdificio() {
		return this.nombreEdificio;
	}

	public void setNombreEdificio(String nombreEdificio) {
		this.nombreEdificio = nombreEdificio;
	}

	public String getIdLugar() {
		return idLugar;
	}

	public void setIdLugar(String idLugar) {
		this.idLugar = idLugar;
	}

	public String getNombreAula() {
		return nombreAula;
	}

	public void setNombreAula(String nombreAula) {
		this.nombreAula = nombreAula;
	}
	
	public Date getFechaIni() {
		return fechaIni;
	}

	public void setFechaIni(Date fechaIni) {
		this.fechaIni = fechaIni;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	public int getCodDiaSemana() {
		return codDiaSemana;
	}

	public void setCodDiaSemana(int codDiaSemana) {
		this.codDiaSemana = codDiaSemana;
	}

	public String getNombreDiaSemana() {
		return nombreDiaSemana;
	}

	public void setNombreDiaSemana(String nombreDiaSemana) {
		this.nombreDiaSemana = nombreDiaSemana;
	}

	public int getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(int horaIni) {
		this.horaIni = horaIni;
	}

	public int getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(int horaFin) {
		this.horaFin = horaFin;
	}
	
	public int getMinutoIni() {
		return minutoIni;
	}

	public void setMinutoIni(int minutoIni) {
		this.minutoIni = minutoIni;
	}
	public int getMinutoFin() {
		return minutoFin;
	}

	public void setMinutoFin(int minutoFin) {
		this.minutoFin = minutoFin;
	}

	/**
	 * Compares the day code, then the start hour, then the start minute, and stops at the first
	 * difference. For example, day 1 at 9:30 against day 1 at 10:00 returns -1 at the hour test
	 * without reaching the minutes. Two slots with the same day and start time return 0 even if
	 * the subject, room or end time differ, so a TreeSet would keep only one of them.
	 */
	@Override
	public int compareTo(HorarioDomain another) {
		if (this.codDiaSemana < another.codDiaSemana) {
			return -1;
		} else if (this.codDiaSemana > another.codDiaSemana) {
			return 1;
		} else if (this.horaIni < another.horaIni) {
			return -1;
		} else if (this.horaIni > another.horaIni) {
			return 1;
		} else if (this.minutoIni < another.minutoIni) {
			return -1;
		} else if (this.minutoIni > another.minutoIni) {
			return 1;
		} else {
			return 0;
		}
	}
}
