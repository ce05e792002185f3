/*
 * Gives one shared instance that stores and reads back announcements in SQLite through a
 * CVAnunciosDataHelper, keyed by usuario, codest and codexp. Writes replace every row stored for
 * that key with the new list.
 */
package es.ua.iua.android.model.data;

import android.content.Context;

import es.ua.iua.android.model.data.sqlite.CVAnunciosDataHelper;
import es.ua.iua.android.model.domain.AnuncioDomain;

import java.util.List;

public class CVAnunciosDataModel {

	CVAnunciosDataHelper sqlDataHelper;
		
	private static CVAnunciosDataModel _instance = null;		
	public CVAnunciosDataModel(Context context) {
		sqlDataHelper = new CVAnunciosDataHelper(context);	
	}	

	/**
	 * Only the first call's context is used to build the helper. Later calls get back that same
	 * instance and ignore their argument.
	 */
	public static CVAnunciosDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVAnunciosDataModel(context);
		}
		return _instance;
	}	
	
	public List<AnuncioDomain> getAnuncios(String usuario, String codest, String codexp) {
		if(usuario!=null) 
			return sqlDataHelper.selectAnuncios(usuario, codest, codexp);
		else
			return null;
	}
	
	/**
	 * Clears the key's old rows first, then counts only inserts with a positive result. For three
	 * items where one insert returns -1, it returns 2.
	 */
	public int setAnuncios(List<AnuncioDomain> anuncios, String usuario, String codest, String codexp) {
		int insertadas=0;
		sqlDataHelper.deleteAnuncios(usuario, codest, codexp);
		for (AnuncioDomain ed : anuncios) {
			int result=(int)sqlDataHelper.insertAnuncio(ed, usuario, codest, codexp);
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearAnuncios() {
		return sqlDataHelper.deleteAnuncios();
	}
}
