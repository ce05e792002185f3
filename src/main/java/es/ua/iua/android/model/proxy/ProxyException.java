package es.ua.iua.android.model.proxy;

/**
 * Error en el acceso a un servicio remoto (conexión o lectura de la respuesta).
 */
public class ProxyException extends Exception {

	private static final long serialVersionUID = 4825187460163317729L;

	/**
	 * Keeps the underlying failure as the cause, so its stack trace stays available.
	 */
	public ProxyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ProxyException(String detailMessage) {
		super(detailMessage);
	}

}
