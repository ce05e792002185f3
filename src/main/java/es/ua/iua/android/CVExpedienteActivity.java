/*
 * Shows the student's academic record grouped by course and can save that record as a PDF and open
 * it. onCreate closes the screen without a profile; otherwise it sets up a title with refresh and
 * PDF buttons and starts CVExpedienteTask. That task fetches the record rows, has the model group
 * them by course and shows one list section per course. CVExpedientePdfTask opens a cancelable
 * progress dialog, fetches the record as base64 text, decodes it into a file under the external
 * storage folder "/ua/expedientes" and opens that file with an ACTION_VIEW intent. The background
 * work reports its stage through progress codes that change the dialog text, and cancelling the
 * dialog cancels the task.
 */
package es.ua.iua.android;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVExpedienteModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.ExpedienteDomain;
import es.ua.iua.android.model.domain.ExpedientePDFDomain;
import net.iharder.Base64;
import es.ua.iua.android.utils.Fichero;
import es.ua.iua.android.view.adapter.ExpedienteAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Muestra las asignaturas y calificaciones de un expediente.
 * 
 */
public class CVExpedienteActivity extends MainMenuActivity {

	/**
	 * Kept so the dialog's cancel listener can cancel the running PDF task; assigned when the PDF
	 * button starts it.
	 */
	CVExpedientePdfTask taskPdf;
	/**
	 * Created by creaMensajeProgreso and set back to null by ocultaProgreso.
	 */
	ProgressDialog progressDialog;

	// Acciones del progreso de generación del expediente en pdf.
	private static final int ACCION_GENERA_PDF = 10;
	/**
	 * Only ACCION_ALMACENA_PDF changes the dialog text; the other codes match no case in
	 * actualizaMensaje.
	 */
	private static final int ACCION_ALMACENA_PDF = 20;
	private static final int ACCION_FINALIZADO = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (perfil == null) {
			// No existe el perfil, no se puede acceder a CV.
			finish();
		} else {
			setContentView(R.layout.general_lista);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.cv_expediente_title);

			TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
			tvTitulo.setText(getTitle());

			ListView listExpediente = (ListView) findViewById(android.R.id.list);
			View emptyView = findViewById(android.R.id.empty);
			listExpediente.setEmptyView(emptyView);

			Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
			bRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					actualizarExpediente();
				}
			});

			Button bExpedientePdf = (Button) findViewById(R.id.cv_expediente_title_bExpedientePdf);
			bExpedientePdf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					generarExpedienteEnPdf();
				}
			});

			View tvEmptyView = findViewById(android.R.id.empty);
			listExpediente.setEmptyView(tvEmptyView);

			// Sets the empty text and hides the empty-view spinner, the resting state that the
			// task's onPreExecute then changes to loading.
			setEmptyMessage();
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);

			actualizarExpediente();
		}
	}

	/**
	 * A new task per call, since an AsyncTask runs only once.
	 */
	private void actualizarExpediente() {
		CVExpedienteTask task = new CVExpedienteTask();
		task.execute();
	}

	private void generarExpedienteEnPdf() {
		// execute returns the task itself, so the cast stores the instance that is now running.
		taskPdf = (CVExpedientePdfTask) new CVExpedientePdfTask().execute();
	}

	private void setEmptyMessage() {
		((TextView) findViewById(R.id.general_lista_tvListaVacia))
				.setText(R.string.cv_expediente_Vacio);
	}

	/**
	 * Muestra u oculta los controles del progreso de refresco.
	 * 
	 * @param visible
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_expediente_Cargando);
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_expediente_Vacio);
		}
	}

	/**
	 * Genera el mensaje de progreso de la generación del expediente en pdf.
	 */
	private void creaMensajeProgreso() {
		progressDialog = ProgressDialog
				.show(this, getString(R.string.cv_expediente_Generando),
						getString(R.string.cv_acceso_ConectandoEspere));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back or an outside tap cancels the dialog; the listener shows a toast and calls
		// cancel(true), so onCancelled runs instead of onPostExecute and no file is opened.
		progressDialog.setCancelable(true);
		progressDialog.setOwnerActivity(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(CVExpedienteActivity.this,
						R.string.startup_CargaCancelada, Toast.LENGTH_LONG)
						.show();
				taskPdf.cancel(true);
			}
		});
		progressDialog.show();
	}

	/**
	 * Detiene el mensaje de progreso.
	 */
	private void ocultaProgreso() {
		// The null check lets both onCancelled and onPostExecute call this in any order; only the
		// first call dismisses the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Actualiza el mensaje de progreso con un mensaje en función de la acción.
	 * 
	 * @param accion
	 *            Tipo de acción que se está realizando.
	 */
	private void actualizaMensaje(int accion) {
		switch (accion) {
		case ACCION_ALMACENA_PDF:
			progressDialog.setMessage(getString(R.string.cv_expediente_Almacenando));
			break;
		}
	}

	// *****************************************************************************
	// Tarea asíncrona para obtener el expediente en pdf.
	// *****************************************************************************

	class CVExpedientePdfTask extends AsyncTask<Void, Integer, String> {
		String accessFailure;

		@Override
		protected String doInBackground(Void... params) {
			publishProgress(ACCION_GENERA_PDF);
			CVExpedienteModel modelExpediente = ModelFactory.getInstance()
					.getCVExpedienteModel();

			List<ExpedientePDFDomain> expediente = null;
			// An empty path is the failure signal: onPostExecute shows the service error for it,
			// including when the model returns no rows.
			String ruta = "";
			// Obtenemos el expediente generado en pdf.
			try {
				accessFailure = null;
				expediente = modelExpediente
						.getExpedientePdf(CVExpedienteActivity.this);

				// Cuando tenemos expediente lo guardamos en disco
				if (expediente != null && expediente.size() > 0) {
					publishProgress(ACCION_ALMACENA_PDF);
					// Only the first element is used; its field holds base64 text, so these bytes
					// are the encoded characters, not the PDF itself.
					byte[] pdfBase64 = expediente.get(0).getArchivopdf()
							.getBytes();
					DatosPerfilDomain perfil = ModelFactory.getInstance()
							.getCVModel().getPerfilActual();
					// The name comes from the profile description, e.g. a value of "Grado" gives
					// "Expediente - Grado.pdf".
					String nombre = "Expediente - "
							+ perfil.getDescEntrada() + ".pdf";

					// Thrown here so the IOException catch below turns missing storage into an
					// empty path.
					if (!Fichero.isExternalStorageWritable()) {
						throw new IOException(
								"No se puede obtener acceso a disco para el expediente.");
					}
					
					File folder = Fichero.getStorageDir("/ua/expedientes");
					ruta = folder + File.separator + nombre;
					FileOutputStream fos = new FileOutputStream(ruta);
					// Decodifica el contenido en base64 al escribirlo
					OutputStream out = new Base64.OutputStream(
							new BufferedOutputStream(fos), Base64.DECODE);
					out.write(pdfBase64);
					out.flush();
					// Closing the wrapper also closes the buffered and file streams beneath it,
					// writing out any bytes still buffered.
					out.close();
				}
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				ruta = "";
			} catch (IOException e) {
				accessFailure = e.getMessage();
				ruta = "";
			} catch (Exception e) {
				accessFailure = e.getMessage();
				ruta = "";
			}

			return ruta;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// actualizaMensaje has no case for this code, so it does nothing even if it runs after
			// ocultaProgreso has set progressDialog to null.
			publishProgress(ACCION_FINALIZADO);
			ocultaProgreso();
			// A non-empty result is the path of the saved file.
			if (result != "") { // le pasamos la ruta en la que se ha guardado
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
	
					// Asks Android for the MIME type registered for the "pdf" extension, so a
					// viewer app can match the intent.
					String type = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension("pdf");
					intent.setDataAndType(Uri.fromFile(new File(result)), type);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CVExpedienteActivity.this,
							R.string.documentos_ErrorAbrir, Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					Toast.makeText(CVExpedienteActivity.this,
							R.string.general_ErrorServicio, Toast.LENGTH_LONG)
							.show();
				}
			} else { // No se ha podido obtener o guardar el expediente
				Toast.makeText(CVExpedienteActivity.this,
						R.string.general_ErrorServicio, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ocultaProgreso();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			creaMensajeProgreso();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			actualizaMensaje(values[0]);
		}
	}

	// *****************************************************************************
	// Tarea asíncrona para obtener los datos del expediente.
	// *****************************************************************************

	class CVExpedienteTask extends
			AsyncTask<Void, Integer, List<ExpedienteDomain>> {
		/**
		 * Tells a failed fetch apart from an empty record: only a failure shows a toast.
		 */
		String accessFailure;

		@Override
		protected List<ExpedienteDomain> doInBackground(Void... params) {
			CVExpedienteModel modelExpediente = ModelFactory.getInstance()
					.getCVExpedienteModel();

			List<ExpedienteDomain> expediente = null;
			// Obtenemos los datos del expediente.
			try {
				accessFailure = null;
				expediente = modelExpediente
						.getExpediente(CVExpedienteActivity.this);
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				expediente = null;
			}

			return expediente;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(List<ExpedienteDomain> result) {
			super.onPostExecute(result);
			setCustomProgressBarIndeterminateVisibility(false);
			// An empty result with no failure just leaves the empty view with its "no record"
			// text.
			if (result != null && result.size() > 0) {
				SeparatedListAdapter adapter = new SeparatedListAdapter(
						CVExpedienteActivity.this, R.layout.cv_expediente_header,
						R.id.cv_expediente_header_tvTitulo);
				Map<String, List<ExpedienteDomain>> clasificados = ModelFactory
						.getInstance().getCVExpedienteModel()
						.clasificaExpediente(result);
				// Each course key becomes a section whose header is the cv_expediente_curso string
				// formatted with that key.
				for (String curso : clasificados.keySet()) {
					List<ExpedienteDomain> asignaturasCurso = clasificados
							.get(curso);
					adapter.addSection(
							getString(R.string.cv_expediente_curso, curso),
							new ExpedienteAdapter(CVExpedienteActivity.this, asignaturasCurso));
				}
				ListView listExpediente = (ListView) findViewById(android.R.id.list);
				listExpediente.setAdapter(adapter);
			} else if (accessFailure != null) { // No se ha podido obtener el expediente
				Toast.makeText(CVExpedienteActivity.this,
						R.string.general_ErrorServicio, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
	}
}
