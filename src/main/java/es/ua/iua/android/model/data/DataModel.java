/*
 * Shares one DataHelper-backed instance for news, degree titles, buildings and videos. Each batch
 * save runs its inserts inside one transaction on the helper's database, marked successful after
 * the loop and then ended, and returns how many inserts or updates gave a positive result. News,
 * titles and videos are read back as raw Cursors. The hay* checks report whether the matching
 * count is above 0.
 */
package es.ua.iua.android.model.data;

import android.content.Context;
import android.database.Cursor;

import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.model.domain.TipoVideo;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.model.domain.VideoDomain;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DataModel {

	DataHelper sqlDataHelper;
		
	private static DataModel _instance = null;		
	protected DataModel(Context context) {
		sqlDataHelper = new DataHelper(context);	
	}	

	/**
	 * The constructor is protected; the first context passed here builds the helper and later ones
	 * are ignored.
	 */
	public static DataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new DataModel(context);
		}
		return _instance;
	}	
	
	/**
	 * fecha, limite and temas go to the helper unchanged, and the Cursor is left open for the
	 * caller.
	 */
	public Cursor getNoticias(Date fecha, int limite, List<String> temas) {
		return sqlDataHelper.selectNoticias(fecha, limite, temas);
	}
	
	/**
	 * Only inserts are tried here, with no update fallback, so an insert returning -1 is just not
	 * counted.
	 */
	public int setNoticias(List<NoticiaDomain> noticias) {
		int insertadas=0;
		sqlDataHelper.getDatabase().beginTransaction();
		for (NoticiaDomain n : noticias) {
			int result=(int)sqlDataHelper.insertNoticia(n);
			if(result>0) insertadas++;
		}
		sqlDataHelper.getDatabase().setTransactionSuccessful();
		sqlDataHelper.getDatabase().endTransaction();
		return insertadas;
	}	
	
	public Date getFechaUltimaNoticia() {
		return sqlDataHelper.getFechaUltimaNoticia();
	}
	
	public boolean hayNoticias() {
		return sqlDataHelper.countNoticias()>0;
	}
	
	public int clearNoticias() {
		return sqlDataHelper.deleteNoticias();
	}
	
	public Cursor getTitulos(TituloDomain.TipoTitulo tipo) {
		return sqlDataHelper.selectTitulos(tipo);
	}
	
	public int setTitulos(Collection<TituloDomain> titulos) {
		int insertados=0;
		sqlDataHelper.getDatabase().beginTransaction();
		for(TituloDomain td:titulos) {
			int result=(int)sqlDataHelper.insertTitulo(td);
			// Titles alone among these batches fall back to an update when the insert returns -1,
			// inside the same transaction.
			if(result==-1) {
				result=(int)sqlDataHelper.updateTitulo(td);
			}
			if(result>0) insertados++;
		}
		sqlDataHelper.getDatabase().setTransactionSuccessful();
		sqlDataHelper.getDatabase().endTransaction();
		return insertados;
	}
	
	public boolean hayTitulos() {
		return sqlDataHelper.countTitulos()>0;
	}
	
	public int clearTitulos() {
		return sqlDataHelper.deleteTitulos();
	}
	
	public List<EdificioDomain> getEdificios() {
		return sqlDataHelper.selectEdificios();
	}
	
	/**
	 * Buildings are only inserted, never updated, so a failed insert adds nothing to the count.
	 */
	public int setEdificios(Collection<EdificioDomain> edificios) {
		int insertados=0;
		sqlDataHelper.getDatabase().beginTransaction();
		for(EdificioDomain ed:edificios) {
			int result=(int)sqlDataHelper.insertEdificio(ed);
			if(result>0) insertados++;
		}
		sqlDataHelper.getDatabase().setTransactionSuccessful();
		sqlDataHelper.getDatabase().endTransaction();
		return insertados;
	}
	
	public boolean hayEdificios() {
		return sqlDataHelper.countEdificios()>0;
	}
	
	public int clearEdificios() {
		return sqlDataHelper.deleteEdificios();
	}

	public Cursor getVideos(TipoVideo tipo) {
		return sqlDataHelper.selectVideos(tipo);
	}
	
	public VideoDomain getVideo(String url) {
		return sqlDataHelper.selectVideo(url);
	}
	
	/**
	 * Same insert-only batch as buildings. getVideo below looks up a single video by its url.
	 */
	public int setVideos(Collection<VideoDomain> videos) {
		int insertados=0;
		sqlDataHelper.getDatabase().beginTransaction();
		for(VideoDomain vd:videos) {
			int result=(int)sqlDataHelper.insertVideo(vd);
			if(result>0) insertados++;
		}
		sqlDataHelper.getDatabase().setTransactionSuccessful();
		sqlDataHelper.getDatabase().endTransaction();
		return insertados;
	}
	
	public Date getFechaUltimoVideo() {
		return sqlDataHelper.getFechaUltimoVideo();
	}
	
	public boolean hayVideos() {
		return sqlDataHelper.countVideos()>0;
	}
	
	public int clearVideos() {
		return sqlDataHelper.deleteVideos();
	}
	
	/**
	 * Refuses cloning so the shared instance stays the only one.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed in Singleton Patterns."); 
	}

}
