/*
 * Holds one shared instance that stores links per user, CursoAcademico and subject code (codasi)
 * through a CVEnlacesDataHelper. Saving a list replaces all rows stored for that triple.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVEnlacesDataHelper;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.EnlaceDomain;

import java.util.List;

public class CVEnlacesDataModel {

	CVEnlacesDataHelper sqlDataHelper;
		
	private static CVEnlacesDataModel _instance = null;		
	public CVEnlacesDataModel(Context context) {
		sqlDataHelper = new CVEnlacesDataHelper(context);	
	}	

	/**
	 * The first call's context fixes the helper; later arguments have no effect.
	 */
	public static CVEnlacesDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVEnlacesDataModel(context);
		}
		return _instance;
	}	
	
	public List<EnlaceDomain> getEnlaces(String usuario, CursoAcademico curso, int codasi) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectEnlaces(usuario, curso, codasi);
		else
			return null;
	}
	
	/**
	 * Deletes the triple's rows before inserting, so an empty list clears them and returns 0. Only
	 * positive insert results are counted.
	 */
	public int setEnlaces(List<EnlaceDomain> enlaces, String usuario, CursoAcademico curso, int codasi) {
		int insertadas=0;
		sqlDataHelper.deleteEnlaces(usuario, curso, codasi);
		for (EnlaceDomain ed : enlaces) {
			int result=(int)sqlDataHelper.insertEnlace(ed, usuario, curso, codasi);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearEnlaces() {
		return sqlDataHelper.deleteEnlaces();
	}
}
