/*
 * Drives the Campus Virtual access screen under Robolectric: each test starts from a fresh app
 * state and a fully set up CVAccesoActivity, clicks its buttons and reads the intents it starts
 * and the dialogs it shows. Results that need a server round trip are polled for up to 20 seconds,
 * while the blank-field checks are asserted straight after the click.
 */
package es.ua.iua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.DatosPerfilDomain;

/** Jobs 11: Campus Virtual entry (UA Cloud notice) and login, with its dialogs and the profile picker. */
@RunWith(RobolectricTestRunner.class)
public class CVAccesoTest {

	private CVAccesoActivity activity;

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
		// setup() runs the activity through create, start and resume, so its views exist before
		// any click.
		activity = Robolectric.buildActivity(CVAccesoActivity.class).setup().get();
	}

	/** The notice comes first; its download button asks a store app, or the store's web page when none answers. */
	@Test
	public void noticeAndStoreLink() {
		assertTrue(Fixtures.texts(activity).contains(activity.getString(R.string.msj_app_uacloud)));
		activity.findViewById(R.id.cv_descargar_uacloud).performClick();
		assertEquals(Uri.parse("market://details?id=es.ua.uacloud"), shadowOf(activity).getNextStartedActivity().getData());

		// No store app: only a browser answers the web address.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.ua.uacloud"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser.example";
		browser.activityInfo.name = "browser.example.Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		activity.findViewById(R.id.cv_descargar_uacloud).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(web.getData(), sent.getData());
	}

	/** Entrar, good credentials, the profile picker, the profile's data and photo, the menu; Logout goes back to the form. */
	@Test
	public void loginPickProfileAndLogout() throws Exception {
		activity.findViewById(R.id.cv_acceso_bEntrar).performClick();
		entra("alumno", "alumno");
		// The login answer is not immediate; the username label appears only once it succeeds,
		// hence the wait rather than a direct check.
		assertTrue(Fixtures.waitUntil(() -> activity.findViewById(R.id.cv_acceso_tvUsername) != null, 20000));
		assertEquals("alumno", ((TextView) activity.findViewById(R.id.cv_acceso_tvUsername)).getText().toString());

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.cv_acceso_SeleccionePerfil), shadowOf(picker).getTitle().toString());
		// A user with a single profile still gets the picker, with one row whose map carries the
		// "perfil" and "desc" keys.
		assertEquals(1, shadowOf(picker).getAdapter().getCount());
		java.util.Map<?, ?> fila = (java.util.Map<?, ?>) shadowOf(picker).getAdapter().getItem(0);
		assertEquals("Alumno", fila.get("perfil"));
		assertEquals("Grado en Ingeniería Informática", fila.get("desc"));
		shadowOf(picker).clickOnItem(0);

		Intent menu = Fixtures.waitForNextActivity(activity, 20000);
		assertEquals(CVMenuActivity.class.getName(), menu.getComponent().getClassName());
		// Checked with a bit mask because other flags may be set alongside CLEAR_TOP.
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		assertEquals("Ana García Pérez", perfil.getDescUsuario());
		assertEquals("2013-14", perfil.getCursoAcademico().toString());
		assertNotNull(perfil.getFoto());

		activity.findViewById(R.id.cv_acceso_bLogout).performClick();
		// Logout brings the form back with the last login name kept in its field.
		assertEquals("alumno", ((EditText) activity.findViewById(R.id.cv_acceso_etLogin)).getText().toString());
	}

	/** Empty login, empty password, wrong credentials and a user without profiles each give their dialog. */
	@Test
	public void loginErrors() throws Exception {
		activity.findViewById(R.id.cv_acceso_bEntrar).performClick();
		// A login of only blanks counts as empty, and both blank-field errors are asserted with no
		// wait, so they must show as soon as OK is pressed.
		entra("  ", "x");
		assertEquals(activity.getString(R.string.cv_acceso_error_login), mensaje());
		entra("alumno", "");
		assertEquals(activity.getString(R.string.cv_acceso_error_password), mensaje());
		entra("alumno", "mala");
		assertTrue(Fixtures.waitUntil(() -> activity.getString(R.string.cv_acceso_ValidacionIncorrecta).equals(mensaje()), 20000));
		entra("sinperfil", "sinperfil");
		assertTrue(Fixtures.waitUntil(() -> activity.getString(R.string.cv_acceso_SinPerfiles).equals(mensaje()), 20000));
		assertNotNull(activity.findViewById(R.id.cv_acceso_etLogin));
	}

	/**
	 * Fills both fields and presses OK; the form must already be open through Entrar.
	 */
	private void entra(String login, String password) {
		((EditText) activity.findViewById(R.id.cv_acceso_etLogin)).setText(login);
		((EditText) activity.findViewById(R.id.cv_acceso_etPassword)).setText(password);
		activity.findViewById(R.id.cv_acceso_bOk).performClick();
	}

	/**
	 * Returns null when there is no dialog, when it is hidden or when it has no message, so a poll
	 * keeps waiting instead of matching an earlier dialog that was dismissed.
	 */
	private static String mensaje() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null ? null
				: shadowOf(dialog).getMessage().toString();
	}
}
