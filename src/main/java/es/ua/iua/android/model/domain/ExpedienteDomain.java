/*
 * Serializable record for one entry, holding sixteen string fields and an optional map from
 * convocatoria code to description. Entries sort by nomasi. A copy constructor duplicates the
 * string fields, and addListaAgrupaConvocatoria gathers several codes onto one instance, creating
 * the map on first use.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ExpedienteDomain implements Serializable, Comparable<ExpedienteDomain>{

	private static final long serialVersionUID = 2288349798381692933L;
	
	private String caca;
	private String codasi;
	private String crdts;
	private String desctipo;
	private String nomasi;
	private String descnota;
	private String descconv;
	private String tiposel;
	private String convagoReal;
	private String tipo;
	private String nota;
	private String apto;
	private String orden;
	private String cerrada;
	private String notanum;
	private String codconv;

	/**
	 * Null until it is set or until the first addListaAgrupaConvocatoria call; the getter returns
	 * it as it is, so callers must allow for null.
	 */
	private Map<String, String> listaAgrupaConvocatoria;
	
	public ExpedienteDomain() {
		super();
	}
	
	/**
	 * Copies the sixteen string fields one by one but not listaAgrupaConvocatoria, so the new
	 * instance starts with a null map; any new field has to be added here too.
	 */
	public ExpedienteDomain(ExpedienteDomain other) {
		this.caca = other.caca;
		this.codasi = other.codasi;
		this.crdts = other.crdts;
		this.desctipo = other.desctipo;
		this.nomasi = other.nomasi;
		this.descnota = other.descnota;
		this.descconv = other.descconv;
		this.tiposel = other.tiposel;
		this.convagoReal = other.convagoReal;
		this.tipo = other.tipo;
		this.nota = other.nota;
		this.apto = other.apto;
		this.orden = other.orden;
		this.cerrada = other.cerrada;
		this.notanum = other.notanum;
		this.codconv = other.codconv;
	}
	
	public String getCaca() {
		return caca;
	}

	public void setCaca(String caca) {
		this.caca = caca;
	}

	public String getCodasi() {
		return codasi;
	}

	public void setCodasi(String codasi) {
		this.codasi = codasi;
	}

	public String getCrdts() {
		return crdts;
	}

	public void setCrdts(String crdts) {
		this.crdts = crdts;
	}

	public String getDesctipo() {
		return desctipo;
	}

	public void setDesctipo(String desctipo) {
		this.desctipo = desctipo;
	}

	public String getNomasi() {
		return nomasi;
	}

	public void setNomasi(String nomasi) {
		this.nomasi = nomasi;
	}

	public String getDescnota() {
		return descnota;
	}

	public void setDescnota(String descnota) {
		this.descnota = descnota;
	}

	public String getDescconv() {
		return descconv;
	}

	public void setDescconv(String descconv) {
		this.descconv = descconv;
	}

	public String getTiposel() {
		return tiposel;
	}

	public void setTiposel(String tiposel) {
		this.tiposel = tiposel;
	}

	public String getConvagoReal() {
		return convagoReal;
	}

	public void setConvagoReal(String convagoReal) {
		this.convagoReal = convagoReal;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getApto() {
		return apto;
	}

	public void setApto(String apto) {
		this.apto = apto;
	}

	public String getOrden() {
		return orden;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	}

	public String getCerrada() {
		return cerrada;
	}

	public void setCerrada(String cerrada) {
		this.cerrada = cerrada;
	}

	public String getNotanum() {
		return notanum;
	}

	public void setNotanum(String notanum) {
		this.notanum = notanum;
	}

	public String getCodconv() {
		return codconv;
	}

	public void setCodconv(String codconv) {
		this.codconv = codconv;
	}

	/**
	 * Case-sensitive natural string order on nomasi, so uppercase letters sort before lowercase; a
	 * null nomasi on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ExpedienteDomain another) {
		return nomasi.compareTo(another.nomasi);
	}
	
	public Map<String, String> getListaAgrupaConvocatoria() {
		return listaAgrupaConvocatoria;
	}

	/**
	 * Stores the map reference it is given, so later changes the caller makes to that map show
	 * through this object.
	 */
	public void setListaAgrupaConvocatoria(
			Map<String, String> listaAgrupaConvocatoria) {
		this.listaAgrupaConvocatoria = listaAgrupaConvocatoria;
	}
	/**
	 * Creates a TreeMap on first use, so entries added this way iterate in key order: adding ("2",
	 * "B") and then ("1", "A") iterates "1" first. Adding a codconv that is already present
	 * replaces its description. If a map was supplied through the setter, entries go into that map
	 * and follow its ordering.
	 */
	public void addListaAgrupaConvocatoria(String codconv, String descconv) {
		if (listaAgrupaConvocatoria == null) {
			this.listaAgrupaConvocatoria = new TreeMap<String, String>();
		}
		this.listaAgrupaConvocatoria.put(codconv, descconv);
		
	}
}
