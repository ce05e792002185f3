/*
 * Tag names for the docencia summary counters, in two groups: the alu-prefixed names belong to the
 * alumno group and the pdi-prefixed names to the PDI group.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadResumenDocencia {

	// Alumno
	aludebates,
	aludebatesfinalizados,
	aludebatesnoleidos,
	alututoriasnocontestadas,
	alututoriascontestadas,
	alututoriasleidas,
	alupreguntasnocontestadas,
	alupreguntascontestadas,
	alumaterialespublicados,
	alumaterialespendientes,
	alunoenc,
	alusienc,
	
	// PDI
	pdidebatesactivos,
	pdidebatesfinalizados,
	pdidebatesmensnoleidos,
	pditutoriasnocontestadas,
	pditutoriascontestadas,
	pdipreguntasnocontestadas,
	pdipreguntascontestadas,
	pdipreguntascontestadassinleer,
	pdimateriales,
	pdienc,
	pdiencuestasrespondidas;

}
