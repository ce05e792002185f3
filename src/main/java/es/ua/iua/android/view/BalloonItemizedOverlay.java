package es.ua.iua.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.ua.iua.android.R;

/**
 * Capa de elementos que, al pulsar uno, muestra sobre su punto un globo con el título y el
 * texto del elemento. El globo se cierra con su botón.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private View balloonView;
	private TextView tvTitulo;
	private TextView tvTexto;

	/**
	 * @param defaultMarker
	 *            El dibujo de los elementos.
	 * @param mapView
	 *            El mapa en el que se muestra el globo.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Muestra el globo del elemento en su punto y centra el mapa en él.
	 */
	@Override
	protected boolean onTap(int index) {
		Item item = getItem(index);
		GeoPoint point = item.getPoint();

		// Built on the first tap, so overlays that are never tapped inflate nothing.
		if (balloonView == null) {
			creaBalloonView();
		}
		tvTitulo.setText(item.getTitle());
		tvTexto.setText(item.getSnippet());

		// BOTTOM_CENTER puts the balloon's bottom edge on the point, so it opens above the marker.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		// The balloon is added once; later taps only move it and show it again.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		// Needed because the close button leaves the view GONE.
		balloonView.setVisibility(View.VISIBLE);

		mapView.getController().animateTo(point);
		// Returning true marks the tap as handled.
		return true;
	}

	/**
	 * Crea la vista del globo a partir de su layout, o toma la que ya está en el mapa.
	 */
	private void creaBalloonView() {
		// A new overlay may be built over the same map (LocalizacionActivity does it on every
		// resume); the balloon left there by the previous one is reused, so the map holds only one.
		balloonView = mapView.findViewById(R.id.balloon_main_layout);
		if (balloonView == null) {
			LayoutInflater li = (LayoutInflater) mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; onTap adds it to the map.
			balloonView = li.inflate(R.layout.localizacion_balloon_overlay, null);
		}
		tvTitulo = (TextView) balloonView.findViewById(R.id.balloon_item_title);
		tvTexto = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);

		View closeButton = balloonView.findViewById(R.id.close_img_button);
		// Set again when the balloon is reused, so closing hides it through this overlay's own
		// field.
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				balloonView.setVisibility(View.GONE);
			}
		});
	}
}
