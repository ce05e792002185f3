package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>TAG_CONTROL.</h4> 
 * <p>
 * Cada tag corresponde a los siguientes campos:
 * 
 * <ul>
 * <li><b>idexamen</b>: Identificador del examen</li>
 * <li><b>pathmat</b>: Path al material de examen</li>
 * <li><b>calculado</b>: Corresponde al dato todo</li>
 * <li><b>fechaorden</b>: Fecha en ascii de la nota</li>
 * <li><b>descexamen</b>: Descripcion del examen</li>
 * <li><b>lugarexamen</b>: Lugar donde tendrá lugar el examen</li>
 * <li><b>nombre</b>: Nombre de la asignatura a la que pertenece el examen</li>
 * <li><b>fecha</b>: Fecha del examen</li>
 * <li><b>url</b>: Enlace para saber más sobre el examen</li>
 * <li><b>fechahoy</b>: Fecha de la nota (actualmente del día)</li>
 * <li><b>notasvisibles</b>: Visibilidad de las notas</li>
 * <li><b>observaciones</b>: Observaciones en referencia al examen</li>
 * <li><b>notanum</b>: Nota del examen (numérica)</li>
 * <li><b>notaobserva</b>: Observacion a nota</li>
 * <li><b>notadesc</b>: Descripcion de nota</li>
 * <li><b>pathentrega</b>: Path al material con fecha de entrega</li>
 * <li><b>exavisible</b>: ¿Esta visible el examen?</li>
 * </ul>
 * </p>
 */
enum TagPropiedadControl {
	idexamen,
	pathmat,
	calculado,
	/**
	 * entregapractica has no entry in the list above. The names must stay lowercase and spelled as
	 * the tags are, because renaming a constant stops that tag from being recognised.
	 */
	entregapractica,
	fechaorden,
	descexamen,
	lugarexamen,
	nombre,
	fecha,
	url,
	fechahoy,
	notasvisibles,
	observaciones,
	notanum,
	notaobserva,
	notadesc,
	pathentrega,
	exavisible
}
