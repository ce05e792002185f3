package es.ua.iua.android.model.proxy.parser;

/**
 * Constant names are the XML tag names; renaming one stops that tag being recognised.
 */
enum TagPropiedadHorario {
	ass_codnum, // CODIGO ASIGNATURA
	ass_nomid,
	id_modo_asig,
	vac_desid,
	gac_desid,
	edi_desid,
	id_lugar,
	aul_desid, 
	per_datini, // FECHA INICIO CLASE?
	per_datfin, // FECHA FIN CLASE
	dsm_codnum,
	dsm_desid,
	frn_horini,
	frn_minini,
	frn_horfin,
	frn_minfin;
}
