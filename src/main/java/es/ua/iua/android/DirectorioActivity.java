package es.ua.iua.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.DirectorioDomain;
import es.ua.iua.android.view.adapter.DirectorioAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;
import es.ua.iua.android.view.async.GestorImagenes;

import java.util.List;
import java.util.Map;

/**
 * Directory search screen: runs the search carried in an ACTION_SEARCH intent and shows the
 * results grouped into one section per map key returned by the model.
 */
public class DirectorioActivity extends MainMenuListActivity {
	/**
	 * Queries shorter than this, or null, are rejected with a toast and never reach the model;
	 * with 3, "ab" is refused and "abc" is searched.
	 */
	private final static int QUERY_STRING_MIN_LENGTH = 3; // La cadena debe tener al menos 3 caracteres
	
	GestorImagenes gestorImagenes = null;
	
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // The custom title feature must be requested here, before anything forces the window decor
        // to be built, or setFeatureInt below has no title area to fill.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	getListView().setFastScrollEnabled(true);
    	
    	// The title layout holds the search button, title text and progress bar, so it must be set
    	// before those views are looked up.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.directorio_title);
    	Button bSearch = (Button)findViewById(R.id.directorio_title_bSearch);
    	bSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onSearchRequested();
			}
		});
    	TextView tvTitulo = (TextView)findViewById(R.id.directorio_title_tvTitle);
    	tvTitulo.setText(getTitle());
    	
    	// With this key mode, typing on the list opens the local search dialog.
    	setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    	
    	// The image manager is also the list's scroll listener and must exist before onPause,
    	// onResume and onDestroy run, since they call it unconditionally.
    	gestorImagenes = new GestorImagenes(this);
    	gestorImagenes.setNoImagenResId(R.drawable.nofoto);
    	getListView().setOnScrollListener(gestorImagenes);
    	
    	// On first launch without a search intent this opens the search dialog at once.
    	compruebaBusqueda();
   }
     
    @Override
    protected void onPause() {
    	super.onPause();
    	gestorImagenes.pause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	gestorImagenes.stop();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	gestorImagenes.resume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// The stored intent is replaced so compruebaBusqueda reads the new query instead of the
    	// one the activity was first created with.
    	setIntent(intent);
    	compruebaBusqueda();
    }
    
    /**
     * Muestra/esconde el indicador de progreso
     * @param visible si true se muestra el indicador, en otro caso se esconde
     */
    private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
    	ProgressBar pbProgress = (ProgressBar)findViewById(R.id.directorio_title_pbProgress);
    	if (visible) {
   			pbProgress.setVisibility(View.VISIBLE);
    	} else {
   			pbProgress.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void compruebaBusqueda() {
    	Intent intent = getIntent();
    	// Any intent other than ACTION_SEARCH leads straight to the search dialog, so the screen
    	// always ends up either searching or asking for a query.
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
    		String query = intent.getStringExtra(SearchManager.QUERY);
    		// Se comprueba que la cadena alcanza el tamaño mínimo
    		if ((query == null) || (query.length() < QUERY_STRING_MIN_LENGTH)) {
    			Toast.makeText(this, R.string.directorio_CadenaCorta, Toast.LENGTH_LONG).show();										
    		} else {
	    		// Se ejecuta la tarea para la búsqueda en el directorio
	    		new DirectorioTask().execute(query);
    		}
    	} else {
    		// Se lanza directamente el dialogo de búsqueda
    		onSearchRequested();
    	}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	// Abrir la ficha
    	Object item = l.getAdapter().getItem(position);
    	// The separated adapter also returns section headers, which are not DirectorioDomain, so
    	// only contact rows open a detail screen.
    	if (item instanceof DirectorioDomain) {
    		DirectorioDomain contacto = (DirectorioDomain)item;
    		
    		Intent intent = new Intent(this, DirectorioFichaActivity.class);
    		// The cast picks the Parcelable overload of putExtra; the detail activity reads it
    		// back with getParcelableExtra under the same key.
    		intent.putExtra(DirectorioFichaActivity.PARAM_CONTACTO, (Parcelable)contacto);
    		startActivity(intent);
    	}
    }
    
    /**
     * Fetches the directory off the UI thread; a null result means the model threw, and an empty
     * map means the search found nothing.
     */
    class DirectorioTask extends AsyncTask<String, Integer, Map<String, List<DirectorioDomain>>> {
    	/**
    	 * Mensaje de error en los accesos al servicio
    	 */
    	String accessFailure;
    	
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Map<String, List<DirectorioDomain>> doInBackground(String... params) {
	        Map<String, List<DirectorioDomain>> result = null;
	        
	        // Se obtiene una referencia al modelo
	        CVModel model = ModelFactory.getInstance().getCVModel();
	        
	        // Cleared on every run so a message from an earlier run is not left over.
	        accessFailure = null;
	        try {
		        // Se obtiene el contenido del directorio
	        	result = model.getDirectorio(params[0]);
	        } catch (ModelException e) {
	        	accessFailure = e.getMessage();
	        }
	        
			return result;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Map<String, List<DirectorioDomain>> result) {
			super.onPostExecute(result);
			
			setCustomProgressBarIndeterminateVisibility(false);
			
			// Null and empty results are told apart below: null shows the service error, empty
			// shows the no-records message, and in both cases the previous list adapter is kept.
			if ((result != null) && (result.size() > 0)) {
				int totalContactos;
				
				// Se configura el origen de la información o adaptador
			    SeparatedListAdapter adapter = new SeparatedListAdapter(
			    		DirectorioActivity.this, R.layout.directorio_header, R.id.directorio_header_tvTitulo); 
			    
			    // Se la pasa al gestor de imágenes la referencia al adaptador
			    gestorImagenes.setOwnerAdapter(adapter);
			    
				// Se añade una sección con los resultados por cada entrada del directorio
		    	totalContactos = 0;
			    // Sections are added in the map's iteration order, so their display order depends
			    // on the map implementation the model returns.
			    for (String indice : result.keySet()) {
			    	// Se añade la sección al adaptador
			    	List<DirectorioDomain> contactos = result.get(indice);
			    	adapter.addSection(indice, new DirectorioAdapter(DirectorioActivity.this, contactos, gestorImagenes));
			    	// The total is summed over all sections; two sections of 4 and 6 contacts give
			    	// 10 in the toast.
			    	totalContactos += contactos.size();
			    }
			    
			    // Se informa del número de registros total obtenidos
				Toast.makeText(DirectorioActivity.this, 
						getString(R.string.directorio_X500RegistrosEncontrados, totalContactos), 
						Toast.LENGTH_LONG).show();
	
				// Se asigna el adaptador
				setListAdapter(adapter);
			} else {
				if (result == null) {// Procesar el error
					Toast.makeText(DirectorioActivity.this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();
				} else {
					// No devolvió resultados
		        	Toast.makeText(DirectorioActivity.this, R.string.directorio_SinRegistros, Toast.LENGTH_LONG).show();										
				}
			}
		}
    }
}
