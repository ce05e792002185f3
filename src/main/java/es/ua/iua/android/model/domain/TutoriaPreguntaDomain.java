/*
 * Holds the question side of a tutoring as five String fields with plain accessors; TutoriaDomain
 * extends it and adds the rest of the thread. Being Serializable lets subclass instances carry
 * these fields when serialized.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

//Entidad que sirve para definir una pregunta en una tutoria
public class TutoriaPreguntaDomain implements Serializable
{
	/**
	 * Kept separate from the subclass's own serialVersionUID; each class in the hierarchy is
	 * versioned on its own.
	 */
	private static final long serialVersionUID = 5436099161957348434L;
	
	/**
	 * Text id, unlike the numeric idTutoria in the subclass.
	 */
	String idAsignaturaProfesor;
	String tituloTutoria;
	String antecedentes;
	String textoPregunta;
	String observaciones;
	
	public String getIdAsignaturaProfesor() {
		return idAsignaturaProfesor;
	}
	public void setIdAsignaturaProfesor(String idAsignaturaProfesor) {
		this.idAsignaturaProfesor = idAsignaturaProfesor;
	}
	public String getTituloTutoria() {
		return tituloTutoria;
	}
	public void setTituloTutoria(String tituloTutoria) {
		this.tituloTutoria = tituloTutoria;
	}
	public String getAntecedentes() {
		return antecedentes;
	}
	public void setAntecedentes(String antecedentes) {
		this.antecedentes = antecedentes;
	}
	public String getTextoPregunta() {
		return textoPregunta;
	}
	public void setTextoPregunta(String textoPregunta) {
		this.textoPregunta = textoPregunta;
	}
	
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
}
