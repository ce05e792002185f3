package es.ua.iua.android.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import es.ua.iua.android.R;
import es.ua.iua.android.model.data.CVAnunciosDataModel;
import es.ua.iua.android.model.data.CVAsignaturasDataModel;
import es.ua.iua.android.model.data.CVControlesDataModel;
import es.ua.iua.android.model.data.CVDataModel;
import es.ua.iua.android.model.data.CVEnlacesDataModel;
import es.ua.iua.android.model.data.CVExamenesDataModel;
import es.ua.iua.android.model.data.CVMaterialesDataModel;
import es.ua.iua.android.model.domain.AlumnoDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.DirectorioDomain;
import es.ua.iua.android.model.domain.HorarioDomain;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.model.domain.PerfilDomain.Perfil;
import es.ua.iua.android.model.domain.ProfesorDomain;
import es.ua.iua.android.model.domain.ResumenDocenciaDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;
import es.ua.iua.android.model.domain.TutoriaPreguntaDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.ServerException;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.view.async.ProgressInterruptedException;
import es.ua.iua.android.view.async.ProgressUpdater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Clase que ofrece los metodos necesarios para atender a las peticiones de las
 * clases de la capa de vista y manejar los datos a traves de las clases del 
 * modelo y el proxy
 */
public class CVModel {

    /** Caducidad predeterminada por defecto para las cache de horarios (7 días) */
    private static final long CADUCIDAD_CACHE_HORARIOS = 7*24*60*60*1000L;

    /** Idioma por defecto */
    WSParamLanguage lengua = WSParamLanguage.CASTELLANO;
    
    /** Datos de acceso del usuario actual */
    DatosPerfilDomain perfilActual = null;
    
    /** Constructor explícito para impedir instanciarlo desde fuera del paquete */ 
    CVModel() {
        // The language is read once when the object is built; limpiaDatos reads it again.
        lengua = PublicModel.getLengua();
    }
    
    /**
     * Devuelve el provider de la aplicación
     * 
     * @param context Contexto de la aplicación
     * @return Objeto accesor al provider
     */
    private CVDataModel getCVDataModel(Context context) {
        return CVDataModel.getInstance(context);
    }
    
    /**
     * Establece el perfil con el que operará la aplicación
     * 
     * @param perfil Datos del perfil a usar
     * @param context Contexto de la aplicación
     * @throws ModelException 
     */
    public void setPerfilActual(PerfilDomain perfil, Context context) throws ModelException {
        CVDataModel dataModel = getCVDataModel(context);
        // A stored user is reused so that its cached photo is kept; the data from perfil then
        // overwrites the rest.
        perfilActual = dataModel.getUsuario(perfil.getCodUsu());
        if(perfilActual == null) {
            perfilActual = new DatosPerfilDomain(perfil);
        } else {
            perfilActual.copiarPerfilDomain(perfil);
        }
        try {
            // The server data is loaded into perfilActual in place. If it fails, perfilActual has
            // already been replaced, without the server data.
            ProxyFactory.getInstance().getCVServicesClient().getDatosPerfil(lengua, perfilActual);
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al obtener los datos del perfil del servidor", 
                    excepcion);
        }
        // Se carga la foto del perfil y se guarda como cache si no está cargada todavía
        if(perfilActual.getFoto() == null) {
            perfilActual.setFoto(ProxyFactory.getInstance().getCVServicesClient().loadRemoteFoto(
                                                                    perfilActual.getPathFoto()));
            dataModel.setUsuario(perfilActual);
        }
    }

    /**
     * Devuelve los datos del perfil activo
     * 
     * @return Datos del perfil activo
     */
    public DatosPerfilDomain getPerfilActual() {
        return perfilActual;
    }

    /**
     * Carga la foto para el objeto establecido mediante el path
     * 
     * @param contacto Entrada del directorio
     * @return true si la foto se ha cargado y false en caso contrario
     * @throws ModelException
     */
    public boolean cargarFotoDirectorio(DirectorioDomain contacto) throws ModelException {
        if(contacto == null || contacto.getPathFoto() == null) {
            throw new ModelException("El contacto y la ruta a la foto no pueden ser nulos");
        }
        Bitmap foto = ProxyFactory.getInstance().getCVServicesClient().loadRemoteFoto(
                contacto.getPathFoto());
        boolean resultado = (foto != null);
        if(resultado) {
            contacto.setFoto(foto);
        }
        return resultado;
    }

    /**
     * Carga la foto para el alumno establecido mediante el path
     * 
     * @param alumno Entrada de la tabla de tutorias
     * @param context Contexto de la aplicación
     * @return true si la foto se ha cargado y false en caso contrario
     * @throws ModelException
     */
    public boolean cargarFotoAlumno(AlumnoDomain alumno, Context context) throws ModelException {
        boolean resultado = true;
        
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        CVDataModel dataModel = CVDataModel.getInstance(context);
        
        if(alumno.getPathFotoAlumno() != null) {
            // The local copy is checked first so that a photo already stored is not downloaded
            // again.
            AlumnoDomain alumnoBd = dataModel.getAlumno(alumno.getCodUsuarioAlumno());
            if(alumnoBd == null || alumnoBd.getFotoAlumno() == null) {
                Bitmap foto = ProxyFactory.getInstance().getCVServicesClient().
                        loadRemoteFoto(alumno.getPathFotoAlumno());
                if(foto != null) {
                    alumno.setFotoAlumno(foto);
                    // The student is saved only when a photo was obtained, so a failed download is
                    // tried again on the next call.
                    dataModel.setAlumno(alumno);
                } else {
                    resultado = false;
                }
            } else {
                alumno.setFotoAlumno(alumnoBd.getFotoAlumno());
            }
        } else {
            // Without a photo path, the result is false and nothing is looked up or downloaded.
            resultado = false;
        }
        
        return resultado;
    }

    /**
     * Logueo del usuario en el sistema
     * 
     * @param email Correo electrónico del usuario
     * @param password Password para la verificación 
     * @return Lista de perfiles asociados al usuario
     * @throws ModelException
     * @throws LoginException si el usuario o el password no son validos
     */
    public List<PerfilDomain> getPerfiles(String email, String password) 
                                                    throws ModelException, LoginException {
        try {
            return ProxyFactory.getInstance().getCVServicesClient().
                    getPerfiles(lengua, email, password);
        } catch(ServerException serverException) {
            throw new LoginException("Usuario y/o password no validos");
        } catch (ProxyException proxyException) {
            throw new ModelException("Error en el acceso al servicio remoto", proxyException);
        }
    }
    
    /**
     * Consulta del resumen de la docencia para un curso del calendario de la UA
     * 
     * @param curso Curso del calendario de la UA
     * @return Lista de asignaturas
     * @throws ModelException
     */
    public List<ResumenDocenciaDomain> getResumenDocencia(CursoAcademico curso) 
                                                                        throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        try {
            return ProxyFactory.getInstance().getCVServicesClient().getResumenDocencia(lengua, 
                    perfilActual.getCodUsu(), perfilActual.getClave(), curso);
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al obtener el resumen de la docencia para el usuario", 
                    excepcion);
        }
    }
    
    /**
     * Clasifica los horarios que recibe como parámetros según la asignatura
     * 
     * @param horarios Lista de horarios de todas las asignaturas
     * @return Mapa con los horarios organizados por asignatura
     */
    public Map<String, List<HorarioDomain>> clasificaHorarios(List<HorarioDomain> horarios) {
        Map<String, List<HorarioDomain>> clasificados = new TreeMap<>();
        
        for(HorarioDomain horario: horarios) {
            String asignatura = horario.getNombreAsignatura();
            List<HorarioDomain> horariosAsignatura = clasificados.get(asignatura);
            if(horariosAsignatura == null) {
                horariosAsignatura = new ArrayList<>();
            }
            horariosAsignatura.add(horario);
            clasificados.put(asignatura, horariosAsignatura);
        }
        // Ordenamos los elementos de las listas con los horarios
        for(List<HorarioDomain> lista : clasificados.values()) {
            Collections.sort(lista);
        }
        
        return clasificados;
    }
    
    /**
     * Metodo para calcular la fecha en la semana seleccionada a partir 
     * del día de la semana de la lista de horario de una asignatura
     * 
     * @param fecha Fecha desde la que se tomara la semana
     * @param diaSemana Día de la semana
     * @return Fecha correspondiente al día de la semana de la semana
     */
    public Date obtenerDiaSemana(Date fecha, int diaSemana) {
        // The UA time zone is used so that the day of the week matches the one the timetable was
        // built in, whatever the zone of the device.
        Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());
        
        cal.setTime(fecha);
        int desplazamiento = 0; // Desplazamiento en días respecto a la fecha
        // The week is taken as Monday to Sunday, not the Calendar default of Sunday first, so a
        // Sunday date still belongs to the week that began six days earlier.
        switch(cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                desplazamiento = -6;
                break;
            case Calendar.MONDAY:
                desplazamiento = 0;
                break;
            case Calendar.TUESDAY:
                desplazamiento = -1;
                break;
            case Calendar.WEDNESDAY:
                desplazamiento = -2;
                break;
            case Calendar.THURSDAY:
                desplazamiento = -3;
                break;
            case Calendar.FRIDAY:
                desplazamiento = -4;
                break;
            case Calendar.SATURDAY:
                desplazamiento = -5;
                break;
        }
        // A diaSemana outside the Calendar.SUNDAY..SATURDAY constants adds nothing, so the result
        // is the Monday of the week.
        switch(diaSemana) {
            case Calendar.SUNDAY:
                desplazamiento += 6;
                break;
            case Calendar.MONDAY:
                desplazamiento += 0;
                break;
            case Calendar.TUESDAY:
                desplazamiento += 1;
                break;
            case Calendar.WEDNESDAY:
                desplazamiento += 2;
                break;
            case Calendar.THURSDAY:
                desplazamiento += 3;
                break;
            case Calendar.FRIDAY:
                desplazamiento += 4;
                break;
            case Calendar.SATURDAY:
                desplazamiento += 5;
                break;
        }
        // The first switch moves the date back to the Monday of its week, taking Sunday as the
        // last day (Sunday goes back 6). The second moves forward to the requested day, again with
        // Sunday as offset 6. For example, Wednesday with diaSemana = Calendar.FRIDAY gives -2 + 4
        // = +2 days. The time of day of fecha is kept.
        cal.add(Calendar.DAY_OF_MONTH, desplazamiento);

        return cal.getTime();
    }
 
    /**
     * Expande una lista de horario semanal en una lista de días expandida
     * 
     * @param horarios Horario semanal
     * @param fechaInicioConsulta Fecha de inicio de la consulta
     * @param fechaFinConsulta Fecha de fin de la consulta
     * @return Mapa indexado por día con la lista ordenada de entradas del horario
     */
    public Map<String, List<HorarioDomain>> filtraHorarios(List<HorarioDomain> horarios, 
                                     Date fechaInicioConsulta, Date fechaFinConsulta) {
        
        Map<String, List<HorarioDomain>> clasificados = new TreeMap<>();
        
        // SimpleDateFormat is made per call because instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(PublicModel.getZonaHorariaUA());
        Calendar cal = Calendar.getInstance(PublicModel.getZonaHorariaUA());

        for(HorarioDomain horario: horarios) {
            //-- Calculamos el rango válido del horario restringido a la consulta
            cal.setTime(horario.getFechaIni());
            // Both HOUR_OF_DAY and HOUR are cleared so that no hour field is left to rebuild the
            // time; the result is midnight in the UA zone.
            cal.clear(Calendar.HOUR_OF_DAY);
            cal.clear(Calendar.HOUR);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);
            Date fechaIniRango = cal.getTime();
            cal.setTime(horario.getFechaFin());
            cal.clear(Calendar.HOUR_OF_DAY);
            cal.clear(Calendar.HOUR);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);
            // The end of the range is moved to midnight of the following day, so the whole last
            // day of the timetable is included in the comparisons that follow, which exclude the
            // end.
            cal.add(Calendar.DATE, 1);
            Date fechaFinRango = cal.getTime();
            //---  Ajustamos el rango válido restringido como mucho a los límites de la consulta
            Date fechaInicio = fechaInicioConsulta;
            if(fechaInicio.before(fechaIniRango)) {
                fechaInicio = fechaIniRango;
            }
            Date fechaFin = fechaFinConsulta;
            if(fechaFin.after(fechaFinRango)) {
                fechaFin = fechaFinRango;
            }
            // When the timetable and the query do not overlap, this entry adds nothing to the map.
            if(fechaInicio.before(fechaFin)) {
                //--- Obtenemos el primer día válido
                cal.setTime(obtenerDiaSemana(fechaInicio, horario.getCodDiaSemana()));
                cal.set(Calendar.HOUR_OF_DAY, horario.getHoraIni());
                cal.set(Calendar.MINUTE, horario.getMinutoIni());
                if(cal.getTime().before(fechaInicio)) {
                    cal.add(Calendar.DAY_OF_MONTH, 7);
                }
                // Añadimos la entrada de horario a todos los días desde el primero hasta la fecha 
                // fin de la consulta
                while(cal.getTime().before(fechaFin)) {
                    // Map keys are yyyy/MM/dd in the UA zone, so the TreeMap orders them by date
                    // as text.
                    String fecha = sdf.format(cal.getTime());
                    List<HorarioDomain> horariosFecha = clasificados.get(fecha);
                    if(horariosFecha == null) {
                        horariosFecha = new ArrayList<>();
                    }
                    horariosFecha.add(horario);
                    // One entry may appear under many dates; the same object is shared by all of
                    // those lists.
                    clasificados.put(fecha, horariosFecha);
                    cal.add(Calendar.DAY_OF_MONTH, 7);
                }
            }
        }
        // Ordenamos los elementos de las listas con los horarios
        for(List<HorarioDomain> lista : clasificados.values()) {
            Collections.sort(lista);
        }
        
        return clasificados;
    }
    
    /**
     * Consulta del horario de la semana para un curso del calendario de la UA
     * 
     * @param curso Curso del calendario de la UA
     * @param context Contexto de la aplicación
     * @return Lista de horarios almacenados para el usuario y el curso
     * @throws ModelException
     */
    public List<HorarioDomain> getHorarios(CursoAcademico curso, Context context) 
                                                                    throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        CVDataModel dataModel = getCVDataModel(context);
        List<HorarioDomain> horarios = dataModel.getHorarios(perfilActual.getCodUsu(), curso);
        return horarios;
    }

    /**
     * Comprueba si hay caché vigente para los horarios
     * 
     * @param curso Curso del calendario de la UA
     * @param context Contexto de la aplicación
     * @return true si la caché de horarios no ha caducado
     * @throws ModelException
     */
    public boolean hayCacheHorarios(CursoAcademico curso, Context context) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }

        String codusu = perfilActual.getCodUsu();

        long ultimaActualizacion = ModelFactory.getInstance().getConfigModel(context).getUltimaActualizacionHorarios(
                codusu, curso);
        // La caché es válida si no ha pasado el tiempo de caducidad desde la última actualización
        if(System.currentTimeMillis() < ultimaActualizacion + CADUCIDAD_CACHE_HORARIOS) {
            return true;
        } else {
            return false;
        }
            
    }
    
    /**
     * Descarga el horario de la semana para un curso del calendario de la UA y lo guarda
     * 
     * @param curso Curso del calendario de la UA
     * @param context Contexto de la aplicación
     * @return Lista de horarios descargados
     * @throws ModelException
     */
    public List<HorarioDomain> actualizarHorarios(CursoAcademico curso, Context context) 
                                                                    throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        List<HorarioDomain> horarios = null;
        
        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        // Only the PDI and ALUMNO profiles have a timetable query; any other profile leaves
        // horarios null and ends in the exception below.
        switch(perfilActual.getPerfil()) {
            case PDI:
                try {
                    horarios = ProxyFactory.getInstance().getCVServicesClient().getHorarioProf(
                            lengua, codusu, password, curso);
                } catch (ProxyException excepcion) {
                    throw new ModelException("Error al obtener horarios", excepcion);
                }
                break;
            case ALUMNO:
                String codest = perfilActual.getCodEst();
                String codexp = perfilActual.getCodExp();
                try {
                    horarios = ProxyFactory.getInstance().getCVServicesClient().getHorarioAlu(lengua,
                            codusu, password, curso, codest, codexp);
                } catch (ProxyException excepcion) {
                    throw new ModelException("Error al obtener horarios", excepcion);
                }
                break;
        }
        // This also fires if the server returns null for a valid profile.
        if(horarios == null) {
            throw new ModelException("No se puede consultar el horario para este perfil");
        }
        
        CVDataModel dataModel = getCVDataModel(context);
        dataModel.setHorarios(horarios, perfilActual.getCodUsu(), curso);
        
        // The update time is stored only after the timetables have been saved, so a failure in the
        // download leaves the old cache date and the cache is seen as expired.
        ModelFactory.getInstance().getConfigModel(context).setUltimaActualizacionHorarios(
                            System.currentTimeMillis(), codusu, curso);
        return horarios;
    }
    
    /**
     * Procesa la lista de tutorías para completar los datos para facilitar el manejo de los datos
     * 
     * @param tutorias Lista de tutorias descargadas del servidor remoto
     */
    private void procesaTutorias(List<TutoriaDomain> tutorias) {
        boolean profesor;
        if(perfilActual.getPerfil() == Perfil.PDI) {
            profesor = true;
        } else {
            profesor = false;
        }
        // Ahora se determina si la tutoría es pendiente o no
        for(TutoriaDomain tutoria: tutorias) {
            // A tutorial is pending for a teacher while it has no answer, and for a student when
            // it has an answer that has not been read.
            if((profesor && tutoria.getFechaRespuesta() == null) ||
                     (!profesor && 
                      !tutoria.isRespuestaLeida() && 
                      tutoria.getFechaRespuesta() != null
                     )) {
                tutoria.setPendiente(true);
            } else {
                tutoria.setPendiente(false);
            }
            // A tutorial is enabled only if isAluAPdi is true. For a teacher it also needs the
            // teacher flag and either the student flag or an answer; for a student, the student
            // flag alone is enough.
            tutoria.setEnabled(((profesor && 
                                tutoria.isEnabledProfesor() &&
                                (tutoria.isEnabledAlumno() || tutoria.getFechaRespuesta() != null)) || 
                               (!profesor && tutoria.isEnabledAlumno())) && tutoria.isAluAPdi()
                              );
            // Se define la fecha de ordenación de la tutoría
            Date ultima = tutoria.getFechaAlta();
            if(tutoria.getFechaRespuesta() != null) {
                ultima = tutoria.getFechaRespuesta();
            }
            tutoria.setFechaUltimaOperacion(ultima);
        }
    }
    
    /**
     * Consulta de las tutorías almacenadas para un curso del calendario de la UA
     * 
     * @param curso Curso del calendario de la UA
     * @param soloPendientes Indica si solo se quieren las tutoría pendientes de gestión
     * @param context Contexto de la aplicación
     * @return Cursor con las tutorías
     * @throws ModelException
     */
    public Cursor getTutorias(CursoAcademico curso, boolean soloPendientes, Context context) 
                                                                    throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        CVDataModel dataModel = CVDataModel.getInstance(context);
        
        Cursor listaTutorias = dataModel.getTutorias(perfilActual.getCodUsu(), curso, soloPendientes);

        return listaTutorias;
    }
    
    /**
     * Consulta de la información de una tutoria concreta
     * 
     * @param idTutoria Identificador de la tutoría seleccionada
     * @param context Contexto de la aplicación
     * @return Datos de la tutoría
     * @throws ModelException
     */
    public TutoriaDomain getTutoria(long idTutoria, Context context) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No hay ningun usuario logueado");
        }
        CVDataModel dataModel = CVDataModel.getInstance(context);
        TutoriaDomain tutoria = dataModel.getTutoria(idTutoria, perfilActual.getCodUsu());
        
        // The stored student replaces the one in the tutorial only when a photo path exists and
        // that student is stored.
        if(tutoria.getAlumno().getPathFotoAlumno() != null) {
            AlumnoDomain alumno = dataModel.getAlumno(tutoria.getAlumno().getCodUsuarioAlumno());
            if(alumno != null) {
                tutoria.setAlumno(alumno);
            }
        }
        
        return tutoria;
    }
    
    /**
     * Descarga del listado de tutorías para el curso academico del calendario de la UA
     * 
     * @param curso Curso del calendario de la UA
     * @param context Contexto de la aplicación
     * @return true si se ha guardado alguna tutoría nueva o modificada
     * @throws ModelException
     */
    public boolean actualizarTutorias(CursoAcademico curso, Context context) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }

        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        Perfil perfil = perfilActual.getPerfil();

        try {
            CVDataModel dataModel = CVDataModel.getInstance(context);
            // Obtenemos la fecha de la última tutoría cargada
            Date fechaInicial = dataModel.getFechaUltimaTutoria(codusu, curso);
            List<TutoriaDomain> tutorias = ProxyFactory.getInstance().
                 getCVServicesClient().getTutorias(lengua, codusu, password, curso, perfil,
                                                    fechaInicial);
            // Ahora se actualizan los datos y se devuelve el indicador de si ha habido
            // cambios o todo es igual que lo que se tenia antes
            boolean resultado;
            // An empty or null list counts as no change and writes nothing.
            if(tutorias != null && tutorias.size() > 0) {
                procesaTutorias(tutorias);
                int numero = dataModel.setTutorias(tutorias, perfilActual.getCodUsu());
                // The result is true only if the data model reports at least one tutorial saved.
                resultado = (numero > 0);
            } else {
                resultado = false;
            }
            return resultado;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al obtener listado de tutorias", excepcion);
        }        
    }

    /**
     * Devuelve el listado de profesores asociados al usuario para un curso
     * 
     * @param curso Curso del calendario de la UA
     * @return Lista de profesores
     * @throws ModelException
     */
    public List<ProfesorDomain> getProfesores(CursoAcademico curso) throws ModelException{
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        // The teacher list is kept per course in perfilActual, and it is downloaded only the first
        // time for each course.
        List<ProfesorDomain> profesores = perfilActual.getProfesores(curso);
        if(profesores == null) {
            profesores = actualizaProfesores(curso);
        }
        return profesores;
    }
    
    /**
     * Descarga el listado de profesores asociados al usuario para un curso
     * 
     * @param curso Curso del calendario de la UA
     * @return Lista de profesores
     * @throws ModelException
     */
    public List<ProfesorDomain> actualizaProfesores(CursoAcademico curso) throws ModelException{
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }

        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        String codest = perfilActual.getCodEst();
        String codexp = perfilActual.getCodExp(); 

        try {
            List<ProfesorDomain> profesores = ProxyFactory.getInstance().getCVServicesClient().
                                        getProfesores(lengua, codusu, password, curso, codest, codexp);
            perfilActual.setProfesores(profesores, curso);
            return profesores;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al obtener listado de profesores", excepcion);
        }
    }

    /**
     * Borrado de la tutoria seleccionada
     * 
     * @param tutoria Tutoria
     * @param context Contexto de la aplicación
     * @return true si la tutoría se ha borrado
     * @throws ModelException
     */
    public boolean borrarTutoria(TutoriaDomain tutoria, Context context) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        
        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        
        try {
            boolean resultado = ProxyFactory.getInstance().getCVServicesClient().
                                borraTutoria(lengua, codusu, password, tutoria.getIdTutoria(),
                                                perfilActual);
            if(resultado) {
                // After a successful delete on the server, the local tutorial is kept but
                // disabled.
                tutoria.setEnabled(false);
                CVDataModel dataModel = CVDataModel.getInstance(context);
                dataModel.setTutoria(tutoria, perfilActual.getCodUsu());
            }
            return resultado;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al crear la tutor\u2019a", excepcion); 
        }
    }
    
    /**
     * Registra una pregunta en una titoria
     * 
     * @param tutoria Datos de la tutoria a registrar
     * @return true si la tutoría se ha creado
     * @throws ModelException
     */
    public boolean crearTutoria(TutoriaPreguntaDomain tutoria) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        
        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        
        try {
            boolean resultado = ProxyFactory.getInstance().getCVServicesClient().
                                creaTutoria(lengua, codusu, password, tutoria);
            return resultado;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al crear la tutor\u2019a", excepcion); 
        }
    }
    
    /**
     * Registra la respuesta a una tutoria y la guarda en la base de datos
     * 
     * @param tutoria Datos de la tutoria a responder
     * @param context Contexto de la aplicación
     * @return true si la respuesta se ha registrado
     * @throws ModelException
     */
    public boolean responderTutoria(TutoriaDomain tutoria, Context context) throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        
        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        
        try {
            boolean resultado = ProxyFactory.getInstance().getCVServicesClient().
                                respondeTutoria(lengua, codusu, password, tutoria.getIdTutoria(), 
                                        tutoria.getTextoRespuesta());
            if(resultado) {
                tutoria.setPendiente(false);
                CVDataModel dataModel = CVDataModel.getInstance(context);
                dataModel.setTutoria(tutoria, perfilActual.getCodUsu());
            }
            return resultado;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al responder la tutor\u2019a", excepcion); 
        }
    }
    
    /**
     * Marca una tutoria como leida
     * 
     * @param tutoria Datos de la tutoria a marcar
     * @param context Contexto de la aplicación
     * @return true si la tutoría se ha marcado como leida
     * @throws ModelException
     */
    public boolean marcarTutoriaLeida(TutoriaDomain tutoria, Context context) 
                                        throws ModelException {
        if(perfilActual == null) {
            throw new ModelException("No se ha logueado en el sistema");
        }
        // Only a student can mark a tutorial as read, since for students pending means an answer
        // that has not been read.
        if(perfilActual.getPerfil() != Perfil.ALUMNO) {
            throw new ModelException("Solo se puede marcar como leida para los alumnos");
        }
        
        String codusu = perfilActual.getCodUsu();
        String password = perfilActual.getClave();
        
        try {
            boolean resultado = ProxyFactory.getInstance().getCVServicesClient().
                                        marcaTutoriaLeida(lengua, codusu, password, 
                                                tutoria.getIdTutoria(), true);
            if(resultado) {
                tutoria.setPendiente(false);
                CVDataModel dataModel = CVDataModel.getInstance(context);
                dataModel.setTutoria(tutoria, perfilActual.getCodUsu());
            }
            return resultado;
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al responder la tutor\u2019a", excepcion); 
        }
    }
    
    /**
     * Crea una clasificación del directorio por símbolo de la inicial 
     * 
     * @param contactos Listado en bruto de todos los contactos
     * @return Mapa clasificado por iniciales
     */
    private Map<String, List<DirectorioDomain>> clasificaDirectorio(List<DirectorioDomain> contactos) {
        Map<String, List<DirectorioDomain>> clasificados = new TreeMap<>();
        
        for(DirectorioDomain contacto: contactos) {
            // The key is the first character of the first surname after trimming. The TreeMap
            // keeps the keys in character order.
            String indice = contacto.getApellido1().trim().substring(0, 1);
            List<DirectorioDomain> contactosIndice = clasificados.get(indice);
            if(contactosIndice == null) {
                contactosIndice = new ArrayList<>();
            }
            contactosIndice.add(contacto);
            clasificados.put(indice, contactosIndice);
        }
        // Ordenamos los elementos de las listas con los contactos
        for(List<DirectorioDomain> lista : clasificados.values()) {
            Collections.sort(lista);
        }
        
        return clasificados;
    }
    
    /**
     * Reemplaza los caracteres que entran en conflicto por sus equivalentes
     * a codificación URL
     * 
     * @param cad Cadena original
     * @return Cadena procesada
     */
    private String procesaQueryString (String cad) {
        String original = " \u2021\u02c6\u0160\u017d\ufffd\u2018\u2019\u201c\u2022\u2014\u02dc\u0161\u0153\ufffdu\u2013\u00e7\u00cb\u20ac\u0192\u00e9\u00e8\u00ea\u00ed\u00ec\u00ee\u00f1\u2026\u00f2\u00f4\u2020";
        String ascii =   "%aaaeeeiiiooouuunAAAEEEIIIOOOUUU";

        // Each character of original is replaced by the character at the same position in ascii,
        // one after another. The first pair turns spaces into '%'.
        for (int i=0; i<original.length(); i++) {
            cad = cad.replace(original.charAt(i), ascii.charAt(i));
        }
        return cad;
    }
    
    /**
     * Método para realizar las consultas al directorio de la UA
     * 
     * @param busqueda Path de búsqueda 
     * @return Listado indexado con los datos de los contactos 
     * @throws ModelException 
     */
    public Map<String, List<DirectorioDomain>> getDirectorio(String busqueda) throws ModelException {
        try {
            List<DirectorioDomain> contactos = ProxyFactory.getInstance().getCVServicesClient().
                                    getDirectorio(lengua, procesaQueryString(busqueda));
            return clasificaDirectorio(contactos);
        } catch (ProxyException excepcion) {
            throw new ModelException("Error al acceder al directorio", excepcion);
        }
    }

    /**
     * Obtiene el número de tutorías almacenadas
     * 
     * @param context Contexto de la aplicación
     * @param curso Curso del que se quieren conocer el número de tutorías
     * @param soloPendientes Indica si solo se quieren contar las tutorías pendientes
     * @return Número de tutorías
     */
    public int getNumeroTutorias(Context context, CursoAcademico curso, boolean soloPendientes) {
        CVDataModel dataModel = CVDataModel.getInstance(context);
        return dataModel.getNumeroTutorias(perfilActual.getCodUsu(), curso, soloPendientes);
    }

    /**
     * Borra todos los datos del modelo
     * 
     * @param context Contexto de la aplicación
     * @param updater Manejador para notificar el progreso de la operación
     * @throws ProgressInterruptedException 
     */
    public void limpiaDatos(Context context, ProgressUpdater updater)
                                        throws ProgressInterruptedException {
        CVDataModel model = CVDataModel.getInstance(context);
        // The language is read again, so later calls to the server use the current setting.
        lengua = PublicModel.getLengua();
        
        updater.updateProgress(R.string.startup_ActualizandoIdioma, 0);
        // Each step checks for cancellation, so a cancelled cleanup leaves only some of the tables
        // cleared. Each of the ten clears advances the bar by a tenth of the maximum.
        updater.haltIfCancelled();
        model.clearAlumnos();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        model.clearUsuarios();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        model.clearTutorias();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        model.clearHorarios();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        
        CVAnunciosDataModel.getInstance(context).clearAnuncios();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        CVAsignaturasDataModel.getInstance(context).clearAsignaturas();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        CVExamenesDataModel.getInstance(context).clearExamenes();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        CVMaterialesDataModel.getInstance(context).clearMateriales();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        CVEnlacesDataModel.getInstance(context).clearEnlaces();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
        CVControlesDataModel.getInstance(context).clearControles();
        updater.updateProgress(R.string.startup_ActualizandoIdioma, updater.getMax()/10);
        updater.haltIfCancelled();
    }
}
