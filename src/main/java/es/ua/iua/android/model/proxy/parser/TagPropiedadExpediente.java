package es.ua.iua.android.model.proxy.parser;

/**
 * Constant names must match the XML tag exactly, as valueOf resolves them by name.
 */
enum TagPropiedadExpediente {
	caca,
	codasi,
	crdts,
	desctipo,
	nomasi,
	descnota,
	descconv,
	tiposel,
	convagoReal,
	tipo,
	nota,
	apto,
	orden,
	cerrada,
	notanum,
	codconv,
}
