/*
 * Constants naming the tags of a profesor entry, one per field.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadProfesor {
	caca,
	codasi,
	nomasicorto,
	codusu,
	idasiprof,
	descusuario;
}
