package es.ua.iua.android.model.proxy.parser;

/**
 * Constants are looked up by lowercase XML tag name, without any namespace prefix.
 */
enum TagPropiedadVideo {
	/**
	 * Renaming a constant changes which XML tag it matches.
	 */
	title, author, category, subtitle, summary, tamano, tipo, guid, fecha, duration, keywords, tema, skin
}
