/*
 * Process-wide singleton that hands out the app's model objects. getInstance creates it on first
 * call. The constructor builds PublicModel and CVModel at once, while each CV sub-model is built
 * on its first get and then reused. ConfigModel differs: each call returns a new instance over the
 * given Context.
 */
package es.ua.iua.android.model;

import android.content.Context;

/**
 * Modelo para gestionar la persistencia estática, es decir, no se almacena en fichero 
 * local y no se modifica por acciones ni preferencias
 *
 */
public class ModelFactory {

	/**
	 * Set by the first getInstance call and kept from then on.
	 */
	private static ModelFactory me = null;
	PublicModel pm;
	CVModel cvm;
	ConfigModel cm;
	CVAsignaturasModel cv_asignaturas_model;
	CVMaterialesModel cv_materiales_model;
	CVExpedienteModel cv_expediente_model;
	CVExamenesModel cv_examenes_model;
	CVAnunciosModel cv_anuncios_model;
	CVControlesModel cv_controles_model;
	CVEnlacesModel cv_enlaces_model;
	
	/**
	 * Lazy creation by a plain null check; the first caller builds the instance.
	 */
	public static ModelFactory getInstance(){
		if (me == null)
			me = new ModelFactory();
		return me;
	}
	
	private ModelFactory(){
		pm = new PublicModel();
		cvm = new CVModel();
	}
	
	public PublicModel getPublicModel(){
		return pm;
	}
	
	public CVModel getCVModel(){
		return cvm;
	}
	
	/**
	 * Devuelve un modelo de configuración nuevo en cada llamada. Es el único que necesita el contexto.
	 */
	public ConfigModel getConfigModel(Context context){
		// Not cached, so the model always uses the Context of the current caller.
		ConfigModel newCm = new ConfigModel(context);
		return newCm;
	}

	/**
	 * Each CV getter creates its model on first use; later calls return that same instance.
	 */
	public CVAsignaturasModel getCVAsignaturasModel() {
		if(cv_asignaturas_model==null){
			cv_asignaturas_model=new CVAsignaturasModel();
		}
		return cv_asignaturas_model;
	}

	public CVMaterialesModel getCVMaterialesModel() {
		if(cv_materiales_model==null){
			cv_materiales_model=new CVMaterialesModel();
		}
		return cv_materiales_model;
	}

	public CVExpedienteModel getCVExpedienteModel() {
		if(cv_expediente_model==null){
			cv_expediente_model=new CVExpedienteModel();
		}
		return cv_expediente_model;
	}

	public CVExamenesModel getCVExamenesModel() {
		if(cv_examenes_model==null){
			cv_examenes_model=new CVExamenesModel();
		}
		return cv_examenes_model;
	}

	public CVAnunciosModel getCVAnunciosModel() {
		if(cv_anuncios_model==null){
			cv_anuncios_model=new CVAnunciosModel();
		}
		return cv_anuncios_model;
	}
	public CVControlesModel getCVControlesModel() {
		if(cv_controles_model==null){
			cv_controles_model=new CVControlesModel();
		}
		return cv_controles_model;
	}
	public CVEnlacesModel getCVEnlacesModel() {
		if(cv_enlaces_model==null){
			cv_enlaces_model=new CVEnlacesModel();
		}
		return cv_enlaces_model;
	}
}
