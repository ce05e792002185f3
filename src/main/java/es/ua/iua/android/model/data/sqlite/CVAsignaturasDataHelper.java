/*
 * Caches subjects in the SQLite table asignaturas, storing each AsignaturaDomain as a serialized
 * blob keyed by subject code, name, user and academic start year. The constructor gets the
 * database from CVDataHelper and compiles one reusable insert. insertAsignatura writes a row whose
 * code and name come from the object, while user and year come from the arguments.
 * selectAsignaturas lists a user's subjects for one year by name, and selectAsignatura fetches a
 * single one by code. Deletes clear the table or one user/year group, and the static getters
 * expose the DDL.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import es.ua.iua.android.model.domain.AsignaturaDomain;
import es.ua.iua.android.model.domain.CursoAcademico;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class CVAsignaturasDataHelper {

	
	/*
	CREATE TABLE asignaturas(
	    codigo INTEGER PRIMARY KEY,                 int
	    nombre TEXT,				String
	    usuario TEXT,                               String 
	    anyoacademico TEXT,				int
	    objeto BLOB                                 AsignaturaDomain (Objeto serializado)
	)
	*/
	
	public static final String TABLA = "asignaturas";
	/**
	 * The COLUMNA_ constants double as cursor column indices, because queries project COLUMNAS in
	 * this order, and, plus one, as bind positions in INSERTAR_FILA, so array order and constants
	 * must change together.
	 */
	public static final String[] COLUMNAS = new String[] {"codigo","nombre","usuario", "anyoacademico", "objeto"};
	public static final int COLUMNA_CODIGO = 0;
	public static final int COLUMNA_NOMBRE = 1;
	public static final int COLUMNA_USUARIO = 2;
	public static final int COLUMNA_ANYOACADEMICO = 3;
	public static final int COLUMNA_OBJETO = 4;
	
	/**
	 * codigo alone is the primary key, so the table holds one row per subject code across all
	 * users and years. Inserting the same codigo again, even for another usuario or year, raises a
	 * constraint error, which insertAsignatura turns into -1.
	 */
	private static final String CREAR_TABLA = 
			"CREATE TABLE " + TABLA + "("
					+ COLUMNAS[COLUMNA_CODIGO] + " INTEGER, "
					+ COLUMNAS[COLUMNA_NOMBRE] + " TEXT, "
					+ COLUMNAS[COLUMNA_USUARIO] + " TEXT, " 
		            + COLUMNAS[COLUMNA_ANYOACADEMICO] + " TEXT, "
			        + COLUMNAS[COLUMNA_OBJETO] + " BLOB, "
			        + "PRIMARY KEY (" + COLUMNAS[COLUMNA_CODIGO] + ")"
			        + ")";				
	
	private static final String INSERTAR_FILA = 
			"INSERT INTO " + TABLA + "("
			        + COLUMNAS[COLUMNA_CODIGO] + ", " + COLUMNAS[COLUMNA_NOMBRE] + ", " + COLUMNAS[COLUMNA_USUARIO] +", "+ COLUMNAS[COLUMNA_ANYOACADEMICO]+", " + COLUMNAS[COLUMNA_OBJETO] 
					+ ") VALUES (?,?,?,?,?)";				
	
	private static final String BORRAR_TABLA = "DROP TABLE IF EXISTS " + TABLA;
	
	// --- Atributos de instancia
	
	private SQLiteDatabase db;
	private SQLiteStatement insertStatement;
	
	/**
	 * Used only in the constructor to build the CVDataHelper.
	 */
	private Context context;  
	
	// --- Métodos estáticos
	
	public static String getCrearTabla() {
		return CREAR_TABLA;
	}
	
	public static String getBorrarTabla() {
		return BORRAR_TABLA;
	}
	
	// --- Métodos de instancia
	
	public CVAsignaturasDataHelper(Context context) {
		this.context = context;
		CVDataHelper helper = new CVDataHelper(this.context);
		this.db = helper.getDatabase();
		this.insertStatement = this.db.compileStatement(INSERTAR_FILA);		
	}
	
	public List<AsignaturaDomain> selectAsignaturas(String usuario,CursoAcademico cur) {
		
		 // Crea la lista de asignaturas
		 List<AsignaturaDomain> asignaturas = new ArrayList<AsignaturaDomain>();
 
		 // Consulta la tabla
		 String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and  "+COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?";
		 // anyoacademico is a TEXT column and the year is passed here as a string.
		 // insertAsignatura binds it with bindLong, but TEXT affinity stores that integer as its
		 // text form, so both sides compare as equal strings.
		 Cursor cursor = this.db.query(TABLA, COLUMNAS, seleccion, new String[] { usuario,""+cur.getAnyoComienzo() }, null, null, COLUMNAS[COLUMNA_NOMBRE]+" ASC");
		 if (cursor.moveToFirst()) {
			// Recorre el cursor
			do {
				
				 // Deserializa el objeto
            	 ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
            	 try {
	            	 // Rows that fail to deserialize are skipped silently; an empty result gives
	            	 // an empty list.
	            	 ObjectInputStream ois = new ObjectInputStream(bis);
	            	 AsignaturaDomain asignatura = (AsignaturaDomain)ois.readObject();	            		            	  
	            	 asignaturas.add(asignatura);
            	 } catch (StreamCorruptedException e) {
            		 // Objeto no válido, se ignora
            	 } catch (IOException e) {} catch (ClassNotFoundException e) {            		 
            	 }
 
			} while (cursor.moveToNext());
			
		 }
		 
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
		 }
 
		 return asignaturas;
	 } 
	
	public AsignaturaDomain selectAsignatura(String usuario, CursoAcademico cur, int codasi) {
		
		 AsignaturaDomain asignatura = null;
		 
		 // Consulta la tabla
		 String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and  "+COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?"+" and "+COLUMNAS[COLUMNA_CODIGO] + "=?";
		 // The code is passed as text, but SQLite applies the INTEGER affinity of codigo to the
		 // compared value, so "42" matches 42. Because codigo is the primary key, at most one row
		 // can match.
		 Cursor cursor = this.db.query(TABLA, COLUMNAS, seleccion, new String[] { usuario,""+cur.getAnyoComienzo(),""+codasi }, null, null, COLUMNAS[COLUMNA_NOMBRE]+" ASC");
		 if (cursor.moveToFirst()) {
			
			 // Deserializa el objeto de la primera fila
        	 ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
        	 // asignatura stays null both when no row matches and when the blob cannot be read, so
        	 // callers cannot tell those cases apart.
        	 try {
            	 ObjectInputStream ois = new ObjectInputStream(bis);
            	 asignatura = (AsignaturaDomain)ois.readObject();	            		            	  
        	 } catch (StreamCorruptedException e) {
        		 // Objeto no válido, se ignora
        	 } catch (IOException e) {} catch (ClassNotFoundException e) {            		 
        	 }
			
		 }
		 
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
		 }
 
		 return asignatura;
	 } 
	 
	/**
	 * Clears every subject for every user and year, returning the number of deleted rows.
	 */
	public int deleteAsignaturas() {
		int affectados = this.db.delete(TABLA, null, null);
		return affectados;
	}
	
	public int deleteAsignaturas(String usuario, CursoAcademico cur) {
		
		// Borra las filas que coinciden
		String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and "+COLUMNAS[COLUMNA_ANYOACADEMICO] + "=? ";
		String[] seleccionArgs = new String[] { usuario, ""+cur.getAnyoComienzo()};
		return this.db.delete(TABLA,  seleccion,  seleccionArgs);
	}
	
	public long insertAsignatura(AsignaturaDomain asignatura, String usuario, CursoAcademico cur) {
		
		// Id de la fila, -1 para indicar error
		long filaId = -1;
				
		// Vuelca el objeto
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Returns -1 on IOException or SQLiteException; a duplicate codigo raises
		// SQLiteConstraintException, a subclass of SQLiteException, so it also ends here.
		try {
			ObjectOutput out = new ObjectOutputStream(bos); 
			out.writeObject(asignatura);
		 	byte[] ba = bos.toByteArray();
		 	
		 	// Enlaza los datos en la sentencia SQL
			 this.insertStatement.bindLong(COLUMNA_CODIGO +1,asignatura.getCodigo());
			 this.insertStatement.bindString(COLUMNA_NOMBRE +1, asignatura.getNombre());
			 this.insertStatement.bindString(COLUMNA_USUARIO +1, usuario);
			 this.insertStatement.bindLong(COLUMNA_ANYOACADEMICO +1,cur.getAnyoComienzo());
			 
			 // Inserta el objeto como un array de bytes
			 this.insertStatement.bindBlob(COLUMNA_OBJETO +1, ba);
		
			 // Ejecuta el SQL
			 filaId = this.insertStatement.executeInsert();	 
		} catch (IOException e) {
			
		} catch (SQLiteException e) {
			
		}
		
		return filaId;				
	}
	
		      	  
}
