/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it.
 */
package com.google.android.maps;

/**
 * Mueve el centro y cambia el zoom de un {@link MapView}. Sin animación: los cambios son
 * inmediatos.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @return el nuevo nivel de zoom
	 */
	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return mapView.getZoomLevel();
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
