package es.ua.iua.android.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import es.ua.iua.android.R;
import es.ua.iua.android.model.data.DataModel;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.HorarioTutoriaDomain;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.model.domain.VideoDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.RSSServicesClient;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.view.async.ProgressInterruptedException;
import es.ua.iua.android.view.async.ProgressUpdater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Facade para procesos de la aplicación.
 * 
 * Esta clase proporcional un interfaz para acceder a los proxy, el cache y los modelos de dominio,
 * para todos los datos necesarios en la aplicación
 * a la vista donde el usuario NO se ha identificado.
 *
 */
public class PublicModel {

	/** Identificador del Uso Horario de la Universitat d'Alacant */
	public static final String ZONA_HORARIA_UA = "Europe/Madrid";
	
	/** Caducidad del cache de datos de edificios (1 semana) */
	private static final long CADUCIDAD_CACHE_EDIFICIOS = 7 * 24 * 60 * 60 * 1000;
	
	/** Caducidad del cache de datos de videos (1 día) */
	private static final long CADUCIDAD_CACHE_VIDEOS = 24 * 60 * 60 * 1000;
	
	/** Lengua para acceder al proxy */
	WSParamLanguage lengua = WSParamLanguage.CASTELLANO;
	
	/** Guarda la zona horaria de la Universitat d'Alacat por si se utiliza mucho, evitanto crearla continuamente */
	static TimeZone zonaHoraria = null;
	
	
	/**
	 * Constructor.
	 * 
	 */
	PublicModel() {
		// The language is fixed when the object is created. It only changes again through
		// limpiaDatos.
		lengua = getLengua();
	}
	
	
	/**
	 * Obtiene el idioma seleccionado por defecto en es dispositivo.
	 * 
	 * @return Idioma seleccionado por defecto en es dispositivo.
	 * 		EN -> INGLES, CA -> VALENCIANO en cualquier otro caso CASTELLANO.
	 */
	public static WSParamLanguage getLengua() {
		// Any language other than es, ca or en falls back to CASTELLANO.
		WSParamLanguage lengua = WSParamLanguage.CASTELLANO;
		// Obtenemos el idioma seleccionado por defecto
		Locale locale = Locale.getDefault();
		if (locale != null) {
			String strLocale = locale.getLanguage();
			// Ponemos el idioma de la interfaz
			if("es".equalsIgnoreCase(strLocale)) {
				lengua = WSParamLanguage.CASTELLANO;
			} else if ("ca".equalsIgnoreCase(strLocale)) {
				lengua = WSParamLanguage.VALENCIANO;
			} else if ("en".equalsIgnoreCase(strLocale)) {
				lengua = WSParamLanguage.INGLES;
			}
		}
		return lengua;
	}
	
	
	/**
	 * Devuelve el huso horario de la Universidad de Alicante.
	 * 
	 * @return Huso horario de la Universidad de Alicante.
	 */
	public static TimeZone getZonaHorariaUA() {
		// The time zone is initialized lazily without synchronization. Concurrent calls may create
		// it more than once, but they produce an equivalent value.
		if (zonaHoraria == null) {
			zonaHoraria = TimeZone.getTimeZone(ZONA_HORARIA_UA);
		}
		return zonaHoraria;
	}

	/**
	 * Obtiene el listado de titulos, si hay mas actualizados los trae del WS
	 * @param context Contexto por si necesita guardar nuevos datos.
	 * @param versionConf Versión de la configuración
	 * @param progreso Modelo de progreso para informar sobre la carga de datos
	 * @throws ModelException Si hay algún error en la comunicación con el proxy
	 * @throws ProgressInterruptedException Si durante la carga de datos el usuario sale de la 
	 * 		aplicación y muere el thread que los cargaba.
	 */
	public void actualizarTitulos(Context context, int versionConf, ProgressUpdater progreso) 
			throws ModelException, ProgressInterruptedException {
		
		DataModel data = DataModel.getInstance(context);
		int versionActual;
		
		if (versionConf >= 0) {
			// Comprobamos el ultimo valor recibido en la actualizacion
			versionActual = ModelFactory.getInstance().getConfigModel(context).getVersionTitulosCargados();
			// The download is skipped only if the loaded version matches versionConf and titles
			// still exist. A negative versionConf always forces a download.
			if (versionActual == versionConf && data.hayTitulos()) {
				// No es necesario actualizar datos, estan actualizados y aun existen titulos
				progreso.updateProgress(R.string.startup_GuardandoTitulos, progreso.getMax()); // En la BD, no teniendo encuenta los activos
				// haltIfCancelled is called after every progress update so that a cancellation
				// stops the load at the next step.
				progreso.haltIfCancelled();				
				return;
			}
		}
		try {
			// Hay que obtener los datos del servidor
			progreso.updateProgress(R.string.startup_CargandoXMLTitulos, 0);
			progreso.haltIfCancelled();	
		
			List<TituloDomain> titulos = ProxyFactory.getInstance().getPublicServicesClient().getTitulos(lengua); 
			// The bar advances to half after the download and stays at half after saving. The
			// value passed is the same both times.
			progreso.updateProgress(R.string.startup_GuardandoTitulos, progreso.getMax() / 2);
			progreso.haltIfCancelled();				

			// An empty or null answer keeps the existing titles and the stored version, so a
			// failed or empty response does not wipe the cache.
			if (titulos != null && titulos.size() > 0) {
				// Eliminamos datos antiguos y guardamos nuevos
				data.clearTitulos();
				data.setTitulos(titulos);
				// Actualizamos la versión
				ModelFactory.getInstance().getConfigModel(context).setVersionTitulosCargados(versionConf);
			}
			progreso.updateProgress(R.string.startup_GuardandoTitulos, progreso.getMax() / 2);
			progreso.haltIfCancelled();
		} catch (ProxyException e) {
			// ProxyException is wrapped in ModelException, so callers only deal with model-layer
			// exceptions.
			throw new ModelException("Error al conectar al servicio", e);
		}
	}


	/**
	 * Obtiene todos los titulos de un tipo concreto.
	 * 
	 * @param tipo Tipo de título a obtener.
	 * @param context Contexto para acceder a datos.
	 * @return Los títulos de ese tipo ordenados por la primera letra.
	 */
	public Cursor getTitulos(TituloDomain.TipoTitulo tipo, Context context) {
		DataModel data = DataModel.getInstance(context);	
		return data.getTitulos(tipo);
	}
	
	
	/**
	 * Obtiene el listado de edificios, si hay mas actualizados los trae del WS
	 * @param context Contexto para acceder a datos.
	 * @param soloUltimaActualizacion Indica si se debe comprobar la hora de la última actualización.
	 * @param progreso Modelo de progreso para informar sobre la carga de datos
	 * @throws ModelException Si hay algún error en la comunicación con el proxy
	 * @throws ProgressInterruptedException Si durante la carga de datos el usuario sale de la 
	 * 		aplicación y muere el thread que los cargaba.
	 */
	public void actualizarEdificios(Context context, boolean soloUltimaActualizacion, ProgressUpdater progreso) 
		throws ModelException, ProgressInterruptedException {

		DataModel dataModel = DataModel.getInstance(context);
		
		if (soloUltimaActualizacion) {
			// Comprobamos la ultima actualizacion, por debajo de 1 semana no descargamos
			long ultimaActualizacion = ModelFactory.getInstance().getConfigModel(context).getUltimaActualizacionEdificios();
			long actual = System.currentTimeMillis();

			// The cache is skipped when the building list is empty, even if it has not expired.
			// CADUCIDAD_CACHE_EDIFICIOS is 604800000 ms (7 days), and the whole expression is
			// evaluated as int arithmetic, which still fits.
			if (actual < (ultimaActualizacion + CADUCIDAD_CACHE_EDIFICIOS) && dataModel.hayEdificios()) {
				// No es necesario actualizar datos, estan actualizados y aun existen edificios
				progreso.updateProgress(R.string.startup_GuardandoEdificios, progreso.getMax()); // En la BD
				progreso.haltIfCancelled();								
				return;
			}
		}
		try {
			// Ha pasado suficiente tiempo, actualizamos
			progreso.updateProgress(R.string.startup_CargandoXMLEdificios, 0);
			progreso.haltIfCancelled();
			
			List<EdificioDomain> edificios = ProxyFactory.getInstance().getPublicServicesClient().getEdificios(lengua); 
			progreso.updateProgress(R.string.startup_GuardandoEdificios, progreso.getMax() / 2);
			progreso.haltIfCancelled();				

			// An empty or null answer keeps the current buildings and does not update the last
			// refresh time.
			if (edificios != null && edificios.size() > 0) {
				// Eliminamos datos antiguos y guardamos los nuevos
				dataModel.clearEdificios();
				dataModel.setEdificios(edificios);
			
				// Guardamos las preferencias de los nuevos edificios 
				ModelFactory.getInstance().getConfigModel(context).crearPreferenciasEdificios(edificios);
				
				// Guardamos el instante de la última actualización
				ModelFactory.getInstance().getConfigModel(context).setUltimaActualizacionEdificios(System.currentTimeMillis());
			}
			progreso.updateProgress(R.string.startup_GuardandoEdificios, progreso.getMax() / 2);
			progreso.haltIfCancelled();
		} catch (ProxyException e) {
			throw new ModelException("Error al actualizar los edificios", e);
		}
	}

	
	/**
	 * Obtiene el listado de edificios de la BBDD.
	 * 
	 * Supone que los datos ya han sido cargados y no los recarga ni comprueba si están o no disponibles.
	 * 
	 * @param context Contexto para acceder a datos.
	 * @return Los edificios ordenados por el nombre.
	 */
	public List<EdificioDomain> getEdificios(Context context) {
		DataModel dataModel = DataModel.getInstance(context);
		List<EdificioDomain> lista = dataModel.getEdificios();
		return lista;
	}
	
	
	/**
	 * Obtiene el horario de las tutorías para el profesor indicado.
	 * 
	 * Las tutorías NO vienen ordenas del servidor, se devuelven en el mismo orden.
	 * Utilizar Collections.sort(horasTutoria) para ordenar según la hora.
	 * 
	 * @param dni DNI del profesor tutor
	 * @return Tutorías
	 * @throws ModelException La descarga del horario produce un error
	 */
	public List<HorarioTutoriaDomain> getHorarioTutorias(String dni) throws ModelException {
		try {
			// The tutorials come back in the order the server sends them, without sorting.
			return ProxyFactory.getInstance().getPrivateServicesClient().getHorarioTutorias(lengua, dni);
		} catch (ProxyException e) {
			throw new ModelException("Error al obtener el horario de tutorias", e);
		}
	}
	
	
	/**
	 * Obtiene las noticias de los temas marcados como favoritos.
	 * 
	 * @param context Contexto para acceder a datos.
	 * @return Las noticias de la BD que coinciden con los temas y el número de noticias preferidos.
	 */
	public Cursor getNoticias(Context context) {
		ConfigModel config = ModelFactory.getInstance().getConfigModel(context);
		Map<String, Boolean> prefTemas = config.getPreferenciasNoticiasTemas();
		List<String> temas = new ArrayList<String>();
		for (String tema : prefTemas.keySet()) {
			// The map value is unboxed, so a null value would throw a NullPointerException. Only
			// topics marked true are included.
			if (prefTemas.get(tema)) {
				temas.add(tema);
			}
		}

		// Extraemos número de noticias preferido
		ConfigModel.NoticiasUltimas ultimas = config.getMostrarUltimasNoticias();
		int maxNoticias = -1;
		Date desde = null;
		// MES filters by date from one month back in the UA time zone. DIEZ limits the result to
		// 10 items. TODAS passes desde null and -1, meaning no limit.
		switch (ultimas) {
		case MES:
			Calendar cal = Calendar.getInstance(getZonaHorariaUA());
			cal.add(Calendar.MONTH, -1);
			desde = cal.getTime();
			break;
		case DIEZ:
			maxNoticias = 10;
			break;
		case TODAS:
			// No hay criterio adicional
			break;
		}
		
		return DataModel.getInstance(context).getNoticias(desde,maxNoticias, temas);
	}

	
	/**
	 * Obtiene las noticias nuevas del servidor y las guarda en el caché.
	 * 
	 * @param context Contexto para acceder a datos.
	 * @param progreso Modelo de progreso para informar sobre el estado de la carga de datos
	 * @throws ModelException Cuando hay algún error en la comunicación o en el parseo de los datos
	 * @throws ProgressInterruptedException Si durante la carga de datos el usuario sale de la 
	 * 		aplicación y muere el thread que los cargaba.
	 */
	public void actualizarNoticias(Context context, ProgressUpdater progreso) 
		throws ModelException, ProgressInterruptedException {

		List<NoticiaDomain> noticias = new ArrayList<NoticiaDomain>();
		List<NoticiaDomain> noticiasEPS = new ArrayList<NoticiaDomain>();

		try {
			progreso.updateProgress(R.string.startup_CargandoXMLNoticias, 0);
			progreso.haltIfCancelled();
			
			// Obtenemos la fecha de la última noticia del caché, para traer solo las que falten
			DataModel dm = DataModel.getInstance(context);
			// Only news newer than the most recent stored item is requested, so the cache
			// accumulates news across calls.
			Date fechaUltimaNoticia = dm.getFechaUltimaNoticia();
			
			// Le pedimos las noticias al servidor
			RSSServicesClient rssclient = new RSSServicesClient();
			noticias = rssclient.getNoticiasUA(fechaUltimaNoticia, lengua);
			noticiasEPS = rssclient.getNoticiasEPS(fechaUltimaNoticia, lengua);
			// Juntamos noticias de las dos fuentes
			noticias.addAll(noticiasEPS);
			progreso.updateProgress(R.string.startup_GuardandoXMLNoticias, progreso.getMax() / 2);
			progreso.haltIfCancelled();

			// Si llegamos hasta aquí hemos conseguido y cargado sin fallo las noticias
			dm.setNoticias(noticias);
			// Guardamos las preferencias de los nuevos temas 
			if (noticias != null) {
				ModelFactory.getInstance().getConfigModel(context).crearPreferenciasNoticias(noticias);
			}
			progreso.updateProgress(R.string.startup_GuardandoXMLNoticias, progreso.getMax() / 2);
			progreso.haltIfCancelled();
		} catch (ProxyException e) {
			throw new ModelException("Error al obtener las noticias", e);
		}
	}
	public void eliminarNoticias(Context context) {
		DataModel.getInstance(context).clearNoticias();
	}
	

	/**
	 * Obtiene el listado de videos, si hay más actualizados los trae del WS.
	 * 
	 * @param context Contexto por si necesita guardar nuevos datos.
	 * @param soloUltimaActualizacion Indica si se debe comprobar la hora de la última actualización.
	 * @param progreso Modelo de progreso para informar sobre la carga de datos
	 * @throws ModelException Si hay algún error en la comunicación con el proxy
	 * @throws ProgressInterruptedException Si durante la carga de datos el usuario sale de la 
	 * 		aplicación y muere el thread que los cargaba.
	 */
	public void actualizarVideos(Context context, boolean soloUltimaActualizacion, ProgressUpdater progreso) 
			throws ModelException, ProgressInterruptedException {

		DataModel data = DataModel.getInstance(context);
		
		if (soloUltimaActualizacion) {
			// Comprobamos la ultima actualizacion, por debajo de 24h no descargamos
			long ultimaActualizacion = ModelFactory.getInstance().getConfigModel(context).getUltimaActualizacionVideos();
			long actual = System.currentTimeMillis();

			// CADUCIDAD_CACHE_VIDEOS is 86400000 ms (24 h). An empty video table forces a download
			// even if it has not expired.
			if (actual < (ultimaActualizacion + CADUCIDAD_CACHE_VIDEOS) && data.hayVideos()) {
				// No es necesario actualizar datos, estan actualizados y aun existen videos
				progreso.updateProgress(R.string.startup_GuardandoVideos, progreso.getMax()); // En la BD, no teniendo encuenta los activos
				progreso.haltIfCancelled();				
				return;
			}
		}
		
		try {
			// Hay que obtener los datos del servidor
			progreso.updateProgress(R.string.startup_CargandoXMLVideos, 0);
			progreso.haltIfCancelled();
		
			// Obtenemos la última fecha para solo cargar los videos nuevos
			Date fechaUltimoVideo = data.getFechaUltimoVideo();
			
			// Only videos newer than the latest stored date are requested. That is why, unlike
			// titles and buildings, the old data is not cleared before saving.
			List<VideoDomain> videos = ProxyFactory.getInstance().getRSSServicesClient().getVideos(fechaUltimoVideo, lengua); 
			progreso.updateProgress(R.string.startup_GuardandoVideos, progreso.getMax() / 2);
			progreso.haltIfCancelled();				

			// The refresh time is saved only when new videos arrive. After an empty answer, the
			// next call with soloUltimaActualizacion will ask the server again.
			if (videos != null && videos.size() > 0) {
				// Guardamos los videos nuevos
				data.setVideos(videos);
				
				// Actualizamos la fecha de la última actualización
				ModelFactory.getInstance().getConfigModel(context).setUltimaActualizacionVideos(System.currentTimeMillis());				
			}
			progreso.updateProgress(R.string.startup_GuardandoVideos, progreso.getMax() / 2);
			progreso.haltIfCancelled();
		} catch (ProxyException e) {
			throw new ModelException("Error al conectar al servicio", e);
		}
	}	
	
	
	/**
	 * Obtiene todos los videos de un tipo concreto.
	 * 
	 * @param tipo de video a obtener.
	 * @param context Contexto para acceder a datos.
	 * @return Los videos de ese tipo ordenados por la fecha de publicación más reciente.
	 */
	public Cursor getVideos(TipoVideo tipo, Context context) {
		DataModel data = DataModel.getInstance(context);	
		return data.getVideos(tipo);
	}
	
	/**
	 * Obtiene un videos de un tipo concreto a través de su url.
	 * 
	 * @param url del video a obtener.
	 * @param context Contexto para acceder a datos.
	 * @return El video de esa url. NULL si no se encuentra.
	 */
	public VideoDomain getVideo(String url, Context context) {
		DataModel data = DataModel.getInstance(context);
		return data.getVideo(url);
	}	
	
	/**
	 * Elimina todos los datos para obligar a cargar los nuevos datos del servidor en el siguiente uso. 
	 * 
	 * Esta operación es pensada para cuando se cambia el idioma, donde los cachés son
	 * propensos a contener información en un idioma diferente al seleccionado.
	 * 
	 * @param context Contexto para acceder a datos.
	 * @param progreso Modelo de progreso para informar sobre el estado de la carga de datos.
	 * @throws ProgressInterruptedException Si el thread que realiza la operación es interrumpido.
	 */
	public void limpiaDatos(Context context, ProgressUpdater progreso) throws ProgressInterruptedException {
		DataModel data = DataModel.getInstance(context);
		// Actualizamos el idioma
		lengua = getLengua();
		progreso.updateProgress(R.string.startup_ActualizandoIdioma, 0);
		progreso.haltIfCancelled();	

		data.clearNoticias();
		// Each of the four clears advances the bar by a quarter of the maximum.
		progreso.updateProgress(R.string.startup_ActualizandoIdioma, progreso.getMax() / 4);
		progreso.haltIfCancelled();	
		
		data.clearTitulos();
		progreso.updateProgress(R.string.startup_ActualizandoIdioma, progreso.getMax() / 4);
		progreso.haltIfCancelled();	

		data.clearEdificios();
		progreso.updateProgress(R.string.startup_ActualizandoIdioma, progreso.getMax() / 4);
		progreso.haltIfCancelled();	

		data.clearVideos();
		progreso.updateProgress(R.string.startup_ActualizandoIdioma, progreso.getMax() / 4);
		progreso.haltIfCancelled();	
	}


	/**
	 * Carga una imagen como Bitmap a partir de una URL.
	 * 
	 * Para mejorar el rendimiento, las imagenes son cacheadas utilizando la URL como identificador
	 *  en el directorio de cache de la aplicación para evitar descargas repetidas.
	 * 
	 * @param url Dirección desde donde descargar la imagen.
	 * @param silenciarError Indica si solo se busca la imagen en el cache local, sin descargarla
	 * @param context Contexto para acceder a datos.
	 * @return Descargada como BitMap. NULL si se produce un error descargandola o uene una URL invalida.
	 */
	public Bitmap cargarImagen(String url, boolean silenciarError, final Context context) {
		return cargarImagen(url, silenciarError, -1, -1, context);
	}

	
	/**
	 * Carga una imagen como Bitmap a partir de una URL.
	 * 
	 * Para mejorar el rendimiento, las imagenes son cacheadas utilizando la URL como identificador
	 *  en el directorio de cache de la aplicación para evitar descargas repetidas.
	 * 
	 * @param url Dirección desde donde descargar la imagen.
	 * @param silenciarError Indica si solo se busca la imagen en el cache local, sin descargarla
	 * @param width Ancho que deseamos para la imagen (o -1 si no hay restricción, se reescalará en ese
	 * 		caso para respetar las proporciones originales si se da del alto)
	 * @param height Alto que deseamos para la imagen (o -1 si no hay restricción, se reescalará en ese
	 * 		caso para respetar las proporciones originales si se da del ancho)
	 * @param context Contexto para acceder a datos.
	 * @return Descargada como BitMap NULL si se produce un error descargandola o uene una URL invalida.
	 */	
	public Bitmap cargarImagen(String url, boolean silenciarError, int width, int height,  
		final Context context) {

		// The local cache is checked before any download, and the file name is the URL-encoded
		// URL, so each distinct URL maps to one cache file. With silenciarError true, a missing
		// file yields null and nothing is downloaded. A null url returns null without touching the
		// cache.
		if (url != null) {

			// Primero comprobaremos el cache para ver si ya tenemos la imagen
			String nombreFichero = Uri.encode(url);
			File imgFile = new File(context.getCacheDir(),nombreFichero);
			Bitmap icono = null;
			if (imgFile.exists()) {
				icono = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			} else if (!silenciarError) {
				// No la tenemos, se descarga			
				icono = ProxyFactory.getInstance().getPublicServicesClient().loadRemoteImage(url);
				if (icono != null) {
					OutputStream fOut = null;
					try {
						// Opening the stream creates the cache file. If compress fails, the file is
						// deleted, so the next call downloads again instead of reading it.
						fOut = new FileOutputStream(imgFile);
						// Si hay escalado lo realizamos (si ponemos los dos valores < 0, no se modifica)
						if (!(width < 0 && height < 0)) {
							int newWidth; 
							int newHeight; 
							if (width < 0) {
								// Hay que respetar la proporción solo con el alto
								newHeight = height;
								// The width is derived from the aspect ratio and the requested
								// height. For example, a 300x200 image with height 100 gives
								// (300/200)*100 = 150, so the new size is 150x100. The cast to int
								// truncates the result.
								newWidth = (int)(((float)icono.getWidth() / (float)icono.getHeight()) * height);
								Bitmap icon2 = Bitmap.createScaledBitmap(icono, newWidth, newHeight, true);
								// The original bitmap is recycled once the scaled copy exists, unless
								// createScaledBitmap returned the original itself (already that size),
								// and icono is replaced by that copy. From here on, only the scaled
								// bitmap may be used.
								if (icon2 != icono) icono.recycle();
								icono = icon2;
							} else if (height < 0) {
								// Hay que respetar la proporción solo con el ancho
								newWidth = width;
								// The height is derived from the aspect ratio and the requested
								// width. For example, a 300x200 image with width 150 gives
								// (200/300)*150 = 100, so the new size is 150x100.
								newHeight = (int)(((float)icono.getHeight() / (float)icono.getWidth()) * width);								
								Bitmap icon2 = Bitmap.createScaledBitmap(icono, newWidth, newHeight, true);
								if (icon2 != icono) icono.recycle();
								icono = icon2;								
							} else {
								// Ya se indica el valor exacto																
								Bitmap icon2 = Bitmap.createScaledBitmap(icono, width, height, true);
								if (icon2 != icono) icono.recycle();
								icono = icon2;
							}				
						}
						// Scaling happens before compressing, so the cached file already holds the
						// resized image. A later call with different width or height reads that
						// resized file as it is and does not scale it again. PNG is lossless, so
						// the quality argument 0 has no effect on the result.
						if (!icono.compress(Bitmap.CompressFormat.PNG, 0, fOut)) imgFile.delete();
					} catch (FileNotFoundException e) {
						// No se almacenará en el cache
					} finally {
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e) {}
						}
					}
				}
			}
			return icono;
		} 
		return null;
	}

}
