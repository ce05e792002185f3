package es.ua.iua.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.PerfilDomain;

/**
 * Tab container for the tutoring list of one academic year. It holds an "all" tab and a "pending"
 * tab, refreshes the data in the background and keeps the pending-tutorías notification in step
 * with the model.
 */
public class CVTutoriasTabActivity extends MainMenuTabActivity {

	// Identificador de la notificación de tutorías pendientes
	public static final int NOTIFICACION_TUTORIAS_PENDIENTES_ID = 1;

	/**
	 * Intent extra carrying the starting year of the academic year. It is read here and passed on
	 * to the tabs and to the new-tutoría screen.
	 */
	public static final String PARAM_CURSO = "curso";

	private static final String TAB_SPEC_TODAS = "todas";
	private static final String TAB_SPEC_SIN_CONTESTAR = "sinContestar";

	// Curso académico
	CursoAcademico curso;
	
	// Referencia a la tarea asíncrona de actualización
	CVTutoriasTask task;
	// Receptor para petición de actualización
	ReceptorPeticionActualizacion receptor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activamos el título personalizado (con su propia barra de progreso)
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.cv_tutorias_tabs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cv_tutorias_title);

		// Asignamos el contenido del título personalizado
		TextView tvTitulo = (TextView) findViewById(R.id.cv_tutorias_title_tvTitle);
		tvTitulo.setText(getTitle());

		// Creación de CV Tutorías
		TabHost tabHost;
		Resources res;

		res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost

		// Determinación del curso
		curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,
				new CursoAcademico().getAnyoComienzo()));
		
		// Primer tab (lista de todas las tutorías)
		Intent intent = new Intent().setClass(this, CVTutoriasListaActivity.class);
		// The list activity reads "todas" and "curso" under these literal keys, so they must match
		// there.
		intent.putExtra("todas", true);
		intent.putExtra("curso", curso.getAnyoComienzo());
		TabHost.TabSpec spec = tabHost
				.newTabSpec(TAB_SPEC_TODAS)
				.setIndicator(getString(R.string.cv_tutorias_TodasSC),
						res.getDrawable(R.drawable.ic_tab_tutorias))
				.setContent(intent);
		tabHost.addTab(spec);

		// Segundo tab (tutorías sin contestar/leer según el perfil)
		intent = new Intent().setClass(this, CVTutoriasListaActivity.class);
		intent.putExtra("todas", false);
		intent.putExtra("curso", curso.getAnyoComienzo());
		
		// Default used when the profile is neither PDI nor ALUMNO, because the switch has no
		// default branch.
		int idTabPendientes = R.string.cv_tutorias_SinContestarSC;
		// PDI users see unanswered tutorías and ALUMNO users see unread ones, so only the label of
		// the second tab changes with the profile.
		switch (ModelFactory.getInstance().getCVModel().getPerfilActual().getPerfil()) {
		case PDI:
			idTabPendientes = R.string.cv_tutorias_SinContestarSC;
			break;
		case ALUMNO:
			idTabPendientes = R.string.cv_tutorias_SinLeerSC;
			break;
		}

		spec = tabHost
				.newTabSpec(TAB_SPEC_SIN_CONTESTAR)
				.setIndicator(getString(idTabPendientes),
						res.getDrawable(R.drawable.ic_tab_tutorias))
				.setContent(intent);
		tabHost.addTab(spec);

		// Dejamos el foco en la pestaña general
		tabHost.setCurrentTab(1);
		// Selecting tab 1 first makes the TabHost create that tab's activity now instead of on
		// first click. Switching back leaves the general tab in front.
		tabHost.setCurrentTab(0);

		// Determinación del botón de actualización
		Button bRefresh = (Button) findViewById(R.id.cv_tutorias_title_bRefresh);
		bRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actualizarTutorias();
			}
		});

		// Determinación del botón de creación de tutoría
		Button bNuevaTutoria = (Button) findViewById(R.id.cv_tutorias_title_bNueva);
		bNuevaTutoria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CVTutoriasTabActivity.this,
						CVTutoriaNuevaActivity.class);
				intent.putExtra(CVTutoriasTabActivity.PARAM_CURSO,
						curso.getAnyoComienzo());
				startActivity(intent);
			}
		});

		// Creamos el receptor de la petición de actualización
		IntentFilter filter = new IntentFilter();
		// This same action is broadcast by the task when a refresh succeeds. The tab activities
		// are expected to listen for it too.
		filter.addAction("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS");
		// registramos el receptor de eventos
		receptor = new ReceptorPeticionActualizacion();
		// Registered for the whole life of the activity and released only in onDestroy. Broadcasts
		// keep arriving while the activity is paused.
		registerReceiver(receptor, filter);

		// Comenzamos actualizando los tutorías
		actualizarTutorias();
	}

	/**
	 * Unregisters the receiver exactly once. Clearing the field stops a second call from
	 * unregistering twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receptor != null) {
			unregisterReceiver(receptor);
			receptor = null;
		}
	}

	/**
	 * Método para mostrar la barra de progreso personalizada
	 * 
	 * @param visible
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		// Both views live in the custom title layout, so they exist only after setFeatureInt in
		// onCreate.
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.cv_tutorias_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.cv_tutorias_title_bRefresh);
		// The refresh button is hidden while loading, so the user cannot start an overlapping
		// refresh from the title bar.
		if (visible) {
			// La barra de progreso debe estar visible, el botón de refresco no
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);

			// Mandamos un evento al receptor de las pestañas para que vaya
			// desactivando los botones de crear tutoría...
			Intent intent = new Intent();
			// The tabs use START and FINISH broadcasts to disable and re-enable their own create
			// buttons. Every START needs a matching FINISH, which onPostExecute and onCancelled
			// both send.
			intent.setAction("es.ua.iua.android.cv.tutorias.lista.START_LOADING_TUTORIAS");
			sendBroadcast(intent);
		} else {
			// La barra de progreso no debe estar visible, el botón de refresco
			// sí
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			
			// Mandamos un evento al receptor de las pestañas para que vaya
			// activando los botones de crear tutoría...
			Intent intent = new Intent();
			intent.setAction("es.ua.iua.android.cv.tutorias.lista.FINISH_LOADING_TUTORIAS");
			sendBroadcast(intent);
		}
	}

	/**
	 * Método para mostrar mensajes sobre el número de notificaciones pendientes
	 * y configurar la barra de notificación
	 * 
	 * @param usarToast
	 *            Para indicar si también se deben mostrar los mensajes a través
	 *            de toast
	 */
	private void muestraNotificacion(boolean usarToast) {

		// Obtención del administrador de notificaciones
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Obtención del número de tutorías recibidas en el curso académico
		// seleccionado
		CVModel model = ModelFactory.getInstance().getCVModel();
		// The false argument counts every tutoría of the year; true, used below, counts only the
		// pending ones.
		int numTutoriasTotal = model.getNumeroTutorias(this, curso, false);
		String mensajeTotal = null;

		// With no tutorías a toast is always shown, even when usarToast is false, and any earlier
		// notification is removed.
		if (numTutoriasTotal == 0) {
			String mensaje = getString(R.string.cv_tutorias_SinTutorias, curso.toString());
			Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
			// Cancelamos la notificación
			notificationManager.cancel(NOTIFICACION_TUTORIAS_PENDIENTES_ID);
		} else {
			// Obtención del número de tutorías sin leer o contestar en el curso
			// académico seleccionado
			PerfilDomain.Perfil perfil = model.getPerfilActual().getPerfil();
			// Asked only when the total is non-zero, so an empty year costs a single count query.
			int numTutoriasPendientes = model.getNumeroTutorias(this, curso, true);
			String mensajePendientes = null;
	
			// Preparación del mensaje sobre el número de tutorías recibidas
			if (perfil == PerfilDomain.Perfil.PDI) {
				// Mensaje sobre el número de tutorías sin contestar
				if (numTutoriasPendientes == 1) {
					// With 0 pending, mensajePendientes stays null, and both the toast and the
					// notification depend on it being non-null or the count being positive.
					mensajePendientes = getString(R.string.cv_tutorias_TutoriaSinContestar, numTutoriasPendientes);
				} else if (numTutoriasPendientes > 1) {
					mensajePendientes = getString(R.string.cv_tutorias_TutoriasSinContestar, numTutoriasPendientes);
				}
				// Mensaje sobre el número de tutorías recibidas
				if (numTutoriasTotal == 1) {
					mensajeTotal = getString(R.string.cv_tutorias_TutoriaRecibida, numTutoriasTotal);
				}
				else {
					mensajeTotal = getString(R.string.cv_tutorias_TutoriasRecibidas, numTutoriasTotal);
				}
			} else if (perfil == PerfilDomain.Perfil.ALUMNO) {
				// Mensaje sobre el número de tutorías sin leer
				if (numTutoriasPendientes == 1) {
					mensajePendientes = getString(R.string.cv_tutorias_TutoriaSinLeer, numTutoriasPendientes);
				} else if (numTutoriasPendientes > 1) {
					mensajePendientes = getString(R.string.cv_tutorias_TutoriasSinLeer, numTutoriasPendientes);
				}
	
				// Mensaje sobre el número de tutorías recibidas
				if (numTutoriasTotal == 1) {
					mensajeTotal = getString(R.string.cv_tutorias_TutoriaRealizada, numTutoriasTotal);
				}
				else {
					mensajeTotal = getString(R.string.cv_tutorias_TutoriasRealizadas, numTutoriasTotal);
				}
			}
			// Toasts appear only for refreshes started by this screen's task. Other senders of
			// UPDATE_TUTORIAS leave the extra off and update only the notification.
			if (usarToast) {
				// Cargamos el mensaje sobre el número de tutorías recibidas
				if (mensajeTotal != null) {
					Toast.makeText(this, mensajeTotal, Toast.LENGTH_LONG).show();
				}
				// Cargamos el mensaje sobre el número de tutorías pendientes
				if (mensajePendientes != null) {
					Toast.makeText(this, mensajePendientes, Toast.LENGTH_LONG).show();
				}
			}
	
			// The notification always uses the same id, so each refresh replaces the previous one
			// instead of stacking, and it is cancelled once nothing is pending.
			if (numTutoriasPendientes > 0) {
				// Creación del intent para la notificación
				Intent intentNotificacion = new Intent(this, CVAccesoActivity.class);
				intentNotificacion.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	
				// Request code 0 with no flags means every call matches the same PendingIntent for
				// CVAccesoActivity.
				PendingIntent piNotificacion = PendingIntent.getActivity(this, 0, intentNotificacion, 0);
	
				// Creación de la notificación
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				Notification notification = builder
						.setContentIntent(piNotificacion)
						.setSmallIcon(R.drawable.icon)
						.setTicker(mensajePendientes)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(mensajePendientes)
						.build();
	
				// Notificación iniciada al administrador
				notificationManager.notify(NOTIFICACION_TUTORIAS_PENDIENTES_ID, notification);
			} else {
				// Cancelamos la notificación
				notificationManager.cancel(NOTIFICACION_TUTORIAS_PENDIENTES_ID);
			}
		}
	}

	/**
	 * Método para actualizar las pestañas de tutorías
	 */
	private void actualizarTutorias() {

		// Starts at most one refresh at a time. A call made while the task is pending or running
		// is ignored, not queued.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			// Inicialización de la tarea asíncrona para la carga de tutorías
			task = (CVTutoriasTask) new CVTutoriasTask().execute();
		}
	}

	/**
	 * Implementación de la tarea asíncrona para la actualización de tutorías
	 */
	class CVTutoriasTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Runs off the UI thread. A ModelException becomes false, so onPostExecute skips the
		 * update broadcast and only hides the progress bar.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Obtenemos la referencia al modelo del CV
			CVModel model = ModelFactory.getInstance().getCVModel();
			Boolean b;
			
			try {
				b = model.actualizarTutorias(curso, CVTutoriasTabActivity.this);
			} catch (ModelException e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Activamos la barra de progreso
			setCustomProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Desactivamos la barra de progreso
			setCustomProgressBarIndeterminateVisibility(false);
			// On success the list is not touched directly. The broadcast reaches the tabs and this
			// activity's own receiver, which then shows the toasts and the notification.
			if (result) {
				// Lanzamos evento a las pestañas para que sea el receptor el
				// que actualice la lista
				Intent intent = new Intent();
				intent.setAction("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS");
				intent.putExtra("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS_EXTRA_TOAST", true);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Receptor para manejo de actualización 
	 */
	class ReceptorPeticionActualizacion extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action. The check also keeps the receiver correct if
			// more actions are added later.
			if (intent.getAction().equals("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS")) {
				boolean usarToast = intent.getBooleanExtra("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS_EXTRA_TOAST", false);
				muestraNotificacion(usarToast);
			}
		}
	}
}
