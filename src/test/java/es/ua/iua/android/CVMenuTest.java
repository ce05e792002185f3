/*
 * Exercises CVMenuActivity under Robolectric, logging in before each test and building the
 * activity with the same CLEAR_TOP Intent the login uses. The helper menu() returns only after the
 * summary load has settled, so later assertions read final views. The button tests click each
 * tool, take the next started Intent from the activity's shadow, and compare its target class with
 * its "curso" and "accion" extras. A missing extra reads as the default -1. One test replaces the
 * AsyncTask executor with a list, so it decides which of the two queued summary loads runs.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.ua.iua.android.model.ModelFactory;

/** Job 12: the Campus Virtual menu of a student and of a teacher, its course choice, badges and tool buttons. */
@RunWith(RobolectricTestRunner.class)
public class CVMenuTest {

	/**
	 * Runs before every test, so each test starts from what Fixtures.freshApp leaves and then logs
	 * in on its own.
	 */
	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** Student: layout, name, profile, entry, photo, courses 1996-2013, badges, and each button's tool and course. */
	@Test
	public void studentMenu() throws Exception {
		Activity menu = menu("alumno");
		assertEquals("Ana García Pérez", Fixtures.text(menu, R.id.cv_menu_tvNombre));
		assertEquals("ALUMNO", Fixtures.text(menu, R.id.cv_menu_tvPerfil));
		assertEquals("Grado en Ingeniería Informática", Fixtures.text(menu, R.id.cv_menu_tvDescEntrada));
		// assertSame, not assertEquals: the image view must hold the very Bitmap object of the
		// current profile's photo.
		assertSame(ModelFactory.getInstance().getCVModel().getPerfilActual().getFoto(),
				((BitmapDrawable) ((ImageView) menu.findViewById(R.id.cv_menu_ivFoto)).getDrawable()).getBitmap());
		Spinner cursos = (Spinner) menu.findViewById(R.id.cv_menu_sCurso);
		// 18 courses, because 2013 - 1996 + 1 = 18, from 1996-97 at position 0 to 2013-14 at
		// position 17.
		assertEquals(18, cursos.getCount());
		assertEquals("1996-97", cursos.getItemAtPosition(0).toString());
		// The newest course, position 17, is preselected, which is why every tool below gets curso
		// 2013.
		assertEquals("2013-14", cursos.getSelectedItem().toString());
		assertEquals("1", Fixtures.text(menu, R.id.cv_menu_tutorias_tvAviso));
		assertEquals("4", Fixtures.text(menu, R.id.cv_menu_materialesSinDescargar_tvAviso));

		// Each row holds a button id, the activity class its click must start, and the expected
		// "accion" extra, or null when the Intent must carry none.
		Object[][] botones = {
				{ R.id.cv_menu_bTutorias, CVTutoriasTabActivity.class, null },
				{ R.id.cv_menu_bHorarios, CVHorarioActivity.class, null },
				{ R.id.cv_menu_bExpediente, CVExpedienteActivity.class, null },
				{ R.id.cv_menu_bControles, CVAsignaturasListaActivity.class, 20 },
				{ R.id.cv_menu_bMaterialesSinDescargar, CVMaterialesSinDescargarListaActivity.class, null },
				{ R.id.cv_menu_bEnlaces, CVAsignaturasListaActivity.class, 30 },
				{ R.id.cv_menu_bFichaAsignatura, CVAsignaturasListaActivity.class, 40 },
				{ R.id.cv_menu_bFechaExamenes, CVExamenesListaActivity.class, null },
				{ R.id.cv_menu_bMateriales, CVAsignaturasListaActivity.class, 10 },
				{ R.id.cv_menu_bAnuncios, CVAnunciosListaActivity.class, null } };
		for (Object[] b : botones) {
			menu.findViewById((Integer) b[0]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each pass reads only the
			// Intent started by its own click.
			Intent abre = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), abre.getComponent().getClassName());
			// Only the record and announcement tools are started without a course, so for them the
			// "curso" lookup falls back to -1.
			boolean sinCurso = b[1] == CVExpedienteActivity.class || b[1] == CVAnunciosListaActivity.class;
			assertEquals(sinCurso ? -1 : 2013, abre.getIntExtra("curso", -1));
			// The cast unboxes the expected Integer, so both branches of the conditional are int
			// and assertEquals compares ints.
			assertEquals(b[2] == null ? -1 : (int) (Integer) b[2], abre.getIntExtra("accion", -1));
		}

		// Another course: its summary has nothing new, so the badges hide; the tools get that course.
		cursos.setSelection(16);
		// Position 16 counts 16 courses on from 1996-97, which gives 2012-13. The materials badge
		// turning GONE is the sign that the new summary has been applied, so the two badges
		// checked next are already settled.
		assertTrue(Fixtures.waitUntil(() -> menu.findViewById(R.id.cv_menu_materiales_tvAviso).getVisibility() == View.GONE, 20000));
		assertEquals(View.GONE, menu.findViewById(R.id.cv_menu_tutorias_tvAviso).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.cv_menu_materialesSinDescargar_tvAviso).getVisibility());
		menu.findViewById(R.id.cv_menu_bEnlaces).performClick();
		// The Enlaces click now carries 2012, the course picked in the spinner, instead of 2013.
		assertEquals(2012, shadowOf(menu).getNextStartedActivity().getIntExtra("curso", -1));
	}

	/** Teacher: the teacher's layout (no record, controls or pending materials), data and badges. */
	@Test
	public void teacherMenu() throws Exception {
		Activity menu = menu("profesor");
		assertEquals("Luis Gómez Martínez", Fixtures.text(menu, R.id.cv_menu_tvNombre));
		assertEquals("PDI", Fixtures.text(menu, R.id.cv_menu_tvPerfil));
		assertEquals("Departamento de Lenguajes y Sistemas Informáticos", Fixtures.text(menu, R.id.cv_menu_tvDescEntrada));
		// assertNull, not a visibility check: the teacher's layout does not contain these buttons
		// at all.
		assertNull(menu.findViewById(R.id.cv_menu_bExpediente));
		assertNull(menu.findViewById(R.id.cv_menu_bControles));
		assertNull(menu.findViewById(R.id.cv_menu_bMaterialesSinDescargar));
		assertEquals("1", Fixtures.text(menu, R.id.cv_menu_tutorias_tvAviso));
		menu.findViewById(R.id.cv_menu_bTutorias).performClick();
		assertEquals(2013, shadowOf(menu).getNextStartedActivity().getIntExtra("curso", -1));
	}

	/** The spinner's first selection starts a second load while the first is still queued: the first, cancelled, leaves the progress bar to the second. */
	@Test
	public void secondLoadKeepsTheProgressBar() throws Exception {
		// The login must come before the activity is built; without a profile the menu finishes at
		// once, as otherOrNoProfile shows.
		Fixtures.login("alumno");
		final List<Runnable> cola = new ArrayList<Runnable>();
		// Tasks given to the executor are only added to cola and never run by themselves, so
		// nothing loads until the test starts a task.
		ShadowPausedAsyncTask.overrideExecutor(cola::add);
		final Activity menu = Robolectric.buildActivity(CVMenuActivity.class).setup().get();
		// Idling lets the spinner make its first selection, which queues a second load after the
		// one started on creation; hence two queued tasks.
		Fixtures.idle(0);
		assertEquals(2, cola.size());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.general_title_pbProgress).getVisibility());
		// Only the second task runs, on a separate thread, while the first stays queued and never
		// runs. The progress bar must still go GONE when the second ends, because the first,
		// cancelled, must not keep it visible.
		new Thread(cola.get(1)).start();
		assertTrue(Fixtures.waitUntil(() -> menu.findViewById(R.id.general_title_pbProgress).getVisibility() == View.GONE, 20000));
		// The badge is filled by the second load alone, because the first never ran.
		assertEquals("5", Fixtures.text(menu, R.id.cv_menu_materiales_tvAviso));
	}

	/** A profile that is neither student nor teacher gets a dialog that closes the menu; no profile closes it at once. */
	@Test
	public void otherOrNoProfile() throws Exception {
		// No login has happened yet in this test, so the menu has no profile and finishes during
		// setup.
		Activity sinPerfil = Robolectric.buildActivity(CVMenuActivity.class).setup().get();
		assertTrue(sinPerfil.isFinishing());

		Fixtures.login("otro");
		Activity menu = Robolectric.buildActivity(CVMenuActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.cv_PerfilSinEntrada), shadowOf(dialog).getTitle().toString());
		assertEquals(menu.getString(R.string.cv_PerfilSinOpciones), shadowOf(dialog).getMessage().toString());
		// The dialog's only button is the neutral one, and pressing it closes the menu.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Lets the click's work run on the main looper before isFinishing is checked.
		Fixtures.idle(0);
		assertTrue(menu.isFinishing());
	}

	/** From 2015 on, tutorials, materials, pending materials and announcements open the portal; the other tools stay in the app. */
	@Test
	public void portalFrom2015() throws Exception {
		Fixtures.login("alumno2015");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CVMenuActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity menu = Robolectric.buildActivity(CVMenuActivity.class, intent).setup().get();
		// No materials in 2015-16: the summary hides the badge.
		assertTrue(Fixtures.waitUntil(() -> menu.findViewById(R.id.cv_menu_materiales_tvAviso).getVisibility() == View.GONE
				&& menu.findViewById(R.id.general_title_pbProgress).getVisibility() == View.GONE, 20000));
		// The newest course of this user, 2015-16, is preselected, so in-app tools get curso 2015.
		assertEquals("2015-16", ((Spinner) menu.findViewById(R.id.cv_menu_sCurso)).getSelectedItem().toString());

		// A String in the second column is the address a view Intent must open; a Class is the
		// activity that must be started with curso 2015.
		Object[][] botones = {
				{ R.id.cv_menu_bTutorias, "https://portal.example/cvtutorias/perfiles.aspx" },
				{ R.id.cv_menu_bMaterialesSinDescargar, "https://portal.example/uamatdocente/" },
				{ R.id.cv_menu_bMateriales, "https://portal.example/uamatdocente/" },
				{ R.id.cv_menu_bAnuncios, "https://portal.example/cvanuncios/conexion" },
				{ R.id.cv_menu_bHorarios, CVHorarioActivity.class },
				{ R.id.cv_menu_bControles, CVAsignaturasListaActivity.class },
				{ R.id.cv_menu_bEnlaces, CVAsignaturasListaActivity.class },
				{ R.id.cv_menu_bFichaAsignatura, CVAsignaturasListaActivity.class },
				{ R.id.cv_menu_bFechaExamenes, CVExamenesListaActivity.class } };
		for (Object[] b : botones) {
			menu.findViewById((Integer) b[0]).performClick();
			Intent abre = shadowOf(menu).getNextStartedActivity();
			// The type of the second column decides which of the two kinds of Intent is expected.
			if (b[1] instanceof String) {
				assertEquals(Intent.ACTION_VIEW, abre.getAction());
				assertEquals(b[1], abre.getDataString());
			} else {
				assertEquals(((Class<?>) b[1]).getName(), abre.getComponent().getClassName());
				assertEquals(2015, abre.getIntExtra("curso", -1));
			}
		}
	}

	/** Logs in, opens the menu as the login does, and waits for the summary of the newest course. */
	private static Activity menu(String user) throws Exception {
		// Whichever fixture user is given decides the profile and the summary loaded below.
		Fixtures.login(user);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CVMenuActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setup() takes the activity through create, start and resume, which starts the first
		// summary load.
		Activity menu = Robolectric.buildActivity(CVMenuActivity.class, intent).setup().get();
		// The spinner's first selection loads the summary again: wait for the last load to end.
		assertTrue(Fixtures.waitUntil(() -> "5".equals(Fixtures.text(menu, R.id.cv_menu_materiales_tvAviso))
				&& menu.findViewById(R.id.general_title_pbProgress).getVisibility() == View.GONE, 20000));
		// Returned only after the wait, with the badge at "5" and no load in progress.
		return menu;
	}}
