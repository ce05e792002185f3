/*
 * Shows a course's materials grouped into sections by the model, first from the local store and
 * then again from the network. onCreate reads the course from the intent and starts a local load
 * through actualizaMaterialesSinDescargar, and CVMaterialesSinDescargarTask fetches on a
 * background thread and fills the list in onPostExecute. A finished local load always chains one
 * remote load. The isLoading flag is shared by the refresh button, the start method and the
 * progress toggle, and it keeps loads from overlapping. Tapping a material starts its download.
 */
package es.ua.iua.android;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import es.ua.iua.android.view.adapter.SeparatedListAdapter;
import es.ua.iua.android.view.async.CVMaterialesDescargaAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Actividad que lista todos los materiales correspondientes a un curso
 * académico determinado. Pasa como argumento a la actividad la variable
 * "curso" (int).
 * 
 */
public class CVMaterialesSinDescargarListaActivity extends ListActivity {

	/**
	 * Key of the int intent extra holding the course's starting year.
	 */
	public static final String PARAM_CURSO = "curso";
	/**
	 * True from a task's onPreExecute until its onPostExecute or onCancelled. While it is true,
	 * any new load request is dropped.
	 */
	boolean isLoading;
	CursoAcademico curso;
	CVMaterialesSinDescargarTask task;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the custom title layout set below cannot be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		// Si no hay perfil finaliza la actividad
		if (perfil == null)
			finish();
		else {
			/* Establece el layout a mostrar */
			setContentView(R.layout.general_lista);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.general_title);

			TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
			tvTitulo.setText(getTitle());

			// With no extra, this falls back to the start year of a CursoAcademico built with its
			// no-argument constructor.
			curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,
					new CursoAcademico().getAnyoComienzo()));

			getListView().setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos,
						long id) {
					descargarMaterial(pos);
				}
			});

			ListView lvMateriales = (ListView) findViewById(android.R.id.list);
			View emptyView = findViewById(android.R.id.empty);
			lvMateriales.setEmptyView(emptyView);

			Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
			bRefresh.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// This check only decides whether to call; actualizaMaterialesSinDescargar
					// checks isLoading again anyway.
					if (!isLoading)
						actualizaMaterialesSinDescargar(true, curso);
				}
			});

			isLoading = false;
			actualizaMaterialesSinDescargar(false, curso);
		}
	}

	private void actualizaMaterialesSinDescargar(boolean remoto,
			CursoAcademico curso) {
		// isLoading turns true inside execute(), because onPreExecute runs synchronously on the UI
		// thread. A second request made before the first task ends is silently ignored, not
		// queued.
		if (!isLoading)
			task = (CVMaterialesSinDescargarTask) new CVMaterialesSinDescargarTask(
					curso).execute(remoto);
	}

	private void descargarMaterial(int position) {
		ListAdapter listAdapter = getListView().getAdapter();
		Object item = listAdapter.getItem(position);
		// Only MaterialDomain items start a download. Any other item, or null, is ignored.
		if (item != null && item instanceof MaterialDomain) {
			MaterialDomain material = (MaterialDomain) item;
			new CVMaterialesDescargaAsyncTask(
					CVMaterialesSinDescargarListaActivity.this, curso, material)
					.execute(material.getUrl());
		}
	}

	/**
	 * Envia la orden a la barra de progreso en la parte superior de la pantalla
	 * para que se muestre o no.
	 * 
	 * @param visible
	 */
	private void setCustomProgressBarIndeterminateVisibility(Boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		// Keeps the title bar, the empty-list message and isLoading in step, so every task start
		// and end must go through this method.
		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			isLoading = true;
			// Configuro el mensaje de cargando
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_materiales_Cargando);
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			isLoading = false;
			// Configuro el mensaje de vacio
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_materiales_Vacio);
		}
	}

	class CVMaterialesSinDescargarTask extends
			AsyncTask<Boolean, Integer, List<MaterialDomain>> {

		CursoAcademico curso;
		String accessFailure;
		Boolean remote;

		public CVMaterialesSinDescargarTask(CursoAcademico curso) {
			this.curso = curso;
		}

		@Override
		protected List<MaterialDomain> doInBackground(Boolean... params) {
			CVMaterialesModel model = ModelFactory.getInstance()
					.getCVMaterialesModel();
			// The remote flag comes from execute(remoto), not from the constructor. It is stored
			// here so onPostExecute can read it.
			this.remote = params[0];
			List<MaterialDomain> materiales = null;
			try {
				accessFailure = null;

				if (this.remote) {
					materiales = model.actualizarMaterialesSinDescargar(
							this.curso, CVMaterialesSinDescargarListaActivity.this);
				} else
					materiales = model.getMaterialesSinDescargar(this.curso, CVMaterialesSinDescargarListaActivity.this);

			} catch (ModelException e) {
				// On a model failure, materiales stays null. onPostExecute treats a null result as
				// a service error and leaves the current list untouched.
				accessFailure = e.getMessage();
			}

			return materiales;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears isLoading. Without this, a cancelled task would block every later load.
			setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(List<MaterialDomain> result) {
			super.onPostExecute(result);
			// Oculta la barra superior de progreso
			setCustomProgressBarIndeterminateVisibility(false);
		
			//Actualizamos la lista de materiales si hubiese resultados
			if (result != null) {
				Map<String, List<MaterialDomain>> materiales = ModelFactory.getInstance().getCVMaterialesModel().
																clasificaMaterialesPorProfesor(result);
				// Each map key becomes a section header, and that key's materials become the rows
				// under it.
				if(materiales != null && materiales.size() > 0){
					SeparatedListAdapter adapter = new SeparatedListAdapter(CVMaterialesSinDescargarListaActivity.this, 
							R.layout.cv_materiales_sin_header, R.id.cv_materiales_sin_header_tvTitulo);
					
					for (String asignatura : materiales.keySet()) {
						List<MaterialDomain> materialesAsignatura = materiales.get(asignatura);
						adapter.addSection(asignatura, new MaterialesAdapter(CVMaterialesSinDescargarListaActivity.this, materialesAsignatura));
					}
					
					ListView lista = (ListView)CVMaterialesSinDescargarListaActivity.this.findViewById(android.R.id.list);
					lista.setAdapter(adapter);
				}
				else {
					ListView lista = (ListView)CVMaterialesSinDescargarListaActivity.this.findViewById(android.R.id.list);
					// An adapter with no sections clears the rows of the previous load, so the empty view shows.
					lista.setAdapter(new SeparatedListAdapter(CVMaterialesSinDescargarListaActivity.this,
							R.layout.cv_materiales_sin_header, R.id.cv_materiales_sin_header_tvTitulo));
					View emptyView = findViewById(android.R.id.empty);
					// Sets the empty view again on the list that has just been cleared.
					lista.setEmptyView(emptyView);
				}
			}
			
			//Si se tomaron los materiales de la base de datos local, se actualizan desde red
			if (!remote) {
				// Runs whatever the local result was, even null. For example, a local load with 3
				// items shows them and then fetches from the network; if that fetch throws, the 3
				// items stay on screen.
				actualizaMaterialesSinDescargar(true, curso);
			}						 
			// Mensaje de Fallo de Acceso
			else {
				// A null remote result shows two toasts: the empty-list message and the service
				// error. An empty list shows only the first one.
				if (result == null || result.isEmpty()) {
					Toast.makeText(CVMaterialesSinDescargarListaActivity.this,
							R.string.cv_materiales_Vacio, Toast.LENGTH_LONG)
							.show();
				}
				if (result == null) {
					Toast.makeText(CVMaterialesSinDescargarListaActivity.this,
							R.string.general_ErrorServicio, Toast.LENGTH_LONG)
							.show();
				}
			}			

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}


	}

}
