/*
 * Serializable record for one assessment item of a course: names and descriptions, place, links
 * and paths, grade fields and visibility flags, almost all kept as plain strings. The single Date
 * field, fecha, is the only value compareTo reads, so sorting a list of these orders them
 * chronologically. The string date fields fechaorden and fechahoy take no part in that ordering.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Date;

public class ControlDomain implements Serializable,Comparable<ControlDomain>{

	/**
	 * Java serialization checks this id when reading an object back, so changing it breaks
	 * previously serialized instances.
	 */
	private static final long serialVersionUID = 7310259659969953471L;

	private String nombre;
	private String descExamen;
	private String nomasi;
	private String url;
	private String idExamen;
	private String pathMat;
	/**
	 * Starts as null, which callers can tell apart from an empty string.
	 */
	private String calculado = null;
	
	private String entregapractica; 
	
	private String fechaorden;
	private String lugarExamen;
	private String fechahoy;
	/**
	 * Visibility values such as this and exaVisible are strings, so checking them means comparing
	 * text, not testing a boolean.
	 */
	private String notasvisibles;
	
	private String observaciones;
	private String notanum;
	private String notaobserva;
	private String notadesc;
	
	private String pathEntrega;
	private String exaVisible;
	
	private String curso;

	//Getters and setters
	
	public String getIdExamen() {
		return idExamen;
	}

	public void setIdExamen(String idExamen) {
		this.idExamen = idExamen;
	}

	public String getPathMat() {
		return pathMat;
	}

	public void setPathMat(String pathMat) {
		this.pathMat = pathMat;
	}

	public String getCalculado() {
		return calculado;
	}

	public void setCalculado(String calculado) {
		this.calculado = calculado;
	}

	public String getEntregapractica() {
		return entregapractica;
	}

	public void setEntregapractica(String entregapractica) {
		this.entregapractica = entregapractica;
	}

	public String getFechaorden() {
		return fechaorden;
	}

	public void setFechaorden(String fechaorden) {
		this.fechaorden = fechaorden;
	}

	public String getDescExamen() {
		return descExamen;
	}

	public void setDescExamen(String descExamen) {
		this.descExamen = descExamen;
	}

	public String getLugarExamen() {
		return lugarExamen;
	}

	public void setLugarExamen(String lugarExamen) {
		this.lugarExamen = lugarExamen;
	}

	/**
	 * The only Date field, and it defaults to null until setFecha is called.
	 */
	private Date fecha =null;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Date getFecha(){
		return fecha;
	}

	public void setFecha(Date fecha){
		this.fecha = fecha;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFechahoy() {
		return fechahoy;
	}

	public void setFechahoy(String fechahoy) {
		this.fechahoy = fechahoy;
	}

	public String getNotasvisibles() {
		return notasvisibles;
	}

	public void setNotasvisibles(String notasvisibles) {
		this.notasvisibles = notasvisibles;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getNotanum() {
		return notanum;
	}

	public void setNotanum(String notanum) {
		this.notanum = notanum;
	}

	public String getNotaobserva() {
		return notaobserva;
	}

	public void setNotaobserva(String notaobserva) {
		this.notaobserva = notaobserva;
	}

	public String getNotadesc() {
		return notadesc;
	}

	public void setNotadesc(String notadesc) {
		this.notadesc = notadesc;
	}

	public String getPathEntrega() {
		return pathEntrega;
	}

	public void setPathEntrega(String pathEntrega) {
		this.pathEntrega = pathEntrega;
	}

	public String getExaVisible() {
		return exaVisible;
	}

	public void setExaVisible(String exaVisible) {
		this.exaVisible = exaVisible;
	}

	
	@Override
	public int compareTo(ControlDomain another) {
		// Date.compareTo orders earlier dates first. Every element being sorted needs fecha set,
		// or a NullPointerException is thrown. Because equals is not overridden, a sorted set
		// treats two controls with the same date as duplicates and keeps only one.
		return this.fecha.compareTo(another.fecha);
	}


	
}
