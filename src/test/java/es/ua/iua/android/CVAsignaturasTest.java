/*
 * Exercises the subject list and the screens it leads to under Robolectric, from a fresh app state
 * per test. The "accion" extra chooses both the list's title and what a tap opens, and "curso" the
 * academic year. Each list is started through the lista helper, which waits for rows; taps go
 * through tap, after which the next started intent is inspected. Screens started without a login
 * are expected to finish at once.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 and 17: the subjects of a course, what a tap opens by the list's action, and a subject's links. */
@RunWith(RobolectricTestRunner.class)
public class CVAsignaturasTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** Student, links button: the course's subjects in name order; a subject's links; a link in the viewer. */
	@Test
	public void subjectLinksInViewer() throws Exception {
		Fixtures.login("alumno");
		// Action 30 is the links list; codes come before names in the row text, and "Matemáticas
		// I" precedes "Programación I" by name even though its code is higher.
		ListActivity asignaturas = lista(CVAsignaturasListaActivity.class, new Intent().putExtra("curso", 2013).putExtra("accion", 30));
		assertEquals(asignaturas.getString(R.string.enlaces_title), titulo(asignaturas));
		assertTrue(Fixtures.texts(asignaturas), Fixtures.texts(asignaturas).endsWith(" | 34002 | Matemáticas I | 34001 | Programación I"));

		// Row 1 is "Programación I", so the links screen gets codasi 34001 and the same curso
		// 2013.
		tap(asignaturas, 1);
		Intent intent = shadowOf(asignaturas).getNextStartedActivity();
		assertEquals(CVEnlacesListaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(34001, intent.getIntExtra("codasi", -1));
		assertEquals(2013, intent.getIntExtra("curso", -1));
		ListActivity enlaces = lista(CVEnlacesListaActivity.class, intent);
		// Links arrive after the screen is shown, so the test polls until both address and name
		// pairs end the text.
		assertTrue(Fixtures.waitUntil(() -> Fixtures.texts(enlaces).endsWith(
				"http://cv1.campus.example/enlaces/java-tutorial.html | Tutorial de Java"
						+ " | http://cv1.campus.example/enlaces/normas-estilo.pdf | Normas de estilo (PDF)"), 20000));

		tap(enlaces, 0);
		Intent visor = shadowOf(enlaces).getNextStartedActivity();
		assertEquals(ContenidoURLActivity.class.getName(), visor.getComponent().getClassName());
		assertEquals("Tutorial de Java", visor.getStringExtra("nombre"));
		Activity contenido = Robolectric.buildActivity(ContenidoURLActivity.class, visor).setup().get();
		assertEquals("http://cv1.campus.example/enlaces/java-tutorial.html", shadowOf(Fixtures.webView(contenido)).getLastLoadedUrl());
	}

	/** Teacher: the materials, controls and sheet actions open their screen for the tapped subject; another action opens nothing. */
	@Test
	public void tapByAction() throws Exception {
		Fixtures.login("profesor");
		// Each row holds an accion value, the expected title resource and the screen a tap should
		// open; 40 opens the web viewer on the subject's sheet, and 99 leaves an empty title and
		// opens nothing.
		Object[][] acciones = {
				{ 10, R.string.materiales_title, CVMaterialesListaActivity.class },
				{ 20, R.string.controles_title, CVControlesListaActivity.class },
				{ 40, R.string.asignaturas_title, ContenidoURLActivity.class },
				{ 99, null, null } };
		for (Object[] a : acciones) {
			ListActivity lista = lista(CVAsignaturasListaActivity.class, new Intent().putExtra("curso", 2013).putExtra("accion", (Integer) a[0]));
			assertEquals(a[1] == null ? "" : lista.getString((Integer) a[1]), titulo(lista));
			assertTrue(Fixtures.texts(lista), Fixtures.texts(lista).endsWith(" | 34001 | Programación I | 34010 | Redes de Computadores"));
			// Row 1 for this teacher is "Redes de Computadores", code 34010.
			tap(lista, 1);
			Intent abre = shadowOf(lista).getNextStartedActivity();
			if (a[2] == null) {
				assertNull(abre);
			} else if (a[2] == ContenidoURLActivity.class) {
				assertEquals("Redes de Computadores", abre.getStringExtra("nombre"));
				// The sheet address carries the subject code and the course written as a range:
				// curso 2013 becomes scaca=2013-14.
				assertEquals("http://cv1.campus.example/ConsPlanesEstudio/cvFichaAsiEEES.asp?wcodasi=34010&wLengua=C&scaca=2013-14",
						abre.getStringExtra("url"));
			} else {
				assertEquals(((Class<?>) a[2]).getName(), abre.getComponent().getClassName());
				assertEquals(34010, abre.getIntExtra("codasi", -1));
				assertEquals("Redes de Computadores", abre.getStringExtra("nomasi"));
				assertEquals(2013, abre.getIntExtra("curso", -1));
			}
		}
	}

	/** A course without subjects says so; a subject without links too; without a login both screens close. */
	@Test
	public void emptyListsAndNoLogin() throws Exception {
		ListActivity sinLogin = Robolectric.buildActivity(CVAsignaturasListaActivity.class).setup().get();
		// Without a login both screens finish during setup, before showing anything.
		assertTrue(sinLogin.isFinishing());
		assertTrue(Robolectric.buildActivity(CVEnlacesListaActivity.class).setup().get().isFinishing());

		Fixtures.login("alumno");
		// Course 2000 has no subjects for this student, so the empty-list message shows both as a
		// toast and in the list's empty view.
		ListActivity asignaturas = Robolectric.buildActivity(CVAsignaturasListaActivity.class,
				new Intent().putExtra("curso", 2000).putExtra("accion", 30)).setup().get();
		String vacia = asignaturas.getString(R.string.cv_asignaturas_ListaVacia);
		assertTrue(Fixtures.waitUntil(() -> vacia.equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(vacia, ((TextView) asignaturas.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());

		ListActivity enlaces = Robolectric.buildActivity(CVEnlacesListaActivity.class,
				new Intent().putExtra("codasi", 34005).putExtra("curso", 2012)).setup().get();
		String sinEnlaces = enlaces.getString(R.string.cv_enlaces_ListaVacia);
		assertTrue(Fixtures.waitUntil(() -> sinEnlaces.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/** Starts a list screen and waits until its rows show. */
	private static ListActivity lista(Class<? extends ListActivity> clase, Intent intent) throws Exception {
		// Most intents here are built with no target, so the class is set before launching.
		intent.setClass(RuntimeEnvironment.getApplication(), clase);
		ListActivity lista = Robolectric.buildActivity(clase, intent).setup().get();
		// Child views exist only once layout fills the list, so an empty list makes this wait fail
		// after 20 seconds; empty cases are built without this helper.
		assertTrue(Fixtures.waitUntil(() -> lista.getListView().getChildCount() > 0, 20000));
		return lista;
	}

	private static void tap(ListActivity lista, int posicion) {
		// getChildAt counts from the first visible row, so it matches the adapter position only
		// while the list is scrolled to the top, as it is right after start.
		lista.getListView().performItemClick(lista.getListView().getChildAt(posicion), posicion, posicion);
	}

	/**
	 * Reads the shared title bar, whose text shows which action the list was opened for.
	 */
	private static String titulo(Activity activity) {
		return ((TextView) activity.findViewById(R.id.general_title_tvTitle)).getText().toString();
	}}
