/*
 * Fills one caller-supplied DatosPerfilDomain instead of creating objects, since creaInstancia
 * always returns that same profile. Most tags are copied straight across; sexo, fechahoy and caca
 * are converted first. Four name/value tag pairs are kept in the parser's own fields until both
 * halves have arrived, in either order. Each completed pair is then put into the profile's params
 * map unless either half is the placeholder. Those fields persist on the instance, so a second
 * reply parsed by the same parser starts with the earlier halves still set.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.CursoAcademico;
import es.ua.iua.android.model.domain.DatosPerfilDomain;

import java.util.Date;

public class DatosPerfilParser extends GenericParser<DatosPerfilDomain, TagPropiedadDatosPerfil> {

    private static final String TAG_PRINCIPAL = "ClaseDatosPerfil";
    /**
     * Placeholder marking an unused parameter. Names are compared ignoring case, so "x" also
     * counts, while values must equal "X" exactly.
     */
    private static final String VOID_PARAM = "X";

    /**
     * Halves of each pair read so far. They start null so that no pair is stored until both its
     * tags have been seen.
     */
    String nomParam1 = null;
    String nomParam2 = null;
    String nomParam3 = null;
    String nomParamEntra = null;
    String valorParam1 = null;
    String valorParam2 = null;
    String valorParam3 = null;
    String valorParamEntra = null;

    /**
     * Shared with the caller; every parsed field is written into this object.
     */
    DatosPerfilDomain perfil;

    public DatosPerfilParser(DatosPerfilDomain perfil) {
        super(TAG_PRINCIPAL);
        this.perfil = perfil;
    }

    /**
     * Se rellena siempre el perfil recibido en el constructor.
     */
    @Override
    protected DatosPerfilDomain creaInstancia() {
        return perfil;
    }

    @Override
    protected TagPropiedadDatosPerfil findPropiedad(String tag) {
        TagPropiedadDatosPerfil propiedad = null;
        try {
            propiedad = TagPropiedadDatosPerfil.valueOf(tag.toLowerCase());

        } catch (Exception e) {

        }

        return propiedad;
    }

    @Override
    protected void setPropiedad(DatosPerfilDomain perfil, TagPropiedadDatosPerfil campo, String value) {
        switch (campo) {
            case codusu:
                perfil.setCodUsu(value);
                break;
            case descusuario:
                perfil.setDescUsuario(value);
                break;
            case email_ldap:
                perfil.setEmailLdap(value);
                break;
            case idpersona:
                perfil.setIdPersona(value);
                break;
            case sexo:
                // Only "M", after trimming and ignoring case, gives HOMBRE. Any other value,
                // including null or empty, is stored as MUJER.
                if (value != null && value.trim().equalsIgnoreCase("M"))
                    perfil.setSexo(DatosPerfilDomain.Sexo.HOMBRE);
                else
                    perfil.setSexo(DatosPerfilDomain.Sexo.MUJER);
                break;
            case pathfoto:
                perfil.setPathFoto(value);
                break;
            // Each half records itself and then checks its pair. So nomparam1 then param1, or
            // param1 then nomparam1, both end in one put when the second half arrives.
            case nomparam1:
                nomParam1 = value;
                checkParam1(perfil);
                break;
            case param1:
                valorParam1 = value;
                checkParam1(perfil);
                break;
            case nomparam2:
                nomParam2 = value;
                checkParam2(perfil);
                break;
            case param2:
                valorParam2 = value;
                checkParam2(perfil);
                break;
            case nomparam3:
                nomParam3 = value;
                checkParam3(perfil);
                break;
            case param3:
                valorParam3 = value;
                checkParam3(perfil);
                break;
            case nomparamentra:
                nomParamEntra = value;
                checkParamEntra(perfil);
                break;
            case paramentra:
                valorParamEntra = value;
                checkParamEntra(perfil);
                break;
            case fechahoy:
                // The Date(String) constructor parses the text with Date.parse rules. Unparseable
                // or null text throws IllegalArgumentException, which is not caught here.
                perfil.setFechaHoy(new Date(value));
                break;
            case caca:
                perfil.setCursoAcademico(new CursoAcademico(value));
                break;
            case codpersona:
                perfil.setCodPersona(value);
                break;
            case clave:
                perfil.setClave(value);
                break;
            default:
                break;
        }

    }

    /**
     * Stores the pair only when both halves are non-null and neither is the placeholder. For
     * example, name "centro" with value "X" adds nothing. If either half is read again, the pair
     * is put again.
     */
    private void checkParam1(DatosPerfilDomain perfil) {
        if (nomParam1 != null && valorParam1 != null &&
                !nomParam1.equalsIgnoreCase(VOID_PARAM) && !valorParam1.equals(VOID_PARAM))
            perfil.getParams().put(nomParam1, valorParam1);
    }

    /**
     * Same rule as checkParam1, applied to the second pair.
     */
    private void checkParam2(DatosPerfilDomain perfil) {
        if (nomParam2 != null && valorParam2 != null &&
                !nomParam2.equalsIgnoreCase(VOID_PARAM) && !valorParam2.equals(VOID_PARAM))
            perfil.getParams().put(nomParam2, valorParam2);
    }

    /**
     * Same rule as checkParam1, applied to the third pair.
     */
    private void checkParam3(DatosPerfilDomain perfil) {
        if (nomParam3 != null && valorParam3 != null &&
                !nomParam3.equalsIgnoreCase(VOID_PARAM) && !valorParam3.equals(VOID_PARAM))
            perfil.getParams().put(nomParam3, valorParam3);
    }

    /**
     * Same rule as checkParam1, applied to the nomparamentra/paramentra pair.
     */
    private void checkParamEntra(DatosPerfilDomain perfil) {
        if (nomParamEntra != null && valorParamEntra != null &&
                !nomParamEntra.equalsIgnoreCase(VOID_PARAM) && !valorParamEntra.equals(VOID_PARAM))
            perfil.getParams().put(nomParamEntra, valorParamEntra);
    }

}
