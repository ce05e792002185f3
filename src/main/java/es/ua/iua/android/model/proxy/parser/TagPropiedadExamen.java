package es.ua.iua.android.model.proxy.parser;

/**
 * <h4>FICHERO DE HORARIO DE LOS EXAMENES (ITEM DEL HORARIO)</h4>
 * <p>
 * Por cada <b>examen</b> se captura lo siguiente: 
 * <ol>
 * <li><b>descconv</b> : descripcion de la convocatoria</li> 
 * <li><b>codasi</b> :	codigo de la asignatura</li>
 * <li><b>nomasi</b> : nombre de la asignatura</li>
 * <li><b>codgrp</b> : codigo del grupo</li> 
 * <li><b>dia_ascii</b> : fecha e informacion del examen</li> 
 * <li><b>duracion</b> : duracion del examen (en minutos)</li>
 * <li><b>obs</b> : observaciones</li> 
 * <li><b>ordenconv</b> : orden de la convocatoria</li>
 * <li><b>nalu_estima</b> : numero de alumnos presentados</li>
 * <li><b>aulasEx</b> : cod aula sin especialidad</li>
 * </ol>
 * </p>
 */
enum TagPropiedadExamen {
	/**
	 * aulasEx has an uppercase letter, so a lookup that lowercases the tag first would never match
	 * it.
	 */
	descconv, codasi, nomasi, codgrp, dia_ascii, duracion, obs, ordenconv, nalu_estima, aulasEx
}
