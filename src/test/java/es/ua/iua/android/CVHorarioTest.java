/*
 * Robolectric tests of CVHorarioActivity, which shows a timetable by subject for a whole course or
 * by day for one week, and copies the classes to the device calendar. abre opens it with the
 * course extra and waits for a non-empty list. clic and eligeFecha press buttons and drive the
 * date picker, running pending main-thread work after each step. filas flattens each row into its
 * texts, alCalendario walks the confirmation and calendar-choice dialogs, and lee reads the
 * calendar provider's tables back. hora and corta build the expected start times and button text
 * in Europe/Madrid.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the timetable by subject and by week, week navigation, date choice, and the copy to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class CVHorarioTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
	}

	@Test
	public void alumnoVeCursoYSemanasYLlevaLasClasesAlCalendarioConAviso() throws Exception {
		// These preferences are written before the activity opens: alarms on with a 15-minute lead
		// give hasAlarm 1 and one 15-minute reminder per event; commit writes them synchronously.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("horario_programar_avisos", true).putString("horario_programar_avisos_antelacion", "15").commit();
		Fixtures.login("alumno");
		Activity horario = abre(2013);

		assertEquals(Arrays.asList("Matemáticas I",
				"Martes 9/16/13 12/20/13 09:00 11:00 Teoría 1 Politécnica II A2/0D05",
				"Jueves 9/16/13 12/20/13 15:30 17:30 Problemas 2 Politécnica II A2/0D07",
				"Programación I",
				"Lunes 9/16/13 12/20/13 09:00 11:00 Teoría 1 Politécnica IV A1/0010",
				"Miércoles 9/16/13 12/20/13 11:00 13:00 Prácticas de laboratorio 3 Politécnica I L03"), filas(horario));

		// Choosing Thursday 19 September shows the week from Monday 16, and that Monday becomes
		// the button's text.
		clic(horario, R.id.cv_horarios_bSemana);
		eligeFecha(horario, 2013, Calendar.SEPTEMBER, 19);
		assertEquals(corta(2013, Calendar.SEPTEMBER, 16), ((Button) horario.findViewById(R.id.cv_horarios_bFechas)).getText().toString());
		List<String> semana = filas(horario);
		// Eight rows: four days from Monday to Thursday, each a date header followed by its one
		// class.
		assertEquals(8, semana.size());
		assertEquals("Monday, September 16, 2013", semana.get(0));
		assertEquals("09:00 11:00 Programación I Teoría 1 Politécnica IV A1/0010", semana.get(1));
		assertEquals("Thursday, September 19, 2013", semana.get(6));
		assertEquals("15:30 17:30 Matemáticas I Problemas 2 Politécnica II A2/0D07", semana.get(7));

		clic(horario, R.id.cv_horarios_bSiguiente);
		assertEquals("Monday, September 23, 2013", filas(horario).get(0));
		// Two steps back from the 23rd reach the week of 9 September, before classes start on the
		// 16th, so the list is empty and the message names that Monday and Sunday.
		clic(horario, R.id.cv_horarios_bPrevio);
		clic(horario, R.id.cv_horarios_bPrevio);
		assertEquals(0, filas(horario).size());
		assertEquals("No hay horarios del Monday, September 9, 2013 al Sunday, September 15, 2013",
				((TextView) horario.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());

		clic(horario, R.id.cv_horarios_bRangos);
		assertEquals("Matemáticas I", filas(horario).get(0));
		// Item 1 of the calendar dialog, Universidad, is stored as calendar_id 2; the teacher's
		// test picks item 0 and gets calendar_id 1.
		alCalendario(horario, 1);
		List<String> eventos = lee("events", "title, description, eventLocation, dtstart, duration, rrule, calendar_id, hasAlarm, eventTimezone");
		// Four events, one per weekly class. Each repeats weekly until 20 December 2013, lasts 120
		// minutes as 09:00–11:00 does, and carries the Madrid zone. In _id order the first event
		// is Monday's class and the fourth is Thursday's, not the subject order of the list.
		assertEquals(4, eventos.size());
		assertEquals("Programación I|Teoría|A1/0010|" + hora(2013, 9, 16, 9, 0) + "|P120M|FREQ=WEEKLY;UNTIL=20131220T235959Z|2|1|Europe/Madrid",
				eventos.get(0));
		assertEquals("Matemáticas I|Problemas|A2/0D07|" + hora(2013, 9, 19, 15, 30) + "|P120M|FREQ=WEEKLY;UNTIL=20131220T235959Z|2|1|Europe/Madrid",
				eventos.get(3));
		// One reminder for each event id from 1 to 4, with method 1 and the 15 minutes set in the
		// preferences.
		assertEquals(Arrays.asList("1|1|15", "2|1|15", "3|1|15", "4|1|15"), lee("reminders", "event_id, method, minutes"));
	}

	@Test
	public void profesorVeSusClasesPorDiaYLasLlevaAlCalendarioSinAviso() throws Exception {
		Fixtures.login("profesor");
		Activity horario = abre(2013);
		List<String> curso = filas(horario);
		assertEquals(5, curso.size());
		assertEquals("Lunes 9/16/13 12/20/13 09:00 11:00 Teoría 1 Politécnica IV A1/0010", curso.get(1));
		assertEquals("Redes de Computadores", curso.get(3));

		// El profesor recibe el lunes como 1: la semana del 3 de febrero solo tiene la clase del jueves
		clic(horario, R.id.cv_horarios_bSemana);
		eligeFecha(horario, 2014, Calendar.FEBRUARY, 5);
		assertEquals(Arrays.asList("Thursday, February 6, 2014", "11:00 13:00 Redes de Computadores Teoría 1 Politécnica IV A1/0020"),
				filas(horario));

		// No alarm preference is set in this test, so each event has hasAlarm 0 and the reminders
		// table stays empty.
		alCalendario(horario, 0);
		assertEquals(Arrays.asList("Programación I|" + hora(2013, 9, 16, 9, 0) + "|1|0",
				"Programación I|" + hora(2013, 9, 18, 11, 0) + "|1|0", "Redes de Computadores|" + hora(2014, 2, 6, 11, 0) + "|1|0"),
				lee("events", "title, dtstart, calendar_id, hasAlarm"));
		assertEquals(0, lee("reminders", "event_id").size());
	}

	@Test
	public void fechaFueraDelCursoNoAlCalendarioYCursoSinHorario() throws Exception {
		Fixtures.login("alumno");
		Activity horario = abre(2013);

		// El selector solo deja elegir años del curso: 2020 pasa a 2014, una semana sin clases
		clic(horario, R.id.cv_horarios_bSemana);
		// 17 September 2014 is a Wednesday, so the week shown starts on Monday 15.
		eligeFecha(horario, 2020, Calendar.SEPTEMBER, 17);
		assertEquals(corta(2014, Calendar.SEPTEMBER, 15), ((Button) horario.findViewById(R.id.cv_horarios_bFechas)).getText().toString());
		assertEquals(0, filas(horario).size());

		// "No" en la confirmación no pide calendario ni añade nada
		clic(horario, R.id.cv_horarios_bAgregarEventos);
		AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
		confirmacion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Fixtures.idle(0);
		assertFalse(confirmacion.isShowing());
		// The latest dialog is still the confirmation, so No opened no calendar choice.
		assertSame(confirmacion, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, lee("events", "title").size());

		// Un curso sin clases: mensaje del curso y aviso de que no hay horario
		Activity vacio = Robolectric.buildActivity(CVHorarioActivity.class, intent(2012)).setup().get();
		assertTrue(Fixtures.waitUntil(() -> horario.getString(R.string.cv_horarios_SinHorario).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(0, filas(vacio).size());
		assertEquals("No hay horarios en el curso 2012-13", ((TextView) vacio.findViewById(R.id.general_lista_tvListaVacia)).getText().toString());
	}

	/** Abre el horario con el Intent del menú del Campus Virtual y espera a que se cargue */
	private static Activity abre(int curso) throws Exception {
		Activity horario = Robolectric.buildActivity(CVHorarioActivity.class, intent(curso)).setup().get();
		ListView lista = (ListView) horario.findViewById(android.R.id.list);
		// The wait ends only once the adapter holds at least one row.
		assertTrue(Fixtures.waitUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0, 30000));
		return horario;
	}

	private static Intent intent(int curso) {
		return new Intent(RuntimeEnvironment.getApplication(), CVHorarioActivity.class).putExtra("curso", curso);
	}

	private static void clic(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Running the main looper after the click lets the dialogs and list updates posted by the
		// handler appear before the next check.
		Fixtures.idle(0);
	}

	/** Elige el día en el selector de fecha que abre el botón de la semana */
	private static void eligeFecha(Activity horario, int anyo, int mes, int dia) throws Exception {
		clic(horario, R.id.cv_horarios_bFechas);
		DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here are Calendar constants, which are 0-based, unlike in hora.
		selector.updateDate(anyo, mes, dia);
		selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle(0);
	}

	/** Confirma "al calendario", elige el calendario y espera al aviso de que se añadieron las clases */
	private static void alCalendario(Activity horario, int calendario) throws Exception {
		clic(horario, R.id.cv_horarios_bAgregarEventos);
		AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
		confirmacion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle(0);
		// The calendar-choice dialog replaces the confirmation as the latest dialog; its first two
		// items are the calendar names.
		AlertDialog calendarios = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(confirmacion, calendarios);
		ListAdapter nombres = calendarios.getListView().getAdapter();
		assertEquals("Personal Universidad", nombres.getItem(0) + " " + nombres.getItem(1));
		// clickOnItem picks the calendar by position; the wait then ends on the events-updated
		// toast.
		org.robolectric.Shadows.shadowOf(calendarios).clickOnItem(calendario);
		assertTrue(Fixtures.waitUntil(() -> horario.getString(R.string.cv_horarios_EventosActualizados).equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	/** Filas de la lista: cabeceras y clases, con los textos de cada fila */
	private static List<String> filas(Activity activity) {
		ListView lista = (ListView) activity.findViewById(android.R.id.list);
		List<String> filas = new ArrayList<String>();
		// Each row is built anew with a null convertView, so no view is reused between positions.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			StringBuilder fila = new StringBuilder();
			textos(lista.getAdapter().getView(i, null, lista), fila);
			filas.add(fila.toString());
		}
		return filas;
	}

	private static void textos(View view, StringBuilder out) {
		// Empty TextViews add nothing, so a row with missing fields joins the remaining texts with
		// single spaces; texts are gathered depth first, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				textos(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Filas de una tabla del calendario sustituto, por orden de inserción */
	private static List<String> lee(String tabla, String columnas) {
		List<String> filas = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.android.calendar/" + tabla), columnas.split(", "), null, null, "_id");
		while (c.moveToNext()) {
			StringBuilder fila = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Each column is read as a string and joined with |, so times and numbers are
				// compared as their decimal text.
				fila.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			filas.add(fila.toString());
		}
		c.close();
		return filas;
	}

	private static long hora(int anyo, int mes, int dia, int h, int m) {
		// Months are 1-based here: hora(2013, 9, 16, 9, 0) is 16 September at 09:00 in Madrid,
		// which is 07:00 UTC under summer time, returned as epoch milliseconds.
		return ZonedDateTime.of(anyo, mes, dia, h, m, 0, 0, ZoneId.of("Europe/Madrid")).toInstant().toEpochMilli();
	}

	private static String corta(int anyo, int mes, int dia) {
		Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("Europe/Madrid"));
		// clear() zeroes the time fields, so the date is taken at midnight in Madrid and then
		// formatted in the default locale's short style in the same zone.
		cal.clear();
		cal.set(anyo, mes, dia);
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		df.setTimeZone(cal.getTimeZone());
		return df.format(cal.getTime());
	}
}
