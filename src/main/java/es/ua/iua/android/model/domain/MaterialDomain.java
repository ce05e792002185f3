/*
 * Carries one course material record as plain String properties, grouped into the material's own
 * data, the folder that holds it and the subject and person it belongs to. Every setter stores its
 * argument as given, with no parsing or checks, and every getter returns the stored reference.
 * Instances are Serializable and sort by folder description alone, so a sorted list comes out
 * grouped by folder.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class MaterialDomain implements Serializable, Comparable<MaterialDomain>
{
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8301770279416727516L;

	private String codMaterial;
	/**
	 * Sizes, download count and order are kept as text, so they must be parsed before any
	 * arithmetic; compared as strings, "10" would sort before "9".
	 */
	private String sizeEnKs;
	private String caca;
	private String descMaterial;
	private String descCortoMaterial;
	private String url;
	private String falta;
	private String vecesDescargado;
	private String orden;
	private String esLink;
	private String flg_otroprof;
	private String flg_video;
	private String fechaAlta;
	private String oculto;
	private String grupos;
	private String fdescalumno;
	
	private String sizeZipEnKs;
		
	/**
	 * Of all the fields, compareTo reads only descCarpeta, so it must be set on every instance
	 * that gets sorted.
	 */
	private String idCarpeta;
	private String descCarpeta;
		
	/**
	 * Subject and person fields are filled independently of the material fields; nothing here
	 * links or checks them against each other.
	 */
	private String codasi;
	private String dni;
	private String nombre;
	
	public String getCodasi() {
		return codasi;
	}
	public void setCodasi(String codasi) {
		this.codasi = codasi;
	}
	public String getDni() {
		return dni;
	}
	public void setDni(String dni) {
		this.dni = dni;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getCodMaterial() {
		return codMaterial;
	}
	public void setCodMaterial(String codMaterial) {
		this.codMaterial = codMaterial;
	}
	public String getSizeEnKs() {
		return sizeEnKs;
	}
	public void setSizeEnKs(String sizeEnKs) {
		this.sizeEnKs = sizeEnKs;
	}
	public String getCaca() {
		return caca;
	}
	public void setCaca(String caca) {
		this.caca = caca;
	}
	public String getDescMaterial() {
		return descMaterial;
	}
	public void setDescMaterial(String descMaterial) {
		this.descMaterial = descMaterial;
	}
	public String getDescCortoMaterial() {
		return descCortoMaterial;
	}
	public void setDescCortoMaterial(String descCortoMaterial) {
		this.descCortoMaterial = descCortoMaterial;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFalta() {
		return falta;
	}
	public void setFalta(String falta) {
		this.falta = falta;
	}
	public String getVecesDescargado() {
		return vecesDescargado;
	}
	public void setVecesDescargado(String vecesDescargado) {
		this.vecesDescargado = vecesDescargado;
	}
	public String getSizeZipEnKs() {
		return sizeZipEnKs;
	}
	public void setSizeZipEnKs(String sizeZipEnKs) {
		this.sizeZipEnKs = sizeZipEnKs;
	}
	public String getDescCarpeta() {
		return descCarpeta;
	}
	public void setDescCarpeta(String descCarpeta) {
		this.descCarpeta = descCarpeta;
	}
	public String getIdCarpeta() {
		return idCarpeta;
	}
	public void setIdCarpeta(String idCarpeta) {
		this.idCarpeta = idCarpeta;
	}
	public String getEsLink() {
		return esLink;
	}
	public void setEsLink(String esLink) {
		this.esLink = esLink;
	}
	public String getFlg_otroprof() {
		return flg_otroprof;
	}
	public void setFlg_otroprof(String flg_otroprof) {
		this.flg_otroprof = flg_otroprof;
	}
	public String getFlg_video() {
		return flg_video;
	}
	public void setFlg_video(String flg_video) {
		this.flg_video = flg_video;
	}
	public String getOrden() {
		return orden;
	}
	public void setOrden(String orden) {
		this.orden = orden;
	}
	public String getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(String fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public String getOculto() {
		return oculto;
	}
	public void setOculto(String oculto) {
		this.oculto = oculto;
	}
	public String getGrupos() {
		return grupos;
	}
	public void setGrupos(String grupos) {
		this.grupos = grupos;
	}
	public String getFdescalumno() {
		return fdescalumno;
	}
	public void setFdescalumno(String fdescalumno) {
		this.fdescalumno = fdescalumno;
	}
	
	/**
	 * Orders by descCarpeta with String.compareTo, which is case-sensitive: "Zona" sorts before
	 * "apuntes" because uppercase letters have lower code values. Materials in the same folder
	 * compare as 0, and a null descCarpeta on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(MaterialDomain another)
	{
		return descCarpeta.compareTo(another.descCarpeta);
	}
}
