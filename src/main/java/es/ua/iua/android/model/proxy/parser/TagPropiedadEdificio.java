package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE UBICACIONES DE EDIFICIOS.</h4>
 * <p>
 * Por cada <b>edificio</b> se captura lo siguiente: 
 * <ol> 
 *  <li><b>codigo</b>:		Código del edificio</li> 
 * 	<li><b>nombre</b>:		Nombre del edificio</li> 
 * 	<li><b>longitud</b>:	Longitud del mapa con la situación del edificio</li> 
 * 	<li><b>latitud</b>:		Latitud del mapa con la situación del edificio</li> 
 * 	<li><b>sede</b>:		Sede a la que pertenece el edificio</li> 
 * 	<li><b>uso</b>:			Uso del edificio por la UA</li>
 * </ol>
 * </p>
 */
enum TagPropiedadEdificio {
	/**
	 * longitud and latitud hold map coordinates. The names must match the lowercase XML tags.
	 */
	codigo, nombre, longitud, latitud, sede, uso
}
