package es.ua.iua.android.model.proxy.parser;

/**
 * Constant names must stay identical to the tag names the parser receives.
 */
enum TagPropiedadMaterial {
	codasi,
	dni,
	// nombre -> fichero (nombre del fichero)
	nombre,
	codMaterial,
	sizeEnKs,
	caca,
	descMaterial,
	descCortoMaterial,
	url,
	falta,
	vecesDescargado,
	sizeZipEnKs,	
	descCarpeta,
	idCarpeta,
	esLink, // Boolean 
    flg_otroprof, // Boolean  
    flg_video, // Boolean
    orden,
    fechaAlta,
    oculto,
    grupos,
	fdescalumno,
	;
}
