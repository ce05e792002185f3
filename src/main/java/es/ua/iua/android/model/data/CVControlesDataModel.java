/*
 * Caches controls for one user, CursoAcademico and subject code (codasi) through a shared
 * CVControlesDataHelper. Writes replace every stored row for that triple.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVControlesDataHelper;
import es.ua.iua.android.model.domain.ControlDomain;
import es.ua.iua.android.model.domain.CursoAcademico;

import java.util.List;

public class CVControlesDataModel {

	CVControlesDataHelper sqlDataHelper;
		
	private static CVControlesDataModel _instance = null;		
	public CVControlesDataModel(Context context) {
		sqlDataHelper = new CVControlesDataHelper(context);	
	}	

	/**
	 * Builds the instance once; the context of later calls is not used.
	 */
	public static CVControlesDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVControlesDataModel(context);
		}
		return _instance;
	}	
	
	public List<ControlDomain> getControles(String usuario, CursoAcademico curso, int codasi) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectControles(usuario, curso, codasi);
		else
			return null;
	}
	
	/**
	 * The delete is scoped to usuario, curso and codasi, so other subjects' controls stay. The
	 * returned count covers only inserts with a positive result, e.g. 4 of 5 when one insert
	 * fails.
	 */
	public int setControles(List<ControlDomain> controles, String usuario, CursoAcademico curso, int codasi) {
		int insertadas=0;
		sqlDataHelper.deleteControles(usuario, curso, codasi);
		for (ControlDomain ed : controles) {
			int result=(int)sqlDataHelper.insertControl(ed, usuario, curso, codasi);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearControles() {
		return sqlDataHelper.deleteControles();
	}
}
