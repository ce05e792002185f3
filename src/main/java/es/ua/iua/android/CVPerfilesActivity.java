/*
 * Shows the cv_perfiles layout on creation, adding nothing beyond what MainMenuActivity provides.
 */
package es.ua.iua.android;

import android.os.Bundle;

public class CVPerfilesActivity extends MainMenuActivity {	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_perfiles);

	}

	
}
