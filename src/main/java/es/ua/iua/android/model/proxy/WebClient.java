/*
 * Sends HTTP requests through Apache HttpClient and returns the response as text, as a Bitmap, or
 * as a temp file holding the text of a mat element. Each method builds its own DefaultHttpClient
 * with the same connect and read timeouts and executes one request. A status other than 200
 * becomes a ServerException, and an IOException aborts the request and becomes a ProxyException. A
 * finally block then closes the streams, consumes the entity and shuts the connection manager
 * down. The two SOAP methods can also report read progress through LocalBroadcastManager when they
 * are given both a broadcast action and a Context.
 */
package es.ua.iua.android.model.proxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import es.ua.iua.android.utils.Fichero;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebClient {
	/**
	 * Extra key under which each progress Intent carries the integer percentage; receivers must
	 * read it under this name.
	 */
	public static final String BROADCAST_PARAM_PROGRESO = "progreso";
	
	/**
	 * Read timeout in milliseconds (30 s), set as SO_TIMEOUT on every request; a longer stall
	 * raises a SocketTimeoutException, an IOException, so it surfaces as ProxyException.
	 */
	final static private int READ_TIMEOUT = 30000;
	/**
	 * Connection establishment timeout in milliseconds (10 s), shared by every method.
	 */
	final static private int CONNECT_TIMEOUT = 10000;
	final static private String HEADER_CONTENT_TYPE = "Content-Type";
	final static private String HEADER_SOAP_ACTION = "SOAPAction";
	
	final static private String CONTENT_TYPE_XML = "text/xml; charset=utf-8";
	final static private String CONTENT_TYPE_POST = "application/x-www-form-urlencoded";
	
	/**
	 * Size in chars of the read buffer and of the BufferedReader buffer; also the fallback
	 * capacity and progress denominator when the response gives no length.
	 */
	final private static int DEFAULT_BUFFER_SIZE = 8192;
	
	/**
	 * Passing null for both broadcast arguments disables the progress branch inside the full
	 * overload.
	 */
	protected String sendSoap(String url,String oper, String entrada) throws ProxyException, ServerException {
		return sendSoap(url, oper, entrada, null, null);
	}
	
	/**
	 * Posts entrada as a SOAP envelope with oper as the SOAPAction header and returns the whole
	 * body as one string; progress is computed only when messageBroadcast and contextBroadcast are
	 * both non-null.
	 */
	protected String sendSoap(String url,String oper, String entrada,String messageBroadcast,Context contextBroadcast) throws ProxyException, ServerException {
		HttpClient httpClient = null;
		HttpPost httpRequest = null;
		StringBuffer salida = null;
		HttpEntity httpEntity = null;
		ByteArrayOutputStream baOut = null;
		char[] sBuffer = new char[DEFAULT_BUFFER_SIZE];
		PrintWriter printwriter = null;
		BufferedReader responseBody = null;
		HttpResponse httpResponse = null;
		int totalLeido = 0;
		int progreso = 0;
	    try {
        	// Asignamos parametros de conexion
	    	httpClient = new DefaultHttpClient();
	        HttpParams httpParameters = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
	        // The body goes through a PrintWriter into memory so it can be sent as a byte array;
	        // PrintWriter here encodes with the platform default charset, whatever the header
	        // declares.
	        baOut = new ByteArrayOutputStream();
	        printwriter = new PrintWriter(baOut);
	        printwriter.print(entrada);
	        // Flush must come before toByteArray, or chars still buffered in the writer would be
	        // missing from the request body.
	        printwriter.flush();
            httpRequest = new HttpPost(url);
            httpRequest.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_XML);
            httpRequest.addHeader(HEADER_SOAP_ACTION, oper);
	        httpRequest.setEntity(new ByteArrayEntity(baOut.toByteArray()));
	        httpResponse = httpClient.execute(httpRequest);
	        // Only 200 counts as success, so other 2xx codes also fail; the reason phrase is
	        // appended to the exception message.
	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	throw new ServerException("Error en la conexion con el servidor - " + httpResponse.getStatusLine().getReasonPhrase());
	        } else {
	        	// Leemos respuesta
	        	httpEntity = httpResponse.getEntity();
	        	responseBody = new BufferedReader(new InputStreamReader(httpEntity.getContent()),DEFAULT_BUFFER_SIZE);
	        	long longitudRespuesta = httpEntity.getContentLength();
	        	// getContentLength is negative when the length is unknown, so 8192 is used
	        	// instead; the value serves both as StringBuffer capacity and as the progress
	        	// denominator.
	        	int contentLength = (longitudRespuesta>0?(int)longitudRespuesta:DEFAULT_BUFFER_SIZE);
	        	salida = new StringBuffer(contentLength);
	        	int numread = 0;
	        	int lastProgreso = 0;
	        	progreso = 0;
	        	while ((numread = responseBody.read(sBuffer)) != -1) {
		        		if (messageBroadcast!=null && contextBroadcast!=null) {
		        			totalLeido += numread;
		        			// Truncated percentage of chars read over the reported length: 8192
		        			// chars of 20000 gives 40. With the 8192 fallback, a longer body
		        			// yields values above 100.
		        			progreso = (int)(((double)totalLeido / (double)contentLength) * 100d);
		        			// Broadcasts only when the integer percentage rises, so reads that
		        			// move it by less than one point send nothing.
		        			if (progreso>lastProgreso) {
		        				Intent intent = new Intent();
		        				intent.setAction(messageBroadcast);
		        				intent.putExtra(BROADCAST_PARAM_PROGRESO, progreso);
		        				LocalBroadcastManager.getInstance(contextBroadcast).sendBroadcast(intent);
		        			}
		        			lastProgreso = progreso;
		        		}
		        		salida.append(sBuffer, 0, numread);
		        }
	        	return salida.toString();
	        }
        } catch (IOException e) {
          // Aborting drops the connection of the failed exchange before the error is wrapped and
          // rethrown.
          if (httpRequest != null) {
        	  httpRequest.abort();
    	  }
          throw new ProxyException("Error en la conexion a URL",e);
        } finally {
        	if (printwriter!=null)
        		printwriter.close();
        	if (baOut!=null)
	        	try { baOut.close(); } catch (IOException e) { }
        	if (responseBody!=null)
		        try{responseBody.close ();} catch(IOException e){} 	
        	if (httpEntity!=null) 
    	        try{httpEntity.consumeContent();} catch(IOException e){}
        	if (httpClient!=null) 
                httpClient.getConnectionManager().shutdown(); 
        }
	}
	
	/**
	 * Same request and progress logic as sendSoap, but it keeps only the text between <mat> and
	 * the next '<', writes it to a temp file and returns that file, or null if <mat> never
	 * appears.
	 */
	protected File sendSoapSaveFile(String url,String oper, String entrada,String messageBroadcast,Context contextBroadcast) throws ProxyException, ServerException {
		HttpClient httpClient = null;
		HttpPost httpRequest = null;
		HttpEntity httpEntity = null;
		ByteArrayOutputStream baOut = null;
		char[] sBuffer = new char[DEFAULT_BUFFER_SIZE];
		PrintWriter printwriter = null;
		BufferedReader responseBody = null;
		HttpResponse httpResponse = null;
		int totalLeido = 0;
		int progreso = 0;
		File fichero = null;
		OutputStream outFinal = null;
		// Set once a '<' ending the mat text has been found; the loop tests it only after the next
		// read.
		boolean finMat = false;
	    try {
        	// Asignamos parametros de conexion
	    	httpClient = new DefaultHttpClient();
	        HttpParams httpParameters = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
	        baOut = new ByteArrayOutputStream();
	        printwriter = new PrintWriter(baOut);
	        printwriter.print(entrada);
	        printwriter.flush();
            httpRequest = new HttpPost(url);
            httpRequest.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_XML);
            httpRequest.addHeader(HEADER_SOAP_ACTION, oper);
	        httpRequest.setEntity(new ByteArrayEntity(baOut.toByteArray()));
	        httpResponse = httpClient.execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	throw new ServerException("Error en la conexion con el servidor - " + httpResponse.getStatusLine().getReasonPhrase());
	        } else {
	        	// Leemos respuesta
	        	httpEntity = httpResponse.getEntity();
	        	responseBody = new BufferedReader(new InputStreamReader(httpEntity.getContent()),DEFAULT_BUFFER_SIZE);
	        	long longitudRespuesta = httpEntity.getContentLength();
	        	// Kept as a long with no int cast; an unknown length again falls back to 8192 for
	        	// the percentage.
	        	long contentLength = (longitudRespuesta>0?longitudRespuesta:DEFAULT_BUFFER_SIZE);
	        	int numread = 0;
	        	int lastProgreso = 0;
	        	progreso = 0;
	        	// Collects decoded text until <mat> is found, so a tag split across two reads is
	        	// still matched; it is nulled once the file exists.
	        	String respuesta = "";
	        	while ((numread = responseBody.read(sBuffer)) != -1) {
	        		// El fichero "tipo" de respuesta es in XML con un B64 en el etiqueta mat
	        		if (finMat) break;
	        		if (messageBroadcast!=null && contextBroadcast!=null) {
	        			totalLeido += numread;
	        			progreso = (int)(((double)totalLeido / (double)contentLength) * 100d);
	        			if (progreso>lastProgreso) {
	        				Intent intent = new Intent();
	        				intent.setAction(messageBroadcast);
	        				intent.putExtra(BROADCAST_PARAM_PROGRESO, progreso);
	        				LocalBroadcastManager.getInstance(contextBroadcast).sendBroadcast(intent);
	        			}
	        			lastProgreso = progreso;
	        		}
	        		// While no file exists, blocks are searched for the opening tag; afterwards
	        		// every block goes to the file.
	        		if (fichero==null) {
	        			// Releeemos para localizar etiquetas
	        			respuesta += new String(sBuffer,0,numread);
	        			int inicioMat = respuesta.indexOf("<mat>");
	        			if (inicioMat>=0) {
	        				// B64 en respuesta - Creo fichero
	        				fichero = Fichero.getTempFile(contextBroadcast, "decarga.b64");
	        				outFinal = new BufferedOutputStream(new FileOutputStream(fichero));
	        				// Adding 5 skips the five chars of <mat>: accumulated text
	        				// "x<mat>QUJD</mat>" leaves "QUJD</mat>", which the cut below trims to
	        				// "QUJD".
	        				String respuestaParcial = respuesta.substring(inicioMat+5);
	        				// La etiqueta de cierre puede llegar en el mismo bloque
	        				int finParcial = respuestaParcial.indexOf("<");
	        				if (finParcial>=0) {
	        					finMat = true;
	        					respuestaParcial = respuestaParcial.substring(0,finParcial);
	        				}
	        				// Chars become bytes through getBytes with the platform default
	        				// charset, and flush pushes them to the file right away.
	        				outFinal.write(respuestaParcial.getBytes());
	        				outFinal.flush();
	        				respuesta = null;
	        			}
	        		} else {
	        			// After the opening tag, each block is handled on its own: the first '<'
	        			// in it marks the end of the mat text.
	        			respuesta = new String(sBuffer,0,numread);
	        			// Verificamos si hay que finalizar el bucle
	        			int finReal = respuesta.indexOf("<");
    					if (finReal>=0) {
    						// Sobre esta repsuesta se finalizan el bucle con esta parte
    						finMat = true;
    						// Only the part before '<' is written; the rest of this block and of
    						// the response is ignored.
    						outFinal.write(respuesta.substring(0,finReal).getBytes());
    					} else {
    						// Continuamos escribiento todo mientras no llega el final
    						outFinal.write(respuesta.getBytes());
    					}
	        		}
	        	}
	        	// Returns null when no <mat> was seen; outFinal is closed afterwards in the
	        	// finally block.
	        	return fichero;
	        }
        } catch (IOException e) {
          // Same abort-and-wrap handling as sendSoap; a file created before the failure is not
          // returned.
          if (httpRequest != null) {
        	  httpRequest.abort();
    	  }
          throw new ProxyException("Error en la conexion a URL",e);
        } finally {
        	if (printwriter!=null)
        		printwriter.close();
        	if (baOut!=null)
	        	try { baOut.close(); } catch (IOException e) { }
        	if (responseBody!=null)
		        try{responseBody.close ();} catch(IOException e){} 	
        	if (httpEntity!=null) 
    	        try{httpEntity.consumeContent();} catch(IOException e){}
        	if (httpClient!=null) 
                httpClient.getConnectionManager().shutdown(); 
            // outFinal is closed last, after the HTTP connection shuts down. Any buffered bytes
            // still pending are flushed here, so the file is complete only once this method
            // returns; a failed flush is an error, not a complete file.
            if (outFinal!=null)
            	try{outFinal.close();} catch(IOException e){ throw new ProxyException("Error al guardar el fichero",e); } 	
        }
	}
	
	/**
	 * Form POST: entrada is sent as-is, so it must already be URL-encoded; there is no SOAPAction
	 * header and no progress, and the error message omits the reason phrase.
	 */
	protected String sendPost(String url, String entrada) throws ProxyException {
		HttpClient httpClient = null;
		HttpPost httpRequest = null;
		StringBuffer salida = null;
		HttpEntity httpEntity = null;
		ByteArrayOutputStream baOut = null;
		char[] sBuffer = new char[DEFAULT_BUFFER_SIZE];
		PrintWriter printwriter = null;
		BufferedReader responseBody = null;
		HttpResponse httpResponse = null;
	    try {
        	// Asignamos parametros de conexion
	    	httpClient = new DefaultHttpClient();
	        HttpParams httpParameters = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
	        baOut = new ByteArrayOutputStream();
	        printwriter = new PrintWriter(baOut);
	        printwriter.print(entrada);
	        printwriter.flush();
            httpRequest = new HttpPost(url);
            httpRequest.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_POST);
	        httpRequest.setEntity(new ByteArrayEntity(baOut.toByteArray()));
	        httpResponse = httpClient.execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	throw new ServerException("Error en la conexion con el servidor");
	        } else {
	        	// Leemos respuesta
	        	httpEntity = httpResponse.getEntity();
	        	responseBody = new BufferedReader(new InputStreamReader(httpEntity.getContent()),DEFAULT_BUFFER_SIZE);
	        	long longitudRespuesta = httpEntity.getContentLength();
	        	// Capacity hint only: an unknown length gives 8192, and the StringBuffer grows as
	        	// needed.
	        	int contentLength = (longitudRespuesta>0?(int)longitudRespuesta:DEFAULT_BUFFER_SIZE);
	        	salida = new StringBuffer(contentLength);
	        	int numread = 0;
	        	while ((numread = responseBody.read(sBuffer)) != -1) {
		        		salida.append(sBuffer, 0, numread);
		        }
	        	return salida.toString();
	        }
        } catch (IOException e) {
          if (httpRequest != null) {
        	  httpRequest.abort();
    	  }
          throw new ProxyException("Error en la conexion a URL",e);
        } finally {
        	if (printwriter!=null)
        		printwriter.close();
        	if (baOut!=null)
	        	try { baOut.close(); } catch (IOException e) { }
        	if (responseBody!=null)
		        try{responseBody.close ();} catch(IOException e){} 	
        	if (httpEntity!=null) 
    	        try{httpEntity.consumeContent();} catch(IOException e){}
        	if (httpClient!=null) 
                httpClient.getConnectionManager().shutdown(); 
        }
	}
	
	/**
	 * Decodes the body as UTF-8.
	 */
	protected String getContent(String url) throws ProxyException {
		return getContent(url, "UTF-8");
	}
	
	/**
	 * GET that returns the body decoded with charSet; there is no request body, so no writer or
	 * byte stream needs closing.
	 */
	protected String getContent(String url, String charSet) throws ProxyException {
		HttpClient httpClient = null;
		HttpGet httpRequest = null;
		StringBuffer salida = null;
		HttpEntity httpEntity = null;
		char[] sBuffer = new char[DEFAULT_BUFFER_SIZE];
		BufferedReader responseBody = null;
		HttpResponse httpResponse = null;
	    try {
        	// Asignamos parametros de conexion
	    	httpClient = new DefaultHttpClient();
	        HttpParams httpParameters = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
            httpRequest = new HttpGet(url);
	        httpResponse = httpClient.execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	throw new ServerException("Error en la conexion con el servidor");
	        } else {
	        	// Leemos respuesta
	        	httpEntity = httpResponse.getEntity();
	        	// An unsupported charSet name makes this constructor throw
	        	// UnsupportedEncodingException, an IOException, which therefore surfaces as
	        	// ProxyException.
	        	responseBody = new BufferedReader(new InputStreamReader(httpEntity.getContent(),charSet),DEFAULT_BUFFER_SIZE);
	        	long longitudRespuesta = httpEntity.getContentLength();
	        	int contentLength = (longitudRespuesta>0?(int)longitudRespuesta:DEFAULT_BUFFER_SIZE);
	        	salida = new StringBuffer(contentLength);
	        	int numread = 0;
	        	while ((numread = responseBody.read(sBuffer)) != -1) {
		        		salida.append(sBuffer, 0, numread);
		        }
	        	return salida.toString();
	        }
        } catch (IOException e) {
          if (httpRequest != null) {
        	  httpRequest.abort();
    	  }
          throw new ProxyException("Error en la conexion a URL",e);
        } finally {
        	if (responseBody!=null)
		        try{responseBody.close ();} catch(IOException e){} 	
        	if (httpEntity!=null) 
    	        try{httpEntity.consumeContent();} catch(IOException e){}
        	if (httpClient!=null) 
                httpClient.getConnectionManager().shutdown(); 
        }
	}
	
	/**
	 * GET whose body goes straight to BitmapFactory.decodeStream; when the data cannot be decoded
	 * as an image that call yields null, which is returned unchanged.
	 */
	protected Bitmap getBitmap(String url) throws ProxyException {
		HttpClient httpClient = null;
		HttpGet httpRequest = null;
		HttpEntity httpEntity = null;
	    try {
        	// Asignamos parametros de conexion
	    	httpClient = new DefaultHttpClient();
	        HttpParams httpParameters = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
            httpRequest = new HttpGet(url);
	        HttpResponse httpResponse = httpClient.execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	throw new ServerException("Error en la conexion con el servidor");
	        } else {
	        	httpEntity = httpResponse.getEntity();
	        	return BitmapFactory.decodeStream(httpEntity.getContent());
	        }
        } catch (IOException e) {
          if (httpRequest != null) {
        	  httpRequest.abort();
    	  }
          throw new ProxyException("Error en la conexion a URL",e);
        } finally {     	
        	// No reader wraps the stream here, so consumeContent alone releases it before the
        	// client is shut down.
        	if (httpEntity!=null) 
    	        try{httpEntity.consumeContent();} catch(IOException e){}
        	if (httpClient!=null) 
                httpClient.getConnectionManager().shutdown(); 
        }
	}
}
