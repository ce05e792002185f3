package es.ua.iua.android;

import android.app.ListActivity;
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

import es.ua.iua.android.model.CVControlesModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.ControlDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.view.adapter.ControlesAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Activity de controles de una asignatura
 */
public class CVControlesListaActivity extends ListActivity
{
	/**
	 * These extra keys are filled in by CVAsignaturasListaActivity.verControles.
	 */
	public static final String PARAM_CURSO = "curso";
	public static final String PARAM_COD_ASIGNATURA = "codasi";
	public static final String PARAM_NOMBRE_ASIGNATURA = "nomasi";
	CursoAcademico curso;
	int codasi;
	String nomasi;
	CVControlesTask task;
	boolean isLoading;
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.general_lista);

		// Modifica el título
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
        TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
        tvTitulo.setText(getTitle());
        
        // Obtiene la asignatura y el curso
		curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,new CursoAcademico().getAnyoComienzo()));
        // -1 marks a missing subject code; it is still passed to the model as it is.
        codasi = getIntent().getIntExtra(PARAM_COD_ASIGNATURA, -1);
        nomasi = getIntent().getStringExtra(PARAM_NOMBRE_ASIGNATURA);

        // Comprueba si se ha hecho click en algún elemento de la lista
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				verControl(position);
			}			
		});            		

		// Obtiene la lista de la ventana
        ListView lvControles = (ListView) findViewById(android.R.id.list);

        // Establece la lista vacía hasta que se carguen los controles
        View tvEmptyView = findViewById(android.R.id.empty);        
        lvControles.setEmptyView(tvEmptyView);

        // Botón de actualizar
        final Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
        bRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLoading is set and cleared in setCustomProgressBarIndeterminateVisibility, so
				// taps during a load are ignored.
				if (!isLoading) {
					actualizaControles(true,curso,codasi);
				}
			}
		});

        // Actualiza la lista de controles
        isLoading = false;
        // The cache read always chains into a remote refresh from onPostExecute, so the list may
        // fill twice.
        actualizaControles(false,curso,codasi);
	}

	/**
	 * Carga desde el modelo la lista de controles
	 */
	private void actualizaControles(boolean remote, CursoAcademico curso, int codasi) {
		// The returned task is kept in the task field, but each call replaces it.
		task = (CVControlesTask) new CVControlesTask(curso,codasi).execute(remote);		
	}

	/**
	 * Acción al seleccionar un control
	 * @param position
	 */
	private void verControl(int position) {
		// Nada por el momento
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
    		tvListaVacia.setText(R.string.cv_controles_Cargando);
    		isLoading = true;
        } else {
        	// Muestra el botón de refresco
        	pbProgress.setVisibility(View.GONE);
        	bRefresh.setVisibility(View.VISIBLE);

    		// Ya se han cargado los datos
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
            TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
            tvListaVacia.setText(R.string.cv_controles_ListaVacia);
    		isLoading = false;
        }
    }

	/**
	 * Ejecuta asíncronamente la carga de controles
	 * de la asignatura indicada.
	 */
	class CVControlesTask extends AsyncTask<Boolean, Integer, List<ControlDomain>> {
		String accessFailure;
		CursoAcademico curso;
		int codasi;
		Boolean remote;
		
		public CVControlesTask(CursoAcademico curso, int codasi) {
			this.curso = curso;
			this.codasi = codasi;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<ControlDomain> doInBackground(Boolean... params) {
			CVControlesModel model = ModelFactory.getInstance().getCVControlesModel();
			// The params index 0 is the flag passed to execute(remote); the flag is read here, so
			// the remote field is null until the background work starts.
			remote = params[0];
			List<ControlDomain> controles;
			try {
				accessFailure = null;
				if (remote) {
					controles = model.actualizarControles(curso, codasi, CVControlesListaActivity.this);
				} else {
					controles = model.getControles(curso, codasi, CVControlesListaActivity.this);
				}
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				controles = null;
			}
			return controles;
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
		protected void onPostExecute(List<ControlDomain> result) {
			super.onPostExecute(result);
			// Oculta el icono de progreso
			setCustomProgressBarIndeterminateVisibility(false);

			// Genera una lista de controles por profesor
            if ((result!=null) && (result.size()>0)) {
            	// Controls are grouped by teacher, and each teacher becomes a header section in
            	// SeparatedListAdapter; sections are added in the map's keySet order.
            	Map<String, List<ControlDomain>> controles = ModelFactory.getInstance().getCVControlesModel().clasificaControlesPorProfesor(result);
            	
                // Rellena la lista de controles si tiene datos
    	    	if ((controles!=null) && (controles.size()>0)) {                	
                	final SeparatedListAdapter adapter = new SeparatedListAdapter(CVControlesListaActivity.this, R.layout.cv_controles_header, R.id.cv_controles_header_tvTitulo);
                	for (String profesor : controles.keySet()) {
                		List<ControlDomain> controlesProfesor = controles.get(profesor);
                		// The course is passed as its toString() text together with the subject
                		// name from the intent.
                		adapter.addSection(profesor, new ControlesAdapter(CVControlesListaActivity.this, nomasi, curso.toString(), controlesProfesor) );
                	}
                	
                    // Asocia el resultado
            		ListView lista = (ListView) findViewById(android.R.id.list);
        	    	lista.setAdapter(adapter);
    	    	}
            }
            
            // Every cache read is followed by a remote query, even when the cache had rows; the
            // remote result never chains again.
            if (!remote) {
            	actualizaControles(true,curso,codasi);
            } else {
            	// A null remote result shows both the empty-list and the service-error toasts.
            	if ((result==null) || (result.isEmpty())) {
            		Toast.makeText(CVControlesListaActivity.this, R.string.cv_controles_ListaVacia, Toast.LENGTH_LONG).show();
            	}
            	if (result==null) {
            		Toast.makeText(CVControlesListaActivity.this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();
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
