/*
 * Wraps a CVDataHelper as one shared instance for tutorials, timetables, user profiles and
 * students. Timetables are replaced as a whole per user and course. Tutorials, profiles and
 * students are upserted instead: an insert that returns -1 is retried as an update. Tutorials are
 * handed back as a raw Cursor, and counts and the latest tutorial date come straight from the
 * helper.
 */
package es.ua.iua.android.model.data;

import android.content.Context;
import android.database.Cursor;

import es.ua.iua.android.model.data.sqlite.CVDataHelper;
import es.ua.iua.android.model.domain.AlumnoDomain;
import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;
import es.ua.iua.android.model.domain.HorarioDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CVDataModel {

	CVDataHelper sqlDataHelper;
		
	private static CVDataModel _instance = null;		
	protected CVDataModel(Context context) {
		sqlDataHelper = new CVDataHelper(context);	
	}	

	/**
	 * The constructor is protected, so outside the package and subclasses this is the way in. The
	 * first context builds the helper and later ones are ignored.
	 */
	public static CVDataModel getInstance(Context context) {
		if(_instance==null) {
			_instance=new CVDataModel(context);
		}
		return _instance;
	}	
	
	/**
	 * The Cursor is passed through unclosed, so closing it falls to the caller. Null usuario or
	 * curso gives null instead of a query.
	 */
	public Cursor getTutorias(String usuario, CursoAcademico curso, boolean soloPendientes) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectTutorias(usuario, curso, soloPendientes);
		else
			return null;
	}
	
	public TutoriaDomain getTutoria(long idTutoria, String usuario) {
		return sqlDataHelper.selectTutoria(idTutoria, usuario);
	}
	
	/**
	 * Tries an insert first. Only when it returns -1 does it run an update, and success means the
	 * final result is above 0.
	 */
	public boolean setTutoria(TutoriaDomain tutoria, String usuario) {
		int result=(int)sqlDataHelper.insertTutoria(tutoria, usuario);
		if(result==-1) {
			result=(int)sqlDataHelper.updateTutoria(tutoria, usuario);
		}
		return result>0;
	}

	/**
	 * Upserts every tutorial inside one transaction and also stores each tutorial's student if
	 * that student is missing. If any call throws, the transaction is ended without being marked
	 * successful, so nothing of it is kept, and the exception goes on to the caller.
	 */
	public int setTutorias(Collection<TutoriaDomain> tutorias, String usuario) {
		int insertadas=0;
		sqlDataHelper.getDatabase().beginTransaction();
		try {
			for (TutoriaDomain td : tutorias) {
				int result=(int)sqlDataHelper.insertTutoria(td, usuario);
				if(result==-1) {
					result=(int)sqlDataHelper.updateTutoria(td, usuario);
				}
			
				// A student already present is neither updated nor replaced; only a missing one is
				// inserted. td.getAlumno() must not be null, or the loop throws and the
				// transaction is rolled back.
				if(sqlDataHelper.selectAlumno(td.getAlumno().getCodUsuarioAlumno())==null) {
					sqlDataHelper.insertAlumno(td.getAlumno());
				}
				// Counts the tutorial's own insert or update result, not whether a student was
				// added.
				if(result>0) insertadas++;
			}
			sqlDataHelper.getDatabase().setTransactionSuccessful();
		} finally {
			sqlDataHelper.getDatabase().endTransaction();
		}
		
		return insertadas;
	}	
	
	public int clearTutorias() {
		return sqlDataHelper.deleteTutorias();
	}
	
	public List<HorarioDomain> getHorarios(String usuario, CursoAcademico curso) {
		if(usuario!=null && curso!=null) 
			return sqlDataHelper.selectHorarios(usuario, curso);
		else
			return null;
	}
	
	/**
	 * Deletes the user and course's timetable rows before inserting, so entries missing from the
	 * new collection are gone afterwards.
	 */
	public int setHorarios(Collection<HorarioDomain> horarios, String usuario, CursoAcademico curso) {
		int insertadas=0;
		sqlDataHelper.deleteHorarios(usuario, curso);
		for (HorarioDomain hd : horarios) {
			int result=(int)sqlDataHelper.insertHorario(hd, usuario, curso);
			if(result>0) insertadas++;
		}
		return insertadas;
	}
	
	public int clearHorarios() {
		return sqlDataHelper.deleteHorarios();
	}
	
	public DatosPerfilDomain getUsuario(String usuario) {
		if(usuario!=null) 
			return sqlDataHelper.selectUsuario(usuario);
		else
			return null;
	}
	
	/**
	 * Same insert-then-update fallback as the tutorial upsert, keyed by the profile itself.
	 */
	public boolean setUsuario(DatosPerfilDomain usuario) {
		int result=(int)sqlDataHelper.insertUsuario(usuario);
		if(result==-1) {
			result=(int)sqlDataHelper.updateUsuario(usuario);
		}
		return result>0;
	}
	
	public int clearUsuarios() {
		return sqlDataHelper.deleteUsuarios();
	}
	
	public AlumnoDomain getAlumno(String alumno) {
		if(alumno!=null) 
			return sqlDataHelper.selectAlumno(alumno);
		else
			return null;
	}
	
	public boolean setAlumno(AlumnoDomain alumno) {
		int result=(int)sqlDataHelper.insertAlumno(alumno);
		if(result==-1) {
			result=(int)sqlDataHelper.updateAlumno(alumno);
		}
		return result>0;
	}
	
	/**
	 * Upserts each student on its own, with no surrounding transaction. With two students, where
	 * one insert returns -1 and its update returns 0, the result is 1.
	 */
	public int setAlumnos(Collection<AlumnoDomain> alumnos) {
		int insertadas=0;
		for (AlumnoDomain ad : alumnos) {
			int result=(int)sqlDataHelper.insertAlumno(ad);
			if(result==-1) {
				result=(int)sqlDataHelper.updateAlumno(ad);
			}
			if(result>0) insertadas++;
		}
		return insertadas;
	}	
	
	public int clearAlumnos() {
		return sqlDataHelper.deleteAlumnos();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed in Singleton Patterns."); 
	}
	public Date getFechaUltimaTutoria(String codusu, CursoAcademico curso) {
		return sqlDataHelper.selectFechaUltimaTutoria(codusu, curso);
	}
	
	/**
	 * soloPendientes is passed through to limit the count in the helper, as in the tutorial Cursor
	 * query.
	 */
	public int getNumeroTutorias(String codUsu, CursoAcademico curso, boolean soloPendientes) {
		return sqlDataHelper.getNumeroTutorias(codUsu, curso, soloPendientes);
	}

	public int getNumeroHorarios(String codUsu, CursoAcademico curso) {
		return sqlDataHelper.getNumeroHorarios(codUsu, curso);
	}

}
