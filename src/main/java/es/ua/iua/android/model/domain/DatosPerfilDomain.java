/*
 * Extends the basic profile with personal details, the current date and course, a string parameter
 * map, and per-course teacher lists. A profile can be built empty or copied from an existing
 * PerfilDomain, in which case the inherited values are taken from that profile's getters. The
 * teacher lists live in a map keyed by CursoAcademico, so lookups match any course object with the
 * same start year.
 */
package es.ua.iua.android.model.domain;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatosPerfilDomain extends PerfilDomain {
	private static final long serialVersionUID = -1964498599476351668L;

	String descUsuario;
	Sexo sexo;
	/**
	 * Transient, so the photo is lost on serialization and reads back as null; pathFoto is kept.
	 */
	transient Bitmap foto;
	Map<String, String> params = new HashMap<String, String>();
	Date fechaHoy;
	CursoAcademico cursoAcademico;
	String codPersona;
	String pathFoto;
	/**
	 * Keyed by course; relies on CursoAcademico's equals and hashCode, which compare start years
	 * only.
	 */
	Map<CursoAcademico, List<ProfesorDomain>> profesores = new HashMap<CursoAcademico, List<ProfesorDomain>>();

	public enum Sexo {
		HOMBRE, MUJER
	}

	public DatosPerfilDomain() {
	}

	public DatosPerfilDomain(PerfilDomain perfil) {
		copiarPerfilDomain(perfil);
	}

	/**
	 * Copies the nine values returned by the PerfilDomain getters into the inherited fields,
	 * sharing the same references; the fields declared in this subclass are left untouched.
	 */
	public void copiarPerfilDomain(PerfilDomain perfil) {
		this.codUsu = perfil.getCodUsu();
		this.descPerfil = perfil.getDescPerfil();
		this.emailLdap = perfil.getEmailLdap();
		this.idPersona = perfil.getIdPersona();
		this.descEntrada = perfil.getDescEntrada();
		this.perfil = perfil.getPerfil();
		this.codEst = perfil.getCodEst();
		this.codExp = perfil.getCodExp();
		this.clave = perfil.getClave();
	}

	public String getDescUsuario() {
		return descUsuario;
	}

	public void setDescUsuario(String descUsuario) {
		this.descUsuario = descUsuario;
	}

	public Sexo getSexo() {
		return sexo;
	}

	public void setSexo(Sexo sexo) {
		this.sexo = sexo;
	}

	public Bitmap getFoto() {
		return foto;
	}

	public void setFoto(Bitmap foto) {
		this.foto = foto;
	}

	public Map<String, String> getParams() {
		// Returns the live map, so changes made by the caller show up in this profile.
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Date getFechaHoy() {
		return fechaHoy;
	}

	public void setFechaHoy(Date fechaHoy) {
		this.fechaHoy = fechaHoy;
	}

	public CursoAcademico getCursoAcademico() {
		return cursoAcademico;
	}

	public void setCursoAcademico(CursoAcademico cursoAcademico) {
		this.cursoAcademico = cursoAcademico;
	}

	public String getCodPersona() {
		return codPersona;
	}

	public void setCodPersona(String codPersona) {
		this.codPersona = codPersona;
	}

	public String getPathFoto() {
		return pathFoto;
	}

	public void setPathFoto(String pathFoto) {
		this.pathFoto = pathFoto;
	}

	public List<ProfesorDomain> getProfesores(CursoAcademico curso) {
		// Returns null when no list has been stored for that course.
		return profesores.get(curso);
	}

	public void setProfesores(List<ProfesorDomain> profesores, CursoAcademico curso) {
		// Replaces any list already stored for the same course instead of merging the two.
		this.profesores.put(curso, profesores);
	}

}
