/*
 * Gives GenericParser, rooted at the ClasePerfiles tag, the three hooks it needs to build
 * PerfilDomain objects: a new instance, a tag-to-field lookup and a field setter.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.PerfilDomain;

/**
 * Implementa el parseado del fichero de perfil
 */
public class PerfilParser extends GenericParser<PerfilDomain, TagPropiedadPerfil> {

	private static final String TAG_PRINCIPAL = "ClasePerfiles";
	private static final String PERFIL_ALUMNO = "ALUMNO";
	private static final String PERFIL_PDI = "PDI";
	
	public PerfilParser() {
		super(TAG_PRINCIPAL);
	}
	
	@Override
	protected PerfilDomain creaInstancia() {
		return new PerfilDomain();
	}

	/**
	 * Lowercases the tag and looks it up by constant name, so "EMAIL_LDAP" gives email_ldap. A
	 * name with no matching constant throws, and the catch turns that into null.
	 */
	@Override
	protected TagPropiedadPerfil findPropiedad(String tag) {
		TagPropiedadPerfil ret = null;
		try {
			ret = TagPropiedadPerfil.valueOf(tag.toLowerCase());
		} catch (Exception e) {
			// field not found
		}
		return ret;
	}

	@Override
	protected void setPropiedad(PerfilDomain perfil, TagPropiedadPerfil campo, String value) {
		switch(campo) {
			case codusu:
				perfil.setCodUsu(value);
				break;
			case descperfil:
				perfil.setDescPerfil(value);
				break;
			case email_ldap:
				perfil.setEmailLdap(value);
				break;
			case idpersona:
				perfil.setIdPersona(value);
				break;
			case descentrada:
				perfil.setDescEntrada(value);
				break;
			case perfil:
				// Compared ignoring case, so "pdi" gives PDI and "Alumno" gives ALUMNO; any other
				// value, null included, falls to OTRO.
				if (PERFIL_PDI.equalsIgnoreCase(value)) {
					perfil.setPerfil(PerfilDomain.Perfil.PDI);
				} else if (PERFIL_ALUMNO.equalsIgnoreCase(value)) {
					perfil.setPerfil(PerfilDomain.Perfil.ALUMNO);
				} else {
					perfil.setPerfil(PerfilDomain.Perfil.OTRO);
				}
				break;
			case codest:
				perfil.setCodEst(value);
				break;
			case codexp:
				perfil.setCodExp(value);
				break;
			case clave:
				perfil.setClave(value);
				break;
		}
	}
}
