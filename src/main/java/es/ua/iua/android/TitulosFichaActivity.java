/*
 * Shows the web page passed in the url extra in a full-screen WebView titled with the nombre
 * extra, with window progress bars tracking the load. If the page fails to load, the WebView is
 * replaced by the empty-list layout with a network-problem message and a toast.
 */
package es.ua.iua.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class TitulosFichaActivity extends MainMenuActivity {
	private static final float FACTOR_ESCALA_INICIAL = 1F / 6F;
	public static final String PARAM_URL = "url";
	public static final String PARAM_NOMBRE = "nombre";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);   
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra(PARAM_URL);
		String nombre = getIntent().getStringExtra(PARAM_NOMBRE);
		
		WebView wv = new WebView(this);
		setContentView(wv);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Initial zoom percent is one sixth of the screen width in pixels, clamped to 0..100; for
		// example, 480 px gives 80, while 720 px gives 120 and is capped at 100.
		int escala = (int) (display.getWidth() * FACTOR_ESCALA_INICIAL);
		if (escala > 100) {
			escala = 100;
		} else if (escala < 0) {
			escala = 0;
		}
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setInitialScale(escala);

		final Activity activity = this;
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress as 0..100 while the window progress bar runs 0..10000,
				// hence the factor of 100; 10000 marks the load complete.
				activity.setProgress(progress * 100);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 // Descartar lo cargado en el webview y mostrar un mensaje de error
				 setContentView(R.layout.general_lista);
				 TextView tvVacio = (TextView) findViewById(R.id.general_lista_tvListaVacia);
			     tvVacio.setText(R.string.general_ProblemasRed);
				 Toast.makeText(activity,
		                    getString(R.string.general_ProblemasRed), Toast.LENGTH_LONG).show();
			 }
		});
		wv.loadUrl(url);
		
		setTitle(nombre);
	}

}
