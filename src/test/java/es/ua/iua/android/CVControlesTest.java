/*
 * Robolectric tests of CVControlesListaActivity, which lists a subject's controls under each
 * teacher. The helper abre builds the activity with the subject code, name and course extras. It
 * then polls until a new toast appears, or until the list has an adapter and has finished loading.
 * The tests read the rows with Fixtures.rows and press download buttons on row views made by the
 * adapter. Fixtures.login must run before abre for the list to load; without it the service-error
 * toast ends the wait.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: a subject's controls by teacher, their marks, and the download of a submitted practical. */
@RunWith(RobolectricTestRunner.class)
public class CVControlesTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** Programación I as CVAsignaturasListaActivity opens it: teachers in order, marks when visible; Descargar saves the practical (its path holds an ampersand). */
	@Test
	public void controlesPorProfesorYDescargaDeLaPractica() throws Exception {
		Fixtures.login("alumno");
		CVControlesListaActivity activity = abre();
		ListView lista = activity.findViewById(android.R.id.list);
		List<String> filas = Fixtures.rows(lista);
		// Seven rows: the two teachers' headers at positions 0 and 2, one control under the first
		// teacher and four under the second.
		assertEquals(7, filas.size());
		assertEquals("Elena Soler Martín", filas.get(0));
		assertTrue(filas.get(1).endsWith("Práctica de laboratorio | Práctica entregada | Descargar | 9,0 | Comentario del docente"));
		assertEquals("Luis Gómez Martínez", filas.get(2));
		assertTrue(filas.get(3).startsWith("25 | "));
		assertTrue(filas.get(3).endsWith("Entrega de prácticas | Práctica 1 | Calculadora | Práctica entregada | Descargar"
				+ " | 8,5 | Comentario del docente | Buen trabajo; falta comprobar la división por cero."));
		assertTrue(filas.get(4).endsWith("Parcial | Parcial 1 | 7,0 | Comentario del docente"));
		assertTrue(filas.get(5).endsWith("Entrega de prácticas | Práctica 2 | Listas y ficheros | Práctica sin entregar | Descargar | Comentario del docente"));
		assertTrue(filas.get(6).endsWith("Calculado | Evaluación continua | Comentario del docente"));

		// getView with a null convertView builds a fresh row for position 3, the handed-in
		// Práctica 1; clicking its button starts the download even though the row is never laid
		// out in the list.
		lista.getAdapter().getView(3, null, lista).findViewById(R.id.cv_controles_fila_btDescargaPractica).performClick();
		Intent documentos = Fixtures.waitForNextActivity(activity, 20000);
		// Course 2013 from the extras becomes the folder 2013-14, followed by the subject,
		// Controles and the control's name.
		File carpeta = new File(Environment.getExternalStorageDirectory(), "ua/2013-14/Programación I/Controles/Práctica 1");
		assertEquals(DocumentosActivity.class.getName(), documentos.getComponent().getClassName());
		// The path passed to DocumentosActivity in "ruta" ends with the separator.
		assertEquals(carpeta.getAbsolutePath() + File.separator, documentos.getStringExtra("ruta"));
		for (String fichero : new String[] { "calculadora.txt", "memoria.txt" }) {
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/cv/entregas/1001-practica1", fichero).toPath()),
					Files.readAllBytes(new File(carpeta, fichero).toPath()));
		}
	}

	/** No session: both toasts; a practical not handed in downloads nothing; one the server has lost gives its toast. */
	@Test
	public void sinSesionSinEntregaYEntregaPerdida() throws Exception {
		CVControlesListaActivity activity = abre();
		assertEquals(activity.getString(R.string.general_ErrorServicio), ShadowToast.getTextOfLatestToast());
		assertTrue(Fixtures.texts(activity).endsWith(activity.getString(R.string.cv_controles_ListaVacia)));

		Fixtures.login("alumno");
		activity = abre();
		ListView lista = activity.findViewById(android.R.id.list);
		// Row 5 is Práctica 2, not handed in; after 200 ms of idling no dialog has appeared.
		lista.getAdapter().getView(5, null, lista).findViewById(R.id.cv_controles_fila_btDescargaPractica).performClick();
		Fixtures.idle(200);
		assertNull(ShadowDialog.getLatestDialog());

		// Row 1 is handed in but the server has no file for it, so the wait is for the not-found
		// toast; afterwards no screen opens and no zip is left on disk.
		lista.getAdapter().getView(1, null, lista).findViewById(R.id.cv_controles_fila_btDescargaPractica).performClick();
		assertTrue(Fixtures.waitUntil(() -> "No se ha encontrado el material".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ua/2013-14/Programación I/Controles/Práctica de laboratorio/laboratorio.zip").exists());
	}

	/** Opens the controls of Programación I (2013-14) with the extras CVAsignaturasListaActivity sends, and waits for the server's answer. */
	private static CVControlesListaActivity abre() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CVControlesListaActivity.class)
				.putExtra(CVControlesListaActivity.PARAM_COD_ASIGNATURA, 34001)
				.putExtra(CVControlesListaActivity.PARAM_NOMBRE_ASIGNATURA, "Programación I")
				.putExtra(CVControlesListaActivity.PARAM_CURSO, 2013);
		// Counting toasts first makes the wait end only on a toast shown by this opening, not on
		// one left by an earlier abre in the same test.
		int toasts = ShadowToast.shownToastCount();
		CVControlesListaActivity activity = Robolectric.buildActivity(CVControlesListaActivity.class, intent).setup().get();
		ListView lista = activity.findViewById(android.R.id.list);
		// && binds tighter than ||, so the wait ends on a new toast, or on an adapter being set
		// while isLoading is false.
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.shownToastCount() > toasts || lista.getAdapter() != null && !activity.isLoading, 20000));
		return activity;
	}
}
