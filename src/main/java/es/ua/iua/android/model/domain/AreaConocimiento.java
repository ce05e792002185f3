/*
 * Fixed set of five knowledge areas, usable as enum constants.
 */
package es.ua.iua.android.model.domain;

public enum AreaConocimiento {
	ARTE_HUMANIDADES, CIENCIAS, CIENCIAS_SALUD, CIENCIAS_SOCIALES_JURIDICAS, INGENIERIA_ARQUITECTURA
}
