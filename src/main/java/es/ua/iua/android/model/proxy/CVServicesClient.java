package es.ua.iua.android.model.proxy;

import android.graphics.Bitmap;
import android.text.TextUtils;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.DirectorioDomain;
import es.ua.iua.android.model.domain.HorarioDomain;
import es.ua.iua.android.model.domain.PerfilDomain;
import es.ua.iua.android.model.domain.ProfesorDomain;
import es.ua.iua.android.model.domain.ResumenDocenciaDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;
import es.ua.iua.android.model.domain.TutoriaPreguntaDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.DatosPerfilParser;
import es.ua.iua.android.model.proxy.parser.DirectorioParser;
import es.ua.iua.android.model.proxy.parser.GenericParser;
import es.ua.iua.android.model.proxy.parser.HorarioParser;
import es.ua.iua.android.model.proxy.parser.PerfilParser;
import es.ua.iua.android.model.proxy.parser.ProfesorParser;
import es.ua.iua.android.model.proxy.parser.ResumenDocenciaParser;
import es.ua.iua.android.model.proxy.parser.TutoriaParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Client for the university SOAP web services, built on WebClient. Every call builds the envelope
 * by hand, posts it with a SOAPAction of namespace + "/" + action, and passes the raw response to
 * a parser. The action string also names the body element, so it must match the service operation
 * exactly.
 */
public class CVServicesClient extends WebClient {
	
	/**
	 * Prefix for photo paths that are not absolute URLs; see loadRemoteFoto.
	 */
	public static final String URL_FOTOS = "https://photos.example";
					
	/**
	 * Genera instancia
	 */
	CVServicesClient() {
		// The constructor is package-private, so instances can only be created from within this
		// package.
		super();
	}
	
	/**
	 * Escapa los caracteres especiales de XML de un valor que se
	 * inserta en el mensaje SOAP (null se mantiene como null)
	 * 
	 * @param valor Valor a escapar
	 * @return Valor escapado
	 */
	private static String escapeXml(String valor) {
		// TextUtils.htmlEncode turns <, >, &, ' and " into entities, so user text cannot break the
		// envelope structure. Java concatenation of a null result writes the literal text "null"
		// into the element.
		return valor == null ? null : TextUtils.htmlEncode(valor);
	}
	
	/**
	 * Obtiene los datos de un perfil (profesor)
	 * 
	 * @param lengua Idioma
	 * @param email Correo electrónico o login
	 * @param password Palabra de paso
	 * @return Datos del perfil
	 * @throws ProxyException en caso de error
	 */
	public List<PerfilDomain> getPerfiles(WSParamLanguage lengua, 
	                                      String email,
	                                      String password) throws ProxyException {		
		
		// Used as the body element name and as the suffix of the SOAPAction; both must name the
		// same operation.
		String action = "wsperfiles";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsControlAcceso()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pemail>"+escapeXml(email)+"</pemail>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsControlAcceso()+
									"/"+action;
		
		// The nonce is the current time in milliseconds, so each login URL is different and a
		// cache keyed on the URL cannot return an earlier profile response.
		String content = super.sendSoap(ConfigProxy.getUrlWsControlAcceso()+
				"?nonce="+System.currentTimeMillis(), 
				soapAction, soap);
		
		
		// Parsea la respuesta
		return new PerfilParser().parseData(content);
	}
	
	/**
	 * Obtiene el horario de un profesor
	 * 
	 * @param lengua Idioma
	 * @param codusu Código del profesor 
	 * @param password Palabra de paso
	 * @param curso Curso académico
	 * @return Horario de un profesor
	 * @throws ProxyException en caso de error
	 */
	public List<HorarioDomain> getHorarioProf(WSParamLanguage lengua, 
	                                          String codusu,
	                                          String password,
	                                          CursoAcademico curso) throws ProxyException {
		
		
		// The teacher timetable is served by the Profesores service, not GestionDocente; the
		// namespace and the URL must come from the same service.
		String action = "wshorarioprof";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsProfesores()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pcurso>"+curso.toString()+"</pcurso>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		

		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsProfesores()+
									"/"+action;
		
		// No nonce is added here, so repeated requests go to the same URL.
		String content = super.sendSoap(ConfigProxy.getUrlWsProfesores(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return new HorarioParser(false).parseData(content);
	}
	
	/**
	 * Obtiene el horario de un alumno
	 * 
	 * @param lengua Idioma
	 * @param codusu Código del alumno 
	 * @param password Palabra de paso
	 * @param curso Curso académico
	 * @param codest Código de estudio
	 * @param codexp Código del expediente del alumno
	 * @return Horario de un alumno
	 * @throws ProxyException en caso de error
	 */
	public List<HorarioDomain> getHorarioAlu(WSParamLanguage lengua, 
	                                         String codusu,
	                                         String password,
	                                         CursoAcademico curso,
	                                         String codest,
	                                         String codexp) throws ProxyException {
		
		
		// The student timetable also sends the study code and the record code, and goes to the
		// GestionDocente service.
		String action = "wshorarioalu";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsGestionDocente()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pcurso>"+curso.toString()+"</pcurso>\n" +
				"     <pcodest>"+codest+"</pcodest>\n" +
				"     <pcodexp>"+codexp+"</pcodexp>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		

		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsGestionDocente()+
									"/"+action;
		
		// This parser gets true, while the teacher timetable gets false. Its parsing differs
		// between the two calls.
		String content = super.sendSoap(ConfigProxy.getUrlWsGestionDocente(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return new HorarioParser(true).parseData(content);
	}
		
	/**
	 * Obtiene un listado de Tutorías
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de usuario
	 * @param password Palabra de paso
	 * @param curso Curso académico
	 * @param perfil Rol con el que se conecta
	 * @param fecha Fecha en que vence el listado del curso académico
	 * @return Lista de tutorías
	 * @throws ProxyException en caso de error
	 */
	public List<TutoriaDomain> getTutorias(WSParamLanguage lengua, 
	                                       String codusu,
	                                       String password,
	                                       CursoAcademico curso,
	                                       PerfilDomain.Perfil perfil,
	                                       Date fecha) throws ProxyException {
		
		// All tutoring operations share the Docencia namespace and URL.
		String action = "wstutorias";
		
		// Genera la fecha como cadena
		String cadFecha;
		// A null date is sent as an empty pfecha element rather than leaving the element out.
		if (fecha != null) {
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// The pattern gives a zero-padded day and month and a four-digit year, separated by
			// slashes.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// The date is formatted in the university's time zone, so the calendar day sent does
			// not depend on the device's time zone.
			sdf.setTimeZone(PublicModel.getZonaHorariaUA());
			cadFecha = sdf.format(fecha);
		} else {
			// An empty element tells the service no date limit was given.
			cadFecha = "";
		}
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsDocencia()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pcurso>"+curso.toString()+"</pcurso>\n" +
				"     <pperfil>"+perfil.toString()+"</pperfil>\n" +
				"     <pfecha>"+cadFecha+"</pfecha>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		

		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsDocencia()+
									"/"+action;
		
		// The tutoring list comes back as XML and is parsed into TutoriaDomain items.
		String content = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return new TutoriaParser().parseData(content);
	}
	
	/**
	 * Crea una tutoría
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de usuario
	 * @param password Palabra de paso
	 * @param prg Datos con la nueva tutoría
	 * @return Si la operación ha sido correcta o no
	 * @throws ProxyException en caso de error
	 */
	public boolean creaTutoria(WSParamLanguage lengua, 
	                           String codusu, 
	                           String password,
	                           TutoriaPreguntaDomain prg) throws ProxyException {
		
		// Every free-text field of the question is escaped. The subject-teacher id is written as
		// it is.
		String action = "wscreatutoria";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsDocencia()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pidasiprof>"+prg.getIdAsignaturaProfesor()+"</pidasiprof>\n" +
				"     <ptitulotuto>"+escapeXml(prg.getTituloTutoria())+"</ptitulotuto>\n" +
				"     <pantecedentes>"+escapeXml(prg.getAntecedentes())+"</pantecedentes>\n" +
				"     <ptxtpregunta>"+escapeXml(prg.getTextoPregunta())+"</ptxtpregunta>\n" +
				"     <pobservaciones>"+escapeXml(prg.getObservaciones())+"</pobservaciones>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsDocencia()+
									"/"+action;
		
		// The result is read from the element named action + "Result", here wscreatutoriaResult.
		// Renaming the action also changes the element that is expected.
		String content = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return GenericParser.parseBooleanData(content, action+"Result");
	}
	
	/**
	 * Borra una tutoría
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de usuario
	 * @param password Palabra de paso
	 * @param idTutoria id de la tutoría a borrar
	 * @param perfil Perfil con el que se conecta
	 * @return Si la operación ha sido correcta o no
	 * @throws ProxyException en caso de error
	 */
	public boolean borraTutoria(WSParamLanguage lengua, 
	                           String codusu, 
	                           String password,
	                           long idTutoria,
	                           PerfilDomain perfil) throws ProxyException {
		
		// The profile is sent with perfil.getPerfil(), while getTutorias sends the enum's
		// toString().
		String action = "wsborratutoria";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsDocencia()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pidtuto>"+idTutoria+"</pidtuto>\n" +
				"     <pperfil>"+perfil.getPerfil()+"</pperfil>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsDocencia()+
									"/"+action;
		
		// Success is read from wsborratutoriaResult.
		String content = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return GenericParser.parseBooleanData(content, action+"Result");
	}
	
	/**
	 * Responde a una tutoría
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de usuario
	 * @param password Palabra de paso
	 * @param idTutoria id de la tutoría
	 * @param textoRespuesta Texto de la respuesta
	 * @return Si la operación ha sido correcta o no
	 * @throws ProxyException en caso de error
	 */
	public boolean respondeTutoria(WSParamLanguage lengua, 
	                               String codusu, 
	                               String password,
	                               long idTutoria,
	                               String textoRespuesta) throws ProxyException {
		
		// Only the reply text is escaped; the tutoring id is a long and needs no escaping.
		String action = "wsrespuestatutoria";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsDocencia()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pidtuto>"+idTutoria+"</pidtuto>\n" +
				"     <ptextrespuesta>"+escapeXml(textoRespuesta)+"</ptextrespuesta>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsDocencia()+
									"/"+action;
		
		// Success is read from wsrespuestatutoriaResult.
		String content = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return GenericParser.parseBooleanData(content, action+"Result");
	}
	
	/**
	 * Marca una tutoría como leida/no leida
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de usuario
	 * @param password Palabra de paso
	 * @param idTutoria id de la tutoría
	 * @param leida Leida o no
	 * @return Si la operación ha sido correcta o no
	 * @throws ProxyException en caso de error
	 */
	public boolean marcaTutoriaLeida(WSParamLanguage lengua, 
	                               String codusu, 
	                               String password,
	                               long idTutoria,
	                               boolean leida) throws ProxyException {
		
		// Read or unread is encoded as the single letter S or N, not as an XML boolean.
		String action = "wsrespuestatutorialeida";
		// true becomes S and false becomes N.
		String cadLeida = leida ? "S" : "N";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsDocencia()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pidtuto>"+idTutoria+"</pidtuto>\n" +
				"     <pleida>"+cadLeida+"</pleida>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsDocencia()+
									"/"+action;
		
		// Success is read from wsrespuestatutorialeidaResult.
		String content = super.sendSoap(ConfigProxy.getUrlWsDocencia(), 
										soapAction, soap);
		
		// Parsea la respuesta
		return GenericParser.parseBooleanData(content, action+"Result");
	}
	
	/**
	 * Obtiene datos del directorio universitario:
	 * 
	 * @param lengua Idioma
	 * @param texto Texto para realizar la búsqueda
	 * @return Lista de entradas del directorio
	 * @throws ProxyException en caso de error
	 */
	public List<DirectorioDomain> getDirectorio(WSParamLanguage lengua, 
	                                            String texto) 
	                                    throws ProxyException {
		
		// The directory search goes to the public general service and sends only the language and
		// the escaped text, with no service user or key.
		String action = "wsx500";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsGral()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <ptexto>"+escapeXml(texto)+"</ptexto>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsGral()+
									"/"+action;
		
		// The general service has its own URL and namespace, separate from the mobile services.
		String content = super.sendSoap(ConfigProxy.getUrlWsGral(), soapAction, soap);
		
		// Parsea la respuesta
		return new DirectorioParser().parseData(content);
	}
	
	/**
	 * Obtiene los datos de un perfil de profesor mediante
	 * su código de profesor.
	 * 
	 * @param lengua Idioma
	 * @param perfil Objeto perfil a cargar
	 * @throws ProxyException en caso de error
	 */
	public void getDatosPerfil(WSParamLanguage lengua,
	                           DatosPerfilDomain perfil) 
                                                throws ProxyException {
		
		// Login data is read from the passed profile, and the parser writes the results back into
		// that same object. The method returns nothing.
		String action = "wsdatosperfil";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsControlAcceso()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+perfil.getCodUsu()+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(perfil.getClave())+"</pclave>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";

		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsControlAcceso() + "/"
				+ action;
		// No nonce here, unlike getPerfiles on the same service.
		String content = super.sendSoap(ConfigProxy.getUrlWsControlAcceso(),
				soapAction, soap);

		// Parsea la respuesta
		new DatosPerfilParser(perfil).parseData(content);
	}
	
	/**
	 * Obtiene una lista de profesores con permiso de atención a CV
	 * 
	 * @param lengua Idioma
	 * @param codUsuario Código de usuario (CV)
	 * @param clave Clave (CV)
	 * @param curso Curso académico
	 * @param codEst Código del estudio del alumno que se conecta
	 * @param codExp Código del expediente del alumno que se conecta
	 * @return Lista de profesores
	 * @throws ProxyException en caso de error
	 */
	public List<ProfesorDomain> getProfesores(WSParamLanguage lengua,
	                                 String codUsuario,
	                                 String clave,
	                                 CursoAcademico curso,
	                                 String codEst,
	                                 String codExp) throws ProxyException {
		
		// Lists the teachers a student may contact. It needs the study code and record code of the
		// student who is connected.
		String action = "wsprofesorasignatura";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsProfesores()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codUsuario+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(clave)+"</pclave>\n" +
				"     <pcurso>"+curso.toString()+"</pcurso>\n" +
				"     <pcodest>"+codEst+"</pcodest>\n" +
				"     <pcodexp>"+codExp+"</pcodexp>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";

		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsProfesores()+
									"/"+action;
		
		
		// The Profesores service URL is used without a nonce.
		String content = super.sendSoap(ConfigProxy.getUrlWsProfesores(), 
										soapAction, soap);
		
						
		// Parsea la respuesta
		return new ProfesorParser().parseData(content);
	}
	
	/**
	 * Carga una foto situada en un servidor remoto. Si la URI
	 * comienza por http, entonces no le añade el prefijo URL_FOTOS
	 * 
	 * @param sUri URI de la foto
	 * @return Bitmap con la foto/null si no se pudo cargar
	 */
	public Bitmap loadRemoteFoto(String sUri) {
		// Returns null whenever WebClient reports a ProxyException, so callers must handle a
		// missing photo.
		Bitmap bitmap = null;
		try {
			// "http" also matches "https", so any absolute URL is used unchanged. sUri must not be
			// null, because a NullPointerException is not caught here.
			if (!sUri.startsWith("http")) {
				sUri = URL_FOTOS+sUri;
			}
			// Only ProxyException is caught; any other exception reaches the caller.
			bitmap = super.getBitmap(sUri);
		} catch (ProxyException e) {
			// The failure is swallowed and turned into a null result.
			bitmap = null;
		}
		// The result is either the decoded bitmap or null.
		return bitmap;
	}
	
	/**
	 * Obtiene un listado de horas clases impartidas en el curso actual
	 * agrupadas por asignatura
	 * 
	 * @param lengua Idioma
	 * @param codusu Código de profesor
	 * @param password Palabra de paso
	 * @param curso Curso académico
	 * @return Resumen de docencia por asignatura
	 * @throws ProxyException en caso de error
	 */
	public List<ResumenDocenciaDomain> getResumenDocencia(WSParamLanguage lengua, 
	                                       String codusu,
	                                       String password,
	                                       CursoAcademico curso) throws ProxyException {
		
		// The course is sent in an element named pcaca, not pcurso like the other calls.
		String action = "wsresumendocencia";
		
		// Genera el mensaje SOAP
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				" <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
				"  <soap:Body>\n" +
				"   <"+action+" xmlns=\""+ConfigProxy.getNamespaceWsGestionDocente()+"\">\n" +
				"     <plengua>"+lengua.getCode()+"</plengua>\n" +
				"     <pusuariows>"+ConfigProxy.getWsUsuario()+"</pusuariows>\n" +
				"     <pclavews>"+ConfigProxy.getWsClave()+"</pclavews>\n" +
				"     <pcodusu>"+codusu+"</pcodusu>\n" +
				"     <pclave>"+escapeXml(password)+"</pclave>\n" +
				"     <pcaca>"+curso.toString()+"</pcaca>\n" +
				"   </"+action+">\n" +
				"  </soap:Body>\n" +
				" </soap:Envelope>\n";
		

		
		// Invoca el método web
		String soapAction = ConfigProxy.getNamespaceWsGestionDocente()+
									"/"+action;
		
		// The nonce makes each summary request URL unique, so a URL-keyed cache cannot return
		// stale teaching hours.
		String content = super.sendSoap(ConfigProxy.getUrlWsGestionDocente()+
				"?nonce="+System.currentTimeMillis(), 								
				soapAction, soap);
		
		// Parsea la respuesta
		return new ResumenDocenciaParser().parseData(content);
	}
	
	
}
