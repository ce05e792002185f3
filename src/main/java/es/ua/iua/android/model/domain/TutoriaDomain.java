/*
 * Models one tutoring thread: it inherits the question fields from TutoriaPreguntaDomain and adds
 * identifiers, the student and course, dates, the answer and its attachment, and read and enabled
 * flags. Most dates are held twice, as a Date and as text strings, and each setter writes only its
 * own field, so callers must keep the two forms consistent. Instances sort newest first by
 * fechaAlta, and serialization includes the inherited fields because the superclass is
 * Serializable too.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;
import java.util.Date;

public class TutoriaDomain extends TutoriaPreguntaDomain implements Serializable, Comparable<TutoriaDomain>
{
	private static final long serialVersionUID = 5991020681541879503L;
	
	long idTutoria;
	/**
	 * Starts as an empty AlumnoDomain, so getAlumno returns a non-null object unless
	 * setAlumno(null) is called.
	 */
	AlumnoDomain alumno = new AlumnoDomain();
	/**
	 * Serializing a tutoring requires the referenced CursoAcademico and AlumnoDomain objects, when
	 * non-null, to be Serializable, otherwise writeObject throws NotSerializableException.
	 */
	CursoAcademico cursoAcademico;
	String codUsuarioProfesor;
	String codAsignatura;
	String codEstudio;

	String nombreAsignatura;
	String nombreProfesor;
	
	/**
	 * Creation moment is stored as a Date and as separate text date and time; nothing parses one
	 * into the other.
	 */
	String fechaAltaAscii;
	Date fechaAlta;
	String horaAltaAscii;
	
	String fechaRespuestaAscii;
	String horaRespuestaAscii;
	Date fechaRespuesta;
	
	/**
	 * Only the answer modification has a text form here, with no matching Date field.
	 */
	String fechaModificacionRespuestaAscii;
	
	boolean enabledAlumno;
	boolean enabledProfesor;
	
	//El path del material adjunto a una pregunta
	String pathMaterialPregunta;
	
	// El texto de la respuesta y el path del material
	String textoRespuesta;
	String pathMaterialRespuesta;
	

	/**
	 * The read flag and the text stamp of when the answer was read are set independently.
	 */
	boolean respuestaLeida;
	String fechaRespuestaLeidaAscci;
	
	boolean aluAPdi;
	
	/**
	 * Not used by compareTo, which sorts by fechaAlta only.
	 */
	Date fechaUltimaOperacion;
	
	public AlumnoDomain getAlumno()
	{
		return alumno;
	}
	public void setAlumno(AlumnoDomain alumno)
	{
		this.alumno = alumno;
	}
	public long getIdTutoria() {
		return idTutoria;
	}
	public void setIdTutoria(long idTutoria) {
		this.idTutoria = idTutoria;
	}
	public String getCodEstudio() {
		return codEstudio;
	}
	public void setCodEstudio(String codEstudio) {
		this.codEstudio = codEstudio;
	}
	public String getCodUsuarioProfesor() {
		return codUsuarioProfesor;
	}
	public void setCodUsuarioProfesor(String codUsuarioProfesor) {
		this.codUsuarioProfesor = codUsuarioProfesor;
	}
	public CursoAcademico getCursoAcademico() {
		return cursoAcademico;
	}
	/**
	 * The argument is stored as given; passing null clears the course.
	 */
	public void setCursoAcademico(CursoAcademico caca) {
		this.cursoAcademico = caca;
	}
	public String getCodAsignatura() {
		return codAsignatura;
	}
	public void setCodAsignatura(String codAsignatura) {
		this.codAsignatura = codAsignatura;
	}
	public String getNombreAsignatura() {
		return nombreAsignatura;
	}
	public void setNombreAsignatura(String nombreAsignatura) {
		this.nombreAsignatura = nombreAsignatura;
	}
	public String getNombreProfesor() {
		return nombreProfesor;
	}
	public void setNombreProfesor(String nombreProfesor) {
		this.nombreProfesor = nombreProfesor;
	}
	public String getFechaAltaAscii() {
		return fechaAltaAscii;
	}
	public void setFechaAltaAscii(String fechaAltaAscii) {
		this.fechaAltaAscii = fechaAltaAscii;
	}
	public String getHoraAltaAscii() {
		return horaAltaAscii;
	}
	public void setHoraAltaAscii(String horaAltaAscii) {
		this.horaAltaAscii = horaAltaAscii;
	}
	public Date getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public boolean isEnabledAlumno() {
		return enabledAlumno;
	}
	public void setEnabledAlumno(boolean enabledAlumno) {
		this.enabledAlumno = enabledAlumno;
	}
	public boolean isEnabledProfesor() {
		return enabledProfesor;
	}
	public void setEnabledProfesor(boolean enabledProfesor) {
		this.enabledProfesor = enabledProfesor;
	}
	public String getPathMaterialPregunta() {
		return pathMaterialPregunta;
	}
	public void setPathMaterialPregunta(String pathMaterialPregunta) {
		this.pathMaterialPregunta = pathMaterialPregunta;
	}
	public String getFechaRespuestaAscii() {
		return fechaRespuestaAscii;
	}
	public void setFechaRespuestaAscii(String fechaRespuestaAscii) {
		this.fechaRespuestaAscii = fechaRespuestaAscii;
	}
	public String getHoraRespuestaAscii() {
		return horaRespuestaAscii;
	}
	public void setHoraRespuestaAscii(String horaRespuestaAscii) {
		this.horaRespuestaAscii = horaRespuestaAscii;
	}
	public Date getFechaRespuesta() {
		return fechaRespuesta;
	}
	public void setFechaRespuesta(Date fechaRespuesta) {
		this.fechaRespuesta = fechaRespuesta;
	}
	public String getTextoRespuesta() {
		return textoRespuesta;
	}
	public void setTextoRespuesta(String textoRespuesta) {
		this.textoRespuesta = textoRespuesta;
	}
	public String getPathMaterialRespuesta() {
		return pathMaterialRespuesta;
	}
	public void setPathMaterialRespuesta(String pathMaterialRespuesta) {
		this.pathMaterialRespuesta = pathMaterialRespuesta;
	}
	public String getFechaModificacionRespuestaAscii() {
		return fechaModificacionRespuestaAscii;
	}
	public void setFechaModificacionRespuestaAscii(
			String fechaModificacionRespuestaAscii) {
		this.fechaModificacionRespuestaAscii = fechaModificacionRespuestaAscii;
	}
	public boolean isRespuestaLeida() {
		return respuestaLeida;
	}
	public void setRespuestaLeida(boolean respuestaLeida) {
		this.respuestaLeida = respuestaLeida;
	}
	public String getFechaRespuestaLeidaAscci() {
		return fechaRespuestaLeidaAscci;
	}
	public void setFechaRespuestaLeidaAscci(String fechaRespuestaLeidaAscci) {
		this.fechaRespuestaLeidaAscci = fechaRespuestaLeidaAscci;
	}
	public boolean isAluAPdi() {
		return aluAPdi;
	}
	public void setAluAPdi(boolean aluAPdi) {
		this.aluAPdi = aluAPdi;
	}

	/**
	 * Flag declared apart from the others; setPendiente stores its marcada argument here.
	 */
	boolean pendiente;

	public boolean isPendiente() {
		return pendiente;
	}
	
	public void setPendiente(boolean marcada) {
		this.pendiente = marcada;
	}
	
	
	/**
	 * Separate from enabledAlumno and enabledProfesor; no setter derives one from another.
	 */
	boolean enabled;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public Date getFechaUltimaOperacion() {
		return fechaUltimaOperacion;
	}
	public void setFechaUltimaOperacion(Date fechaUltimaOperacion) {
		this.fechaUltimaOperacion = fechaUltimaOperacion;
	}
	
	/**
	 * Compares the other tutoring's date against this one to get descending order: if this one was
	 * created later, the other date is earlier, the result is negative and this one sorts first.
	 * When either date is null the result is 0, treating the two as equal.
	 */
	@Override
	public int compareTo(TutoriaDomain another) 
	{
		//Queremos mostrar fecha descendente
	   if (this.getFechaAlta() != null && 
	       another.getFechaAlta() != null)
	     return another.getFechaAlta().compareTo(this.getFechaAlta());
	   else return 0;
	}
}
