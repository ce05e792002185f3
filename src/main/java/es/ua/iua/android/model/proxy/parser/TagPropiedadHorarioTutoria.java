package es.ua.iua.android.model.proxy.parser;

/**
 * Each constant is looked up by its exact name, so names must equal the tag text.
 */
enum TagPropiedadHorarioTutoria {
	diasem,
	horaini,
    horafin,
	lugar, 
	observaciones;
}
