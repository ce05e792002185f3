/*
 * Serializable holder for one string field, archivopdf, read and written through a getter and
 * setter that do no processing.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class ExpedientePDFDomain implements Serializable {

	private static final long serialVersionUID = 2288349798381692933L;
	
	private String archivopdf;

	public String getArchivopdf() {
		return archivopdf;
	}

	public void setArchivopdf(String archivopdf) {
		this.archivopdf = archivopdf;
	}
	
}
