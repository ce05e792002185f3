/*
 * Shares one instance that caches exams per user and CursoAcademico via a CVExamenesDataHelper. A
 * save replaces the whole set for that user and course.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVExamenesDataHelper;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.ExamenDomain;

import java.util.List;

public class CVExamenesDataModel {

	CVExamenesDataHelper sqlDataHelper;
		
	private static CVExamenesDataModel _instance = null;		
	public CVExamenesDataModel(Context context) {
		sqlDataHelper = new CVExamenesDataHelper(context);	
	}	

	/**
	 * Lazily created once; the context of later calls is ignored.
	 */
	public static CVExamenesDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVExamenesDataModel(context);
		}
		return _instance;
	}	
	
	/**
	 * Null usuario or curso returns null without a query.
	 */
	public List<ExamenDomain> getExamenes(String usuario, CursoAcademico curso) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectExamenes(usuario, curso);
		else
			return null;
	}
	
	/**
	 * Old rows for usuario and curso are removed first. The result counts inserts above 0, e.g. 2
	 * for three exams where one insert returns -1.
	 */
	public int setExamenes(List<ExamenDomain> examenes, String usuario, CursoAcademico curso) {
		int insertadas=0;
		sqlDataHelper.deleteExamenes(usuario, curso);
		for (ExamenDomain ed : examenes) {
			int result=(int)sqlDataHelper.insertExamen(ed, usuario, curso);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearExamenes() {
		return sqlDataHelper.deleteExamenes();
	}
}
