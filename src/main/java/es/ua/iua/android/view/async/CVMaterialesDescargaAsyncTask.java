/*
 * Downloads a course material, or a file given by URL, and decodes it from Base64 into a temporary
 * zip. It then either extracts the zip into a storage folder or, when extraction fails, copies the
 * decoded file there, and finally opens that folder in DocumentosActivity. The work runs in
 * doInBackground while a horizontal ProgressDialog, created in onPreExecute, shows each phase; it
 * is fed by publishProgress codes and by local broadcasts caught by ReceptorDescarga. The receiver
 * and dialog are shared fields: doInBackground registers the receiver, and destruyeReceptor and
 * ocultaProgreso release both from whichever end path runs, onPostExecute or onCancelled. Any
 * failure is reduced to a message in accessFailure and shown as a Toast.
 */
package es.ua.iua.android.view.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import es.ua.iua.android.DocumentosActivity;
import es.ua.iua.android.R;
import es.ua.iua.android.model.CVAsignaturasModel;
import es.ua.iua.android.model.CVMaterialesModel;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.AsignaturaDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.MaterialDomain;
import net.iharder.Base64;
import es.ua.iua.android.utils.Fichero;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;

public class CVMaterialesDescargaAsyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Action registered on the local broadcast receiver and also passed to the model's
     * getArchivos; ReceptorDescarga reads an int extra "progreso" from broadcasts with this
     * action.
     */
    public static final String ACCION_DESCARGA_MATERIAL = "es.ua.iua.android.cv.materiales.lista.DESCARGA";

    /**
     * Phase codes sent as the first value of publishProgress and switched on in onProgressUpdate;
     * ACCION_DECODIFICANDO_BASE64 also carries a percentage as the second value.
     */
    private static final int ACCION_INICIO_DESCARGA = 10;
    private static final int ACCION_DESCOMPRIMIENDO = 20;
    private static final int ACCION_ALMACENANDO = 30;
    private static final int ACCION_FINALIZADO = 40;
    private static final int ACCION_INICIO_BASE64 = 50;
    private static final int ACCION_INICIO_FICHERO_TMP = 60;
    private static final int ACCION_DECODIFICANDO_BASE64 = 70;

    Context context;

    ProgressDialog progressDialog;
    IntentFilter filter;
    ReceptorDescarga receptor;

    /**
     * Message of the last caught exception; onPostExecute shows it as a Toast when doInBackground
     * returns false.
     */
    String accessFailure = null;
    /**
     * Destination folder. When empty it is derived from the material in obtenCarpertaDescarga;
     * after a successful doInBackground it holds the absolute path ending in a separator, which
     * onPostExecute opens.
     */
    String carpetaDescarga = "";
    /**
     * When not empty, replaces the derived file name used when the download is copied rather than
     * extracted.
     */
    String nombreFicheroDescarga = "";
    MaterialDomain material = null;
    CursoAcademico curso = null;

    int progresoDecodeBase64;

    /**
     * Material mode: the file is fetched by the material's code and the folder is built from
     * course, subject and material folder, so the params passed to execute are not read.
     */
    public CVMaterialesDescargaAsyncTask(Context context, CursoAcademico curso, MaterialDomain material)
    {
        this.context = context;
        this.material = material;
        this.curso = curso;
    }

    /**
     * URL mode: the URL comes from params[0] of execute and the folder is given here; material and
     * curso stay null, so an empty folder makes obtenCarpertaDescarga return "" and the task fail.
     */
    public CVMaterialesDescargaAsyncTask(Context context, String carpetaDescarga, String nombreFicheroDescarga)
    {
    	this.context = context;
    	this.carpetaDescarga = carpetaDescarga;
    	this.nombreFicheroDescarga = nombreFicheroDescarga;
    }
    
    @Override
    protected Boolean doInBackground(String... params) {

    	File archivos = null;
    	File ficherozip = null;
    	boolean unzipped = false;
    	
        try
        {
            accessFailure = null;

            filter = new IntentFilter();
            filter.addAction(ACCION_DESCARGA_MATERIAL);

            receptor = new ReceptorDescarga();
            // Although it is registered from this background thread, LocalBroadcastManager runs
            // onReceive on the main thread, so the receiver can touch progressDialog.
            LocalBroadcastManager.getInstance(context).registerReceiver(receptor, filter);

            CVMaterialesModel model = ModelFactory.getInstance().getCVMaterialesModel();

            String urlfichero;
            publishProgress(ACCION_INICIO_DESCARGA);
            if (material != null)
            {
            	urlfichero = material.getUrl();
            	// parseInt throws NumberFormatException on a non-numeric code, which the generic
            	// catch turns into accessFailure.
            	archivos = model.getArchivos(Integer.parseInt(material.getCodMaterial()), context, ACCION_DESCARGA_MATERIAL);
            }
            else
            {
            	urlfichero = params[0];
            	archivos = model.getArchivos(urlfichero, context, ACCION_DESCARGA_MATERIAL);            	
            }
            // A null result is turned into an exception so that the finally block and the failure
            // Toast handle it like any other error.
            if (archivos == null)
            {
            	// Fallo descargando el material
            	throw new Exception("No se ha encontrado el material");
            }
            // The Base64 payload in archivos is decoded into this temp file; every later step
            // works on ficherozip, not on archivos.
            ficherozip = Fichero.getTempFile(context, "decarga.zip");
            publishProgress(ACCION_INICIO_BASE64);
            decodeFromFile(archivos, ficherozip);

            // Carpeta a donde descargar
            if (!Fichero.isExternalStorageWritable())
            {
            	throw new IOException("No se puede obtener acceso a disco para guardar la descarga.");
            }
            // Only a folder not given to the constructor is derived; a derived "" means there is
            // no material or the subject lookup failed.
            if ((carpetaDescarga == null) || (carpetaDescarga.equals("")))
            {
            	carpetaDescarga = obtenCarpertaDescarga();
            }
            if (carpetaDescarga.equals(""))
            {
            	throw new Exception("No se ha podido encontrar la carpeta para guardar el material");
            }
            File folder = Fichero.getStorageDir(carpetaDescarga);
            carpetaDescarga = folder.getAbsolutePath();
            // Appends a separator when it is missing, so a file name can be concatenated directly;
            // for example "/sdcard/ua/Notas" becomes "/sdcard/ua/Notas/".
            if (!carpetaDescarga.substring(carpetaDescarga.length() - File.separator.length()).equals(File.separator))
            {
            	carpetaDescarga = folder + File.separator;
            }
            
            // Descomprimir el archivo
            publishProgress(ACCION_DESCOMPRIMIENDO);
            // False here also covers a decoded file that is not a zip archive, since opening it as
            // a ZipFile throws; such a file is then copied whole under a single name.
            unzipped = descomprimeFichero(folder, ficherozip); 

        	if (!unzipped)
        	{
                // A material without url keeps the temporary file's name.
                String nombrefichero = urlfichero == null ? null : urlfichero.substring(urlfichero.lastIndexOf('\\') + 1);
                // The name taken above is the part after the last backslash, or the whole URL when
                // there is none, because lastIndexOf then gives -1 and substring starts at 0; for
                // example "docs\tema1.pdf" gives "tema1.pdf".
                if ((nombrefichero == null) || (nombrefichero.equals("")))
                {
                	nombrefichero = ficherozip.getName();
                }
        		// A name given to the second constructor takes precedence; otherwise the file is
        		// saved under nombrefichero. A failed copy is a failed download.
        		if (!copiaFichero(ficherozip.getAbsolutePath(), carpetaDescarga + (nombreFicheroDescarga.equals("") ? nombrefichero : nombreFicheroDescarga)))
        		{
        			throw new IOException("No se ha podido guardar el material");
        		}
        	}
        	
            // Acciones previas a devolver true
            destruyeReceptor();

            return true;
        }
        catch (ModelException e)
        {
            // All three catches only keep the message; the return false after the finally block
            // reports the failure.
            accessFailure = e.getMessage();
        }
        catch (IOException e)
        {
            accessFailure = e.getMessage();
        }
        catch (Exception e)
        {
            accessFailure = e.getMessage();
        }
        finally
        {
        	// Borrar el fichero temporal
        	if (archivos != null) try { archivos.delete(); } catch (Exception e) {  };
        	// The encoded download is always removed, but the decoded temp file is removed only
        	// after a successful extraction, so it stays when it was copied or when an error came
        	// first.
        	if ((ficherozip != null) && (unzipped)) try { ficherozip.delete(); } catch (Exception e) {  };
        }
        return false;
    }

    /**
     * Builds "/ua/" + course + "/" + subject name + "/" + material folder, using the course's
     * string form and a localized fallback when the material has no folder. Any exception,
     * including a non-numeric subject code or a failed subject lookup, leaves the result "", which
     * doInBackground treats as failure; without a material it also returns "".
     */
    private String obtenCarpertaDescarga()
    {
        String ruta = "";
        
        try
        {
            if (material != null)
            {
            	String carpetaMaterial = material.getDescCarpeta();
            	if ((carpetaMaterial == null) || (carpetaMaterial.equals("")))
            	{
            		carpetaMaterial = context.getString(R.string.cv_materiales_SinCarpeta);
            	}
                CVAsignaturasModel modelAsig = ModelFactory.getInstance().getCVAsignaturasModel();
                AsignaturaDomain asignatura = modelAsig.getAsignatura(curso, Integer.parseInt(material.getCodasi()), context);
                ruta = "/ua" +
                       File.separator + curso +
                       File.separator + asignatura.getNombre() +
                       File.separator + carpetaMaterial;
            }
        }
        catch (NumberFormatException e) 
        {
        	// No ha encontrado el código de la asignatura
        }
        catch (Exception e)
        {
        	// Cualquier otro error
        }
        
        return ruta;
    }
    
    @Override
    protected void onCancelled() {
        // After cancel(true) this runs instead of onPostExecute, so both end paths release the
        // receiver and the dialog.
        super.onCancelled();

        destruyeReceptor();
        ocultaProgreso();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        destruyeReceptor();
        ocultaProgreso();
        // On success the folder is opened in a new activity; on failure only the message is shown.
        if (result)
        {
        	// Descarga correcta
            mostrarCarpetaDescarga(carpetaDescarga);
        }
        else
        {
            Toast.makeText(context, accessFailure, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        creaMensajeProgreso();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a phase code; only ACCION_DECODIFICANDO_BASE64 reads values[1], so it must
        // be published together with a percentage.
        switch (values[0])
        {
        case ACCION_ALMACENANDO:	
            progressDialog.setMessage(context.getString(R.string.cv_materiales_Guardando));
            break;
        case ACCION_DESCOMPRIMIENDO:
        	// Setting 100 marks decoding as done before extraction starts.
        	progressDialog.setProgress(100);
            progressDialog.setMessage(context.getString(R.string.cv_materiales_Descomprimiendo));
        	break;
        case ACCION_DECODIFICANDO_BASE64:
        	progressDialog.setMessage(context.getString(R.string.cv_materiales_Base64));
        	progressDialog.setProgress(values[1]);
        	break;
        case ACCION_FINALIZADO:
        	break;
        case ACCION_INICIO_DESCARGA:
        	progressDialog.setProgress(0);
        	break;
        case ACCION_INICIO_BASE64:
            progressDialog.setMessage(context.getString(R.string.cv_materiales_Base64));
        	progressDialog.setProgress(0);
        	break;
        case ACCION_INICIO_FICHERO_TMP:
        	break;
        }
    }

    /**
     * Nulls the field after dismissing, so later calls from the other end path do nothing.
     */
    private void ocultaProgreso()
    {
    	if (progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
    
    /**
     * Precondition: context must be an Activity because of the cast for the owner activity;
     * otherwise a ClassCastException is thrown in onPreExecute.
     */
    private void creaMensajeProgreso()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setOwnerActivity((Activity) context);
        progressDialog.setMessage(context.getString(R.string.cv_materiales_Descargando));
        // Cancelling the dialog cancels the task with interruption, which leads to onCancelled
        // instead of onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, R.string.startup_CargaCancelada, Toast.LENGTH_LONG).show();
                cancel(true);
            }
        });
        progressDialog.show();
    }

    private void destruyeReceptor() {
        if (receptor != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receptor);
            receptor = null;
        }
    }

    private void mostrarCarpetaDescarga(String carpetaDescarga) {
    	Intent intent = new Intent(context, DocumentosActivity.class);
    	intent.putExtra("ruta", carpetaDescarga);
        context.startActivity(intent);
    }

    class ReceptorDescarga extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress from the download broadcasts; a broadcast without the extra sets the bar to
			// -1.
			if (intent.getAction().equals(CVMaterialesDescargaAsyncTask.ACCION_DESCARGA_MATERIAL))
			{
				int progreso = intent.getIntExtra("progreso", -1);
				if (progressDialog != null)
				{
					progressDialog.setMessage(context.getString(R.string.cv_materiales_Descargando));
					progressDialog.setProgress(progreso);
				}
        	}
			else if (intent.getAction().equals(CVMaterialesDescargaAsyncTask.ACCION_DECODIFICANDO_BASE64))
			{
				int progreso = intent.getIntExtra("progreso", -1);
				if (progressDialog != null)
				{
					progressDialog.setProgress(progreso);
				}
        	}
		}
    }
    
    
	/**
     * <p>Decodes a Base64 file into a file</p>
     *
     * @param fileIn Base64 encoded source file
     * @param fileOut target file for the decoded data
     * @return true when the file has been decoded
     * @throws IOException 
     */
    private boolean decodeFromFile( File fileIn,File fileOut ) throws IOException {
        
        // Decodes in 4096-byte reads, so memory use does not grow with the file size.
        InputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Set up some useful variables
            int bufferSize = (int) fileIn.length();
            final int max = bufferSize;
            int progress = 0;
            int progresoanterior = 0;
            if( fileIn.length() > Integer.MAX_VALUE ) { throw new IOException( "File is too big for this convenience method (" + fileIn.length() + " bytes)." ); }
            byte[] buffer = new byte[ 4096 ];
            
            // Open file
            bis = new Base64.InputStream( new BufferedInputStream( new FileInputStream( fileIn ) ), Base64.DECODE );
            bos = new BufferedOutputStream( new FileOutputStream( fileOut ) );
            int length = 0;
            while( ( length = bis.read(buffer, 0, buffer.length) ) >= 0 ) {
                
            	// Actualiza el progreso
            	progress += (double)length * 1.25;
            	int progreso = (int) (((double)progress / (double)max) * 100);
            	// Publishes only when the whole percentage rises, which keeps UI updates to about
            	// one per percent.
            	if (progreso > progresoanterior)
            	{
            		progresoanterior = progreso;
            		publishProgress(ACCION_DECODIFICANDO_BASE64, progreso);
            	}
            	
            	bos.write( buffer, 0, length ); 
                bos.flush();
            }
            
            return true;
            
        } finally {
            // Closing is attempted even when a stream was never opened; the resulting exception is
            // swallowed.
            try{ bis.close(); } catch( Exception e ) {}
            try{ bos.close(); } catch( Exception e ) {}
        }   // end finally
        
    }
    
    /**
     * Extracts every entry into carpeta and returns false on any IOException, including a file
     * that is not a zip; entries already written stay on disk.
     */
    private boolean descomprimeFichero(File carpeta, File ficherozip)
    {
    	try
    	{
            ZipFile zf = new ZipFile(ficherozip);
            publishProgress(ACCION_ALMACENANDO);
            Enumeration<ZipArchiveEntry> files = zf.getEntries();
            while (files.hasMoreElements()) 
            {
            	ZipArchiveEntry zae = files.nextElement();
            	
                String zipname = zae.getName();
                ZipArchiveEntry packinfo = zf.getEntry(zipname);
                // A name such as "../x.txt" resolves outside carpeta and is skipped by the check
                // below; the separator appended to the folder's canonical path keeps a sibling
                // folder such as "ua2" from matching "ua".
                String filename = carpeta + File.separator + zipname;

                // Ignora las entradas que saldrían de la carpeta de destino
                if (!new File(filename).getCanonicalPath().startsWith(carpeta.getCanonicalPath() + File.separator))
                {
                	continue;
                }
					
				FileOutputStream fosa = null;
				InputStream is = null;

				// A folder entry only creates the folder; a file in a subfolder gets its folders
				// created first.
				if (zae.isDirectory())
				{
					new File(filename).mkdirs();
					continue;
				}
				// Creating the parent folders covers entries whose folders have no entry of their
				// own in the archive.
				new File(filename).getParentFile().mkdirs();
				fosa = new FileOutputStream(filename);
				is = zf.getInputStream(packinfo);
				IOUtils.copy(is, fosa);
				is.close();
				fosa.close();
            }
            zf.close();
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Returns false only on an IOException; both streams are closed in finally, and the exception
     * from closing a stream that was never opened is swallowed.
     */
    private boolean copiaFichero(String pathIn, String pathOut)
    {
    	FileOutputStream fosa = null;
    	FileInputStream is = null;

    	try
    	{
			fosa = new FileOutputStream(pathOut);
			is = new FileInputStream(pathIn);
			IOUtils.copy(is, fosa);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    	finally
    	{
    		try { is.close(); } catch (Exception e) {}
    		try { fosa.close(); } catch (Exception e) {};
    	}
    	return true;
    }
    
}
