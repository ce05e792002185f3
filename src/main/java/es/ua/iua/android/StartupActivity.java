package es.ua.iua.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.proxy.RSSServicesClient;
import es.ua.iua.android.utils.Fichero;
import es.ua.iua.android.view.async.ProgressInterruptedException;
import es.ua.iua.android.view.async.ProgressUpdater;

import java.io.File;

/**
 * Splash screen that, on each resume, runs the data update with a progress dialog and then opens
 * the dashboard.
 */
public class StartupActivity extends Activity {
	
	UpdateDatabaseTask task;
	private static final String PREFIJO_VERSION = "v";
	/**
	 * Codigo de la version leido del package info
	 */
	int version;
	
	/**
	 * Nombre de la version leido del package info
	 */
	String textoVersion;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        adjustImageScale();
        
        try {
        	// Obtener la versión a partir de info del package para
        	// mostrarla en la pantalla principal
	        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
	        version = info.versionCode;
	        textoVersion = info.versionName;
	        TextView tvVersion = (TextView) findViewById(R.id.main_tvVersion);
	        tvVersion.setText(PREFIJO_VERSION + textoVersion);
        } catch (PackageManager.NameNotFoundException e) {
        	// -1 makes configuraAplicacionPrimeraEjecucion skip its version-specific steps, since
        	// it needs version > 0.
        	version = -1;
        	textoVersion = "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	adjustImageScale();
    }
    
    @Override   
    protected void onPause() {
    	/*
    	 * Parar el thread de actualizacion de datos
    	 */
    	super.onPause();
    	// Leaving the screen stops the update; terminate also keeps complete from opening the
    	// dashboard.
    	if (task != null && !task.isCompleted()) {
    		task.terminate();
    	}
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	/*
    	 * Lanza el proceso de actualización de datos
    	 */
    	task = new UpdateDatabaseTask();
    	task.execute(0);
    }

	private void adjustImageScale() {
        ImageView ivFoto = (ImageView) findViewById(R.id.main_ivFoto);
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		float imgWidth = ivFoto.getDrawable().getIntrinsicWidth();
		// Scales the image to fill the screen width, e.g. a 320 px image on a 480 px display gives
		// 1.5.
		float scale = screenWidth / imgWidth;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		ivFoto.setImageMatrix(matrix);
	}
	
	public void openDashboard() {
        Intent intent = new Intent(this, StartupDashboardActivity.class);
        startActivity(intent);
	}
	
	class UpdateDatabaseTask extends AsyncTask<Integer, Integer, Integer>  {
		
		AsyncTask<Integer, Integer, Integer> myTask;
		
		ProgressDialog progressDialog;
		ProgressUpdater progressUpdater;
		
		RSSServicesClient rssclient = new RSSServicesClient();
		
		boolean success = false;
		boolean terminate = false;
		boolean completed = false;

		@Override
		protected Integer doInBackground(Integer... params) {
			int errors = 0;
			try {
				// Runs before the language check so version-specific moves happen ahead of any
				// data loading.
				configuraAplicacionPrimeraEjecucion();
				updateIdioma();
				// Progreso basado en 6 pasos, cada uno por 2
				progressUpdater.push(2);
				errors += updateNoticias();
				errors += updateTitulos();
				errors += updateEdificios();
				progressUpdater.pop(2);
				success = errors == 0;
			} catch (ProgressInterruptedException e) {
				success = false;
			}
			// The return value is unused; the outcome is carried in success.
			return 0;
		}
		
		boolean isSuccessfullyLoaded() {
			return success;
		}
		
		boolean isCompleted() {
			return completed;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			complete();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (! success) {
				Toast.makeText(StartupActivity.this, R.string.startup_CargaConErrores, Toast.LENGTH_LONG).show();
			}
			complete();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept so the dialog's cancel listener can cancel this task from inside the anonymous
			// class.
			myTask = this;
			progressUpdater = new UpdateDatabaseProgressUpdater();
			progressUpdater.setMax(6);
			progressDialog = new ProgressDialog(StartupActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setMax(progressUpdater.getMax());
			progressDialog.setOwnerActivity(StartupActivity.this);
			progressDialog.setMessage(getString(R.string.startup_CargandoXMLNoticias));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Toast.makeText(StartupActivity.this, R.string.startup_CargaCancelada, Toast.LENGTH_LONG).show();
					// A cancelled task ends in onCancelled, which still calls complete and so
					// still opens the dashboard.
					myTask.cancel(true);
				}
			});
			progressDialog.show();
		}

		public void terminate() {
			terminate = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			cancel(true);
		}
		
		/**
		 * Runs from both onPostExecute and onCancelled; the dashboard opens unless the activity
		 * itself ended the task through terminate.
		 */
		private void complete() {
			completed = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (! terminate) {
				openDashboard();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The dialog may already be dismissed by terminate while the background still
			// publishes.
			if (progressDialog != null) {
				progressDialog.setMessage(getString(values[0]));
				progressDialog.setProgress(values[1]);
			}
		}
		
		class UpdateDatabaseProgressUpdater extends ProgressUpdater {
		
			/**
			 * Notifica modificación del progreso.
			 * @param idMessage identificador del mensaje de actualización.
			 * @param progress valor del progreso.
			 */
			@Override
			public void onProgressUpdate(int idMessage, int progress) {
				publishProgress(idMessage, progress);
			}

			@Override
			public boolean isCancelled() {
				return UpdateDatabaseTask.this.isCancelled();
			}
		}
	
		/**
		 * Actualiza el idioma de los servicios.
		 * En el caso de que se produzca un cambio de idioma, eliminará los datos residentes
		 * en las bases de datos y esperará a que se actualice la información con el nuevo
		 * idioma elegido.
		 * @throws ProgressInterruptedException si se cancela la carga de datos
		 */
		private void updateIdioma() throws ProgressInterruptedException {
			String idioma = PublicModel.getLengua().getCode();
			String ultimoIdioma = ModelFactory.getInstance().getConfigModel(StartupActivity.this).getUltimoIdioma();
			// A null last language means first run: nothing to clear, the language is just stored
			// below.
			if (ultimoIdioma != null && !idioma.equalsIgnoreCase(ultimoIdioma)) {
				// Como las distintas operaciones de actualización de datos utilizan
				// ProgressUpdater para determinar el progreso, se simula otro proceso
				// con 8 pasos en el cual el punto 4 es la eliminación de datos para
				// cargarlos posteriormente.
				int oldMax = progressUpdater.getMax();
				// terminate() may clear the field from the UI thread meanwhile, so a copy is used.
				ProgressDialog dialogo = progressDialog;
				if (dialogo != null)
					dialogo.setMax(8);
				progressUpdater.setMax(8);
				progressUpdater.push(4);
				// Limpiar datos para forzar carga de los datos del nuevo idioma
				ModelFactory.getInstance().getConfigModel(StartupActivity.this).setVersionTitulosCargados(-1);
				ModelFactory.getInstance().getConfigModel(StartupActivity.this).setUltimaActualizacionVideos(-1L);
				ModelFactory.getInstance().getConfigModel(StartupActivity.this).setUltimaActualizacionEdificios(-1L);
				ModelFactory.getInstance().getPublicModel().limpiaDatos(StartupActivity.this, progressUpdater);
				ModelFactory.getInstance().getCVModel().limpiaDatos(StartupActivity.this, progressUpdater);
				// Restauramos el proceso tal y como estaba
				progressUpdater.pop(4);
				progressUpdater.setMax(oldMax);
				if (dialogo != null)
					dialogo.setMax(oldMax);
				// Resets shown progress with the language message after the temporary 8-step scale
				// is undone.
				progressUpdater.clearProgress(R.string.startup_ActualizandoIdioma);
			}
			ModelFactory.getInstance().getConfigModel(StartupActivity.this).setUltimoIdioma(idioma);
		}
		
		/**
		 * Actualiza las noticias a partir de los XML remotos.
		 * Los errores que se produzcan no se muestran; se devuelve -1 si hay error.
		 */
		private int updateNoticias() throws ProgressInterruptedException {
			int result = 0;
			try {
				ModelFactory.getInstance().getPublicModel().actualizarNoticias(StartupActivity.this, progressUpdater);
			} catch (ModelException e) {
				result = -1;
			}
			return result;
		}
		
		/**
		 * Actualiza los títulos a partir del XML remoto.
		 * Los errores que se produzcan no se muestran; se devuelve -1 si hay error.
		 */
		private int updateTitulos() throws ProgressInterruptedException {
			int result = 0;
			try {
				ModelFactory.getInstance().getPublicModel().actualizarTitulos(StartupActivity.this, version, progressUpdater);
			} catch (ModelException e) {
				result = -1;
			}
			return result;
		}

		/**
		 * Actualiza los edificios a partir del XML remoto
		 * Los errores que se produzcan no se muestran; se devuelve -1 si hay error.
		 */
		private int updateEdificios() throws ProgressInterruptedException {
			int result = 0;
			try {
				ModelFactory.getInstance().getPublicModel().actualizarEdificios(StartupActivity.this, true, progressUpdater);
			} catch (ModelException e) {
				result = -1;
			}
			return result;
		}
		
		/**
		 * Configuración de la aplicación la primera vez que se lanza esta versión.
		 * Habilita configuraciones puntuales de las diversas versiones de aplicación.
		 */
		private boolean configuraAplicacionPrimeraEjecucion() {
			int appVersionConfigurada = ModelFactory.getInstance().getConfigModel(StartupActivity.this).getConfiguracionPrimeraEjecucion();
			// Runs once per installed version code; the stored value is raised to version at the
			// end even if the steps failed.
			if (version > 0 && appVersionConfigurada < version) {
				if (progressUpdater != null) {
					progressUpdater.updateProgress(R.string.config_app_Configurando, 0);
					try {
						// Gives a cancel a chance to be noticed, but the one-time setup still
						// finishes so it is not repeated half done.
						progressUpdater.haltIfCancelled();
					} catch (ProgressInterruptedException e) {
						// Se ignora la cancelación en este punto
					}
				}
				
				try {
					// En la versión 9 hay que cambiar el nombre a la carpeta ua/materiales de la tarjeta sd
					if (appVersionConfigurada <= 8 && Fichero.isExternalStorageReadable()) {
						File dirFrom = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ua/materiales");
						File dirTo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ua/2012-13");
						if (dirFrom.exists() && !dirTo.exists()) {
							dirFrom.renameTo(dirTo);
						}
					}
					
				} catch (Exception ex) {
					// ignorar errores
				}

				ModelFactory.getInstance().getConfigModel(StartupActivity.this).setConfiguracionPrimeraEjecucion(version);
			}
			return true;
		}
	}
}
