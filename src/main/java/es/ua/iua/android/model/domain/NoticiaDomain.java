/*
 * Holds one news item as a serializable bean with plain getters and setters; id and posicion are
 * ints that read 0 until set, and the other properties are Strings stored as given.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Noticia de un RSS. fecha is kept as the received dd/MM/yyyy text.
 */
public class NoticiaDomain implements Serializable {

	private static final long serialVersionUID = 1840276394627150553L;

	int id;
	int posicion;
	String titulo;
	String texto;
	String url;
	String tema;
	String pathImagen;
	/**
	 * Being text, the date sorts by characters rather than by time: "07/10/2014" would come before
	 * "20/11/2013" although it is later.
	 */
	String fecha;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTema() {
		return tema;
	}

	public void setTema(String tema) {
		this.tema = tema;
	}

	public String getPathImagen() {
		return pathImagen;
	}

	public void setPathImagen(String pathImagen) {
		this.pathImagen = pathImagen;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
