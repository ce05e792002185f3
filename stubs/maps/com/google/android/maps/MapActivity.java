/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Actividad que muestra un {@link MapView}.
 */
public abstract class MapActivity extends Activity {

	/**
	 * @return true si la actividad muestra una ruta
	 */
	protected abstract boolean isRouteDisplayed();
}
