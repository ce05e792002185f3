/*
 * Shows the details of one tutoring record loaded by id from the CV model. The detail view lets a
 * teacher open the answer editor and lets any profile delete the record after a confirmation
 * dialog. onCreate loads the record into the shared tutoria field, fills the views, hides empty
 * optional sections and wires the buttons; the listeners, onActivityResult and the dialogs all
 * read that same field. Deleting and marking as read run as AsyncTasks that, on success, broadcast
 * a list-update action and set RESULT_OK, so the caller learns that the data changed.
 */
package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;

public class CVTutoriaActivity extends MainMenuActivity {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so they must stay
	 * distinct.
	 */
	private static final int DIALOG_CONFIRM_DELETE = 0;
	private static final int DIALOG_ALERT_ERROR = 1;

	/**
	 * Matched in onActivityResult to recognise the editor's reply.
	 */
	private static final int REQUEST_CODE_EDITAR = 1;

	public static final String PARAM_ID_TUTORIA = "tutoria";

	/**
	 * Null until onCreate loads it, and stays null if loading fails; replaced after a successful
	 * edit.
	 */
	TutoriaDomain tutoria = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView or the window rejects it; it enables the title-bar
		// spinner that the mark-as-read task toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.cv_tutorias_ficha);

		// A missing extra gives -1, which is passed to the model unchanged.
		long idTutoria = getIntent().getLongExtra(PARAM_ID_TUTORIA, -1);

		// Obtenemos la tutoría para mostrar sus detalles
		try {
			tutoria = ModelFactory
					.getInstance()
					.getCVModel()
					.getTutoria(idTutoria,
							CVTutoriaActivity.this);
		} catch (ModelException e1) {
			// finish() does not end onCreate; tutoria is still null here, so the null check below
			// finishes again and skips all view setup.
			finish();
		}

		if (tutoria == null) {
			finish();
		} 
		else {
			// Obtenemos las vistas
			TextView tvNombreAlumno = (TextView) findViewById(R.id.cv_tutorias_ficha_tvNombreAlumno);
			TextView tvNombreProfesor = (TextView) findViewById(R.id.cv_tutorias_ficha_tvNombreProfesor);
			TextView tvNombreAsignatura = (TextView) findViewById(R.id.cv_tutorias_ficha_tvAsignatura);
			TextView tvTituloTutoria = (TextView) findViewById(R.id.cv_tutorias_ficha_tvTituloTutoria);
			TextView tvFecha = (TextView) findViewById(R.id.cv_tutorias_ficha_tvFecha);
			ImageView ivFoto = (ImageView) findViewById(R.id.cv_tutorias_ficha_ivFoto);
			TextView tvAntecedentes = (TextView) findViewById(R.id.cv_tutorias_ficha_tvAntecedentes);
			TextView tvPregunta = (TextView) findViewById(R.id.cv_tutorias_ficha_tvPregunta);
			TextView tvObservaciones = (TextView) findViewById(R.id.cv_tutorias_ficha_tvObservaciones);
			TextView tvRespuesta = (TextView) findViewById(R.id.cv_tutorias_ficha_tvRespuesta);

			// Asignamos valores
			tvNombreAlumno.setText(tutoria.getAlumno().getNombreAlumno());
			tvNombreProfesor.setText(tutoria.getNombreProfesor());
			tvNombreAsignatura.setText(tutoria.getNombreAsignatura());
			tvTituloTutoria.setText(tutoria.getTituloTutoria());
			tvFecha.setText(tutoria.getFechaAltaAscii());

			// Establecemos la imagen del alumno
			String pathFoto = tutoria.getAlumno().getPathFotoAlumno();
			if (pathFoto!=null) {
				// Loaded synchronously on the UI thread; on a null bitmap the layout's default
				// image stays.
				Bitmap foto = ModelFactory.getInstance().getPublicModel().cargarImagen(pathFoto, true, CVTutoriaActivity.this);
				if (foto!=null) ivFoto.setImageBitmap(foto);
			}

			// Establecemos antecedentes si los hay
			if (tutoria.getAntecedentes() != null) {
				tvAntecedentes.setText(tutoria.getAntecedentes());
			} else {
				// Both the text and its heading are hidden, so no empty section is left behind.
				tvAntecedentes.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_ficha_tvTituloAntecedentes)
						.setVisibility(View.GONE);
			}

			// Establecemos pregunta si la hay
			if (tutoria.getTextoPregunta() != null) {
				tvPregunta.setText(tutoria.getTextoPregunta());
			} else {
				tvPregunta.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_ficha_tvTituloPregunta)
						.setVisibility(View.GONE);

			}

			// Establecemos observaciones si las hay
			if (tutoria.getObservaciones() != null) {
				tvObservaciones.setText(tutoria.getObservaciones());
			} else {
				tvObservaciones.setVisibility(View.GONE);
				findViewById(R.id.cv_tutorias_ficha_tvTituloObservaciones)
						.setVisibility(View.GONE);
			}

			// Establecemos respuesta o mensaje de que no la hay
			if (tutoria.getTextoRespuesta() != null) {
				tvRespuesta.setText(tutoria.getTextoRespuesta());
			} else {
				// A missing answer shows a placeholder message instead of blank text.
				tvRespuesta.setText(getString(R.string.cv_nueva_tutoria_SinRespuesta));
			}

			// Obtenemos los botones
			Button bEliminar = (Button) findViewById(R.id.cv_tutorias_ficha_bEliminar);
			Button bEditar = (Button) findViewById(R.id.cv_tutorias_ficha_bEditar);

			// Configuramos los click listeners de los botones
			bEditar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(CVTutoriaActivity.this,
							CVTutoriaEditarActivity.class);

					intent.putExtra(CVTutoriaEditarActivity.PARAM_ID_TUTORIA,
							tutoria.getIdTutoria());

					// The outcome arrives in onActivityResult with REQUEST_CODE_EDITAR.
					startActivityForResult(intent, REQUEST_CODE_EDITAR);
				}

			});

			// Configuramos los click listeners de los botones
			bEliminar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Deletion only starts from the dialog's positive button.
					showDialog(DIALOG_CONFIRM_DELETE);
				}

			});


			// Cuando el perfil es de alumno, deshabilitamos el botón de
			// editar
			if (ModelFactory.getInstance().getCVModel().getPerfilActual()
					.getPerfil() == PerfilDomain.Perfil.ALUMNO) {
				// Students cannot edit, so the button is both disabled and removed from the
				// layout.
				bEditar.setEnabled(false);
				bEditar.setVisibility(View.GONE);
				
				// Si la cargamos desde el perfil del alumno, la marcamos como
				// leída
				if (tutoria.isPendiente()) {
					(new CVMarcaTutoriaLeidaTask()).execute(tutoria);
				}

			}

			// Default result; a successful edit, deletion or read mark later overwrites it with
			// RESULT_OK.
			setResult(RESULT_CANCELED);


		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit leaves the view and the result untouched.
		if (requestCode == REQUEST_CODE_EDITAR && resultCode == RESULT_OK) {

			// Indicamos que hubo cambios
			setResult(RESULT_OK);

			// Actualizamos los datos de la respuesta en vista
			try {
				// Reloads the record so the shown answer matches what the editor saved. If this
				// throws, tutoria keeps its old value, so the answer view is still set while the
				// activity finishes.
				tutoria = ModelFactory
						.getInstance()
						.getCVModel()
						.getTutoria(tutoria.getIdTutoria(),
								CVTutoriaActivity.this);
			} catch (ModelException e) {
				finish();
			}

			if (tutoria != null) {
				// Only the answer is refreshed; the editor changes nothing else.
				TextView tvRespuesta = (TextView) findViewById(R.id.cv_tutorias_ficha_tvRespuesta);
				tvRespuesta.setText(tutoria.getTextoRespuesta());
			}
			else {
				finish();
			}

		}
	}

	/**
	 * Listener para eliminar una tutoría en segundo plano
	 */
	class CVEliminaTutoriaTask extends
			AsyncTask<TutoriaDomain, Integer, Boolean> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog progress;

		@Override
		protected Boolean doInBackground(TutoriaDomain... params) {

			// Obtiene los parámetros
			TutoriaDomain tutoria = params[0];

			Boolean b;

			try {
				// Runs off the UI thread; a ModelException counts as a failed delete.
				b = ModelFactory
						.getInstance()
						.getCVModel()
						.borrarTutoria(tutoria,
								CVTutoriaActivity.this);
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
				// The tutoring list listens for this action to reload its contents.
				intent.setAction("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS");
				sendBroadcast(intent); // Finalmente, cancelamos la ventana
				// Tells the caller that the record is gone before this screen closes.
				setResult(RESULT_OK);
				finish();
			} else {
				// Mostramos el diálogo de error
				showDialog(DIALOG_ALERT_ERROR);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = ProgressDialog.show(CVTutoriaActivity.this,
					getString(R.string.cv_tutorias_Eliminando),
					getString(R.string.cv_tutorias_Espere));
		}

	}
	
	/**
	 * Listener para marcar una tutoría como leída en segundo plano
	 */
	class CVMarcaTutoriaLeidaTask extends
			AsyncTask<TutoriaDomain, Integer, Boolean> {


		@Override
		protected Boolean doInBackground(TutoriaDomain... params) {

			// Obtiene los parámetros
			TutoriaDomain tutoria = params[0];

			// Any ModelException is printed and treated as false, so a failed mark is otherwise
			// silent.
			Boolean b;
						
			try {
				b = ModelFactory
					.getInstance()
					.getCVModel()
					.marcarTutoriaLeida(tutoria, CVTutoriaActivity.this);
			} catch (ModelException e) {
				e.printStackTrace();
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Hides the spinner shown in onPreExecute, whatever the outcome.
			setProgressBarIndeterminateVisibility(false);

			if (result) {
				// Avisa de que se tienen que actualizar las tutorías
				Intent intent = new Intent();
				intent.setAction("es.ua.iua.android.cv.tutorias.lista.UPDATE_TUTORIAS");
				sendBroadcast(intent);
				// The caller is told the record changed, even though this screen stays open.
				setResult(RESULT_OK);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Relies on FEATURE_INDETERMINATE_PROGRESS requested in onCreate.
			setProgressBarIndeterminateVisibility(true);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id, so no dialog is shown.
		AlertDialog alert = null;

		switch (id) {
		case DIALOG_CONFIRM_DELETE:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cv_tutorias_Confirmacion).setMessage(
					R.string.cv_tutorias_EliminarTutoria).setPositiveButton(
					R.string.cv_tutorias_EliminarTutoriaSi,
					new Dialog.OnClickListener() {
						// Deletes the record currently held in tutoria.
						public void onClick(DialogInterface dialog, int which) {
							// Eliminamos de forma asíncrona
							new CVEliminaTutoriaTask().execute(tutoria);
						}
					}).setNegativeButton(R.string.cv_tutorias_EliminarTutoriaNo,
					new Dialog.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Closes the dialog without deleting anything.
							dialog.cancel();
						}
					});

			alert = builder.create();

			break;
		case DIALOG_ALERT_ERROR:
			
			AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
			
			builderAlert.setTitle(R.string.cv_tutorias_EliminarError).setMessage(
					R.string.cv_tutorias_EliminarErrorTexto).setNeutralButton(
					R.string.cv_tutorias_EliminarErrorOk,
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only closes the error dialog; the detail screen stays open so the
							// user can retry.
							dialog.dismiss();
						}
					});
			
			alert = builderAlert.create(); 
			
			break;
		default:
			break;
		}
		return alert;

	}
}
