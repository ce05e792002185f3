/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Capa con una lista de elementos. La subclase da el número de elementos ({@link #size()}) y
 * cada elemento ({@link #createItem(int)}); {@link #populate()} los lee y los guarda.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> items = new ArrayList<Item>();

	/**
	 * defaultMarker is ignored here, while the real add-on draws it for items that set no marker
	 * of their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		// Sin motor de mapa el marcador no se dibuja
	}

	/**
	 * Pone los límites del dibujo centrados en el punto (0, 0).
	 */
	protected static Drawable boundCenter(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Vuelve a leer todos los elementos de la subclase.
	 */
	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Pulsación sobre el elemento de la posición indicada.
	 * @return true si se ha atendido la pulsación
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Sin proyección, la pulsación alcanza al primer elemento cuyo punto es exactamente el
	 * indicado.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint point = items.get(i).getPoint();
			if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
