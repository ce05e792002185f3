/*
 * Enum with one constant, archivopdf, naming a tag by its exact text.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadExpedientePDF {
	archivopdf,
}
