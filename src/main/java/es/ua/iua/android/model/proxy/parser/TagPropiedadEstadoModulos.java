package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE ESTADO DE LOS MODULOS.</h4>
 * <p>
 * Por cada <b>modulo</b> se captura lo siguiente:
 * <ol>
 * <li><b>codigo</b> : Código del módulo</li>
 * <li><b>visible</b> : Visible (V) / Invisible (I)</li>
 * <li><b>modificable</b> : Nivel de visibilidad del modulo</li>
 * <li><b>activo</b> : Modulo activo para un estudio en particular</li>
 * </ol>
 * </p>
 */
enum TagPropiedadEstadoModulos {
	/**
	 * Constant names must match the XML tags for lookup by name.
	 */
	codigo, visible, modificable, activo
}
