/*
 * Serializable record for one exam entry, holding its date and a set of string fields read and
 * written through plain accessors. Its natural order is by fecha, so a sorted collection lists
 * entries from earliest to latest.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Date;

public class ExamenDomain implements Serializable, Comparable<ExamenDomain> {

	private static final long serialVersionUID = -6707214900793092308L;

	/**
	 * Sort key for compareTo; it must be non-null on every instance that gets compared.
	 */
	Date fecha;
	String codasi;
	String nomasi;
	String codgrp;
	String dia_ascii;
	String duracion;
	String ordenconv;
	String aulasEx;
	String nalu_estima;
	String obs;
	String descconv;
	
	public String getDescconv() {
		return descconv;
	}
	public void setDescconv(String descconv) {
		this.descconv = descconv;
	}
	public String getCodasi() {
		return codasi;
	}
	public void setCodasi(String codasi) {
		this.codasi = codasi;
	}
	public String getNomasi() {
		return nomasi;
	}
	public void setNomasi(String nomasi) {
		this.nomasi = nomasi;
	}
	public String getCodgrp() {
		return codgrp;
	}
	public void setCodgrp(String codgrp) {
		this.codgrp = codgrp;
	}
	public String getDia_ascii() {
		return dia_ascii;
	}
	public void setDia_ascii(String dia_ascii) {
		this.dia_ascii = dia_ascii;
	}
	public String getDuracion() {
		return duracion;
	}
	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
	public String getOrdenconv() {
		return ordenconv;
	}
	public void setOrdenconv(String ordenconv) {
		this.ordenconv = ordenconv;
	}
	
	public String getNalu_estima() {
		return nalu_estima;
	}
	public void setNalu_estima(String nalu_estima) {
		this.nalu_estima = nalu_estima;
	}
	public String getAulasEx() {
		return aulasEx;
	}
	public void setAulasEx(String aulasEx) {
		this.aulasEx = aulasEx;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	/**
	 * Delegates to Date.compareTo, so equal timestamps compare as 0 whatever the other fields
	 * hold; a null fecha on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ExamenDomain another) {
		return this.fecha.compareTo(another.fecha);
	}
}
