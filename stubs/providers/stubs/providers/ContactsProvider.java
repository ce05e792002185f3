/*
 * Stand-in for the device's contacts, written for this project from the app's caller
 * (DirectorioFichaActivity): Robolectric has no contacts provider. It answers the legacy
 * authority "contacts" (android.provider.Contacts: groups, people, their phones and
 * contact_methods, groupmembership) from an in-memory SQLite database that holds the system
 * group "My Contacts"; what the app inserts can be read back through the same URIs.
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
 * Proveedor sustituto de los contactos del dispositivo (API antigua android.provider.Contacts).
 * 
 * Tablas groups (_id, name, system_id), people (_id, name), phones (person, type, number),
 * contact_methods (person, kind, data, type) y groupmembership (person, group_id), con los nombres
 * de columna del proveedor del dispositivo. Los teléfonos y las direcciones de una persona se
 * insertan en people/#/phones y people/#/contact_methods, y se leen igual.
 */
public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = "contacts";

	private static final String[] TABLAS = { "groups", "people", "groupmembership", "phones", "contact_methods" };
	/** Primera tabla que cuelga de una persona (people/#/...) */
	private static final int DE_PERSONA = 3;

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	/**
	 * Registra un proveedor nuevo (sin contactos, con el grupo "My Contacts") para la autoridad de
	 * los contactos en Robolectric
	 */
	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		for (int i = 0; i < TABLAS.length; i++) {
			// Only these paths match: people/5 or a top-level phones URI throw here, though the
			// legacy contacts provider answers both.
			matcher.addURI(AUTHORITY, i < DE_PERSONA ? TABLAS[i] : "people/#/" + TABLAS[i], i);
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT, system_id TEXT)");
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE groupmembership (_id INTEGER PRIMARY KEY, person INTEGER, group_id INTEGER)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, person INTEGER, type INTEGER, number TEXT)");
		db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY, person INTEGER, kind INTEGER, data TEXT, type INTEGER)");
		// El grupo de sistema que busca People.addToMyContactsGroup (system_id 'Contacts')
		db.execSQL("INSERT INTO groups VALUES (1, 'My Contacts', 'Contacts')");
		return true;
	}

	private int tabla(Uri uri) {
		int t = matcher.match(uri);
		if (t < 0) {
			throw new IllegalArgumentException("URI desconocida " + uri);
		}
		return t;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int t = tabla(uri);
		if (t >= DE_PERSONA) {
			selection = "person = " + Long.parseLong(uri.getPathSegments().get(1))
					+ (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query(TABLAS[t], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int t = tabla(uri);
		if (t >= DE_PERSONA) {
			values = new ContentValues(values);
			values.put("person", Long.parseLong(uri.getPathSegments().get(1)));
		}
		long id = db.insertOrThrow(TABLAS[t], null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws, unlike the device's provider, which updates the matching rows.
		throw new UnsupportedOperationException("La app no modifica contactos");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("La app no borra contactos");
	}

	@Override
	public String getType(Uri uri) {
		// Always null, unlike the device's provider, which gives each URI's MIME type.
		return null;
	}
}
