/*
 * Drives the directory screens through Robolectric against the servers that Fixtures.freshApp
 * restarts before each test. A search Intent starts DirectorioActivity, whose list is filled off
 * the main thread and awaited by idling the main looper. A tapped row records the Intent that
 * starts DirectorioFichaActivity, and the sheet's save button writes to the contacts provider
 * registered by freshApp. The helpers run in the order busqueda, buscar, abrir, and each one
 * builds on the result of the one before.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.domain.DirectorioDomain;

/** Directory (job 5): search, results with photos, a person's sheet, tutoring hours, add to contacts. */
@RunWith(RobolectricTestRunner.class)
public class DirectorioTest {

	@Before
	public void setUp() throws Exception {
		// Resetting before every test means no test sees the server state, model singletons or
		// storage left by an earlier one.
		Fixtures.freshApp();
	}

	/** The Intent that the search dialog sends to the screen. */
	private static Intent busqueda(String texto) {
		// ACTION_SEARCH with SearchManager.QUERY is the shape the search dialog delivers, so the
		// same Intent serves both a fresh build and controller.newIntent.
		return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), DirectorioActivity.class)
				.putExtra(SearchManager.QUERY, texto);
	}

	private static DirectorioActivity buscar(String texto) throws Exception {
		// setup() runs the activity up to resume, and the search is then still in flight in the
		// background.
		final DirectorioActivity directorio = Robolectric.buildActivity(DirectorioActivity.class, busqueda(texto)).setup().get();
		// The adapter appears only when results arrive; waitUntil idles every 50 ms and returns
		// false after 20 s, so a stalled search fails here instead of hanging.
		assertTrue(Fixtures.waitUntil(() -> directorio.getListAdapter() != null, 20000));
		// A last idle with no sleep runs what was posted along with the adapter before the caller
		// reads views or toasts.
		Fixtures.idle(0);
		return directorio;
	}

	/** Taps a row and starts the sheet with the Intent the list sends. */
	private static DirectorioFichaActivity abrir(DirectorioActivity directorio, int position) {
		ListView lv = directorio.getListView();
		// Positions count the initial-letter header rows as well, so in a two-person result
		// positions 0 and 2 are headers and 1 and 3 are people.
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		// The shadow hands out each started Intent once; if the tap started nothing, next is null
		// and getComponent throws.
		Intent ficha = shadowOf(directorio).getNextStartedActivity();
		assertEquals(DirectorioFichaActivity.class.getName(), ficha.getComponent().getClassName());
		// The sheet is started with exactly the Intent the list sent, so the test depends on the
		// extras the list really puts there.
		return Robolectric.buildActivity(DirectorioFichaActivity.class, ficha).setup().get();
	}

	/** A search lists the people by the initial of the surname with their photos; a lecturer's sheet shows the data and tutoring hours. */
	@Test
	public void buscarYVerFicha() throws Exception {
		// "nez" has three characters, the least that busquedasSinResultado shows is accepted.
		final DirectorioActivity directorio = buscar("nez");
		assertEquals("2 registros encontrados", ShadowToast.getTextOfLatestToast());
		// Fixtures.texts joins the visible texts with " | " in layout order, so this also pins the
		// order: title, then each initial header before its people, then each person's name,
		// category and unit.
		assertEquals("Directorio | Buscar | G | Gómez Martínez, Luis | PDI   Department of Computer Science and Artificial Intelligence"
				+ " | P | Pérez Núñez, Ana | PAS   IT Service", Fixtures.texts(directorio));
		final ListView lv = directorio.getListView();
		// Photos arrive after the rows, so the wait compares the top-left pixel of each person
		// row's image with that of the file served at its getPathFoto address.
		assertTrue("photos", Fixtures.waitUntil(() -> {
			for (int i : new int[] { 1, 3 }) {
				DirectorioDomain persona = (DirectorioDomain) lv.getItemAtPosition(i);
				if (Fixtures.shownColor(lv.getChildAt(i), R.id.directorio_fila_ivFoto) != Fixtures.servedColor(persona.getPathFoto())) {
					return false;
				}
			}
			return true;
		}, 20000));

		// Position 1 is the first person row, the one under the first header.
		final DirectorioFichaActivity ficha = abrir(directorio, 1);
		final LinearLayout tutorias = ficha.findViewById(R.id.directorio_ficha_llContactoTutorias);
		// The tutoring rows are added to the layout later than the rest of the sheet, so reading
		// the texts waits for the first tutoring TextView to exist.
		assertTrue(Fixtures.waitUntil(() -> tutorias.findViewById(R.id.directorio_ficha_tvTutorias) != null, 20000));
		// Each tutoring slot adds its own "Tutorías" and "Lugar" pair, so two slots give two pairs
		// before the observations.
		assertEquals("Directorio | Luis Gómez Martínez | PDI | Cargo | Associate Professor | Unidad | "
				+ "Department of Computer Science and Artificial Intelligence | Teléfono | +34 900 55 3456 | "
				+ "Teléfono 2 | 75712 (interno) | Correo | luis.gomez@campus.example | "
				+ "Tutorías | Lunes 10:00 - 12:00 | Lugar | Politécnica IV, despacho 12 | "
				+ "Tutorías | Miércoles 16:00 - 18:00 | Lugar | Politécnica IV, despacho 12 | "
				+ "Observaciones | Con cita previa por correo | Guardar en contactos", Fixtures.texts(ficha));
		// the photo comes from the list's cache
		assertEquals(Fixtures.servedColor("https://fotos.example/x500/7001.png"),
				Fixtures.shownColor(ficha.findViewById(android.R.id.content), R.id.directorio_ficha_ivFoto));
	}

	/** "Guardar" on a sheet writes the person, phones, fax and e-mail to the contacts, in the group picked. */
	@Test
	public void guardarEnContactos() throws Exception {
		DirectorioFichaActivity ficha = abrir(buscar("ferrandiz"), 1);
		// A person with no tutoring and no second phone has those rows GONE, which also keeps them
		// out of Fixtures.texts.
		assertEquals(View.GONE, ficha.findViewById(R.id.directorio_ficha_llContactoTutorias).getVisibility());
		assertEquals(View.GONE, ficha.findViewById(R.id.directorio_ficha_trTelefono2).getVisibility());
		assertEquals("2100", Fixtures.text(ficha, R.id.directorio_ficha_tvFax1));

		ContentResolver cr = ficha.getContentResolver();
		ContentValues grupo = new ContentValues();
		grupo.put(Contacts.Groups.NAME, "Universidad");
		// With this group inserted, the picker lists two groups: the first one, which the provider
		// already has, and this one.
		cr.insert(Contacts.Groups.CONTENT_URI, grupo);
		ficha.findViewById(R.id.directorio_ficha_bGuardar).performClick();
		AlertDialog grupos = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ficha.getString(R.string.directorio_Grupos), shadowOf(grupos).getTitle().toString());
		assertEquals(2, grupos.getListView().getCount());
		assertEquals("My Contacts", ((Cursor) grupos.getListView().getItemAtPosition(0)).getString(1));
		assertEquals("Universidad", ((Cursor) grupos.getListView().getItemAtPosition(1)).getString(1));
		// Picking item 1 chooses the inserted group, which is why the membership row checked at
		// the end has group_id 2.
		shadowOf(grupos).clickOnItem(1);
		assertEquals("Contacto añadido a la agenda", ShadowToast.getTextOfLatestToast());

		Cursor c = cr.query(Contacts.People.CONTENT_URI, new String[] { "_id", "name" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Jordi Ferrándiz Llorca", c.getString(1));
		long persona = c.getLong(0);
		// Exactly one person row proves that one save writes one contact.
		assertEquals(1, c.getCount());
		c.close();
		Uri uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(persona));
		// Sorted by _id, the work phone (type 3) comes before the work fax (type 4); the fax
		// number matches the one the sheet shows.
		assertEquals("3 +34 900 555000, 2105 | 4 +34 900 555000, 2100",
				filas(cr.query(Uri.withAppendedPath(uri, "phones"), new String[] { "type", "number" }, null, null, "_id")));
		// Kind 1 is an e-mail and type 2 marks it as a work address.
		assertEquals("1 jordi.ferrandiz@campus.example 2",
				filas(cr.query(Uri.withAppendedPath(uri, "contact_methods"), new String[] { "kind", "data", "type" }, null, null, null)));
		assertEquals(persona + " 2", filas(cr.query(Contacts.GroupMembership.CONTENT_URI,
				new String[] { "person", "group_id" }, null, null, null)));
	}

	/**
	 * Joins each row's columns with spaces and the rows with " | ", then closes the cursor; rows
	 * (3, a) and (4, b) give "3 a | 4 b", and an empty cursor gives "".
	 */
	private static String filas(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Only a row's first column gets a separator before it, and only if something has
				// already been written.
				sb.append(i == 0 ? (sb.length() > 0 ? " | " : "") : " ").append(c.getString(i));
			}
		}
		c.close();
		return sb.toString();
	}

	/** Opened from the menu it asks for a query; too short a query and one with no match are told, and nothing is listed. */
	@Test
	public void busquedasSinResultado() throws Exception {
		// Started without ACTION_SEARCH, as the menu opens it, so no query runs and no list is
		// set.
		ActivityController<DirectorioActivity> controller = Robolectric.buildActivity(DirectorioActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DirectorioActivity.class)).setup();
		DirectorioActivity directorio = controller.get();
		directorio.findViewById(R.id.directorio_title_bSearch).performClick();

		// "ab" has two characters and is rejected with a toast straight away.
		controller.newIntent(busqueda("ab"));
		assertEquals("Escriba al menos 3 caracteres", ShadowToast.getTextOfLatestToast());

		controller.newIntent(busqueda("xyz"));
		// "xyz" is long enough to be sent, so the "no records" toast comes only after the reply,
		// hence the wait.
		assertTrue(Fixtures.waitUntil(() -> "No se han encontrado registros".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A search with no match leaves the screen with no adapter at all, not an empty one.
		assertNull(directorio.getListAdapter());
	}
}
