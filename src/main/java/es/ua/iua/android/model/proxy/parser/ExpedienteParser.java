/*
 * Maps each ClaseExpediente element of an XML response to an ExpedienteDomain by supplying the
 * three hooks that GenericParser.parseData calls. It creates a new domain object for each element,
 * resolves child tag names to TagPropiedadExpediente constants and copies each child's text,
 * unchanged as a String, into the matching setter.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.ExpedienteDomain;

public class ExpedienteParser extends GenericParser<ExpedienteDomain, TagPropiedadExpediente> {

	private static final String TAG_PRINCIPAL = "ClaseExpediente";

	public ExpedienteParser() {
		super(ExpedienteParser.TAG_PRINCIPAL);
	}
	
	@Override
	protected TagPropiedadExpediente findPropiedad(String propiedad) {
		TagPropiedadExpediente r = null;
		try {
			// The lookup is case-sensitive, so a child tag must spell the constant exactly, for
			// example convagoReal. Any other name makes valueOf throw, the catch returns null, and
			// parseData then skips that child's text.
			r = TagPropiedadExpediente.valueOf(propiedad);
		} catch (Exception e) {}
		return r;
	}

	@Override
	protected void setPropiedad(ExpedienteDomain instanciaActual, TagPropiedadExpediente tag, String data) {
		// Values are stored as received. No numeric or date conversion happens here, even for nota
		// or notanum.
		switch (tag) {
		
		case caca:
			instanciaActual.setCaca(data);
			break;

		case codasi:
			instanciaActual.setCodasi(data);
			break;

		case crdts:
			instanciaActual.setCrdts(data);
			break;

		case desctipo:
			instanciaActual.setDesctipo(data);
			break;

		case nomasi:
			instanciaActual.setNomasi(data);
			break;

		case descnota:
			instanciaActual.setDescnota(data);
			break;

		case descconv:
			instanciaActual.setDescconv(data);
			break;

		case tiposel:
			instanciaActual.setTiposel(data);
			break;

		case convagoReal:
			instanciaActual.setConvagoReal(data);
			break;

		case tipo:
			instanciaActual.setTipo(data);
			break;

		case nota:
			instanciaActual.setNota(data);
			break;

		case apto:
			instanciaActual.setApto(data);
			break;

		case orden:
			instanciaActual.setOrden(data);
			break;

		case cerrada:
			instanciaActual.setCerrada(data);
			break;

		case notanum:
			instanciaActual.setNotanum(data);
			break;

		case codconv:
			instanciaActual.setCodconv(data);
			break;
		}
	}

	@Override
	protected ExpedienteDomain creaInstancia() {
		return new ExpedienteDomain();
	}
}
