package es.ua.iua.android.model.proxy;

/**
 * Static holder for the endpoints, namespaces and service credentials used by CVServicesClient.
 * Each URL must be paired with its own namespace: the SOAPAction and the body namespace are built
 * from the namespace, and the request goes to the URL.
 */
public class ConfigProxy {
	
	/** Servidor */
	private static final String WS_SERVER = "https://services.example";
	
	/** URL del servicio web ControlAccesos */
	private static final String URL_WS_CONTROL_ACCESO = WS_SERVER + 
									"/servicioweb/movil/mov_cntrlacc.asmx";
	
	/** URL del servicio web GestionDocente */
	private static final String URL_WS_GESTION_DOCENTE = WS_SERVER + 
									"/servicioweb/movil/mov_gestdocente.asmx";
	
	/** URL del servicio web Docencia */
	private static final String URL_WS_DOCENCIA = WS_SERVER + 
									 "/servicioweb/movil/mov_docencia.asmx"; 
	
	/** URL del servicio web GestionEspacios */
	private static final String URL_WS_GESTION_ESPACIOS = WS_SERVER + 
					 				"/servicioweb/movil/mov_gestespacios.asmx"; 
	
	/** URL del servicio web profesores */
	private static final String URL_WS_PROFESORES = WS_SERVER + 
	 										"/servicioweb/movil/mov_pod.asmx";
	
	/** URL del servicio web generales */
	private static final String URL_WS_GRAL = WS_SERVER + 
	 					"/servicioweb/publicos/pub_gral.asmx"; 
	
	
	/** Namespace que define las funciones web ControlAccesos */
	private static final String NAMESPACE_WS_CONTROL_ACCESO = "http://UASI/WSM_CNTRLACC.wsdl";
	
	/** Namespace que define las funciones web GestionDocente */
	private static final String NAMESPACE_WS_GESTION_DOCENTE = "http://UASI/WSM_GESTDOCENTE.wsdl";
	
	/** Namespace que define las funciones web de Docencia */
	private static final String NAMESPACE_WS_DOCENCIA = "http://UASI/WSM_DOCENCIA.wsdl";
	
	/** Namespace que define las funciones web de GestionEspacios */
	private static final String NAMESPACE_WS_GESTION_ESPACIOS = "http://UASI/WSM_GESTESPACIOS.wsdl";
	
	/** Namespace que define las funciones web de consulta de profesores */
	private static final String NAMESPACE_WS_PROFESORES = "http://UASI/WSM_POD.wsdl";
	
	/** Namespace que define las funciones web Generales */
	private static final String NAMESPACE_WS_GRAL = "http://UASI/WS_GRAL.wsdl"; 
	
	
	
	/** Usuario para acceder a los web services */
	private static final String WS_USUARIO = "YOUR_WS_USER";
	
	/** Clave de acceso a los web services */
	private static final String WS_CLAVE = "YOUR_WS_PASSWORD";
	
	
	
	/**
	 * Devuelve el usuario para acceder a los web services
	 * 
	 * @return Usuario
	 */
	public static String getWsUsuario() {
		// This user name is inserted unescaped into every credentialed request, so it must not
		// contain XML special characters.
		return WS_USUARIO;
	}
	
	/**
	 * Devuelve la clave para acceder a los web services
	 * 
	 * @return Clave
	 */
	public static String getWsClave() {
		// This key is inserted unescaped as pclavews alongside the user name.
		return WS_CLAVE;
	}

	/**
	 * Devuelve la URL para el acceso del servicio web ControlAccesos
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsControlAcceso() {
		// The ControlAccesos service handles the profile lookup calls, getPerfiles and
		// getDatosPerfil.
		return URL_WS_CONTROL_ACCESO;
	}
	
	/**
	 * Devuelve la URL para el acceso del servicio web de GestionDocente
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsGestionDocente() {
		// GestionDocente serves the student timetable and the teaching summary.
		return URL_WS_GESTION_DOCENTE;
	}
	
	/**
	 * Devuelve la URL para el acceso del servicio web de Docencia
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsDocencia() {
		// Docencia serves every tutoring operation.
		return URL_WS_DOCENCIA;
	}
	
	/**
	 * Devuelve la URL para el acceso del servicio web de GestionEspacios
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsGestionEspacios() {
		return URL_WS_GESTION_ESPACIOS;
	}
	
	/**
	 * Devuelve la URL para el acceso del servicio web de consulta de profesores
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsProfesores() {
		// The Profesores service serves the teacher timetable and the teacher list.
		return URL_WS_PROFESORES;
	}
	
	/**
	 * Devuelve la URL para el acceso del servicio web Generales
	 * 
	 * @return URL del ws
	 */
	public static String getUrlWsGral() {
		// This is the only endpoint under the public path rather than the mobile one.
		return URL_WS_GRAL;
	}
	
	/**
	 * Devuelve el namespace que define funciones ControlAccesos
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsControlAcceso() {
		// Must match the service at URL_WS_CONTROL_ACCESO, or the operation names will not
		// resolve.
		return NAMESPACE_WS_CONTROL_ACCESO;
	}
	
	/**
	 * Devuelve el namespace que define funciones GestionDocente
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsGestionDocente() {
		// Paired with URL_WS_GESTION_DOCENTE.
		return NAMESPACE_WS_GESTION_DOCENTE;
	}
	
	/**
	 * Devuelve el namespace que define funciones de Docencia
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsDocencia() {
		// Paired with URL_WS_DOCENCIA.
		return NAMESPACE_WS_DOCENCIA;
	}
	
	/**
	 * Devuelve el namespace que define funciones de GestionEspacios
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsGestionEspacios() {
		return NAMESPACE_WS_GESTION_ESPACIOS;
	}
	
	/**
	 * Devuelve el namespace que define funciones de consulta de profesores
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsProfesores() {
		// Paired with URL_WS_PROFESORES.
		return NAMESPACE_WS_PROFESORES;
	}
	
	/**
	 * Devuelve el namespace que define funciones Generales
	 * 
	 * @return Namespace
	 */
	public static String getNamespaceWsGral() {
		// Paired with URL_WS_GRAL.
		return NAMESPACE_WS_GRAL;
	}
}
