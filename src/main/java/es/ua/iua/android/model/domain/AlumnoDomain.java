/*
 * Holds one student's codes, display name and photo; it is serializable so it can be passed
 * between components, and it sorts by name.
 */
package es.ua.iua.android.model.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AlumnoDomain implements Serializable,Comparable<AlumnoDomain>{
	private static final long serialVersionUID = 5215280808709273783L;

	String codUsuarioAlumno;
	String codExpediente;
	String nombreAlumno;
	/**
	 * Marked transient, so the bitmap is dropped on serialization and comes back null; only
	 * pathFotoAlumno survives the round trip.
	 */
	transient Bitmap fotoAlumno;
	String pathFotoAlumno;

	// Getters y setters
	public String getNombreAlumno() {
		return nombreAlumno;
	}

	public void setNombreAlumno(String nombreAlumno) {
		this.nombreAlumno = nombreAlumno;
	}

	public String getCodExpediente() {
		return codExpediente;
	}

	public void setCodExpediente(String codExpediente) {
		this.codExpediente = codExpediente;
	}

	public String getCodUsuarioAlumno() {
		return codUsuarioAlumno;
	}

	public void setCodUsuarioAlumno(String codUsuarioAlumno) {
		this.codUsuarioAlumno = codUsuarioAlumno;
	}

	public Bitmap getFotoAlumno() {
		return fotoAlumno;
	}

	public void setFotoAlumno(Bitmap fotoAlumno) {
		this.fotoAlumno = fotoAlumno;
	}

	public String getPathFotoAlumno() {
		return pathFotoAlumno;
	}

	public void setPathFotoAlumno(String pathFotoAlumno) {
		this.pathFotoAlumno = pathFotoAlumno;
	}

	@Override
	public int compareTo(AlumnoDomain another) {
		// Plain String ordering, so it is case-sensitive, and it throws NullPointerException if
		// either student's name was never set.
		return this.getNombreAlumno().compareTo(another.getNombreAlumno());
	}

}
