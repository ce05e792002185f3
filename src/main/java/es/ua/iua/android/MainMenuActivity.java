/*
 * Base screen that gives each section the shared options menu, keeps the config model in step with
 * the app's shared preferences and records which section was last open. Its static createMainMenu
 * and startTask helpers are also called by the list, map, preference and tab base classes, so
 * those screens share one menu and one navigation path. onResume stores this activity's task
 * affinity as the last activity, the BACK key resets it to the startup value, and
 * startTask(String) turns such a stored string back into a screen.
 */
package es.ua.iua.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ModelFactory;

import java.util.Map;
import java.util.TreeMap;

public abstract class MainMenuActivity extends Activity {
	
	private SharedPreferences preferences;
	private OnSharedPreferenceChangeListener listener;
	/**
	 * Shared with subclasses; it is set in onCreate, so it is null until super.onCreate has run.
	 */
	protected ConfigModel config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A change to any key, whatever it is, makes the config re-read its preferences.
        listener = new OnSharedPreferenceChangeListener() {
          public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        	  config.updatePreferences();
          }
        }; 
        
        // SharedPreferences holds listeners weakly, so the listener is kept in a field for as long
        // as this screen lives.
        preferences.registerOnSharedPreferenceChangeListener(listener);	
        
        config = ModelFactory.getInstance().getConfigModel(getApplicationContext());
        // Loads the current preferences once now, since the listener only reacts to later changes.
        config.updatePreferences();
	}
	
	@Override protected void onResume() {
		super.onResume();
		try {
			// The manifest task affinity of this activity is the value stored as last activity; if
			// the lookup fails nothing is stored and the previous value stays.
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);

			ModelFactory.getInstance().getConfigModel(this).setLastActivity(activityInfo.taskAffinity);
		} catch (NameNotFoundException e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with BACK marks the startup screen as last, so the stored value no longer points
		// at this section.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ModelFactory.getInstance().getConfigModel(this).setLastActivity("es.ua.iua.android.startup");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return createMainMenu(this, menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return startTask(this, item.getItemId());
	}
	
	/**
	 * Returning true tells the framework to show the inflated menu.
	 */
	static boolean createMainMenu(Activity act, Menu menu) {
		MenuInflater inflater = new MenuInflater(act);
        inflater.inflate(R.menu.menu, menu);
        return true;
	}
	
	/**
	 * Maps a stored task affinity to a menu id and opens that screen; null or any unknown string
	 * falls back to the dashboard, so this always starts a screen and returns true.
	 */
	static boolean startTask(Activity act, String task) {
		final Map<String,Integer> mapa = new TreeMap<String,Integer>();
		mapa.put("es.ua.iua.android.startup", R.id.itemDashboard);
		mapa.put("es.ua.iua.android.noticias", R.id.itemNoticias);
		mapa.put("es.ua.iua.android.directorio", R.id.itemDirectorio);
		mapa.put("es.ua.iua.android.titulos", R.id.itemTitulos);
		mapa.put("es.ua.iua.android.cv", R.id.itemCampus);
		mapa.put("es.ua.iua.android.videos", R.id.itemVideos);
		mapa.put("es.ua.iua.android.documentos", R.id.itemDocumentos);
		mapa.put("es.ua.iua.android.config", R.id.itemConfiguracion);
		mapa.put("es.ua.iua.android.localizacion", R.id.itemLocalizacion);
		Integer result = task == null ? null : mapa.get(task);
		if (result == null) {
			result = R.id.itemDashboard;
		}
		return startTask(act, result);
	}
	
	/**
	 * Opens the screen for a menu id; any id without a case returns false, leaving the item to the
	 * framework's own handling.
	 */
	static boolean startTask(Activity act, int id) {
        Intent nextActivity;
		switch (id) {		
		case R.id.itemNoticias:
			nextActivity = new Intent(act, NoticiasActivity.class);
			break;
		case R.id.itemTitulos:
			nextActivity = new Intent(act, TitulosActivity.class);
			break;
		case R.id.itemDirectorio:
			nextActivity = new Intent(act, DirectorioActivity.class);
			break;
		case R.id.itemLocalizacion:
			nextActivity = new Intent(act, LocalizacionActivity.class);
			break;
		case R.id.itemCampus:
			nextActivity = new Intent(act, CVAccesoActivity.class);
			break;
		case R.id.itemVideos:
			nextActivity = new Intent(act, VideosTabActivity.class);
			break;
		case R.id.itemDocumentos:
			nextActivity = new Intent(act, DocumentosActivity.class);
			// The documents screen is always opened with ruta set to the empty string.
			nextActivity.putExtra("ruta", "");
			break;
		case R.id.itemConfiguracion:
			nextActivity = new Intent(act, ConfigActivity.class);
			break;
		case R.id.itemDashboard:
			nextActivity = new Intent(act, StartupDashboardActivity.class);
			// As with BACK, the dashboard is the last screen now, so its onResume shows it
			// rather than reopening the section it was chosen from.
			ModelFactory.getInstance().getConfigModel(act).setLastActivity(ConfigModel.TASK_AFFINITY_STARTUP);
			break;
		default:
			return false;
		}
		// SINGLE_TOP avoids a second copy when the target is already on top of its task, and
		// EXCLUDE_FROM_RECENTS keeps the started task out of the recent-apps list.
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		act.startActivity(nextActivity);
		return true;
	}

}
