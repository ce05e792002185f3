package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.ProfesorDomain;
import es.ua.iua.android.model.domain.TutoriaPreguntaDomain;

import java.util.List;

public class CVTutoriaNuevaActivity extends MainMenuActivity{

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they only need to differ
	 * from each other.
	 */
	private static final int DIALOG_FALTA_DOCENTE = 0;
	private static final int DIALOG_FALTA_INFORMACION = 1;
	private static final int DIALOG_ERROR_ENVIO = 2;
	public static final String PARAM_CURSO = "curso";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The window feature must be requested before setContentView, or the framework throws; it
    	// enables the spinner toggled by the professor-loading task.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.cv_tutorias_nueva);
		//cogemos curso
		CursoAcademico curso = new CursoAcademico(
				getIntent().getIntExtra(PARAM_CURSO,
						new CursoAcademico().getAnyoComienzo()));
		//cogemos la lista de profesores
		new CVCargaProfesoresTask().execute(curso);
		//asignamos manejador de evento al boton ok
		Button b = (Button) findViewById(R.id.cv_tutoria_nueva_bOk);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Ahora que el usuario ha hecho clic en el botón enviar,
				//intentamos enviar el mensaje al profesor elegido en el
				//spinner.
				//Con el selectedItem del spinner podemos obtener la info
				//del profesor seleccionado
				Spinner s = (Spinner) findViewById(R.id.cv_tutorias_nueva_sDocente);
				// Stays null until the loading task has filled the spinner, so a tap before the
				// list arrives lands on the missing-teacher dialog.
				ProfesorDomain profesor = (ProfesorDomain) s.getSelectedItem(); 
				if (null == profesor) {
					//SI es null se supone que no se ha escogido profesor
					//aun.
					//Mostramos un dialog y volvemos
					showDialog(DIALOG_FALTA_DOCENTE);
				}
				else {
					//Construimos los datos de la tutoría
					EditText et = null;
					//Antecedentes.
					et = (EditText) findViewById(R.id.cv_tutoria_nueva_etAntecedentes);
					String antecedentes = et.getText().toString();
					
					//Asunto
					et = (EditText) findViewById(R.id.cv_tutoria_nueva_etAsunto);
					String asunto = et.getText().toString();
					
					//Observaciones
					et = (EditText) findViewById(R.id.cv_tutoria_nueva_etObservaciones);
					String observaciones = et.getText().toString();

					//Pregunta
					et = (EditText) findViewById(R.id.cv_tutoria_nueva_etPregunta);
					String pregunta = et.getText().toString();
					
					TutoriaPreguntaDomain tutoria = new TutoriaPreguntaDomain();
					tutoria.setIdAsignaturaProfesor(profesor.getIdAsignaturaProfesor());
					tutoria.setAntecedentes(antecedentes);
					tutoria.setObservaciones(observaciones);
					tutoria.setTextoPregunta(pregunta);
					tutoria.setTituloTutoria(asunto);
					
					//Sin texto de pregunta no se puede enviar la tutoría
					if (null == tutoria.getTextoPregunta()
							|| tutoria.getTextoPregunta().length() == 0) {
						showDialog(DIALOG_FALTA_INFORMACION);
					}
					else {
						// A new task per tap, so repeated taps while sending can submit the same
						// tutoring question more than once.
						new CVEnviaTutoriaTask().execute(tutoria);
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Loads the professors for the given academic year off the UI thread and fills the teacher
	 * spinner; an empty result ends in the no-teachers toast, a failed load in the service error.
	 */
	class CVCargaProfesoresTask extends AsyncTask<CursoAcademico, Integer, List<ProfesorDomain>>{
		
		/**
		 * Set in the background thread; onPostExecute reads it to tell a failure from no teachers.
		 */
		boolean accessFailure;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(List<ProfesorDomain> result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// A null result means the model threw; both null and empty show the toast instead of
			// an adapter.
			if (result != null && result.size() > 0){
				Spinner s = (Spinner) findViewById(R.id.cv_tutorias_nueva_sDocente);
				ArrayAdapter<ProfesorDomain> adapter =
					new ArrayAdapter<ProfesorDomain>(
							CVTutoriaNuevaActivity.this,
							android.R.layout.simple_spinner_item,
							result);
				adapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(adapter);
				// Asks for no initial selection; whether the Spinner honours -1 depends on the
				// platform, so the null check in onClick still guards the send.
				s.setSelection(-1);
			}
			else{
				//Se muestra el mensaje de "No hay profesores en la 
				//asignatura elegida", o el de error si no se pudieron obtener
				Toast
					.makeText(CVTutoriaNuevaActivity.this,
							accessFailure ? R.string.general_ErrorServicio : R.string.cv_nueva_tutoria_SinDocentes,
							Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected List<ProfesorDomain> doInBackground(CursoAcademico... params) {
			List<ProfesorDomain> ret;
			CVModel model = ModelFactory.getInstance().getCVModel();
			try {
				accessFailure = false;
				ret = model.getProfesores(params[0]);
			} catch (ModelException e) {
				accessFailure = true;
				ret = null;
			}
			return ret;
		}

	
	}

	/**
	 * Sends one tutoring question in the background behind a modal progress dialog; true closes
	 * the activity, false shows the send-error dialog.
	 */
	class CVEnviaTutoriaTask extends AsyncTask<TutoriaPreguntaDomain, Integer, Boolean>{
		
		ProgressDialog progress;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// progress is set in onPreExecute, which always runs before cancellation can be
			// delivered, so it is non-null here.
			progress.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(
					CVTutoriaNuevaActivity.this,
					getString(R.string.cv_nueva_tutoria_Enviando),
					getString(R.string.general_Espere));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result){
				//Se muestra el mensaje de "Envío correcto " y se vuelve hacia atrás"
				Toast
					.makeText(CVTutoriaNuevaActivity.this,
							R.string.cv_nueva_tutoria_Enviada,
							Toast.LENGTH_LONG).show();
				// Returns to the previous screen only on success, so on failure the typed text
				// stays for a retry.
				finish();
			}
			else{
				//Hay algún error de conexión. Mostramos el cuadro de diálogo.
				showDialog(DIALOG_ERROR_ENVIO);
			}
		}

		@Override
		protected Boolean doInBackground(TutoriaPreguntaDomain... params) {
			CVModel model = ModelFactory.getInstance().getCVModel();
			//Si el envío va bien devolvemos true. Si da alguna
			//excepción la pillamos y devolvemos false. Así en el onPostExecute
			//decidiremos en función del valor de result.
			try {
				// Any ModelException counts as a send failure; other exceptions are not caught
				// here.
				model.crearTutoria(params[0]);
				return true;
			} catch (ModelException e) {
				return false;
			}
		}
	
	}
	
    /**
     * Called once per id by showDialog; the dialog is then cached and reused, so the builders run
     * only on first display. An unknown id returns null.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
        AlertDialog ad = null;
        switch(id) {
        case DIALOG_FALTA_DOCENTE:
        	  AlertDialog.Builder builderFaltaDocente = new AlertDialog.Builder(this);
              builderFaltaDocente.setMessage(R.string.cv_nueva_tutoria_FaltaDocente)
              		 .setNeutralButton(R.string.general_Ok, new DialogInterface.OnClickListener() {
              			//Este evento se produce cuando se da al botón Ok.
              			public void onClick(DialogInterface dialog, int id) {
              				dialog.dismiss();
              			}
              		});
              ad = builderFaltaDocente.create();
        	break;
        case DIALOG_FALTA_INFORMACION:
      	  AlertDialog.Builder builderFaltaInformacion = new AlertDialog.Builder(this);
      	  builderFaltaInformacion
      	  .setTitle(R.string.cv_nueva_tutoria_FaltaInformacion)
      	  .setMessage(R.string.cv_nueva_tutoria_AsegurarInformacion)
            		 .setNeutralButton(R.string.general_Ok, new DialogInterface.OnClickListener() {
            			//Este evento se produce cuando se da al botón Ok.
            			public void onClick(DialogInterface dialog, int id) {
            				dialog.dismiss();
            			}
            		});
            ad = builderFaltaInformacion.create();
      	break;
        case DIALOG_ERROR_ENVIO:
      	  AlertDialog.Builder builderErrorEnvio = new AlertDialog.Builder(this);
      	  builderErrorEnvio
      	  .setTitle(R.string.general_ProblemasRed)
      	  .setMessage(R.string.cv_nueva_tutoria_ErrorEnvio)
            		 .setNeutralButton(R.string.general_Ok, new DialogInterface.OnClickListener() {
            			//Este evento se produce cuando se da al botón Ok.
            			public void onClick(DialogInterface dialog, int id) {
            				dialog.dismiss();
            			}
            		});
            ad = builderErrorEnvio.create();
      	break;
        }
        return ad;
    }	

}
