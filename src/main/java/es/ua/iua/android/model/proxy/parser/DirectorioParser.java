/*
 * Turns each ClaseX500 record of a directory response into a DirectorioDomain by supplying the
 * hooks of GenericParser. creaInstancia makes the empty object, findPropiedad maps a child tag
 * name to a TagPropiedadDirectorio constant, and setPropiedad copies the tag's text into the
 * matching setter. Every value is stored as the raw string except the photo path.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.DirectorioDomain;

public class DirectorioParser extends GenericParser<DirectorioDomain, TagPropiedadDirectorio> {

	private static final String TAG_PRINCIPAL = "ClaseX500";
	
	public DirectorioParser() {
		super(TAG_PRINCIPAL);
	}

	@Override
	protected DirectorioDomain creaInstancia() {
		return new DirectorioDomain();
	}
	
	@Override
	protected TagPropiedadDirectorio findPropiedad(String tag) {
		TagPropiedadDirectorio result = null;
		
		try {
			result = TagPropiedadDirectorio.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void setPropiedad(DirectorioDomain objeto, TagPropiedadDirectorio campo, String valor) {
		switch (campo) {
			case colectivo:
				objeto.setColectivo(valor);
				break;
			case cod_persona:
				objeto.setCodigoPersona(valor);
				break;
			case nombre:
				objeto.setNombre(valor);
				break;
			case apellido1:
				objeto.setApellido1(valor);
				break;
			case apellido2:
				objeto.setApellido2(valor);
				break;
			case idsubunidad:
				objeto.setIdSubunidad(valor);
				break;
			case subunidad:
				objeto.setSubunidad(valor);
				break;
			case email:
				objeto.setEmail(valor);
				break;
			case idcargo:
				objeto.setIdCargo(valor);
				break;
			case cargo:
				objeto.setCargo(valor);
				break;
			case idunidad:
				objeto.setIdUnidad(valor);
				break;
			case unidad:
				objeto.setUnidad(valor);
				break;
			case tipoestudio:
				objeto.setTipoEstudio(valor);
				break;
			case estudios:
				objeto.setEstudios(valor);
				break;
			case url:
				objeto.setUrl(valor);
				break;
			case telefono1:
				objeto.setTelefono1(valor);
				break;
			case telefono2:
				objeto.setTelefono2(valor);
				break;
			case fax1:
				objeto.setFax1(valor);
				break;
			case fax2:
				objeto.setFax2(valor);
				break;
			case movil:
				objeto.setMovil(valor);
				break;
			case nif:
				objeto.setNif(valor);
				break;
			case foto:
				// A photo value not starting with "http" is treated as a relative path and
				// prefixed with the photo host, so "/p/7.jpg" gets the host in front of it. Full
				// URLs and null pass through unchanged.
				objeto.setPathFoto(valor == null || valor.startsWith("http") ? valor : "https://fotos.example" + valor);
				break;
		}
	}

}
