package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 18: exam dates, the student's list and the teacher's list grouped by subject. */
@RunWith(RobolectricTestRunner.class)
public class CVExamenesTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** The student's exams of 2013-14 by date, with subject, time, sitting and rooms. */
	@Test
	public void examenesDelAlumno() throws Exception {
		Fixtures.login("alumno");
		// The student's rows carry the subject in each row, ordered by date across subjects.
		List<String> filas = Fixtures.rows(lista(abre(2013)));
		assertEquals(3, filas.size());
		assertTrue(filas.get(0).startsWith("Programación I | 20/01/2014 | "));
		// The double space before the rooms is part of the expected text.
		assertTrue(filas.get(0).endsWith(" | 9:00 11:00 | Enero |  A1/0010, A1/0020"));
		assertTrue(filas.get(1).startsWith("Matemáticas I | 23/01/2014 | "));
		assertTrue(filas.get(1).endsWith(" | 16:00 19:00 | Enero |  A2/0D05"));
		assertTrue(filas.get(2).startsWith("Programación I | 01/07/2014 | "));
	}

	/** The teacher's exams of 2013-14 under a header per subject. */
	@Test
	public void examenesDelProfesorPorAsignatura() throws Exception {
		Fixtures.login("profesor");
		List<String> filas = Fixtures.rows(lista(abre(2013)));
		// Two subject headers plus three exams.
		assertEquals(5, filas.size());
		assertEquals("Programación I", filas.get(0));
		assertTrue(filas.get(1).startsWith("20/01/2014 | "));
		assertTrue(filas.get(1).endsWith(" | 9:00 11:00 | Enero |  A1/0010, A1/0020"));
		assertTrue(filas.get(2).startsWith("01/07/2014 | "));
		assertTrue(filas.get(2).endsWith(" | Julio |  A1/0010"));
		assertEquals("Redes de Computadores", filas.get(3));
		assertTrue(filas.get(4).startsWith("10/06/2014 | "));
		// No rooms yet: no time and no rooms.
		assertTrue(filas.get(4), filas.get(4).endsWith(" | Junio"));
	}

	/** No session closes the screen; a course without exams says so. */
	@Test
	public void sinSesionYCursoSinExamenes() throws Exception {
		// Without a session the screen finishes during setup, before any request.
		assertTrue(Robolectric.buildActivity(CVExamenesListaActivity.class, intent(2013)).setup().get().isFinishing());

		Fixtures.login("alumno");
		CVExamenesListaActivity activity = abre(2012);
		// A course with no exams gives its own toast and leaves the adapter unset.
		assertEquals(activity.getString(R.string.cv_examenes_ListaVacia), ShadowToast.getTextOfLatestToast());
		assertEquals(null, lista(activity).getAdapter());
		assertTrue(Fixtures.texts(activity).endsWith(activity.getString(R.string.general_ListaVacia)));
	}

	/** The Intent of the menu's bFechaExamenes for the chosen course. */
	private static Intent intent(int curso) {
		return new Intent(RuntimeEnvironment.getApplication(), CVExamenesListaActivity.class).putExtra("curso", curso);
	}

	/** Opens the exams of a course and waits for the server's answer (the list or the empty-list toast). */
	private static CVExamenesListaActivity abre(int curso) throws Exception {
		// The toast count is taken before the screen is built, so only a toast from this screen
		// ends the wait.
		int toasts = ShadowToast.shownToastCount();
		CVExamenesListaActivity activity = Robolectric.buildActivity(CVExamenesListaActivity.class, intent(curso)).setup().get();
		// The wait ends on the empty-list toast, or once the list is set and loading has finished.
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.shownToastCount() > toasts || lista(activity).getAdapter() != null && !activity.isLoading, 20000));
		return activity;
	}

	private static ListView lista(CVExamenesListaActivity activity) {
		return activity.findViewById(android.R.id.list);
	}
}
