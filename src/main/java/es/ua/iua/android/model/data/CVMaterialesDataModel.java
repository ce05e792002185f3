/*
 * Keeps one shared instance that caches materials per user, CursoAcademico and codasi through a
 * CVMaterialesDataHelper. The sinDescargar flag is passed to reads, deletes and inserts alike, so
 * it splits the stored rows into separate sets.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVMaterialesDataHelper;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.MaterialDomain;

import java.util.List;

public class CVMaterialesDataModel {

	CVMaterialesDataHelper sqlDataHelper;
		
	private static CVMaterialesDataModel _instance = null;		
	public CVMaterialesDataModel(Context context) {
		sqlDataHelper = new CVMaterialesDataHelper(context);	
	}	

	/**
	 * Only the first context is used to build the helper.
	 */
	public static CVMaterialesDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVMaterialesDataModel(context);
		}
		return _instance;
	}	
	
	/**
	 * Returns null when usuario or curso is null, and the helper is not reached.
	 */
	public List<MaterialDomain> getMateriales(String usuario, CursoAcademico curso, int codasi, boolean sinDescargar) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectMateriales(usuario, curso, codasi, sinDescargar);
		else
			return null;
	}
	
	/**
	 * The delete uses the same four values as the inserts, so saving with one sinDescargar value
	 * leaves rows stored under the other untouched. The return counts inserts above 0.
	 */
	public int setMateriales(List<MaterialDomain> materiales, String usuario, CursoAcademico curso, int codasi, boolean sinDescargar) {
		int insertadas=0;
		sqlDataHelper.deleteMateriales(usuario, curso, codasi, sinDescargar);
		for (MaterialDomain md : materiales) {
			int result=(int)sqlDataHelper.insertMaterial(md, usuario, curso, codasi, sinDescargar);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearMateriales() {
		return sqlDataHelper.deleteMateriales();
	}
}
