/*
 * Holds one directory entry's person and contact fields as strings plus an optional photo bitmap,
 * and passes it between Android components as a Parcelable. Two lazily built display strings give
 * the name surname-first or name-first, and the surname-first form also sets the natural sort
 * order. Static helpers sort a short phone number into a TipoTelefono by numeric range and prepend
 * the matching prefix, so callers normally call getTipoTelefono and then getTelefonoCompleto.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, with
 * the photo sent last as PNG bytes.
 */
package es.ua.iua.android.model.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class DirectorioDomain implements Comparable<DirectorioDomain>, Parcelable {

	/**
	 * Categories returned by getTipoTelefono; each value maps to one prefix constant in
	 * getTelefonoCompleto.
	 */
	public enum TipoTelefono {
		EXTENSION,
		DIRECTO,
		INTERNO,
		MOVIL
	};
	
	/**
	 * Prefixes that getTelefonoCompleto prepends, one per TipoTelefono value, used verbatim with
	 * their spaces and, for extensions, the trailing comma and space.
	 */
	private final static String PREFIJO_EXTENSION_UA = "+34 900 555000, ";
	private final static String PREFIJO_DIRECTO_UA = "+34 900 55 ";
	private final static String PREFIJO_INTERNO_UA = "7";
	private final static String PREFIJO_MOVIL_UA = "+34 ";
	
	String colectivo;
	String codigoPersona;
	String nombre;
	String apellido1;
	String apellido2;
	String idSubunidad;
	String subunidad;
	String email;
	String idCargo;
	String cargo;
	String idUnidad;
	String unidad;
	String tipoEstudio;
	String estudios;
	String url;
	String telefono1;
	String telefono2;
	String fax1;
	String fax2;
	String movil;
	String nif;
	String pathFoto;
	/**
	 * Not sent to the Parcel as an object; writeToParcel sends it as PNG bytes after all string
	 * fields.
	 */
	transient Bitmap foto;
	
	/**
	 * Caches for getApellidosNombre and getNombreApellidos, where null means not yet built; once
	 * built they are returned as they are even if the name fields change later, and they are not
	 * written to the Parcel, so a rebuilt object computes them again on demand.
	 */
	transient String apellidosNombre;
	transient String nombreApellidos;
	
	public Bitmap getFoto() {
		return foto;
	}
	public void setFoto(Bitmap foto) {
		this.foto = foto;
	}
	public String getColectivo() {
		return colectivo;
	}
	public void setColectivo(String colectivo) {
		this.colectivo = colectivo;
	}
	public String getCodigoPersona() {
		return codigoPersona;
	}
	public void setCodigoPersona(String codigoPersona) {
		this.codigoPersona = codigoPersona;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido1() {
		return apellido1;
	}
	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}
	public String getApellido2() {
		return apellido2;
	}
	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}
	public String getIdSubunidad() {
		return idSubunidad;
	}
	public void setIdSubunidad(String idSubunidad) {
		this.idSubunidad = idSubunidad;
	}
	public String getSubunidad() {
		return subunidad;
	}
	public void setSubunidad(String subunidad) {
		this.subunidad = subunidad;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getIdCargo() {
		return idCargo;
	}
	public void setIdCargo(String idCargo) {
		this.idCargo = idCargo;
	}
	public String getCargo() {
		return cargo;
	}
	public void setCargo(String cargo) {
		this.cargo = cargo;
	}
	public String getIdUnidad() {
		return idUnidad;
	}
	public void setIdUnidad(String idUnidad) {
		this.idUnidad = idUnidad;
	}
	public String getUnidad() {
		return unidad;
	}
	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}
	public String getTipoEstudio() {
		return tipoEstudio;
	}
	public void setTipoEstudio(String tipoEstudio) {
		this.tipoEstudio = tipoEstudio;
	}
	public String getEstudios() {
		return estudios;
	}
	public void setEstudios(String estudios) {
		this.estudios = estudios;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTelefono1() {
		return telefono1;
	}
	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}
	public String getTelefono2() {
		return telefono2;
	}
	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}
	public String getFax1() {
		return fax1;
	}
	public void setFax1(String fax1) {
		this.fax1 = fax1;
	}
	public String getFax2() {
		return fax2;
	}
	public void setFax2(String fax2) {
		this.fax2 = fax2;
	}
	public String getMovil() {
		return movil;
	}
	public void setMovil(String movil) {
		this.movil = movil;
	}
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
	}
	public String getPathFoto() {
		return pathFoto;
	}
	public void setPathFoto(String pathFoto) {
		this.pathFoto = pathFoto;
	}
	
	// Devuelve Apellido1 [Apellido2], Nombre
	public String getApellidosNombre() {
		// Each part is trimmed, and a separator is added only when something comes before it, so
		// missing parts leave no stray spaces or commas: apellido1 "Ruiz ", apellido2 null and
		// nombre "Eva" give "Ruiz, Eva", only nombre "Eva" gives "Eva", and all three null give
		// "".
		if (apellidosNombre == null) {
			apellidosNombre = "";
			if (apellido1 != null) {
				apellidosNombre += apellido1.trim();
			}
			if (apellido2 != null) {
				if (apellidosNombre.length() > 0) {
					apellidosNombre += " ";
				}
				apellidosNombre += apellido2.trim();
			}
			if (nombre != null) {
				if (apellidosNombre.length() > 0) {
					apellidosNombre += ", ";
				}
				apellidosNombre += nombre.trim();
			}
		}
		return apellidosNombre;
	}
	
	// Devuelve Nombre Apellido1 [Apellido2]
	public String getNombreApellidos() {
		// Same rules with the name first and plain spaces: nombre "Eva", apellido1 null and
		// apellido2 "Soto" give "Eva Soto".
		if (nombreApellidos == null) {
			nombreApellidos = "";
			if (nombre != null) {
				nombreApellidos += nombre.trim();
			}
			if (apellido1 != null) {
				if (nombreApellidos.length() > 0) {
					nombreApellidos += " ";
				}
				nombreApellidos += apellido1.trim();
			}
			if (apellido2 != null) {
				if (nombreApellidos.length() > 0) {
					nombreApellidos += " ";
				}
				nombreApellidos += apellido2.trim();
			}
		}
		return nombreApellidos;
	}
	
	/**
	 * Classifies by numeric value, tested in this order: below 3400 or 8000 to 8999 is EXTENSION,
	 * 5600 to 5899 is INTERNO, 600000000 to 700000000 inclusive is MOVIL, and anything else is
	 * DIRECTO. For example "5700" is INTERNO, "3500" is DIRECTO and "612345678" is MOVIL. Input
	 * that Long.parseLong rejects, including null, empty, spaces or separators, yields null
	 * instead of an exception.
	 */
	public static TipoTelefono getTipoTelefono(String telefonoCorto) {
		TipoTelefono tipo = null;
		try {
			long nTel = Long.parseLong(telefonoCorto);
			// Negative values also pass this first test, so "-5" counts as EXTENSION.
			if (nTel < 3400 || (nTel >= 8000 && nTel <= 8999)) {
				tipo = TipoTelefono.EXTENSION;
			} else if (nTel >= 5600 && nTel <= 5899) {
				tipo = TipoTelefono.INTERNO;
			} else if (nTel >= 600000000 && nTel <= 700000000) {
				tipo = TipoTelefono.MOVIL;
			} else {
				tipo = TipoTelefono.DIRECTO;
			}
		} catch (NumberFormatException e) {
		}
		return tipo;
	}
	
	/**
	 * Prepends the prefix for tipo and leaves the number unchanged, so "5700" with INTERNO gives
	 * "75700". tipo must not be null, because a switch on a null enum throws NullPointerException;
	 * check the result of getTipoTelefono before passing it here.
	 */
	public static String getTelefonoCompleto(String telefonoCorto, TipoTelefono tipo) {
		String telefonoCompleto = telefonoCorto;
    	switch (tipo) {
    	case INTERNO:
    		telefonoCompleto = PREFIJO_INTERNO_UA + telefonoCompleto;
    		break;
    	case EXTENSION:
    		telefonoCompleto = PREFIJO_EXTENSION_UA + telefonoCompleto;
    		break;
    	case DIRECTO:
    		telefonoCompleto = PREFIJO_DIRECTO_UA + telefonoCompleto;
    		break;
    	case MOVIL:
    		telefonoCompleto = PREFIJO_MOVIL_UA + telefonoCompleto;
    		break;
    	}
    	return telefonoCompleto;
	}

	/**
	 * Sorts case-insensitively by the surname-first string, building it on both objects if needed;
	 * two entries with the same full name compare as equal.
	 */
	@Override
    public int compareTo(DirectorioDomain another) {
		return this.getApellidosNombre().compareToIgnoreCase(another.getApellidosNombre());
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * A Parcel is read by position, so this write order must match the Parcel constructor exactly;
	 * a new field has to go in at the same place in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// With no photo the stream stays empty and a zero-length array is written. PNG is
		// lossless, so the quality argument 0 does not lower the image quality.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (foto != null) {
			foto.compress(Bitmap.CompressFormat.PNG, 0, baos);
		}
		dest.writeString(colectivo);
		dest.writeString(codigoPersona);
		dest.writeString(nombre);
		dest.writeString(apellido1);
		dest.writeString(apellido2);
		dest.writeString(idSubunidad);
		dest.writeString(subunidad);
		dest.writeString(email);
		dest.writeString(idCargo);
		dest.writeString(cargo);
		dest.writeString(idUnidad);
		dest.writeString(unidad);
		dest.writeString(tipoEstudio);
		dest.writeString(estudios);
		dest.writeString(url);
		dest.writeString(telefono1);
		dest.writeString(telefono2);
		dest.writeString(fax1);
		dest.writeString(fax2);
		dest.writeString(movil);
		dest.writeString(nif);
		dest.writeString(pathFoto);
		// The length goes ahead of the bytes so the reader can size its array before readByteArray
		// fills it.
		byte[] imgData = baos.toByteArray();
		dest.writeInt(imgData.length);
		dest.writeByteArray(imgData);
	}
	/**
	 * Reached only through CREATOR; reads back each field in the order writeToParcel wrote it.
	 */
	private DirectorioDomain(Parcel in) {
		colectivo = in.readString();
		codigoPersona = in.readString();
		nombre = in.readString();
		apellido1 = in.readString();
		apellido2 = in.readString();
		idSubunidad = in.readString();
		subunidad = in.readString();
		email = in.readString();
		idCargo = in.readString();
		cargo = in.readString();
		idUnidad = in.readString();
		unidad = in.readString();
		tipoEstudio = in.readString();
		estudios = in.readString();
		url = in.readString();
		telefono1 = in.readString();
		telefono2 = in.readString();
		fax1 = in.readString();
		fax2 = in.readString();
		movil = in.readString();
		nif = in.readString();
		pathFoto = in.readString();
		int imgLength = in.readInt();
		byte[] imgData = new byte[imgLength];
		in.readByteArray(imgData);
		// A zero-length array cannot be decoded, so an entry sent without a photo comes back with
		// foto null.
		foto = BitmapFactory.decodeByteArray(imgData, 0, imgLength);
	}
	
    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty typed
     * array.
     */
    public static final Parcelable.Creator<DirectorioDomain> CREATOR = new Parcelable.Creator<DirectorioDomain>() {
		@Override
		public DirectorioDomain createFromParcel(Parcel in) {
		    return new DirectorioDomain(in);
		}
		@Override
		public DirectorioDomain[] newArray(int size) {
		    return new DirectorioDomain[size];
		}
    };
	
    /**
     * No-argument constructor for building an entry field by field through the setters.
     */
    public DirectorioDomain() {
    	super();
    }
}
