/*
 * Lists news items from the local database in a cursor-backed list and lets the user refresh them
 * from the remote source. The refresh button starts a background task that asks the public model
 * to update the news. On success the activity fetches a fresh cursor and swaps it into the
 * adapter, and a broadcast with the update action triggers the same reload. The image manager is
 * wired into both the adapter and the row binder, and it is paused, resumed and stopped with the
 * activity's lifecycle. Tapping a news row opens the detail screen with its URL and title.
 */
package es.ua.iua.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.view.adapter.NoticiasCursorAdapter;
import es.ua.iua.android.view.async.GestorImagenes;
import es.ua.iua.android.view.async.ProgressInterruptedException;
import es.ua.iua.android.view.async.ProgressUpdater;

public class NoticiasActivity extends MainMenuActivity {

	/**
	 * Broadcast action that makes a live instance reload the list from the database; its receiver
	 * is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String ACTION_UPDATE_NOTICIAS = "es.ua.iua.android.noticias.UPDATE_NOTICIAS";
	
	/**
	 * Last update task started, kept so a second refresh is not launched while one is pending or
	 * running.
	 */
	NoticiasTask task;
	
    GestorImagenes gestorImagenes;
    ListView list;
    BroadcastReceiver receiver;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be set afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.general_lista);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);

        TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
        tvTitulo.setText(getTitle());
        
        Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
        bRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actualizarNoticias();
			}
		});

        list = (ListView) this.findViewById(android.R.id.list);
        list.setFastScrollEnabled(false);
        
        PublicModel pm = ModelFactory.getInstance().getPublicModel();
        Cursor cursor = pm.getNoticias(this);
        // The activity manages this cursor across its lifecycle; requery moves that management to
        // each new cursor.
        startManagingCursor(cursor);
        
        gestorImagenes = new GestorImagenes(this);
        
        NoticiasCursorAdapter nca = new NoticiasCursorAdapter(this, R.layout.noticias_linea, cursor, R.layout.noticias_header, R.id.noticias_tvHeader, gestorImagenes);
        gestorImagenes.setOwnerAdapter(nca);
        
        list.setAdapter(nca);
        // Rows get their images through this binder rather than through plain column-to-view
        // mapping.
        nca.setViewBinder(new NoticiasActivity.MasterViewBinder(gestorImagenes));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		Object obj = list.getAdapter().getItem(position);
        		// Only rows whose item is a NoticiaDomain open the detail screen; any other item,
        		// including null, is ignored.
        		if (obj != null && obj instanceof NoticiaDomain) {
        			NoticiaDomain noticia = (NoticiaDomain) obj;
			        Intent intent = new Intent(NoticiasActivity.this, NoticiaDetallesActivity.class);
			        intent.putExtra("url", noticia.getUrl());
			        intent.putExtra("nombre", noticia.getTitulo());
					startActivity(intent);
        		}
			}
		});
        
        View vEmptyView = findViewById(android.R.id.empty);
        list.setEmptyView(vEmptyView);
        TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
        tvListaVacia.setText(R.string.noticias_ListaVacia);
        // The empty view's spinner starts hidden and is shown only while an update task runs.
        findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
        receiver = new ReceptorPeticionActualizacion();
        registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_NOTICIAS));
    }

	private void actualizarNoticias() {
		// An AsyncTask instance can be executed only once, so a new one is created, but only when
		// none exists or the last one has finished; taps while a task is pending or running are
		// ignored.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = (NoticiasTask) new NoticiasTask().execute();
		}
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	gestorImagenes.pause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(receiver);
    	gestorImagenes.stop();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	gestorImagenes.resume();
    }
    
    private void requery() {
        PublicModel pm = ModelFactory.getInstance().getPublicModel();
        Cursor cursor = pm.getNoticias(this);
        NoticiasCursorAdapter adapter = (NoticiasCursorAdapter) list.getAdapter();
        // The old cursor stops being managed before changeCursor closes it, so the activity does
        // not later act on a closed cursor.
        stopManagingCursor(adapter.getCursor());
        startManagingCursor(cursor);
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
        list.invalidate();
    }
    
    /**
     * While an update runs (true), the title shows a spinner instead of the refresh button and the
     * empty view shows the loading text with its spinner; false restores the refresh button and
     * the empty-list message.
     */
    private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
    	ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
    	Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
    	if (visible) {
    		pbProgress.setVisibility(View.VISIBLE);
    		bRefresh.setVisibility(View.GONE);
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
            TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
            tvListaVacia.setText(R.string.noticias_Cargando);
    	} else {
    		pbProgress.setVisibility(View.GONE);
    		bRefresh.setVisibility(View.VISIBLE);
    		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
            TextView tvListaVacia = (TextView) findViewById(R.id.general_lista_tvListaVacia);
            tvListaVacia.setText(R.string.noticias_ListaVacia);
    	}
    }
    
	class MasterViewBinder implements SimpleCursorAdapter.ViewBinder {
		
		GestorImagenes gestorImagenes;
		public MasterViewBinder(GestorImagenes gin) {
			super();
			gestorImagenes = gin;
		}

		/**
		 * Handles only the column holding the serialized news object: it decodes the row and shows
		 * the image from the image manager, returning true so the adapter skips its default
		 * binding. For every other column it returns false, and the adapter binds the value
		 * itself.
		 */
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean r = false;
			if (columnIndex == DataHelper.COLUMNA_NOTICIAS_OBJETO) {
				NoticiaDomain noticia = DataHelper.decodeNoticia(cursor);
				ImageView ivImagen = (ImageView) view.findViewById(R.id.noticias_fila_ivFoto);
				// Rows whose layout lacks the image view are left without an image.
				if (ivImagen != null) {
					ivImagen.setImageBitmap(gestorImagenes.getImage(noticia.getPathImagen()));
				}
				r = true;
			}
			return r;
		}

		public void detenerCargaImagenes() {
			gestorImagenes.stop();
		}
	}

	class NoticiasTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
    		PublicModel pm = ModelFactory.getInstance().getPublicModel();
    		Boolean r;
    		try {
    			// The result is true only when the model update finishes without a model error or
    			// an interruption; both failures just yield false, with no message shown.
    			pm.actualizarNoticias(NoticiasActivity.this, new NoticiasProgressUpdater());
    			r = true;
    		} catch (ModelException e) {
    			r = false;
    		} catch (ProgressInterruptedException e) {
    			r = false;
    		}
    		return r;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute does not run after cancellation, so the title bar and empty view are
			// restored here instead.
			setCustomProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setCustomProgressBarIndeterminateVisibility(false);
			// The list is reloaded only after a successful update.
			if (result) {
				requery();
			}
		}
		
		class NoticiasProgressUpdater extends ProgressUpdater {
			
			@Override
			public void onProgressUpdate(int idMessage, int progress) {
				// No hacer nada
			}

			@Override
			public boolean isCancelled() {
				// Exposes this task's cancellation state to the model's update.
				return NoticiasTask.this.isCancelled();
			}
		}
	}
	
	class ReceptorPeticionActualizacion extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the database only for the update action, the one action in the filter
			// this receiver is registered with.
			if (intent.getAction().equals(NoticiasActivity.ACTION_UPDATE_NOTICIAS)) {
				requery();
			}
			
		}
	}
}
