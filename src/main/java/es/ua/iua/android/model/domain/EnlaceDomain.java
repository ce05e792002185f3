/*
 * Holds one subject link as a serializable bean: each property is a String with a plain getter and
 * setter, and nothing is checked, trimmed or converted on the way in or out.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Enlace de una asignatura del Campus Virtual. Every field is kept as received, as a String.
 */
public class EnlaceDomain implements Serializable {

	/**
	 * A fixed serial version keeps already serialized instances readable after compatible changes
	 * such as adding a field, which a computed one would reject.
	 */
	private static final long serialVersionUID = 5906204417832071598L;

	String nombreCompleto;
	String codUrl;
	String nivel;
	String url;
	String urlDesc;
	String dni;
	String esComun;

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}

	public String getCodUrl() {
		return codUrl;
	}

	public void setCodUrl(String codUrl) {
		this.codUrl = codUrl;
	}

	public String getNivel() {
		return nivel;
	}

	public void setNivel(String nivel) {
		this.nivel = nivel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlDesc() {
		return urlDesc;
	}

	public void setUrlDesc(String urlDesc) {
		this.urlDesc = urlDesc;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public String getEsComun() {
		return esComun;
	}

	public void setEsComun(String esComun) {
		this.esComun = esComun;
	}
}
