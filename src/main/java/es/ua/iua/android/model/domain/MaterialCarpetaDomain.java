/*
 * Serializable pair of folder and teacher strings, set through the constructor or the setters,
 * that sorts by folder alone.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class MaterialCarpetaDomain implements Serializable, Comparable<MaterialCarpetaDomain> {

	private static final long serialVersionUID = 3932102579060804448L;

	private String carpeta;
	private String profesor;
	
	public MaterialCarpetaDomain(String carpeta, String profesor) {
		this.carpeta = carpeta;
		this.profesor = profesor;
	}
	
	public String getCarpeta() {
		return carpeta;
	}
	
	public void setCarpeta(String carpeta) {
		this.carpeta = carpeta;
	}

	public String getProfesor() {
		return profesor;
	}
	
	public void setProfesor(String profesor) {
		this.profesor = profesor;
	}

	/**
	 * Case-sensitive comparison on carpeta only, ignoring profesor; a null carpeta on either side
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(MaterialCarpetaDomain another) {
		return carpeta.compareTo(another.carpeta);
	}

}
