package es.ua.iua.android.model.domain;

/**
 * Representa un modulo de la aplicacion
 */
public enum ModulosEnum
{
	/**
	 * Declaration order fixes ordinal() values, so reordering constants changes them.
	 */
	DIRECTORIO, NOTICIAS, TITULOS, LOCALIZACION, CAMPUSVIRTUAL, VIDEOS;
}
