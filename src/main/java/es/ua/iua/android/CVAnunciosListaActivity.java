/*
 * Shows the announcements list. On creation it loads the stored announcements, and if none come
 * back or the model reports no valid cache, it chains a second task that fetches them remotely.
 * The refresh button also starts a remote load, but only while isLoading is false; the progress
 * toggle sets and clears that flag. Each task shows the title spinner and a loading text before it
 * runs, and restores both when it finishes or is cancelled.
 */
package es.ua.iua.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVAnunciosModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.AnuncioDomain;
import es.ua.iua.android.view.adapter.AnunciosAdapter;

import java.util.List;

/**
 * Clase encargada de mostrar los anuncios
 *
 */
public class CVAnunciosListaActivity extends MainMenuListActivity {

	/**
	 * Set true by the progress toggle when a task starts and false when it ends, so the refresh
	 * button cannot start a load on top of a running one.
	 */
	boolean isLoading=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it, or the title layout is not applied.
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
	    setContentView(R.layout.general_lista);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);

	    TextView tvTitulo = (TextView)findViewById(R.id.general_title_tvTitle);
	    tvTitulo.setText(getTitle());
	    
	    ListView lvAnuncios= (ListView)findViewById(android.R.id.list);
	    View emptyView = findViewById(android.R.id.empty);
	    // The ListView shows this view while it has no adapter or no items, which is also where
	    // the loading spinner and text appear.
	    lvAnuncios.setEmptyView(emptyView);

	    //Botón refresh
	    Button bRefresh = (Button)findViewById(R.id.general_title_bRefresh);
	    bRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) actualizaAnuncios(true);
			}
		});
	    
	    isLoading=false;
	    // The first load reads local data; onPostExecute decides whether a remote load follows.
	    actualizaAnuncios(false);
	}
	
	private void actualizaAnuncios(boolean remote) {
		new CVAnunciosTask(remote).execute();
	}
	
	/**
	 * Swaps the title spinner and refresh button and switches the empty view between its loading
	 * and no-data states.
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
	    if (visible) {
	    	pbProgress.setVisibility(View.VISIBLE);
	    	bRefresh.setVisibility(View.GONE);
	    	
	    	//Muestra la rueda de carga y cambia el texto de la lista temporalmente
	    	findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
	    	((TextView)findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.cv_anuncios_Cargando);
	    	
	    	isLoading=true;
	    } else {
	    	pbProgress.setVisibility(View.GONE);
	    	bRefresh.setVisibility(View.VISIBLE);
	    	
	    	//Oculta la rueda de carga y vuelve a poner el texto "no hay datos"
	    	findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);	    	
	    	((TextView)findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.cv_anuncios_ListaVacia);
	    	
	    	isLoading=false;
	    }
	}

	
	/**
	 * Tarea para cargar anuncios
	 * 
	 *
	 */
	class CVAnunciosTask extends AsyncTask<Void,Integer,List<AnuncioDomain>> {
		Boolean remote;
		String accessFailure = null;


		public CVAnunciosTask(Boolean remote) {
			super();
			this.remote = remote;
		}

		@Override
		protected List<AnuncioDomain> doInBackground(Void... params) {
			List<AnuncioDomain> anuncios = null;

			CVAnunciosModel model = ModelFactory.getInstance().getCVAnunciosModel();

			try {
				accessFailure=null;
				// A ModelException from either call leaves anuncios null, which onPostExecute
				// treats as the failure case.
				if (remote) anuncios = model.actualizarAnuncios(CVAnunciosListaActivity.this);
				else anuncios = model.getAnuncios(CVAnunciosListaActivity.this);
			} catch (ModelException e) {
				accessFailure=e.getMessage();
			}

			return anuncios;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}
		protected void onPostExecute(List<AnuncioDomain> result) {
			super.onPostExecute(result);

			//Muestra los anuncios
			AnunciosAdapter anAd;
			// The spinner is hidden before a chained remote task may start, because that task's
			// onPreExecute shows it again.
			setCustomProgressBarIndeterminateVisibility(false);
			// An empty or null result keeps the previous adapter, so a failed refresh leaves
			// earlier items visible.
			if (result!=null && result.size()>0) {
				anAd = new AnunciosAdapter(CVAnunciosListaActivity.this, result);
				ListView list = (ListView)findViewById(android.R.id.list);
				list.setAdapter(anAd);
			}

			if (!remote) {
				//Actualiza los anuncios remotos si no hay nada o la caché no es válida
				try {
					// Example: a local load of 3 items with a valid cache stops here, while 0
					// items or hayCacheAnuncios returning false starts a remote load. A
					// ModelException from the cache check is swallowed, so no remote load follows.
					if ( result==null || result.size()<=0 || !ModelFactory.getInstance().getCVAnunciosModel().hayCacheAnuncios(CVAnunciosListaActivity.this)) {
						//Si sí se consiguieron anuncios en local, ya se muestran los datos de la BD primero
						actualizaAnuncios(true);
					}
				} catch (ModelException e) {
				}
			} else {
				//Muestra error si estaba vacía o si de plano es null
				if (result==null || result.isEmpty()) Toast.makeText(CVAnunciosListaActivity.this, R.string.cv_anuncios_ListaVacia, Toast.LENGTH_LONG).show();
				// A null result shows both toasts, the empty-list one and then the service error.
				if (result==null) Toast.makeText(CVAnunciosListaActivity.this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}

	}
}
