package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the web viewer shows a page, or a document link through the document viewer, with its title. */
@RunWith(RobolectricTestRunner.class)
public class ContenidoURLTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** A subject's links (cv/enlaces.xml) as CVEnlacesListaActivity sends them: a page, and a PDF. */
	@Test
	public void paginaYDocumento() throws Exception {
		ContenidoURLActivity act = abre("Tutorial de Java", "http://cv1.campus.example/enlaces/java-tutorial.html");
		assertEquals("http://cv1.campus.example/enlaces/java-tutorial.html", shadowOf(Fixtures.webView(act)).getLastLoadedUrl());
		assertEquals("Tutorial de Java", act.getTitle().toString());

		act = abre("Normas de estilo (PDF)", "http://cv1.campus.example/enlaces/normas-estilo.pdf");
		// A link ending in ".pdf" is not loaded itself: its address goes as it is, unescaped,
		// after "url=" in the embedded document viewer's address.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://cv1.campus.example/enlaces/normas-estilo.pdf",
				shadowOf(Fixtures.webView(act)).getLastLoadedUrl());
		assertEquals("Normas de estilo (PDF)", act.getTitle().toString());
	}

	/** A subject's sheet (a query with dots after the last slash) loads as it is; a load error shows the network problem. */
	@Test
	public void fichaYErrorDeRed() throws Exception {
		// The last segment holds ".asp" and a query; such an address must load unchanged, not
		// through the document viewer.
		String ficha = "http://cv1.campus.example/ConsPlanesEstudio/cvFichaAsiEEES.asp?wcodasi=34001&wLengua=C&scaca=2013-14";
		ContenidoURLActivity act = abre("Programación I", ficha);
		WebView wv = Fixtures.webView(act);
		assertEquals(ficha, shadowOf(wv).getLastLoadedUrl());
		// The error goes through the WebViewClient that the screen installed; its message must
		// reach both the empty-list view and a toast.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host", ficha);
		assertEquals("Problemas de red", ((TextView) act.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());
		assertEquals("Problemas de red", ShadowToast.getTextOfLatestToast());
	}

	private static ContenidoURLActivity abre(String nombre, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContenidoURLActivity.class)
				.putExtra("nombre", nombre).putExtra("url", url);
		// setup() creates, starts and resumes the screen, so the page is already requested when it
		// returns.
		return Robolectric.buildActivity(ContenidoURLActivity.class, intent).setup().get();
	}}
