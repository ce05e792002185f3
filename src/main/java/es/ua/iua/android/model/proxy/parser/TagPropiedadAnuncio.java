/*
 * Twelve lowercase constants, each naming an XML child tag.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadAnuncio {
	tipo,
	id,
	fechaord,
	fecha,
	tituloc,
	titulov,
	importante,
	titulonoticiac,
	titulonoticiav,
	codasi,
	textoc,
	textov
}
