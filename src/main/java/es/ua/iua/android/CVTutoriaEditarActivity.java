package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.TutoriaDomain;

/**
 * Activity que se encarga de la edición de la respuesta de una tutoría
 */
public class CVTutoriaEditarActivity extends MainMenuActivity {

	private static final int DIALOG_SAVE_CHANGES = 0;
	private static final int DIALOG_ALERT_ERROR = 1;
	
	public static final String PARAM_ID_TUTORIA = "tutoria";

	String respuestaPrevia;
	
	TutoriaDomain tutoria = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.cv_tutorias_editar);

		// -1 stands in for a missing extra; the model lookup then fails or returns null and the
		// screen closes.
		long idTutoria = getIntent().getLongExtra(PARAM_ID_TUTORIA, -1);
		
		// Obtenemos la tutoría para mostrar sus detalles
		try {
			tutoria = ModelFactory.getInstance().getCVModel().getTutoria(idTutoria, CVTutoriaEditarActivity.this);
		} catch (ModelException e) {
			finish();
		}

		if (tutoria == null) {
			finish();
		} else {
			// Obtenemos las vistas
			ScrollView svFicha = (ScrollView) findViewById(R.id.cv_tutorias_editar_svFicha);
			
			TextView tvNombreAlumno = (TextView) findViewById(R.id.cv_tutorias_editar_tvNombreAlumno);
			TextView tvNombreProfesor = (TextView) findViewById(R.id.cv_tutorias_editar_tvNombreProfesor);
			TextView tvNombreAsignatura = (TextView) findViewById(R.id.cv_tutorias_editar_tvAsignatura);
			TextView tvTituloTutoria = (TextView) findViewById(R.id.cv_tutorias_editar_tvTituloTutoria);
			TextView tvFecha = (TextView) findViewById(R.id.cv_tutorias_editar_tvFecha);
			
			ImageView ivFoto = (ImageView) findViewById(R.id.cv_tutorias_editar_ivFoto);
			
			TextView tvAntecedentes = (TextView) findViewById(R.id.cv_tutorias_editar_tvAntecedentes);
			TextView tvPregunta = (TextView) findViewById(R.id.cv_tutorias_editar_tvPregunta);
			TextView tvObservaciones = (TextView) findViewById(R.id.cv_tutorias_editar_tvObservaciones);
			
			final EditText etRespuesta = (EditText) findViewById(R.id.cv_tutorias_editar_etRespuesta);
		
			// Asignamos valores
			tvNombreAlumno.setText(tutoria.getAlumno().getNombreAlumno());
			tvNombreProfesor.setText(tutoria.getNombreProfesor());
			tvNombreAsignatura.setText(tutoria.getNombreAsignatura());
			tvTituloTutoria.setText(tutoria.getTituloTutoria());
			tvFecha.setText(tutoria.getFechaAltaAscii());
			
			// Establecemos la imagen del alumno
			String pathFoto = tutoria.getAlumno().getPathFotoAlumno();
			if (pathFoto!=null) {
				Bitmap foto = ModelFactory.getInstance().getPublicModel().cargarImagen(pathFoto, true, CVTutoriaEditarActivity.this);
				if (foto!=null) ivFoto.setImageBitmap(foto);
			}
			
			// Establecemos antecedentes si los hay
			if (tutoria.getAntecedentes() != null) {
				tvAntecedentes.setText(tutoria.getAntecedentes());
			}
			else {
				tvAntecedentes.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_editar_tvTituloAntecedentes).setVisibility(View.GONE);
			}
			
			// Establecemos pregunta si la hay
			if (tutoria.getTextoPregunta() != null) {
				tvPregunta.setText(tutoria.getTextoPregunta());
			}
			else {
				tvPregunta.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_editar_tvTituloPregunta).setVisibility(View.GONE);
				
			}
			
			// Establecemos observaciones si las hay
			if (tutoria.getObservaciones() != null) {
				tvObservaciones.setText(tutoria.getObservaciones());
			}
			else {
				tvObservaciones.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_editar_tvTituloObservaciones).setVisibility(View.GONE);
			}
			
			// Establecemos la respuesta actual
			etRespuesta.setText(tutoria.getTextoRespuesta());
			
			// Obtenemos los botones
			Button bDescartar = (Button) findViewById(R.id.cv_tutorias_editar_bDescartar);
			Button bGuardar = (Button) findViewById(R.id.cv_tutorias_editar_bGuardar);
			
			// Configuramos los click listeners de los botones
			bGuardar.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					String respuestaActual = etRespuesta.getText().toString();

					// Si no hay ningún cambio, simplemente salimos de la
					// actividad
					if (respuestaActual.equals(tutoria.getTextoRespuesta())) { //Comprobamos si hay cambios
						finish();
					} 
					else {
						// Actualizamos la respuesta y la enviamos; la previa vuelve si el envío falla
						respuestaPrevia = tutoria.getTextoRespuesta();
						tutoria.setTextoRespuesta(etRespuesta.getText().toString());

						(new CVModificaRespuestaTask()).execute(tutoria);
					}
				}
				
			});
			
			bDescartar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					compruebaCambios();
				}
				
			});
			
			
			// Colocamos el foco sobre la respuesta
			etRespuesta.requestFocus();
			
			// getLeft/getTop are normally 0 before the first layout pass, so this scroll may have
			// no effect during onCreate.
			svFicha.scrollTo(etRespuesta.getLeft(),etRespuesta.getTop());
			
		}
	}
	
	/**
	 * Comprueba si ha habido cambios
	 */
	private void compruebaCambios(){
		// Discard and Back both go through this check so unsaved text is never dropped without
		// confirmation.
		EditText etRespuesta = (EditText) findViewById(R.id.cv_tutorias_editar_etRespuesta);
		// When the stored answer is null, equals is always false, so even an empty field asks for
		// confirmation.
		if(!etRespuesta.getText().toString().equals(tutoria.getTextoRespuesta())){
			showDialog(DIALOG_SAVE_CHANGES);
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	// Controlamos el botón BACK de los Android
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first BACK event is handled, so auto-repeat from a held key cannot stack
		// dialogs; returning true stops the default finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			// Comprobamos si hubo algún cambio en la respuesta
			compruebaCambios();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	// Creamos los diálogos de confirmación y de error
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		
		switch (id) {
		case DIALOG_SAVE_CHANGES:
			
			// Diálogo de confirmación en caso de no haber guardado
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cv_tutorias_Confirmacion).setMessage(R.string.cv_tutorias_DatosNoGuardados).setPositiveButton(R.string.cv_tutorias_DatosNoGuardadosDescartar,	new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							// The user explicitly discarded, so no result other than CANCELED is
							// reported.
							finish();
						}
					})
			.setNegativeButton(R.string.cv_tutorias_DatosNoGuardadosCancelar, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
	
			alert = builder.create();
			break;
		case DIALOG_ALERT_ERROR:		
			// Diálogo de error al modificar la respuesta
			alert = new AlertDialog.Builder(this)
				.setTitle(R.string.cv_tutorias_ModificarError)
				.setMessage(R.string.cv_tutorias_ModificarErrorTexto)
				.setNeutralButton(R.string.cv_tutorias_ModificarErrorOk, new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				}).create();

			break;
		default:
			break;
		}
		return alert;
		
	}
	
	/**
	 * Listener para modificar una tutoría en segundo plano
	 */
	class CVModificaRespuestaTask extends AsyncTask<TutoriaDomain, Integer, Boolean> {
		ProgressDialog progress;

		@Override
		protected Boolean doInBackground(TutoriaDomain... params) {
			// Obtiene los parámetros
			TutoriaDomain tutoria = params[0];
			
			Boolean b;
			
			try {
				b = ModelFactory.getInstance().getCVModel().responderTutoria(tutoria, CVTutoriaEditarActivity.this);
			} catch (ModelException e) {
				b = false;
			}
			
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			progress.dismiss();
			
			if (result) {
				// Avisa de que se tienen que actualizar las tutorías
				Intent intent = new Intent();
				intent.setAction("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS");
				sendBroadcast(intent);
				// Finalmente, cancelamos la ventana
				setResult(RESULT_OK);
				finish();
			}
			else {
				// The answer was not saved: the stored one is restored, so Back and Discard still
				// see the edited text as a change.
				tutoria.setTextoRespuesta(respuestaPrevia);
				// Mostramos el diálogo de error
				showDialog(DIALOG_ALERT_ERROR);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progress = ProgressDialog.show(CVTutoriaEditarActivity.this, getString(R.string.cv_tutorias_Modificando), getString(R.string.cv_tutorias_Espere));
			// Ties the progress dialog to this activity so it belongs to the right window.
			progress.setOwnerActivity(CVTutoriaEditarActivity.this);
		}
	}
	
}
