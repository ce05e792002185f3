/*
 * Checked exception that ProgressUpdater.haltIfCancelled throws when work has been cancelled; its
 * constructors mirror those of Exception.
 */
package es.ua.iua.android.view.async;

public class ProgressInterruptedException extends Exception {

	private static final long serialVersionUID = 3671064847853783794L;

	public ProgressInterruptedException() {
		super();
	}

	public ProgressInterruptedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ProgressInterruptedException(String detailMessage) {
		super(detailMessage);
	}

	public ProgressInterruptedException(Throwable throwable) {
		super(throwable);
	}

}
