/*
 * Builds the settings screen from a preferences resource and opens one of four dialogs when
 * certain preferences are clicked. The three multi-choice dialogs load their checked states from
 * ConfigModel maps and write each toggle back to the model at once. News-filter changes only set
 * cambiosFiltradoNoticias, and the UPDATE_NOTICIAS broadcast is sent later, on the next onPause.
 * Deleting news runs in EliminarNoticiasTask, which disables the delete preference while it runs,
 * then broadcasts the same update and shows a toast.
 */
package es.ua.iua.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ModelFactory;

import java.util.Map;

public class ConfigActivity extends MainMenuPreferenceActivity {

	/**
	 * Dialog ids passed to showDialog and matched in the onCreateDialog switch, so each value must
	 * be distinct.
	 */
	private static final int DIALOG_RESTRINGIR_SEDE = 0;
	private static final int DIALOG_RESTRINGIR_USO = 1;
	private static final int DIALOG_CONFIRMA_ELIMINAR_NOTICIAS = 2;
	private static final int DIALOG_NOTICIAS_TEMAS = 3;

	// Indicador de que se han modificado las preferencias de filtrado de
	// noticias
	boolean cambiosFiltradoNoticias = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls below, which look up keys defined in this
		// resource.
		addPreferencesFromResource(R.xml.preferences);

		// Asignamos los listeners a las preferencias...

		// Eliminar noticias existentes
		Preference customPref = findPreference(this
				.getString(R.string.config_noticias_EliminarKey));
		customPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// Lanzamos el diálogo correspondiente
						showDialog(DIALOG_CONFIRMA_ELIMINAR_NOTICIAS);
						return true;
					}

				});

		// Activación/desactivación de localizaciones por sede
		Preference restringirSedePref = findPreference(this
				.getString(R.string.config_localizaciones_SedeKey));
		restringirSedePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// Lanzamos el diálogo correspondiente
						showDialog(DIALOG_RESTRINGIR_SEDE);
						return true;
					}

				});

		// Activación/desactivación de localizaciones por uso
		Preference restringirUsoPref = findPreference(this
				.getString(R.string.config_localizaciones_UsoKey));
		restringirUsoPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// Lanzamos el diálogo correspondiente
						showDialog(DIALOG_RESTRINGIR_USO);
						return true;
					}

				});

		// Temas a filtrar en noticias
		Preference noticiasTemasPref = findPreference(this
				.getString(R.string.config_noticias_TemasKey));
		noticiasTemasPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// Lanzamos el diálogo correspondiente
						showDialog(DIALOG_NOTICIAS_TEMAS);
						return true;
					}

				});
		// Número de noticias mostradas
		Preference noticiasUltimasPref = findPreference(this
				.getString(R.string.config_noticias_UltimasKey));
		// Changing how many news items are shown only marks the filter as changed; the list is
		// refreshed in onPause.
		noticiasUltimasPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						cambiosFiltradoNoticias = true;
						// Returning true lets the preference store the new value; false would
						// reject the change.
						return true;
					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The flag is cleared before broadcasting, so later pauses send nothing unless another
		// filter change happens.
		if (cambiosFiltradoNoticias) {
			cambiosFiltradoNoticias = false;

			// Mandamos un intent para que la lista se actualice
			Intent intent = new Intent();
			intent.setAction("es.ua.iua.android.noticias.UPDATE_NOTICIAS");
			sendBroadcast(intent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Final because the anonymous click listeners below capture it and write each toggle
		// through it.
		final ConfigModel model = ModelFactory.getInstance().getConfigModel(
				this);

		AlertDialog alertDialog = null;

		// Any id not listed leaves alertDialog null, and null is returned.
		switch (id) {

		case DIALOG_RESTRINGIR_SEDE:

			// Obtenemos la referencia al conjunto de sedes y las preferencias
			// marcadas
			Map<String, Boolean> sedes = model
					.getPreferenciasEdificiosSedes();
			// items and itemValues are parallel arrays: the map {A=true, B=false} gives items [A,
			// B] and values [true, false], so tapping index 1 updates the key "B".
			final String[] items = new String[sedes.size()];
			boolean[] itemValues = new boolean[sedes.size()];
			sedes.keySet().toArray(items);
			for (int i = 0; i < items.length; i++) {
				// Checked states are read from the model when the dialog is built, so the initial
				// checks match the stored preferences at that moment.
				itemValues[i] = sedes.get(items[i]);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.config_localizaciones_RestringeSede);
			builder.setMultiChoiceItems(items, itemValues,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Se actualiza la preferencia correspondiente
							model.setLocalizacionSedeEnabled(items[which],
									isChecked);

						}
					});
			alertDialog = builder.create();
			break;

		case DIALOG_RESTRINGIR_USO:

			// Obtenemos la referencia al conjunto de usos y las preferencias
			// marcadas
			Map<String, Boolean> usos = model.getPreferenciasEdificiosUsos();
			final String[] usosItems = new String[usos.size()];
			boolean[] usosValues = new boolean[usos.size()];
			// Same parallel-array setup as the site dialog, indexed by the key order of the usage
			// map.
			usos.keySet().toArray(usosItems);
			for (int i = 0; i < usosItems.length; i++) {
				usosValues[i] = usos.get(usosItems[i]);
			}

			AlertDialog.Builder usoBuilder = new AlertDialog.Builder(this);
			usoBuilder.setTitle(R.string.config_localizaciones_RestringeUso);
			usoBuilder.setMultiChoiceItems(usosItems, usosValues,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Se actualiza la preferencia correspondiente
							model.setLocalizacionUsoEnabled(usosItems[which],
									isChecked);

						}
					});
			alertDialog = usoBuilder.create();
			break;

		case DIALOG_CONFIRMA_ELIMINAR_NOTICIAS:

			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder
					.setMessage(R.string.config_noticias_TextoEliminaNoticias);
			deleteBuilder
					.setPositiveButton(R.string.general_Si, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs off the UI thread; the task handles enabling the
							// preference and notifying the list.
							new EliminarNoticiasTask().execute();
						}
					});
			deleteBuilder.setNegativeButton(R.string.general_No, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes the confirmation dialog without deleting anything.
					dialog.cancel();
				}
			});
			alertDialog = deleteBuilder.create();
			break;

		case DIALOG_NOTICIAS_TEMAS:
			// Obtenemos la referencia al conjunto de temas y las preferencias
			// marcadas
			Map<String, Boolean> temas = model.getPreferenciasNoticiasTemas();
			final String[] temasItems = new String[temas.size()];
			boolean[] temasValues = new boolean[temas.size()];
			// Keys and checked states share one index, so temasItems[which] in the listener is the
			// topic that was tapped.
			temas.keySet().toArray(temasItems);
			for (int i = 0; i < temasItems.length; i++) {
				temasValues[i] = temas.get(temasItems[i]);
			}

			AlertDialog.Builder temasBuilder = new AlertDialog.Builder(this);
			temasBuilder.setTitle(R.string.config_noticias_ConfiguracionTemas);
			temasBuilder.setMultiChoiceItems(temasItems, temasValues,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Se actualiza la preferencia correspondiente
							cambiosFiltradoNoticias = true;
							// Every topic toggle sets the flag, so leaving the screen broadcasts
							// one list update no matter how many topics changed.
							model.setNoticiasTemasEnabled(temasItems[which],
									isChecked);

						}
					});
			alertDialog = temasBuilder.create();
			break;
		}
		return alertDialog;
	}

	/**
	 * Implementación de la tarea asíncrona para la eliminación de noticias
	 */
	class EliminarNoticiasTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Uses the application context because the deletion runs on a background thread,
			// outside the activity's UI work.
			ModelFactory.getInstance().getPublicModel().eliminarNoticias(getApplicationContext());
			// onPostExecute does not look at this value; it re-enables the preference and notifies
			// the list in every case.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Preference customPref = findPreference(getString(R.string.config_noticias_EliminarKey));
			// Disabled so a second deletion cannot be started while this one runs.
			customPref.setEnabled(false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			Preference customPref = findPreference(getString(R.string.config_noticias_EliminarKey));
			// A cancelled task re-enables the preference so the user can try again.
			customPref.setEnabled(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Preference customPref = findPreference(getString(R.string.config_noticias_EliminarKey));
			customPref.setEnabled(true);

			// Mandamos un intent para que la lista se actualice
			Intent intent = new Intent();
			intent.setAction("es.ua.iua.android.noticias.UPDATE_NOTICIAS");
			// Any receiver registered for this action reloads its news, as onPause does after
			// filter changes.
			sendBroadcast(intent);

			// Mostramos un mensaje de confirmación al usuario
			Toast.makeText(getBaseContext(),
					getString(R.string.config_noticias_NoticiasEliminadasText),
					Toast.LENGTH_LONG).show();

		}
	}
}
