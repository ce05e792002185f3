/*
 * Holds a title entry and normalizes its text as it is set: setNombre and setArea lowercase the
 * input and then capitalize each word through capitalizar. Titles sort by area, then by name.
 * Unlike most of the other domain classes here it is not Serializable.
 */
package es.ua.iua.android.model.domain;

/**
 * Domain para los Titulos del Espacio Virtual
 */
public class TituloDomain implements Comparable<TituloDomain>
{
	String codigo;
	String nombre;
	TipoTitulo tipo;
	String area;
	String url;
	String pathImagen;
	
	public enum TipoTitulo
	{
		GRADO, MASTER;
	}
	
	/**
	 * Splits on single whitespace characters and uppercases each token's first letter, appending a
	 * space after every token, so "ingenieria civil" becomes "Ingenieria Civil " with a trailing
	 * space; a null argument throws NullPointerException.
	 */
	private String capitalizar (String entrada)
	{
		String[] data = entrada.split("\\s");
		String result = "";
		
		for (int i=0;i < data.length; i++)
		{
			if (data[i].length() > 1)
			{
				result += data[i].substring(0, 1).toUpperCase() + data[i].substring(1) + " ";
			}
			else
			{
				result += data[i].toUpperCase() + " ";
			}
		}
		
		return result;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre =  capitalizar(nombre.toLowerCase());
	}

	public TipoTitulo getTipo() {
		return tipo;
	}

	public void setTipo(String codigoTipo) 
	{
		// Only the code "0" maps to GRADO; any other string maps to MASTER, and null throws
		// NullPointerException.
		if (codigoTipo.compareTo("0")== 0) tipo = TipoTitulo.GRADO;
		else tipo = TipoTitulo.MASTER;
	
	}
	
	public void setTipo(TipoTitulo tipo)
	{
		this.tipo = tipo;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) 
	{
		if (area != null) this.area = capitalizar(area.toLowerCase());
		else this.area = null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPathImagen() {
		return pathImagen;
	}

	public void setPathImagen(String pathImagen) {
		this.pathImagen = pathImagen;
	}
	
	@Override
	public int compareTo(TituloDomain another)
	{
		// A title without area (setArea allows null) sorts before the titles that have one.
		int comparison = area == null ? (another.area == null ? 0 : -1) : (another.area == null ? 1 : area.compareTo(another.area));
		
		// Tie-break on the capitalized names, trailing space included; a null nombre on this side
		// throws NullPointerException.
		if (comparison == 0) comparison = nombre.compareTo(another.nombre);
		
		return comparison;
	}
}
