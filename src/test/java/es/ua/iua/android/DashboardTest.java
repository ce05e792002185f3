package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import es.ua.iua.android.model.ModelFactory;

/** Job 2: the dashboard and the main menu open every section, and the last section is reopened. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Button, menu item, screen and taskAffinity of each section, as screens.md §1.1 and §2.2 give them. */
	private static final Object[][] SECCIONES = {
		{ R.id.dashboard_bNoticias, R.id.itemNoticias, NoticiasActivity.class, "es.ua.iua.android.noticias" },
		{ R.id.dashboard_bTitulos, R.id.itemTitulos, TitulosActivity.class, "es.ua.iua.android.titulos" },
		{ R.id.dashboard_bDirectorio, R.id.itemDirectorio, DirectorioActivity.class, "es.ua.iua.android.directorio" },
		{ R.id.dashboard_bLocalizacion, R.id.itemLocalizacion, LocalizacionActivity.class, "es.ua.iua.android.localizacion" },
		{ R.id.dashboard_bVideo, R.id.itemVideos, VideosTabActivity.class, "es.ua.iua.android.videos" },
		{ R.id.dashboard_bConfig, R.id.itemConfiguracion, ConfigActivity.class, "es.ua.iua.android.config" },
		{ R.id.dashboard_bCampus, R.id.itemCampus, CVAccesoActivity.class, "es.ua.iua.android.cv" },
		{ R.id.dashboard_bDocumentos, R.id.itemDocumentos, DocumentosActivity.class, "es.ua.iua.android.documentos" },
	};

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** Each button and each options-menu item sends the Intent of its section; each section, once shown, is reopened by the dashboard, unless left by its menu's dashboard item or by BACK. */
	@Test
	public void cadaSeccionSeAbreYSeReabre() throws Exception {
		ActivityController<StartupDashboardActivity> dashboard = Robolectric.buildActivity(StartupDashboardActivity.class,
				new Intent()).setup();
		StartupDashboardActivity act = dashboard.get();
		assertNull(shadowOf(act).getNextStartedActivity());
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		// Nine items: the eight sections plus the dashboard item used after the loop.
		assertEquals(9, menu.size());
		for (Object[] s : SECCIONES) {
			act.findViewById((Integer) s[0]).performClick();
			Intent boton = compruebaIntent(act, (Class<?>) s[2]);
			act.onOptionsItemSelected(menu.findItem((Integer) s[1]));
			compruebaIntent(act, (Class<?>) s[2]);

			// The section records its affinity; the dashboard's return reopens it.
			dashboard.pause().stop();
			ActivityController<? extends Activity> seccion = Robolectric.buildActivity(
					((Class<?>) s[2]).asSubclass(Activity.class), boton).setup();
			// The section stores its taskAffinity as soon as it is set up.
			assertEquals(s[3], ModelFactory.getInstance().getConfigModel(act).getLastActivity());
			seccion.pause().stop();
			dashboard.restart().start().resume();
			compruebaIntent(act, (Class<?>) s[2]);

			// The section's own menu (each MainMenu* base) leads back to the dashboard, which then stays.
			dashboard.pause().stop();
			seccion.start().resume();
			RoboMenu menuSeccion = new RoboMenu(seccion.get());
			seccion.get().onCreateOptionsMenu(menuSeccion);
			seccion.get().onOptionsItemSelected(menuSeccion.findItem(R.id.itemDashboard));
			compruebaIntent(seccion.get(), StartupDashboardActivity.class);
			seccion.pause().stop();
			dashboard.restart().start().resume();
			// After the section's dashboard item, returning to the dashboard starts nothing.
			assertNull(shadowOf(act).getNextStartedActivity());

			// Back resets it: the dashboard stays.
			dashboard.pause().stop();
			seccion.start().resume();
			// BACK clears the stored section, so the dashboard's next return starts nothing.
			seccion.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			seccion.pause().stop().destroy();
			dashboard.restart().start().resume();
			assertNull(shadowOf(act).getNextStartedActivity());
		}
		act.onOptionsItemSelected(menu.findItem(R.id.itemDashboard));
		compruebaIntent(act, StartupDashboardActivity.class);
	}

	/** An unknown stored section falls back to the dashboard; an unknown menu item starts nothing. */
	@Test
	public void seccionDesconocida() throws Exception {
		ActivityController<StartupDashboardActivity> dashboard = Robolectric.buildActivity(StartupDashboardActivity.class,
				new Intent()).setup();
		StartupDashboardActivity act = dashboard.get();
		// A value that matches no section; the dashboard then starts itself rather than a section.
		ModelFactory.getInstance().getConfigModel(act).setLastActivity("es.ua.iua.android.webmail");
		dashboard.pause().stop().restart().start().resume();
		compruebaIntent(act, StartupDashboardActivity.class);
		// A button id is no menu item; the handler must return false and start nothing.
		assertFalse(act.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_bNoticias)));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static Intent compruebaIntent(Activity act, Class<?> pantalla) {
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(pantalla.getName(), next.getComponent().getClassName());
		// The flags are compared whole, so every section Intent carries exactly these three and no
		// other.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
				next.getFlags());
		// Only the documents screen gets an extra: an empty "ruta", and nothing more.
		if (pantalla == DocumentosActivity.class) {
			assertEquals("", next.getStringExtra("ruta"));
			assertEquals(1, next.getExtras().size());
		} else {
			assertNull(next.getExtras());
		}
		// Each click or item starts exactly one activity; a second queued start fails here.
		assertNull(shadowOf(act).getNextStartedActivity());
		return next;
	}
}
