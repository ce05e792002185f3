package es.ua.iua.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.data.CVAnunciosDataModel;
import es.ua.iua.android.model.data.CVAsignaturasDataModel;
import es.ua.iua.android.model.data.CVControlesDataModel;
import es.ua.iua.android.model.data.CVDataModel;
import es.ua.iua.android.model.data.CVEnlacesDataModel;
import es.ua.iua.android.model.data.CVExamenesDataModel;
import es.ua.iua.android.model.data.CVMaterialesDataModel;
import es.ua.iua.android.model.data.DataModel;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.view.async.ProgressUpdater;
import stubs.server.StubServer;

/** What the start and the tests share: a fresh app on the stand-in servers, and waiting for its work. */
final class Fixtures {

	private Fixtures() {
	}

	/**
	 * Starts the stand-in servers afresh (what an earlier test changed there is forgotten), mounts the
	 * external storage and forgets the singletons of an earlier run, once that run's background tasks
	 * are over and what they posted to the main thread is dropped.
	 */
	static void freshApp() throws Exception {
		// Background tasks of the previous test could still write into the singletons cleared
		// below; wait for the shared pool to go idle, at most 30 s.
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 30000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		// Drops what those tasks posted to the main thread, so it cannot run inside this test.
		org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
		StubServer.stop();
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stubs.providers.CalendarProvider.register();
		stubs.providers.ContactsProvider.register();
		// Clears each static field whose type is its own class, so every getInstance builds anew;
		// other static fields keep their values.
		for (Class<?> c : new Class<?>[] { ModelFactory.class, ProxyFactory.class, DataModel.class, CVDataModel.class,
				CVAnunciosDataModel.class, CVAsignaturasDataModel.class, CVControlesDataModel.class,
				CVEnlacesDataModel.class, CVExamenesDataModel.class, CVMaterialesDataModel.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Logs in to the Campus Virtual as the app's login does, and makes the user's first profile the current one. */
	static es.ua.iua.android.model.CVModel login(String user) throws Exception {
		es.ua.iua.android.model.CVModel model = ModelFactory.getInstance().getCVModel();
		// The user name is also the password; the first profile is taken, so the list must not be
		// empty.
		model.setPerfilActual(model.getPerfiles(user, user).get(0), org.robolectric.RuntimeEnvironment.getApplication());
		return model;
	}

	/** Idles the main looper while background work runs, until the activity starts another one. */
	static Intent waitForNextActivity(Activity activity, long millis) throws Exception {
		// A one-element array, so that the lambda can hand out the Intent it took.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Idles the main looper until the condition holds, or the time is up. */
	static boolean waitUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			// The condition is tested before the clock, so one already true passes even with no
			// time; a timeout returns false rather than failing.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
		}
		return true;
	}

	static void idle(long sleep) throws InterruptedException {
		// Runs what is queued, sleeps so background threads can post, then runs what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(sleep);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A progress that nobody watches and that is never cancelled, for the loads a test makes itself. */
	static ProgressUpdater noProgress() {
		return new ProgressUpdater() {
			public void onProgressUpdate(int idMessage, int percentage) {
			}

			public boolean isCancelled() {
				return false;
			}
		};
	}

	/** A screen as the dashboard's button opens it: the Intent the button sends, started. */
	static <T extends Activity> ActivityController<T> fromDashboard(Activity dashboard, int button, Class<T> type) {
		dashboard.findViewById(button).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The list of the current tab, started with the tab's own Intent. */
	static <T extends Activity> T currentTab(TabHost tabHost, Class<T> type) {
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The WebView that a page screen puts as its content. */
	static WebView webView(Activity activity) {
		// The WebView must be the first child of the content frame.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Colour of the picture that the stand-in serves at this address (from its data folder). */
	static int servedColor(String url) {
		Uri uri = Uri.parse(url);
		return BitmapFactory.decodeFile("stubs/server/data/www/" + uri.getHost() + uri.getPath()).getPixel(0, 0);
	}

	/** Colour of the picture that an ImageView of a row (or screen) shows. */
	static int shownColor(View row, int imageViewId) {
		// The drawable must be a BitmapDrawable, or the cast fails.
		return ((BitmapDrawable) ((ImageView) row.findViewById(imageViewId)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The text of a TextView of the activity. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts that the activity's visible views show, in layout order. */
	static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** The visible texts of every row of a list (headers too), as its adapter draws them. */
	static java.util.List<String> rows(android.widget.ListView list) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder texts = new StringBuilder();
			// A null convertView builds every row afresh, those off screen too.
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts.toString());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden and gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so no empty separator appears.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
