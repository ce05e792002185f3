/*
 * Serves the logged-in user's exams for an academic year from a local store, refreshes them from a
 * remote service, and groups them by subject name. Both fetch methods need a current profile and
 * throw ModelException without one. A refreshed list is sorted before it is stored, and no refresh
 * time is recorded here.
 */
package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.data.CVExamenesDataModel;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.ExamenDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CVExamenesModel {

	public List<ExamenDomain> getExamenes(CursoAcademico curso, Context contexto)
			throws ModelException {
		DatosPerfilDomain dpd =
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd == null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		CVExamenesDataModel dm = CVExamenesDataModel.getInstance(contexto);
		List<ExamenDomain> examenes =
		// recuperamos de cache
		dm.getExamenes(dpd.getCodUsu(), curso);
		return examenes;
	}

	public List<ExamenDomain> actualizarExamenes(CursoAcademico curso, Context contexto)
			throws ModelException {
		DatosPerfilDomain dpd = ModelFactory.getInstance().getCVModel().getPerfilActual();
		if (dpd == null) {
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<ExamenDomain> examenes = null;
		try {
			examenes = ProxyFactory.getInstance()
					.getCVExamenesServicesClient()
					.getExamenes(wspl, codUsu, clave, curso);
		} catch (ProxyException pe) {
			// Returns null on service failure, unlike an empty list.
			return null;
		}
		if (examenes!= null && examenes.size() > 0) {
			// Sorting before setExamenes means the store keeps exams in ExamenDomain's natural
			// order, and the returned list is sorted in place as well.
			Collections.sort(examenes);
			CVExamenesDataModel dm = CVExamenesDataModel.getInstance(contexto);
			// metodo de actualizacion
			dm.setExamenes(examenes, codUsu, curso);
		}
		return examenes;
	}

	/**
	 * Uses getNomasi as a TreeMap key, so subjects come out in natural String order and no name
	 * may be null. For example, E1(Math), E2(Art), E3(Math) gives {Art: [E2], Math: [E1, E3]}.
	 */
	public Map<String,List<ExamenDomain>> clasificaExamenesPorAsignatura(List<ExamenDomain> examenes) {
		Map<String, List<ExamenDomain>> clasificados = new TreeMap<String, List<ExamenDomain>>();
		for (ExamenDomain examen:examenes) {
			String asig = examen.getNomasi();
			List<ExamenDomain> examenesAsig = clasificados.get(asig);
			if (examenesAsig==null)
				examenesAsig = new ArrayList<ExamenDomain>();
			examenesAsig.add(examen);
			clasificados.put(asig, examenesAsig);
		}
		for(List<ExamenDomain> lista:clasificados.values()) {
			// Each subject's exams are re-sorted here, because the input list may not have passed
			// through actualizarExamenes.
			Collections.sort(lista);
		}
		return clasificados;
	}
}
