package es.ua.iua.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import es.ua.iua.android.model.domain.TituloDomain;

/**
 * Two tabs listing degrees and master's programmes, both served by TitulosListaActivity.
 */
public class TitulosActivity extends MainMenuTabActivity {
    private static final String TAB_SPEC_GRADOS = "grados";
    private static final String TAB_SPEC_MASTERS = "masters";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titulos_tabs);

        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TitulosListaActivity.class);
        // The "tipo" extra carries the enum name, which the list screen uses to choose the kind of
        // programme.
        intent.putExtra("tipo", TituloDomain.TipoTitulo.GRADO.toString());
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec(TAB_SPEC_GRADOS).setIndicator(getString(R.string.titulos_GradosSC),
                          res.getDrawable(R.drawable.ic_menu_titulos))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TitulosListaActivity.class);
        intent.putExtra("tipo", TituloDomain.TipoTitulo.MASTER.toString());
        // Tab tags must differ per tab; they identify each tab in the TabHost.
        spec = tabHost.newTabSpec(TAB_SPEC_MASTERS).setIndicator(getString(R.string.titulos_MastersSC),
                          res.getDrawable(R.drawable.ic_menu_titulos))
                      .setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);
 
    }
    
}
