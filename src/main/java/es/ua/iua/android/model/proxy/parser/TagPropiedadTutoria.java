/*
 * Tag names of a tutoria record; TutoriaParser resolves each lower-cased tag with valueOf, so
 * constants must stay lower case and match the tag exactly.
 */
package es.ua.iua.android.model.proxy.parser;

enum TagPropiedadTutoria {
	idtutoria,
	codusualu,
	codest,
	codexp,
	codusuprof,
	idasiprof,
	caca,
	codasi,
	nomasi,
	nomalu,
	nomprof,
	fechaalta_ascii,
	horaalta_ascii,
	fechaalta,
	titulotuto,
	enabledalum,
	enabledprof,
	antecedentes,
	txtpregunta,
	pathmatpre,
	observaciones,
	fecharesp_ascii,
	horaresp_ascii,
	fecharesp,
	txtrespuesta,
	pathmatresp,
	pathfotoalu,
	
	fechamodresp_ascii,
	respuestaleida,
	fecharespleida,
	
	aluapdi;
}
