/*
 * Robolectric tests of a subject's materials list, of the list of materials not yet downloaded,
 * and of each download's hand-off to DocumentosActivity. fila finds a row by comparing adapter
 * items: materials by short description, other items by equality. pulsa polls for that row and
 * clicks it. descarga then waits for the next started activity and builds DocumentosActivity from
 * its Intent so its file list can be read. The materials list shows folders through a
 * SeparatedListAdapter and a folder's contents through a MaterialesAdapter, swapping back on the
 * back key.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.domain.MaterialDomain;
import es.ua.iua.android.view.adapter.MaterialesAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;

/** Jobs 14 and 15: materials by teacher and folder, materials not downloaded, and the download into Documents. */
@RunWith(RobolectricTestRunner.class)
public class CVMaterialesTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** The Intent CVAsignaturasListaActivity sends for a subject's materials. */
	private static Intent materiales(int codasi, String nomasi) {
		// The course is fixed at 2013, which the download paths show as 2013-14.
		return new Intent(RuntimeEnvironment.getApplication(), CVMaterialesListaActivity.class)
				.putExtra("codasi", codasi).putExtra("nomasi", nomasi).putExtra("curso", 2013);
	}

	private static ListView lista(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Position of the first row whose item shows the text (folder name or material's short description). */
	private static int fila(ListView lista, String texto) {
		ListAdapter adapter = lista.getAdapter();
		// The null check makes the search return -1 while the list has no adapter yet, so callers
		// can poll on it.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items that are not MaterialDomain, such as folder or teacher titles, match only when
			// they equal the text itself.
			if (texto.equals(item instanceof MaterialDomain ? ((MaterialDomain) item).getDescCortoMaterial() : item)) {
				return i;
			}
		}
		return -1;
	}

	/** The rows of the list: section titles and materials' short descriptions. */
	private static String filas(ListView lista) {
		List<Object> filas = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			Object item = lista.getAdapter().getItem(i);
			// Header items are written with toString, so the result reads like [teacher, material,
			// …] in adapter order.
			filas.add(item instanceof MaterialDomain ? ((MaterialDomain) item).getDescCortoMaterial() : item.toString());
		}
		return filas.toString();
	}

	private static void pulsa(ListView lista, String texto) throws Exception {
		Fixtures.waitUntil(() -> fila(lista, texto) >= 0, 20000);
		int pos = fila(lista, texto);
		// The click goes through the ListView with no row view, using the adapter's position and
		// id.
		lista.performItemClick(null, pos, lista.getAdapter().getItemId(pos));
	}

	/** Taps a material and returns the Documents screen that the download opens. */
	private static Activity descarga(Activity activity, String material) throws Exception {
		pulsa(lista(activity), material);
		Intent documentos = Fixtures.waitForNextActivity(activity, 20000);
		assertEquals(DocumentosActivity.class.getName(), documentos.getComponent().getClassName());
		// Building the screen from the captured Intent lets the test read the files it lists.
		return Robolectric.buildActivity(DocumentosActivity.class, documentos).setup().get();
	}

	@Test
	public void materialesPorProfesorYCarpetaSeDescarganEnDocumentos() throws Exception {
		Fixtures.login("alumno");
		Activity activity = Robolectric.buildActivity(CVMaterialesListaActivity.class, materiales(34001, "Programación I")).setup().get();
		ListView lista = lista(activity);
		assertTrue(Fixtures.waitUntil(() -> fila(lista, "Teoría") >= 0, 20000));
		String raiz = Fixtures.texts(activity);
		// The root shows the teacher followed by the folders Prácticas, Sin carpeta and Teoría.
		assertTrue(raiz, raiz.contains("Luis Gómez Martínez | Prácticas | Sin carpeta | Teoría"));

		pulsa(lista, "Teoría");
		// Entering a folder swaps the adapter; idling afterwards lets its rows be drawn before
		// their texts are read.
		assertTrue(Fixtures.waitUntil(() -> lista.getAdapter() instanceof MaterialesAdapter, 20000));
		Fixtures.idle(0);
		String carpeta = Fixtures.texts(activity);
		assertTrue(carpeta, carpeta.contains("Tema 1. Introducción | 1 KB | 16/09/2013 | Transparencias del tema 1"));
		assertTrue(carpeta, carpeta.contains("Tema 2. Estructuras de control"));
		// Only Teoría's materials are listed, so the practical's statement is absent.
		assertFalse(carpeta, carpeta.contains("Enunciado de la práctica 1"));

		// Back inside a folder returns to the folder list instead of closing the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Fixtures.waitUntil(() -> lista.getAdapter() instanceof SeparatedListAdapter, 20000));
		assertFalse(activity.isFinishing());

		pulsa(lista, "Teoría");
		Activity documentos = descarga(activity, "Tema 2. Estructuras de control");
		// Downloads go under ua, then the course, the subject and the folder name.
		File destino = new File(Environment.getExternalStorageDirectory(), "ua/2013-14/Programación I/Teoría");
		assertEquals(destino.getAbsolutePath() + "/", documentos.getIntent().getStringExtra("ruta"));
		assertEquals(Files.readString(new File("stubs/server/data/cv/materiales/4402/tema2.txt").toPath()),
				Files.readString(new File(destino, "tema2.txt").toPath()));
		// The zip's subfolder is extracted as a folder.
		assertEquals(Files.readString(new File("stubs/server/data/cv/materiales/4402/ejemplos/ejemplo-for.txt").toPath()),
				Files.readString(new File(destino, "ejemplos/ejemplo-for.txt").toPath()));
		// The Documents screen lists both the extracted folder and the file.
		String ficheros = Fixtures.texts(documentos);
		assertTrue(ficheros, ficheros.contains("ejemplos") && ficheros.contains("tema2.txt"));
	}

	@Test
	public void materialesSinDescargarDelAlumnoSeDescarganYDejanLaLista() throws Exception {
		Fixtures.login("alumno");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CVMaterialesSinDescargarListaActivity.class).putExtra("curso", 2013);
		Activity activity = Robolectric.buildActivity(CVMaterialesSinDescargarListaActivity.class, intent).setup().get();
		ListView lista = lista(activity);
		assertTrue(Fixtures.waitUntil(() -> fila(lista, "Tema 1. Números reales") >= 0, 20000));
		// The refresh button becomes visible only once loading ends, so the test waits for it
		// before clicking it later.
		assertTrue(Fixtures.waitUntil(() -> activity.findViewById(R.id.general_title_bRefresh).getVisibility() == View.VISIBLE, 20000));
		assertTrue(Fixtures.texts(activity).contains("Luis Gómez Martínez | Tema 1. Introducción | 1 KB | 16/09/2013"));
		// Each teacher's name is followed by that teacher's materials.
		assertEquals("[Luis Gómez Martínez, Tema 1. Introducción, Enunciado de la práctica 1, Guía docente, "
				+ "Marta Ruiz Sánchez, Tema 1. Números reales]", filas(lista));

		Activity documentos = descarga(activity, "Tema 1. Números reales");
		File destino = new File(Environment.getExternalStorageDirectory(), "ua/2013-14/Matemáticas I/Apuntes");
		assertEquals(destino.getAbsolutePath() + "/", documentos.getIntent().getStringExtra("ruta"));
		// The server sends this one as the file itself, not a zip: it is saved under its url's name.
		assertEquals(Files.readString(new File("stubs/server/data/cv/materiales/4410/tema1-matematicas.txt").toPath()),
				Files.readString(new File(destino, "tema1-matematicas.txt").toPath()));
		assertTrue(Fixtures.texts(documentos).contains("tema1-matematicas.txt"));

		activity.findViewById(R.id.general_title_bRefresh).performClick();
		// After the refresh, the downloaded material is gone, and so is Marta Ruiz Sánchez's
		// header, whose only material it was.
		assertTrue(Fixtures.waitUntil(() -> fila(lista, "Tema 1. Números reales") < 0, 20000));
		assertEquals("[Luis Gómez Martínez, Tema 1. Introducción, Enunciado de la práctica 1, Guía docente]", filas(lista));
	}

	/** Downloading the last material not yet downloaded and tapping Actualizar leaves no row on the list. */
	@Test
	public void ultimoMaterialSinDescargarDescargadoDejaLaListaVacia() throws Exception {
		// alumno2 has a single pending material, under one teacher.
		Fixtures.login("alumno2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CVMaterialesSinDescargarListaActivity.class).putExtra("curso", 2013);
		Activity activity = Robolectric.buildActivity(CVMaterialesSinDescargarListaActivity.class, intent).setup().get();
		assertTrue(Fixtures.waitUntil(() -> fila(lista(activity), "Enunciado de la práctica 1") >= 0, 20000));
		assertTrue(Fixtures.waitUntil(() -> activity.findViewById(R.id.general_title_bRefresh).getVisibility() == View.VISIBLE, 20000));
		assertEquals("[Luis Gómez Martínez, Enunciado de la práctica 1]", filas(lista(activity)));
		descarga(activity, "Enunciado de la práctica 1");

		activity.findViewById(R.id.general_title_bRefresh).performClick();
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.showedToast("No hay materiales"), 20000));
		// With nothing left, the list holds no rows and the "No hay materiales" toast has been
		// shown.
		assertEquals(0, lista(activity).getCount());
	}

	/** Without a session the screens close; a material without folder goes to "Sin carpeta"; without storage the download fails with its message. */
	@Test
	public void sinSesionSinCarpetaYSinAlmacenamiento() throws Exception {
		// Without a login the screen is already finishing right after setup.
		assertTrue(Robolectric.buildActivity(CVMaterialesListaActivity.class, materiales(34001, "Programación I")).setup().get().isFinishing());

		Fixtures.login("profesor");
		Activity activity = Robolectric.buildActivity(CVMaterialesListaActivity.class, materiales(34001, "Programación I")).setup().get();
		// Materials with no folder sit in the Sin carpeta folder and are saved under a folder of
		// that name.
		pulsa(lista(activity), "Sin carpeta");
		Activity documentos = descarga(activity, "Guía docente");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ua/2013-14/Programación I/Sin carpeta/guia.txt").isFile());
		assertTrue(Fixtures.texts(documentos).contains("guia.txt"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The list still shows that folder, so the same material is tapped again, now with storage
		// removed.
		pulsa(lista(activity), "Guía docente");
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.showedToast("No se puede obtener acceso a disco para guardar la descarga."), 20000));
		// No screen is started for the failed download.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
