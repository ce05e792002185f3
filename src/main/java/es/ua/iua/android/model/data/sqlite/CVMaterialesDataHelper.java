/*
 * Caches course materials per user and academic year in the SQLite table materiales. Each
 * MaterialDomain is stored as a Java-serialized BLOB, next to filter columns: the material code,
 * the subject code and a 1/0 flag in sindescargar. The constructor gets the database from
 * CVDataHelper and compiles the insert once, and insertMaterial rebinds it for each row.
 * selectMateriales and the filtered deleteMateriales build the same WHERE clause, so a delete
 * removes exactly the rows that the matching select reads from the table.
 */
package es.ua.iua.android.model.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.MaterialDomain;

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

public class CVMaterialesDataHelper {
    public static final String TABLA = "materiales";
    public static final String[] COLUMNAS = {
            "codigo",
            "usuario",
            "anyoacademico",
            "codasi",
            "objeto",
            "sindescargar"
    };
    /**
     * These are indexes into COLUMNAS. They equal cursor column positions because queries project
     * COLUMNAS in order, and plus one they give the INSERT parameter positions.
     */
    public static final int COLUMNA_CODIGO = 0;
    public static final int COLUMNA_USUARIO = 1;
    public static final int COLUMNA_ANYOACADEMICO = 2;
    public static final int COLUMNA_CODASI = 3;
    public static final int COLUMNA_OBJETO = 4;
    public static final int COLUMNA_SIN_DESCARGAR = 5;

    /**
     * The key is (codigo, sindescargar), so one material can have one row with flag 1 and one with
     * flag 0. A second row with the same code and flag is rejected, even for another user or year,
     * because usuario and anyoacademico are not in the key.
     */
    private static final String CREAR_TABLA = "CREATE TABLE "
            + TABLA
            + "(" + COLUMNAS[COLUMNA_CODIGO] + " INT, "
            + COLUMNAS[COLUMNA_USUARIO] + " TEXT, "
            + COLUMNAS[COLUMNA_ANYOACADEMICO] + " TEXT, "
            + COLUMNAS[COLUMNA_CODASI] + " INT, "
            + COLUMNAS[COLUMNA_OBJETO] + " BLOB, "
            + COLUMNAS[COLUMNA_SIN_DESCARGAR] + " BOOLEAN, "
            + "PRIMARY KEY ("
            + COLUMNAS[COLUMNA_CODIGO] + ", "
            + COLUMNAS[COLUMNA_SIN_DESCARGAR] + ")"
            + ")";

    private static final String BORRAR_TABLA = "DROP TABLE IF EXISTS " + TABLA;

    private static final String INSERTAR_FILA =
            "INSERT INTO " + TABLA + "("
            + COLUMNAS[COLUMNA_CODIGO] + ", "
            + COLUMNAS[COLUMNA_USUARIO] + ", "
            + COLUMNAS[COLUMNA_ANYOACADEMICO] + ", "
            + COLUMNAS[COLUMNA_CODASI] + ", "
            + COLUMNAS[COLUMNA_OBJETO] + ", "
            + COLUMNAS[COLUMNA_SIN_DESCARGAR] +
            ") VALUES (?,?,?,?,?,?)";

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
     * Compiling INSERTAR_FILA once lets every insertMaterial call reuse it, rebinding only the
     * parameters.
     */
    public CVMaterialesDataHelper(Context context) {
        this.context = context;
        CVDataHelper dataHelper = new CVDataHelper(context);
        this.db = dataHelper.getDatabase();
        this.insertStatement = this.db.compileStatement(INSERTAR_FILA);
    }

    public List<MaterialDomain> selectMateriales(String usuario, CursoAcademico cursoAcademico, int codAsi, boolean sinDescargar) {
        List<MaterialDomain> resultado = new ArrayList<MaterialDomain>();

        String where = COLUMNAS[COLUMNA_USUARIO] + "=? and  " +
                COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?";
        List<String> whereValues = new ArrayList<String>();
        whereValues.add(usuario);
        whereValues.add("" + cursoAcademico.getAnyoComienzo());

        // A codAsi of zero or less leaves the subject out of the filter, so materials of every
        // subject match. For example, codAsi 0 with sinDescargar true gives three arguments
        // [usuario, year, "1"], and a positive codAsi inserts itself before the flag for four.
        if (codAsi > 0) {
            where += " and " +
                    COLUMNAS[COLUMNA_CODASI] + "=?";
            whereValues.add("" + codAsi);
        }

        // The flag is always part of the filter, so one call never returns rows of both flag
        // values.
        if (sinDescargar) {
            where += " and " +
                    COLUMNAS[COLUMNA_SIN_DESCARGAR] + "=?";
            whereValues.add("1");
        } else {
            where += " and " +
                    COLUMNAS[COLUMNA_SIN_DESCARGAR] + "=?";
            whereValues.add("0");
        }

        // toArray fills the presized array in the same order the placeholders were appended, which
        // keeps each argument aligned with its ?.
        String[] whereArgs = new String[whereValues.size()];
        whereValues.toArray(whereArgs);
        // The results are ordered by codigo, which holds the material code as an integer.
        Cursor cursor = db.query(TABLA, COLUMNAS, where, whereArgs, null, null, COLUMNAS[COLUMNA_CODIGO] + " ASC");
        if (cursor.moveToFirst()) {
            do {
                ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(COLUMNA_OBJETO));
                ObjectInput in;
                // A row whose BLOB fails to deserialize is skipped silently, so the result can
                // hold fewer items than matching rows. No match gives an empty list.
                try {
                    in = new ObjectInputStream(bis);
                    MaterialDomain material = (MaterialDomain) in.readObject();
                    resultado.add(material);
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
     * Removes the materials of every user and year and returns the number removed.
     */
    public int deleteMateriales() {
        return db.delete(TABLA, null, null);
    }

    public int deleteMateriales(String usuario, CursoAcademico cursoAcademico, int codAsi, boolean sinDescargar) {
        String where = COLUMNAS[COLUMNA_USUARIO] + "=? and " +
                COLUMNAS[COLUMNA_ANYOACADEMICO] + "=?";
        List<String> whereValues = new ArrayList<String>();
        whereValues.add(usuario);
        whereValues.add("" + cursoAcademico.getAnyoComienzo());

        // This uses the same filter rules as selectMateriales: a codAsi above zero narrows the
        // delete to one subject, and the flag is always matched.
        if (codAsi > 0) {
            where += " and " +
                    COLUMNAS[COLUMNA_CODASI] + "=?";
            whereValues.add("" + codAsi);
        }

        if (sinDescargar) {
            where += " and " +
                    COLUMNAS[COLUMNA_SIN_DESCARGAR] + "=?";
            whereValues.add("1");
        } else {
            where += " and " +
                    COLUMNAS[COLUMNA_SIN_DESCARGAR] + "=?";
            whereValues.add("0");
        }

        String[] whereArgs = new String[whereValues.size()];
        whereValues.toArray(whereArgs);

        // Returns the number of rows deleted, which is 0 when nothing matched.
        return db.delete(TABLA, where, whereArgs);
    }

    public long insertMaterial(MaterialDomain material, String usuario, CursoAcademico cursoAcademico, int codAsi, boolean sinDescargar) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long rowId;

        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(material);
            byte[] ba = bos.toByteArray();

            // The material code is parsed as a long and the subject code as an int. A non-numeric
            // value throws NumberFormatException, which propagates because only IOException and
            // SQLiteException are caught.
            this.insertStatement.bindLong(COLUMNA_CODIGO + 1, Long.parseLong(material.getCodMaterial()));
            this.insertStatement.bindString(COLUMNA_USUARIO + 1, usuario);
            this.insertStatement.bindLong(COLUMNA_ANYOACADEMICO + 1, cursoAcademico.getAnyoComienzo());
            this.insertStatement.bindLong(COLUMNA_CODASI + 1, Integer.parseInt(material.getCodasi()));
            this.insertStatement.bindBlob(COLUMNA_OBJETO + 1, ba);
            // The flag is stored as 1 or 0, the same values that selectMateriales and
            // deleteMateriales compare against.
            this.insertStatement.bindLong(COLUMNA_SIN_DESCARGAR + 1, sinDescargar ? 1 : 0);

            rowId = this.insertStatement.executeInsert();
        } catch(IOException | SQLiteException e) {
            // -1 reports a failed serialization or insert. This includes a duplicate (codigo,
            // sindescargar) key, because SQLite constraint errors are SQLiteExceptions.
            rowId = -1;
        }

        return rowId;
    }
}
