/*
 * Serializable bean carrying one announcement: type, id, two date strings, an importance value, a
 * subject code, and a title, news title and body each stored once in Castellano and once in
 * Valenciano. Every field is a String read and written through plain accessors. Nothing is parsed,
 * validated or derived, so any date ordering or language choice is up to the callers.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class AnuncioDomain implements Serializable {
	/**
	 * Java serialization checks this id when reading an object back, so changing it makes
	 * previously serialized announcements unreadable.
	 */
	private static final long serialVersionUID = -6055899260335118773L;
	String tipo;
	String id;
	/**
	 * Both dates are kept as text, and no ordering is defined here.
	 */
	String fechaOrd;
	String fecha;
	/**
	 * Each text comes as a Castellano/Valenciano pair with separate getters; neither getter falls
	 * back to the other language when its own value is null.
	 */
	String tituloCastellano;
	String tituloValenciano;
	/**
	 * Kept as a String, so checking it means comparing text rather than testing a boolean.
	 */
	String importante;
	String tituloNoticiaCastellano;
	String tituloNoticiaValenciano;
	String codigoAsignatura;
	String textoCastellano;
	String textoValenciano;

	// Getters & Setters
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFechaOrd() {
		return fechaOrd;
	}

	public void setFechaOrd(String fechaOrd) {
		this.fechaOrd = fechaOrd;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTituloCastellano() {
		return tituloCastellano;
	}

	public void setTituloCastellano(String tituloCastellano) {
		this.tituloCastellano = tituloCastellano;
	}

	public String getTituloValenciano() {
		return tituloValenciano;
	}

	public void setTituloValenciano(String tituloValenciano) {
		this.tituloValenciano = tituloValenciano;
	}

	public String getImportante() {
		return importante;
	}

	public void setImportante(String importante) {
		this.importante = importante;
	}

	public String getTituloNoticiaCastellano() {
		return tituloNoticiaCastellano;
	}

	public void setTituloNoticiaCastellano(String tituloNoticiaCastellano) {
		this.tituloNoticiaCastellano = tituloNoticiaCastellano;
	}

	public String getTituloNoticiaValenciano() {
		return tituloNoticiaValenciano;
	}

	public void setTituloNoticiaValenciano(String tituloNoticiaValenciano) {
		this.tituloNoticiaValenciano = tituloNoticiaValenciano;
	}

	public String getCodigoAsignatura() {
		return codigoAsignatura;
	}

	public void setCodigoAsignatura(String codigoAsignatura) {
		this.codigoAsignatura = codigoAsignatura;
	}

	public String getTextoCastellano() {
		return textoCastellano;
	}

	public void setTextoCastellano(String textoCastellano) {
		this.textoCastellano = textoCastellano;
	}

	public String getTextoValenciano() {
		return textoValenciano;
	}

	public void setTextoValenciano(String textoValenciano) {
		this.textoValenciano = textoValenciano;
	}

}
