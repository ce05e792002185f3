package es.ua.iua.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVEnlacesModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.EnlaceDomain;
import es.ua.iua.android.view.adapter.EnlacesAdapter;

import java.util.List;

public class CVEnlacesListaActivity extends ListActivity
{
	public static final String PARAM_CURSO = "curso";
	public static final String PARAM_COD_ASIGNATURA = "codasi";
	/**
	 * Request code for the URL viewer; no result handling is shown in this activity.
	 */
	public final static int REQUEST_CONTENIDO_URL = 1;
	CursoAcademico curso;
	int codasi;
	/**
	 * This field is typed as the controls task and is never assigned here.
	 */
	CVControlesListaActivity.CVControlesTask task;
	boolean isLoading = false;
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Comprueba si hay un perfil seleccionado
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		// Without a current profile the activity finishes before any view is set up.
		if (perfil==null) {
			finish();
		} else {
			setContentView(R.layout.general_lista);

			// Modifica el título
	    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
	        TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
	        tvTitulo.setText(getTitle());

	        // Obtiene la asignatura y el curso
			curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,new CursoAcademico().getAnyoComienzo()));
	        // -1 stands for a missing subject code.
	        codasi = getIntent().getIntExtra(PARAM_COD_ASIGNATURA, -1);
	        
	        // Obtiene la lista de la ventana
	        ListView lvEnlaces = (ListView) findViewById(android.R.id.list);
	        
	        // Establece la lista vacía hasta que se carguen los enlaces
	        View tvEmptyView = findViewById(android.R.id.empty);        
	        lvEnlaces.setEmptyView(tvEmptyView);

	        // Botón de actualizar
	        final Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
	        bRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a load is running; isLoading follows the progress
					// display.
					if (!isLoading) {
						actualizaEnlaces(true,curso,codasi);
					}
				}
			});
	        
	        // Comprueba si se ha hecho click en algún elemento de la lista
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					navegarEnlace(position);
				}			
			});            		

	        // Actualiza la lista de enlaces
	        isLoading = false;
	        actualizaEnlaces(false,curso,codasi);
		}
	}

	/**
	 * Carga desde el modelo la lista de enlaces
	 */
	private void actualizaEnlaces(Boolean remote, CursoAcademico curso, int codasi) {
		// Parameters go through the constructor, so execute() takes no arguments.
		new CVEnlacesTask(remote,curso,codasi).execute();		
	}

	/**
	 * Muestra el contenido del enlace en una nueva pantalla
	 * @param position
	 */
	private void navegarEnlace(int position) {
		Object item = this.getListView().getAdapter().getItem(position);
		// Rows that are not EnlaceDomain items are ignored.
		if ((item!=null) && (item instanceof EnlaceDomain)) {
			EnlaceDomain enlace = (EnlaceDomain) item;
			Intent intent = new Intent(this,ContenidoURLActivity.class);
    		// The link description becomes the viewer's title.
    		intent.putExtra("nombre", enlace.getUrlDesc());
    		intent.putExtra("url", enlace.getUrl());
    		startActivityForResult(intent,REQUEST_CONTENIDO_URL);
		}
	}

	/**
	 * Muestra u oculta el progreso de actualizado.
	 * @param show
	 */
    private void setCustomProgressBarIndeterminateVisibility(Boolean show) {
        ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
        Button bRefresh = (Button)findViewById(R.id.general_title_bRefresh);
        if (show) {
        	// Muestra el progreso
        	pbProgress.setVisibility(View.VISIBLE);
        	bRefresh.setVisibility(View.GONE);

    		// Avisa del estado de carga al usuario
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
    		TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
    		tvListaVacia.setText(R.string.cv_enlaces_Cargando);
    		// isLoading is changed only here, on the UI thread, from onPreExecute and
    		// onPostExecute/onCancelled.
    		isLoading = true;
        } else {
        	// Muestra el botón de refresco
        	pbProgress.setVisibility(View.GONE);
        	bRefresh.setVisibility(View.VISIBLE);

    		// Ya se han cargado los datos
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
            TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
            tvListaVacia.setText(R.string.cv_enlaces_ListaVacia);
    		isLoading = false;
        }
    }

	/**
	 * Ejecuta asíncronamente la carga de enlaces
	 * de la asignatura indicada.
	 */
	class CVEnlacesTask extends AsyncTask<Void, Integer, List<EnlaceDomain>> {
		String accessFailure;
		CursoAcademico curso;
		int codasi;
		Boolean remote;
		
		public CVEnlacesTask(Boolean actualizar, CursoAcademico cursoAcademico, int codigo) {
			remote = actualizar;
			curso = cursoAcademico;
			codasi = codigo;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<EnlaceDomain> doInBackground(Void... params) {
			CVEnlacesModel model = ModelFactory.getInstance().getCVEnlacesModel();
			List<EnlaceDomain> enlaces;
			try {
				accessFailure = null;
				if (remote) {
					enlaces = model.actualizarEnlaces(curso, codasi, CVEnlacesListaActivity.this);
				} else {
					enlaces = model.getEnlaces(curso, codasi, CVEnlacesListaActivity.this);
				}
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				enlaces = null;
			}
			return enlaces;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<EnlaceDomain> result) {
			super.onPostExecute(result);
			// Oculta el icono de progreso
			setCustomProgressBarIndeterminateVisibility(false);

            // Rellena la lista de enlaces si tiene datos
            if ((result!=null) && (result.size()>0)) {
				// The adapter is only replaced when there are rows; an empty or failed refresh
				// keeps the old list on screen.
				EnlacesAdapter enlAd = new EnlacesAdapter(CVEnlacesListaActivity.this, result);
            	ListView list = (ListView) findViewById(android.R.id.list);
                list.setAdapter(enlAd);
            }
            
            // A cache read always triggers one remote refresh; a remote read ends the chain.
            if (!remote) {
            	actualizaEnlaces(true,curso,codasi);
            } else {
            	// A null remote result means a ModelException occurred and shows both toasts.
            	if ((result==null) || (result.isEmpty())) {
            		Toast.makeText(CVEnlacesListaActivity.this, R.string.cv_enlaces_ListaVacia, Toast.LENGTH_LONG).show();
            	}
            	if (result==null) {
            		Toast.makeText(CVEnlacesListaActivity.this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();
            	}
            }
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Muestra el icono de progreso
			setCustomProgressBarIndeterminateVisibility(true);
		}
	}
}
