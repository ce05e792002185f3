/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), written for this project.
 * Only the members the app calls; no map engine behind it: it keeps the centre, zoom, mode and
 * overlays it is given, draws no tiles and lays its child views out at its centre.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista de mapa, inflable desde un layout.
 */
public class MapView extends ViewGroup {

	/**
	 * Parámetros de una vista hija colocada en un punto del mapa.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** La vista queda encima del punto, centrada en horizontal. */
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final MapController controller;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		controller = new MapController(this);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public boolean isSatellite() {
		return satellite;
	}

	/**
	 * Only stores the flag, while the add-on's MapView also switches to satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Sin motor de mapa no hay controles de zoom que mostrar
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * Sin proyección no se sabe dónde cae cada punto: las vistas hijas se colocan en el centro
	 * de la vista (con BOTTOM_CENTER, encima de él), que es su punto tras un animateTo.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerX = (r - l) / 2;
		int centerY = (b - t) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = centerX - width / 2;
			int top = centerY - height / 2;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams && ((LayoutParams) params).alignment == LayoutParams.BOTTOM_CENTER) {
				top = centerY - height;
			}
			child.layout(left, top, left + width, top + height);
		}
	}
}
