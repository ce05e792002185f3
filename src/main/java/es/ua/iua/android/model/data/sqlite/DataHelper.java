/*
 * Keeps a local SQLite copy of news, degree titles, buildings and videos. The constructor opens
 * the database through the nested open helper and compiles one reusable insert statement per
 * table. News, buildings and videos are stored as Java-serialized blobs, next to plain columns
 * that the queries filter and sort on. Titles are stored only as text columns. Queries either
 * return Cursors, which the static decode methods turn back into domain objects, or build lists
 * directly. Inserts return -1 instead of throwing when SQLite, serialization or date parsing
 * fails.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.model.domain.TituloDomain.TipoTitulo;
import es.ua.iua.android.model.domain.VideoDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataHelper {

	private static final String DATABASE_NAME = "iuadata.db";
	/**
	 * Raising this number makes the open helper run onUpgrade, which drops and recreates every
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Each COLUMNA_* constant is a position in the matching COLUMNAS_* array. Queries use that
	 * array as their projection, so the same number is also the cursor column index that the
	 * decode methods read.
	 */
	public static final int COLUMNA_NOTICIAS_ID = 0;
	public static final int COLUMNA_NOTICIAS_OBJETO = 1;
	public static final int COLUMNA_NOTICIAS_DIA = 2;
	public static final int COLUMNA_NOTICIAS_TEMA = 3; 
	
	public static final int COLUMNA_TITULOS_ID = 0;
	public static final int COLUMNA_TITULOS_NOMBRE = 1;
	public static final int COLUMNA_TITULOS_AREA = 2;
	public static final int COLUMNA_TITULOS_TIPO = 3;
	public static final int COLUMNA_TITULOS_URL = 4;
	public static final int COLUMNA_TITULOS_PATH_IMAGEN = 5;
	
	public static final int COLUMNA_EDIFICIOS_ID = 0;
	public static final int COLUMNA_EDIFICIOS_OBJETO = 1;
	
	public static final int COLUMNA_VIDEOS_ID = 0;
	/**
	 * The value 6 is correct even though it is listed second: "objeto" is the last entry of
	 * COLUMNAS_VIDEOS, and the CREATE and INSERT strings build the column order from that array.
	 */
	public static final int COLUMNA_VIDEOS_OBJETO = 6;
	public static final int COLUMNA_VIDEOS_TIPO = 1;
	public static final int COLUMNA_VIDEOS_SECCION = 2;
	public static final int COLUMNA_VIDEOS_TITULO = 3;
	public static final int COLUMNA_VIDEOS_PATH_IMAGEN = 4; 
	public static final int COLUMNA_VIDEOS_FECHA = 5;
	
	public static final String TABLE_NOTICIAS = "noticias";
	public static final String TABLE_TITULOS = "titulos";
	public static final String TABLE_EDIFICIOS = "edificios";
	public static final String TABLE_VIDEOS = "videos";
	
	public static final String COLUMNAS_NOTICIAS[] = new String[] {
		BaseColumns._ID, "objeto", "dia", "tema" 	
	};
	
	public static final String[] COLUMNAS_TITULOS = new String[] {
		BaseColumns._ID, "nombre", "area", "tipo", "url", "pathimagen"
	};
	
	public static final String[] COLUMNAS_EDIFICIOS = new String[] {
		BaseColumns._ID, "objeto"
	};
	
	public static final String[] COLUMNAS_VIDEOS = new String[] {
		BaseColumns._ID, "tipo", "seccion", "titulo", "pathimagen", "fecha", "objeto"
	};
		
	/**
	 * dia holds milliseconds, so MAX, ordering and the "> ?" filter all compare numbers.
	 */
	private static final String CREATE_NOTICIAS = 
		"CREATE TABLE " + TABLE_NOTICIAS + "(" + 
		COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_ID] + " INTEGER PRIMARY KEY, " + 
		COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_OBJETO] + " BLOB," + 
		COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + " INTEGER," +
		COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_TEMA] + " TEXT)";
	
	private static final String INSERT_NOTICIAS = "insert into " 
			+ TABLE_NOTICIAS + "(" + COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_ID] + "," 
			+ COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_OBJETO] + "," 
			+ COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + "," 
			+ COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_TEMA] + ") values (?,?,?,?)";

	/**
	 * The primary key is the title's text code, so inserting a code that already exists fails with
	 * a constraint error, and insertTitulo returns -1.
	 */
	private static final String CREATE_TITULOS = 
			"CREATE TABLE " + TABLE_TITULOS + "(" + 
			COLUMNAS_TITULOS[COLUMNA_TITULOS_ID] + " TEXT PRIMARY KEY, " + 
			COLUMNAS_TITULOS[COLUMNA_TITULOS_NOMBRE] + " TEXT, " + 
			COLUMNAS_TITULOS[COLUMNA_TITULOS_AREA] + " TEXT, " +
			COLUMNAS_TITULOS[COLUMNA_TITULOS_TIPO] + " TEXT, " +
			COLUMNAS_TITULOS[COLUMNA_TITULOS_URL] + " TEXT, " +
			COLUMNAS_TITULOS[COLUMNA_TITULOS_PATH_IMAGEN] + " TEXT)";
	
	private static final String INSERT_TITULOS = "insert into " 
			+ TABLE_TITULOS + "(" + COLUMNAS_TITULOS[COLUMNA_TITULOS_ID] + "," 
			+ COLUMNAS_TITULOS[COLUMNA_TITULOS_NOMBRE] + "," 
			+ COLUMNAS_TITULOS[COLUMNA_TITULOS_AREA] + "," 
			+ COLUMNAS_TITULOS[COLUMNA_TITULOS_TIPO] + "," 
			+ COLUMNAS_TITULOS[COLUMNA_TITULOS_URL] + "," 
			+ COLUMNAS_TITULOS[COLUMNA_TITULOS_PATH_IMAGEN] + ") values (?,?,?,?,?,?)";
	
	private static final String CREATE_EDIFICIOS = 
			"CREATE TABLE " + TABLE_EDIFICIOS + "(" + 
			COLUMNAS_EDIFICIOS[COLUMNA_EDIFICIOS_ID] + " TEXT PRIMARY KEY, " + 
			COLUMNAS_EDIFICIOS[COLUMNA_EDIFICIOS_OBJETO] + " BLOB)";

	private static final String INSERT_EDIFICIOS = "insert into " 
				+ TABLE_EDIFICIOS + "(" + COLUMNAS_EDIFICIOS[COLUMNA_EDIFICIOS_ID] + "," 
				+ COLUMNAS_EDIFICIOS[COLUMNA_EDIFICIOS_OBJETO] + ") values (?,?)";

	/**
	 * fecha is declared DATE, which gives NUMERIC affinity in SQLite. insertVideo binds a
	 * millisecond long, so the value is stored and compared as an integer.
	 */
	private static final String CREATE_VIDEOS = 
		"CREATE TABLE " + TABLE_VIDEOS + "(" + 
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_ID] + " TEXT PRIMARY KEY, " + 
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_TIPO] + " TEXT, " + 
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_SECCION] + " TEXT, " +
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_TITULO] + " TEXT, " + 
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_PATH_IMAGEN] + " TEXT, " +
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_FECHA] + " DATE, " + 
		COLUMNAS_VIDEOS[COLUMNA_VIDEOS_OBJETO] + " BLOB)";

	private static final String INSERT_VIDEOS = "insert into " 
		+ TABLE_VIDEOS + "(" + COLUMNAS_VIDEOS[COLUMNA_VIDEOS_ID] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_TIPO] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_SECCION] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_TITULO] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_PATH_IMAGEN] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_FECHA] + "," 
		+ COLUMNAS_VIDEOS[COLUMNA_VIDEOS_OBJETO] + ") values (?,?,?,?,?,?,?)";

	private SQLiteDatabase db;
	private Context context;
	/**
	 * These statements are compiled once and reused for every insert. Their bindings stay in place
	 * between executions, so each insert method binds every parameter before it executes.
	 */
	private SQLiteStatement insertNoticiasStatement;
	private SQLiteStatement insertTitulosStatement;
	private SQLiteStatement insertEdificiosStatement;
	private SQLiteStatement insertVideosStatement;
	
	
	/**
	 * getWritableDatabase runs onCreate on first use (or onUpgrade on a version change) before
	 * returning. The statements are compiled afterwards because compiling fails if the target
	 * table does not exist yet.
	 */
	public DataHelper(Context context) {
		this.context = context;
		MiOpenHelper openHelper = new MiOpenHelper(this.context);
		db = openHelper.getWritableDatabase();
		this.insertNoticiasStatement = db.compileStatement(INSERT_NOTICIAS);
		this.insertTitulosStatement = db.compileStatement(INSERT_TITULOS);
		this.insertEdificiosStatement = db.compileStatement(INSERT_EDIFICIOS);
		this.insertVideosStatement = db.compileStatement(INSERT_VIDEOS);
	}

	
	/* API de noticias */
	
	public long insertNoticia(NoticiaDomain noticia) {
		// Serializes the whole news item into the blob and also stores its id, its day as epoch
		// milliseconds and its topic for querying. The result is the new row id, which equals the
		// news id because _id is an INTEGER PRIMARY KEY. A duplicate id, a serialization error or
		// an unparsable date all give -1.
		long resultado = -1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The date text is parsed as day/month/year in the UA time zone, so "dd/MM/yyyy" becomes
		// the millisecond at midnight that day in that zone, whatever the device's zone is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		sdf.setTimeZone(PublicModel.getZonaHorariaUA());
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(noticia);
			byte[] ba = bos.toByteArray();
			insertNoticiasStatement.bindLong(1, noticia.getId());
			insertNoticiasStatement.bindBlob(2, ba);
			// Parsing happens after the first two bindings. A ParseException skips executeInsert,
			// and the next call overwrites those stale bindings.
			long time = sdf.parse(noticia.getFecha()).getTime();
			insertNoticiasStatement.bindLong(3, time);
			// A news item without topic stores null, which the "tema is null" filter of
			// selectNoticias reads; bindNull also clears the previous insert's binding.
			if (noticia.getTema() == null)
				insertNoticiasStatement.bindNull(4);
			else
				insertNoticiasStatement.bindString(4, noticia.getTema());
			resultado = insertNoticiasStatement.executeInsert();
		} catch (IOException | SQLiteException | ParseException e) {
			resultado = -1;
		}  
		return resultado;
	}
	
	/**
	 * Deletes every row and returns how many were removed.
	 */
	public int deleteNoticias() {
		return db.delete(TABLE_NOTICIAS, null, null);
	}
	
	/**
	 * Newest day first. The caller owns the returned cursor and must close it.
	 */
	public Cursor selectAllNoticias() {
		Cursor result = db.query(TABLE_NOTICIAS, COLUMNAS_NOTICIAS, null, null, null, null, 
			COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + " DESC");
		return result;
	}
	
	/**
	 * Builds the WHERE clause and its arguments step by step. A negative limite means no LIMIT,
	 * and a null fecha means no date filter. For example, a non-null fecha with temas ["a","b"]
	 * gives "dia> ? and (tema=? or tema=?)" with args [millis, "a", "b"].
	 */
	public Cursor selectNoticias(Date fecha, int limite, List<String> temas) {
		String limit = null;
		if (limite >= 0)
			limit = "" + limite;
		String where = null;
		String[] whereArgs = null;
		List<String> whereArgsList = new ArrayList<>();
		if (fecha != null) {
			where = COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + "> ?";
			// The millisecond bound is passed as text, but SQLite applies the INTEGER column's
			// numeric affinity to it, so the comparison is numeric. The filter is strictly later
			// than fecha.
			whereArgsList.add("" + fecha.getTime());
		}
		// Filtro de temas:
		// -- La lista es nula: no se filtra por tema
		// -- La lista está vacía: se filtran las noticias sin tema (valor null en el campo tema)
		// -- Hay n elementos en la lista con nombres de temas, en este caso se filtra por todos 
		if (temas != null) {
			// The " and " joiner is added only when the date condition already exists; otherwise
			// the clause starts empty.
			if (where != null) {
				where += " and ";
			} else {
				where = "";
			}
			if (temas.size() > 0) {
				where += "(";
				// nexo becomes true after the first topic, so " or " goes only between topics,
				// never before the first one.
				boolean nexo = false;
				for (String tema : temas) {
					if (nexo) {
						where += " or ";
					} else
						nexo = true;
					where += COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_TEMA] + "=?";
					whereArgsList.add(tema);
				}
				where += ")";
			} else {
				// Solo noticias sin tema
				where += COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_TEMA] + " is null";
			}
		}
		// whereArgs stays null when there are no placeholders, for example with only the "tema is
		// null" filter or with no filter at all.
		if (whereArgsList.size() > 0) {
			whereArgs = new String[whereArgsList.size()];
			whereArgsList.toArray(whereArgs);
		}
		Cursor result = db.query(TABLE_NOTICIAS, COLUMNAS_NOTICIAS, where, whereArgs, null, null,
			COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + " DESC", limit);
		return result;
	}
	
	/**
	 * MAX over an empty table still returns one row, holding NULL, so the isNull check is what
	 * makes an empty table return null.
	 */
	public Date getFechaUltimaNoticia() {
		Date fecha = null;
		Cursor result = db.query(TABLE_NOTICIAS, new String[] {"MAX(" + COLUMNAS_NOTICIAS[COLUMNA_NOTICIAS_DIA] + ")"}, 
			null, null, null, null, null);
		if (result.moveToFirst()) {
			if (result.isNull(0)) {
				fecha = null; 
			} else {
				long time = result.getLong(0);
				fecha = new Date(time);
			}
		}
		if (result != null && !result.isClosed())
			result.close();
		return fecha;
	}
	
	
	/**
	 * The cursor must come from a query that used the COLUMNAS_NOTICIAS projection, because the
	 * blob is read at index 1. If deserialization fails, this returns the freshly built empty
	 * NoticiaDomain rather than null.
	 */
	public static NoticiaDomain decodeNoticia(Cursor cursor) {
		NoticiaDomain n = new NoticiaDomain();
		ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_NOTICIAS_OBJETO));
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bis);
			n = (NoticiaDomain) ois.readObject();
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return n;
	}
	
	public int countNoticias() {
		int numero = 0;
		// count(*) always yields one row, so 0 stays only if moveToFirst fails.
		Cursor cursor = db.query(TABLE_NOTICIAS, new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return numero;
	}

	/* API de titulos y carreras */
	
	public long insertTitulo(TituloDomain titulo) {
		// area is the only optional column. The type is stored as text that decodeTitulo reads
		// back with TipoTitulo.valueOf, so toString must produce the enum constant's name.
		long resultado = -1;
		try {
			insertTitulosStatement.bindString(1, titulo.getCodigo());
			insertTitulosStatement.bindString(2, titulo.getNombre());
			if (titulo.getArea() == null) 
				insertTitulosStatement.bindNull(3);
			else
				insertTitulosStatement.bindString(3, titulo.getArea());
			insertTitulosStatement.bindString(4, titulo.getTipo().toString());
			insertTitulosStatement.bindString(5, titulo.getUrl());
			insertTitulosStatement.bindString(6, titulo.getPathImagen());
			resultado = insertTitulosStatement.executeInsert();
		} catch (SQLiteException e) {
			resultado = -1;
		}
		return resultado;
	}
	
	/**
	 * Rewrites every column except the code, for the row whose code matches. It returns the number
	 * of rows changed: 0 when the code is absent and at most 1 because the code is the primary
	 * key. It returns -1 on a SQLite error.
	 */
	public long updateTitulo(TituloDomain titulo) {
		long resultado = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_NOMBRE], titulo.getNombre());
			if (titulo.getArea() != null)
				cv.put(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_AREA], titulo.getArea());
			else
				cv.putNull(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_AREA]);
			cv.put(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_TIPO], titulo.getTipo().toString());
			cv.put(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_URL], titulo.getUrl());
			cv.put(DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_PATH_IMAGEN], titulo.getPathImagen());
			resultado = db.update(TABLE_TITULOS, cv, DataHelper.COLUMNAS_TITULOS[COLUMNA_TITULOS_ID] + "=?", new String[] { "" + titulo.getCodigo() });
		} catch (SQLiteException e) {
			resultado = -1;
		}
		return resultado;
	}
	
	public int deleteTitulos() {
		return db.delete(TABLE_TITULOS, null, null);
	}
	
	/**
	 * Rebuilds a title from plain columns using the COLUMNAS_TITULOS positions. A stored type that
	 * is not a TipoTitulo constant name makes valueOf throw.
	 */
	public static TituloDomain decodeTitulo(Cursor cursor) {
		TituloDomain titulo = new TituloDomain();
		titulo.setCodigo(cursor.getString(COLUMNA_TITULOS_ID));
		titulo.setNombre(cursor.getString(COLUMNA_TITULOS_NOMBRE));
		titulo.setArea(cursor.getString(COLUMNA_TITULOS_AREA));
		titulo.setTipo(TipoTitulo.valueOf(cursor.getString(COLUMNA_TITULOS_TIPO)));
		titulo.setUrl(cursor.getString(COLUMNA_TITULOS_URL));
		titulo.setPathImagen(cursor.getString(COLUMNA_TITULOS_PATH_IMAGEN));
		return titulo;
	}
	
	/**
	 * Filters on the enum text and orders by area, then name. Titles with a null area sort first,
	 * because SQLite orders NULL lowest in ascending order.
	 */
	public Cursor selectTitulos(TipoTitulo tipo) {
		Cursor result = db.query(TABLE_TITULOS, COLUMNAS_TITULOS, 
				DataHelper.COLUMNAS_TITULOS[DataHelper.COLUMNA_TITULOS_TIPO] + "=?", 
				new String[] {tipo.toString()}, 
				null, null, 
				DataHelper.COLUMNAS_TITULOS[DataHelper.COLUMNA_TITULOS_AREA] + " ASC, " + 
				DataHelper.COLUMNAS_TITULOS[DataHelper.COLUMNA_TITULOS_NOMBRE] + " ASC");
		return result;
	}

	public int countTitulos() {
		int numero = 0;
		Cursor cursor = db.query(TABLE_TITULOS, new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return numero;
	}

	
	/* Edificios */

	public long insertEdificio(EdificioDomain edificio) {
		// Stores the building's code as the text key and the serialized object as the blob. A
		// duplicate code or a serialization failure gives -1.
		long resultado = -1;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(edificio);
			insertEdificiosStatement.bindString(1, edificio.getCodigo());
			insertEdificiosStatement.bindBlob(2, baos.toByteArray());
			resultado = insertEdificiosStatement.executeInsert();
		} catch (SQLiteException | IOException e) {
			resultado = -1;
		}
		
		return resultado;
	}

	public int deleteEdificios() {
		return db.delete(TABLE_EDIFICIOS, null, null);
	}

	/**
	 * Deserializes every row into a fresh list, with no ORDER BY. Rows whose blob cannot be read
	 * are skipped silently, so the list can be shorter than countEdificios. An empty table gives
	 * an empty list.
	 */
	public List<EdificioDomain> selectEdificios() {
		List<EdificioDomain> list = new ArrayList<>();
		Cursor result = db.query(TABLE_EDIFICIOS, COLUMNAS_EDIFICIOS, null, null, null, null, null);
		if (result.moveToFirst()) {
			do {
				ByteArrayInputStream bis = new ByteArrayInputStream(result.getBlob(COLUMNA_EDIFICIOS_OBJETO));
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bis);
					EdificioDomain edificio = (EdificioDomain) ois.readObject();
					list.add(edificio);
				} catch (StreamCorruptedException e) {
				} catch (IOException e) {
				} catch (ClassNotFoundException e) {
				}		
			} while (result.moveToNext());
		}
		if (result != null && !result.isClosed())
			result.close();
		return list;
	}
	
	/**
	 * Uses the same one-row count(*) pattern as the other tables.
	 */
	public int countEdificios() {
		int numero = 0;
		Cursor cursor = db.query(TABLE_EDIFICIOS, new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return numero;
	}

	
	/* Videos */
	
	public long insertVideo(VideoDomain video) {
		// The url is the primary key. Parameters are bound by position, so the order of the calls
		// does not matter as long as all seven indexes are set. The date goes in as epoch
		// milliseconds, next to the serialized object.
		long resultado = -1;
		try {
			insertVideosStatement.bindString(1, video.getUrl());
			insertVideosStatement.bindString(4, video.getTitulo());
			insertVideosStatement.bindString(2, video.getTipo().toString());
			insertVideosStatement.bindString(3, video.getSeccion());
			insertVideosStatement.bindString(5, video.getPathImagen());
			insertVideosStatement.bindLong(6, video.getFechaPublicacion().getTime());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(video);
			insertVideosStatement.bindBlob(7, baos.toByteArray());
			resultado = insertVideosStatement.executeInsert();
		} catch (SQLiteException | IOException e) {
			resultado = -1;
		}
		return resultado;
	}

	public int deleteVideos() {
		return db.delete(TABLE_VIDEOS, null, null);
	}

	/**
	 * Reads the blob at column 6 of the COLUMNAS_VIDEOS projection. Unlike decodeNoticia, it
	 * returns null when deserialization fails.
	 */
	public static VideoDomain decodeVideo(Cursor cursor) {
		ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_VIDEOS_OBJETO));
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bis);
			VideoDomain v = (VideoDomain) ois.readObject();
			return v;
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Videos of one type, grouped by section in ascending order and newest first within each
	 * section. The caller must close the cursor.
	 */
	public Cursor selectVideos(TipoVideo tipo) {
		Cursor result = db.query(TABLE_VIDEOS, COLUMNAS_VIDEOS, 
			DataHelper.COLUMNAS_VIDEOS[DataHelper.COLUMNA_VIDEOS_TIPO] + "=?", 
			new String[] {tipo.toString()}, 
			null, null, DataHelper.COLUMNAS_VIDEOS[DataHelper.COLUMNA_VIDEOS_SECCION] + " ASC, " + 
				DataHelper.COLUMNAS_VIDEOS[DataHelper.COLUMNA_VIDEOS_FECHA] + " DESC");
		return result;
	}

	/**
	 * Looks up a single video by its url key. The result is null both when no row matches and when
	 * decoding fails.
	 */
	public VideoDomain selectVideo(String url) {
		VideoDomain vd = null;
		String tables = TABLE_VIDEOS;
		String where = DataHelper.COLUMNAS_VIDEOS[DataHelper.COLUMNA_VIDEOS_ID] + "=?";
		String[] whereValues = { url };
		Cursor cursor = db.query(tables, COLUMNAS_VIDEOS, where, whereValues, null, null, null);
		if (cursor.moveToFirst()) {
			vd = DataHelper.decodeVideo(cursor);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return vd;
	}
	
	/**
	 * Same as getFechaUltimaNoticia, but over the millisecond values in fecha.
	 */
	public Date getFechaUltimoVideo() {
		Date fecha = null;
		Cursor result = db.query(TABLE_VIDEOS, new String[] {"MAX(" + COLUMNAS_VIDEOS[COLUMNA_VIDEOS_FECHA] + ")"}, 
			null, null, null, null, null);
		if (result.moveToFirst()) {
			if (result.isNull(0)) {
				fecha = null; 
			} else {
				long time = result.getLong(0);
				fecha = new Date(time);
			}
		}
		if (result != null && !result.isClosed())
			result.close();
		return fecha;
	}

	
	public int countVideos() {
		int numero = 0;
		Cursor cursor = db.query(TABLE_VIDEOS, new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return numero;
	}
	
	/**
	 * Exposes the shared connection that all the methods above also use.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}
	
	/**
	 * Creates the four tables in a new database. On any version change it drops them all and
	 * recreates them, so every cached row is lost.
	 */
	private static class MiOpenHelper extends SQLiteOpenHelper {

		MiOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_NOTICIAS);
			db.execSQL(CREATE_TITULOS);
			db.execSQL(CREATE_EDIFICIOS);
			db.execSQL(CREATE_VIDEOS);
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTICIAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TITULOS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EDIFICIOS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
			onCreate(db);
		}
		
	}

}
