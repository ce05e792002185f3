package es.ua.iua.android.model.proxy.parser;

/**
 * Tag names for the profile response, matched by constant name after lower-casing.
 */
enum TagPropiedadPerfil {
	codusu,
	descperfil, 
	email_ldap,
	idpersona,
	descentrada,
	perfil,
	codest,
	codexp,
	clave;
}
