package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.NoticiaDomain;

/** Job 3: the stored news by day with thumbnails, the settings that filter them, refresh, and a news page. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

	/**
	 * Runs before every test; actualizarYFiltrar expects an empty news list when its activity
	 * opens.
	 */
	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** After the startup load, the 13 news of both feeds show in 11 days, newest first, with their images; one opens its page. */
	@Test
	public void noticiasPorDiaYSuPagina() throws Exception {
		// The news are loaded through the model before the activity is built, so the list finds
		// them already stored.
		ModelFactory.getInstance().getPublicModel().actualizarNoticias(RuntimeEnvironment.getApplication(), Fixtures.noProgress());
		final NoticiasActivity act = abreNoticias().get();
		ListAdapter adapter = act.list.getAdapter();
		// There are 13 news rows plus one header for each of the 11 days, so 24 rows.
		assertEquals(13 + 11, adapter.getCount());
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		// The expected header is formatted in Madrid time. This zone decides which day a news item
		// near midnight belongs to.
		df.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
		List<String> filas = Fixtures.rows(act.list);
		// Row 0 is today's header, rows 1 and 2 are today's news, and row 3 is yesterday's header.
		assertEquals(df.format(new Date()), filas.get(0));
		// Today's two news, one from each feed, in either order.
		List<String> hoy = new ArrayList<String>(Arrays.asList(filas.get(1), filas.get(2)));
		// Sorting keeps the check from depending on which feed's item comes first.
		Collections.sort(hoy);
		assertEquals(Arrays.asList("Institutional | The Governing Council approves the academic calendar",
				"Polytechnic School | Lecture series on software engineering"), hoy);
		// 86400000 ms is 24 hours, so this is yesterday's header.
		assertEquals(df.format(new Date(System.currentTimeMillis() - 86400000L)), filas.get(3));
		// Row 23 is the last of the 24 rows, which is the oldest news item.
		assertEquals("Sports | The basketball team wins the university league", filas.get(23));

		// The visible rows get their 32x32 thumbnails from the feeds' image addresses.
		assertTrue(Fixtures.waitUntil(() -> {
			// Child 1 is the first news row under header 0. Child indexes equal positions only
			// while the list is unscrolled.
			ImageView iv = (ImageView) act.list.getChildAt(1).findViewById(R.id.noticias_fila_ivFoto);
			return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 32;
		}, 10000));

		// Position 1 is a news row. A header would start nothing.
		shadowOf(act.list).performItemClick(1);
		Intent detalle = shadowOf(act).getNextStartedActivity();
		NoticiaDomain n = (NoticiaDomain) adapter.getItem(1);
		assertEquals(NoticiaDetallesActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(n.getUrl(), detalle.getStringExtra("url"));
		assertEquals(n.getTitulo(), detalle.getStringExtra("nombre"));
		// Position 1 may hold either of today's news, so the address may come from either feed.
		assertTrue(n.getUrl().matches("http://(news\\.campus|www\\.school)\\.example/n/[12]001\\.html"));
		// The page is started with the very Intent the list sent, so its extras arrive as in the
		// app.
		NoticiaDetallesActivity pagina = Robolectric.buildActivity(NoticiaDetallesActivity.class, detalle).setup().get();
		WebView wv = Fixtures.webView(pagina);
		assertEquals(n.getUrl(), shadowOf(wv).getLastLoadedUrl());
		assertEquals(n.getTitulo(), pagina.getTitle().toString());
	}

	/**
	 * With nothing stored the list says so; the title's refresh button loads both feeds while showing its spinner.
	 * Then the "latest" setting and the enabled topics filter the list, which follows the settings' broadcast;
	 * headers open nothing.
	 */
	@Test
	public void actualizarYFiltrar() throws Exception {
		// Nothing is loaded first, so the list opens empty.
		final NoticiasActivity act = abreNoticias().get();
		TextView vacia = (TextView) act.findViewById(R.id.general_lista_tvListaVacia);
		assertEquals(0, act.list.getAdapter().getCount());
		assertEquals("No hay noticias", vacia.getText().toString());
		View refresh = act.findViewById(R.id.general_title_bRefresh);
		refresh.performClick();
		// These checks run right after the click, while the load is still going.
		assertEquals("Cargando noticias…", vacia.getText().toString());
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.general_title_pbProgress).getVisibility());
		// The 24 rows are 13 news plus 11 day headers.
		assertTrue(Fixtures.waitUntil(() -> act.list.getAdapter().getCount() == 24, 20000));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.general_title_pbProgress).getVisibility());
		ConfigModel config = ModelFactory.getInstance().getConfigModel(act);

		config.setMostrarUltimasNoticias(ConfigModel.NoticiasUltimas.DIEZ);
		// noticias() counts only news, not headers, so DIEZ leaves exactly 10.
		assertEquals(10, noticias(act).size());
		config.setMostrarUltimasNoticias(ConfigModel.NoticiasUltimas.MES);
		assertEquals(11, noticias(act).size());
		// TODAS lifts the age limit so that only the topic settings filter from here on.
		config.setMostrarUltimasNoticias(ConfigModel.NoticiasUltimas.TODAS);
		config.setNoticiasTemasEnabled("Sports", false);
		config.setNoticiasTemasEnabled("Polytechnic School", false);
		List<String> temas = new ArrayList<String>();
		for (NoticiaDomain n : noticias(act)) {
			temas.add(n.getTema());
		}
		// Of the 13 news, those about Sports and Polytechnic School go, leaving 8.
		assertEquals(8, temas.size());
		assertTrue(!temas.contains("Sports") && !temas.contains("Polytechnic School") && temas.contains("Research"));

		// A header row is no news: clicking it opens nothing.
		shadowOf(act.list).performItemClick(0);
		assertNull(shadowOf(act).getNextStartedActivity());

		// With every topic off only the news without a topic is left; when it goes, the list is empty and says so.
		for (String tema : config.getPreferenciasNoticiasTemas().keySet()) {
			config.setNoticiasTemasEnabled(tema, false);
		}
		List<NoticiaDomain> sinTema = noticias(act);
		// The news item with no topic is the only one no topic setting can hide.
		assertEquals(1, sinTema.size());
		assertEquals("Library opening hours during the holidays", sinTema.get(0).getTitulo());
		assertNull(sinTema.get(0).getTema());
		// Deleting the stored news leaves the list with no rows at all.
		ModelFactory.getInstance().getPublicModel().eliminarNoticias(act);
		assertEquals(0, noticias(act).size());
		assertEquals(View.VISIBLE, act.findViewById(android.R.id.empty).getVisibility());
	}

	/** A news page that fails to load shows the network problem text and a toast. */
	@Test
	public void paginaConErrorDeRed() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticiaDetallesActivity.class)
				.putExtra("url", "http://news.campus.example/n/9999.html").putExtra("nombre", "No existe");
		NoticiaDetallesActivity pagina = Robolectric.buildActivity(NoticiaDetallesActivity.class, intent).setup().get();
		WebView wv = Fixtures.webView(pagina);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The error is fired by hand because the WebView
		// here loads nothing.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host", "http://news.campus.example/n/9999.html");
		assertEquals("Problemas de red", ((TextView) pagina.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());
		assertEquals("Problemas de red", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the news as the dashboard does. */
	private static ActivityController<NoticiasActivity> abreNoticias() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticiasActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return Robolectric.buildActivity(NoticiasActivity.class, intent).setup();
	}

	/** Sends the settings' broadcast and returns the news that the list then holds. */
	private static List<NoticiaDomain> noticias(NoticiasActivity act) throws InterruptedException {
		// The list reloads only on this broadcast. idle lets its receiver run before the adapter
		// is read.
		act.sendBroadcast(new Intent(NoticiasActivity.ACTION_UPDATE_NOTICIAS));
		Fixtures.idle(0);
		List<NoticiaDomain> out = new ArrayList<NoticiaDomain>();
		for (int i = 0; i < act.list.getAdapter().getCount(); i++) {
			// Header rows give null items; skipping them makes the sizes count news only.
			if (act.list.getAdapter().getItem(i) != null) {
				out.add((NoticiaDomain) act.list.getAdapter().getItem(i));
			}
		}
		return out;
	}}
