/*
 * This activity shows one course's class timetable, either as a whole-course list grouped by
 * subject or as a single week grouped by day, and can copy it into a device calendar as weekly
 * repeating events. CVHorarioTask first loads locally and, when that read gives nothing or there
 * is no cache, loads again remotely; each non-null result replaces listaHorarios and is redrawn
 * through actualizarRangoSeleccionado. selectedDate holds a day inside the shown week and is moved
 * by the previous/next buttons and the date dialog, while the ViewSwitcher's current child picks
 * the list mode. Adding events finds the calendar provider's base URI, lets the user pick a
 * calendar, then AddToCalendarTask inserts one event per timetable entry.
 */
package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.HorarioDomain;
import es.ua.iua.android.view.adapter.HorariosAdapter;
import es.ua.iua.android.view.adapter.HorariosFechaAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CVHorarioActivity extends MainMenuActivity {

	/**
	 * Intent extra with the course start year; when it is absent, the start year of a
	 * default-constructed CursoAcademico is used.
	 */
	public static final String PARAM_CURSO = "curso";

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_CONFIRM_ADD_TO_CALENDAR = 1;
	private static final int DIALOG_SELECT_DATE = 2;

	CursoAcademico curso;
	/**
	 * Stays null until a load returns a non-null list; the add-events button and both redraw paths
	 * check it before use.
	 */
	List<HorarioDomain> listaHorarios = null;
	/**
	 * Set by agregarEventos before any insert; agregarEvento appends "events" and "reminders" to
	 * it, so it must end with a slash.
	 */
	String calendarUriBase = null;
	/**
	 * Created in onCreate before any button can be pressed; it may hold any weekday, and the
	 * Monday is worked out again on every redraw.
	 */
	Calendar selectedDate;
	
	/**
	 * True from a load task's onPreExecute until its onPostExecute or onCancelled; it blocks a
	 * second manual refresh and keeps the "loading" empty text from being overwritten.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or Android rejects
		// the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cv_horarios);
		// After the content is set, this fills the custom title bar with general_title, which
		// holds the title text, refresh button and progress bar used below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);

		TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
		tvTitulo.setText(getTitle());

		// Recuperar parámetros
		curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO, new CursoAcademico().getAnyoComienzo()));

		// Vista a mostrar cuando la lista está vacía
		ListView lvHorarios = (ListView) findViewById(android.R.id.list);
		View emptyView = findViewById(android.R.id.empty);
		lvHorarios.setEmptyView(emptyView);
		
		// Navigation
		final ViewSwitcher vsHorarios = (ViewSwitcher) findViewById(R.id.cv_horario_vsBotonesHorarios);
		Button bAgregarEventos = (Button) findViewById(R.id.cv_horarios_bAgregarEventos);
		bAgregarEventos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The confirm dialog only opens once a timetable has been loaded.
				if (listaHorarios != null)
					showDialog(DIALOG_CONFIRM_ADD_TO_CALENDAR);
			}
		});
		ImageButton bPrevio = (ImageButton) findViewById(R.id.cv_horarios_bPrevio);
		bPrevio.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Moves back one week; the redraw works out that week's Monday from the new date.
				selectedDate.add(Calendar.DAY_OF_MONTH, -7);
				actualizarRangoSeleccionado();
			}
		});
		ImageButton bSiguiente = (ImageButton) findViewById(R.id.cv_horarios_bSiguiente);
		bSiguiente.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				selectedDate.add(Calendar.DAY_OF_MONTH, 7);
				actualizarRangoSeleccionado();
			}
		});
		Button bRangos = (Button) findViewById(R.id.cv_horarios_bRangos);
		bRangos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// showNext flips between the two children, so the redraw follows whichever mode is
				// now current.
				vsHorarios.showNext();
				actualizarRangoSeleccionado();
			}
		});
		Button bSemana = (Button) findViewById(R.id.cv_horarios_bSemana);
		bSemana.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same flip as bRangos, followed by a redraw for the newly shown child.
				vsHorarios.showNext();
				
				actualizarRangoSeleccionado();
			}
		});
		Button bFechas = (Button) findViewById(R.id.cv_horarios_bFechas);
		bFechas.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The dialog is built on first use and then reused; onPrepareDialog syncs its date
				// each time it opens.
				showDialog(DIALOG_SELECT_DATE);
			}
		});
		
		// Weekly view
		selectedDate = Calendar.getInstance(PublicModel.getZonaHorariaUA());
		// The week view starts at the Monday that the model returns for today in the UA time zone.
		Date lunes = ModelFactory.getInstance().getCVModel().obtenerDiaSemana(selectedDate.getTime(), Calendar.MONDAY);
		selectedDate.setTime(lunes);
		// Both the 12-hour and 24-hour fields are cleared, with minutes, seconds and milliseconds,
		// so the current time of day is not carried into the stored date.
		selectedDate.clear(Calendar.HOUR);
		selectedDate.clear(Calendar.HOUR_OF_DAY);
		selectedDate.clear(Calendar.MINUTE);
		selectedDate.clear(Calendar.SECOND);
		selectedDate.clear(Calendar.MILLISECOND);

		// On this first call listaHorarios is still null, so only the date button text is set.
		actualizarRangoSeleccionado();
		
		// Botón para refrescar manualmente
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		bRefresh.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Ignores the click while a load is running, so two tasks never write
				// listaHorarios at once.
				if (!isLoading) {
					new CVHorarioTask(true).execute();			
				}
			}
		});

		// Lanzar tarea de carga lista
		new CVHorarioTask(false).execute();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CONFIRM_ADD_TO_CALENDAR: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.cv_horarios_DeseaAgregarEventos).setTitle(
					R.string.cv_horarios_Confirme).setPositiveButton(R.string.cv_horarios_Si,
					new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Reads listaHorarios when the user confirms, so it uses the
									// list that is loaded at that moment.
									agregarEventos(listaHorarios);
								}
					}).setNegativeButton(R.string.cv_horarios_No, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel dialog
								dialog.cancel();
							}
					});

			dialog = builder.create();
			break;
		}
		case DIALOG_SELECT_DATE: {
			// Picking a date writes year, month and day into selectedDate and keeps its time
			// fields; the redraw then moves to the Monday of that week.
			dialog = new LimitedDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					selectedDate.set(Calendar.YEAR, year);
					selectedDate.set(Calendar.MONTH, monthOfYear);
					selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					actualizarRangoSeleccionado();
					
				}
			}, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate
					.get(Calendar.DAY_OF_MONTH));
			break;
		}
		default: {
			// Any other id is handled by the parent activity.
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The date dialog is created once; each time it opens it shows the week now selected.
		if (id == DIALOG_SELECT_DATE) {
			((DatePickerDialog) dialog).updateDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
					selectedDate.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Switches the title bar between spinner and refresh button, swaps the empty-list spinner and
	 * text, and sets isLoading to match.
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);

		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.cv_horarios_CargandoHorarios);
			isLoading = true;
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
			((TextView)findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.general_ListaVacia);
			isLoading = false;
		}
	}

	private void actualizaListaHorariosCurso() {
		ListView list = (ListView) findViewById(android.R.id.list);
		TextView empty = (TextView) findViewById(R.id.general_lista_tvListaVacia);

		SeparatedListAdapter adapter = new SeparatedListAdapter(this, R.layout.cv_horarios_header,
				R.id.cv_horarios_header_tvTitulo);
		// clasificaHorarios groups the entries by a key that becomes the section title; each group
		// gets its own HorariosAdapter section, in the map's key order.
		Map<String, List<HorarioDomain>> clasificados = ModelFactory.getInstance().getCVModel().clasificaHorarios(
				listaHorarios);
		for (String asignatura : clasificados.keySet()) {
			List<HorarioDomain> horarios = clasificados.get(asignatura);
			adapter.addSection(asignatura, new HorariosAdapter(this, horarios));
		}

		// While loading, the "loading" text set by setCustomProgressBarIndeterminateVisibility is
		// kept.
		if (!isLoading) {
			String mensajeVacio = getString(R.string.cv_horarios_SinHorariosCurso, curso.toString());
			empty.setText(mensajeVacio);
		}
		
		// A new adapter is built and set on every call, replacing the previous one.
		list.setAdapter(adapter);

	}
	
	private void actualizaListaHorariosRango(Date ini, Date fin) {
		ListView list = (ListView) findViewById(android.R.id.list);
		TextView empty = (TextView) findViewById(R.id.general_lista_tvListaVacia);

		SeparatedListAdapter adapter = new SeparatedListAdapter(this, R.layout.cv_horarios_header,
				R.id.cv_horarios_header_tvTitulo);
		// filtraHorarios receives the week bounds and returns the entries keyed by a day string.
		Map<String, List<HorarioDomain>> clasificados = ModelFactory.getInstance().getCVModel().filtraHorarios(
				listaHorarios, ini, fin);
		
		DateFormat sdfImprimible = DateFormat.getDateInstance(DateFormat.FULL);
		sdfImprimible.setTimeZone(PublicModel.getZonaHorariaUA());
		
		// Each key is read as yyyy/MM/dd in the UA time zone and printed back in the locale's full
		// date format; if it cannot be parsed, the raw key is used as the title.
		for (String dia : clasificados.keySet()) {
			List<HorarioDomain> horarios = clasificados.get(dia);
			
			String tituloSeccion = null;
			try {
				SimpleDateFormat sdfSeccion = new SimpleDateFormat("yyyy/MM/dd");
				sdfSeccion.setTimeZone(PublicModel.getZonaHorariaUA());
				Date fecha = sdfSeccion.parse(dia);
				tituloSeccion = sdfImprimible.format(fecha);
			}catch (ParseException e) {
				tituloSeccion = dia;
			}
			adapter.addSection(tituloSeccion, new HorariosFechaAdapter(this, horarios));
		}

		if (!isLoading) {
			Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());
			cal.setTime(ini);
			// The message covers ini to ini + 6 days, Monday to Sunday, while the range passed in
			// ends at ini + 7.
			cal.add(Calendar.DAY_OF_MONTH, 6);
			Date ultimoDiaSemana = cal.getTime();
			String mensajeVacio = getString(R.string.cv_horarios_SinHorariosSemana, sdfImprimible.format(ini), sdfImprimible.format(ultimoDiaSemana));
			empty.setText(mensajeVacio);
		}
		
		list.setAdapter(adapter);
	}

	private void actualizarRangoSeleccionado() {
		ViewSwitcher vsHorarios = (ViewSwitcher) findViewById(R.id.cv_horario_vsBotonesHorarios);
		Button bFechas = (Button) findViewById(R.id.cv_horarios_bFechas);
		// The week mode is chosen when the switcher shows the llSemanas child; any other child
		// gets the whole-course list.
		if (vsHorarios.getCurrentView().getId() == R.id.cv_horarios_llSemanas) {
			// Establecemos el texto del botón con el inicio del rango y
			// actualizamos el listado

			Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());
			cal.setTime(selectedDate.getTime());
			cal.clear(Calendar.HOUR);
			cal.clear(Calendar.HOUR_OF_DAY);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);

			// The week start comes from selectedDate, so any weekday picked in the dialog resolves
			// to its Monday.
			Date ini = ModelFactory.getInstance().getCVModel().obtenerDiaSemana(selectedDate.getTime(),
					Calendar.MONDAY);
			cal.setTime(ini);
			// The range end is the following Monday, seven days after ini.
			cal.add(Calendar.DAY_OF_MONTH, 7);
			Date fin = cal.getTime();
			
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT);	
			sdf.setTimeZone(PublicModel.getZonaHorariaUA());
			
			bFechas.setText(sdf.format(ini));

			// Before the first load only the button text changes.
			if (listaHorarios != null) {
				actualizaListaHorariosRango(ini, fin);
			}
		} else {
			// Actualizamos el listado entero
			if (listaHorarios != null) {
				actualizaListaHorariosCurso();
			}
		}
	}

	/**
	 * Builds one row for the calendar provider's events table and, when reminders are enabled in
	 * the inherited config, one row for its reminders table.
	 */
	private void agregarEvento(HorarioDomain evento, int idCalendario) {
		ContentResolver cr = getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", idCalendario);

		cv.put("title", evento.getNombreAsignatura());
		cv.put("description", evento.getModoCodAsignatura());
		cv.put("eventLocation", evento.getNombreAula());

		cv.put("hasAlarm", 0);

		// Calculamos la fecha/hora de inicio de primera clase
		// Movemos la fecha de inicio según el primer día que coincide con
		// el día de la semana y la ponemos a la hora:minutos indicados
		// por el evento
		Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());
		cal.setTime(evento.getFechaIni());
		// Steps forward from fechaIni to the first day matching getCodDiaSemana, which must be a
		// Calendar DAY_OF_WEEK value (1–7) or no day ever matches; a Wednesday start for a Monday
		// class adds five days.
		while (cal.get(Calendar.DAY_OF_WEEK) != evento.getCodDiaSemana()) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		cal.set(Calendar.HOUR_OF_DAY, evento.getHoraIni());
		cal.set(Calendar.MINUTE, evento.getMinutoIni());
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		Date dtStart = cal.getTime();

		// Si la hora de fin es menor que la de inicio la incrementamos
		// en 1 día
		if ((evento.getHoraFin() < evento.getHoraIni())
				|| ((evento.getHoraIni() == evento.getHoraFin()) && (evento.getMinutoFin() < evento.getMinutoIni()))) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Ponemos la fecha/hora de fin de la primera clase
		cal.set(Calendar.HOUR_OF_DAY, evento.getHoraFin());
		cal.set(Calendar.MINUTE, evento.getMinutoFin());

		Date dtEnd = cal.getTime();

		// Calculamos duración en minutos
		int duracionMinutos = (int) ((dtEnd.getTime() - dtStart.getTime()) / (1000 * 60));
		String duracion = "P" + duracionMinutos + "M";

		cal.setTime(evento.getFechaFin());		
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
		// UNTIL is fechaFin's date in the UA zone followed by the fixed suffix T235959Z.
		String until = dateFormat.format(cal.getTime()) + "T235959Z";

		cv.put("eventTimezone", "Europe/Madrid");
		cv.put("dtstart", dtStart.getTime());
		cv.put("duration", duracion);
		// The first occurrence repeats weekly until that UNTIL value.
		cv.put("rrule", "FREQ=WEEKLY;UNTIL=" + until);
		cv.put("hasAlarm", (config.getProgramarAvisos() ? 1 : 0));

		Uri newEvent = null;
		// A failed insert leaves newEvent null, so the entry is skipped with no reminder and no
		// error reaches the caller.
		try {
			newEvent = cr.insert(Uri.parse(calendarUriBase + "events"), cv);
		} catch (Exception e) {
			newEvent = null;
		}
		// The new event's id is the last segment of the returned URI, and the reminder row points
		// at it with the lead time in minutes from the config.
		if ((newEvent != null) && config.getProgramarAvisos()) {
			long id = ContentUris.parseId(newEvent);
			ContentValues values = new ContentValues();
			values.put("event_id", id);
			values.put("method", 1);
			values.put("minutes", config.getProgramarAvisosAntelacion());
			try {
				cr.insert(Uri.parse(calendarUriBase + "reminders"), values);
			} catch (Exception e) {
			}
		}
	}

	private void agregarEventos(final List<HorarioDomain> horarios) {
		// Queremos obtener el identificador del calendario en el que incluir
		// el horario.
		// Para ello tenemos que recuperar los calendarios del dispositivo

		ContentResolver cr = getContentResolver();
		Cursor cursor = null;

		// Consideraremos estas dos posibles url base para el contentprovider
		// de calendarios. Dependerá de la versión de Android si funciona una u
		// otra
		calendarUriBase = getCalendarUriBase();

		if (calendarUriBase != null) {

			// The calendars table is queried with the "displayname" column first and with
			// "calendar_displayName" only if that gives no cursor.
			try {
				cursor = cr.query(Uri.parse(calendarUriBase + "calendars"), new String[] { "_id", "displayname" }, null,
						null, null);
			} catch (Exception nuller) {
			}
			if (cursor == null) {
				try {
					cursor = cr.query(Uri.parse(calendarUriBase + "calendars"), new String[] { "_id",
							"calendar_displayName" }, null, null, null);
				} catch (Exception nuller) {
				}
			}
		}
		// At least one calendar row is needed to offer a choice.
		if ((cursor != null) && cursor.moveToFirst()) {
			// Los cargamos en una caja de diálogo
			final String[] calNames = new String[cursor.getCount()]; // guardamos los nombres para la caja de opciones
			final int[] calIds = new int[cursor.getCount()]; // guardamos los id para localizar los calendarios

			for (int i = 0; i < calNames.length; i++) {
				// _id is read as a string and parsed to int.
				calIds[i] = Integer.parseInt(cursor.getString(0));
				calNames[i] = cursor.getString(1);
				cursor.moveToNext();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Configuramos el título del cuadro de diálogo
			builder.setTitle(R.string.cv_horarios_SeleccioneCalendario)
			// Añadimos los nombres de los calendarios a mostrar
					.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which nos devuelve el índice del elemento
							// seleccionado
							new AddToCalendarTask().execute(calIds[which]);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.setOwnerActivity(this);
			alert.show();

		} else {
			// Shown when no provider answered, neither query worked, or no calendar exists.
			Toast toast = Toast.makeText(this, R.string.cv_horarios_EventosNoActualizados, Toast.LENGTH_LONG);
			toast.show();
		}

		// The cursor can be closed here because the dialog only uses the copied arrays.
		if (cursor != null)
			cursor.close();

	}

	/**
	 * Probes the older "calendar" authority first, then "com.android.calendar"; the first whose
	 * query returns a cursor decides the base, and null is returned when neither does.
	 */
	private String getCalendarUriBase() {
		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			// managedQuery ties the cursor's lifecycle to this activity.
			managedCursor = managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			// no calendar access
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = managedQuery(calendars, null, null, null, null);
			} catch (Exception e) {
				// no calendar access
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}
		return calendarUriBase;
	}

	/**
	 * Tarea que añade los horarios al calendario seleccionado
	 */
	class AddToCalendarTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Inserts one event per entry of listaHorarios off the UI thread; any exception stops
			// the loop and returns false, and events already inserted stay.
			try {
				int id = params[0];
				final List<HorarioDomain> horarios = listaHorarios;
				for (HorarioDomain evento : horarios) {
					agregarEvento(evento, id);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onCancelled() {
			// Cancelling re-enables the button that onPreExecute disabled.
			super.onCancelled();
			Button bAgregarEventos = (Button) findViewById(R.id.cv_horarios_bAgregarEventos);
			bAgregarEventos.setEnabled(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A true result only means the loop finished; single insert failures are swallowed
			// inside agregarEvento.
			if (result) {
				Toast toast = Toast.makeText(CVHorarioActivity.this, R.string.cv_horarios_EventosActualizados,
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(CVHorarioActivity.this, R.string.cv_horarios_EventosNoActualizados,
						Toast.LENGTH_LONG);
				toast.show();
			}
			Button bAgregarEventos = (Button) findViewById(R.id.cv_horarios_bAgregarEventos);
			bAgregarEventos.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Button bAgregarEventos = (Button) findViewById(R.id.cv_horarios_bAgregarEventos);
			// Disabled while inserting, so a second run cannot add the events twice.
			bAgregarEventos.setEnabled(false);
		}

	}

	/**
	 * Tarea de carga de horarios
	 */
	class CVHorarioTask extends AsyncTask<String, Integer, List<HorarioDomain>> {

		/**
		 * Message of the last ModelException, reset at the start of each run.
		 */
		String accessFailure = null;
		/**
		 * True calls actualizarHorarios, false calls getHorarios on the model.
		 */
		boolean remote;
		
		CVHorarioTask(boolean remote) {
			this.remote = remote;
		}
		
		@Override
		protected List<HorarioDomain> doInBackground(String... params) {
			CVModel model = ModelFactory.getInstance().getCVModel();
			List<HorarioDomain> list = null;
			try {
				accessFailure = null;
				list = remote ? model.actualizarHorarios(curso, CVHorarioActivity.this) : model.getHorarios(curso, CVHorarioActivity.this);
			} catch (ModelException e) {
				accessFailure = e.getMessage();
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(List<HorarioDomain> result) {
			super.onPostExecute(result);
			
			setCustomProgressBarIndeterminateVisibility(false);
			
			// A null result keeps the previous list on screen.
			if (result != null) {
				listaHorarios = result;
				actualizarRangoSeleccionado();
			}
			
			if (!remote) {
				try {
					// A remote load follows when the local list is null or empty or
					// hayCacheHorarios says there is no cache; if that check throws, no remote
					// load starts.
					if (result == null || result.size() <= 0 || !ModelFactory.getInstance().getCVModel().hayCacheHorarios(curso, CVHorarioActivity.this)) {
						// Ejecutamos lectura remota si no hay cache o ha fallado la lectura local
						new CVHorarioTask(true).execute();
					}
				} catch (ModelException e) {
				}
			} else {
				// After a remote load, a missing or empty timetable gets one toast, and a null
				// result adds a service-error toast.
				if (listaHorarios == null || listaHorarios.isEmpty()) {
					Toast toast = Toast.makeText(CVHorarioActivity.this, R.string.cv_horarios_SinHorario,
							Toast.LENGTH_LONG);
					toast.show();
				}
				if (result == null) {
					Toast toast = Toast.makeText(CVHorarioActivity.this, R.string.general_ErrorServicio,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}

	}

	class LimitedDatePickerDialog extends DatePickerDialog {

		public LimitedDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// Keeps the picker's year within the course's start and end years while month and day
			// stay as chosen; for a course spanning N and N+1, scrolling to N+2 snaps back to N+1.
			if (year > curso.getAnyoFin()) {
				view.updateDate(curso.getAnyoFin(), monthOfYear, dayOfMonth);
			} else if (year < curso.getAnyoComienzo()) {
				view.updateDate(curso.getAnyoComienzo(), monthOfYear, dayOfMonth);
			}
		}
	}
}
