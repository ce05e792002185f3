/*
 * Tests the launch path: the splash activity runs the startup load against the stub server and
 * then starts the dashboard, and each test begins from Fixtures.freshApp(). The first test checks
 * the version text, that no toast appeared, and reads the stored degrees, buildings and news back
 * through the public model. The second stops the stub server so the load fails, and checks that an
 * error toast is shown while the dashboard still opens.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.domain.TituloDomain.TipoTitulo;
import stubs.server.StubServer;

/** Job 1: the splash, the startup load from the servers, then the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	@Test
	public void splashShowsVersionLoadsNewsDegreesAndBuildingsThenOpensDashboard() throws Exception {
		Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) splash.findViewById(R.id.main_tvVersion)).getText().toString());

		// Waits up to 60000 ms for the splash to start another activity; the assertions below read
		// the Intent that is returned.
		Intent next = Fixtures.waitForNextActivity(splash, 60000);
		assertEquals(StartupDashboardActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric returns null here only when no toast was shown, so the load finished without
		// errors.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The device speaks English here, so the English records of the sample data were stored.
		PublicModel model = ModelFactory.getInstance().getPublicModel();
		List<String> titulos = new ArrayList<String>();
		Cursor cursor = model.getTitulos(TipoTitulo.GRADO, RuntimeEnvironment.getApplication());
		while (cursor.moveToNext()) {
			// Column 1 holds the degree name; trimming and lowercasing make the match ignore
			// padding and case, since stored names can end in a space, e.g. "Degree In History ".
			titulos.add(cursor.getString(1).trim().toLowerCase());
		}
		// Six Grado rows are expected from the sample data.
		assertEquals(6, titulos.size());
		assertTrue(titulos.contains("degree in computer engineering"));

		List<String> edificios = new ArrayList<String>();
		for (EdificioDomain edificio : model.getEdificios(RuntimeEnvironment.getApplication())) {
			edificios.add(edificio.getNombre());
		}
		assertTrue(edificios.contains("General Library"));

		List<String> noticias = new ArrayList<String>();
		cursor = model.getNoticias(RuntimeEnvironment.getApplication());
		while (cursor.moveToNext()) {
			// Each news row keeps its NoticiaDomain as Java-serialized bytes in column 1, so the
			// object is read back with an ObjectInputStream to get its title.
			noticias.add(((NoticiaDomain) new ObjectInputStream(new java.io.ByteArrayInputStream(cursor.getBlob(1))).readObject()).getTitulo());
		}
		assertTrue(noticias.contains("The Governing Council approves the academic calendar"));
	}

	@Test
	public void failedLoadShowsErrorToastAndStillOpensDashboard() throws Exception {
		// The server is stopped before the splash is built so that the startup load fails; the
		// finally block starts it again so later tests find it running.
		StubServer.stop();
		try {
			Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
			Intent next = Fixtures.waitForNextActivity(splash, 60000);
			assertEquals(StartupDashboardActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(splash.getString(R.string.startup_CargaConErrores), ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
	}
}
