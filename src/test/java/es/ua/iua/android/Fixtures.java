package es.ua.iua.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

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
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 30000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
		StubServer.stop();
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stubs.providers.CalendarProvider.register();
		stubs.providers.ContactsProvider.register();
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
		model.setPerfilActual(model.getPerfiles(user, user).get(0), org.robolectric.RuntimeEnvironment.getApplication());
		return model;
	}

	/** Idles the main looper while background work runs, until the activity starts another one. */
	static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		return next;
	}

	/** Idles the main looper until the condition holds, or the time is up. */
	static boolean waitUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
		}
		return true;
	}

	static void idle(long sleep) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(sleep);
		shadowOf(Looper.getMainLooper()).idle();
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
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts.toString());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
