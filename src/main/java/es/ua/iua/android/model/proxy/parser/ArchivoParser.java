package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.domain.ArchivoDomain;

import java.util.ArrayList;
import java.util.List;

public class ArchivoParser extends GenericParser<ArchivoDomain, TagPropiedadArchivo> {

    private static final String TAG_PRINCIPAL = "ClaseArchivo";

    public ArchivoParser() {
        super(TAG_PRINCIPAL);
    }

    /**
     * Extrae el nombre y el contenido buscando las etiquetas directamente en el texto.
     */
    @Override
    public List<ArchivoDomain> parseData(String xml) {
        List<ArchivoDomain> lista = new ArrayList<ArchivoDomain>();

        ArchivoDomain archivo = new ArchivoDomain();

        int ini = xml.indexOf("<nombre>") + "<nombre>".length();
        int fin = xml.indexOf("</nombre>");

        // A reply without the name or content tags (an error or empty reply) holds no file, and
        // the list is returned empty.
        if (ini < "<nombre>".length() || fin < ini)
            return lista;

        // Expects at most one file per response: only the first "<nombre>" and "<mat>" pairs are
        // read.
        archivo.setRutaCompleta(xml.substring(ini, fin));

        // The content is taken verbatim between the first "<mat>" and "</mat>", so markup inside
        // it is kept.
        int iniCont = xml.indexOf("<mat>") + "<mat>".length();
        int finCont = xml.indexOf("</mat>");
        if (iniCont < "<mat>".length() || finCont < iniCont)
            return lista;

        archivo.setContenido(xml.substring(iniCont, finCont));

        lista.add(archivo);

        return lista;
    }

    @Override
    protected TagPropiedadArchivo findPropiedad(String tag) {
        TagPropiedadArchivo propiedad = null;
        try {
            propiedad = TagPropiedadArchivo.valueOf(tag.toLowerCase());
        } catch (Exception e) {
        }

        return propiedad;
    }

    @Override
    protected void setPropiedad(ArchivoDomain archivo, TagPropiedadArchivo campo, String valor) {
        switch (campo) {
            case nombre:
                archivo.setRutaCompleta(valor);
                break;
            case mat:
                archivo.setContenido(valor);
                break;
            default:
                break;
        }

    }

    @Override
    protected ArchivoDomain creaInstancia() {
        return new ArchivoDomain();
    }
}
