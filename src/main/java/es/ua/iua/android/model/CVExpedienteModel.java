package es.ua.iua.android.model;

import android.content.Context;

import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.ExpedienteDomain;
import es.ua.iua.android.model.domain.ExpedientePDFDomain;
import es.ua.iua.android.model.proxy.ProxyException;
import es.ua.iua.android.model.proxy.ProxyFactory;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CVExpedienteModel {
	
	public static final String carpetaExpedientes = "/ua/expedientes";
	
	/**
	 * Always queries the service directly with no caching; a proxy failure returns null.
	 */
	public List<ExpedienteDomain> getExpediente(
			Context contexto) throws ModelException {
		
		DatosPerfilDomain dpd = 
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd==null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		String codest = dpd.getCodEst();
		String codexp = dpd.getCodExp();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<ExpedienteDomain> expediente = null;
		try {
			// obtenemos expediente del servicio web
			expediente = ProxyFactory.getInstance()
					.getCVExpedienteServicesClient()
					.getExpediente(wspl, codUsu, clave, codest, codexp);
		} catch (ProxyException pe) {
			expediente = null;
		}
		return expediente;
	}
	
	/**
	 * Service-only fetch using just the user code and key; null on proxy failure.
	 */
	public List<ExpedientePDFDomain> getExpedientePdf(
			Context contexto) throws ModelException {
		
		DatosPerfilDomain dpd = 
		// obtenemos el perfil activo
		ModelFactory.getInstance().getCVModel().getPerfilActual();
		// si no hay ninguno
		if (dpd==null) {
			// petamos con una excepcion
			throw new ModelException("No se ha logueado en el sistema");
		}
		String codUsu = dpd.getCodUsu();
		String clave = dpd.getClave();
		WSParamLanguage wspl = PublicModel.getLengua();
		List<ExpedientePDFDomain> expediente = null;
		try {
			// obtenemos expediente en PDF del servicio web
			expediente = ProxyFactory.getInstance()
					.getCVExpedienteServicesClient()
					.getExpedientePDF(wspl, codUsu, clave);
		} catch (ProxyException pe) {
			expediente = null;
		}
		return expediente;
	}
	
	// SOLO VALIDAS, LAS QUE TIENEN CONVOCATORIA
	public Map<String,List<ExpedienteDomain>> clasificaExpediente(List<ExpedienteDomain> expediente) {
		// clasificamos por curso academico
		Map<String, List<ExpedienteDomain>> clasificados = new TreeMap<String, List<ExpedienteDomain>>();
		// Groups rows by academic year but keeps only those with a non-empty sitting description;
		// a year with no such rows gets no key.
		for (ExpedienteDomain asignatura:expediente) {
			String anyaca = asignatura.getCaca();
			List<ExpedienteDomain> asignaturasCurso = clasificados.get(anyaca);
			if (asignaturasCurso==null)
				asignaturasCurso = new ArrayList<ExpedienteDomain>();
			// si tiene convocatoria
			if (asignatura.getDescconv()!=null && !asignatura.getDescconv().equals("")) {
				asignaturasCurso.add(asignatura);
				clasificados.put(anyaca, asignaturasCurso);
			}
		}
		// cogemos cada lista y agrupamos (AGRUPA: ASIGNATURA|SUS NOTAS)
		Map<String, List<ExpedienteDomain>> clasificadosOrdenadosAgrupadosPorConvocatoria = new TreeMap<String, List<ExpedienteDomain>>();
		for (Map.Entry<String, List<ExpedienteDomain>> clasificado:clasificados.entrySet()) {
			String anyo = clasificado.getKey();
			List<ExpedienteDomain> lista = clasificado.getValue();
			List<ExpedienteDomain> listaAgrupada = new ArrayList<ExpedienteDomain>();
			// la propia lista ordenada por su Comparable
			Collections.sort(lista);
			// agrupamos
			String nomAsi ="";
			int iAsig=0;
			for (ExpedienteDomain asignatura:lista) {
				// miramos su nota
				String notaAsig = asignatura.getDescnota();
				// A number that fails to parse leaves notaAsig as the plain description, e.g.
				// descnota "Aprobado" with notanum "6,5" becomes "Aprobado(6,5)", while "abc"
				// leaves just "Aprobado".
				try {
					if (asignatura.getNotanum()!=null && !asignatura.getNotanum().equals("")) {
						// The decimal comma is swapped for a point so parseFloat accepts it; the
						// suffix still shows the original text.
						float notaAsigValor = Float.parseFloat(asignatura.getNotanum().replace(',', '.'));
						if (notaAsigValor>=0f)
							notaAsig = notaAsig+"("+asignatura.getNotanum()+")";
					}
				} catch (Exception e) {
					
				}
				// al coger una asignatura, si el nombre del objeto no coincide
				// con el nombre de la asignatura anterior...
				if (!nomAsi.equals(asignatura.getNomasi())) {
					ExpedienteDomain ade = new ExpedienteDomain(asignatura);
					nomAsi = ade.getNomasi();
					ade.addListaAgrupaConvocatoria(asignatura.getDescconv(),notaAsig);
					// añadimos
					listaAgrupada.add(ade);
					// aumentamos el contador
					iAsig++;
				} else {
					// iAsig - 1 is the index of the last entry added, which is the subject
					// currently being grouped.
					listaAgrupada.get(iAsig-1).addListaAgrupaConvocatoria(asignatura.getDescconv(),notaAsig);
				}
			}
			clasificadosOrdenadosAgrupadosPorConvocatoria.put(anyo, listaAgrupada);
		}
		
		return clasificadosOrdenadosAgrupadosPorConvocatoria;
	
	}
	
}
