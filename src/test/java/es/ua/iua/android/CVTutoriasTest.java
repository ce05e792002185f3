/*
 * Drives the tutoring inbox and its detail, new-question and edit screens under Robolectric.
 * bandeja logs in and opens CVTutoriasTabActivity with curso 2013, then treats the refresh button
 * showing again as the end of a load. pestana switches tabs and fetches each tab's list activity;
 * titulos and posicion read only the TutoriaDomain items of its adapter. abre clicks a row and
 * builds the detail activity from the Intent the list started. Changes made on the detail or edit
 * screens are checked through the lists and the pending notification, then again after a refresh,
 * to show the server kept them.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.TutoriaDomain;

/** Job 22: the tutoring inbox of a student and of a teacher, reading, asking, answering and deleting. */
@RunWith(RobolectricTestRunner.class)
public class CVTutoriasTest {

	/**
	 * Runs before every test, so every test begins from Fixtures.freshApp before its own login.
	 */
	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	/** Logs in and opens the inbox with the Intent CVMenuActivity sends; waits for its first load. */
	private static TabActivity bandeja(String usuario) throws Exception {
		Fixtures.login(usuario);
		// The course goes in the "curso" extra, the same way the menu passes it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CVTutoriasTabActivity.class).putExtra("curso", 2013);
		TabActivity tab = Robolectric.buildActivity(CVTutoriasTabActivity.class, intent).setup().get();
		// The refresh button appears only when a load is not running, so its becoming VISIBLE
		// marks the end of the first load.
		assertTrue(Fixtures.waitUntil(() -> tab.findViewById(R.id.cv_tutorias_title_bRefresh).getVisibility() == View.VISIBLE, 20000));
		return tab;
	}

	/** Starts the list of a tab (0 all, 1 pending) from the tab's own Intent. */
	private static Activity pestana(TabActivity tab, int indice) {
		TabHost tabHost = tab.getTabHost();
		// The tab must be made current before its list activity can be fetched.
		tabHost.setCurrentTab(indice);
		return Fixtures.currentTab(tabHost, CVTutoriasListaActivity.class);
	}

	private static String etiqueta(TabActivity tab, String tag) {
		// Reads the indicator label that the tab spec registered under this tag.
		return shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(tag)).getIndicatorLabel();
	}

	private static ListView lista(Activity activity) {
		// android.R.id.list is the standard id of a list activity's ListView.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The titles of the tutorials in the list, in list order. */
	private static List<String> titulos(Activity activity) {
		List<String> titulos = new ArrayList<>();
		ListAdapter adapter = lista(activity).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not TutoriaDomain carry no title and are skipped, so the result holds
			// tutorials only.
			if (adapter.getItem(i) instanceof TutoriaDomain) {
				titulos.add(((TutoriaDomain) adapter.getItem(i)).getTituloTutoria());
			}
		}
		return titulos;
	}

	private static int posicion(Activity activity, String titulo) {
		ListAdapter adapter = lista(activity).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Stops at the first row whose title matches, so a repeated title always yields its
			// earliest position.
			if (adapter.getItem(i) instanceof TutoriaDomain && titulo.equals(((TutoriaDomain) adapter.getItem(i)).getTituloTutoria())) {
				return i;
			}
		}
		// The failure message lists every title the list holds, to show what was found instead.
		throw new AssertionError(titulo + " no está en " + titulos(activity));
	}

	/** Taps a tutorial of a list and opens the screen the list starts for it. */
	private static Activity abre(Activity listaActivity, String titulo) {
		// The click passes a null view and id 0; only the position reaches the list's handler.
		lista(listaActivity).performItemClick(null, posicion(listaActivity, titulo), 0);
		Intent intent = shadowOf(listaActivity).getNextStartedActivity();
		assertEquals(CVTutoriaActivity.class.getName(), intent.getComponent().getClassName());
		// Building the detail from the list's own Intent keeps whatever extras the list chose to
		// pass.
		return Robolectric.buildActivity(CVTutoriaActivity.class, intent).setup().get();
	}

	private static Notification notificacion() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null once the pending notification with this id has been cancelled.
		return shadowOf(nm).getNotification(CVTutoriasTabActivity.NOTIFICACION_TUTORIAS_PENDIENTES_ID);
	}

	/**
	 * A student's inbox: counts reported in toasts and in the notification, the two tabs, and
	 * opening an answered tutorial marking it read.
	 */
	@Test
	public void alumnoVeSusTutoriasYAbrirUnaContestadaLaMarcaLeida() throws Exception {
		TabActivity tab = bandeja("alumno");
		// The same "sinContestar" tab is labelled "Sin leer" for a student but "Sin contestar" for
		// a teacher.
		assertEquals("Sin leer", etiqueta(tab, "sinContestar"));
		assertTrue(ShadowToast.showedToast("3 tutorías realizadas") && ShadowToast.showedToast("1 tutoría sin leer"));
		// The notification text repeats the unread count given by the second toast.
		assertEquals("1 tutoría sin leer", notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity todas = pestana(tab, 0);
		Activity pendientes = pestana(tab, 1);
		assertEquals("[Ejercicio 3 del boletín 4, Fecha de entrega de la práctica 2, Entorno de prácticas]", titulos(todas).toString());
		assertTrue(Fixtures.texts(todas).contains("Matemáticas I | Ejercicio 3 del boletín 4 | Ana García Pérez | Programación I"));
		assertEquals("[Fecha de entrega de la práctica 2]", titulos(pendientes).toString());

		Activity ficha = abre(pendientes, "Fecha de entrega de la práctica 2");
		String texto = Fixtures.texts(ficha);
		assertTrue(texto, texto.contains("Luis Gómez Martínez | Programación I | Fecha de entrega de la práctica 2"));
		assertTrue(texto, texto.contains("¿Se puede entregar la práctica 2 el lunes? | Observaciones | Estuve enferma la semana pasada."));
		assertTrue(texto, texto.contains("Sí, hasta el lunes a las 14:00."));
		// A student cannot edit a tutorial, so the edit button stays GONE.
		assertEquals(View.GONE, ficha.findViewById(R.id.cv_tutorias_ficha_bEditar).getVisibility());
		// Opening the unread tutorial marks it read: the pending tab empties, the detail returns
		// RESULT_OK and the notification is removed.
		assertTrue(Fixtures.waitUntil(() -> titulos(pendientes).isEmpty(), 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		assertNull(notificacion());
		// Reading moves a tutorial out of the pending tab only; the full tab still lists all 3.
		assertEquals(3, titulos(todas).size());

		// the read mark is on the server: a refresh does not bring the tutorial back as unread
		tab.findViewById(R.id.cv_tutorias_title_bRefresh).performClick();
		// The refresh reloads from the server, so an empty pending tab afterwards proves the read
		// mark was stored there.
		assertTrue(Fixtures.waitUntil(() -> tab.findViewById(R.id.cv_tutorias_title_bRefresh).getVisibility() == View.VISIBLE, 20000));
		assertEquals("[]", titulos(pendientes).toString());
	}

	/**
	 * A student writes a question to the second teacher of the course and finds it first in the
	 * list after a refresh.
	 */
	@Test
	public void alumnoPreguntaAUnDocenteDelCursoYLaVeAlActualizar() throws Exception {
		TabActivity tab = bandeja("alumno");
		tab.findViewById(R.id.cv_tutorias_title_bNueva).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		// The new-question screen gets the inbox's course, 2013.
		assertEquals(2013, intent.getIntExtra("curso", 0));
		Activity nueva = Robolectric.buildActivity(CVTutoriaNuevaActivity.class, intent).setup().get();
		Spinner docentes = (Spinner) nueva.findViewById(R.id.cv_tutorias_nueva_sDocente);
		// The adapter stays null until the teachers of the course have loaded, so its appearance
		// marks the end of that load.
		assertTrue(Fixtures.waitUntil(() -> docentes.getAdapter() != null, 20000));
		assertEquals(2, docentes.getAdapter().getCount());
		assertEquals("Luis Gómez Martínez (PROG I)", docentes.getAdapter().getItem(0).toString());
		assertEquals("Marta Ruiz Sánchez (MAT I)", docentes.getAdapter().getItem(1).toString());
		// Position 1 picks the second teacher, whose subject then shows in the detail.
		docentes.setSelection(1);
		((EditText) nueva.findViewById(R.id.cv_tutoria_nueva_etAsunto)).setText("Examen parcial");
		((EditText) nueva.findViewById(R.id.cv_tutoria_nueva_etPregunta)).setText("¿Entra el tema 3?");
		nueva.findViewById(R.id.cv_tutoria_nueva_bOk).performClick();
		// The screen finishes only once the question has been sent, so isFinishing is the sign
		// that the send is done.
		assertTrue(Fixtures.waitUntil(nueva::isFinishing, 20000));
		assertEquals("Tutoría enviada", ShadowToast.getTextOfLatestToast());

		Activity todas = pestana(tab, 0);
		tab.findViewById(R.id.cv_tutorias_title_bRefresh).performClick();
		assertTrue(Fixtures.waitUntil(() -> titulos(todas).contains("Examen parcial"), 20000));
		// The new question comes first, ahead of the three already listed, which keep their order.
		assertEquals("[Examen parcial, Ejercicio 3 del boletín 4, Fecha de entrega de la práctica 2, Entorno de prácticas]", titulos(todas).toString());
		Activity ficha = abre(todas, "Examen parcial");
		String texto = Fixtures.texts(ficha);
		assertTrue(texto, texto.contains("Marta Ruiz Sánchez | Matemáticas I | Examen parcial"));
		assertTrue(texto, texto.contains("¿Entra el tema 3? | Respuesta | Todavía no hay respuesta."));
	}

	/**
	 * A teacher answers a pending question; it leaves the pending tab and stays answered after a
	 * refresh.
	 */
	@Test
	public void profesorContestaYLaPendienteDejaDeEstarlo() throws Exception {
		TabActivity tab = bandeja("profesor");
		assertEquals("Sin contestar", etiqueta(tab, "sinContestar"));
		assertTrue(ShadowToast.showedToast("5 tutorías recibidas") && ShadowToast.showedToast("1 tutoría sin contestar"));
		assertEquals("1 tutoría sin contestar", notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity todas = pestana(tab, 0);
		Activity pendientes = pestana(tab, 1);
		// each subject newest first: Redes' 12:30 question of 10/02/2014 before its 09:20 one
		assertEquals("[Fecha de entrega de la práctica 2, Revisión del parcial, Entorno de prácticas, Horario del laboratorio, Bibliografía del tema 1]", titulos(todas).toString());
		assertEquals("[Bibliografía del tema 1]", titulos(pendientes).toString());

		Activity ficha = abre(pendientes, "Bibliografía del tema 1");
		assertTrue(Fixtures.texts(ficha).contains("Pedro Martín Ortega | Luis Gómez Martínez | Redes de Computadores"));
		// Unlike for a student, the edit button works for a teacher and starts the edit screen.
		ficha.findViewById(R.id.cv_tutorias_ficha_bEditar).performClick();
		Intent intent = shadowOf(ficha).getNextStartedActivity();
		Activity editar = Robolectric.buildActivity(CVTutoriaEditarActivity.class, intent).setup().get();
		assertTrue(Fixtures.texts(editar).contains("¿Qué libro recomienda para el tema 1?"));
		((EditText) editar.findViewById(R.id.cv_tutorias_editar_etRespuesta)).setText("El de Tanenbaum.");
		editar.findViewById(R.id.cv_tutorias_editar_bGuardar).performClick();
		assertTrue(Fixtures.waitUntil(editar::isFinishing, 20000));
		// A changed answer that has been saved returns RESULT_OK; an unchanged one returns
		// RESULT_CANCELED, as a later test shows.
		assertEquals(Activity.RESULT_OK, shadowOf(editar).getResultCode());
		assertTrue(Fixtures.waitUntil(() -> titulos(pendientes).isEmpty(), 20000));
		assertNull(notificacion());
		// Hands the edit screen's RESULT_OK back to the detail, as the system would, so the detail
		// reloads and shows the new answer.
		shadowOf(ficha).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(Fixtures.texts(ficha).contains("El de Tanenbaum."));

		// the answer is on the server: a refresh does not bring the tutorial back as unanswered
		tab.findViewById(R.id.cv_tutorias_title_bRefresh).performClick();
		// The refresh ends by showing the received count again, so waiting for that toast marks
		// the end of the reload.
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.getTextOfLatestToast().equals("5 tutorías recibidas"), 20000));
		assertEquals("[]", titulos(pendientes).toString());
	}

	/**
	 * Deleting a tutorial hides it, both from the detail's button and from the list's context
	 * menu.
	 */
	@Test
	public void eliminarLaOcultaDesdeLaFichaYDesdeElMenuDeLaLista() throws Exception {
		TabActivity tab = bandeja("alumno");
		Activity todas = pestana(tab, 0);
		Activity ficha = abre(todas, "Ejercicio 3 del boletín 4");
		ficha.findViewById(R.id.cv_tutorias_ficha_bEliminar).performClick();
		confirma("¿Desea eliminar esta tutoría?");
		assertTrue(Fixtures.waitUntil(ficha::isFinishing, 20000));
		// One deletion takes the list from 3 to 2.
		assertTrue(Fixtures.waitUntil(() -> titulos(todas).size() == 2, 20000));

		// The context menu item carries the row's position, as the list would receive it from a
		// long press.
		todas.onContextItemSelected(menuContextual(R.id.cv_tutorias_lista_context_menu_itemEliminar, posicion(todas, "Entorno de prácticas")));
		confirma("¿Desea eliminar esta tutoría?");
		assertTrue(Fixtures.waitUntil(() -> titulos(todas).size() == 1, 20000));
		assertEquals("[Fecha de entrega de la práctica 2]", titulos(todas).toString());
	}

	/** A context menu item on a row of the list, as the list receives it. */
	private static RoboMenuItem menuContextual(int id, int posicion) {
		// RoboMenuItem returns no menu info of its own, so this subclass supplies one.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position matters: the view is null and the id 0.
				return new AdapterView.AdapterContextMenuInfo(null, posicion, 0);
			}
		};
	}

	/** Checks the message of the latest dialog and presses its Yes button. */
	private static void confirma(String mensaje) {
		// Takes the newest dialog, which must be the confirmation opened by the last click.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mensaje, shadowOf(dialogo).getMessage().toString());
		// The positive button is the Yes that goes on with the action.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String mensajeDialogo() {
		// Reads the newest dialog, whichever action opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A question needs a teacher (none in a course without them) and a text. */
	@Test
	public void preguntaSinDocenteOSinTexto() throws Exception {
		// A question needs a teacher and a text; each missing part gets its own warning, and the
		// screen stays open.
		Fixtures.login("alumno");
		// In course 2012 the student has no teachers, so the spinner stays empty and a toast says
		// so.
		Intent sinDocentes = new Intent(RuntimeEnvironment.getApplication(), CVTutoriaNuevaActivity.class).putExtra("curso", 2012);
		Activity nueva = Robolectric.buildActivity(CVTutoriaNuevaActivity.class, sinDocentes).setup().get();
		assertTrue(Fixtures.waitUntil(() -> ShadowToast.showedToast("No hay docentes para este curso"), 20000));
		nueva.findViewById(R.id.cv_tutoria_nueva_bOk).performClick();
		// With no teacher to pick, sending warns before anything else is checked.
		assertEquals("Seleccione un docente.", mensajeDialogo());

		// Course 2013 has teachers, so the next send gets past the teacher check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CVTutoriaNuevaActivity.class).putExtra("curso", 2013);
		Activity otra = Robolectric.buildActivity(CVTutoriaNuevaActivity.class, intent).setup().get();
		Spinner docentes = (Spinner) otra.findViewById(R.id.cv_tutorias_nueva_sDocente);
		assertTrue(Fixtures.waitUntil(() -> docentes.getAdapter() != null, 20000));
		((EditText) otra.findViewById(R.id.cv_tutoria_nueva_etAsunto)).setText("Sin pregunta");
		otra.findViewById(R.id.cv_tutoria_nueva_bOk).performClick();
		// A subject without a question is not sent.
		assertEquals("Escriba la pregunta antes de enviar la tutoría.", mensajeDialogo());
		// A warning keeps the screen open, so the question can still be completed.
		assertFalse(otra.isFinishing());
	}

	/** An answer left as it was sends nothing; a changed one asks before it is dropped, also after a failed save; a lost session makes a save and a delete fail. */
	@Test
	public void respuestaSinCambiosDescartadaYSesionCaducada() throws Exception {
		// A teacher's answer: unchanged, changed and then discarded, a failed save, and a failed
		// delete.
		Activity todas = pestana(bandeja("profesor"), 0);
		Activity ficha = abre(todas, "Entorno de prácticas");
		ficha.findViewById(R.id.cv_tutorias_ficha_bEditar).performClick();
		Intent intent = shadowOf(ficha).getNextStartedActivity();
		Activity editar = Robolectric.buildActivity(CVTutoriaEditarActivity.class, intent).setup().get();
		EditText respuesta = (EditText) editar.findViewById(R.id.cv_tutorias_editar_etRespuesta);
		// The edit screen opens with the stored answer already in the field.
		assertEquals("La misma que tienes instalada: Java 7.", respuesta.getText().toString());
		editar.findViewById(R.id.cv_tutorias_editar_bGuardar).performClick();
		// Saving an unchanged answer sends nothing and finishes at once, without waiting, with
		// RESULT_CANCELED.
		assertTrue(editar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editar).getResultCode());

		// A second edit screen from the same Intent starts again from the stored answer.
		Activity otra = Robolectric.buildActivity(CVTutoriaEditarActivity.class, intent).setup().get();
		((EditText) otra.findViewById(R.id.cv_tutorias_editar_etRespuesta)).setText("Java 8.");
		otra.findViewById(R.id.cv_tutorias_editar_bDescartar).performClick();
		assertEquals("La respuesta tiene cambios sin guardar. ¿Desea descartarlos?", mensajeDialogo());
		// The question only asks; the screen stays open until it is answered.
		assertFalse(otra.isFinishing());

		// Changes the current profile's clave so that later requests to the server fail, as with a
		// lost session.
		ModelFactory.getInstance().getCVModel().getPerfilActual().setClave("caducada");
		// A save that fails leaves the change unsaved: Descartar still asks.
		otra.findViewById(R.id.cv_tutorias_editar_bGuardar).performClick();
		// The save fails, and the failure is shown in a dialog.
		assertTrue(Fixtures.waitUntil(() -> "No se ha podido guardar la respuesta.".equals(mensajeDialogo()), 20000));
		otra.findViewById(R.id.cv_tutorias_editar_bDescartar).performClick();
		// After the failed save the answer still counts as changed, so discarding still asks.
		assertEquals("La respuesta tiene cambios sin guardar. ¿Desea descartarlos?", mensajeDialogo());
		assertFalse(otra.isFinishing());

		ficha.findViewById(R.id.cv_tutorias_ficha_bEliminar).performClick();
		confirma("¿Desea eliminar esta tutoría?");
		// The delete fails the same way, so the detail stays open.
		assertTrue(Fixtures.waitUntil(() -> "No se ha podido eliminar la tutoría.".equals(mensajeDialogo()), 20000));
		assertFalse(ficha.isFinishing());
		// The tutorial stays in the list because nothing was deleted.
		assertTrue(titulos(todas).contains("Entorno de prácticas"));
	}
}
