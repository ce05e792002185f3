/*
 * Tests the video screens: the tab activity is opened from the dashboard's video button, and each
 * tab's list activity is reached by switching tabs. The first test waits for the feed to fill a
 * list and for a thumbnail to replace the placeholder image, then plays a video through its
 * confirmation dialog. It also checks how the in-app player's loading dialog behaves across pause
 * and resume. The second test opens the tabs with the stub server stopped so the first load fails,
 * recovers with the refresh button, and makes an unplayable video show a toast.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.domain.VideoDomain;
import stubs.server.StubServer;

/** Job 7: the video tabs, their lists by section, refresh, and playing a video out of and in the app. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** The video tabs as the dashboard's button opens them. */
	private static VideosTabActivity abrirVideos() {
		// The dashboard is built first so that the tabs open through its button, as they would for
		// a user.
		Activity dashboard = Robolectric.buildActivity(StartupDashboardActivity.class).setup().get();
		return Fixtures.fromDashboard(dashboard, R.id.dashboard_bVideo, VideosTabActivity.class).get();
	}

	/** The list of a tab, started with the tab's Intent. */
	private static VideosListaActivity lista(VideosTabActivity tabs, int tab) {
		TabHost tabHost = tabs.getTabHost();
		// The tab is switched before currentTab is called, so the returned list activity belongs
		// to the chosen tab.
		tabHost.setCurrentTab(tab);
		return Fixtures.currentTab(tabHost, VideosListaActivity.class);
	}

	private static boolean cargado(VideosTabActivity tabs) {
		// True once the tab activity's AsyncTask has ended, whether the load worked or failed; a
		// failed load leaves the list at 0 rows, so the row count alone cannot show that the load
		// is over.
		return tabs.task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Taps the video of that title and plays it from the dialog. */
	private static void reproducir(VideosListaActivity lista, String titulo) throws InterruptedException {
		ListAdapter adapter = lista.getListAdapter();
		// Rows that are not a VideoDomain, such as section headers, are skipped; every row whose
		// title matches gets clicked, with a null view.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof VideoDomain && titulo.equals(((VideoDomain) item).getTitulo())) {
				lista.getListView().performItemClick(null, i, adapter.getItemId(i));
			}
		}
		// The click opens an AlertDialog, and its positive button starts playback;
		// Fixtures.idle(0) runs next so the caller can then read the started activity or the
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle(0);
	}

	@Test
	public void tabsListVideosBySectionWithThumbnailsAndPlayThem() throws Exception {
		VideosTabActivity tabs = abrirVideos();
		final VideosListaActivity educacional = lista(tabs, 0);
		assertTrue(Fixtures.waitUntil(() -> educacional.getListAdapter().getCount() > 0, 20000));
		String texts = Fixtures.texts(educacional);
		assertTrue(texts, texts.contains("Science | Chemistry in the kitchen"));
		assertTrue(texts, texts.contains("Engineering | Introduction to microcontrollers"));

		// The thumbnails come from the feed's skin addresses.
		ListView listView = educacional.getListView();
		// The last visible row is used, and the wait below checks its thumbnail.
		final ImageView miniatura = (ImageView) listView.getChildAt(listView.getChildCount() - 1)
				.findViewById(R.id.videos_fila_ivSnapshot);
		// getImage(null) gives the bitmap used when there is no address, so a different bitmap,
		// compared by reference, means the feed's image has loaded.
		assertTrue(Fixtures.waitUntil(() -> ((BitmapDrawable) miniatura.getDrawable()).getBitmap()
				!= educacional.gestorImagenes.getImage(null), 20000));

		reproducir(educacional, "Chemistry in the kitchen");
		Intent ver = shadowOf(educacional).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// Playing from the list sends an ACTION_VIEW Intent with the video's address and the
		// video/mp4 type to an outside player.
		assertEquals("http://media.example/v/1.mp4", ver.getDataString());
		assertEquals("video/mp4", ver.getType());

		texts = Fixtures.texts(lista(tabs, 1));
		assertTrue(texts, texts.contains("Events | Graduation ceremony"));
		assertTrue(texts, texts.contains("Campus | A walk around the campus"));

		// The in-app player, started with the video's address.
		Intent reproductor = new Intent(RuntimeEnvironment.getApplication(), VideosReproductorActivity.class)
				.putExtra(VideosReproductorActivity.PARAM_URI, "http://media.example/v/4.mp4");
		ActivityController<VideosReproductorActivity> controlador = Robolectric.buildActivity(VideosReproductorActivity.class, reproductor).setup();
		Activity visor = controlador.get();
		// Only the address is passed in, yet the title must be that video's title from the feed.
		assertEquals("Graduation ceremony", visor.getTitle().toString());
		VideoView video = (VideoView) visor.findViewById(R.id.videos_visor_vvVisor);
		assertEquals("http://media.example/v/4.mp4", shadowOf(video).getVideoURIString());
		// Paused and resumed before the video is prepared: one loading dialog, the new one.
		Dialog cargando = ShadowDialog.getLatestDialog();
		assertTrue(cargando.isShowing());
		controlador.pause().resume();
		assertFalse(cargando.isShowing());
		// getLatestDialog now returns the dialog shown on resume, not the dismissed one held in
		// cargando.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refreshLoadsTheFeedAfterAFailedLoadAndAVideoWithoutPlayerIsToldOf() throws Exception {
		// The server is stopped before the tabs open so their first load fails; the finally block
		// starts it again before the refresh.
		StubServer.stop();
		final VideosTabActivity tabs;
		final VideosListaActivity lista;
		try {
			tabs = abrirVideos();
			lista = lista(tabs, 0);
			// The wait is on the task's status, because after a failure the list stays empty and
			// its row count cannot show the end of the load.
			assertTrue(Fixtures.waitUntil(() -> cargado(tabs), 20000));
		} finally {
			StubServer.start();
		}
		assertEquals(0, lista.getListAdapter().getCount());
		assertTrue(Fixtures.texts(lista).contains(lista.getString(R.string.videos_ListaVacia)));

		// With the server running again, the title bar's refresh button runs the feed load once
		// more.
		tabs.findViewById(R.id.general_title_bRefresh).performClick();
		assertTrue(Fixtures.waitUntil(() -> lista.getListAdapter().getCount() > 0, 20000));
		assertTrue(Fixtures.texts(lista).contains("The water cycle"));

		// Mistake: no app on the device plays the video.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities(true), Robolectric will not start an Intent that no installed app
		// resolves, so the ACTION_VIEW fails and the list shows the not-compatible toast.
		reproducir(lista, "The water cycle");
		assertEquals(lista.getString(R.string.videos_NoCompatible), ShadowToast.getTextOfLatestToast());
	}
}
