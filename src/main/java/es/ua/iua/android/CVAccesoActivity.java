package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.LoginException;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.PerfilDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Actividad de acceso al CV del estudiante
 *
 */
public class CVAccesoActivity extends MainMenuActivity {

	/**
	 * Key for an int extra naming where to go after access; this class never reads it, and the
	 * destino field below is never assigned here, so it stays 0.
	 */
	static final public String PARAM_DESTINO = "destino";
	
	/**
	 * Ids for showDialog/onCreateDialog; each must be distinct and match a case there, or
	 * onCreateDialog returns null for it.
	 */
	private static final int DIALOG_ALERT_ERROR_CONEXION = 1;
	private static final int DIALOG_ALERT_ERROR_CREDENCIALES = 2;
	private static final int DIALOG_ALERT_ERROR_LOGIN = 3;
	private static final int DIALOG_ALERT_ERROR_PASSWORD = 4;
	private static final int DIALOG_ALERT_ERROR_SIN_PERFILES = 5;
	
	int destino;

	List<PerfilDomain> perfiles=null;
	
	/**
	 * Starts true so a login finishing before the first onResume does not open the profile picker
	 * over a hidden activity; onResume/onPause keep it current.
	 */
	boolean isPaused=true;
	/**
	 * Llamada cuando se crea la actividad
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The notice pointing to the UA Cloud app is shown first; its Entrar button opens the login form.
		setAppUACloudView();
	}
	
	/**
	 * Llamada cuando se resume la actividad
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPaused=false;
	}
	
	/**
	 * Llamada cuando se pausa la actividad
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPaused=true;
	}

	/**
	 * Muestra la interfaz para informar a los usuarios de la existencia de la
	 * app UA Cloud
	 */
	private void setAppUACloudView(){
		setContentView(R.layout.cv_app_uacloud);
		
		Button bOk = (Button)findViewById(R.id.cv_descargar_uacloud);
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The market: scheme needs a store app; without one startActivity throws
					// ActivityNotFoundException and the web page below is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.ua.uacloud")));
				} catch(ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.ua.uacloud")));
				}
			}
		});
		
		Button bEntrar = (Button)findViewById(R.id.cv_acceso_bEntrar);
		bEntrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLoginView();
			}
		});
	}
	

	/**
	 * Muestra la interfaz de login
	 */
	private void setLoginView() {
		setContentView(R.layout.cv_acceso);

		EditText etLogin = (EditText)findViewById(R.id.cv_acceso_etLogin);
		EditText etPassword = (EditText)findViewById(R.id.cv_acceso_etPassword);

		// Prefills the fields with the credentials last saved by CVAccesoTask.
		etLogin.setText(config.getCVlogin());
		etPassword.setText(config.getCVpass());


		Button bOk = (Button)findViewById(R.id.cv_acceso_bOk);
		bOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText etLogin = (EditText)findViewById(R.id.cv_acceso_etLogin);
				EditText etPassword = (EditText)findViewById(R.id.cv_acceso_etPassword);

				String login = etLogin.getText().toString();
				String password = etPassword.getText().toString();

				// A login that is empty or only spaces is rejected; the login is trimmed before
				// sending but the password is sent as typed.
				if (login==null || login.trim().equals("")) {
					showDialog(DIALOG_ALERT_ERROR_LOGIN);
					return;
				}

				if (password==null || password.equals("")) {
					showDialog(DIALOG_ALERT_ERROR_PASSWORD);
					return;
				}

				new CVAccesoTask().execute(login.trim(),password);
			}
		});

	}

	/**
	 * Muestra la interfaz de selección de perfil
	 */
	private void setLoggedView() {
		setContentView(R.layout.cv_acceso_perfil);

		//Obtiene los widgets
		TextView tvUsername = (TextView)findViewById(R.id.cv_acceso_tvUsername);
		Button bSelectPerfil = (Button)findViewById(R.id.cv_acceso_bSelectProfile);
		Button bLogout = (Button)findViewById(R.id.cv_acceso_bLogout);


		//Pone valores
		tvUsername.setText(config.getCVlogin());

		// Logout only swaps back to the login form; the saved login and password in config are
		// kept.
		bLogout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				//Vuelve a la interfaz de login
				setLoginView();
			}
		});
		
		bSelectPerfil.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showSelectPerfilDialog();
			}
		});
		
	}
	
	/**
	 * Reads the perfiles field, so it may only run after CVAccesoTask has stored a non-empty list;
	 * with null the loop throws.
	 */
	private void showSelectPerfilDialog() {
		List<Map<String, String>> items;
		items = new ArrayList<Map<String, String>>();
		//Mapa con la descripción de cada perfil más la de su entrada
		for (PerfilDomain perfil : perfiles) {
			Map<String,String> mapa = new HashMap<String, String>();
			mapa.put("perfil", perfil.getDescPerfil());
			mapa.put("desc", perfil.getDescEntrada());
			items.add(mapa);
		}
		//Lo liga al adapter
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.cv_perfiles_linea , new String[]{"perfil","desc"}, new int[]{R.id.cv_perfiles_tvNombre,R.id.cv_perfiles_tvDescripcion});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cv_acceso_SeleccionePerfil);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						//Si se encuentra en el rango de posiciones entonces selecciona el perfil
						if (which>=0 && which<perfiles.size()) {
							new CVSeleccionaPerfilTask().execute(perfiles.get(which));
						}
					}
				});
		
		AlertDialog dialog = builder.create();

		dialog.setOwnerActivity(this);
		dialog.show();
		
	}

	/**
	 * Crea los dialogs de error
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
		case DIALOG_ALERT_ERROR_CONEXION:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.general_ErrorServicio);
			builder.setNeutralButton(R.string.cv_acceso_error_aceptar, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ALERT_ERROR_CREDENCIALES:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cv_acceso_ErrorAcceso);
			builder.setMessage(R.string.cv_acceso_ValidacionIncorrecta);
			builder.setNeutralButton(R.string.cv_acceso_VolverACargar, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ALERT_ERROR_LOGIN:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cv_acceso_error_login);
			builder.setNeutralButton(R.string.cv_acceso_error_aceptar, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ALERT_ERROR_PASSWORD:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cv_acceso_error_password);
			builder.setNeutralButton(R.string.cv_acceso_error_aceptar, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ALERT_ERROR_SIN_PERFILES:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cv_acceso_SinPerfiles);
			builder.setNeutralButton(R.string.cv_acceso_error_aceptar, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		// An unknown id yields null, which showDialog treats as no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}
	
	

	/**
	 * Tarea que, en un hilo separado de la interfaz, comprueba las credenciales de acceso
	 *
	 */
	class CVAccesoTask extends AsyncTask<String, Integer, List<PerfilDomain>> {
		boolean accessFailure;
		boolean invalidLogin;
		ProgressDialog loadingDialog;
		/**
		 * Realiza la validación en segundo plano
		 */
		@Override
		protected List<PerfilDomain> doInBackground(String... params) {
			//Obtiene el modelo
			CVModel model = ModelFactory.getInstance().getCVModel();
			// Stays null when either exception is caught, and onPostExecute then picks the error
			// dialog from the two flags.
			List<PerfilDomain> perfiles = null;
			try {
				accessFailure = false;
				invalidLogin = false;

				//Almacena login y pass
				config.setCVlogin(params[0]);
				config.setCVpass(params[1]);

				perfiles = model.getPerfiles(params[0], params[1]);
			} catch (ModelException e) {
				accessFailure = true;
			} catch (LoginException e) {
				// Invalid credentials take priority over a connection failure in onPostExecute; a
				// null or empty list with neither flag means the user has no profiles.
				invalidLogin = true;
			}
			return perfiles;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling from the dialog's cancel listener reaches here, and onPostExecute is then
			// not called, so the dialog must be dismissed here too.
			loadingDialog.dismiss();
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

	        loadingDialog = ProgressDialog.show(CVAccesoActivity.this, 
	        		getString(R.string.cv_acceso_Conectando), 
	        		getString(R.string.cv_acceso_ConectandoEspere));
	        loadingDialog.setOwnerActivity(CVAccesoActivity.this);
	        loadingDialog.setCancelable(true);
	        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
						public void onCancel(DialogInterface dialog) {
							// cancel(true) may interrupt the thread running getPerfiles.
							cancel(true);
						}
					});
		}

		/**
		 * Cuando acaba comprueba si tuvo o no éxito el login.
		 */
		@Override
		protected void onPostExecute(List<PerfilDomain> result) {
			super.onPostExecute(result);
			
			loadingDialog.dismiss();

			// Overwrites the activity field, including with null on failure, so
			// showSelectPerfilDialog must not run in the else branch.
			perfiles = result;
			//Si los perfiles no están vacíos continúa (la cosa funcionó bien y no hay error)
			if (perfiles!=null && perfiles.size()>0) {
				//Muestra la interfaz con el botón para seleccionar perfil y entrar
				setLoggedView();
				//Si está visible muestra el diálogo de selección de perfil
				if (!isPaused) showSelectPerfilDialog();
			} else {
				if (invalidLogin) CVAccesoActivity.this.showDialog(DIALOG_ALERT_ERROR_CREDENCIALES);
				else if (accessFailure) CVAccesoActivity.this.showDialog(DIALOG_ALERT_ERROR_CONEXION);
				else CVAccesoActivity.this.showDialog(DIALOG_ALERT_ERROR_SIN_PERFILES);
			}
		}



	}
	
	
	/**
	 * Tarea que, en un hilo separado de la interfaz, selecciona el perfil elegido
	 *
	 */
	class CVSeleccionaPerfilTask extends AsyncTask<PerfilDomain, Integer, DatosPerfilDomain> {
		ProgressDialog loadingDialog;
		/**
		 * Establece el perfil en segundo plano
		 */
		@Override
		protected DatosPerfilDomain doInBackground(PerfilDomain... params) {
			//Obtiene el modelo
			DatosPerfilDomain perfilActual = null;
			try {
				CVModel model = ModelFactory.getInstance().getCVModel();
				// Any ModelException is swallowed and leaves perfilActual null, which
				// onPostExecute reports as a connection error.
				model.setPerfilActual(params[0],CVAccesoActivity.this);
				perfilActual = model.getPerfilActual();
			} catch (ModelException e) {
			} 
			return perfilActual;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadingDialog.dismiss();
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

	        loadingDialog = ProgressDialog.show(CVAccesoActivity.this, 
	        		getString(R.string.cv_acceso_Conectando), 
	        		getString(R.string.cv_acceso_ConectandoEspere));
	        loadingDialog.setOwnerActivity(CVAccesoActivity.this);
	        loadingDialog.setCancelable(true);
	        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		/**
		 * Cuando acaba comprueba si se obtuvieron los datos del perfil.
		 */
		@Override
		protected void onPostExecute(DatosPerfilDomain result) {
			super.onPostExecute(result);
			
			loadingDialog.dismiss();

			//Si los datos del perfil no son nulos cambia derecho al perfil elegido
			if (result!=null) {
				Intent newIntent = new Intent(CVAccesoActivity.this,CVMenuActivity.class);
				//Elimina las actividades previas
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			} else {
				// On failure the user is sent back to the login form before the error is shown.
				setLoginView();
				CVAccesoActivity.this.showDialog(DIALOG_ALERT_ERROR_CONEXION);
			}
		}
	}
}
