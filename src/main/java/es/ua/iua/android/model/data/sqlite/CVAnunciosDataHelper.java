/*
 * Caches announcements in the SQLite table anuncios, each one stored as a Java-serialized
 * AnuncioDomain blob next to three text filter keys and a sortable date string. The constructor
 * gets the database from CVDataHelper and compiles the insert statement once. insertAnuncio
 * serializes the object and binds it with its keys. selectAnuncios reads the matching rows back
 * newest-first and deserializes each blob. The two deleteAnuncios overloads clear either the whole
 * table or one usuario/codest/codexp group. The static getters expose the CREATE and DROP
 * statements to whatever builds the schema.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import es.ua.iua.android.model.domain.AnuncioDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class CVAnunciosDataHelper {
	
	/*
	CREATE TABLE anuncios(
	    usuario INTEGER,			String
	    codest TEXT,	                        String
	    codexp TEXT,	                        String
	    fecha DATETIME,				String (fecha ordenable)
	    objeto BLOB                                 AnuncioDomain (Objeto serializado)
	)
	*/
	
	public static final String TABLA = "anuncios";
	/**
	 * Each COLUMNA_ constant indexes this array and is also the cursor column index, because every
	 * query projects COLUMNAS in this order; plus one, it is the 1-based bind position in
	 * INSERTAR_FILA. Reordering the array means changing the constants with it.
	 */
	public static final String[] COLUMNAS = new String[] {"usuario","codest","codexp", "fecha", "objeto"};
	public static final int COLUMNA_USUARIO = 0;
	public static final int COLUMNA_CODEST = 1;
	public static final int COLUMNA_CODEXP = 2;
	public static final int COLUMNA_FECHA = 3;
	public static final int COLUMNA_OBJETO = 4;
	
	private static final String CREAR_TABLA = 
			"CREATE TABLE " + TABLA + "("
					+ COLUMNAS[COLUMNA_USUARIO] + " INTEGER, "
					+ COLUMNAS[COLUMNA_CODEST] + " TEXT, "
					+ COLUMNAS[COLUMNA_CODEXP] + " TEXT, "
					+ COLUMNAS[COLUMNA_FECHA] + " DATETIME, " 
			        + COLUMNAS[COLUMNA_OBJETO] + " BLOB" + ")";				
	
	private static final String INSERTAR_FILA = 
			"INSERT INTO " + TABLA + "("
			        + COLUMNAS[COLUMNA_USUARIO] + ", " + COLUMNAS[COLUMNA_CODEST] + ", " + COLUMNAS[COLUMNA_CODEXP] + ", " + COLUMNAS[COLUMNA_FECHA] + ", " + COLUMNAS[COLUMNA_OBJETO] 
					+ ") VALUES (?,?,?,?,?)";				
	
	private static final String BORRAR_TABLA = "DROP TABLE IF EXISTS " + TABLA;
	
	// --- Atributos de instancia
	
	private SQLiteDatabase db;
	/**
	 * Compiled once per instance and reused by every insertAnuncio call; each call rebinds all
	 * five parameters, so no value carries over from the previous insert.
	 */
	private SQLiteStatement insertStatement;
	
	// --- Métodos estáticos
	
	public static String getCrearTabla() {
		return CREAR_TABLA;
	}
	
	public static String getBorrarTabla() {
		return BORRAR_TABLA;
	}
	
	// --- Métodos de instancia
	
	public CVAnunciosDataHelper(Context context) {
		CVDataHelper helper = new CVDataHelper(context);
		this.db = helper.getDatabase();
		this.insertStatement = this.db.compileStatement(INSERTAR_FILA);		
	}
	
	public List<AnuncioDomain> selectAnuncios(String usuario, String codest,String codexp) {
		
		 // Crea la lista de anuncios
		 List<AnuncioDomain> anuncios = new ArrayList<AnuncioDomain>();
 
		 // Consulta la tabla
		 String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and  "+COLUMNAS[COLUMNA_CODEST] + "=?"+" and "+COLUMNAS[COLUMNA_CODEXP] + "=?";
		 // Rows are sorted by the fecha text in descending order, so the string stored from
		 // getFechaOrd decides the order by plain text comparison, not a parsed date.
		 Cursor cursor = this.db.query(TABLA, COLUMNAS, seleccion, new String[] { usuario, codest, codexp }, null, null, COLUMNAS[COLUMNA_FECHA]+" DESC");
		 if (cursor.moveToFirst()) {
			// Recorre el cursor
			do {
				
				 // Deserializa el objeto
            	 ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
            	 // A row whose blob cannot be deserialized or cast is skipped, so the list can be
            	 // shorter than the number of matching rows; with no matches the list is empty,
            	 // never null.
            	 try {
	            	 ObjectInputStream ois = new ObjectInputStream(bis);
	            	 AnuncioDomain anuncio = (AnuncioDomain)ois.readObject();
	            	 anuncios.add(anuncio);
            	 } catch (StreamCorruptedException e) {
            		 // Objeto no válido, se ignora
            	 } catch (IOException e) {
            		 
            	 } catch (ClassNotFoundException e) {            		 
            	 }
 
			} while (cursor.moveToNext());
			
		 }
		 
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
		 }
 
		 return anuncios;
	 } 
	
	public int deleteAnuncios() {
		// Removes every announcement regardless of user or keys and returns how many rows went.
		int affectados = this.db.delete(TABLA, null, null);
		return affectados;
	}
	
	public int deleteAnuncios(String usuario, String codest, String codexp) {
		
		// Borra las filas que coinciden
		String seleccion = COLUMNAS[COLUMNA_USUARIO] + "=?"+" and "+COLUMNAS[COLUMNA_CODEST] + "=?" +" and "+COLUMNAS[COLUMNA_CODEXP] + "=?";
		String[] seleccionArgs = new String[] { usuario, codest, codexp};
		return this.db.delete(TABLA,  seleccion,  seleccionArgs);
	}
	
	public long insertAnuncio(AnuncioDomain anuncio,String usuario, String codest, String codexp){
		
		// Id de la fila, -1 para indicar error
		long filaId = -1;
				
		// Vuelca el objeto
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// An IOException from serialization or a SQLiteException from the insert leaves filaId at
		// -1, which is the caller's only sign of failure.
		try {
			ObjectOutput out = new ObjectOutputStream(bos); 
			out.writeObject(anuncio);
		 	byte[] ba = bos.toByteArray();
		 	
		 	// Enlaza los datos en la sentencia SQL
			 this.insertStatement.bindString(COLUMNA_USUARIO +1, usuario);
			 // bindString rejects null, so a null key or a null getFechaOrd result throws
			 // IllegalArgumentException, which neither catch clause handles.
			 this.insertStatement.bindString(COLUMNA_CODEST +1, codest);
			 this.insertStatement.bindString(COLUMNA_CODEXP +1, codexp);
			 this.insertStatement.bindString(COLUMNA_FECHA +1, anuncio.getFechaOrd()); 
			 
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
