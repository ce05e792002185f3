package es.ua.iua.android;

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

import es.ua.iua.android.model.CVAsignaturasModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.AsignaturaDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.view.adapter.AsignaturasAdapter;

import java.util.Collections;
import java.util.List;

/**
 * List of subjects for one academic course; the int extra "accion" picks both the title and which
 * detail screen a tapped row opens.
 */
public class CVAsignaturasListaActivity extends MainMenuListActivity
{
	public static final String PARAM_CURSO = "curso";
	public static final String PARAM_ACCION = "accion";
	public static final int REQUEST_CODE_LISTA_ASIGNATURAS = 1;
	/**
	 * Action codes are compared by value in two switches; a code outside these four leaves the
	 * default title and makes row taps do nothing.
	 */
	public static final int ACCION_MATERIALES = 10;
	public static final int ACCION_CONTROLES = 20;
	public static final int ACCION_ENLACES = 30;
	public static final int ACCION_FICHAS_ASIGNATURAS = 40;
	CursoAcademico curso;
	int accion;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Comprueba si hay un perfil seleccionado
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		// With no current profile the activity closes before setContentView, so none of the views
		// below are looked up.
		if (perfil==null) {
			finish();
		} else {
			setContentView(R.layout.general_lista);
			getListView().setFastScrollEnabled(true);

			// Obtiene el curso al que pertenecen las asignaturas
			curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,new CursoAcademico().getAnyoComienzo()));
			
			// Comprueba la acción asignada a esta lista
    		accion = getIntent().getIntExtra(PARAM_ACCION, ACCION_MATERIALES);
						
			// Modifica el título
    		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
	        TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
					// Only the four known action codes change the title text.
					switch (accion) {
					case ACCION_CONTROLES:
						tvTitulo.setText(getString(R.string.controles_title));
					break;
					case ACCION_ENLACES:
						tvTitulo.setText(getString(R.string.enlaces_title));
					break;
					case ACCION_MATERIALES:
						tvTitulo.setText(getString(R.string.materiales_title));
					break;
					case ACCION_FICHAS_ASIGNATURAS:
						tvTitulo.setText(getString(R.string.asignaturas_title));
					break;
				}

			// Botón de actualizar
	        final Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
	        bRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The refresh button starts a cache read, not a remote query; the remote query
				    // only follows if the cache turns out empty or missing.
				    actualizarAsignaturas();					
				}
			});

	        // Comprueba si se ha hecho click en algún elemento de la lista
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					switch (accion) {
					case ACCION_CONTROLES:
						verControles(position);
					break;
					case ACCION_ENLACES:
						verEnlaces(position);
					break;
					case ACCION_MATERIALES:
						verMateriales(position);
					break;
					case ACCION_FICHAS_ASIGNATURAS:
						verFichaAsignatura(position);
					break;
					}
				}			
			});            		

			// Establece la lista vacía hasta que se carguen las asignaturas
	        View tvEmptyView = findViewById(android.R.id.empty);        
	        // The empty view shows while the adapter has no rows, so the loading and empty-list
	        // messages set later appear in it.
	        getListView().setEmptyView(tvEmptyView);
	        setEmptyMessage();
	        // The empty-list spinner stays hidden until a load starts and shows it.
	        findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
	           
	        // First load: cache first, then remote if needed, as decided in onPostExecute.
	        actualizarAsignaturas();
		}
	}

	/**
	 * Ajusta el mensaje vacío de la lista
	 */
	private void setEmptyMessage() {
		final TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
        tvListaVacia.setText(R.string.cv_materiales_Vacio);
	}

	/**
	 * Actualiza la lista con las asignaturas del curso.
	 * Primero intenta obtenerlas del caché y, si el 
	 * caché está vacío, consulta en el servicio remoto.
	 */
	private void actualizarAsignaturas() {
		// The flag false means cache; the chained task started from onPostExecute passes true.
		new CVAsignaturasTask(false).execute(curso);
	}
    
    /**
     * Visualiza los materiales de la asignatura seleccionada
     * @param position
     */
    private void verMateriales(int position) {
    	// Item positions come from the adapter set in onPostExecute; the type check skips any row
    	// that is not an AsignaturaDomain.
    	Object item = this.getListView().getAdapter().getItem(position);
    	if ((item!=null) && (item instanceof AsignaturaDomain)) {
    		AsignaturaDomain asignatura = (AsignaturaDomain) item;
    		Intent intent = new Intent(this,CVMaterialesListaActivity.class);
    		// Plain keys are used here, and they equal the PARAM_* constants of the target
    		// activity ("codasi", "nomasi", "curso").
    		intent.putExtra("codasi", asignatura.getCodigo());
    		intent.putExtra("nomasi", asignatura.getNombre());
    		intent.putExtra("curso", curso.getAnyoComienzo());
    		startActivityForResult(intent,REQUEST_CODE_LISTA_ASIGNATURAS);
    	}
    }
    
    /**
     * Visualiza los controles de la asignatura seleccionada
     * @param position
     */
    private void verControles(int position) {
    	Object item = this.getListView().getAdapter().getItem(position);
    	if ((item!=null) && (item instanceof AsignaturaDomain)) {
    		AsignaturaDomain asignatura = (AsignaturaDomain) item;
    		Intent intent = new Intent(this,CVControlesListaActivity.class);
    		intent.putExtra(CVControlesListaActivity.PARAM_COD_ASIGNATURA, asignatura.getCodigo());
    		intent.putExtra(CVControlesListaActivity.PARAM_NOMBRE_ASIGNATURA, asignatura.getNombre());
    		intent.putExtra(CVControlesListaActivity.PARAM_CURSO, curso.getAnyoComienzo());
    		startActivityForResult(intent,REQUEST_CODE_LISTA_ASIGNATURAS);
    	}
    }
    
    /**
     * Visualiza los enlaces de la asignatura seleccionada
     * @param position
     */
    private void verEnlaces(int position) {
    	Object item = this.getListView().getAdapter().getItem(position);
    	if ((item!=null) && (item instanceof AsignaturaDomain)) {
    		AsignaturaDomain asignatura = (AsignaturaDomain) item;
    		Intent intent = new Intent(this,CVEnlacesListaActivity.class);
    		intent.putExtra(CVEnlacesListaActivity.PARAM_COD_ASIGNATURA, asignatura.getCodigo());
    		intent.putExtra(CVEnlacesListaActivity.PARAM_CURSO, curso.getAnyoComienzo());
    		startActivityForResult(intent,REQUEST_CODE_LISTA_ASIGNATURAS);
    	}
    }
    
    /**
     * Visualiza la ficha de la asignatura
     * @param position
     */
    private void verFichaAsignatura(int position) {
    	Object item = this.getListView().getAdapter().getItem(position);
    	if ((item!=null) && (item instanceof AsignaturaDomain)) {
    		AsignaturaDomain asignatura = (AsignaturaDomain) item;
    		// Obtiene la ficha de la web
    		WSParamLanguage lengua = PublicModel.getLengua();
    		// The course goes in through CursoAcademico.toString(), while the other screens get
    		// the int start year instead.
    		String url = "http://cv1.campus.example/ConsPlanesEstudio/cvFichaAsiEEES.asp?wcodasi="+asignatura.getCodigo()+"&wLengua="+lengua.getSimpleCodeCV()+"&scaca="+curso.toString();
    		
    		// Muestra la ficha en una nueva pantalla
    		Intent intent = new Intent(this, ContenidoURLActivity.class);
    		intent.putExtra("nombre", asignatura.getNombre());
    		intent.putExtra("url", url);
    		startActivityForResult(intent, REQUEST_CODE_LISTA_ASIGNATURAS);
    	}
    }

    
    /**
     * Muestra u oculta el progreso de actualizado.
     * @param show
     */
    private void setCustomProgressBarIndeterminateVisibility(boolean show) {
        // Shows the spinner in place of the refresh button, so no refresh can be tapped while a
        // load shown this way is running.
        ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
        Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
        if (show) {
        	// Muestra el progreso
        	pbProgress.setVisibility(View.VISIBLE);
        	bRefresh.setVisibility(View.GONE);

    		// Avisa del estado de carga al usuario
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
    		TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
    		// While loading, the empty view says "loading"; once finished it switches to the
    		// empty-list text, so an empty result is reported there.
    		tvListaVacia.setText(R.string.cv_asignaturas_Cargando);
        } else {
        	// Muestra el botón de refresco
        	pbProgress.setVisibility(View.GONE);
        	bRefresh.setVisibility(View.VISIBLE);

    		// Ya se han cargado los datos
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
    		final TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
            tvListaVacia.setText(R.string.cv_asignaturas_ListaVacia);
        }
    }

	/**
	 * Ejecuta asíncronamente la carga de asignaturas
	 * del curso indicado.
	 */
	class CVAsignaturasTask extends AsyncTask<CursoAcademico, Integer, List<AsignaturaDomain>> {
		/**
		 * accessFailure keeps the ModelException message but is never read; the null result alone
		 * tells onPostExecute about the failure.
		 */
		String accessFailure;
		Boolean remote;
		
		public CVAsignaturasTask(Boolean flag) {
			remote = flag;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<AsignaturaDomain> doInBackground(CursoAcademico... params) {
			CursoAcademico curso = params[0];
			
			CVAsignaturasModel model = ModelFactory.getInstance().getCVAsignaturasModel();
			List<AsignaturaDomain> asignaturas;
			try {
				accessFailure = null;
				// A remote result is sorted here in the background; a cached result is shown in
				// the order the model gives.
				if (remote) {
					// Obtiene de Servicio Remoto
					asignaturas = model.actualizarAsignaturas(curso, CVAsignaturasListaActivity.this);
					// Sorting is skipped for a null or empty list.
					if ((asignaturas!=null) && (asignaturas.size()>0)) {
						// Ordena las asignaturas
						Collections.sort(asignaturas);
					}
				} else {
					// Obtiene del caché
					asignaturas = model.getAsignaturas(curso, CVAsignaturasListaActivity.this);
				}
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				asignaturas = null;
			}
			return asignaturas;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {			
			super.onCancelled();
			
			// Oculta el icono de progreso
			setCustomProgressBarIndeterminateVisibility(false);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<AsignaturaDomain> result) {
			// The adapter is only replaced when there are rows, so an empty or failed result keeps
			// showing the previous list.
			super.onPostExecute(result);
			// Oculta el icono de progreso
			setCustomProgressBarIndeterminateVisibility(false);

            // Rellena la lista de asignaturas si tiene datos
            if ((result!=null) && (result.size()>0)) {
            	// Usa el adaptador propio de las asignaturas
				AsignaturasAdapter asigAd = new AsignaturasAdapter(CVAsignaturasListaActivity.this, result);
            	ListView list = (ListView) findViewById(android.R.id.list);
                list.setAdapter(asigAd);
            }
            
            // Si la consulta fue a caché, hace también una consulta remota
            if (!remote) {
            	// Si no hay datos, realiza una consulta remota
            	boolean consultaRemota = false;
            	if ((result==null) || (result.size()==0)) {
                	consultaRemota = true;
            	} else {
                	try {
						// If checking the cache throws, the rows already read are kept and no
						// remote query is made.
						if (!ModelFactory.getInstance().getCVAsignaturasModel().hayCacheAsignaturas(curso,CVAsignaturasListaActivity.this)) {
							consultaRemota = true;
						}
					} catch (ModelException e) {
						// Sin acceso al caché no realiza la consulta remota
					}
            	}
            	if (consultaRemota) {
            		new CVAsignaturasTask(true).execute(curso);
            	}
            } else {
            	// Consulta remota, genera un mensaje de error, si hubiese
                if ((result==null) || (result.isEmpty())) {
                	Toast.makeText(CVAsignaturasListaActivity.this, R.string.cv_asignaturas_ListaVacia, Toast.LENGTH_LONG).show();
                }
                if (result==null) {
                	Toast.makeText(CVAsignaturasListaActivity.this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();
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
