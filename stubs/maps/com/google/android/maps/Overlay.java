/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it.
 */
package com.google.android.maps;

/**
 * Capa que se añade a {@link MapView#getOverlays()}. El stand-in no dibuja nada.
 */
public abstract class Overlay {

	/**
	 * Pulsación en el punto indicado del mapa. Sin proyección no hay paso de píxeles a puntos,
	 * así que quien quiera pulsar el mapa llama aquí con el punto.
	 * @return true si la capa ha atendido la pulsación
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
