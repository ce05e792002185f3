/*
 * Main menu screen where each dashboard button is mapped to a menu item id and opened through
 * MainMenuActivity.startTask. On creation it records its own identifier as the last activity. On
 * each resume it reopens whatever activity is stored as last, unless that is the dashboard itself.
 */
package es.ua.iua.android;

import android.os.Bundle;
import android.view.View;

import es.ua.iua.android.model.ModelFactory;

public class StartupDashboardActivity extends MainMenuActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        findViewById(R.id.dashboard_bNoticias).setOnClickListener(this);
        findViewById(R.id.dashboard_bTitulos).setOnClickListener(this);
        findViewById(R.id.dashboard_bDirectorio).setOnClickListener(this);
        findViewById(R.id.dashboard_bLocalizacion).setOnClickListener(this);
        findViewById(R.id.dashboard_bCampus).setOnClickListener(this);
        findViewById(R.id.dashboard_bVideo).setOnClickListener(this);
        findViewById(R.id.dashboard_bDocumentos).setOnClickListener(this);
        findViewById(R.id.dashboard_bConfig).setOnClickListener(this);
        
        // This runs before the first onResume, so a freshly created dashboard does not redirect;
        // later resumes do redirect when another identifier has been stored in the meantime.
        ModelFactory.getInstance().getConfigModel(this).setLastActivity("es.ua.iua.android.startup");
    }
    
    @Override
    protected void onResume() {
    	openLastTask();
    	super.onResume();
    }

    void openLastTask() {
		String last = ModelFactory.getInstance().getConfigModel(getApplicationContext()).getLastActivity();
    	if (! "es.ua.iua.android.startup".equals(last)) {
    		MainMenuActivity.startTask(this, last);
    	}
    }
    
	public void onClick(View v) {
		int id = -1;
		switch (v.getId()) {
		case R.id.dashboard_bNoticias: id = R.id.itemNoticias; break;
		case R.id.dashboard_bTitulos: id = R.id.itemTitulos; break;
		case R.id.dashboard_bDirectorio: id = R.id.itemDirectorio; break;
		case R.id.dashboard_bLocalizacion: id = R.id.itemLocalizacion; break;
		case R.id.dashboard_bVideo: id = R.id.itemVideos; break;
		case R.id.dashboard_bConfig: id = R.id.itemConfiguracion; break;
		case R.id.dashboard_bCampus: id = R.id.itemCampus; break;
		case R.id.dashboard_bDocumentos: id = R.id.itemDocumentos; break;
		}
		// A view with no mapping leaves id at -1, and the click does nothing.
		if (id != -1) {
			MainMenuActivity.startTask(this, id);
		}
	}

}
