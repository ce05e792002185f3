/*
 * Bundles summary counters about teaching activity into one Serializable object: one block for the
 * student view (alu prefix) and one for the PDI view (pdi prefix), each split into debates,
 * tutorings, questions, materials and surveys. Every counter is a plain int with a getter and
 * setter that store and return it unchanged. Nothing computes or cross-checks the values; whoever
 * fills the object sets each count.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

/**
 * Informacion del resumen de lo que ha existido en docencia
 */
public class ResumenDocenciaDomain implements Serializable
{
	/**
	 * Pinning the serial id keeps deserialization working across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6539227139877084855L;
	
	//***Zona de Alumno***
	//*Debates*
	int aluDebates;
	/**
	 * Counters are package-private ints that default to 0, so a count never set is
	 * indistinguishable from a real zero.
	 */
	int aluDebatesFinalizados;
	int aluDebatesNoLeidos;
	//*Tutorias*
	int aluTutoriasNoContestadas;
	/**
	 * The three student tutoring counts are independent; nothing requires them to add up to any
	 * total.
	 */
	int aluTutoriasContestadas;
	int aluTutoriasLeidas;
	//*Preguntas*
	int aluPreguntasNoContestadas;
	/**
	 * Any total is the caller's sum of aluPreguntasNoContestadas and aluPreguntasContestadas, for
	 * example 4 plus 6 gives 10.
	 */
	int aluPreguntasContestadas;
	//*Materiales*
	int aluMaterialesPublicados;
	int aluMaterialesPendientes;
	//*Encuestas*
	int aluNoEnc;
	/**
	 * aluNoEnc and aluSiEnc are a pair of separate counts with no stored total.
	 */
	int aluSiEnc;
	
	//***Zona PDI***
	int pdiDebatesActivos;
	/**
	 * The PDI block mirrors the student block but not field for field: it has no read-tutoring
	 * count and a single material count, and adds unread answered questions and answered surveys.
	 */
	int pdiDebatesFinalizados;
	int pdiDebatesMensNoLeidos;
	//*Tutorias*
	int pdiTutoriasNoContestadas;
	int pdiTutoriasContestadas;
	//*Preguntas*
	int pdiPreguntasNoContestadas;
	int pdiPreguntasContestadas;
	/**
	 * Whether this overlaps pdiPreguntasContestadas is up to whoever fills the object; nothing
	 * here relates them.
	 */
	int pdiPreguntasContestadasSinLeer;
	//*Materiales*
	int pdiMateriales;
	//*Encuestas*
	int pdiEnc;
	/**
	 * pdiEnc and pdiEncuestasRespondidas are separate values; nothing keeps the second at or below
	 * the first.
	 */
	int pdiEncuestasRespondidas;
	
	
	//Los getters y setters
	public int getAluDebates() {
		return aluDebates;
	}
	public void setAluDebates(int aluDebates) {
		// Setters store the value as given, with no range check, so negative counts are accepted.
		this.aluDebates = aluDebates;
	}
	public int getAluDebatesFinalizados() {
		return aluDebatesFinalizados;
	}
	public void setAluDebatesFinalizados(int aluDebatesFinalizados) {
		this.aluDebatesFinalizados = aluDebatesFinalizados;
	}
	public int getAluDebatesNoLeidos() {
		return aluDebatesNoLeidos;
	}
	public void setAluDebatesNoLeidos(int aluDebatesNoLeidos) {
		this.aluDebatesNoLeidos = aluDebatesNoLeidos;
	}
	public int getAluTutoriasNoContestadas() {
		return aluTutoriasNoContestadas;
	}
	public void setAluTutoriasNoContestadas(int aluTutoriasNoContestadas) {
		this.aluTutoriasNoContestadas = aluTutoriasNoContestadas;
	}
	public int getAluTutoriasContestadas() {
		return aluTutoriasContestadas;
	}
	public void setAluTutoriasContestadas(int aluTutoriasContestadas) {
		this.aluTutoriasContestadas = aluTutoriasContestadas;
	}
	public int getAluTutoriasLeidas() {
		return aluTutoriasLeidas;
	}
	public void setAluTutoriasLeidas(int aluTutoriasLeidas) {
		this.aluTutoriasLeidas = aluTutoriasLeidas;
	}
	public int getAluPreguntasNoContestadas() {
		return aluPreguntasNoContestadas;
	}
	public void setAluPreguntasNoContestadas(int aluPreguntasNoContestadas) {
		this.aluPreguntasNoContestadas = aluPreguntasNoContestadas;
	}
	public int getAluPreguntasContestadas() {
		return aluPreguntasContestadas;
	}
	public void setAluPreguntasContestadas(int aluPreguntasContestadas) {
		this.aluPreguntasContestadas = aluPreguntasContestadas;
	}
	public int getAluMaterialesPublicados() {
		return aluMaterialesPublicados;
	}
	public void setAluMaterialesPublicados(int aluMaterialesPublicados) {
		this.aluMaterialesPublicados = aluMaterialesPublicados;
	}
	public int getAluMaterialesPendientes() {
		return aluMaterialesPendientes;
	}
	public void setAluMaterialesPendientes(int aluMaterialesPendientes) {
		this.aluMaterialesPendientes = aluMaterialesPendientes;
	}
	public int getAluNoEnc() {
		return aluNoEnc;
	}
	public void setAluNoEnc(int aluNoEnc) {
		this.aluNoEnc = aluNoEnc;
	}
	public int getAluSiEnc() {
		return aluSiEnc;
	}
	public void setAluSiEnc(int aluSiEnc) {
		this.aluSiEnc = aluSiEnc;
	}
	public int getPdiDebatesActivos() {
		return pdiDebatesActivos;
	}
	public void setPdiDebatesActivos(int pdiDebatesActivos) {
		this.pdiDebatesActivos = pdiDebatesActivos;
	}
	public int getPdiDebatesFinalizados() {
		return pdiDebatesFinalizados;
	}
	public void setPdiDebatesFinalizados(int pdiDebatesFinalizados) {
		this.pdiDebatesFinalizados = pdiDebatesFinalizados;
	}
	public int getPdiDebatesMensNoLeidos() {
		return pdiDebatesMensNoLeidos;
	}
	public void setPdiDebatesMensNoLeidos(int pdiDebatesMensNoLeidos) {
		this.pdiDebatesMensNoLeidos = pdiDebatesMensNoLeidos;
	}
	public int getPdiTutoriasNoContestadas() {
		return pdiTutoriasNoContestadas;
	}
	public void setPdiTutoriasNoContestadas(int pdiTutoriasNoContestadas) {
		this.pdiTutoriasNoContestadas = pdiTutoriasNoContestadas;
	}
	public int getPdiTutoriasContestadas() {
		return pdiTutoriasContestadas;
	}
	public void setPdiTutoriasContestadas(int pdiTutoriasContestadas) {
		this.pdiTutoriasContestadas = pdiTutoriasContestadas;
	}
	public int getPdiPreguntasNoContestadas() {
		return pdiPreguntasNoContestadas;
	}
	public void setPdiPreguntasNoContestadas(int pdiPreguntasNoContestadas) {
		this.pdiPreguntasNoContestadas = pdiPreguntasNoContestadas;
	}
	public int getPdiPreguntasContestadas() {
		return pdiPreguntasContestadas;
	}
	public void setPdiPreguntasContestadas(int pdiPreguntasContestadas) {
		this.pdiPreguntasContestadas = pdiPreguntasContestadas;
	}
	public int getPdiPreguntasContestadasSinLeer() {
		return pdiPreguntasContestadasSinLeer;
	}
	public void setPdiPreguntasContestadasSinLeer(int pdiPreguntasContestadasSinLeer) {
		this.pdiPreguntasContestadasSinLeer = pdiPreguntasContestadasSinLeer;
	}
	public int getPdiMateriales() {
		return pdiMateriales;
	}
	public void setPdiMateriales(int pdiMateriales) {
		this.pdiMateriales = pdiMateriales;
	}
	public int getPdiEnc() {
		return pdiEnc;
	}
	public void setPdiEnc(int pdiEnc) {
		this.pdiEnc = pdiEnc;
	}
	public int getPdiEncuestasRespondidas() {
		return pdiEncuestasRespondidas;
	}
	/**
	 * Last accessor; the class defines no equals, hashCode or toString, so two summaries with
	 * equal counts are still distinct objects to equals.
	 */
	public void setPdiEncuestasRespondidas(int pdiEncuestasRespondidas) {
		this.pdiEncuestasRespondidas = pdiEncuestasRespondidas;
	}
}
