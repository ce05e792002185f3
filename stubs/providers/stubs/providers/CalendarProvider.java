/*
 * Stand-in for the device's calendar, written for this project from the app's caller
 * (CVHorarioActivity): Robolectric has no calendar provider. It answers the authority
 * com.android.calendar (calendars, events, reminders) from an in-memory SQLite database that
 * holds two calendars; what the app inserts can be read back through the same URIs.
 */
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Proveedor sustituto del calendario del dispositivo.
 * 
 * Tablas calendars (_id, calendar_displayName), events (calendar_id, title, description,
 * eventLocation, hasAlarm, eventTimezone, dtstart, duration, rrule) y reminders (event_id, method,
 * minutes), con los nombres de columna del proveedor del dispositivo: una columna que no existe
 * hace fallar la consulta, como allí.
 */
public class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";

	private static final String[] TABLAS = { "calendars", "events", "reminders" };

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	/**
	 * Registra un proveedor nuevo (base de datos vacía salvo los calendarios) para la autoridad
	 * del calendario en Robolectric
	 */
	public static void register() {
		Robolectric.setupContentProvider(CalendarProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		for (int i = 0; i < TABLAS.length; i++) {
			// Only the bare table URIs match, so an item URI such as events/5 throws here; the
			// device's provider accepts it.
			matcher.addURI(AUTHORITY, TABLAS[i], i);
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, "
				+ "eventLocation TEXT, hasAlarm INTEGER, eventTimezone TEXT, dtstart INTEGER, duration TEXT, rrule TEXT)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
		db.execSQL("INSERT INTO calendars VALUES (1, 'Personal')");
		db.execSQL("INSERT INTO calendars VALUES (2, 'Universidad')");
		return true;
	}

	private String tabla(Uri uri) {
		int t = matcher.match(uri);
		if (t < 0) {
			throw new IllegalArgumentException("URI desconocida " + uri);
		}
		return TABLAS[t];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(tabla(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(tabla(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws, unlike the device's calendar provider, which updates the matching rows.
		throw new UnsupportedOperationException("La app no modifica el calendario");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("La app no borra del calendario");
	}

	@Override
	public String getType(Uri uri) {
		// Always null, unlike the device's provider, which gives each URI's MIME type.
		return null;
	}
}
