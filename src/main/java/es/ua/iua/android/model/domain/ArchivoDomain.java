/*
 * Describes a file or folder entry and splits a full path into folder, base name and extension, so
 * the pieces can be shown separately or joined back together; contenido and tipo are stored as
 * given.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class ArchivoDomain implements Serializable {
	public enum TipoArchivo {
		carpeta, archivo
	}

	private static final long serialVersionUID = -3550089425084164311L;
	String carpeta;
	String nombre;
	String extension;
	TipoArchivo tipo;
	String contenido;

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public TipoArchivo getTipo() {
		return tipo;
	}

	public void setTipo(TipoArchivo tipo) {
		this.tipo = tipo;
	}

	/**
	 * Establece la ruta completa
	 *
	 * @param rutaCompleta ruta incluyendo el nombre del archivo o el nombre de
	 *                     la carpeta
	 */
	public void setRutaCompleta(String rutaCompleta) {
		// Splits at the last slash, and the folder keeps it: "docs/notas.pdf" gives carpeta
		// "docs/" and nombre "notas.pdf" before the extension step.
		int pos = rutaCompleta.lastIndexOf("/");
		if (pos >= 0) {
			carpeta = rutaCompleta.substring(0, pos + 1);
			if (rutaCompleta.length() > pos) {
				nombre = rutaCompleta.substring(pos + 1);
			} else {
				nombre = "";
			}
		} else {
			// With no slash the folder defaults to "/", so input "a.txt" is later rebuilt by
			// getRutaCompleta as "/a.txt".
			carpeta = "/";
			nombre = rutaCompleta;
		}
		if (nombre.length() > 0) {
			// Splits at the last dot and the extension keeps it: "x.tar.gz" gives nombre "x.tar"
			// and extension ".gz", while ".bashrc" leaves nombre empty.
			pos = nombre.lastIndexOf(".");
			if (pos >= 0) {
				extension = nombre.substring(pos);
				nombre = nombre.substring(0, pos);
			} else {
				extension = "";
			}
		} else {
			extension = "";
		}
	}

	String getRutaCompleta() {
		return carpeta + nombre + extension;
	}

	/**
	 * The Boolean is unboxed, so passing null throws NullPointerException.
	 */
	public String getNombre(Boolean incluyeExt) {
		return incluyeExt ? nombre + extension : nombre;
	}
}
