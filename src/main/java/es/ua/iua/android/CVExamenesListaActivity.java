/*
 * Shows the exams of one academic year for the current profile, loading them first through the
 * model's local call and then through its remote refresh. onCreate closes the screen when there is
 * no profile; otherwise it builds the custom title and empty view and starts a non-remote
 * CVExamenesTask. When that task finishes, onPostExecute starts a remote task, so stored data
 * appears first and refreshed data replaces it. The progress helper shows or hides the title
 * spinner and keeps isLoading in step, and the refresh button reads that flag to avoid overlapping
 * loads. PDI profiles see exams grouped by subject in sections, ALUMNO profiles a flat list.
 */
package es.ua.iua.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.CVExamenesModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.ExamenDomain;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.view.adapter.ExamenesAlumnoAdapter;
import es.ua.iua.android.view.adapter.ExamenesPDIAdapter;
import es.ua.iua.android.view.adapter.SeparatedListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Muestra la lista de exámenes del curso académico indicado, según el perfil
 * del usuario.
 * 
 */
public class CVExamenesListaActivity extends MainMenuActivity {
	/** Parámetro curso de la intención */
	public static final String PARAM_CURSO = "curso";
	/**
	 * Academic year read once from the intent; both the first load and the refresh button use it.
	 */
	CursoAcademico curso;
	List<ExamenDomain> listaExamenes = null;
	/**
	 * Set true while a task shows its progress controls and false when they are hidden; the
	 * refresh button starts nothing while it is true.
	 */
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features; it is called
		// before the profile check for that reason.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (perfil == null) {
			// No existe el perfil, no se puede acceder a CV.
			finish();
		} else {
			setContentView(R.layout.cv_fecha_examenes);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.general_title);

			TextView tvTitulo = (TextView) findViewById(R.id.general_title_tvTitle);
			tvTitulo.setText(getTitle());

			// When the intent has no year extra, the default is the start year of a CursoAcademico
			// built with no arguments.
			curso = new CursoAcademico(getIntent().getIntExtra(PARAM_CURSO,
					new CursoAcademico().getAnyoComienzo()));
			
			ListView lvExamenes = (ListView) findViewById(android.R.id.list);
			View emptyView = findViewById(android.R.id.empty);
			lvExamenes.setEmptyView(emptyView);
			
			Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
			bRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isLoading)
						actualizaExamenes(true, curso);
				}
			});
			isLoading = false;
			// The first load is non-remote; its onPostExecute chains the remote refresh.
			actualizaExamenes(false, curso);

		}
	}

	/**
	 * Builds a new task on each call because an AsyncTask instance can be executed only once.
	 */
	private void actualizaExamenes(boolean remote, CursoAcademico curso) {
		CVExamenesTask taskExamenes = new CVExamenesTask(remote);
		taskExamenes.execute(curso);
	}

	/**
	 * Muestra u oculta los controles del progreso de refresco de los exámenes.
	 * 
	 * @param visible
	 */
	private void setCustomProgressBarIndeterminateVisibility(boolean visible) {
		ProgressBar pbProgress = (ProgressBar) findViewById(R.id.general_title_pbProgress);
		Button bRefresh = (Button) findViewById(R.id.general_title_bRefresh);
		// While loading, the refresh button is hidden and the empty view shows a spinner and
		// loading text instead of the empty-list text.
		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.cv_examenes_Cargando);
			isLoading = true;
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			findViewById(R.id.general_lista_pbListaVacia).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.general_lista_tvListaVacia))
					.setText(R.string.general_ListaVacia);
			isLoading = false;
		}
	}

	/**
	 * The remote flag picks the model call, and accessFailure holds the message of a
	 * ModelException.
	 */
	class CVExamenesTask extends
			AsyncTask<CursoAcademico, Integer, List<ExamenDomain>> {
		Boolean remote;
		String accessFailure;

		public CVExamenesTask(Boolean remote) {
			this.remote = remote;
		}

		@Override
		protected List<ExamenDomain> doInBackground(CursoAcademico... params) {
			CursoAcademico curso = params[0];
			List<ExamenDomain> list = null;

			CVExamenesModel model = ModelFactory.getInstance()
					.getCVExamenesModel();
			try {
				accessFailure = null;
				// True calls actualizarExamenes, false calls getExamenes; both receive the
				// activity as context.
				if (remote)
					list = model.actualizarExamenes(curso,
							CVExamenesListaActivity.this);
				else
					list = model.getExamenes(curso,
							CVExamenesListaActivity.this);
			} catch (ModelException e) {
				accessFailure = e.getMessage();
				// A null list is how onPostExecute tells a failed call apart from an empty result.
				list = null;
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setCustomProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPostExecute(List<ExamenDomain> result) {
			super.onPostExecute(result);
			setCustomProgressBarIndeterminateVisibility(false);
			// A null or empty result leaves the list's current adapter in place, so data from the
			// local pass stays visible if the remote pass fails.
			if (result != null && result.size() > 0) {
				DatosPerfilDomain perfil = ModelFactory.getInstance()
						.getCVModel().getPerfilActual();
				switch (perfil.getPerfil()) {
				case PDI:
					// Each map key becomes one section header; sections follow the map's key
					// iteration order.
					Map<String, List<ExamenDomain>> examenes = ModelFactory
							.getInstance().getCVExamenesModel()
							.clasificaExamenesPorAsignatura(result);

					SeparatedListAdapter adapter = new SeparatedListAdapter(
							CVExamenesListaActivity.this,
							R.layout.cv_fecha_examenes_pdi_header,
							R.id.cv_examenes_pdi_header_tvTitulo);
					// Añadir adaptadores para cada sección.
					for (String asignatura : examenes.keySet()) {
						List<ExamenDomain> examenesAsignatura = examenes
								.get(asignatura);
						adapter.addSection(
								asignatura,
								new ExamenesPDIAdapter(
										CVExamenesListaActivity.this,
										examenesAsignatura));
					}
					ListView lista = (ListView) findViewById(android.R.id.list);
					lista.setAdapter(adapter);
					break;
				case ALUMNO:
					ExamenesAlumnoAdapter exAd = new ExamenesAlumnoAdapter(
							CVExamenesListaActivity.this, result);
					ListView list = (ListView) findViewById(android.R.id.list);
					list.setAdapter(exAd);
					break;
				default:
					// Marcar el perfil como no válido
					accessFailure = "Perfil no válido";
					break;
				}
			}
			// A finished non-remote pass always starts the remote one, and the messages appear
			// only after the remote pass. Example: the local pass returns 3 exams, the list shows
			// them and a remote task starts; if that returns null, both toasts appear.
			if (!remote)
				actualizaExamenes(true, curso);
			else {
				// Mostrar mensajes de lista vacía y de error de servicio
				if (result == null || result.isEmpty()) {
					Toast.makeText(CVExamenesListaActivity.this,
							R.string.cv_examenes_ListaVacia, Toast.LENGTH_LONG)
							.show();
				}
				if (result == null) {
					Toast.makeText(CVExamenesListaActivity.this,
							R.string.general_ErrorServicio, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
	}
}
