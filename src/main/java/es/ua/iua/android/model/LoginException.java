package es.ua.iua.android.model;

/**
 * El usuario y/o el password no son válidos. No es una ModelException.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = -6349718203645381570L;

	/**
	 * Checked: every caller must catch or declare it.
	 */
	public LoginException(String detailMessage) {
		super(detailMessage);
	}

}
