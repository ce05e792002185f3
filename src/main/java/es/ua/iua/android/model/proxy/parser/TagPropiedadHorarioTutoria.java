package es.ua.iua.android.model.proxy.parser;

/**
 * Each constant is looked up by name, so names must equal the lower-cased tag text.
 */
enum TagPropiedadHorarioTutoria {
	diasem,
	horaini,
    horafin,
	lugar, 
	observaciones;
}
