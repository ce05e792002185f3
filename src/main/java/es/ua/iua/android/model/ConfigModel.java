/*
 * Stores and reads the app's settings in an Android SharedPreferences store. Fixed keys are
 * resolved from string resources through the Context. Dynamic keys are built from a constant
 * prefix plus a topic, site, use or module name. Dynamic topic, site and use keys only exist once
 * crearPreferenciasNoticias or crearPreferenciasEdificios has seen those names; until then the
 * isEnabled readers fall back to true and the getPreferencias maps leave them out. Every write
 * goes through the private set helpers or crearConjuntoClaves, which commit their own editors.
 * Besides user choices, it also keeps hidden bookkeeping values such as update times, the last
 * language and the last map position.
 */
package es.ua.iua.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.ModulosEnum;
import es.ua.iua.android.model.domain.NoticiaDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Modelo para gestionar la persistencia de datos de configuración.
 */
public class ConfigModel {

	/**
	 * Store that every getter reads and every helper commits to.
	 */
	private SharedPreferences prefs;
	/**
	 * Used only to resolve key names, defaults and formatted keys from string resources; the
	 * prefix-based keys do not need it.
	 */
	private Context context;

	/**
	 * Uses the given store as is, so any SharedPreferences can back the model.
	 */
	public ConfigModel(SharedPreferences prefs, Context context) {
		super();
		this.prefs = prefs;
		this.context = context;
	}
	
	/**
	 * Opens the default shared preferences of the given context.
	 */
	public ConfigModel(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}
	
	/**
	 * Each of these four helpers opens its own editor and commits a single value, so each call is
	 * a separate synchronous write; the success flag returned by commit is ignored.
	 */
	private void setStringPreference(String key, String value){
		Editor pEditor = prefs.edit();
		pEditor.putString(key, value);
		pEditor.commit();
	}
	
	private void setBooleanPreference(String key, boolean value){
		Editor pEditor = prefs.edit();
		pEditor.putBoolean(key, value);
		pEditor.commit();
	}
	
	private void setIntPreference(String key, int value){
		Editor pEditor = prefs.edit();
		pEditor.putInt(key, value);
		pEditor.commit();
	}
	
	private void setLongPreference(String key, long value){
		Editor pEditor = prefs.edit();
		pEditor.putLong(key, value);
		pEditor.commit();
	}
	
	/**
	 * Método que crea las preferencias que no estén ya creadas con el valor dado por defecto. Debido a que las 
	 * preferencias se crean dinámicamente y se necesitan antes de tener todos los datos descargados, es necesario llamar
	 * a este método antes de obtener el valor de estas preferencias
	 * @param prefijo El prefijo con que empiezan todas las claves
	 * @param claves Colección con los sufijos de las claves
	 * @param value Valor por defecto de todos los valores (todo a si o todo a no)
	 */
	private void crearConjuntoClaves(String prefijo, Collection<String> claves, boolean value){
		Editor pEditor = prefs.edit();
		for(String sufijo: claves){
			String clave = prefijo + sufijo;
			// Only missing keys are written, so a value already stored survives later calls; e.g.
			// with KeyNoticiasTemaA=false already stored and new names A and B, only
			// KeyNoticiasTemaB is added.
			if(!prefs.contains(clave))
				pEditor.putBoolean(clave, value);
		}
		// One commit for the whole batch, even when nothing was added.
		pEditor.commit();
	}
	
	/**
	 * Key prefix for per-topic switches; the suffix is the topic text itself, e.g. topic Deportes
	 * gives KeyNoticiasTemaDeportes.
	 */
	private static final String PREFIJO_KEY_NOTICIAS_TEMA = "KeyNoticiasTema";
	/**
	 * Collects the distinct topics of the given news items, with the TreeSet dropping duplicates,
	 * and adds a switch for each one not yet stored.
	 */
	public void crearPreferenciasNoticias(List<NoticiaDomain> noticias){
		Set<String> temas = new TreeSet<String>();
		Iterator<NoticiaDomain> itNoticias = noticias.iterator();
		while(itNoticias.hasNext()){
			NoticiaDomain n = itNoticias.next();
			// A news item without topic has no topic setting (the TreeSet takes no null).
			if (n.getTema() != null)
				temas.add(n.getTema());
		}
		// The default is read once here, so changing getVerNuevosTemas later does not alter topics
		// already created.
		crearConjuntoClaves(PREFIJO_KEY_NOTICIAS_TEMA, temas, getVerNuevosTemas());
	}
	
	private static final String PREFIJO_KEY_EDIFICIO_SEDE = "KeyEdificiosSede";
	private static final String PREFIJO_KEY_EDIFICIO_USO = "KeyEdificiosUso";
	/**
	 * Gathers the distinct sites and uses of all buildings and creates an enabled switch for each
	 * new one; each building needs a non-null site and use collection, since a naturally ordered
	 * TreeSet rejects null and the loop iterates the uses.
	 */
	public void crearPreferenciasEdificios(List<EdificioDomain> edificios){
		Set<String> sedes = new TreeSet<String>();
		Set<String> usos = new TreeSet<String>();
		Iterator<EdificioDomain> itEdificios = edificios.iterator();
		while(itEdificios.hasNext()){
			EdificioDomain e = itEdificios.next();
			sedes.add(e.getSede());
			for(String uso: e.getUsos())
				usos.add(uso);
		}
		crearConjuntoClaves(PREFIJO_KEY_EDIFICIO_SEDE, sedes, true);
		crearConjuntoClaves(PREFIJO_KEY_EDIFICIO_USO, usos, true);
	}
	
	/**
	 * Scans every stored entry and keeps those whose key has the topic prefix and a boolean value,
	 * mapping the stripped name to its state; the TreeMap returns them sorted by name.
	 */
	public Map<String,Boolean> getPreferenciasNoticiasTemas(){
		Map<String, ?> preferencias = prefs.getAll();
		Map<String, Boolean> temas = new TreeMap<String, Boolean>();
		for(String preferencia: preferencias.keySet()){
			if(preferencia.startsWith(PREFIJO_KEY_NOTICIAS_TEMA)){
				Object estado = preferencias.get(preferencia);
				if(estado instanceof Boolean){
					// Removes the prefix to get the name: KeyNoticiasTemaDeportes becomes
					// Deportes.
					String nombreTema = preferencia.replace(PREFIJO_KEY_NOTICIAS_TEMA, "");
					temas.put(nombreTema,(Boolean)estado);
				}
			}
		}
		return temas;
	}
	
	/**
	 * Same scan as getPreferenciasNoticiasTemas, over the site prefix.
	 */
	public Map<String,Boolean> getPreferenciasEdificiosSedes(){
		Map<String, ?> preferencias = prefs.getAll();
		Map<String, Boolean> sedes = new TreeMap<String, Boolean>();
		for(String preferencia: preferencias.keySet()){
			if(preferencia.startsWith(PREFIJO_KEY_EDIFICIO_SEDE)){
				Object estado = preferencias.get(preferencia);
				if(estado instanceof Boolean){
					String nombreSede = preferencia.replace(PREFIJO_KEY_EDIFICIO_SEDE, "");
					sedes.put(nombreSede,(Boolean)estado);
				}
			}
		}
		return sedes;
	}
	
	/**
	 * Same scan as getPreferenciasNoticiasTemas, over the use prefix.
	 */
	public Map<String,Boolean> getPreferenciasEdificiosUsos(){
		Map<String, ?> preferencias = prefs.getAll();
		Map<String, Boolean> usos = new TreeMap<String, Boolean>();
		for(String preferencia: preferencias.keySet()){
			if(preferencia.startsWith(PREFIJO_KEY_EDIFICIO_USO)){
				Object estado = preferencias.get(preferencia);
				if(estado instanceof Boolean){
					String nombreUso = preferencia.replace(PREFIJO_KEY_EDIFICIO_USO, "");
					usos.put(nombreUso,(Boolean)estado);
				}
			}
		}
		return usos;
	}
	
	/**
	 * The login and password getters return an empty string when no value was stored.
	 */
	public String getCVlogin(){
		return prefs.getString(context.getString(R.string.config_cv_LoginKey), "");
	}
	public void setCVlogin(String cv_login){
		setStringPreference(context.getString(R.string.config_cv_LoginKey), cv_login);
	}
	public String getCVpass(){
		return prefs.getString(context.getString(R.string.config_cv_PassKey), "");
	}
	public void setCVpass(String cv_pass){
		setStringPreference(context.getString(R.string.config_cv_PassKey), cv_pass);
	}
	
	/**
	 * False until a value is stored.
	 */
	public boolean getDirectorioCrearGrupos(){
		return prefs.getBoolean(context.getString(R.string.config_directorio_CrearGruposKey), false);
	}
	public void setDirectorioCrearGrupos(boolean crearGrupos){
		setBooleanPreference(context.getString(R.string.config_directorio_CrearGruposKey), crearGrupos);
	}
	
	public String getDirectorioNombreGrupo(){
		return prefs.getString(context.getString(R.string.config_directorio_NombreGrupoKey), "");
	}
	public void setDirectorioNombreGrupo(String nombreGrupo){
		setStringPreference(context.getString(R.string.config_directorio_NombreGrupoKey), nombreGrupo);
	}
	
	public boolean getProgramarAvisos(){
		return prefs.getBoolean(context.getString(R.string.config_horario_ProgramarAvisosKey), false);
	}
	public void setProgramarAvisos(boolean avisos){
		setBooleanPreference(context.getString(R.string.config_horario_ProgramarAvisosKey), avisos);
	}
	
	public static final int NO_PROCEDE=-1;
	/**
	 * Returns the stored lead time only when alerts are enabled, otherwise NO_PROCEDE; the value
	 * is kept as text and parsed, so a non-numeric stored value makes parseInt throw
	 * NumberFormatException.
	 */
	public int getProgramarAvisosAntelacion(){
		int res = NO_PROCEDE;
		if (getProgramarAvisos()){
			
			// When no value was stored, the default string from resources is parsed instead.
			String antString = prefs.getString(
					context.getString(R.string.config_horario_ProgramarAvisosAntelacionKey), 
					context.getString(R.string.config_horario_ProgramarAvisosAntelacionDefault));
			res = Integer.parseInt(antString);
		}
		return res;
	}
	/**
	 * Stored as text to match what the getter parses: 15 is stored as "15" and read back as 15
	 * while alerts are enabled.
	 */
	public void setProgramarAvisosAntelacion(int minutos){
		setStringPreference(context.getString(R.string.config_horario_ProgramarAvisosAntelacionKey), 
				minutos+"");
	}
	
	/******************
	 * MÓDULOS
	 *****************/
	private static final String PREFIJO_KEY_MODULOS = "KeyModulo";
	/**
	 * Module key is the prefix followed by the constant's toString.
	 */
	private String getModuloKey(ModulosEnum modulo){
		return PREFIJO_KEY_MODULOS + modulo.toString();
	}
	private ModulosEnum getModuloEnum(String moduloKey){
		ModulosEnum resultado = ModulosEnum.valueOf(moduloKey.substring(PREFIJO_KEY_MODULOS.length()));
		return resultado;
	}
	/**
	 * Returns the modules whose switch is on, in ModulosEnum declaration order; a module with no
	 * stored key counts as enabled, so before any setModulos call every module is returned.
	 */
	public List<ModulosEnum> getModulos(){
		List<ModulosEnum> modulosList = new ArrayList<ModulosEnum>(ModulosEnum.values().length);
		for(ModulosEnum m: ModulosEnum.values()){
			boolean pref = prefs.getBoolean(getModuloKey(m), true);
			if(pref)
				modulosList.add(m);
		}
		return modulosList;
	}
	/**
	 * Writes a switch for every module, not just the listed ones: listed modules become true and
	 * all others false, with one commit per module.
	 */
	public void setModulos(List<ModulosEnum> modulos){
		for(ModulosEnum m: ModulosEnum.values()){
			boolean valor=false;
			if(modulos.contains(m))
				valor=true;
			setBooleanPreference(getModuloKey(m), valor);
		}
	}
	public void resetModulos(){
		// getModulos reads these keys as booleans, true by default: a reset enables every module.
		for(ModulosEnum m: ModulosEnum.values()){
			setBooleanPreference(getModuloKey(m), true);
		}
	}
	
	public void setLastActivity(String nombreTarea){
		setStringPreference(context.getString(R.string.config_UltimaActividadKey), nombreTarea);
	}
	/**
	 * Falls back to TASK_AFFINITY_STARTUP when nothing was stored.
	 */
	public String getLastActivity(){
		return prefs.getString(context.getString(R.string.config_UltimaActividadKey), 
				TASK_AFFINITY_STARTUP);
	}
	
	/*****************
	 * LOCALIZACIÓN
	 ****************/
	public enum LocalizacionFormato{PLANO, SATELITE};
	public enum LocalizacionCentrar{USUARIO, CAMPUS, ULTIMA};
	
	public void setLocalizacionFormato(LocalizacionFormato tipo){
		setStringPreference(context.getString(R.string.config_localizaciones_FormatoKey), tipo.toString());
	}
	/**
	 * Reads the stored enum name; a missing key yields SATELITE, and a name that valueOf rejects
	 * with IllegalArgumentException also falls back to SATELITE.
	 */
	public LocalizacionFormato getLocalizacionFormato(){
		String t = prefs.getString(context.getString(R.string.config_localizaciones_FormatoKey), 
				LocalizacionFormato.SATELITE.toString());
		LocalizacionFormato resultado;
		try{
			resultado = LocalizacionFormato.valueOf(t);
		}catch(Exception e){
			resultado = LocalizacionFormato.SATELITE;
		}
		return resultado;
	}
	
	public void setLocalizacionCentrar(LocalizacionCentrar tipo){
		setStringPreference(context.getString(R.string.config_localizaciones_CentrarKey), tipo.toString());
	}
	/**
	 * Same pattern as getLocalizacionFormato, with CAMPUS as default and fallback.
	 */
	public LocalizacionCentrar getLocalizacionCentrar(){
		String t = prefs.getString(context.getString(R.string.config_localizaciones_CentrarKey), 
				LocalizacionCentrar.CAMPUS.toString());
		LocalizacionCentrar resultado;
		try{
			resultado = LocalizacionCentrar.valueOf(t);
		}catch(Exception e){
			resultado = LocalizacionCentrar.CAMPUS;
		}
		return resultado;
	}
	
	/**
	 * These switches share keys with crearPreferenciasEdificios and the getPreferenciasEdificios
	 * maps; a name never created reads as enabled.
	 */
	public boolean isLocalizacionUsoEnabled(String uso){
		return prefs.getBoolean(PREFIJO_KEY_EDIFICIO_USO + uso, true);	
	}
	
	public boolean isLocalizacionSedeEnabled(String sede){
		return prefs.getBoolean(PREFIJO_KEY_EDIFICIO_SEDE + sede, true);	
	}
	
	public void setLocalizacionUsoEnabled(String uso, boolean enabled){
		setBooleanPreference(PREFIJO_KEY_EDIFICIO_USO + uso, enabled);
	}
	
	public void setLocalizacionSedeEnabled(String sede, boolean enabled){
		setBooleanPreference(PREFIJO_KEY_EDIFICIO_SEDE + sede, enabled);
	}
	
	/**
	 * Defaults returned by the last-position getters when no position was saved.
	 */
	public static final int CAMPUS_LATITUD_1E6 = 38385253;
	public static final int CAMPUS_LONGITUD_1E6 = -512906;
	public void setLocalizacionUltimaLatitud1E6(int lat1e6){
		setIntPreference(context.getString(R.string.config_localizaciones_LatitudKey), lat1e6);
	}
	public void setLocalizacionUltimaLongitud1E6(int lon1e6){
		setIntPreference(context.getString(R.string.config_localizaciones_LongitudKey), lon1e6);
	}
	public int getLocalizacionUltimaLatitud1E6(){
		return prefs.getInt(context.getString(R.string.config_localizaciones_LatitudKey), CAMPUS_LATITUD_1E6);
	}
	public int getLocalizacionUltimaLongitud1E6(){
		return prefs.getInt(context.getString(R.string.config_localizaciones_LongitudKey), CAMPUS_LONGITUD_1E6);
	}
	
	/**************
	 * NOTICIAS
	 ***************/
	public enum NoticiasUltimas {MES, DIEZ, TODAS};
	
	/**
	 * True by default, so unless it is turned off, topics found later are created enabled by
	 * crearPreferenciasNoticias.
	 */
	public boolean getVerNuevosTemas(){
		return prefs.getBoolean(context.getString(R.string.config_noticias_NuevosTemasVisiblesKey), true);
	}
	public void setVerNuevosTemas(boolean ver){
		setBooleanPreference(context.getString(R.string.config_noticias_NuevosTemasVisiblesKey), ver);
	}
	
	/**
	 * Unlike the location getters, the read itself is inside the try, so a value of another type
	 * under this key, which makes getString throw ClassCastException, also falls back to TODAS.
	 */
	public NoticiasUltimas getMostrarUltimasNoticias(){
		NoticiasUltimas tipo;
		try{
			String t = prefs.getString(context.getString(R.string.config_noticias_UltimasKey), 
					NoticiasUltimas.TODAS.toString());
			tipo = NoticiasUltimas.valueOf(t);
		}catch(Exception e){
			tipo = NoticiasUltimas.TODAS;
		}
		return tipo;
	}
	
	public void setMostrarUltimasNoticias(NoticiasUltimas ultimas){
		setStringPreference(context.getString(R.string.config_noticias_UltimasKey), ultimas.toString());
	}
	
	/**
	 * Shares keys with crearPreferenciasNoticias; a topic with no stored switch reads as enabled.
	 */
	public boolean isNoticiasTemasEnabled(String tema){
		return prefs.getBoolean(PREFIJO_KEY_NOTICIAS_TEMA + tema, true);	
	}
	
	public void setNoticiasTemasEnabled(String tema, boolean enabled){
		setBooleanPreference(PREFIJO_KEY_NOTICIAS_TEMA + tema, enabled);
	}
	
	public void updatePreferences(){
		
	}
	
	/********************
	 * ACTIVITY AFFINITY
	 *******************/
	public static final String TASK_AFFINITY_CONFIG="es.ua.iua.android.config";
	public static final String TASK_AFFINITY_STARTUP="es.ua.iua.android.startup";
	public static final String TASK_AFFINITY_TITULOS="es.ua.iua.android.titulos";
	public static final String TASK_AFFINITY_DIRECTORIO="es.ua.iua.android.directorio";
	public static final String TASK_AFFINITY_WEBMAIL="es.ua.iua.android.webmail";
	public static final String TASK_AFFINITY_CV="es.ua.iua.android.cv";
	public static final String TASK_AFFINITY_NOTICIAS="es.ua.iua.android.noticias";
	public static final String TASK_AFFINITY_LOCALIZACION="es.ua.iua.android.localizacion";
	public static final String TASK_AFFINITY_DOCUMENTOS="es.ua.iua.android.documentos";
	public static final String TASK_AFFINITY_VIDEOS="es.ua.iua.android.videos";
	
	/********************
	 * VARIABLES OCULTAS
	 *******************/
	
	public void setVersionTitulosCargados(int version){
		setIntPreference(context.getString(R.string.config_UltimaVersionTitulosKey), version);
	}
	/**
	 * Returns -1 until a version has been stored.
	 */
	public int getVersionTitulosCargados(){
		return prefs.getInt(context.getString(R.string.config_UltimaVersionTitulosKey), -1);
	}
	
	public void setUltimoIdioma(String idioma){
		setStringPreference(context.getString(R.string.config_UltimoIdiomaCargadoKey), idioma);
	}
	/**
	 * Returns null, not an empty string, when no language was stored.
	 */
	public String getUltimoIdioma(){
		return prefs.getString(context.getString(R.string.config_UltimoIdiomaCargadoKey), 
				null);
	}
	
	/**
	 * The update-time getters below all return -1 when no time was stored.
	 */
	public void setUltimaActualizacionVideos(long time){
		setLongPreference(context.getString(R.string.config_UltimaActualizacionVideosKey), time);
	}
	public long getUltimaActualizacionVideos(){
		return prefs.getLong(context.getString(R.string.config_UltimaActualizacionVideosKey), -1);
	}
	
	public void setUltimaActualizacionEdificios(long time){
		setLongPreference(context.getString(R.string.config_UltimaActualizacionEdificiosKey), time);
	}
	public long getUltimaActualizacionEdificios(){
		return prefs.getLong(context.getString(R.string.config_UltimaActualizacionEdificiosKey), -1);
	}
	
	/**
	 * The key is the resource format string filled with the user code and the course start year,
	 * so each user and year keeps its own time; getter and setter must receive the same codUsu and
	 * curso to reach the same key.
	 */
	public void setUltimaActualizacionHorarios(long time, String codUsu, CursoAcademico curso){
		setLongPreference(
				context.getString(R.string.config_UltimaActualizacionHorariosKey, 
						codUsu, 
						curso.getAnyoComienzo()+""), 
				time);
	}
	public long getUltimaActualizacionHorarios(String codUsu, CursoAcademico curso){
		long valor = prefs.getLong(
				context.getString(
						R.string.config_UltimaActualizacionHorariosKey, 
						codUsu, 
						curso.getAnyoComienzo()+""), 
				-1);
		return valor;
	}
	
	public void setUltimaActualizacionAsignaturas(long time, String codUsu, CursoAcademico curso){
		setLongPreference(
				context.getString(R.string.config_UltimaActualizacionAsignaturasKey, 
						codUsu, 
						curso.getAnyoComienzo()+""), 
				time);
	}
	/**
	 * Same per-user, per-year key scheme as the horarios times, using its own format resource.
	 */
	public long getUltimaActualizacionAsignaturas(String codUsu, CursoAcademico curso){
		long valor = prefs.getLong(
				context.getString(
						R.string.config_UltimaActualizacionAsignaturasKey, 
						codUsu, 
						curso.getAnyoComienzo()+""), 
				-1);
		return valor;
	}
	
	/**
	 * The key is formatted with the user code plus codest and codexp, so each combination has its
	 * own time.
	 */
	public void setUltimaActualizacionAnuncios(long time, String codUsu, String codest,String codexp){
		setLongPreference(
				context.getString(R.string.config_UltimaActualizacionAnunciosKey, 
						codUsu, 
						codest,codexp), 
				time);
	}	
	public long getUltimaActualizacionAnuncios(String codUsu, String codest,String codexp){
		long valor = prefs.getLong(
				context.getString(
						R.string.config_UltimaActualizacionAnunciosKey, 
						codUsu, 
						codest,codexp), 
						-1);
		return valor;
	}
	
	/**
	 * Returns -1 until setConfiguracionPrimeraEjecucion stores a value.
	 */
	public int getConfiguracionPrimeraEjecucion(){
		int configuracion = prefs.getInt(context.getString(R.string.config_app_ConfiguracionPrimeraEjecucionKey), -1);
		return configuracion;
	}
	public void setConfiguracionPrimeraEjecucion(int result){
		setIntPreference(context.getString(R.string.config_app_ConfiguracionPrimeraEjecucionKey), result);
	}
}
