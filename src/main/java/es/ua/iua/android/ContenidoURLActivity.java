package es.ua.iua.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a URL in a WebView with page-load progress in the title bar. Office and PDF files are
 * opened through Google's embedded document viewer.
 */
public class ContenidoURLActivity extends MainMenuActivity {

	/**
	 * Initial zoom percentage is the screen width divided by 6, capped at 100. For example, 480 px
	 * gives 80 and 720 px gives 120, which is capped to 100.
	 */
	private static final float FACTOR_ESCALA_INICIAL = 1f / 6f;

	public static final String PARAM_URL = "url";
	public static final String PARAM_NOMBRE = "nombre";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Activamos el modo progreso que aparece en el título
		final Activity activity = this;
		// Window features must be requested before any content is set, so they come before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Extraemos la URL
		String url = getIntent().getStringExtra(PARAM_URL);
		String nombre = getIntent().getStringExtra(PARAM_NOMBRE);

		// Mostramos en una vista web
		WebView wv = new WebView(this);
		setContentView(wv);

		// Factor de escala inicial según el ancho de la pantalla
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// A value of 0 passed to setInitialScale leaves the zoom to the WebView's own default.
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

		// Asignamos el WebChromeClient para gestionar el progreso
		wv.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				// Update the progress bar with page loading progress
				activity.setProgress(progress * 100);
			}
		});

		// Asignamos el WebViewClient para gestionar problemas de conexión
		wv.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Asignamos una vista indicando el error que se ha producido
				setContentView(R.layout.general_lista);
				TextView tvVacio = (TextView) findViewById(R.id.general_lista_tvListaVacia);
				tvVacio.setText(R.string.general_ProblemasRed);
				// Lanzamos un Toast genérico
				Toast.makeText(activity,
						getString(R.string.general_ProblemasRed),
						Toast.LENGTH_LONG).show();
			}

		});

		// Obtenemos la extensión del filename
		String ext = "";
		String nombreFichero;
		// Takes the part after the last slash. A URL with no slash is used whole, and a URL ending
		// in a slash gives an empty name.
		if (url.lastIndexOf("/") >= 0) {
			nombreFichero = url.substring(url.lastIndexOf("/") + 1);
		} else {
			nombreFichero = url;
		}

		// No dot means an empty extension, so the URL loads unchanged. The comparison is
		// case-sensitive, so "PDF" is not redirected.
		if (nombreFichero.lastIndexOf(".") >= 0) {
			ext = nombreFichero.substring(nombreFichero.lastIndexOf(".") + 1);
		}

		if (ext.equals("pdf") || ext.equals("doc") || ext.equals("docx")
				|| ext.equals("xls") || ext.equals("xlsx")
				|| ext.equals("ppt") || ext.equals("pptx")) {
			// Es un documento susceptible de ser abierto con el viewer de
			// Google
			url = "http://docs.google.com/gview?embedded=true&url=" + url;
		}

		// Cargamos la url buscada
		wv.loadUrl(url);
		setTitle(nombre);
	}

}
