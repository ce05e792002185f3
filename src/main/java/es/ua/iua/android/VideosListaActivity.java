package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.model.domain.VideoDomain;
import es.ua.iua.android.view.adapter.VideosCursorAdapter;
import es.ua.iua.android.view.async.GestorImagenes;

public class VideosListaActivity extends MainMenuListActivity {
	
	public static final String PARAM_TIPO = "tipo";
	public static final String ACTION_UPDATE_VIDEOS = "es.ua.iua.android.videos.lista.UPDATE_VIDEOS";
	public static final String ACTION_INICIO_CARGA_VIDEOS = "es.ua.iua.android.videos.lista.START_LOADING_VIDEOS";
	public static final String ACTION_FIN_CARGA_VIDEOS = "es.ua.iua.android.videos.lista.FINISH_LOADING_VIDEOS";
	
	public static final int REQUEST_CODE_UPDATE_VIDEOS = 1;
	
	GestorImagenes gestorImagenes;
	
	private static final int DIALOG_FICHA_VIDEO = 0;
	
	TipoVideo tipo = null;
	VideoDomain videoSeleccionado = null;
	
	ReceptorPeticionActualizacion receptor = null;
		
	/** 
	 * Evento llamado cuando se crea la actividad.
	 * Cargamos el layout correspondiente y creamos el adaptador
	 * de la lista de vídeos.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_lista);
		
		//Activamos la vista para indicar que no hay elementos en una secuencia
		View tvEmptyView = findViewById(android.R.id.empty);
		getListView().setEmptyView(tvEmptyView);
		((TextView) findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.videos_ListaVacia);
		
		//Volvemos invisible la animación inicial
		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
		
		//Extraemos el tipo de video
		String paramTipo = getIntent().getStringExtra(PARAM_TIPO);
		// The "tipo" extra must be an exact TipoVideo name; a missing or unknown value throws here
		// before anything is loaded.
		tipo = TipoVideo.valueOf(paramTipo);
		
		//Obtenemos un cursor con los datos requeridos. Y le indicamos que lo gestione
		//el Activity, para que cierre los recursos que ocupa y demás cuando se destruya
		Cursor cursor = ModelFactory.getInstance().getPublicModel().getVideos(tipo, this);
		startManagingCursor(cursor);

		//Crear un gestor de imágenes que se encargue de cargar las imágenes que falten 
		gestorImagenes = new GestorImagenes(this);
		
		
		//Creamos el cursor adapter que tendrá un layout personalizado
		VideosCursorAdapter adapter = new VideosCursorAdapter(this, R.layout.videos_fila, cursor, R.layout.videos_header, R.id.videos_header_tvTitulo, gestorImagenes);
		setListAdapter(adapter);
		
		//Asignamos el gestor de imagenes como un listener de lo que ocurre
		//con el scroll, para ello tenemos que llamar al GestorImagenes desde
		//el método onScroll, onScrollStateChanged, etc. Algo, que podemos hacer
		//convertirlo en listener del scroll
		getListView().setOnScrollListener(gestorImagenes);
		
		//Definir un callback para cuando se seleccione un elemento de la lista (pinche)
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = getListAdapter().getItem(position);
				if (obj!=null && obj instanceof VideoDomain) {
					VideoDomain video = (VideoDomain) obj;

					// The selection is stored in a field because showDialog creates and prepares
					// the dialog later through onCreateDialog and onPrepareDialog, which only
					// receive the dialog id.
					videoSeleccionado = video;					
					showDialog(DIALOG_FICHA_VIDEO);
					
				} 
			}
		});
		
		//Creamos un receptor de mensajes y lo vinculamos a los IntentFilter para que detecte
		//las acciones de carga y actualización de vídeos
		IntentFilter filter = new IntentFilter();
		// These three actions are sent by VideosTabActivity. Its start and finish messages show
		// and hide the loading state, and an update message reloads the list.
		filter.addAction(ACTION_UPDATE_VIDEOS);
		filter.addAction(ACTION_INICIO_CARGA_VIDEOS);
		filter.addAction(ACTION_FIN_CARGA_VIDEOS);
		receptor = new ReceptorPeticionActualizacion(); 				
		// Registered in onCreate and removed in onDestroy, so updates also arrive while the tab is
		// in the background.
		registerReceiver(receptor,  filter);
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case DIALOG_FICHA_VIDEO:
	    	// The dialog is built once and then reused, so this refreshes the title and summary
	    	// for each new selection; onCreateDialog alone would keep showing the first video.
	    	AlertDialog ad = (AlertDialog) dialog;
	    	ad.setTitle(videoSeleccionado.getTitulo());
	    	ad.setMessage(videoSeleccionado.getResumen());	    	
	        break;
	    default:
	        break;
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_FICHA_VIDEO:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(videoSeleccionado.getTitulo());
	        builder.setMessage(videoSeleccionado.getResumen());
	        
	        builder.setPositiveButton(R.string.videos_Reproducir, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Reproducir el vídeo
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The video's declared format is passed as the MIME type so a matching
						// player is chosen. When no app can handle it, startActivity throws and
						// the toast is shown instead.
						intent.setDataAndType(Uri.parse(videoSeleccionado.getUrl()), videoSeleccionado.getFormato());
						startActivity(intent);					
					} catch (Exception e) {
				        Toast.makeText(VideosListaActivity.this, getString(R.string.videos_NoCompatible), Toast.LENGTH_LONG).show();
					}
				}
			});
	        builder.setNegativeButton(R.string.general_Volver, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        });
	        dialog = builder.create();
	        break;
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}

	protected void onPause() {
		super.onPause();
		gestorImagenes.pause();
	}
	
	/**
	 * Antes de cerrar la actividad, liberamos los recursos que habíamos solicitado
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		gestorImagenes.stop();
		
		//Quitamos el registro del manejador
		if (receptor != null) {
			unregisterReceiver(receptor);
			receptor = null;
		}

	}
	
	protected void onResume() {
		super.onResume();
		gestorImagenes.resume();

	}

	private void requery() {
		//Obtenemos un cursor con los datos requeridos. Y le indicamos que lo gestione
		//el Activity, para que cierre los recursos que ocupa y demás cuando se destruya
		Cursor cursor = ModelFactory.getInstance().getPublicModel().getVideos(tipo, this);

		// This cast only holds because onCreate always installs a VideosCursorAdapter.
		VideosCursorAdapter adapter = (VideosCursorAdapter) getListAdapter();
		// The old cursor is released from activity management before changeCursor closes it, so
		// the activity never touches a closed cursor. The new cursor then takes its place.
		stopManagingCursor(adapter.getCursor());
		startManagingCursor(cursor);
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();

		//Por si acaso (aunque no debería ser necesario)
		getListView().invalidate();
	}
	
	class ReceptorPeticionActualizacion extends BroadcastReceiver {
		
		public ReceptorPeticionActualizacion() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_UPDATE_VIDEOS)) {
				requery();
			} else if (intent.getAction().equals(ACTION_INICIO_CARGA_VIDEOS)) {
				findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.videos_Cargando);
			} else if (intent.getAction().equals(ACTION_FIN_CARGA_VIDEOS)) {
				findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
				((TextView) findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.videos_ListaVacia);
			}
		}
	}



}
