package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE ENLACES EN CABECERA.</h4>
 * <p>
 * Por cada <b>enlace</b> se capturan los siguientes campos:
 * <ol> 
 *  <li><b>nombrecompleto</b>:	Nombre completo del enlace</li> 
 * 	<li><b>codurl</b>:			Código url del enlace</li> 
 * 	<li><b>nivel</b>:			Nivel del enlace</li> 
 * 	<li><b>url</b>:				Url del enlace</li> 
 * 	<li><b>urldesc</b>:			Descripción del enlace</li> 
 * 	<li><b>dni</b>:				DNI relacionado con el enlace en URDE</li> 
 * 	<li><b>escomun</b>:			¿Es un enlace común?</li> 
 * </ol>
 * </p>
 */
enum TagPropiedadEnlace {
	/**
	 * Constants match the lowercase XML tag names one to one.
	 */
	nombrecompleto, codurl, nivel, url, urldesc, dni, escomun
}
