/*
 * Supplies the pieces a GenericParser needs for tutorias: the root tag name ClaseTutorias, a fresh
 * TutoriaDomain per record, a lower-cased valueOf lookup that yields null for unknown tags, and
 * setPropiedad, which converts each field's text. Ids become longs, two date fields become Dates
 * through one shared formatter, flag fields become booleans and the rest are stored as strings.
 * Student fields are written into the object from getAlumno(), and the placeholder "-" is treated
 * as an empty value.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.TutoriaDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TutoriaParser extends GenericParser<TutoriaDomain, TagPropiedadTutoria>{

    private static final String TAG_PRINCIPAL = "ClaseTutorias";	
    /**
     * Placeholder the server sends for an empty field; text fields equal to it are skipped, so
     * their setter is never called.
     */
    private static final String EMPTY_FIELD = "-";
    /**
     * Pattern "HH" is the 0-23 hour that the server sends.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    
    public TutoriaParser() {
        super(TAG_PRINCIPAL);
        // Both fechaalta and fecharesp are parsed with this format, so their Dates are read in the
        // zone given by PublicModel.
        dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
    }
    
	@Override
	protected TutoriaDomain creaInstancia() {
		TutoriaDomain tutoria = new TutoriaDomain();
		return tutoria;
	}

	@Override
	protected TagPropiedadTutoria findPropiedad(String tag) {
		TagPropiedadTutoria propiedad = null;
		try {
			propiedad = TagPropiedadTutoria.valueOf(tag.toLowerCase());
		} catch (Exception e) {
		}
		return propiedad;
	}

	@Override
	protected void setPropiedad(TutoriaDomain objeto, TagPropiedadTutoria campo,	String valor) {
		switch (campo) {
		case idtutoria:
			// Non-numeric text makes parseLong throw NumberFormatException, which is not caught
			// here.
			objeto.setIdTutoria(Long.parseLong(valor));
			break;
		case codusualu:
			// Student fields go into the object returned by getAlumno(), not onto the tutoria
			// itself.
			objeto.getAlumno().setCodUsuarioAlumno(valor);
			break;
		case codest:
			objeto.setCodEstudio(valor);
			break;
		case codexp:
			objeto.getAlumno().setCodExpediente(valor);
			break;
		case codusuprof:
			objeto.setCodUsuarioProfesor(valor);
			break;
		case idasiprof:
			objeto.setIdAsignaturaProfesor(valor);
			break;
		case caca:
			objeto.setCursoAcademico(new CursoAcademico(valor));
			break;
		case codasi:
			objeto.setCodAsignatura(valor);
			break;
		case nomasi:
			objeto.setNombreAsignatura(valor);
			break;
		case nomalu:
			objeto.getAlumno().setNombreAlumno(valor);
			break;
		case nomprof:
			objeto.setNombreProfesor(valor);
			break;
		case fechaalta_ascii:
			objeto.setFechaAltaAscii(valor);
			break;
		case horaalta_ascii:
			objeto.setHoraAltaAscii(valor);
			break;
		case fechaalta:
			try {
				objeto.setFechaAlta(dateFormat.parse(valor));
			} catch (ParseException e) {
				// An unparsable date clears the field instead of failing the record.
				objeto.setFechaAlta(null);
			}
			break;
		case titulotuto:
			objeto.setTituloTutoria(valor);
			break;
		case enabledalum:
			// Only the exact string 1 enables; 0, null or anything else sets false.
			if (valor != null && valor.equals("1")) {
				objeto.setEnabledAlumno(true);
			} else {
				objeto.setEnabledAlumno(false);
			}
			break;
		case enabledprof:
			if (valor != null && valor.equals("1")) {
				objeto.setEnabledProfesor(true);
			} else {
				objeto.setEnabledProfesor(false);
			}
			break;
		case antecedentes:
			// A null value is not equal to the placeholder, so the setter still receives null.
			if (!EMPTY_FIELD.equals(valor)) {
				objeto.setAntecedentes(valor);
			}
			break;
		case txtpregunta:
			if (!EMPTY_FIELD.equals(valor)) {
				objeto.setTextoPregunta(valor);
			}
			break;
		case pathmatpre:
			objeto.setPathMaterialPregunta(valor);
			break;
		case observaciones:
			if (!EMPTY_FIELD.equals(valor)) {
				objeto.setObservaciones(valor);
			}
			break;
		case fecharesp_ascii:
			objeto.setFechaRespuestaAscii(valor);
			break;
		case horaresp_ascii:
			objeto.setHoraRespuestaAscii(valor);
			break;
		case fecharesp:
			// Unlike fechaalta, the placeholder is checked first, so it becomes null without a
			// parse attempt.
			if (valor != null && valor.equals(EMPTY_FIELD)) {
				objeto.setFechaRespuesta(null);
			} else {
				try {
					objeto.setFechaRespuesta(dateFormat.parse(valor));
				} catch (ParseException e) {
					objeto.setFechaRespuesta(null);
				}
			}
			break;
		case txtrespuesta:
			if (!EMPTY_FIELD.equals(valor)) {
				objeto.setTextoRespuesta(valor);
			}
			break;
		case pathmatresp:
			objeto.setPathMaterialRespuesta(valor);
			break;
		case pathfotoalu:
			// Las rutas relativas se completan con el servidor
			if (valor != null && !valor.startsWith("http")) {
				valor = "https://campus.example" + valor;
			}
			objeto.getAlumno().setPathFotoAlumno(valor);
			break;
		case fechamodresp_ascii:
			objeto.setFechaModificacionRespuestaAscii(valor);
			break;
		case respuestaleida:
			// Accepts s or S as true; every other value, including null, gives false.
			if (valor != null && valor.equalsIgnoreCase("s")) {
				objeto.setRespuestaLeida(true);
			} else {
				objeto.setRespuestaLeida(false);
			}
			break;
		case fecharespleida:
			objeto.setFechaRespuestaLeidaAscci(valor);
			break;
		case aluapdi:
			if (valor != null && valor.equalsIgnoreCase("s")) {
				objeto.setAluAPdi(true);
			} else {
				objeto.setAluAPdi(false);
			}
			break;
		}
	}
}
