/*
 * Serves a subject's controls for the logged-in user and academic year from a local store, and
 * refreshes that store from a remote service. Unlike the announcement and subject models, no
 * refresh time is recorded here, so freshness is left to the caller. It also groups a list of
 * controls by the name each control carries.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.data.CVControlesDataModel;
import es.ua.iua.android.model.domain.ControlDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CVControlesModel {

	public List<ControlDomain> getControles(CursoAcademico curso, int codasi,
			Context contexto) throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVControlesDataModel dm = CVControlesDataModel.getInstance(contexto);
		List<ControlDomain> controles =
		// recuperamos de cache
		dm.getControles(dpd.getCodUsu(), curso, codasi);
		return controles;
	}

	public List<ControlDomain> actualizarControles(CursoAcademico curso,
			int codasi, Context contexto) throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<ControlDomain> controles = null;
		try {
			controles = ProxyFactory.getInstance()
					.getCVControlesServicesClient()
					.getControles(wspl, codUsu, clave, curso, codasi);
		} catch (ProxyException pe) {
			// Returns null on failure, so callers must treat null differently from an empty
			// result.
			return null;
		}
		// Only a non-empty reply replaces the stored controls; an empty reply keeps the previous
		// ones.
		if (controles != null && controles.size() > 0) {
			CVControlesDataModel dm = CVControlesDataModel.getInstance(contexto);
			// metodo de actualizacion
			dm.setControles(controles, codUsu, curso, codasi);
		}
		return controles;
	}

	/**
	 * Groups by getNombre into a TreeMap, so the keys come out in natural String order. Each name
	 * must be non-null, because a natural-order TreeMap throws NullPointerException on a null key.
	 * For example, A(X), B(Y), C(X) gives {X: [A, C], Y: [B]}.
	 */
	public Map<String,List<ControlDomain>> clasificaControlesPorProfesor(List<ControlDomain> controles) {
		Map<String, List<ControlDomain>> clasificados = new TreeMap<String, List<ControlDomain>>();
		for (ControlDomain control:controles) {
			String profesor = control.getNombre();
			List<ControlDomain> controlesProfesor = clasificados.get(profesor);
			if (controlesProfesor==null)
				controlesProfesor = new ArrayList<ControlDomain>();
			controlesProfesor.add(control);
			// Putting the same list back under its key on every pass is harmless; it only matters
			// the first time a name is seen.
			clasificados.put(profesor, controlesProfesor);
		}
		for(List<ControlDomain> lista:clasificados.values()) {
			// Each group is sorted by ControlDomain's natural order only after all controls are
			// placed.
			Collections.sort(lista);
		}
		return clasificados;
	}

}
