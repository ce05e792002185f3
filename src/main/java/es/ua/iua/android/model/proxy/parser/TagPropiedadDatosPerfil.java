package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE DATOS DE PERFIL.</h4>
 * <p>
 * Por cada <b>perfil</b> se capturan los campos necesarios que han servido de parametros
 * en la llamada al servicio web
 * </p>
 */
enum TagPropiedadDatosPerfil {
	/**
	 * Names must match the lowercase tag names, because renaming a constant makes that field
	 * silently ignored.
	 */
	codusu,
	descusuario,			// Nombre
	email_ldap,				// Email
	idpersona,				// No es el DNI
	sexo,
	pathfoto,				// URL Foto
	nomparam1,				// V1
	param1,
	nomparam2,				// V2
	param2,
	nomparam3,				// V3
	param3,
	nomparamentra,			// V4
	paramentra,
	fechahoy,	
	caca,					// A
	codpersona,				// C
	clave
}
