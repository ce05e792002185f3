package es.ua.iua.android.model.proxy;

/**
 * Fábrica donde instanciar todos los proxys. Implementa el patrón SINGLETON.
 * 
 */
public class ProxyFactory {
	/**
	 * The lazy check in getInstance has no synchronization, so concurrent first calls can each
	 * create their own instance; only one of them stays stored.
	 */
	private static ProxyFactory me = null;

	private ProxyFactory() {
	}

	/**
	 * Obtiene la única instancia de esta clase
	 */
	public static ProxyFactory getInstance() {
		if (me == null)
			me = new ProxyFactory();

		return me;
	}

	/**
	 * Obtiene el cliente de webservices de Consulta Virtual
	 */
	public CVServicesClient getCVServicesClient() {
		// Every getter here returns a new client on each call, and none is cached, so callers
		// never share client state, such as the date formatter in RSSServicesClient.
		return new CVServicesClient();
	}

	/**
	 * Obtiene el cliente de webservices privados
	 */
	public PrivateServicesClient getPrivateServicesClient() {
		return new PrivateServicesClient();
	}

	/**
	 * Obtiene el cliente de webservices publicos
	 */
	public PublicServicesClient getPublicServicesClient() {
		return new PublicServicesClient();
	}
	
	/**
	 * Obtiene el cliente de rss (Publicacion web)
	 */
	public RSSServicesClient getRSSServicesClient(){
		return new RSSServicesClient();
	}
	
	/**
	 * Obtiene el cliente de webservices de asignaturas
	 */
	public CVAsignaturasServicesClient getCVAsignaturasServicesClient() {
		return new CVAsignaturasServicesClient();
	}

	/**
	 * Obtiene el cliente de webservices de materiales
	 */
	public CVMaterialesServicesClient getCVMaterialesServicesClient() {
		return new CVMaterialesServicesClient();
	}

	/**
	 * Obtiene el cliente de webservices de Controles
	 */
	public CVControlesServicesClient getCVControlesServicesClient() {
		return new CVControlesServicesClient();
	}

	/**
	 * Obtiene el cliente de webservices de enlaces
	 */
	public CVEnlacesServicesClient getCVEnlacesServicesClient(){
		return new CVEnlacesServicesClient();
	}
	
	/**
	 * Obtiene el cliente de webservices del expediente
	 */
	public CVExpedienteServicesClient getCVExpedienteServicesClient(){
		return new CVExpedienteServicesClient();
	}
	
	/**
	 * Obtiene el cliente de webservices de examenes
	 */
	public CVExamenesServicesClient getCVExamenesServicesClient(){
		return new CVExamenesServicesClient();
	}
	
	/**
	 * Obtiene el cliente de webservices de anuncios
	 */
	public CVAnunciosServicesClient getCVAnunciosServicesClient(){
		return new CVAnunciosServicesClient();
	}
}
