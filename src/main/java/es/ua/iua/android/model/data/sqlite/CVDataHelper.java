package es.ua.iua.android.model.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import es.ua.iua.android.model.domain.AlumnoDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.HorarioDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maneja la BBDD del gestor de Tutorías
 *
 */
public class CVDataHelper {

	
	/**
	 * All helpers that call MiOpenHelper share this file, so the tutorías, horarios, usuarios and
	 * alumnos tables sit next to the tables created by the CV*DataHelper classes.
	 */
	public final static String DATABASE_NAME = "iuacvdata.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate every table, so all locally stored
	 * rows are lost. No data is migrated.
	 */
	private static final int DATABASE_VERSION = 6; 
	
	/* TABLA DE TUTORIAS */
	public final static String TABLE_TUTORIAS = "tutorias";	
	/**
	 * The order of this array defines the column positions. Every COLUMNAS_TUTORIAS_* index below,
	 * and every cursor read that uses one, depends on it. Queries in this class select this whole
	 * array, so cursor position equals array index.
	 */
	public final static String COLUMNAS_TUTORIAS[] = {"_id","usuario","pendiente","enabled",
		"fecha_alta","fecha_ultima","curso","asignatura", "codalumno","objeto"};
	public final static int COLUMNAS_TUTORIAS_ID = 0;
	public final static int COLUMNAS_TUTORIAS_USUARIO = 1;
	public final static int COLUMNAS_TUTORIAS_PENDIENTE = 2;
	public final static int COLUMNAS_TUTORIAS_ENABLED = 3;
	/**
	 * Declared out of order, but the value is correct. fecha_ultima is at position 5 and
	 * fecha_alta is at position 4 in the array.
	 */
	public final static int COLUMNAS_TUTORIAS_FECHA_ULTIMA = 5;
	public final static int COLUMNAS_TUTORIAS_FECHA_ALTA = 4;
	public final static int COLUMNAS_TUTORIAS_CURSO = 6;
	public final static int COLUMNAS_TUTORIAS_ASIGNATURA = 7;
	public final static int COLUMNAS_TUTORIAS_COD_ALUMNO = 8;
	public final static int COLUMNAS_TUTORIAS_OBJETO = 9;
	
	/**
	 * The key is (_id, usuario), so the same tutoría id may be stored once per user. Inserting the
	 * same pair a second time raises SQLiteException, and insertTutoria then returns -1. Boolean
	 * columns hold 1 or 0, and DATETIME columns hold epoch milliseconds as integers.
	 */
	private static final String CREATE_TUTORIAS = "CREATE TABLE "+TABLE_TUTORIAS+"(" 
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ID]+" INTEGER, "
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] +" TEXT,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_PENDIENTE] +" BOOLEAN,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ENABLED] +" BOOLEAN,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ALTA] +" DATETIME,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ULTIMA] +" DATETIME,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_CURSO] +" INT,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ASIGNATURA] +" TEXT,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_COD_ALUMNO] +" TEXT,"
			   +COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_OBJETO] +" BLOB," //Objeto convertido a bytes
			   +"PRIMARY KEY ("+COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ID]+","+COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO]+"))";
	
	/**
	 * The placeholders follow the array order. Parameter n is bound at the column index n-1, which
	 * is why every bind call adds 1.
	 */
	private static final String INSERT_TUTORIAS = "insert into " + TABLE_TUTORIAS 
		   + "("+COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ID]+ "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] 
		   + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_PENDIENTE] + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ENABLED] 
		   + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ALTA] + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ULTIMA]
		   + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_CURSO] + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ASIGNATURA]
		   + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_COD_ALUMNO]
		   + "," + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_OBJETO] + ") values (?,?,?,?,?,?,?,?,?,?)";
	/* FIN DE TABLA DE TUTORIAS */
	
	/* TABLA DE HORARIOS */
	public final static String TABLE_HORARIOS = "horarios";	
	public final static String COLUMNAS_HORARIOS[] = {"usuario","curso","objeto"};
	public final static int COLUMNAS_HORARIOS_USUARIO = 0;
	public final static int COLUMNAS_HORARIOS_CURSO = 1;
	public final static int COLUMNAS_HORARIOS_OBJETO = 2;
	
	/**
	 * This table has no key. Inserting the same horario twice stores two rows, so callers that
	 * want to replace a set must call deleteHorarios(usuario, curso) first.
	 */
	private static final String CREATE_HORARIOS = "CREATE TABLE "+TABLE_HORARIOS+"(" 
			   +COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_USUARIO] +" TEXT,"
			   +COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_CURSO] +" INT,"
			   +COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_OBJETO] +" BLOB)"; //Objeto convertido a bytes
	
	private static final String INSERT_HORARIOS = "insert into " + TABLE_HORARIOS 
		   + "("+COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_USUARIO]+ "," + COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_CURSO] 
		   + "," + COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_OBJETO] + ") values (?,?,?)";

	/* FIN DE TABLA DE HORARIOS */
	
	/* TABLA DE USUARIOS */
	public final static String TABLE_USUARIOS = "usuarios";	
	public final static String COLUMNAS_USUARIOS[] = {"_id","objeto","foto"};
	public final static int COLUMNAS_USUARIOS_ID = 0;
	public final static int COLUMNAS_USUARIOS_OBJETO = 1;
	public final static int COLUMNAS_USUARIOS_FOTO = 2;
	
	/**
	 * _id is bound from the user code string.
	 */
	private static final String CREATE_USUARIOS = "CREATE TABLE "+TABLE_USUARIOS+"(" 
			   +COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_ID]+" INTEGER PRIMARY KEY, "
			   +COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_OBJETO] +" BLOB, " //Objeto convertido a bytes
			   +COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_FOTO] +" BLOB)"; //Objeto convertido a bytes
	
	private static final String INSERT_USUARIOS = "insert into " + TABLE_USUARIOS 
		   + "("+COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_ID]+ "," + COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_OBJETO] 
		   + "," + COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_FOTO] + ") values (?,?,?)";
	/* FIN DE TABLA DE USUARIOS */
		
	
	/* TABLA DE ALUMNOS */
	public final static String TABLE_ALUMNOS = "alumnos";	
	public final static String COLUMNAS_ALUMNOS[] = {"_id","objeto","foto"};
	public final static int COLUMNAS_ALUMNOS_ID = 0;
	public final static int COLUMNAS_ALUMNOS_OBJETO = 1;
	public final static int COLUMNAS_ALUMNOS_FOTO = 2;
	
	private static final String CREATE_ALUMNOS = "CREATE TABLE "+TABLE_ALUMNOS+"(" 
			   +COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_ID]+" INTEGER PRIMARY KEY, "
			   +COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_OBJETO] +" BLOB, " //Objeto convertido a bytes
			   +COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_FOTO] +" BLOB)"; //Objeto convertido a bytes
	
	private static final String INSERT_ALUMNOS = "insert into " + TABLE_ALUMNOS 
		   + "("+COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_ID]+ "," + COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_OBJETO] 
		   + "," + COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_FOTO] + ") values (?,?,?)";
	/* FIN DE TABLA DE ALUMNOS */
	
	private SQLiteStatement insertTutoriasStatement;
	/**
	 * These statements are compiled once and reused on every call. Bindings stay on a statement
	 * between executions, so each insert must bind every parameter again.
	 */
	private SQLiteStatement insertHorariosStatement;
	private SQLiteStatement insertUsuariosStatement;
	private SQLiteStatement insertAlumnosStatement;
	private Context context = null;
	private SQLiteDatabase db;

	/**
	 * Crea la base de datos
	 * @param ctx
	 */
	public CVDataHelper(Context ctx) {
		this.context = ctx;
		MiOpenHelper openHelper = new MiOpenHelper(this.context);
	    // Opening the database for writing here runs onCreate on first use, or onUpgrade when
	    // DATABASE_VERSION has changed, before any statement is compiled.
	    this.db = openHelper.getWritableDatabase();
	    this.insertTutoriasStatement = this.db.compileStatement(INSERT_TUTORIAS);
	    this.insertHorariosStatement = this.db.compileStatement(INSERT_HORARIOS);
	    this.insertUsuariosStatement = this.db.compileStatement(INSERT_USUARIOS);
	    this.insertAlumnosStatement = this.db.compileStatement(INSERT_ALUMNOS);
	}
	
	/* TUTORIAS */
	/**
	 * Inserta la tutoria indicada en el usuario indicado
	 * @param tutoria tutoria a insertar
	 * @param usuario usuario que da de alta la tutoria
	 * @return Devuelve el id del registro insertado
	 */
	public long insertTutoria(TutoriaDomain tutoria, String usuario) {
		// The whole object is serialized into the objeto column. The plain columns copy only the
		// fields used for filtering and ordering, so both must be written together to stay
		// consistent.
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ba;
		try {
			out = new ObjectOutputStream(bos);   
			out.writeObject(tutoria);
			ba = bos.toByteArray();
			// SQLite parameters are numbered from 1 while the column indexes start at 0.
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_ID+1, tutoria.getIdTutoria());
			insertTutoriasStatement.bindString(COLUMNAS_TUTORIAS_USUARIO+1, usuario);
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_PENDIENTE+1, tutoria.isPendiente()?1:0);
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_ENABLED+1, tutoria.isEnabled()?1:0);
			// Dates are stored as milliseconds since the epoch. For example, 1 Jan 2000 00:00 UTC
			// is stored as 946684800000. This keeps MAX and ORDER BY numeric.
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_FECHA_ALTA+1, tutoria.getFechaAlta().getTime());
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_FECHA_ULTIMA+1, tutoria.getFechaUltimaOperacion().getTime());
			// The academic year is stored only as its start year. For example, 2012/13 is stored
			// as 2012, and every curso filter compares against this value.
			insertTutoriasStatement.bindLong(COLUMNAS_TUTORIAS_CURSO+1, tutoria.getCursoAcademico().getAnyoComienzo());
			insertTutoriasStatement.bindString(COLUMNAS_TUTORIAS_ASIGNATURA+1, tutoria.getNombreAsignatura());
			insertTutoriasStatement.bindString(COLUMNAS_TUTORIAS_COD_ALUMNO+1, tutoria.getAlumno().getCodUsuarioAlumno());
			insertTutoriasStatement.bindBlob(COLUMNAS_TUTORIAS_OBJETO+1, ba);
		    return insertTutoriasStatement.executeInsert();
		} catch (IOException e) { 
			// A serialization failure and a database failure both return -1, the same value that
			// executeInsert reports when a row is not inserted.
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Actualiza la tutoria indicada para el usuario especificado
	 * @param tutoria tutoria a actualizar
	 * @param usuario usuario que hizo la operación
	 * @return Devuelve el número de registros actualizados o -1 si hubo error
	 */
	public long updateTutoria(TutoriaDomain tutoria, String usuario) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ba;
		try {
			out = new ObjectOutputStream(bos);   
			out.writeObject(tutoria);
			ba = bos.toByteArray();
			ContentValues cv = new ContentValues();
			// Only the blob, the flags and the last-operation date are rewritten. fecha_alta,
			// curso, asignatura and codalumno keep the values they had when inserted.
			cv.put(COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_OBJETO], ba);
			cv.put(COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_PENDIENTE], tutoria.isPendiente()?1:0);
			cv.put(COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ENABLED], tutoria.isEnabled()?1:0);
			cv.put(COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ULTIMA], tutoria.getFechaUltimaOperacion().getTime());
			// Arguments bind as text. The id is turned into its decimal string, which SQLite
			// compares as a number against the INTEGER column.
			return db.update(CVDataHelper.TABLE_TUTORIAS, cv,  
					COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ID] + "=? and " + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] + "=?", 
					new String[] {""+tutoria.getIdTutoria(),usuario});
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Elimina todas las tutorías de la tabla
	 * @return Devuelve el número de registros eliminados
	 */
	public int deleteTutorias() {
		return db.delete(CVDataHelper.TABLE_TUTORIAS, null, null);
	}
	
	/**
	 * Decodifica un objeto tutoría a partir de un cursor ya posicionado, con el formato 
	 * devuelto por la consulta a la tabla de tutorías
	 * @param cursor
	 * @return Devuelve la tutoría del cursor. Null si hay error
	 */
	public static TutoriaDomain decodeTutoria(Cursor cursor) {
		ObjectInputStream ois;
		// The cursor must already be on a row and must come from a query that selected all of
		// COLUMNAS_TUTORIAS in order, because the blob is read at position 9.
		ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNAS_TUTORIAS_OBJETO));
		TutoriaDomain tutoria = null;
		try {
		  ois = new ObjectInputStream(bis);   
		  // Any failure to deserialize, including a stored class that no longer matches, is
		  // swallowed and gives null.
		  tutoria = (TutoriaDomain) ois.readObject();
		} catch(Exception e) {}
		return tutoria;
	} 
	
	/**
	 * Selecciona todas las tutorías de un usuario de un curso o solo las pendientes
	 * @param usuario
	 * @param curso
	 * @param soloPendientes
	 * @return Devuelve un cursor con las tutorías
	 */
	public Cursor selectTutorias(String usuario, CursoAcademico curso, boolean soloPendientes) {
		String[] from = CVDataHelper.COLUMNAS_TUTORIAS;
		// Rows are grouped by subject name, and within a subject the newest fecha_alta comes
		// first.
		String orderBy = COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ASIGNATURA] + " ASC, " 
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ALTA] + " DESC";
		String where = COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] + "=? and "
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_CURSO] + "=? and "
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ENABLED] + "=?";
		String[] whereValues;
		if (soloPendientes) {
			where +=  " and " + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_PENDIENTE] + "=?";
			// Flags are stored as 1 or 0, so "1" selects true. Disabled tutorías are always
			// excluded, whatever the value of soloPendientes.
			whereValues = new String[] {usuario,""+curso.getAnyoComienzo(),"1","1"};
		} else whereValues = new String[] {usuario,""+curso.getAnyoComienzo(),"1"};
		
		String table = CVDataHelper.TABLE_TUTORIAS;
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.query(table, from, where, whereValues, null, null, orderBy);
		return cursor;
	}
	
	/**
	 * Selecciona la tutoría con el id indicado y para el usuario
	 * @param idTutoria
	 * @param usuario
	 * @return Devuelve la tutoría o null si no se encuentra
	 */
	public TutoriaDomain selectTutoria(long idTutoria,String usuario) {
		String table = CVDataHelper.TABLE_TUTORIAS;
		String[] from = CVDataHelper.COLUMNAS_TUTORIAS;
		String where = COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ID] + "=? and "
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] + "=?";
		String[] whereValues = new String[] {""+idTutoria,usuario};
		
		TutoriaDomain tutoria = null;
		Cursor cursor = db.query(table, from, where, whereValues, null, null, null);
		// With the composite key at most one row matches. If none match, the result stays null. A
		// row whose blob fails to decode also gives null.
		if (cursor.moveToFirst()) {
			tutoria = decodeTutoria(cursor);
		} 
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return tutoria;
	}
	
	/**
	 * Obtiene el número de tutorías para considerar para el usuario
	 * @param usuario
	 * @param curso
	 * @return Devuelve el número de tutorías o -1 si hubo algún error
	 */
	public int getNumeroTutorias(String usuario, CursoAcademico curso, boolean soloPendientes) {
		String where = COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] + "=? and "
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_CURSO] + "=? and "
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_ENABLED] + "=?";
		String[] whereValues;
		if (soloPendientes) {
			where +=  " and " + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_PENDIENTE] + "=?";
			whereValues = new String[] {usuario,""+curso.getAnyoComienzo(),"1","1"};
		} else whereValues = new String[] {usuario,""+curso.getAnyoComienzo(),"1"};
		
		String table = CVDataHelper.TABLE_TUTORIAS;
		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row, so the -1 branch is reached only if the
			// cursor has no row at all. With no matching tutorías the result is 0.
			cursor = db.query(table, new String[] {"count(*)"}, where, whereValues, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else return -1;
		} finally {
			// The finally block closes the cursor on both return paths and when the query throws.
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	
	/**
	 * Obtiene la fecha de la última operación sobre una tutoría registrada en la tabla de tutorías
	 * para un usuario en un curso
	 * @param codusu usuario por el cual buscar
	 * @param curso curso por el cual buscar
	 * @return Devuelve la fecha máxima de última operación. Null si error o no hay
	 */
	public Date selectFechaUltimaTutoria(String codusu, CursoAcademico curso) {
		Date fecha = null;
		// Unlike the listing queries, this one does not filter on enabled, so disabled tutorías
		// also count towards the latest date.
		Cursor cursor = db.query(CVDataHelper.TABLE_TUTORIAS, new String[] {"MAX(" + COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_FECHA_ULTIMA] + ")"},
				COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_USUARIO] + "=? and " 
				+ COLUMNAS_TUTORIAS[COLUMNAS_TUTORIAS_CURSO] + "=?", 
				new String[] {codusu,""+curso.getAnyoComienzo()},null, null, null);
		if (cursor.moveToFirst()) {
			// MAX over zero rows still returns one row whose value is NULL. This check turns that
			// case into a null Date rather than the epoch (0 ms).
			if (cursor.isNull(0))
				fecha = null;
			else {
				long time = cursor.getLong(0);
				fecha = new Date(time);
			}
		}
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return fecha;
	}
	
	/* FIN TUTORIAS */
	
	/* HORARIOS */
	
	/**
	 * Inserta el horario indicado en el usuario y curso indicados
	 * @param horario horario a insertar
	 * @param usuario usuario que da de alta la tutoria
	 * @param curso
	 * @return Devuelve el id del registro insertado
	 */
	public long insertHorario(HorarioDomain horario, String usuario, CursoAcademico curso) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ba;
		try {
			out = new ObjectOutputStream(bos);   
			out.writeObject(horario);
			ba = bos.toByteArray();
			insertHorariosStatement.bindString(COLUMNAS_HORARIOS_USUARIO+1, usuario);
			insertHorariosStatement.bindLong(COLUMNAS_HORARIOS_CURSO+1, curso.getAnyoComienzo());
			insertHorariosStatement.bindBlob(COLUMNAS_HORARIOS_OBJETO+1, ba);
		    return insertHorariosStatement.executeInsert();
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Elimina todos los horarios de la tabla
	 * @return Devuelve el número de registros eliminados
	 */
	public int deleteHorarios() {
		return db.delete(CVDataHelper.TABLE_HORARIOS, null, null);
	}
	
	/**
	 * Elimina todos los horarios del usuario y curso indicados
	 * @param usuario
	 * @param curso
	 * @return Devuelve el número de registros eliminados
	 */
	public int deleteHorarios(String usuario, CursoAcademico curso) {
		String where = COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_CURSO] + "=? and " 
		+ COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_USUARIO] + "=?";
		String[] whereArgs = new String[] {""+curso.getAnyoComienzo(),usuario};
		return db.delete(CVDataHelper.TABLE_HORARIOS, where, whereArgs);
	}
	
	/**
	 * Selecciona todas los horarios de un usuario de un curso
	 * @param usuario
	 * @param curso
	 * @return Devuelve una lista con los horarios que se pudieron leer
	 */
	public List<HorarioDomain> selectHorarios(String usuario, CursoAcademico curso) {
		List<HorarioDomain> lista = new ArrayList<HorarioDomain>();
		String table = CVDataHelper.TABLE_HORARIOS;
		String[] from = CVDataHelper.COLUMNAS_HORARIOS;
		String where = COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_USUARIO] + "=? and "
				+ COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_CURSO] + "=?";
		String[] whereValues = new String[] {usuario,""+curso.getAnyoComienzo()};

		Cursor cursor = db.query(table, from, where, whereValues, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				ObjectInputStream ois;
				// Rows that cannot be deserialized are skipped silently, so the list may be
				// shorter than getNumeroHorarios reports.
				ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNAS_HORARIOS_OBJETO));
				try {
				  ois = new ObjectInputStream(bis);   
				  HorarioDomain horario = (HorarioDomain) ois.readObject();
				  lista.add(horario);
				} catch (StreamCorruptedException e) {
				} catch (IOException e) {
				} catch (ClassNotFoundException e) {
				}

			} while (cursor.moveToNext());			
		}
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return lista;
	}
	
	/**
	 * Obtiene el número de horarios para considerar para el usuario
	 * @param usuario
	 * @param curso
	 * @return Devuelve el número de horarios o -1 si hubo algún error
	 */
	public int getNumeroHorarios(String usuario, CursoAcademico curso) {
		String where = COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_USUARIO] + "=? and "
				+ COLUMNAS_HORARIOS[COLUMNAS_HORARIOS_CURSO] + "=?";
		String[] whereValues = new String[] {usuario,""+curso.getAnyoComienzo()};
		
		String table = CVDataHelper.TABLE_HORARIOS;
		Cursor cursor = null;
		try {
			cursor = db.query(table, new String[] {"count(*)"}, where, whereValues, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else return -1;
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/* FIN HORARIOS */
	
	/* USUARIOS */
	
	public long insertUsuario(DatosPerfilDomain usuario) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream baosFoto = new ByteArrayOutputStream();
		byte[] ba;
		byte[] baFoto = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(usuario);
			ba = bos.toByteArray();
			
			if (usuario.getFoto() != null) {
				// The quality argument has no effect for PNG. The bitmap is stored lossless.
				usuario.getFoto().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baosFoto);
				baFoto = baosFoto.toByteArray();
			}
			insertUsuariosStatement.bindString(COLUMNAS_USUARIOS_ID+1, usuario.getCodUsu());
			insertUsuariosStatement.bindBlob(COLUMNAS_USUARIOS_OBJETO+1, ba);
			// bindNull is needed here because the compiled statement keeps bindings between calls.
			// Without it, a user with no photo could be stored with the previous user's photo.
			if (baFoto != null)
				insertUsuariosStatement.bindBlob(COLUMNAS_USUARIOS_FOTO+1, baFoto);
			else 
				insertUsuariosStatement.bindNull(COLUMNAS_USUARIOS_FOTO+1);
		    return insertUsuariosStatement.executeInsert();
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Actualiza el usuario 
	 * @param usuario
	 * @return Devuelve el número de registros actualizados o -1 si hubo error
	 */
	public long updateUsuario(DatosPerfilDomain usuario) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream baosFoto = new ByteArrayOutputStream();
		byte[] ba;
		byte[] baFoto = null;
		try {
			out = new ObjectOutputStream(bos);   
			out.writeObject(usuario);
			ba = bos.toByteArray();
			if (usuario.getFoto() != null) {
				usuario.getFoto().compress(Bitmap.CompressFormat.PNG, 0, baosFoto);
				baFoto = baosFoto.toByteArray();
			}
			
			
			ContentValues cv = new ContentValues();
			cv.put(COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_OBJETO], ba);
			// With no photo, the column is left out of the update, so a photo stored earlier is
			// kept rather than cleared.
			if (baFoto != null)
				cv.put(COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_FOTO], baFoto);
			return db.update(CVDataHelper.TABLE_USUARIOS, cv,  
					COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_ID] + "=?", 
					new String[] {usuario.getCodUsu()});
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Elimina todos los usuarios de la tabla
	 * @return Devuelve el número de registros eliminados
	 */
	public int deleteUsuarios() {
		return db.delete(CVDataHelper.TABLE_USUARIOS, null, null);
	}
	
	/**
	 * Selecciona el usuario con el código indicado
	 * @param usuario
	 * @return Devuelve un objeto usuario o null si no lo encuentra
	 */
	public DatosPerfilDomain selectUsuario(String usuario) {
		DatosPerfilDomain datos = null;
		String table = CVDataHelper.TABLE_USUARIOS;
		String[] from = CVDataHelper.COLUMNAS_USUARIOS;
		String where = COLUMNAS_USUARIOS[COLUMNAS_USUARIOS_ID] + "=?";
		String[] whereValues = new String[] {usuario};

		Cursor cursor = db.query(table, from, where, whereValues, null, null, null);
		// _id is the primary key, so the loop runs at most once. If several rows were returned,
		// the last one that decodes would win.
		if (cursor.moveToFirst()) {
			do {
				ObjectInputStream ois;
				byte[] foto;
				ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNAS_USUARIOS_OBJETO));
				if (cursor.isNull(COLUMNAS_USUARIOS_FOTO))
					foto = null;
				else
					foto = cursor.getBlob(COLUMNAS_USUARIOS_FOTO);
				try {
				  ois = new ObjectInputStream(bis);   
				  datos = (DatosPerfilDomain) ois.readObject();
				  // A photo blob that BitmapFactory cannot decode yields a null bitmap, which is
				  // still set on the object.
				  if (datos != null && foto != null) {
					  datos.setFoto(BitmapFactory.decodeByteArray(foto, 0, foto.length));
				  }
				} catch (StreamCorruptedException e) {
				} catch (IOException e) {
				} catch (ClassNotFoundException e) {
				}

			} while (cursor.moveToNext());			
		}
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return datos;
	}
	
	/* FIN USUARIOS */
	
	/* ALUMNOS */
	
	/**
	 * Inserta los datos del alumno
	 * @param alumno
	 * @return Devuelve el id del registro insertado
	 */
	public long insertAlumno(AlumnoDomain alumno) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream baosFoto = new ByteArrayOutputStream();
		byte[] ba;
		byte[] baFoto = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(alumno);
			ba = bos.toByteArray();
			
			if (alumno.getFotoAlumno() != null) {
				alumno.getFotoAlumno().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baosFoto);
				baFoto = baosFoto.toByteArray();
			}
			insertAlumnosStatement.bindString(COLUMNAS_ALUMNOS_ID+1, alumno.getCodUsuarioAlumno());
			insertAlumnosStatement.bindBlob(COLUMNAS_ALUMNOS_OBJETO+1, ba);
			// bindNull is needed here for the same reason as in insertUsuario: bindings persist on
			// the reused statement.
			if (baFoto != null)
				insertAlumnosStatement.bindBlob(COLUMNAS_ALUMNOS_FOTO+1, baFoto);
			else 
				insertAlumnosStatement.bindNull(COLUMNAS_ALUMNOS_FOTO+1);
		    return insertAlumnosStatement.executeInsert();
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Actualiza el alumno
	 * @param alumno
	 * @return Devuelve el número de registros actualizados o -1 si hubo error
	 */
	public long updateAlumno(AlumnoDomain alumno) {
		ObjectOutput out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream baosFoto = new ByteArrayOutputStream();
		byte[] ba;
		byte[] baFoto = null;
		try {
			out = new ObjectOutputStream(bos);   
			out.writeObject(alumno);
			ba = bos.toByteArray();
			if (alumno.getFotoAlumno() != null) {
				alumno.getFotoAlumno().compress(Bitmap.CompressFormat.PNG, 0, baosFoto);
				baFoto = baosFoto.toByteArray();
			}
			
			ContentValues cv = new ContentValues();
			cv.put(COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_OBJETO], ba);
			// As in updateUsuario, an absent photo leaves the stored photo untouched.
			if (baFoto != null)
				cv.put(COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_FOTO], baFoto);
			return db.update(CVDataHelper.TABLE_ALUMNOS, cv,  
					COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_ID] + "=?", 
					new String[] {alumno.getCodUsuarioAlumno()});
		} catch (IOException e) { 
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} 
	}
	
	/**
	 * Elimina todos los alumnos de la tabla
	 * @return Devuelve el número de registros eliminados
	 */
	public int deleteAlumnos() {
		return db.delete(CVDataHelper.TABLE_ALUMNOS, null, null);
	}
	
	/**
	 * Selecciona el alumno con el código indicado
	 * @param codAlumno
	 * @return Devuelve un objeto alumno o null si no lo encuentra
	 */
	public AlumnoDomain selectAlumno(String codAlumno) {
		AlumnoDomain alumno = null;
		String table = CVDataHelper.TABLE_ALUMNOS;
		String[] from = CVDataHelper.COLUMNAS_ALUMNOS;
		String where = COLUMNAS_ALUMNOS[COLUMNAS_ALUMNOS_ID] + "=?";
		String[] whereValues = new String[] {codAlumno};

		Cursor cursor = db.query(table, from, where, whereValues, null, null, null);
		// Keyed by _id, this returns at most one row. A blob that fails to deserialize leaves the
		// result null.
		if (cursor.moveToFirst()) {
			do {
				ObjectInputStream ois;
				byte[] foto;
				ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNAS_ALUMNOS_OBJETO));
				if (cursor.isNull(COLUMNAS_ALUMNOS_FOTO))
					foto = null;
				else
					foto = cursor.getBlob(COLUMNAS_ALUMNOS_FOTO);
				try {
				  ois = new ObjectInputStream(bis);   
				  alumno = (AlumnoDomain) ois.readObject();
				  if (alumno != null && foto != null) {
					  alumno.setFotoAlumno(BitmapFactory.decodeByteArray(foto, 0, foto.length));
				  }
				} catch (StreamCorruptedException e) {
				} catch (IOException e) {
				} catch (ClassNotFoundException e) {
				}

			} while (cursor.moveToNext());			
		}
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return alumno;
	}
	
	/**
	 * Devuelve la base de datos
	 * @return Devuelve la base de datos
	 */
	public SQLiteDatabase getDatabase() {
		// This returns the shared connection that the compiled statements use. Closing it makes
		// every later call on this helper fail.
		return db;
	}
	
	/* FIN ALUMNOS */

	private static class MiOpenHelper extends SQLiteOpenHelper {

	    MiOpenHelper(Context context) {
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	// TUTORIAS, HORARIOS, USUARIOS, ALUMNOS
	        db.execSQL(CREATE_TUTORIAS);
	        db.execSQL(CREATE_HORARIOS);
	        db.execSQL(CREATE_USUARIOS);
	        db.execSQL(CREATE_ALUMNOS);
	        // CV - MATERIALES, ASIGNATURAS, EXAMENES, ANUNCIOS, ENLACES, CONTROLES
	        db.execSQL(CVMaterialesDataHelper.getCrearTabla());
	        db.execSQL(CVAsignaturasDataHelper.getCrearTabla());
	        db.execSQL(CVExamenesDataHelper.getCrearTabla());
	        db.execSQL(CVAnunciosDataHelper.getCrearTabla());
	        db.execSQL(CVEnlacesDataHelper.getCrearTabla());
	        db.execSQL(CVControlesDataHelper.getCrearTabla());
	      }

	      @Override
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // An upgrade drops every table, including those of the other CV helpers, and then
	        // recreates them through onCreate. All cached data is discarded whatever oldVersion
	        // is.
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TUTORIAS);
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HORARIOS);
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USUARIOS);
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALUMNOS);
	        db.execSQL(CVMaterialesDataHelper.getBorrarTabla());
	        db.execSQL(CVAsignaturasDataHelper.getBorrarTabla());
	        db.execSQL(CVExamenesDataHelper.getBorrarTabla());
	        db.execSQL(CVAnunciosDataHelper.getBorrarTabla());
	        db.execSQL(CVEnlacesDataHelper.getBorrarTabla());
	        db.execSQL(CVControlesDataHelper.getBorrarTabla());
	        onCreate(db);
	      }
	}
}
