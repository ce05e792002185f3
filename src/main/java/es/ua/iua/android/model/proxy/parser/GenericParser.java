/*
 * Turns an XML string into a list of domain objects in one forward pass of an XmlPullParser.
 * Subclasses decide how an object is created, how a child tag name becomes a property key and how
 * text is stored. parseBooleanData separately reads one true/false flag from a response. In both
 * methods, parse and I/O errors are rethrown as ProxyException.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.proxy.ProxyException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class GenericParser<T, E> {
	/**
	 * Name of the element that delimits one record, compared ignoring case. The subclass
	 * constructor sets it once.
	 */
	String tagPrincipal;	

	protected GenericParser(String tagPrincipal) {
		this.tagPrincipal = tagPrincipal;
	}

	protected abstract T creaInstancia();
	protected abstract E findPropiedad(String propiedad);
	protected abstract void setPropiedad(T instanciaActual, E tag, String data);
	
	/**
	 * Text counts only while a record is open and the current child tag is known. So text before
	 * the first record, whitespace between children, and children that findPropiedad rejects are
	 * all dropped. Example: <ClaseExpediente><nota>7</nota></ClaseExpediente> yields one object
	 * with nota set to "7".
	 */
	public List<T> parseData(String data) throws ProxyException {
		
		List<T> resultado = new ArrayList<T>();
		T instanciaActual = null;
		
		try {
			E campoActual = null;

			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			myparser.setInput(new StringReader (data) );
			int event = myparser.next();

			// Parseo XML
			while (event != XmlPullParser.END_DOCUMENT) { 
				switch (event){
				
					case XmlPullParser.START_TAG:
						String name=myparser.getName();
						
						if (name.equalsIgnoreCase(tagPrincipal)) {
							instanciaActual = creaInstancia();
						} else {
							// A que campo corresponde ??
							campoActual = findPropiedad(name);
						}
						break;
	
					case XmlPullParser.TEXT:
						if (instanciaActual != null) {
							//Asigno propiedad al objeto si este existe (evito primera propiedad general)
							if (campoActual != null) {
								setPropiedad(instanciaActual, campoActual, myparser.getText());
							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						name=myparser.getName();

						if (name.equalsIgnoreCase(tagPrincipal)) {
							// Records are appended in document order when their closing tag is
							// reached.
							resultado.add(instanciaActual);
							instanciaActual = null;
						} else {
							// Clearing the field key on every other closing tag stops the
							// whitespace after it from being written into that property.
							campoActual = null;
						}
						break;
				}
				event = myparser.next();
			}
		} catch (XmlPullParserException e) {
    		throw new ProxyException("Error al parsear XML de horarios", e);
		} catch (IOException e) {
    		throw new ProxyException("Error al parsear XML de horarios", e);
		} 

	    return resultado;
	}

	private static final String [] RESULT_BOOLEAN_TRUE = {"1", "true"};
	
	/**
	 * Returns true if any text inside an element named tagName (ignoring case) equals "1" or
	 * "true" (ignoring case). Once true, the result stays true for later occurrences. An element
	 * with no text event, such as <ok/>, leaves tagEncontrado false and ends in a ProxyException.
	 */
	public static boolean parseBooleanData(String data, String tagName) throws ProxyException {
		
		boolean resultado = false;
		boolean tagEncontrado = false;
		
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			myparser.setInput(new StringReader(data));
			int event = myparser.next();

			boolean dentroTag = false;
			
			// Parseo XML
			while (event != XmlPullParser.END_DOCUMENT) { 
				switch (event){
				
					case XmlPullParser.START_TAG:
						String name=myparser.getName();
						
						if (name.equalsIgnoreCase(tagName)) {
							dentroTag = true;
						}
						break;
	
					case XmlPullParser.TEXT:
						if ( dentroTag) {
							String r = myparser.getText();
							tagEncontrado = true;
							if (r != null) {
								for (String valor : RESULT_BOOLEAN_TRUE) {
									if ( valor.equalsIgnoreCase(r) ) {
										resultado = true;
										break;
									}
								}
							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						name=myparser.getName();
						if (name.equalsIgnoreCase(tagName)) {
							dentroTag = false;
						}
						break;
				}
				event = myparser.next();
			}

			if ( !tagEncontrado) {
				throw new ProxyException("Etiqueta "+ tagName + " no encontrada en la respuesta XML");
			}
			
		} catch (XmlPullParserException e) {
    		throw new ProxyException("Error al parsear XML de respuesta booleana", e);
		} catch (IOException e) {
    		throw new ProxyException("Error al parsear XML de respuesta booleana", e);
		} 

	    return resultado;
	}	
}
