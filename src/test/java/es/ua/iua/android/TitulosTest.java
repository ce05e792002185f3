package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.domain.TituloDomain;

/** Degrees (job 4): the Grado and Máster tabs after the start's load, and a degree's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitulosTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** The start's load (news, degrees, buildings), as the app does it: the dashboard opens when it ends. */
	private static void arrancar() throws Exception {
		Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Only the end of the load is awaited; the dashboard itself is not built.
		assertNotNull(Fixtures.waitForNextActivity(splash, 60000));
	}

	/** The degrees screen as startTask opens it, then the list of one tab started with that tab's Intent. */
	private static TitulosListaActivity pestana(String tag) {
		TitulosActivity tabs = Robolectric.buildActivity(TitulosActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TitulosActivity.class)).setup().get();
		TabHost tabHost = tabs.getTabHost();
		// The tab tags are "grados" and "masters".
		tabHost.setCurrentTabByTag(tag);
		return Fixtures.currentTab(tabHost, TitulosListaActivity.class);
	}

	/** Taps a row and starts the page the list asks for, with that Intent. */
	private static TitulosFichaActivity abrir(TitulosListaActivity lista, int position, String url, String nombre) {
		ListView lv = lista.getListView();
		// Passes the child at position. It matches that position only while the list is
		// unscrolled.
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		Intent ficha = shadowOf(lista).getNextStartedActivity();
		assertEquals(TitulosFichaActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals(url, ficha.getStringExtra("url"));
		assertEquals(nombre, ficha.getStringExtra("nombre"));
		return Robolectric.buildActivity(TitulosFichaActivity.class, ficha).setup().get();
	}

	/** Grado tab: degrees in sections by area, each with its picture; a tap opens its page with the language. */
	@Test
	public void grados() throws Exception {
		arrancar();
		final TitulosListaActivity lista = pestana("grados");
		// Section headers appear as rows. Names keep their trailing spaces, and startsWith leaves
		// the rows of the last section unchecked.
		assertTrue(Fixtures.texts(lista).startsWith("Estudios | Arts And Humanities  | Degree In History  | "
				+ "Engineering And Architecture  | Degree In Building Engineering  | Degree In Computer Engineering  | "
				+ "Sciences  | Degree In Biology  | Degree In Chemistry  | Social Sciences And Law "));
		final ListView lv = lista.getListView();
		assertTrue("pictures", Fixtures.waitUntil(() -> {
			// Positions 0, 2 and 5 are the section headers, and 1, 3, 4, 6 and 7 are degrees.
			for (int i : new int[] { 1, 3, 4, 6, 7 }) {
				TituloDomain titulo = (TituloDomain) lv.getItemAtPosition(i);
				// The picture is compared by color with the image served at the degree's address.
				// The check is repeated until every picture has arrived.
				if (Fixtures.shownColor(lv.getChildAt(i), R.id.titulos_fila_ivTitulo) != Fixtures.servedColor(titulo.getPathImagen())) {
					return false;
				}
			}
			return true;
		}, 20000));

		// Row 1 is the Degree In History. lengua=E matches the English device.
		TitulosFichaActivity ficha = abrir(lista, 1,
				"https://services.example/titulos/C001.html?codigo=C001&lengua=E", "Degree In History ");
		assertEquals("https://services.example/titulos/C001.html?codigo=C001&lengua=E",
				shadowOf(Fixtures.webView(ficha)).getLastLoadedUrl());
		// The page title keeps the name's trailing space.
		assertEquals("Degree In History ", ficha.getTitle().toString());
	}

	/** Máster tab: a plain list with pictures, no sections; a tap opens the master's page. */
	@Test
	public void masteres() throws Exception {
		arrancar();
		TitulosListaActivity lista = pestana("masters");
		// Exact match: the master's tab has no headers, so the three masters are rows 0 to 2.
		assertEquals("Estudios | Master's Degree In Computer Engineering  | Master's Degree In Data Science  | "
				+ "Master's Degree In Legal Practice ", Fixtures.texts(lista));
		final ListView lv = lista.getListView();
		assertTrue("pictures", Fixtures.waitUntil(() -> {
			for (int i = 0; i < 3; i++) {
				// Items in this tab are Cursor rows; column 5 holds the picture address.
				String imagen = ((Cursor) lv.getItemAtPosition(i)).getString(5);
				if (Fixtures.shownColor(lv.getChildAt(i), R.id.titulos_fila_ivTitulo) != Fixtures.servedColor(imagen)) {
					return false;
				}
			}
			return true;
		}, 20000));
		// Row 1 is the Master's Degree In Data Science.
		TitulosFichaActivity ficha = abrir(lista, 1,
				"https://services.example/titulos/D055.html?codigo=D055&lengua=E", "Master's Degree In Data Science ");
		assertEquals("https://services.example/titulos/D055.html?codigo=D055&lengua=E",
				shadowOf(Fixtures.webView(ficha)).getLastLoadedUrl());
	}

	/** With no degrees stored (no start's load) each tab says so; a page that fails to load says so too. */
	@Test
	public void sinTitulosNiRed() throws Exception {
		// There is no startup load here, so no degrees are stored for either tab.
		for (String tag : new String[] { "grados", "masters" }) {
			TitulosListaActivity lista = pestana(tag);
			assertEquals(0, lista.getListView().getCount());
			assertEquals("Estudios | No hay estudios", Fixtures.texts(lista));
		}

		String url = "https://services.example/titulos/X.html?codigo=X&lengua=E";
		TitulosFichaActivity ficha = Robolectric.buildActivity(TitulosFichaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TitulosFichaActivity.class)
						.putExtra("url", url).putExtra("nombre", "X")).setup().get();
		WebView wv = Fixtures.webView(ficha);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, fired by hand because the WebView loads nothing.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", url);
		String problemas = ficha.getString(R.string.general_ProblemasRed);
		assertEquals(problemas, ((TextView) ficha.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());
		assertEquals(problemas, ShadowToast.getTextOfLatestToast());
	}
}
