/*
 * Fetches a user's course materials from a remote service, caches them, reads local folders and
 * groups material lists for display. Each method that touches the service or the cache first
 * requires a current profile from the CV model and otherwise throws ModelException. The actualizar
 * methods call the proxy client with the profile's user code, password and language, then write
 * the result into CVMaterialesDataModel. The get methods read that cache back under the same keys
 * without touching the network. The clasifica and filtra methods only reshape lists that are
 * already loaded.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.R;
import es.ua.iua.android.model.data.CVMaterialesDataModel;
import es.ua.iua.android.model.domain.ArchivoDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.MaterialDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CVMaterialesModel {
	
	public static final String carpetaMateriales = "/ua";

	public List<MaterialDomain> getMateriales(CursoAcademico curso, int codasi, Context context) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		CVMaterialesDataModel dataModel = CVMaterialesDataModel.getInstance(context);
		// Reads only the local cache. The subject code and the false flag select the same entry
		// that actualizarMateriales writes, so the result reflects the last successful refresh.
		List<MaterialDomain> materiales = dataModel.getMateriales(perfil.getCodUsu(), curso, codasi, false);
		return materiales;
	}
	
	public List<MaterialDomain> actualizarMateriales(CursoAcademico curso, int codasi, Context context) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		String codusu = perfil.getCodUsu();
		String password = perfil.getClave();
		// The language is read straight from the CV model's field on each call, so a language
		// change applies to the next request.
		WSParamLanguage lengua = ModelFactory.getInstance().getCVModel().lengua;
		List<MaterialDomain> materiales;
		try {
			materiales = ProxyFactory.getInstance().getCVMaterialesServicesClient().getMateriales(lengua,codusu,password,curso,codasi);
		} catch (ProxyException e) {
			throw new ModelException("Error al obtener los materiales ("+e.getMessage()+").", e);
		}
		// Only a non-empty answer replaces the cache. An empty or null answer is still returned,
		// but the previously stored materials stay in the cache.
		if (materiales != null && materiales.size()>0) {
			CVMaterialesDataModel dataModel = CVMaterialesDataModel.getInstance(context);
			dataModel.setMateriales(materiales, codusu, curso, codasi, false);
		}
		return materiales;
	}
	
	public File getArchivos (String url, Context context, String mensajeBroadcast) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		String codusu = perfil.getCodUsu();
		String password = perfil.getClave();
		WSParamLanguage lengua = ModelFactory.getInstance().getCVModel().lengua;
		try {
			// This overload fetches a file by URL. The proxy's own error message is kept in the
			// ModelException, and mensajeBroadcast is passed through unchanged to the client.
			return ProxyFactory.getInstance().getCVMaterialesServicesClient().getArchivos(lengua, codusu, password, url, context, mensajeBroadcast);
		} catch (ProxyException e) {
			throw new ModelException(e.getMessage(),e);
		}
	}
	
	public File getArchivos (int codmat, Context context, String mensajeBroadcast) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		String codusu = perfil.getCodUsu();
		String password = perfil.getClave();
		String codest = perfil.getCodEst();
		String codexp = perfil.getCodExp();
		WSParamLanguage lengua = ModelFactory.getInstance().getCVModel().lengua;
		try {
			// This overload identifies the file by material code and also sends the profile's
			// codest and codexp. Unlike the URL overload, any proxy error is reported with a fixed
			// message.
			return ProxyFactory.getInstance().getCVMaterialesServicesClient().getArchivos(lengua, codusu, password,codest,codexp,codmat, context, mensajeBroadcast);
		} catch (ProxyException e) {
			throw new ModelException("Error al obtener el material",e);
		}
	}
	
	@SuppressWarnings("null")
	public List<ArchivoDomain> leeCarpeta (String ruta, Context context) throws ModelException {
		List<ArchivoDomain> listado = new ArrayList<ArchivoDomain>();
		try {
			File f = new File(ruta);
			// listFiles returns null when ruta is not a readable directory. Iterating over it then
			// throws NullPointerException, which the catch below wraps as ModelException.
			File[] files = f.listFiles();
			for (File inFile : files) {
				ArchivoDomain fichero = new ArchivoDomain();
				fichero.setRutaCompleta(inFile.getPath());
				// Each entry is classed only as folder or file, and the order follows whatever
				// listFiles returns.
				if (inFile.isDirectory()) {
					fichero.setTipo(ArchivoDomain.TipoArchivo.carpeta);
				} else {
					fichero.setTipo(ArchivoDomain.TipoArchivo.archivo);
				}
				listado.add(fichero);
			}
		} catch (Exception e) {
			throw new ModelException("Error al leer la carpeta",e);
		}
		return listado;
	}
	
	/**
	 * Groups by the raw folder description, with no "no folder" substitution; a null description
	 * is grouped with the empty one, since the TreeMap takes no null key. Keys come out in
	 * TreeMap order, and each group is sorted by MaterialDomain's natural ordering.
	 */
	public Map<String,List<MaterialDomain>> clasificaMaterialesPorCarpeta(List<MaterialDomain> materiales) {
		Map<String,List<MaterialDomain>> clasificados = new TreeMap<String,List<MaterialDomain>>();
		for(MaterialDomain material:materiales) {
			String carpeta = material.getDescCarpeta() == null ? "" : material.getDescCarpeta();
			List<MaterialDomain> materialesCarpeta = clasificados.get(carpeta);
			if (materialesCarpeta == null) {
				materialesCarpeta = new ArrayList<MaterialDomain>();
			}
			materialesCarpeta.add(material);
			// Putting the list back is what stores a newly created one. For an existing key it
			// just rebinds the same list.
			clasificados.put(carpeta, materialesCarpeta);
		}
		for (List<MaterialDomain> lista:clasificados.values()) {
			Collections.sort(lista);
		}
		return clasificados;
	}
	
	public Map<String,List<String>> clasificaPorCarpetaYProfesor(List<MaterialDomain> materiales, Context context) {
		Map<String,List<String>> clasificados = new TreeMap<String,List<String>>();
		for(MaterialDomain material:materiales) {
			String carpeta = material.getDescCarpeta();
			// An empty or null folder becomes the localized no-folder label.
			// filtraPorCarpetaYProfesor applies the same substitution so the names it receives
			// from this map match.
			if (carpeta == null || carpeta.equals("")) {
				carpeta = context.getString(R.string.cv_materiales_SinCarpeta);
			}
			String profesor = material.getNombre();
			List<String> carpetasProfesor = clasificados.get(profesor);
			if (carpetasProfesor == null) {
				carpetasProfesor = new ArrayList<String>();
			}
			// Each folder name is kept once per teacher. For example, (A,"Temas"), (A,null),
			// (A,"Temas") gives A mapped to the label and "Temas", in lexical order after the sort
			// below.
			if (!carpetasProfesor.contains(carpeta)) {
				carpetasProfesor.add(carpeta);
			}
			clasificados.put(profesor, carpetasProfesor);
		}
		for (List<String> lista:clasificados.values()) {
			Collections.sort(lista);
		}
		return clasificados;
	}
	
	public List<MaterialDomain> filtraPorCarpetaYProfesor(List<MaterialDomain> materiales, String carpeta, String profesor, Context context) {
		List<MaterialDomain> lista = new ArrayList<MaterialDomain>();
		for (MaterialDomain material:materiales) {
			String carpetaMaterial = material.getDescCarpeta();
			if (carpetaMaterial == null || carpetaMaterial.equals("")) {
				carpetaMaterial = context.getString(R.string.cv_materiales_SinCarpeta);
			}
			// A material matches only if both its substituted folder and its name equal the
			// arguments exactly. getNombre must be non-null, since it is the receiver of equals.
			if (carpetaMaterial.equals(carpeta) && material.getNombre().equals(profesor)) {
				lista.add(material);
			}
		}
		return lista;
	}
	
	public List<MaterialDomain> actualizarMaterialesSinDescargar(CursoAcademico curso, Context context) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		String codusu = perfil.getCodUsu();
		String password = perfil.getClave();
		WSParamLanguage lengua = ModelFactory.getInstance().getCVModel().lengua;
		List<MaterialDomain> materiales;
		try {
			materiales = ProxyFactory.getInstance().getCVMaterialesServicesClient().getMaterialesSinDescargar(lengua, codusu, password, curso);
		} catch (ProxyException e) {
			throw new ModelException("Error al obtener los materiales ("+e.getMessage()+").", e);
		}
		// Unlike actualizarMateriales, any non-null list is stored here, even an empty one.
		// Subject code 0 and the true flag are the same key that getMaterialesSinDescargar reads.
		if (materiales!=null) {
			CVMaterialesDataModel dataModel = CVMaterialesDataModel.getInstance(context);
			dataModel.setMateriales(materiales, codusu, curso, 0, true);
		}
		return materiales;
	}
	
	public Map<String,List<MaterialDomain>> clasificaMaterialesPorProfesor(List<MaterialDomain> materiales) {
		Map<String,List<MaterialDomain>> clasificados = new TreeMap<String,List<MaterialDomain>>();
		for(MaterialDomain material:materiales) {
			// The group key is getNombre, which must be non-null because TreeMap rejects null
			// keys. Groups come out in the String order of that value.
			String profesor = material.getNombre();
			List<MaterialDomain>materialesCarpeta = clasificados.get(profesor);
			if (materialesCarpeta == null) {
				materialesCarpeta = new ArrayList<MaterialDomain>();
			}
			materialesCarpeta.add(material);
			clasificados.put(profesor, materialesCarpeta);
		}
		for (List<MaterialDomain> lista:clasificados.values()) {
			Collections.sort(lista, new OrdenNombre());
		}
		return clasificados;
	}
	
	/**
	 * Orders materials by getNombre with String.compareTo, so a null name on either side throws
	 * NullPointerException.
	 */
	private class OrdenNombre implements Comparator<MaterialDomain> {
		@Override
		public int compare(MaterialDomain mat1, MaterialDomain mat2) {
			return mat1.getNombre().compareTo(mat2.getNombre());
		}
	}

	public List<MaterialDomain> getMaterialesSinDescargar(CursoAcademico curso, Context context) throws ModelException {
		DatosPerfilDomain perfil = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (perfil == null) {
			throw new ModelException ("No se ha logueado en el sistema");
		}
		CVMaterialesDataModel dataModel = CVMaterialesDataModel.getInstance(context);
		// Reads the entry written by actualizarMaterialesSinDescargar, with subject code 0 and the
		// true flag. No request is made to the service.
		List<MaterialDomain> materiales = dataModel.getMateriales(perfil.getCodUsu(), curso, 0, true);
		return materiales;
	}
	
}
