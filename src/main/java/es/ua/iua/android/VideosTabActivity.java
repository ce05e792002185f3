/*
 * Shows two tabs of VideosListaActivity, one for educational videos and one for institutional
 * ones, each given its video type as a string extra. It also runs a background task that updates
 * the videos through the public model. The first run may use the cache, while the refresh button
 * forces a fresh load. While the task runs, the title bar swaps the refresh button for a progress
 * bar and broadcasts the start and finish loading actions. A successful run broadcasts the update
 * action so each list tab requeries its cursor.
 */
package es.ua.iua.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.view.async.ProgressInterruptedException;
import es.ua.iua.android.view.async.ProgressUpdater;

public class VideosTabActivity extends MainMenuTabActivity {
	
	private static final String TAB_SPEC_EDUCACIONAL = "educacional";
	private static final String TAB_SPEC_INSTITUCIONAL = "institucional";
	/**
	 * Null until the first refresh; actualizarVideos checks it to keep a second task from starting
	 * while one is pending or running.
	 */
	VideosTask task = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature has to be requested before setContentView, and its layout is
		// set only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.videos_tabs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
	    TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
	    tvTitulo.setText(getTitle());	    
		
	    Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab
		
		//Añadimos una nueva pestaña de vídeos educacionales
		intent = new Intent().setClass(this, VideosListaActivity.class);
		intent.putExtra(VideosListaActivity.PARAM_TIPO, TipoVideo.EDUCACIONAL.toString());
		spec = tabHost.newTabSpec(TAB_SPEC_EDUCACIONAL).setIndicator(getString(R.string.videos_Educacional), res.getDrawable(R.drawable.ic_menu_titulos)).setContent(intent);
		tabHost.addTab(spec);
		
		//Añadimos una nueva pestaña de vídeos institucionales
		intent = new Intent().setClass(this, VideosListaActivity.class);
		intent.putExtra(VideosListaActivity.PARAM_TIPO, TipoVideo.INSTITUCIONAL.toString());
		spec = tabHost.newTabSpec(TAB_SPEC_INSTITUCIONAL).setIndicator(getString(R.string.videos_Institucional), res.getDrawable(R.drawable.ic_menu_video)).setContent(intent);
		tabHost.addTab(spec);
		
	    // Showing tab 1 and then tab 0 makes the TabHost start both list activities. Each one then
	    // registers its receiver before the loading broadcasts arrive, and tab 0 is the one left
	    // visible.
	    tabHost.setCurrentTab(1);
	    tabHost.setCurrentTab(0);
		
	    
	    //Re-seteamos algunos eventos
	    Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
	    bRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actualizarVideos(false);
			}
		});		    
		
		Toast.makeText(this, R.string.videos_AvisoCompatibilidad, Toast.LENGTH_LONG).show();

		// The first load allows the cache; the refresh button passes false instead.
		actualizarVideos(true);
	
		
	}

	
	private void actualizarVideos(boolean usarCache) {
		// An AsyncTask instance can execute only once, so each run gets a new one. A tap on
		// refresh while a task is pending or running is ignored.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = (VideosTask) new VideosTask().execute(usarCache); 
		}
		
	}
	
	

	/**
	 * The broadcasts let each list tab show or hide its own loading spinner and message in its
	 * empty view.
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		
		if(visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			
			Intent intent = new Intent();
        	intent.setAction(VideosListaActivity.ACTION_INICIO_CARGA_VIDEOS);
			sendBroadcast(intent);			
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);

			Intent intent = new Intent();
        	intent.setAction(VideosListaActivity.ACTION_FIN_CARGA_VIDEOS);
        	sendBroadcast(intent);
		}				
	}
	
class VideosTask extends AsyncTask<Boolean, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(Boolean... params) {
		Boolean result;
		
		PublicModel model = ModelFactory.getInstance().getPublicModel();
		boolean usarCache = params[0];
		// A model failure and an interruption through cancellation both give false, so no update
		// broadcast follows.
		try {
			model.actualizarVideos(VideosTabActivity.this, usarCache, new VideosUpdater());
			result = true;
		} catch (ModelException e) {
			result = false;
		} catch (ProgressInterruptedException e) {
			result = false;
		}
		
		return result;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		setCustomProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * When the task is cancelled onPostExecute is not called, so the refresh button is restored
	 * here.
	 */
	protected void onCancelled() {
		super.onCancelled();
		setCustomProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		setCustomProgressBarIndeterminateVisibility(false);
		
		//Sólo en caso de no generarse excepciones
		if (result) {
	        	// Propagar el mensaje de actualización
	        	Intent intent = new Intent();
	        	intent.setAction(VideosListaActivity.ACTION_UPDATE_VIDEOS);
				sendBroadcast(intent);
		}
	}
	
	/**
	 * Lets the model poll this task's cancellation state; progress reports are ignored.
	 */
	class VideosUpdater extends ProgressUpdater {
		
		@Override
		public boolean isCancelled() {
			return VideosTask.this.isCancelled();
		}
		
		@Override
		public void onProgressUpdate(int idMessage, int progress) {
		}
	}
	
}

}
