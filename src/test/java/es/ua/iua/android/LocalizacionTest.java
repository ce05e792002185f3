/*
 * Checks the campus map screen. The buildings are loaded into the public model in setUp, as the
 * startup does, and the map is opened through the Intent of the dashboard's button. Markers are
 * read from the first ItemizedOverlay on the MapView. The ConfigModel settings, written before
 * each opening, choose which buildings appear, the map mode and the starting centre, so each
 * setting has to be changed before abrirMapa.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ConfigModel.LocalizacionCentrar;
import es.ua.iua.android.model.ConfigModel.LocalizacionFormato;
import es.ua.iua.android.model.ModelFactory;

/** Job 6: the campus map, its markers filtered by the settings, the balloon and the centring. */
@RunWith(RobolectricTestRunner.class)
public class LocalizacionTest {

	private ConfigModel config;

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
		Context app = RuntimeEnvironment.getApplication();
		// The buildings, as the startup loads them.
		ModelFactory.getInstance().getPublicModel().actualizarEdificios(app, false, Fixtures.noProgress());
		// Kept in a field so that a test can change settings before it opens the map.
		config = ModelFactory.getInstance().getConfigModel(app);
	}

	/** The map as the dashboard's button opens it. */
	private static ActivityController<LocalizacionActivity> abrirMapa() {
		// A new dashboard is built on each call, so every opening goes through a fresh button
		// click.
		Activity dashboard = Robolectric.buildActivity(StartupDashboardActivity.class).setup().get();
		return Fixtures.fromDashboard(dashboard, R.id.dashboard_bLocalizacion, LocalizacionActivity.class);
	}

	private static MapView mapa(Activity activity) {
		return (MapView) activity.findViewById(R.id.localizacion_mvMapa);
	}

	/**
	 * Returns the first ItemizedOverlay, or null when the map has no marker layer.
	 */
	private static ItemizedOverlay<?> marcadores(MapView mapView) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}

	private static List<String> nombres(MapView mapView) {
		List<String> nombres = new ArrayList<String>();
		ItemizedOverlay<?> marcadores = marcadores(mapView);
		// Checking for null in the loop condition turns a missing marker layer into an empty list
		// instead of a failure.
		for (int i = 0; marcadores != null && i < marcadores.size(); i++) {
			nombres.add(marcadores.getItem(i).getTitle());
		}
		return nombres;
	}

	@Test
	public void mapShowsEveryBuildingAndTheBalloonOfATappedOne() throws Exception {
		Activity activity = abrirMapa().get();
		MapView mapView = mapa(activity);

		// With default settings all seven buildings show, in satellite mode at zoom 17, centred on
		// the campus constants.
		assertEquals(7, nombres(mapView).size());
		assertTrue(mapView.isSatellite());
		assertEquals(17, mapView.getZoomLevel());
		assertEquals(ConfigModel.CAMPUS_LATITUD_1E6, mapView.getMapCenter().getLatitudeE6());
		assertEquals(ConfigModel.CAMPUS_LONGITUD_1E6, mapView.getMapCenter().getLongitudeE6());

		ItemizedOverlay<?> marcadores = marcadores(mapView);
		GeoPoint biblioteca = marcadores.getItem(nombres(mapView).indexOf("General Library")).getPoint();
		// onTap returns true when the point hits a marker; it opens that building's balloon and
		// moves the centre to the building.
		assertTrue(marcadores.onTap(biblioteca, mapView));
		assertEquals("General Library", ((TextView) activity.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Library, Study room", ((TextView) activity.findViewById(R.id.balloon_item_snippet)).getText().toString());
		assertEquals(biblioteca.getLatitudeE6(), mapView.getMapCenter().getLatitudeE6());

		activity.findViewById(R.id.close_img_button).performClick();
		// Closing hides the whole balloon layout, not only its texts.
		assertEquals(View.GONE, activity.findViewById(R.id.balloon_main_layout).getVisibility());
	}

	@Test
	public void settingsFilterTheMarkersAndChooseFormatAndCentre() throws Exception {
		// A building stays while its sede and one of its uses are on.
		config.setLocalizacionSedeEnabled("Alicante City Venue", false);
		// With one venue and one use turned off, five of the seven buildings remain: a building
		// stays while its venue is on and at least one of its uses is on.
		config.setLocalizacionUsoEnabled("Teaching", false);
		config.setLocalizacionFormato(LocalizacionFormato.PLANO);
		ActivityController<LocalizacionActivity> controller = abrirMapa();
		MapView mapView = mapa(controller.get());
		List<String> nombres = nombres(mapView);
		assertEquals(5, nombres.size());
		assertTrue(nombres.contains("Polytechnic IV"));
		assertTrue(nombres.contains("Lecture Building I"));
		assertFalse(nombres.contains("Venue Classrooms"));
		// The PLANO format turns satellite mode off.
		assertFalse(mapView.isSatellite());

		// The centre left on pause is where the next map opens with the ULTIMA setting.
		ItemizedOverlay<?> marcadores = marcadores(mapView);
		GeoPoint politecnica = marcadores.getItem(nombres.indexOf("Polytechnic IV")).getPoint();
		marcadores.onTap(politecnica, mapView);
		// Pausing stores the centre left by the tap; destroying the map makes the next opening a
		// new activity that reads the stored value.
		controller.pause().stop().destroy();
		config.setLocalizacionCentrar(LocalizacionCentrar.ULTIMA);
		mapView = mapa(abrirMapa().get());
		// Only the longitude is compared; the map opens at the stored point.
		assertEquals(politecnica.getLongitudeE6(), mapView.getMapCenter().getLongitudeE6());

		// USUARIO waits for the first position of the device.
		config.setLocalizacionCentrar(LocalizacionCentrar.USUARIO);
		mapView = mapa(abrirMapa().get());
		// With USUARIO the map starts at 0 until the device reports a position.
		assertEquals(0, mapView.getMapCenter().getLatitudeE6());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(38.3845);
		location.setLongitude(-0.5130);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The simulated fix at 38.3845 degrees becomes 38384500 in millionths of a degree once the
		// callback has run.
		shadowOf(manager).simulateLocation(location);
		// Idling delivers the location callback, which is posted on the main looper.
		Fixtures.idle(0);
		assertEquals(38384500, mapView.getMapCenter().getLatitudeE6());

		// Mistake: every use off leaves no marker, and the map keeps only the user's position.
		for (String uso : config.getPreferenciasEdificiosUsos().keySet()) {
			// Each use listed in the preferences is turned off, so no building passes the filter.
			config.setLocalizacionUsoEnabled(uso, false);
		}
		mapView = mapa(abrirMapa().get());
		// When no building passes the filter, no marker layer is added and only the user's
		// position layer remains.
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof MyLocationOverlay);
	}
}
