package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE PDIs DEL DIRECTORIO DE LA UA.</h4>
 * <p>
 * Por cada <b>documentación</b> se captura lo siguiente: 
 * <ol> 
 * 	<li><b>colectivo</b>:		colectivo del PDI (profesor, gestor, etc)</li>
 * 	<li><b>cod_persona</b>:		código personal del PDI</li> 
 * 	<li><b>nombre</b>:			nombre del PDI</li> 
 * 	<li><b>apellido1</b>:		Primer apellido del PDI</li> 
 * 	<li><b>apellido2</b>:		Segundo apellido del PDI</li> 
 * 	<li><b>idsubunidad</b>:		Identfificador de la subunidad</li> 
 * 	<li><b>subunidad</b>:		Subunidad a la que pertenece el PDI</li> 
 * 	<li><b>email</b>:			Email del PDI</li> 
 * 	<li><b>idcargo</b>:			Identificador del cargo del PDI</li> 
 * 	<li><b>cargo</b>:			Cargo del PDI</li> 
 * 	<li><b>idunidad</b>:		Identficador de la unidad</li> 
 * 	<li><b>unidad</b>:			Unidad a la que pertenece el PDI</li> 
 * 	<li><b>tipoestudio</b>:		Tipo de estudio del PDI</li> 
 * 	<li><b>estudios</b>:		Estudios del PDI</li>
 *  <li><b>url</b>: 			Url del PDI</li> 
 *  <li><b>telefono1</b>: 		Primer teléfono (obligatorio)</li> 
 *  <li><b>telefono2</b>: 		Segundo teléfono (opcional)</li> 
 *  <li><b>fax1</b>: 			Primer Fax (opcional)</li> 
 *  <li><b>fax2</b>: 			Segundo Fax (opcional)</li> 
 *  <li><b>movil</b>: 			Número móvil PDI (opcional)</li>  
 *  <li><b>nif</b>: 			NIF del PDI (opcional)</li>  
 *  <li><b>foto</b>: 			Nombre de la foto del PDI</li>  
 * </ol>
 * </p>
 */
enum TagPropiedadDirectorio {
	/**
	 * cod_persona keeps its underscore because the constant name has to match the tag text exactly
	 * after lowercasing.
	 */
	colectivo, cod_persona, nombre, apellido1, apellido2, idsubunidad, subunidad, email, idcargo, cargo, 
	idunidad, unidad, tipoestudio, estudios, url, 
	telefono1, telefono2, fax1, fax2, movil, nif,
	foto
}
