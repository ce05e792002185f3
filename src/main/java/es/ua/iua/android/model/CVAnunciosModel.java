/*
 * Serves the logged-in profile's announcements from a local store, refreshes that store from a
 * remote service, and records when it was last refreshed. Each method first asks the CV model from
 * ModelFactory for the current profile and throws ModelException if there is none. The profile's
 * user, study and record codes then key both the stored list and the saved timestamp. getAnuncios
 * only reads the store, actualizarAnuncios fetches and writes, and hayCacheAnuncios uses the
 * timestamp to tell a caller which of the two to call.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.data.CVAnunciosDataModel;
import es.ua.iua.android.model.domain.AnuncioDomain;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.List;

public class CVAnunciosModel {

	// caducidad de anuncios cache: media hora
	private static final long CADUCIDAD_CACHE_ANUNCIOS = 1000 * 60 * 30;

	public List<AnuncioDomain> getAnuncios(Context contexto)
			throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVAnunciosDataModel dm = CVAnunciosDataModel.getInstance(contexto);
		// Read with the same three codes that actualizarAnuncios writes under, so each profile
		// only sees its own stored entries.
		List<AnuncioDomain> anuncios =
		// recuperamos de cache
		dm.getAnuncios(dpd.getCodUsu(), dpd.getCodEst(), dpd.getCodExp());
		return anuncios;
	}

	public List<AnuncioDomain> actualizarAnuncios(Context contexto)
			throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String codEst = dpd.getCodEst();
		String codExp = dpd.getCodExp();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<AnuncioDomain> anuncios = null;
		try {
			anuncios = ProxyFactory.getInstance().getCVAnunciosServicesClient()
					.getAnuncios(wspl, codUsu, clave, codEst, codExp);
		} catch (ProxyException pe) {
			// A service failure gives null rather than an exception, so callers must tell null
			// (failure) apart from an empty list.
			return null;
		}
		// Only a non-empty reply overwrites the store and the timestamp; an empty reply leaves the
		// old data and its age as they were.
		if (anuncios != null && anuncios.size() > 0) {
			CVAnunciosDataModel dm = CVAnunciosDataModel.getInstance(contexto);
			// metodo de actualizacion
			dm.setAnuncios(anuncios, codUsu, codEst, codExp);
			ModelFactory.getInstance().getConfigModel(contexto)
					.setUltimaActualizacionAnuncios(
							System.currentTimeMillis(), codUsu, codEst, codExp);
		}
		return anuncios;
	}

	public boolean hayCacheAnuncios(Context contexto) throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel()
				.getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String codEst = dpd.getCodEst();
		String codExp = dpd.getCodExp();
		long ultimaActualizacion = ModelFactory.getInstance()
				.getConfigModel(contexto)
				.getUltimaActualizacionAnuncios(codUsu, codEst, codExp);
		// Fresh while now is before the last update plus thirty minutes; for example, an update at
		// t = 0 stays fresh until t = 1,799,999 ms.
		return System.currentTimeMillis() < (ultimaActualizacion + CADUCIDAD_CACHE_ANUNCIOS);
	}

}
