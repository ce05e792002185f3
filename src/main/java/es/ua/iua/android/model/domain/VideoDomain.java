/*
 * Holds one video entry as a serializable bean with a plain getter and setter per property,
 * nothing validated or converted. tamanyo is a long that reads 0 until set, so an unknown size and
 * an empty file look the same; fechaPublicacion is the only Date, and the other descriptive values
 * stay Strings.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Video del RSS de videos. formato holds the MIME type and url the address of the video file.
 */
public class VideoDomain implements Serializable {

	private static final long serialVersionUID = -8047731264517209375L;

	String titulo;
	String autor;
	TipoVideo tipo;
	String seccion;
	String resumen;
	/**
	 * A long rather than an int lets sizes above 2147483647 bytes, about 2 GiB, be stored without
	 * overflow.
	 */
	long tamanyo;
	String formato;
	String url;
	/**
	 * The getter hands out this same Date object and the setter keeps the one passed in, so
	 * changing it through either side changes this video's date too.
	 */
	Date fechaPublicacion;
	String duracion;
	String palabrasClave;
	String tema;
	String pathImagen;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public TipoVideo getTipo() {
		return tipo;
	}

	public void setTipo(TipoVideo tipo) {
		this.tipo = tipo;
	}

	public String getSeccion() {
		return seccion;
	}

	public void setSeccion(String seccion) {
		this.seccion = seccion;
	}

	public String getResumen() {
		return resumen;
	}

	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	public long getTamanyo() {
		return tamanyo;
	}

	public void setTamanyo(long tamanyo) {
		this.tamanyo = tamanyo;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getFechaPublicacion() {
		return fechaPublicacion;
	}

	public void setFechaPublicacion(Date fechaPublicacion) {
		this.fechaPublicacion = fechaPublicacion;
	}

	public String getDuracion() {
		return duracion;
	}

	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}

	public String getPalabrasClave() {
		return palabrasClave;
	}

	public void setPalabrasClave(String palabrasClave) {
		this.palabrasClave = palabrasClave;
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
}
