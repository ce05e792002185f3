/*
 * Holds a user profile: identifiers, descriptive text, a clave string and a Perfil value that
 * classifies the user as PDI, ALUMNO or OTRO. Fields are package-private, so classes in the same
 * package can read or assign them without the accessors.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class PerfilDomain implements Serializable
{
	private static final long serialVersionUID = -8866036639905295710L;
	String codUsu;
	String descPerfil;
	String emailLdap;
	String idPersona;
	String descEntrada;
	String codEst;
	String codExp;
	String clave;
	/**
	 * Stays null until setPerfil is called; nothing derives it from descPerfil or the other
	 * fields.
	 */
	Perfil perfil;
	
	/**
	 * Values in declaration order, so ordinal() gives 0, 1 and 2.
	 */
	public enum Perfil
	{
		PDI,
		ALUMNO,
		OTRO;
	}

	public Perfil getPerfil()
	{
		return perfil;
	}

	public void setPerfil(Perfil perfil)
	{
		this.perfil = perfil;
	}

	public String getCodUsu()
	{
		return codUsu;
	}

	public void setCodUsu(String codUsu)
	{
		this.codUsu = codUsu;
	}

	public String getDescPerfil()
	{
		return descPerfil;
	}

	public void setDescPerfil(String descPerfil)
	{
		this.descPerfil = descPerfil;
	}

	public String getEmailLdap()
	{
		return emailLdap;
	}

	public void setEmailLdap(String emailLdap)
	{
		this.emailLdap = emailLdap;
	}

	public String getIdPersona()
	{
		return idPersona;
	}

	public void setIdPersona(String idPersona)
	{
		this.idPersona = idPersona;
	}

	public String getDescEntrada()
	{
		return descEntrada;
	}

	public void setDescEntrada(String descEntrada)
	{
		this.descEntrada = descEntrada;
	}

	public String getCodEst() 
	{
		return codEst;
	}

	public void setCodEst(String codEst)
	{
		this.codEst = codEst;
	}

	public String getCodExp() 
	{
		return codExp;
	}

	public void setCodExp(String codExp)
	{
		this.codExp = codExp;
	}

	public String getClave() 
	{
		return clave;
	}

	public void setClave(String clave)
	{
		this.clave = clave;
	}
}
