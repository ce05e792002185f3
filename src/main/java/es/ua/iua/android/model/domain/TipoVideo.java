/*
 * Fixed set of two video kinds; declaration order fixes their ordinals.
 */
package es.ua.iua.android.model.domain;

public enum TipoVideo
{
	EDUCACIONAL, INSTITUCIONAL;
}
