package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Profesor de una asignatura al que se puede dirigir una tutoría. toString is the spinner text.
 */
public class ProfesorDomain implements Serializable {

	private static final long serialVersionUID = -4471964027315790462L;

	/**
	 * Serializing a profesor also serializes this field, so CursoAcademico must be serializable
	 * whenever it is set.
	 */
	CursoAcademico cursoAcademico;
	String codAsignatura;
	String nombreAsignatura;
	String codUsuario;
	String idAsignaturaProfesor;
	String descUsuario;

	public CursoAcademico getCursoAcademico() {
		return cursoAcademico;
	}

	public void setCursoAcademico(CursoAcademico cursoAcademico) {
		this.cursoAcademico = cursoAcademico;
	}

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

	public String getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(String codUsuario) {
		this.codUsuario = codUsuario;
	}

	public String getIdAsignaturaProfesor() {
		return idAsignaturaProfesor;
	}

	public void setIdAsignaturaProfesor(String idAsignaturaProfesor) {
		this.idAsignaturaProfesor = idAsignaturaProfesor;
	}

	public String getDescUsuario() {
		return descUsuario;
	}

	public void setDescUsuario(String descUsuario) {
		this.descUsuario = descUsuario;
	}

	/**
	 * Texto mostrado en la lista de docentes, p. ej. "Pérez López, Juan (Programación I)"
	 */
	@Override
	public String toString() {
		// The spinner shows this text, so changing the format changes what users choose from. A
		// null descUsuario or nombreAsignatura shows as "null". equals is not overridden, so two
		// entries with the same text stay distinct.
		return descUsuario + " (" + nombreAsignatura + ")";
	}
}
