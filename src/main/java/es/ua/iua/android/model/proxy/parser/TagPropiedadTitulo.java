/*
 * TituloParser resolves these by valueOf on the lower-cased tag text.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadTitulo {
	codigo,
    nombre,
	tipo,
	area,
	url,
	imagen;	
}
