/*
 * Shows the virtual campus menu for the current profile, picking a teacher (PDI) or student
 * (ALUMNO) layout. Each option opens a browser page or another screen, using the course selected
 * in the spinner. The profile comes from the shared CV model. With no profile the screen closes.
 * With a profile of any other type, an alert is shown and its button closes the screen. A
 * background task loads the teaching summary for the selected course and turns its counts into
 * badges on the menu entries. isLoading and task are shared by the loader, the progress bar helper
 * and the task, so a new load cancels one still running.
 */
package es.ua.iua.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import es.ua.iua.android.model.CVModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.model.domain.ResumenDocenciaDomain;

import java.util.ArrayList;
import java.util.List;

public class CVMenuActivity extends MainMenuActivity {
	
	/**
	 * Earliest start year offered in the course spinner; the list runs from here up to the
	 * profile's current start year inclusive.
	 */
	private static final int CURSO_INICIAL=1996;
	
	/**
	 * Id passed to showDialog when the profile is neither PDI nor ALUMNO; onCreateDialog builds
	 * the matching alert for it.
	 */
	private static final int DIALOG_PERFIL_INVALIDO=0;
	
	//Definición de acciones a realizar en cada una de los menús
	private static final int ACCION_MATERIALES=10;
	/**
	 * These values are sent as the "accion" extra to CVAsignaturasListaActivity, which several
	 * options open; the extra tells those launches apart.
	 */
	private static final int ACCION_CONTROLES=20;
	private static final int ACCION_ENLACES=30;
	private static final int ACCION_FICHA_ASIG=40;
	
	
	/**
	 * True from onPreExecute until the current task finishes or is cancelled, kept by
	 * setCustomProgressBarIndeterminateVisibility; actualizaResumenDocencia cancels the previous
	 * task only while it is true.
	 */
	private boolean isLoading;
	
	/**
	 * Most recently started summary task; onCancelled compares itself with this to know whether it
	 * is still the current one.
	 */
	private CVMenuTask task;
	
	private void goToUrl (String url, String titForm)
    {
      // Abrir el navegador del equipo
    	   Uri uriUrl = Uri.parse(url);
    	   // ACTION_VIEW on the parsed URI lets the system choose an app that can show the
    	   // address, such as the browser.
    	   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	   startActivity(launchBrowser);
    }
		
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, which is why this comes first;
        // the title layout itself is set only once the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Read once here; a null profile skips all setup and finishes the activity in the final
        // else branch.
        DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
        if (perfil!=null) {
	        switch (perfil.getPerfil()) {
			case PDI:
				setContentView(R.layout.cv_menu_profesor);
				break;
			case ALUMNO:
				setContentView(R.layout.cv_menu_alumno);
				break;
			default:
				// Returning here leaves the title, spinner and listeners unset; the dialog's
				// button is the only way out of the screen.
				showDialog(DIALOG_PERFIL_INVALIDO);
				return;
			}
	        
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
	
	        final Activity activity = this;
	        TextView tvTitulo=(TextView) findViewById(R.id.general_title_tvTitle);
			tvTitulo.setText(getTitle());
	
			final Button bRefresh=(Button) findViewById(R.id.general_title_bRefresh);
			bRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actualizaResumenDocencia();
				}
			});
	
			
			TextView tvNombre     = (TextView) findViewById(R.id.cv_menu_tvNombre);
			TextView tvPerfil     = (TextView) findViewById(R.id.cv_menu_tvPerfil);
			TextView tvDescEntrada= (TextView) findViewById(R.id.cv_menu_tvDescEntrada);
			ImageView ivFoto  = (ImageView) findViewById(R.id.cv_menu_ivFoto);
			
			if (perfil!=null) {
				tvNombre     .setText(perfil.getDescUsuario());
				tvPerfil     .setText(perfil.getPerfil().toString());
				tvDescEntrada.setText(perfil.getDescEntrada());
				if (perfil.getFoto()==null) {
					ivFoto.setImageResource(R.drawable.nofoto);
				} else {
					ivFoto.setImageBitmap(perfil.getFoto());
				}
			}
			
			Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
			// Example: a current start year of 1998 gives 1996, 1997 and 1998, and setSelection
			// then picks index 2, the latest course.
			int cursoActual=perfil.getCursoAcademico().getAnyoComienzo();
			List<CursoAcademico> cursos = new ArrayList<CursoAcademico>();
			for (int curso = CURSO_INICIAL; curso <= cursoActual; curso++) {
				cursos.add(new CursoAcademico(curso));
			}
			ArrayAdapter<CursoAcademico> adaptador = new ArrayAdapter<CursoAcademico>(this,android.R.layout.simple_spinner_item, cursos );  
			adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sCurso.setAdapter(adaptador);
			sCurso.setSelection(adaptador.getCount()-1);
			// Changing the course reloads the summary badges for the newly selected year.
			sCurso.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
					actualizaResumenDocencia();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {		
				}					
			});
			
			LinearLayout bTutorias=(LinearLayout) findViewById(R.id.cv_menu_bTutorias);
			bTutorias.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each handler reads the spinner when clicked, not when registered, so it uses
					// the course selected at that moment.
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					// Courses starting in 2015 or later open the web page; earlier ones open
					// CVTutoriasTabActivity with the start year as the "curso" extra.
					if (curso.getAnyoComienzo()>=2015) {
						goToUrl("https://portal.example/cvtutorias/perfiles.aspx",getString(R.string.cv_menu_Tutorias));						
					} else {
						Intent intent=new Intent(activity,CVTutoriasTabActivity.class);
						intent.putExtra("curso", curso.getAnyoComienzo());
						startActivity(intent);							
					}					
				}
			});
			

			LinearLayout bHorarios=(LinearLayout) findViewById(R.id.cv_menu_bHorarios);
			bHorarios.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					Intent intent=new Intent(activity,CVHorarioActivity.class);
					intent.putExtra("curso", curso.getAnyoComienzo());
					startActivity(intent);
				}
			});
			

			
			// The record, controls and pending materials options are wired only for students,
			// matching the student layout chosen above.
			if (perfil.getPerfil()==PerfilDomain.Perfil.ALUMNO) {
				LinearLayout bExpediente=(LinearLayout) findViewById(R.id.cv_menu_bExpediente);
				bExpediente.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(activity,CVExpedienteActivity.class);
						startActivity(intent);
					}
				});

				LinearLayout bControles=(LinearLayout) findViewById(R.id.cv_menu_bControles);
				bControles.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
						CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
						Intent intent=new Intent(activity,CVAsignaturasListaActivity.class);
						intent.putExtra("curso", curso.getAnyoComienzo());
						intent.putExtra("accion", ACCION_CONTROLES);
						startActivity(intent);
					}
				});

				LinearLayout bMaterialesSinDescarga=(LinearLayout) findViewById(R.id.cv_menu_bMaterialesSinDescargar);
				bMaterialesSinDescarga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
						CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
						if (curso.getAnyoComienzo()>=2015) {
							goToUrl("https://portal.example/uamatdocente/",getString(R.string.cv_menu_Materiales_Sin_Descargar));						
						} else {
							Intent intent=new Intent(activity,CVMaterialesSinDescargarListaActivity.class);
							intent.putExtra("curso", curso.getAnyoComienzo());
							startActivity(intent);
						}
					}
				});
			}

			LinearLayout bEnlaces=(LinearLayout) findViewById(R.id.cv_menu_bEnlaces);
			bEnlaces.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					Intent intent=new Intent(activity,CVAsignaturasListaActivity.class);
					intent.putExtra("curso", curso.getAnyoComienzo());
					intent.putExtra("accion", ACCION_ENLACES);
					startActivity(intent);
				}
			});

			LinearLayout bFichaAsignatura=(LinearLayout) findViewById(R.id.cv_menu_bFichaAsignatura);
			bFichaAsignatura.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					Intent intent=new Intent(activity,CVAsignaturasListaActivity.class);
					intent.putExtra("curso", curso.getAnyoComienzo());
					intent.putExtra("accion", ACCION_FICHA_ASIG);
					startActivity(intent);
				}
			});

			LinearLayout bFechaExamenes=(LinearLayout) findViewById(R.id.cv_menu_bFechaExamenes);
			bFechaExamenes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					Intent intent=new Intent(activity,CVExamenesListaActivity.class);
					intent.putExtra("curso", curso.getAnyoComienzo());
					startActivity(intent);
				}
			});
			
			
			
			LinearLayout bMateriales=(LinearLayout) findViewById(R.id.cv_menu_bMateriales);
			bMateriales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					if (curso.getAnyoComienzo()>=2015) {
						goToUrl("https://portal.example/uamatdocente/",getString(R.string.cv_menu_Materiales));						
					} else {
						Intent intent=new Intent(activity,CVAsignaturasListaActivity.class);
						intent.putExtra("curso", curso.getAnyoComienzo());
						intent.putExtra("accion", ACCION_MATERIALES);
						startActivity(intent);
					}					
				}
			});
			
			LinearLayout bAnuncios=(LinearLayout) findViewById(R.id.cv_menu_bAnuncios);
			bAnuncios.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
					CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
					if (curso.getAnyoComienzo()>=2015) {
						goToUrl("https://portal.example/cvanuncios/conexion", getString(R.string.cv_menu_Anuncios));
					} else {
						Intent intent=new Intent(activity,CVAnunciosListaActivity.class);
						startActivity(intent);						
					}
				}
			});
			
			// Starting from not loading means the call below starts a task without cancelling
			// anything; that call fills the badges for the default, latest course.
			isLoading=false;
			actualizaResumenDocencia();
			
        } else {
        	this.finish();
        }		
	}


	/**
	 * Cancels a still running task before starting one for the selected course. A cancelled
	 * AsyncTask skips onPostExecute, so a slow answer for an old course cannot overwrite the
	 * badges for the new one.
	 */
	private void actualizaResumenDocencia() {
		if (task!=null) {
			if (isLoading) {
				task.cancel(true);
			}
		}
		Spinner sCurso=(Spinner) findViewById(R.id.cv_menu_sCurso);
		CursoAcademico curso=(CursoAcademico) sCurso.getSelectedItem();
		// execute returns the same task, hence the cast; the course is captured now, so later
		// spinner changes do not affect this load.
		task = (CVMenuTask) new CVMenuTask(curso).execute();
	}

	
	/**
	 * The framework calls this for ids given to showDialog; only DIALOG_PERFIL_INVALIDO is built,
	 * and any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case DIALOG_PERFIL_INVALIDO:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cv_PerfilSinEntrada);
			builder.setMessage(R.string.cv_PerfilSinOpciones);
			builder.setNeutralButton(R.string.general_Volver, new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int which){
			        dialog.dismiss();
			        // Finishing as well as dismissing is needed because no menu was set up for
			        // this profile.
			        finish();
			    }
			});
			alertDialog=builder.create();
			break;
		default:
			alertDialog=null;
			break;
		}
		return alertDialog;
	}
	
	

	/**
	 * Swaps the title bar's progress bar and refresh button, and keeps isLoading in step with what
	 * is shown so the loader knows whether to cancel.
	 */
	private void setCustomProgressBarIndeterminateVisibility(Boolean visible) {
		final ProgressBar pbProgress=(ProgressBar) findViewById(R.id.general_title_pbProgress);
		final Button bRefresh=(Button) findViewById(R.id.general_title_bRefresh);
		if (visible) {
			pbProgress.setVisibility(View.VISIBLE);
			bRefresh.setVisibility(View.GONE);
			isLoading=true;
		} else {
			pbProgress.setVisibility(View.GONE);
			bRefresh.setVisibility(View.VISIBLE);
			isLoading=false;
		}
	}
	
	
	/**
	 * Loads the teaching summary for one course off the UI thread and updates the badges when
	 * done; a cancelled task gets onCancelled instead of onPostExecute.
	 */
	class CVMenuTask extends AsyncTask<Void, Integer, List<ResumenDocenciaDomain>> {

		/**
		 * Message of the ModelException from this task's load, or null when the load succeeded.
		 */
		String accessFailure;
		Boolean remote;
		/**
		 * Course fixed at construction, so this task always queries the year that was selected
		 * when it started.
		 */
		CursoAcademico curso;
				
		public CVMenuTask(CursoAcademico curso) {
			super();
			this.curso=curso;
		}

		
		/**
		 * Runs on a worker thread; returns null when the model throws, which leaves the badges as
		 * they were.
		 */
		@Override
		protected List<ResumenDocenciaDomain> doInBackground(Void... params) {
			CVModel model = ModelFactory.getInstance().getCVModel();
			List<ResumenDocenciaDomain> resumenDocencia = null;
			try {
				accessFailure = null;
				resumenDocencia=model.getResumenDocencia(curso);
			} catch (ModelException e) {
				accessFailure = e.getMessage();
			}
			return resumenDocencia;
		}
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Without this the progress bar would stay visible after a cancelled load. A task
			// cancelled by a newer one leaves the bar and isLoading to the newer task.
			if (task == this)
				setCustomProgressBarIndeterminateVisibility(false);
		}

		
		@Override
		protected void onPostExecute(List<ResumenDocenciaDomain> result) {
			super.onPostExecute(result);
			setCustomProgressBarIndeterminateVisibility(false);		
			// The profile is read again to decide which badges apply; only students get a
			// pending-materials badge.
			DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
			// Only the first summary entry is used; a null or empty result leaves every badge
			// unchanged.
			if (result!=null && result.size()>0) {
				ResumenDocenciaDomain resumen=result.get(0);
				switch (perfil.getPerfil()) {
				case PDI:
					actualizaAviso(R.id.cv_menu_materiales_tvAviso, resumen.getPdiMateriales());
					actualizaAviso(R.id.cv_menu_tutorias_tvAviso, resumen.getPdiTutoriasNoContestadas());
					break;
				case ALUMNO:
					actualizaAviso(R.id.cv_menu_materiales_tvAviso, resumen.getAluMaterialesPublicados());
					actualizaAviso(R.id.cv_menu_materialesSinDescargar_tvAviso, resumen.getAluMaterialesPendientes());
					// The student tutoring badge is answered minus read, e.g. 5 answered and 3
					// read shows 2; a result of 0 or less hides it.
					actualizaAviso(R.id.cv_menu_tutorias_tvAviso, resumen.getAluTutoriasContestadas() - resumen.getAluTutoriasLeidas());
					break;
				default:
					break;
				}
			}
		}
	

		/**
		 * Shows the number on the badge view with this id, or hides the view when the number is
		 * zero or negative.
		 */
		private void actualizaAviso(int idTvAviso, int numero) {
			TextView tvAviso=(TextView) findViewById(idTvAviso);
			if (numero>0) {
				tvAviso.setText(""+numero);
				tvAviso.setVisibility(View.VISIBLE);
			} else {
				tvAviso.setVisibility(View.GONE);
			}
		} 
		

		/**
		 * Runs on the UI thread before doInBackground, so isLoading is already true if the next
		 * actualizaResumenDocencia call comes while this task runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCustomProgressBarIndeterminateVisibility(true);
		}
	}
	
}
