/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it: the position comes from the device's
 * LocationManager (or from onLocationChanged), and nothing is drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Capa con la posición del usuario.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final List<Runnable> runOnFirstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Pide la posición a los proveedores activos del dispositivo.
	 * @return true si hay algún proveedor activo
	 */
	public boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/**
	 * @return la última posición recibida, o null si aún no hay ninguna
	 */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/**
	 * Ejecuta la tarea ya si hay posición; si no, la guarda hasta la primera.
	 * @return true si se ha ejecutado ya
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
			return true;
		}
		runOnFirstFix.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		List<Runnable> pendientes = new ArrayList<Runnable>(runOnFirstFix);
		runOnFirstFix.clear();
		for (Runnable runnable : pendientes) {
			runnable.run();
		}
	}
}
