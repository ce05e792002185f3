package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;
import es.ua.iua.android.view.adapter.TutoriasCursorAdapter;
import es.ua.iua.android.view.async.GestorImagenes;

/**
 * Lists the tutoring questions for one academic year from a managed Cursor, optionally only
 * pending ones, and refreshes itself on broadcasts sent under the ACTION_ constants below.
 */
public class CVTutoriasListaActivity extends MainMenuActivity {

	//Código para el intent que abrirá la actividad que muestra el detalle de una tutoria 
	public static final int REQUEST_CODE_UPDATE_TUTORIA = 1;
	/**
	 * Ids for showDialog and onCreateDialog; only need to be distinct.
	 */
	private static final int DIALOG_NO_USER = 0;
	private static final int DIALOG_ALERT_ERROR = 1;
	
	/* Parametros */
	//"todas" indica si se desean mostrar todas las tutorías o solamente aquellas
	//que cumplan el criterio, dependiendo del perfil que se trate (profesor/alumno)
	public static final String PARAM_TODAS = "todas";
	//"curso" indica curso académico actual
	public static final String PARAM_CURSO = "curso";
	
	//"ACTION_UPDATE_TUTORIAS" indica que se desea realizar la acción de actualizar la lista de tutorías
	public static final String ACTION_UPDATE_TUTORIAS = "es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS";
	//"ACTION_UPDATE_TUTORIAS_EXTRA_TOAST" (parámetro extra de ACTION_UPDATE_TUTORIAS) indica si se quiere enviar junto con la actualizacion
	//de las tutorías un mensaje de confirmación (string) para que muestre el Toast correspondiente
	public static final String ACTION_UPDATE_TUTORIAS_EXTRA_TOAST = "es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS_EXTRA_TOAST";	
	//"ACTION_INICIO_CARGA_TUTORIAS" indica el inicio de la carga de la lista de tutorías
	public static final String ACTION_INICIO_CARGA_TUTORIAS = "es.ua.iua.android.cv.tutorias.lista.START_LOADING_TUTORIAS";
	//"ACTION_FIN_CARGA_TUTORIAS" indica el fin de la carga de la lista de tutorías
	public static final String ACTION_FIN_CARGA_TUTORIAS = "es.ua.iua.android.cv.tutorias.lista.FINISH_LOADING_TUTORIAS";
	
	CursoAcademico curso;
	GestorImagenes gestorImagenes;
	
	//Indica si desean visualizar todas las tutorias pedidas(profesores y alumnos),
	//o solo las tutorias no contestadas por los profesores o no leidas por los alumnos.
	boolean soloPendientes;
	
	//Receptor de las peticiones de actualización de la lista de tutorías.
	ReceptorPeticionActualizacion receptor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_lista);
		
		//Recibimos la información necesaria a través del intent (curso y tipo de listado).
		soloPendientes = ! getIntent().getBooleanExtra(PARAM_TODAS, true);
		curso = new CursoAcademico(
				getIntent().getIntExtra(PARAM_CURSO,
						new CursoAcademico().getAnyoComienzo()));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//Al hacer clic sobre un elemento de la lista, se muestra la
				//actividad de la tutoría.
				verTutoria(position);				
			}
		});
		
		//Asignamos el mensaje a mostrar en caso de que la lista este vacia
		View emptyView = findViewById(android.R.id.empty);
		// setEmptyMessage reads the current profile and the flags set above, so it must run after
		// soloPendientes and curso are assigned.
		getListView().setEmptyView(emptyView);
		setEmptyMessage();
		// The loading bar starts hidden; the load-start broadcast shows it.
		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
		
		//Si todo va bien y disponemos de usuario logeado, cargamos la lista
		CVModel model = ModelFactory.getInstance().getCVModel();
		
		try {
			Cursor cursor = model.getTutorias(curso,
					soloPendientes,
					this);
			// The activity closes and requeries this cursor with its lifecycle; requery swaps the
			// managed cursor so only one is managed at a time.
			startManagingCursor(cursor);
			gestorImagenes = new GestorImagenes(this);
			TutoriasCursorAdapter sca = new TutoriasCursorAdapter(
					this,
					R.layout.cv_tutorias_fila,
					cursor,
					R.layout.cv_tutorias_header,
					R.id.cv_tutorias_header_tvTitulo,
					gestorImagenes);
			// The image manager needs the adapter to refresh rows once a picture arrives, and also
			// listens to scrolling to pause loading.
			gestorImagenes.setOwnerAdapter(sca);
			gestorImagenes.setNoImagenResId(R.drawable.nofoto);
			getListView().setOnScrollListener(gestorImagenes);
			setListAdapter(sca);
			// Only registered when the cursor loaded; without a user there is no adapter, and
			// onCreateContextMenu would fail on getListAdapter().
			registerForContextMenu(getListView());
		} catch (ModelException e) {
	    	//El mensaje de error es que no se ha logeado
	    	showDialog(DIALOG_NO_USER);			
		}
		//Preparamos el filtro para recibir peticiones de actualizacion de la
		//lista de tutorías.
		IntentFilter filter = new IntentFilter();
		//Para actualizar la lísta
		filter.addAction(ACTION_UPDATE_TUTORIAS);
		//Para avisar de que comienza la carga
		filter.addAction(ACTION_INICIO_CARGA_TUTORIAS);
		//Para avisar de que la carga ha terminado
		filter.addAction(ACTION_FIN_CARGA_TUTORIAS);
		//Creamos al receptor especifico que implementa nuestra política de
		//recepción de peticiones.
		receptor = new ReceptorPeticionActualizacion();
		// Registered even after the no-user dialog; onDestroy unregisters it, and receptor is
		// nulled so it is never unregistered twice.
		registerReceiver(receptor, filter);
	}
	/**
	 * gestorImagenes is null when the tutoring load failed in onCreate, hence the checks in these
	 * lifecycle methods.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != gestorImagenes) {
			gestorImagenes.pause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != gestorImagenes) {
			gestorImagenes.stop();
		}
		if (null != receptor) {
			unregisterReceiver(receptor);
			receptor = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (null != gestorImagenes) {
			gestorImagenes.resume();
		}
	}

	//Equivalente al getListAdapter de ListActivity:
	//obtiene el adaptador del ListView
	private ListAdapter getListAdapter() {
		return getListView().getAdapter();
	}
	//Equivalente al setListAdapter de ListActivity:
	//asigna el adaptador al ListView
	private void setListAdapter(ListAdapter sca) {
		getListView().setAdapter(sca);
	}
	//Creo un método que me permita acceder al ListView sobre el que
	//está articulado el activity, de la misma forma que se obtiene
	//getListAdapter o setListAdapter
	private ListView getListView(){
		return (ListView) findViewById(android.R.id.list);
	}
	private void setEmptyMessage(){
		TextView tvEmptyText = (TextView) findViewById(R.id.general_lista_tvListaVacia);

		//Asignamos el mensaje a mostrar en caso de que la lista este vacia
		String mensaje;
		CVModel model = ModelFactory.getInstance().getCVModel();		
		// Assumes a current profile exists; a null profile data object would throw here.
		DatosPerfilDomain datosPerfil = model.getPerfilActual();
		PerfilDomain.Perfil perfil = datosPerfil.getPerfil();

		// Full list uses the generic message; pending lists say unread for students and unanswered
		// for teaching staff. Any other profile falls back to the generic text.
		if (! soloPendientes){
			mensaje = getString(R.string.cv_tutorias_SinTutorias,
					curso.toString());
		}
		else if (perfil == PerfilDomain.Perfil.ALUMNO){
			mensaje = getString(R.string.cv_tutorias_SinTutoriasNoLeidas,
					curso.toString());
		}
		else if (perfil == PerfilDomain.Perfil.PDI){
			mensaje = getString(R.string.cv_tutorias_SinTutoriasNoContestadas,
					curso.toString());
		}
		else {
			//Situación extraña. Lo ponemos todo que no pasa nada.
			mensaje = getString(R.string.cv_tutorias_SinTutorias,
					curso.toString());
		}
		tvEmptyText.setText(mensaje);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
        AlertDialog ad = null;
        switch(id) {
        case DIALOG_NO_USER:
      	  AlertDialog.Builder builderNoUser = new AlertDialog.Builder(this);
      	  builderNoUser.setTitle(R.string.general_Error)
              		.setMessage(R.string.general_ErrorNoAutenticado)
              		 .setNeutralButton(R.string.general_Ok, new DialogInterface.OnClickListener() {
              			//Este evento se produce cuando se da al botón Ok.
              			public void onClick(DialogInterface dialog, int id) {
              				CVTutoriasListaActivity.this.finish();
              			}
              		});
        ad = builderNoUser.create();
  	break;
        case DIALOG_ALERT_ERROR:
      	  AlertDialog.Builder builderAlertError = new AlertDialog.Builder(this);
      	  builderAlertError.setTitle(R.string.cv_tutorias_EliminarError)
            		.setMessage(R.string.cv_tutorias_EliminarErrorTexto)
                   	 .setNeutralButton(R.string.cv_tutorias_EliminarErrorOk, new DialogInterface.OnClickListener() {
                   		//Este evento se produce cuando se da al botón Ok.
                   		public void onClick(DialogInterface dialog, int id) {
                   			dialog.dismiss();
                   		}
                   	});
              ad = builderAlertError.create();
            break;
        }
        return ad;
    }
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    // info.position indexes the adapter, which also holds header rows; the target methods
	    // ignore items that are not a TutoriaDomain.
	    switch (item.getItemId()) {
	        case R.id.cv_tutorias_lista_context_menu_itemVer:
	        	verTutoria(info.position);
	            return true;
	        case R.id.cv_tutorias_lista_context_menu_itemEditar:
	        	editarTutoria(info.position);
	            return true;
	        case R.id.cv_tutorias_lista_context_menu_itemEliminar:
	        	eliminarTutoria(info.position);
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.cv_tutorias_lista_context_menu, menu);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // Header rows return a non-TutoriaDomain item, so the menu then keeps no title.
	    Object o = getListAdapter().getItem(info.position);
	    if (o != null && o instanceof TutoriaDomain){
	    	TutoriaDomain td = (TutoriaDomain) o;
	    	menu.setHeaderTitle(td.getTituloTutoria());
	    }
	}
	/**
	 * Abre la tutoria seleccionada 
	 * @param position (número de la tutoria seleccionada)
	 */
	private void verTutoria(int position){
    	//Obtenemos el item, evaluamos si es nulo o no, verificamos el tipo,
    	//realizamos el "cast" y arrancamos la actividad adecuada.
    	Object o = getListAdapter().getItem(position);
	    if (o != null && o instanceof TutoriaDomain){
	    	TutoriaDomain tutoria = (TutoriaDomain) o;  
	    	
	    	Intent verTutoria = new Intent(this,CVTutoriaActivity.class);
	    	verTutoria.putExtra("tutoria", tutoria.getIdTutoria());
	    	// Both view and edit use the same request code; no onActivityResult handling is shown
	    	// here, and refreshes arrive through the update broadcast.
	    	startActivityForResult(verTutoria, REQUEST_CODE_UPDATE_TUTORIA);
	    }
	}	
	/**
	 * Edita la tutoria seleccionada 
	 * @param position (número de la tutoria seleccionada)
	 */
	private void editarTutoria(int position){
    	//Obtenemos el item, evaluamos si es nulo o no, verificamos el tipo,
    	//realizamos el "cast" y arrancamos la actividad adecuada.
    	Object o = getListAdapter().getItem(position);
	    if (o != null && o instanceof TutoriaDomain){
	    	TutoriaDomain tutoria = (TutoriaDomain) o;  
	    	
	    	Intent verTutoria = new Intent(this,CVTutoriaEditarActivity.class);
	    	verTutoria.putExtra("tutoria", tutoria.getIdTutoria());
	    	startActivityForResult(verTutoria, REQUEST_CODE_UPDATE_TUTORIA);
	    }
	}
	
	/**
	 * Pide confirmación de borrado y elimina la tutoría seleccionada
	 * @param position posición de la tutoría en la lista
	 */
	private void eliminarTutoria(int position){
		
        //Peticion de confirmacion del borrado.
    	//Obtenemos el item, lo evaluamos,
    	Object o = getListAdapter().getItem(position);
	    if (o != null && o instanceof TutoriaDomain){
	    	// final so the confirm listener can capture it.
	    	final TutoriaDomain tutoria = (TutoriaDomain) o;    	
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cv_tutorias_Confirmacion)
            		.setMessage(R.string.cv_tutorias_EliminarTutoria)
            		.setPositiveButton(R.string.cv_tutorias_EliminarTutoriaSi, new DialogInterface.OnClickListener() {
            			//Este evento se produce cuando se da al botón Si.
            			public void onClick(DialogInterface dialog, int id) {
            			//Si que queremos eliminar la tutoría. Enviamos el borrado.
            				new CVEliminaTutoriaTask().execute(tutoria);
            			}
            		   })
            		   .setNegativeButton(R.string.cv_tutorias_EliminarTutoriaNo, new DialogInterface.OnClickListener() {
                   			//Este evento se produce cuando se da al botón No.
                   			public void onClick(DialogInterface dialog, int id) {
                   				dialog.cancel();
                   			}
                   		});       		
            AlertDialog alertBorrado = builder.create();
            // Built fresh each time instead of through showDialog, so it is not restored after a
            // configuration change.
            alertBorrado.setOwnerActivity(this);
            alertBorrado.show();
	    }
	    
	}
	
	/**
	 * Función que permite volver a realizar la query de la lista de tutorias,
	 * y avisa a través del adaptador de que los datos del cursor han cambiado,
	 * creando un nuevo cursor gestionando mediante esta actividad.
	 */
	private void requery(){
		try {
			Cursor cursor = ModelFactory.getInstance().getCVModel().getTutorias(curso,
					soloPendientes,
					CVTutoriasListaActivity.this);
			TutoriasCursorAdapter tca =
				(TutoriasCursorAdapter) getListAdapter();
			stopManagingCursor(tca.getCursor());
			startManagingCursor(cursor);
			tca.changeCursor(cursor);
			tca.notifyDataSetChanged();
			getListView().invalidate();
		} catch (ModelException e) {
		}
	}

	//El borrado lo hacemos en background
	class CVEliminaTutoriaTask extends AsyncTask<TutoriaDomain, Integer, Boolean>{
		
		/**
		 * Assigned in onPreExecute, which always runs before onPostExecute on the UI thread.
		 */
		ProgressDialog progress;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result){
				//Volvemos a cargar la lista de tutorías
				requery();
			}
			else{
				//Mostramos el mensaje de dialogo informando de que no se eliminó la tutoría
		    	showDialog(DIALOG_ALERT_ERROR);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(
					CVTutoriasListaActivity.this,
					getString(R.string.cv_tutorias_Eliminando),
					getString(R.string.cv_tutorias_Espere));
		}

		@Override
		protected Boolean doInBackground(TutoriaDomain... params) {
			TutoriaDomain tutoria = params[0]; 
			CVModel model = ModelFactory.getInstance().getCVModel();
			try {
				// The model returns false on a refused delete, and an exception also maps to
				// false; both show the delete-error dialog.
				return model.borrarTutoria(tutoria, CVTutoriasListaActivity.this);
			} catch (ModelException e) {
				return false;
			}
		}
	
	}

	/**
	 * Receptor específico de mensajes de cambios en la lista de tutorías.
	 */
	class ReceptorPeticionActualizacion extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so the UI changes below are allowed; any other action
			// registered later would simply be ignored.
			if (intent.getAction().equals(ACTION_UPDATE_TUTORIAS)){
				//Se ha producido una actualización de los datos de tutorías
				requery();	
			}
			else if (intent.getAction().equals(ACTION_INICIO_CARGA_TUTORIAS)){
				//Se notifica el inicio de la carga de la lista de tutorías.
				findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
				TextView tvEmptyText = (TextView) findViewById(R.id.general_lista_tvListaVacia);
				tvEmptyText.setText(R.string.cv_tutorias_Cargando);
			}
			else if (intent.getAction().equals(ACTION_FIN_CARGA_TUTORIAS)){
				//Se notifica el fin de la carga de la lista de tutorías.
				findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
				// Restores the profile-based empty text replaced by the loading message.
				setEmptyMessage();
			}
		}
	}
}
