/*
 * Builds a small tree under the external storage's "ua" folder before each test and opens
 * DocumentosActivity through the Intent of the dashboard's button. The tests walk the tree by
 * tapping rows and pressing Back, each time waiting for the list's adapter to be replaced, because
 * a folder is listed off the main thread. Opening a file is checked through the ACTION_VIEW Intent
 * recorded by the shadow, with its type taken from MimeTypeMap.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: browsing the documents under the app's folder of the external storage, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {

	private File ua;

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
		ua = new File(Environment.getExternalStorageDirectory(), "ua");
		// The folder is made first so that the file created inside it has an existing parent.
		new File(ua, "Redes").mkdirs();
		new File(ua, "Redes/tema1.pdf").createNewFile();
		new File(ua, "horario.txt").createNewFile();
		// The device's table of file types.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
	}

	/** The documents screen as the dashboard's button opens it. */
	private static Activity abrirDocumentos() throws Exception {
		Activity dashboard = Robolectric.buildActivity(StartupDashboardActivity.class).setup().get();
		final Activity activity = Fixtures.fromDashboard(dashboard, R.id.dashboard_bDocumentos, DocumentosActivity.class).get();
		// The wait ends as soon as the first listing has set an adapter.
		Fixtures.waitUntil(() -> lista(activity).getAdapter() != null, 5000);
		return activity;
	}

	private static ListView lista(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Taps the row of that name; a folder's list is waited for. */
	private static void pulsar(Activity activity, String nombre) throws Exception {
		final ListView lista = lista(activity);
		final ListAdapter adapter = lista.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final File fichero = (File) adapter.getItem(i);
			if (fichero.getName().equals(nombre)) {
				// No row view is passed, so the tap relies only on the position and id that the
				// list hands to its listener.
				lista.performItemClick(null, i, i);
				// Tapping a file leaves the adapter as it is, so the wait returns at once; a
				// folder waits until its listing replaces the adapter.
				Fixtures.waitUntil(() -> !fichero.isDirectory() || lista.getAdapter() != adapter, 5000);
			}
		}
	}

	/** Presses Back and waits for the folder above. */
	private static void volver(Activity activity) throws Exception {
		final ListView lista = lista(activity);
		final ListAdapter adapter = lista.getAdapter();
		// Back must be consumed, returning true, because inside a folder it goes up one level
		// instead of leaving the screen.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Fixtures.waitUntil(() -> lista.getAdapter() != adapter, 5000);
	}

	@Test
	public void browsesFoldersGoesUpWithBackAndOpensAFile() throws Exception {
		Activity activity = abrirDocumentos();
		String texts = Fixtures.texts(activity);
		assertTrue(texts, texts.contains("Redes") && texts.contains("horario.txt"));

		pulsar(activity, "Redes");
		texts = Fixtures.texts(activity);
		assertTrue(texts, texts.contains("tema1.pdf") && !texts.contains("horario.txt"));

		pulsar(activity, "tema1.pdf");
		Intent ver = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The data is the file Uri of the absolute path, and the type is the PDF mapping added in
		// setUp.
		assertEquals(Uri.fromFile(new File(ua, "Redes/tema1.pdf")), ver.getData());
		assertEquals("application/pdf", ver.getType());

		volver(activity);
		texts = Fixtures.texts(activity);
		assertTrue(texts, texts.contains("Redes") && texts.contains("horario.txt"));
	}

	@Test
	public void emptyFolderSaysSoAndAFileWithoutViewerIsToldOf() throws Exception {
		// Removing the only file leaves Redes empty, so its listing shows the empty-list text.
		new File(ua, "Redes/tema1.pdf").delete();
		Activity activity = abrirDocumentos();
		pulsar(activity, "Redes");
		assertTrue(Fixtures.texts(activity).contains(activity.getString(R.string.documentos_ListaVacia)));

		// Mistake: no app on the device opens the file.
		volver(activity);
		// With checkActivities on, starting an Intent that no activity resolves throws, which is
		// what the screen turns into the error toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pulsar(activity, "horario.txt");
		assertEquals(activity.getString(R.string.documentos_ErrorAbrir), ShadowToast.getTextOfLatestToast());
	}
}
