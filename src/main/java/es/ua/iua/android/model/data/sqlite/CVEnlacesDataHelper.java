/*
 * Caches subject links in the SQLite table enlaces, each EnlaceDomain serialized into a blob and
 * filed under user, subject code and academic start year. The constructor gets the database from
 * CVDataHelper and compiles one reusable insert. insertEnlace serializes a link and binds it with
 * the three keys. selectEnlaces deserializes the rows matching all three keys, and deleteEnlaces
 * removes that group or the whole table.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.EnlaceDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class CVEnlacesDataHelper {

	/*
	CREATE TABLE enlaces (
	    usuario TEXT,			String
	    codasi INTEGER,			int
	    anyoacademico TEXT,                 int
	    objeto BLOB                         EnlaceDomain (Objeto serializado)
	)
	*/
	
	public static final String TABLA = "enlaces";
	/**
	 * Positions in this array are the COLUMNA_ indices used both for cursor reads and, plus one,
	 * for insert bind slots, so reordering it requires updating them.
	 */
	public static final String[] COLUMNAS = new String[] {"usuario","codasi", "anyoacademico", "objeto"};
	public static final int COLUMNA_USUARIO = 0;
	public static final int COLUMNA_CODASI = 1;
	public static final int COLUMNA_ANYOACADEMICO = 2;
	public static final int COLUMNA_OBJETO = 3;
	
	/**
	 * No primary key or unique constraint, so repeated inserts of one link produce duplicate rows.
	 */
	private static final String CREAR_TABLA = 
			"CREATE TABLE " + TABLA + "("
					+ COLUMNAS[COLUMNA_USUARIO] + " TEXT, "
					+ COLUMNAS[COLUMNA_CODASI] + " INTEGER, "
					+ COLUMNAS[COLUMNA_ANYOACADEMICO] + " TEXT, " 
		            +  COLUMNAS[COLUMNA_OBJETO] + " BLOB" + ")";				
	
	private static final String INSERTAR_FILA = 
			"INSERT INTO " + TABLA + "("
			        + COLUMNAS[COLUMNA_USUARIO] + ", " + COLUMNAS[COLUMNA_CODASI] + ", " + COLUMNAS[COLUMNA_ANYOACADEMICO]+", " + COLUMNAS[COLUMNA_OBJETO] 
					+ ") VALUES (?,?,?,?)";				
	
	private static final String BORRAR_TABLA = "DROP TABLE IF EXISTS " + TABLA;
	
	// --- Atributos de instancia
	
	private SQLiteDatabase db;
	private SQLiteStatement insertStatement;
	
	/**
	 * Held only so the constructor can create the CVDataHelper.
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
	
	public CVEnlacesDataHelper(Context context) {
		this.context = context;
		CVDataHelper helper = new CVDataHelper(this.context);
		this.db = helper.getDatabase();
		this.insertStatement = this.db.compileStatement(INSERTAR_FILA);		
	}
	
	public List<EnlaceDomain> selectEnlaces(String usuario, CursoAcademico cur, int codasi) {
		
		 // Crea la lista de enlaces
		 List<EnlaceDomain> lista = new ArrayList<EnlaceDomain>();
 
		 // Consulta la tabla
		 String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and  "+COLUMNAS[COLUMNA_CODASI] + "=?"+" and "+COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?";
		 // Text arguments still match: SQLite applies INTEGER affinity to the compared codasi
		 // value, and the year is stored as text in the TEXT column. All rows share one codasi, so
		 // sorting by it does not order them among themselves.
		 Cursor cursor = this.db.query(TABLA, COLUMNAS, seleccion, new String[] { usuario,""+codasi,""+cur.getAnyoComienzo() }, null, null, COLUMNAS[COLUMNA_CODASI]+" ASC");
		 if (cursor.moveToFirst()) {
			// Recorre el cursor
			do {
				
				 // Deserializa el objeto
            	 ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
            	 // Blobs that cannot be read back as EnlaceDomain are skipped, so the list may
            	 // hold fewer items than matching rows.
            	 try {
	            	 ObjectInputStream ois = new ObjectInputStream(bis);
	            	 EnlaceDomain ed = (EnlaceDomain)ois.readObject();	            		            	  
	            	 lista.add(ed);
            	 } catch (StreamCorruptedException e) {
            		 // Objeto no válido, se ignora
            	 } catch (IOException e) {} catch (ClassNotFoundException e) {            		 
            	 }
 
			} while (cursor.moveToNext());
			
		 }
		 
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
		 }
 
		 return lista;
	 } 
	
	public int deleteEnlaces() {
		int affectados = this.db.delete(TABLA, null, null);
		return affectados;
	}
	
	public int deleteEnlaces(String usuario, CursoAcademico cur, int codasi) {
		
		// Borra las filas que coinciden
		String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and "+COLUMNAS[COLUMNA_CODASI] + "=?" + " and "+COLUMNAS[COLUMNA_ANYOACADEMICO]+"=? ";
		// Uses the same three conditions as selectEnlaces, so it removes exactly that result set,
		// duplicates included, and returns the count.
		String[] seleccionArgs = new String[] { usuario, ""+codasi,""+cur.getAnyoComienzo()};
		return this.db.delete(TABLA,  seleccion,  seleccionArgs);
	}
	
	public long insertEnlace(EnlaceDomain enlace, String usuario, CursoAcademico cur, int codasi) {
		
		// Id de la fila, -1 para indicar error
		long filaId = -1;
				
		// Vuelca el objeto
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Any IOException or SQLiteException is swallowed and the method returns -1.
		try {
			ObjectOutput out = new ObjectOutputStream(bos); 
			out.writeObject(enlace);
		 	byte[] ba = bos.toByteArray();
		 	
		 	// Enlaza los datos en la sentencia SQL
			 this.insertStatement.bindString(COLUMNA_USUARIO +1, usuario);
			 this.insertStatement.bindLong(COLUMNA_CODASI +1, codasi);
			 // bindLong writes the year as an integer; TEXT affinity turns it into text so it
			 // matches the string form used in the queries.
			 this.insertStatement.bindLong(COLUMNA_ANYOACADEMICO +1, cur.getAnyoComienzo());
			 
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
