/*
 * Lowercase constants codasi, nomasi and nomasicorto naming XML child tags.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadAsignatura {
	codasi, nomasi, nomasicorto
}
