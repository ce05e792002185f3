package es.ua.iua.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.utils.Fichero;
import es.ua.iua.android.view.adapter.DocumentosAdapter;

import java.io.File;

/**
 * File browser over the materials storage folder; an empty path stands for the materials root
 * itself.
 */
public class DocumentosActivity extends MainMenuListActivity {
	public static final String PARAM_RUTA = "ruta";
	
	String ruta;
	File carpetaMateriales;
	/**
	 * Starts true, so Back goes up a level only when the screen was opened at the root (empty
	 * path); otherwise Back leaves the activity.
	 */
	private boolean noSubir = true; // No se puede subir a carpetaMateriales.
	
	/**
	 * Crea la actividad:
	 * 		Crea/actualiza el listado para documentos.
	 * 		Establece el comportamiento del clic en los elementos de la lista.
	 * 		Recupera los parámetros de entrada.
	 * 		Obtiene acceso a la carpeta materiales. 	
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_lista);
		//Obtener referencia a la lista y establecer el comportamiento del clic.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				abrirElementoListado(position);
			}
		});
		
		View tvEmptyView = findViewById(android.R.id.empty);
		getListView().setEmptyView(tvEmptyView);
    	setEmptyMessage();
    	
    	findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
    	
		//Obtener parámetros de entrada.
		Intent intento = getIntent();
		// The path extra must be present; a null value would fail on the equals check below.
		ruta = intento.getStringExtra(PARAM_RUTA);
		//Obtener acceso a la carpeta materiales.
		carpetaMateriales = Fichero.getStorageDir("/ua");
		// Actualizar el listado de documentos.
		if (ruta.equals(""))
			noSubir = false;
		actualizarCarpetas(ruta);
	}
	
	/**
	 * Captura la pulsación en el botón físico atrás.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	// Going up stops at the materials folder; there Back falls through to the default
	    	// handling.
	    	if (!ruta.equals("") && !noSubir) {
	    	//Si estamos en una carpeta distinta a carpeta materiales se sube un nivel.
	    		// Obtener la ruta padre a la actual.
	    		File carpetaRuta = new File(ruta);
	    		//Comprobar si es la carpeta materiales.
	    		if (!carpetaMateriales.equals(carpetaRuta)) {
	    			// Going up sets an absolute path, so later Back presses keep climbing until
	    			// they reach the materials folder.
	    			String rutaAnterior = carpetaRuta.getParentFile().getPath();
	    			actualizarCarpetas(rutaAnterior);
	    			
	    			return true;
	    		}
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Obtiene el objeto File correspondiente al elemento del listado.
	 *  Asegura que el elemento es un fichero o carpeta.
	 *  Si es un Fichero llama al intento para abrirlo, si es carpeta actualiza los elementos a mostrar.
	 * @param indice
	 */
	private void abrirElementoListado(int indice) {
		// Obtener el elemento pulsado.
		Object item = getListView().getAdapter().getItem(indice);
		//Asegurar que el elemento es un fichero, y cargarlo con el intento apropiado.
		if (item != null && item instanceof File) {
			File fichero = (File) item;
			
			if (fichero.isDirectory()) {
				//Si es una carpeta se actualiza la lista de elementos a mostrar.
				actualizarCarpetas(fichero.getPath());
				
			}
			else {
				//Si es un fichero se carga abrir la ventana siempre que se pueda.
				try{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					// With no dot, lastIndexOf gives -1 and the whole name is used as the
					// extension; an unknown extension gives a null MIME type.
					String ext = fichero.getName().substring(fichero.getName().lastIndexOf(".")+1);
					String type = mime.getMimeTypeFromExtension(ext);
					intent.setDataAndType(Uri.fromFile(fichero),type);
					startActivity(intent);
						// Control de excepciones
				} catch (ActivityNotFoundException e) {
					// Se captura si no hay actividad que pueda leer el fichero.
					Toast.makeText(this, R.string.documentos_ErrorAbrir, Toast.LENGTH_LONG).show();	
				} catch (Exception e) {
					// Se captura cualquier otra desconocida si las hubiera.
					Toast.makeText(this, R.string.general_ErrorServicio, Toast.LENGTH_LONG).show();										
						}
			}
		}
	}
	

	
	private void setEmptyMessage() {
    	TextView tvNoDocumentos = (TextView)findViewById(R.id.general_lista_tvListaVacia);

    	tvNoDocumentos.setText(R.string.documentos_ListaVacia);
	}
	
	/**
     * Muestra/esconde el indicador de progreso
     * @param visible si true se muestra el indicador, en otro caso se esconde
     */
    private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
    	View pbProgress = findViewById(R.id.general_lista_pbListaVacia);
    	if (visible) {
   			pbProgress.setVisibility(View.VISIBLE);
   			
   			TextView tvListaVacia = (TextView)findViewById(R.id.general_lista_tvListaVacia);
   			tvListaVacia.setText(R.string.documentos_Cargando);
    	} else {
   			pbProgress.setVisibility(View.GONE);
   			TextView tvListaVacia = (TextView)findViewById(R.id.general_lista_tvListaVacia);
   			tvListaVacia.setText(R.string.documentos_ListaVacia);
    	}
    }
	
	/**
	 * Lanza la tarea asíncrona que obtiene el contenido de la carpeta indicada.
	 * @param ruta
	 */
	private void actualizarCarpetas(String ruta) {
		//Cargar la ruta indicada.
		this.ruta = ruta;
		//Lanzar la tarea asíncrona que obtenga los elementos de la carpeta.
		new DocumentosTask().execute(ruta);
		
	}
	
	
	
	
	
	class DocumentosTask extends AsyncTask<String, Integer, File[]> {
		String ruta;
    	/**
    	 * Mensaje de error en los accesos al servicio
    	 */
    	String accessFailure;
    	
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected File[] doInBackground(String... params) {
			File[] docs = null;
	        try{
	        accessFailure = null;
	    	
	        ruta = params[0];
	        
	        try {
		        //	Si ruta == "" subir a carpetaMateriales.
		        File carpeta;
		        // The empty path maps to the materials folder, while a real path is used as given.
		        if (ruta.equals(""))	
		        	carpeta = carpetaMateriales;
		        else
		        	carpeta = new File(ruta);
		        // Se obtiene el contenido del directorio
		        docs = carpeta.listFiles();
	        } catch (Exception e) {
	        	//Capturar excepción.
	        	throw new ModelException("Error al leer la carpeta", e);
	        }
		    } catch (ModelException e) {
	        	accessFailure = e.getMessage();
	        }
			
			return docs;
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
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(File[] result) {
			super.onPostExecute(result);
			
			setCustomProgressBarIndeterminateVisibility(false);
			
			if ((result != null) && (result.length > 0)) 
			{
				DocumentosAdapter docAd = new DocumentosAdapter(DocumentosActivity.this, result);
				
				ListView list = (ListView)findViewById(android.R.id.list);
				
				list.setAdapter(docAd);
			} 
			else
			{
				// An adapter is set even for a null or empty result, so the previous folder's
				// items are cleared from the screen and the empty view shows. A folder that
				// cannot be listed (null) shows empty, and a read error is also told.
				DocumentosAdapter docAd = new DocumentosAdapter(DocumentosActivity.this, result != null ? result : new File[0]);//Obtener adaptador sin elementos para borrado.
				
				ListView list = (ListView)findViewById(android.R.id.list);
				
				list.setAdapter(docAd); //Aplicar adaptador sin elementos para borrado de visualización.
				if (accessFailure != null)
					Toast.makeText(DocumentosActivity.this, accessFailure, Toast.LENGTH_LONG).show();
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
	}
}
