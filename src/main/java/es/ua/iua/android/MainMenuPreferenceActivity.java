/*
 * PreferenceActivity base that shows the shared options menu, navigates through MainMenuActivity's
 * static helpers and tracks the last opened section like the other base screens.
 */
package es.ua.iua.android;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import es.ua.iua.android.model.ModelFactory;

public class MainMenuPreferenceActivity extends PreferenceActivity  {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MainMenuActivity.createMainMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MainMenuActivity.startTask(this, item.getItemId());
	}
	
	/**
	 * Records this settings screen's manifest task affinity as the last section; a failed lookup
	 * leaves the previous value.
	 */
	@Override protected void onResume() {
		super.onResume();
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);

			ModelFactory.getInstance().getConfigModel(this).setLastActivity(activityInfo.taskAffinity);
		} catch (NameNotFoundException e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK stores the startup value as last section before the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ModelFactory.getInstance().getConfigModel(this).setLastActivity("es.ua.iua.android.startup");
		}
		return super.onKeyDown(keyCode, event);
	}

}
