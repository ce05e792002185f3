/*
 * Serves a subject's links for the logged-in user and academic year from a local store, and
 * replaces them with a fresh copy from a remote service on request. Both methods need a current
 * profile and throw ModelException without one. No refresh time is kept, so callers decide when to
 * refresh.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.data.CVEnlacesDataModel;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.EnlaceDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.List;

public class CVEnlacesModel {

	public List<EnlaceDomain> getEnlaces(CursoAcademico curso, int codasi,
			Context contexto) throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVEnlacesDataModel dm = CVEnlacesDataModel.getInstance(contexto);
		List<EnlaceDomain> enlaces =
		// recuperamos de cache
		dm.getEnlaces(dpd.getCodUsu(), curso, codasi);
		return enlaces;
	}

	public List<EnlaceDomain> actualizarEnlaces(CursoAcademico curso,
			int codasi, Context contexto) throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<EnlaceDomain> enlaces = null;
		try {
			enlaces = ProxyFactory.getInstance()
					.getCVEnlacesServicesClient()
					.getEnlaces(wspl, codUsu, clave, curso, codasi);
		} catch (ProxyException pe) {
			// Service failure gives null, which is not the same as an empty list.
			return null;
		}
		// Only a non-empty reply overwrites the stored links; an empty one keeps the previous
		// ones.
		if (enlaces != null && enlaces.size() > 0) {
			CVEnlacesDataModel dm = CVEnlacesDataModel.getInstance(contexto);
			// metodo de actualizacion
			dm.setEnlaces(enlaces, codUsu, curso, codasi);
		}
		return enlaces;
	}
}
