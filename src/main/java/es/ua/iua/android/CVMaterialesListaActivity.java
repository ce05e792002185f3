package es.ua.iua.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVMaterialesModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.MaterialDomain;
import es.ua.iua.android.view.adapter.MaterialesAdapter;
import es.ua.iua.android.view.adapter.MaterialesCarpetasAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;
import es.ua.iua.android.view.async.CVMaterialesDescargaAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Actividad que lista todos los materiales correspondientes a una asignatura de
 * un curso académico determinado. Pasan como argumentos a la actividad las
 * variables "curso" (int), "codasi" (int) y "nomasi" (String).
 * 
 */
public class CVMaterialesListaActivity extends MainMenuListActivity {

	/**
	 * Intent extra keys; callers must use these exact names. Missing "curso" falls back to the
	 * year a new CursoAcademico() reports, missing "codasi" to -1.
	 */
	public static final String PARAM_CURSO = "curso";
	public static final String PARAM_COD_ASIGNATURA = "codasi";
	public static final String PARAM_NOMBRE_ASIGNATURA = "nomasi";

	CursoAcademico curso;
	int codasi;
	String nomasi;
	CVMaterialesTask task;

	/** Almacenan el estado a mostrar, si un profesor, carpeta concretos, etc. */
	private String carpetaSeleccionada;
	private String profesorSeleccionado;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		// Si no hay perfil finaliza la actividad
		if (perfil == null)
			finish();
		else {
			/* Establece el layout a mostrar */
			setContentView(R.layout.general_lista);
			getListView().setFastScrollEnabled(true);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.general_title);

			TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
			tvTitulo.setText(getTitle());

			Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
			bRefresh.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					actualizarMateriales(true);
				}
			});

			getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int pos, long id) {
							seleccionarElementoListado(pos);
						}
					});

			curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,
					new CursoAcademico().getAnyoComienzo()));
			codasi = getIntent().getIntExtra(PARAM_COD_ASIGNATURA, -1);
			nomasi = getIntent().getStringExtra(PARAM_NOMBRE_ASIGNATURA);

			/* vista a mostrar cuando la lista de elementos este vacia. */
			View tvEmptyView = findViewById(android.R.id.empty);
			getListView().setEmptyView(tvEmptyView);
			// Configura el mensaje por defecto.
			setEmptyMessage();
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);

			// Empty string means the root view grouped by teacher and folder; any other value
			// means a folder is open. Later code calls equals on it, so it must never be null.
			carpetaSeleccionada = "";
			// The first load reads local data; onPostExecute then starts a remote refresh because
			// the folder is still the root.
			actualizarMateriales(false);

		}
	 }

	

	protected void actualizarMateriales(Boolean remoto) {
		
		// Only one load runs at a time. Cancelling the old task means onPostExecute won't run for
		// it, so a stale result can't replace the adapter or start another refresh.
		if (task != null)
			task.cancel(true);
		task = (CVMaterialesTask) new CVMaterialesTask(remoto)
				.execute();
		
	}

	private void setEmptyMessage() {
		// El mensaje por defecto: No hay elementos para mostrar
		TextView tvListVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
		tvListVacia.setText(R.string.cv_materiales_Vacio);
	}

	private void seleccionarElementoListado(int pos) {
		ListAdapter listAdapter = getListView().getAdapter();
		Object item = listAdapter.getItem(pos);
		
		//Si es un material
		if (item != null && item instanceof MaterialDomain) {
			MaterialDomain material = (MaterialDomain) item;
			new CVMaterialesDescargaAsyncTask(CVMaterialesListaActivity.this,
					curso, material).execute(material.getUrl());
		} 
		//Si es una carpeta
		else
			if(item != null && item instanceof String) {
				String carpeta;
				//Salvamos los datos relativos al profesor y carpeta seleccionadas
				carpeta = (String) item;
				// A String item only comes from the SeparatedListAdapter built for the root view,
				// so this cast holds there. The section holding the clicked position gives the
				// teacher who owns the folder.
				SeparatedListAdapter ad = (SeparatedListAdapter) this.getListView().getAdapter();
				String profesor = ad.getSections()[ad.getSectionForPosition(pos)].toString();
				this.carpetaSeleccionada = carpeta;
				this.profesorSeleccionado = profesor;
				// Reloads from local data with the folder set, so onPostExecute filters instead of
				// grouping and does not start a remote refresh.
				actualizarMateriales(false);
			}
		
	}

	/**
	 * Envia la orden a la barra de progreso en la parte superior de la pantalla
	 * para que se muestre o no.
	 * 
	 * @param visible
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			// Configuro el mensaje de cargando
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_materiales_Cargando);
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			// Configuro el mensaje de vacio
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_materiales_Vacio);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads materials for the course and subject off the UI thread. Results and errors are handled
	 * on the UI thread through the outer activity's fields.
	 */
	class CVMaterialesTask extends
			AsyncTask<Void, Integer, List<MaterialDomain>> {

		String accessFailure = null;
		boolean remote;

		/*
		 * Si es true, actualiza la lista de materiales desde internet. Si es
		 * false, se usan los datos almacenados localmente (si los hay).
		 */
		CVMaterialesTask(boolean remote) {
			this.remote = remote;
		}

		@Override
		protected List<MaterialDomain> doInBackground(Void... params) {
			CVMaterialesModel model = ModelFactory.getInstance()
					.getCVMaterialesModel();

			List<MaterialDomain> materiales = null;
			try {
				// Cleared first so a message left by an earlier run of this instance can't remain.
				// When a ModelException is caught, the message is stored and null is returned.
				accessFailure = null;

				if (remote) {
					materiales = model.actualizarMateriales(curso, codasi,
							CVMaterialesListaActivity.this);
				} else
					materiales = model.getMateriales(curso, codasi,
							CVMaterialesListaActivity.this);

			} catch (ModelException e) {
				accessFailure = e.getMessage();
			}

			return materiales;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A task cancelled by a newer one leaves the progress indicator to that one.
			if (task == this)
				setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(List<MaterialDomain> result) {
			super.onPostExecute(result);
			// Oculta la barra superior de progreso
			setCustomProgressBarIndeterminateVisibility(false);
			
			//Actualizamos la lista de materiales si hubiese resultados
			if (result != null && result.size() > 0) {
			
				//Si se encuentra en una vista por profesores y subcarpetas
				if(CVMaterialesListaActivity.this.carpetaSeleccionada.equals("")) {
					Map<String, List<String>> carpetas = ModelFactory.getInstance().getCVMaterialesModel()
				 		.clasificaPorCarpetaYProfesor(result, CVMaterialesListaActivity.this);	
					if (carpetas != null && carpetas.size() > 0) {
						SeparatedListAdapter adapter = new SeparatedListAdapter(CVMaterialesListaActivity.this,
														R.layout.cv_materiales_carpeta_header, R.id.cv_materiales_carpeta_header_tvTitulo);
						
						// Sections follow the map's iteration order, and each teacher becomes a
						// header above that teacher's folders.
						for (String profesor : carpetas.keySet()) {
							List<String> carpetasProfesor = carpetas.get(profesor);
							
							adapter.addSection(profesor, new MaterialesCarpetasAdapter(CVMaterialesListaActivity.this,carpetasProfesor));
							
						}
						
						ListView lista = (ListView)CVMaterialesListaActivity.this.findViewById(android.R.id.list);
						lista.setAdapter(adapter);
						
						}
					else {
						setEmptyMessage();
					}
				}
				//Si se encuentra en una subcarpeta
				else {
					//filtramos por subcarpeta y profesor seleccionados
					List<MaterialDomain> materiales = ModelFactory.getInstance().getCVMaterialesModel().filtraPorCarpetaYProfesor(result, 
																			CVMaterialesListaActivity.this.carpetaSeleccionada, 
																			CVMaterialesListaActivity.this.profesorSeleccionado,
																			CVMaterialesListaActivity.this);		
					//Mostramos los resultados
					MaterialesAdapter matAd = new MaterialesAdapter(CVMaterialesListaActivity.this, materiales);
					ListView list = (ListView)CVMaterialesListaActivity.this.findViewById(android.R.id.list);
					
					list.setAdapter(matAd);
				}
	 		}
			
			//Si se tomaron de red
			if (remote) {
				// Mensaje de Fallo de Acceso
				if (result == null || result.isEmpty()) {
					Toast.makeText(CVMaterialesListaActivity.this,
							R.string.cv_materiales_Vacio, Toast.LENGTH_LONG)
							.show();
				}
				if (result == null) {
					Toast.makeText(CVMaterialesListaActivity.this,
							R.string.general_ErrorServicio, Toast.LENGTH_LONG)
							.show();
				}
			}
			//Si se tomaron de la base de datos local y estamos situados en la carpeta base
			else if (CVMaterialesListaActivity.this.carpetaSeleccionada.equals("")){
				actualizarMateriales(true);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Si estamos en una subcarpeta vuelve a la carpeta de profesores cuando se pulsa el boton atras
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !carpetaSeleccionada.equals("")) {
	        handled = true;
	        //Restablecemos los datos de carpeta y profesor seleccionados
	        this.carpetaSeleccionada = "";
	        // Reset to empty, not null, so the equals checks keep working.
	        this.profesorSeleccionado = "";
	        //Generamos la vista con subcarpetas y profesores seleccionados limpios
	        this.actualizarMateriales(false);
	    }

	    if (!handled) {
	        handled = super.onKeyDown(keyCode, event);
	    }

	    return handled;
	}

}
