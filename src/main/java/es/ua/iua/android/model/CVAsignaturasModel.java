/*
 * Serves the logged-in user's subjects for a given academic year, using a local store that is
 * refreshed from a remote service and expires after a week. Each method needs a current profile
 * from the CV model and throws ModelException without one. Entries are keyed by the user code and
 * the year only, not by the study or record codes. getAsignatura looks in the store first and
 * falls back to the full remote list for that year.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.data.CVAsignaturasDataModel;
import es.ua.iua.android.model.domain.AsignaturaDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.List;

public class CVAsignaturasModel {

	// 7 dias de caducidad
	private static final long CADUCIDAD_CACHE_ASIGNATURAS = 1000 * 60 * 60 * 24
			* 7;

	public List<AsignaturaDomain> getAsignaturas(CursoAcademico curso,
			Context contexto) throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVAsignaturasDataModel dm = CVAsignaturasDataModel
				.getInstance(contexto);
		List<AsignaturaDomain> asignaturas =
		// recuperamos de cache
		dm.getAsginaturas(dpd.getCodUsu(), curso);
		return asignaturas;
	}

	public List<AsignaturaDomain> actualizarAsignaturas(CursoAcademico curso,
			Context contexto) throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<AsignaturaDomain> asignaturas = null;
		try {
			asignaturas = ProxyFactory.getInstance()
					.getCVAsignaturasServicesClient()
					.getAsignaturas(wspl, codUsu, clave, curso);
		} catch (ProxyException pe) {
			// Failure returns null, so it is not confused with an empty list from the service.
			return null;
		}
		// An empty or null reply does not touch the store or the timestamp, so hayCacheAsignaturas
		// keeps its earlier answer.
		if (asignaturas != null && asignaturas.size() > 0) {
			CVAsignaturasDataModel dm = CVAsignaturasDataModel
					.getInstance(contexto);
			dm.setAsignaturas(asignaturas, codUsu, curso);
			ModelFactory.getInstance().getConfigModel(contexto)
					.setUltimaActualizacionAsignaturas(
							System.currentTimeMillis(), codUsu, curso);
		}
		return asignaturas;
	}

	public boolean hayCacheAsignaturas(CursoAcademico curso, Context contexto)
			throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		long ultimaActualizacion = ModelFactory.getInstance()
				.getConfigModel(contexto)
				.getUltimaActualizacionAsignaturas(codUsu, curso);
		// Fresh while now is earlier than the last update plus seven days.
		return System.currentTimeMillis() < (ultimaActualizacion + CADUCIDAD_CACHE_ASIGNATURAS);
	}

	public AsignaturaDomain getAsignatura(CursoAcademico curso, int codigo,
			Context contexto) throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVAsignaturasDataModel dm = CVAsignaturasDataModel
				.getInstance(contexto);
		AsignaturaDomain asignatura =
		// recuperamos de cache
		dm.getAsginatura(dpd.getCodUsu(), curso, codigo);

		// A store hit returns at once without any network call.
		if (asignatura!=null) return asignatura;

		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<AsignaturaDomain> asignaturas = null;
		// On a miss the whole list for the year is fetched and searched one by one by code. The
		// list is not written back and no timestamp is saved, so each later miss calls the service
		// again.
		try {
			asignaturas = ProxyFactory.getInstance()
					.getCVAsignaturasServicesClient()
					.getAsignaturas(wspl, codUsu, clave, curso);
			// si hay asignaturas
			if (asignaturas!=null && asignaturas.size()>0) {
				// buscamos la que tenga ese codigo
				for(AsignaturaDomain ad:asignaturas)
					if (ad.getCodigo()==codigo) {
						asignatura = ad;
						// The first subject with a matching code wins; later duplicates are
						// ignored.
						break;
					}
			}
		} catch (ProxyException pe) {
			// A service failure and a code that is not found both give null, so a caller cannot
			// tell them apart.
			asignatura = null;
		}
		return asignatura;
	}
}
