package es.ua.iua.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: runs the launcher activity of the manifest on Robolectric against the stand-in
 * servers, waits for the startup load, and prints the screen it opened and its texts.
 * Started by the README's command (mvn -B test -Dtest=Start); not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Fixtures.freshApp();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity the manifest declares; get(0) throws if there is none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcherClass, main).setup().get();
		System.out.println("Started " + launcherClass.getSimpleName() + ": " + Fixtures.texts(splash));
		// The startup load may take up to 60 s before the splash asks for the next screen.
		Intent next = Fixtures.waitForNextActivity(splash, 60000);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// The next screen is not started on its own here, so it is built from the captured Intent.
		Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
		System.out.println("Opened " + nextClass.getSimpleName() + ": " + Fixtures.texts(screen));
	}
}
