package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Asignatura del Campus Virtual. Natural order is by nombre, the same order as the cache query.
 */
public class AsignaturaDomain implements Serializable, Comparable<AsignaturaDomain> {

	private static final long serialVersionUID = -3158326090715643213L;

	int codigo;
	String nombre;
	String nombreCorto;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	@Override
	public int compareTo(AsignaturaDomain another) {
		// Orders by nombre only, using String.compareTo, which is case sensitive and not locale
		// aware. Equal names compare as 0 whatever their codigo. A null nombre on either side
		// throws NullPointerException.
		return nombre.compareTo(another.nombre);
	}
}
