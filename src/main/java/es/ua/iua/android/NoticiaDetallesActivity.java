/*
 * Shows a news page from a URL in a full-screen WebView with JavaScript on, using the window
 * progress bar for loading and the given name as title. If loading fails, the web view is replaced
 * by the general list layout showing the network-problem message, along with a toast.
 */
package es.ua.iua.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class NoticiaDetallesActivity extends MainMenuActivity {

	public static final String PARAM_URL = "url";
	public static final String PARAM_NOMBRE = "nombre";

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Window features must be requested before content is set, so these come ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
        
		final String url = getIntent().getStringExtra(PARAM_URL);
        final String nombre = getIntent().getStringExtra(PARAM_NOMBRE);
        
        final Activity activity = this;
		final WebView wv = new WebView(this);
		setContentView(wv);
		wv.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		wv.getSettings().setJavaScriptEnabled(true); 
	    wv.setWebChromeClient(new WebChromeClient() {
	      public void onProgressChanged(WebView view, int progress) {
	    	// WebView reports progress from 0 to 100 while the window bar expects 0 to 10000, so
	    	// 50 becomes 5000.
	    	activity.setProgress(progress * 100);
	      }
	    });
	    wv.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
	    		// Swaps the web view for the list layout so its empty-list text can carry the
	    		// error message.
	    		setContentView(R.layout.general_lista);
	    		TextView tvVacio = (TextView)findViewById(R.id.general_lista_tvListaVacia);
	    		tvVacio.setText(R.string.general_ProblemasRed);
	    		Toast.makeText(activity, getString(R.string.general_ProblemasRed), Toast.LENGTH_LONG).show();
	    	}
	    });
		wv.loadUrl(url);
		
		setTitle(nombre);

	}

}
