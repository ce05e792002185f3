/*
 * Handles the wsexpedientepdfResult response, of which only the archivopdf field is stored.
 * Besides the generic hooks, parseDataString pulls that field's text straight out of the raw XML
 * by string search.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.ExpedientePDFDomain;

public class ExpedientePDFParser extends GenericParser<ExpedientePDFDomain, TagPropiedadExpedientePDF> {

	private static final String TAG_PRINCIPAL = "wsexpedientepdfResult";
	
	public ExpedientePDFParser() {
		super(TAG_PRINCIPAL);
	}

	public String parseDataString(String xmlPdf) {
		// The start offset is the first opening tag's position plus its 12-character length. For
		// "<archivopdf>ABC</archivopdf>", posInic is 12 and posFin is 15, giving "ABC". The input
		// must hold both tags, opening first.
		int posInic = xmlPdf.indexOf("<archivopdf>") + "<archivopdf>".length();
		int posFin = xmlPdf.indexOf("</archivopdf>");
		
		String pdf64 = xmlPdf.substring(posInic, posFin);
		
		return pdf64;
	}
	
	@Override
	protected TagPropiedadExpedientePDF findPropiedad(String tag) {
		TagPropiedadExpedientePDF result = null;
		
		try {
			result = TagPropiedadExpedientePDF.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void setPropiedad(ExpedientePDFDomain objeto, TagPropiedadExpedientePDF campo, String valor) {
		switch (campo) {
			case archivopdf:
				objeto.setArchivopdf(valor);
				break;
			// Any other resolved property is ignored.
			default:
				break;
		}
	}

	@Override
	protected ExpedientePDFDomain creaInstancia() {
		return new ExpedientePDFDomain();
	}

}
