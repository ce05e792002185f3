package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Edificio de la UA con su situación en el mapa, su sede y sus usos.
 */
public class EdificioDomain implements Serializable {

	private static final long serialVersionUID = 6612093385370213490L;

	String codigo;
	String nombre;
	float longitud;
	float latitud;
	String sede;
	ArrayList<String> usos;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public float getLongitud() {
		return longitud;
	}

	public void setLongitud(float longitud) {
		this.longitud = longitud;
	}

	public float getLatitud() {
		return latitud;
	}

	public void setLatitud(float latitud) {
		this.latitud = latitud;
	}

	public String getSede() {
		return sede;
	}

	public void setSede(String sede) {
		this.sede = sede;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this building.
	 */
	public List<String> getUsos() {
		return usos;
	}

	public void setUsos(ArrayList<String> usos) {
		this.usos = usos;
	}

	/**
	 * Usos del edificio separados por comas, p. ej. "Docencia, Departamentos"
	 * 
	 * @return Lista de usos como texto
	 */
	public String getListaUsos() {
		// Null or empty usos give "". The separator is added only once result has text, so ["",
		// "Docencia"] gives "Docencia" with no leading comma.
		String result = "";
		if (usos != null) {
			for (String uso : usos) {
				if (result.length() > 0) {
					result += ", ";
				}
				result += uso;
			}
		}
		return result;
	}
}
