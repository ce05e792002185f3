/*
 * Gives GenericParser, rooted at ClaseProfesorAsignatura, a factory, a tag lookup and a setter for
 * ProfesorDomain records.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.ProfesorDomain;

public class ProfesorParser extends GenericParser<ProfesorDomain, TagPropiedadProfesor> {

	private static final String TAG_PRINCIPAL = "ClaseProfesorAsignatura";

	public ProfesorParser() {
		super(TAG_PRINCIPAL);
	}
	
	@Override
	protected ProfesorDomain creaInstancia() {
		return new ProfesorDomain();
	}
	
	/**
	 * The lowercased tag is matched to a constant name, and a miss yields null instead of the
	 * thrown exception.
	 */
	@Override
	protected TagPropiedadProfesor findPropiedad(String tag) {
		TagPropiedadProfesor ret = null;
		try {
			ret = TagPropiedadProfesor.valueOf(tag.toLowerCase());
		} catch (Exception e) {
			//Nothing to do, field not found
		}
		return ret;
	}

	@Override
	protected void setPropiedad(ProfesorDomain objeto, TagPropiedadProfesor campo, String valor) {
		switch (campo) {
		case caca:
			// caca is the only field not stored as plain text; its value is wrapped in a new
			// CursoAcademico.
			objeto.setCursoAcademico(new CursoAcademico(valor));
			break;
		case codasi:
			objeto.setCodAsignatura(valor);
			break;
		case nomasicorto:
			objeto.setNombreAsignatura(valor);
			break;
		case codusu:
			objeto.setCodUsuario(valor);
			break;
		case idasiprof:
			objeto.setIdAsignaturaProfesor(valor);
			break;
		case descusuario:
			objeto.setDescUsuario(valor);
			break;
		}
	}
}
