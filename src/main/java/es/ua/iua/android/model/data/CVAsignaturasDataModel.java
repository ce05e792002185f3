/*
 * Keeps one shared instance that caches subjects per user and CursoAcademico in SQLite through a
 * CVAsignaturasDataHelper. Reads pass straight to the helper. A write first deletes that user and
 * course's rows and then inserts the new list.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVAsignaturasDataHelper;
import es.ua.iua.android.model.domain.AsignaturaDomain;
import es.ua.iua.android.model.domain.CursoAcademico;

import java.util.List;

public class CVAsignaturasDataModel {

	CVAsignaturasDataHelper sqlDataHelper;
		
	private static CVAsignaturasDataModel _instance = null;		
	public CVAsignaturasDataModel(Context context) {
		sqlDataHelper = new CVAsignaturasDataHelper(context);	
	}	

	/**
	 * The instance is created lazily on the first call. Any context passed afterwards is ignored.
	 */
	public static CVAsignaturasDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVAsignaturasDataModel(context);
		}
		return _instance;
	}	
	
	/**
	 * Returns null without touching the database when either usuario or curso is null. The
	 * single-subject lookup below follows the same rule, with codasi chosen among that user and
	 * course's rows.
	 */
	public List<AsignaturaDomain> getAsginaturas(String usuario, CursoAcademico curso) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectAsignaturas(usuario, curso);
		else
			return null;
	}
	
	public AsignaturaDomain getAsginatura(String usuario, CursoAcademico curso, int codasi) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectAsignatura(usuario, curso, codasi);
		else
			return null;
	}	
	
	/**
	 * Rows for this usuario and curso are wiped before the loop, so an empty list leaves none and
	 * returns 0. Only inserts returning a positive id are counted.
	 */
	public int setAsignaturas(List<AsignaturaDomain> asignaturas, String usuario, CursoAcademico curso) {
		int insertadas=0;
		sqlDataHelper.deleteAsignaturas(usuario, curso);
		for (AsignaturaDomain ad : asignaturas) {
			int result=(int)sqlDataHelper.insertAsignatura(ad, usuario, curso);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearAsignaturas() {
		return sqlDataHelper.deleteAsignaturas();
	}
}
