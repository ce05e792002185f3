/*
 * Builds AsignaturaDomain records from ClaseAsignatura elements. Each tag name is lowercased and
 * matched to a TagPropiedadAsignatura constant, and its text goes to the code, name or short name.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.AsignaturaDomain;

public class AsignaturaParser extends GenericParser<AsignaturaDomain, TagPropiedadAsignatura> {

    private static final String TAG_PRINCIPAL = "ClaseAsignatura";

    public AsignaturaParser() {
        super(TAG_PRINCIPAL);
    }

    @Override
    protected TagPropiedadAsignatura findPropiedad(String tag) {
        TagPropiedadAsignatura propiedad = null;
        try {
            // An unknown or null tag leaves the result null instead of propagating an exception.
            propiedad = TagPropiedadAsignatura.valueOf(tag.toLowerCase());
        } catch (Exception e) {
        }

        return propiedad;
    }

    @Override
    protected void setPropiedad(AsignaturaDomain asignatura, TagPropiedadAsignatura campo, String valor) {
        switch (campo) {
            case codasi:
                // Integer.parseInt is the one conversion here, so an empty or non-numeric value
                // such as "12a" throws NumberFormatException out of this method.
                asignatura.setCodigo(Integer.parseInt(valor));
                break;
            case nomasi:
                asignatura.setNombre(valor);
                break;
            case nomasicorto:
                asignatura.setNombreCorto(valor);
            default:
                break;
        }

    }

    @Override
    protected AsignaturaDomain creaInstancia() {
        return new AsignaturaDomain();
    }

}
