/*
 * Tests ConfigActivity opened from the startup dashboard. setUp first loads the news and buildings
 * into PublicModel, then builds the dashboard, so the settings lists are built from stored data.
 * pulsar clicks a preference by its key and returns the dialog it opens; noticias counts the
 * NoticiaDomain items of an open news list. Changes to topics and to the latest-news limit reach
 * that list only after the settings activity pauses, so the tests pause the controller before
 * counting.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.view.async.ProgressUpdater;

/** Job 9: the settings screen, its lists built from the stored data, and what its changes drive. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Built anew for each test in setUp; both the news list and the settings screen are opened
	 * from it.
	 */
	private Activity dashboard;

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
		// The news and buildings, as the startup loads them.
		Context app = RuntimeEnvironment.getApplication();
		ProgressUpdater progreso = Fixtures.noProgress();
		PublicModel model = ModelFactory.getInstance().getPublicModel();
		model.actualizarNoticias(app, progreso);
		model.actualizarEdificios(app, false, progreso);
		// Built only after the data has loaded.
		dashboard = Robolectric.buildActivity(StartupDashboardActivity.class).setup().get();
	}

	/** Clicks the preference of that key and returns the dialog it opens. */
	private static AlertDialog pulsar(PreferenceActivity config, int clave) throws InterruptedException {
		// The preference is found by the string its key resource holds and clicked as part of its
		// screen.
		config.findPreference(config.getString(clave)).performClick(config.getPreferenceScreen());
		// Idles so the dialog opened by the click exists before the latest one is read.
		Fixtures.idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int noticias(NoticiasActivity activity) {
		int n = 0;
		// Reads the activity's list field directly instead of looking the view up by id.
		ListAdapter adapter = activity.list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not NoticiaDomain are not counted, so the result is the number of
			// news items only.
			if (adapter.getItem(i) instanceof NoticiaDomain) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void screenHoldsEveryPreferenceAndItsListsDriveMapAndNews() throws Exception {
		NoticiasActivity lista = Fixtures.fromDashboard(dashboard, R.id.dashboard_bNoticias, NoticiasActivity.class).get();
		// 13 news items with the defaults, before any setting changes.
		assertEquals(13, noticias(lista));
		ActivityController<ConfigActivity> controller = Fixtures.fromDashboard(dashboard, R.id.dashboard_bConfig, ConfigActivity.class);
		ConfigActivity config = controller.get();
		for (int clave : new int[] { R.string.config_noticias_UltimasKey, R.string.config_noticias_NuevosTemasVisiblesKey,
				R.string.config_noticias_TemasKey, R.string.config_noticias_EliminarKey,
				R.string.config_localizaciones_FormatoKey, R.string.config_localizaciones_CentrarKey,
				R.string.config_localizaciones_SedeKey, R.string.config_localizaciones_UsoKey,
				R.string.config_cv_LoginKey, R.string.config_cv_PassKey, R.string.config_horario_ProgramarAvisosKey,
				R.string.config_horario_ProgramarAvisosAntelacionKey }) {
			// The message is the key itself, so a failure names the preference that is missing.
			assertNotNull(config.getString(clave), config.findPreference(config.getString(clave)));
		}

		ShadowAlertDialog sedes = shadowOf(pulsar(config, R.string.config_localizaciones_SedeKey));
		assertArrayEquals(new String[] { "Alicante City Venue", "San Vicente del Raspeig Campus" }, sedes.getItems());
		// Clicking an item unchecks it, which is why the venue tests as disabled below.
		sedes.clickOnItem(0);
		ShadowAlertDialog usos = shadowOf(pulsar(config, R.string.config_localizaciones_UsoKey));
		assertEquals(7, usos.getItems().length);
		assertEquals("Cafeteria", usos.getItems()[1]);
		usos.clickOnItem(1);
		ConfigModel model = ModelFactory.getInstance().getConfigModel(config);
		assertFalse(model.isLocalizacionSedeEnabled("Alicante City Venue"));
		assertFalse(model.isLocalizacionUsoEnabled("Cafeteria"));
		// A use that was not clicked stays enabled, so only the clicked one changed.
		assertTrue(model.isLocalizacionUsoEnabled("Culture"));

		// The timetable alarms, with their default advance.
		assertEquals(ConfigModel.NO_PROCEDE, model.getProgramarAvisosAntelacion());
		pulsar(config, R.string.config_horario_ProgramarAvisosKey);
		// Switching the alarms on sets the advance from NO_PROCEDE to 10.
		assertEquals(10, model.getProgramarAvisosAntelacion());

		// A topic turned off leaves the open news list when the settings are left.
		ShadowAlertDialog temas = shadowOf(pulsar(config, R.string.config_noticias_TemasKey));
		assertEquals("Sports", temas.getItems()[5]);
		temas.clickOnItem(5);
		controller.pause();
		Fixtures.idle(0);
		// Turning the topic off takes 2 of the 13 news items away, leaving 11, once the pause has
		// applied it.
		assertEquals(11, noticias(lista));
	}

	@Test
	public void latestNewsSettingAndDeletingNewsRefreshTheList() throws Exception {
		NoticiasActivity lista = Fixtures.fromDashboard(dashboard, R.id.dashboard_bNoticias, NoticiasActivity.class).get();
		ActivityController<ConfigActivity> controller = Fixtures.fromDashboard(dashboard, R.id.dashboard_bConfig, ConfigActivity.class);
		ConfigActivity config = controller.get();

		// Item 1 of the latest-news list is the DIEZ choice, checked below.
		shadowOf(pulsar(config, R.string.config_noticias_UltimasKey)).clickOnItem(1);
		Fixtures.idle(0);
		assertEquals(ConfigModel.NoticiasUltimas.DIEZ, ModelFactory.getInstance().getConfigModel(config).getMostrarUltimasNoticias());
		controller.pause();
		Fixtures.idle(0);
		// After the pause the list shows exactly the 10 newest items.
		assertEquals(10, noticias(lista));
		// Resumes the settings screen so the next preference can be clicked.
		controller.resume();

		// Mistake: "No" to deleting the news keeps them.
		pulsar(config, R.string.config_noticias_EliminarKey).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A short idle gives a wrongly run delete time to show up before the count is checked.
		Fixtures.idle(200);
		assertEquals(10, noticias(lista));

		pulsar(config, R.string.config_noticias_EliminarKey).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String eliminadas = config.getString(R.string.config_noticias_NoticiasEliminadasText);
		// The toast text is the sign that the delete has ended; after it the list holds no news
		// items.
		assertTrue(Fixtures.waitUntil(() -> eliminadas.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, noticias(lista));
	}
}
