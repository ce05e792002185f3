package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the announcements, newest first, the important ones marked, their HTML text shown. */
@RunWith(RobolectricTestRunner.class)
public class CVAnunciosTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** The student's announcements from the server: newest first, the important one labelled, the HTML rendered with its link. */
	@Test
	public void anunciosRecientesPrimeroImportantesMarcadosYTextoHtml() throws Exception {
		Fixtures.login("alumno");
		CVAnunciosListaActivity activity = abre();
		ListView lista = activity.findViewById(android.R.id.list);
		// Each row is fecha | second column | titulo | texto, newest first. For the important
		// announcement, the label takes the second column.
		assertEquals(Arrays.asList(
				"20/12/2013 | Aviso general | Horario de secretaría en Navidad | Del 23 de diciembre al 6 de enero la secretaría abre de 9:00 a 13:00.",
				"20/11/2013 | Matemáticas I | Notas del control 1 | Ya están publicadas las notas del control 1.",
				"07/10/2013 | " + activity.getString(R.string.cv_anuncios_importante)
						+ " | Cambio de aula de Programación I | Desde el lunes la teoría pasa al aula A1/0020. Más información en el campus."),
				Fixtures.rows(lista));

		// getView builds the third row directly, so its spans are checked without scrolling the
		// list.
		Spanned texto = (Spanned) ((TextView) lista.getAdapter().getView(2, null, lista).findViewById(R.id.cv_anuncios_fila_tvTexto)).getText();
		StyleSpan negrita = texto.getSpans(0, texto.length(), StyleSpan.class)[0];
		assertEquals("aula A1/0020", texto.subSequence(texto.getSpanStart(negrita), texto.getSpanEnd(negrita)).toString());
		// The HTML link is kept as a URLSpan with its full address.
		assertEquals("http://cv1.campus.example/anuncios/56.html", texto.getSpans(0, texto.length(), URLSpan.class)[0].getURL());
	}

	/** No session: both toasts. Then a second visit within half an hour shows the cache, newest first, with no new call; in Valencian too. */
	@Test
	public void sinSesionYCacheDeMediaHoraEnValenciano() throws Exception {
		CVAnunciosListaActivity activity = abre();
		// Only the latest toast is checked, and the list gets no adapter.
		assertEquals(activity.getString(R.string.general_ErrorServicio), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());

		Fixtures.login("alumno");
		abre();
		// The default locale is restored in finally, so later tests keep their own.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ca", "ES"));
			CVAnunciosListaActivity otra = Robolectric.buildActivity(CVAnunciosListaActivity.class, intent()).setup().get();
			ListView lista = otra.findViewById(android.R.id.list);
			assertTrue(Fixtures.waitUntil(() -> lista.getAdapter() != null, 20000));
			// Loading is already over when the adapter appears, because the rows come from the
			// cache.
			assertFalse(otra.isLoading);
			assertEquals(Arrays.asList(
					"20/12/2013 | Avís general | Horari de secretaria per Nadal | Del 23 de desembre al 6 de gener la secretaria obri de 9:00 a 13:00.",
					"20/11/2013 | Matemàtiques I | Notes del control 1 | Ja estan publicades les notes del control 1.",
					"07/10/2013 | " + otra.getString(R.string.cv_anuncios_importante)
							+ " | Canvi d'aula de Programació I | Des de dilluns la teoria passa a l'aula A1/0020."),
					Fixtures.rows(lista));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The Intent of the menu's bAnuncios (course before 2015): no extras. */
	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), CVAnunciosListaActivity.class);
	}

	/** Opens the announcements and waits for the server's answer (the list, or the toasts of a failure). */
	private static CVAnunciosListaActivity abre() throws Exception {
		// Counted before opening, so a toast from an earlier step does not end the wait.
		int toasts = ShadowToast.shownToastCount();
		CVAnunciosListaActivity activity = Robolectric.buildActivity(CVAnunciosListaActivity.class, intent()).setup().get();
		ListView lista = activity.findViewById(android.R.id.list);
		// && binds before ||: the wait ends on a new toast, or on an adapter once loading has
		// finished.
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.shownToastCount() > toasts || lista.getAdapter() != null && !activity.isLoading, 20000));
		return activity;
	}
}
