package es.ua.iua.android.model.proxy;

/**
 * El servidor ha respondido con un código distinto de 200. No es una excepción comprobada.
 */
public class ServerException extends RuntimeException {

	private static final long serialVersionUID = -2915708413573519846L;

	/**
	 * Unchecked, so it passes through methods that declare only ProxyException.
	 */
	public ServerException(String detailMessage) {
		super(detailMessage);
	}

}
