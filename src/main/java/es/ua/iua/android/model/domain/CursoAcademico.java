/*
 * Represents an academic year by its start year alone, derives the end year, and formats it as a
 * short range such as "1999-00". The default constructor picks the year in progress using the time
 * zone from PublicModel. equals and hashCode both use only the start year, so instances can serve
 * as map keys.
 */
package es.ua.iua.android.model.domain;

import es.ua.iua.android.model.PublicModel;

import java.io.Serializable;
import java.util.Calendar;

public class CursoAcademico implements Serializable {
	private static final long serialVersionUID = -5369499133142771942L;
	int anyoComienzo;


	public CursoAcademico() {
		anyoComienzo = getAnyoActual();
	}

	public CursoAcademico(int anyoComienzo) {
		this.anyoComienzo = anyoComienzo;
	}

	public CursoAcademico(String curso) {
		// "1999-00" splits into two parts and only the first is parsed; "1999" is rejected, and a
		// non-numeric first part throws NumberFormatException.
		String rango[] = curso.split("-");
		if (rango.length != 2) {
			throw new IllegalArgumentException("El formato del curso academico no es el esperado");
		}
		anyoComienzo = Integer.parseInt(rango[0]);
	}

	public int getAnyoComienzo() {
		return anyoComienzo;
	}

	public int getAnyoFin() {
		return anyoComienzo + 1;
	}

	@Override
	public String toString() {
		String anyoFin = "" + getAnyoFin();
		// Keeps the last two digits of the end year: start 1999 gives end "2000" and the result
		// "1999-00".
		return anyoComienzo + "-" + anyoFin.substring(anyoFin.length() - 2);
	}

	@Override
	public boolean equals(Object o) {
		boolean iguales = false;
		if (o instanceof CursoAcademico) {
			CursoAcademico c = (CursoAcademico) o;
			if (c.anyoComienzo == this.anyoComienzo) {
				iguales = true;
			}
		}
		return iguales;
	}

	@Override
	public int hashCode() {
		// Matches equals, which is what lets DatosPerfilDomain key its profesores map by course.
		return anyoComienzo;
	}

	private int getAnyoActual() {
		Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());
		int anyoActual = cal.get(Calendar.YEAR);
		// Calendar months are zero-based constants, so any month from January to August counts as
		// the second half of the course that began the previous year.
		if (cal.get(Calendar.MONTH) < Calendar.SEPTEMBER) {
			// Antes de septiembre sigue en curso el año academico que empezó
			// el año anterior
			anyoActual--;
		}
		return anyoActual;
	}
}
