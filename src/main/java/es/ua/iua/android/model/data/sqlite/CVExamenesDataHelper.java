/*
 * Caches exam records for a user and academic year in the SQLite table examenes. Each ExamenDomain
 * is stored as a Java-serialized BLOB, beside plain columns that are used only for filtering and
 * ordering. The constructor gets the database from CVDataHelper and compiles the insert once, and
 * insertExamen rebinds that statement for each row. selectExamenes reads one user's year back in
 * date order and deserializes each row, and the deleteExamenes overloads clear either every row or
 * one user's year.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.ExamenDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class CVExamenesDataHelper {
    public static final String TABLA = "examenes";
    public static final String[] COLUMNAS = {
            "codasi",
            "usuario",
            "anyoacademico",
            "fecha",
            "objeto"
    };
    /**
     * These are positions in COLUMNAS. Queries project COLUMNAS in this order, so they are also
     * cursor column indexes, and adding one gives the matching 1-based INSERTAR_FILA parameter.
     */
    public static final int COLUMNA_CODASI = 0;
    public static final int COLUMNA_USUARIO = 1;
    public static final int COLUMNA_ANYOACADEMICO = 2;
    public static final int COLUMNA_FECHA = 3;
    public static final int COLUMNA_OBJETO = 4;

    /**
     * anyoacademico has TEXT affinity, so the integer year bound on insert is stored as text,
     * which is what the string year in the WHERE clauses compares against.
     */
    private static final String CREAR_TABLA = "CREATE TABLE "
            + TABLA
            + "(" + COLUMNAS[COLUMNA_CODASI] + " INTEGER, "
            + COLUMNAS[COLUMNA_USUARIO] + " TEXT, "
            + COLUMNAS[COLUMNA_ANYOACADEMICO] + " TEXT, "
            + COLUMNAS[COLUMNA_FECHA] + " DATETIME, "
            + COLUMNAS[COLUMNA_OBJETO] + " BLOB"
            + ")";

    private static final String BORRAR_TABLA = "DROP TABLE IF EXISTS " + TABLA;

    private static final String INSERTAR_FILA =
            "INSERT INTO " + TABLA + "("
            + COLUMNAS[COLUMNA_CODASI] + ", "
            + COLUMNAS[COLUMNA_USUARIO] + ", "
            + COLUMNAS[COLUMNA_ANYOACADEMICO] + ", "
            + COLUMNAS[COLUMNA_FECHA] + ", "
            + COLUMNAS[COLUMNA_OBJETO] +
            ") VALUES (?,?,?,?,?)";

    private Context context;
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;


    public static String getCrearTabla() {
        return CREAR_TABLA;
    }
    public static String getBorrarTabla() {
        return BORRAR_TABLA;
    }


    /**
     * Compiling INSERTAR_FILA once here lets every insertExamen call reuse the statement and only
     * rebind its parameters.
     */
    public CVExamenesDataHelper(Context context) {
        this.context = context;
        CVDataHelper dataHelper = new CVDataHelper(context);
        this.db = dataHelper.getDatabase();
        this.insertStatement = this.db.compileStatement(INSERTAR_FILA);
    }

    public List<ExamenDomain> selectExamenes(String usuario, CursoAcademico cursoAcademico) {
        List<ExamenDomain> resultado = new ArrayList<ExamenDomain>();

        String where = COLUMNAS[COLUMNA_USUARIO] + "=? and  " +
                COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?";
        String[] whereArgs = {usuario, "" + cursoAcademico.getAnyoComienzo()};
        Cursor cursor = db.query(TABLA, COLUMNAS, where, whereArgs, null, null, COLUMNAS[COLUMNA_FECHA] + " ASC");
        if (cursor.moveToFirst()) {
            do {
                ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
                ObjectInput in;
                // A row whose BLOB cannot be read back as an object is left out without error, so
                // the list can be shorter than the row count. No match gives an empty list.
                try {
                    in = new ObjectInputStream(bis);
                    ExamenDomain examen = (ExamenDomain) in.readObject();
                    resultado.add(examen);
                } catch(StreamCorruptedException ee) {
                } catch (IOException | ClassNotFoundException e) {
                }
            } while(cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return resultado;
    }

    /**
     * Removes every row and returns how many were removed.
     */
    public int deleteExamenes() {
        return db.delete(TABLA, null, null);
    }

    /**
     * Deletes one user's academic year, using the same filter as selectExamenes, and returns the
     * number of rows removed.
     */
    public int deleteExamenes(String usuario, CursoAcademico cursoAcademico) {
        String where = COLUMNAS[COLUMNA_USUARIO] + "=? and " +
                COLUMNAS[COLUMNA_ANYOACADEMICO] + "=? ";
        String[] whereArgs = {usuario, "" + cursoAcademico.getAnyoComienzo()};

        return db.delete(TABLA, where, whereArgs);
    }

    public long insertExamen(ExamenDomain examen, String usuario, CursoAcademico cursoAcademico) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long rowId;

        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(examen);
            byte[] ba = bos.toByteArray();

            // A codasi that is not an integer makes parseInt throw NumberFormatException, which
            // reaches the caller because only IOException and SQLiteException are caught.
            this.insertStatement.bindLong(COLUMNA_CODASI + 1, Integer.parseInt(examen.getCodasi()));
            this.insertStatement.bindString(COLUMNA_USUARIO + 1, usuario);
            this.insertStatement.bindLong(COLUMNA_ANYOACADEMICO + 1, cursoAcademico.getAnyoComienzo());
            // getTime() stores epoch milliseconds, which is why ordering by fecha in
            // selectExamenes is chronological.
            this.insertStatement.bindLong(COLUMNA_FECHA + 1, examen.getFecha().getTime());
            this.insertStatement.bindBlob(COLUMNA_OBJETO + 1, ba);

            // All five parameters are rebound before each run, so no value carries over from the
            // previous insert through the shared statement.
            rowId = this.insertStatement.executeInsert();
        } catch(IOException | SQLiteException e) {
            // -1 tells the caller that serialization or the insert failed; on success the new row
            // id is returned.
            rowId = -1;
        }

        return rowId;
    }
}
