/*
 * Holds an integer code and three separate boolean flags, each read and written through plain
 * accessors and false until set.
 */
package es.ua.iua.android.model.domain;

public class EstadoModulosDomain {
	int codigo;
	boolean visible;
	boolean modificable;
	boolean activo;
	
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isModificable() {
		return modificable;
	}
	public void setModificable(boolean modificable) {
		this.modificable = modificable;
	}
	public boolean isActivo() {
		return activo;
	}
	public void setActivo(boolean activo) {
		this.activo = activo;
	}
}
