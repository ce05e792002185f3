/*
 * Checked exception for the model layer; its four constructors pass a message, a cause or both
 * straight to Exception.
 */
package es.ua.iua.android.model;

public class ModelException extends Exception{

	private static final long serialVersionUID = 7373384475304229045L;

	public ModelException() {
		super();
	}

	public ModelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ModelException(String detailMessage) {
		super(detailMessage);
	}

	public ModelException(Throwable throwable) {
		super(throwable);
	}

}
