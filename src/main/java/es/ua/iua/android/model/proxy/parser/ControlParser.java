/*
 * Builds ControlDomain records from ClaseControl elements, mapping each lowercased tag to a
 * TagPropiedadControl constant and storing its text. Only the fecha field is converted: it is
 * parsed as a day/month/year date in the time zone that PublicModel returns. Every other field,
 * including fechaorden and fechahoy, stays a raw string.
 */
package es.ua.iua.android.model.proxy.parser;

import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.ControlDomain;

import java.text.SimpleDateFormat;

public class ControlParser extends GenericParser<ControlDomain, TagPropiedadControl> {

    private static final String TAG_PRINCIPAL = "ClaseControl";

    public ControlParser() {
        super(TAG_PRINCIPAL);
    }

    @Override
    protected TagPropiedadControl findPropiedad(String tag) {
        TagPropiedadControl propiedad = null;
        try {
            // Tags with no matching constant, or a null tag, yield null through the empty catch.
            propiedad = TagPropiedadControl.valueOf(tag.toLowerCase());

        } catch (Exception e) {

        }

        return propiedad;
    }

    @Override
    protected void setPropiedad(ControlDomain control, TagPropiedadControl campo, String valor) {
        switch (campo) {
            case idexamen:
                control.setIdExamen(valor);
                break;
            case pathmat:
                control.setPathMat(valor);
                break;
            case calculado:
                control.setCalculado(valor);
                break;
            case entregapractica:
                control.setEntregapractica(valor);
                break;
            case fechaorden:
                control.setFechaorden(valor);
                break;
            case descexamen:
                control.setDescExamen(valor);
                break;
            case lugarexamen:
                control.setLugarExamen(valor);
                break;
            case nombre:
                control.setNombre(valor);
                break;
            case fecha:
                // A new formatter is built on each call, so no formatter state is shared between
                // calls. Setting the zone makes text such as 05/03 followed by a year mean
                // midnight of that day in the zone from getZonaHorariaUA, not in the device's
                // default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                sdf.setTimeZone(PublicModel.getZonaHorariaUA());
                try {
                    control.setFecha(sdf.parse(valor));
                } catch (Exception e) {
                    control.setFecha(null);
                }
                break;
            case url:
                control.setUrl(valor);
                break;
            case fechahoy:
                control.setFechahoy(valor);
                break;
            case notasvisibles:
                control.setNotasvisibles(valor);
                break;
            case observaciones:
                control.setObservaciones(valor);
                break;
            case notanum:
                control.setNotanum(valor);
                break;
            case notaobserva:
                control.setNotaobserva(valor);
                break;
            case notadesc:
                control.setNotadesc(valor);
                break;
            case pathentrega:
                control.setPathEntrega(valor);
                break;
            case exavisible:
                control.setExaVisible(valor);
                break;
            default:
                break;
        }
    }

    @Override
    protected ControlDomain creaInstancia() {
        return new ControlDomain();
    }
}
