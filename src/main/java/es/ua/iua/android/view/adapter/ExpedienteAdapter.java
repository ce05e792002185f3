/*
 * Fills one list row per subject record with its code, name, credits and type, then builds a
 * nested table with one row per entry of the subject's grouped map (key in the first column, value
 * in the second). Rows handed back by the ListView are reused, so the nested table is emptied
 * before it is refilled.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.ExpedienteDomain;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adaptador para mostrar en un ListView las asignaturas del expediente con sus notas por convocatoria.
 */

public class ExpedienteAdapter extends ArrayAdapter<ExpedienteDomain> {			// el parámetro asociado al tipo es el tipo de objeto recibido
	
	public ExpedienteAdapter(Context context, List<ExpedienteDomain> asignaturasCurso) {
		super(context, R.layout.cv_expediente_fila, asignaturasCurso);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ExpedienteDomain asignatura = super.getItem(position);
		View fila = convertView;																	// El layout para cada fila dentro del ListView
		// The inflater is fetched outside the null check because the loop below needs it to
		// inflate table rows even when the row view is recycled.
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (fila == null) {
			fila = li.inflate(R.layout.cv_expediente_fila, null);
		}		

		TextView tvCodAsi = (TextView) fila.findViewById(R.id.cv_expediente_fila_tvCodasi);
		TextView tvNomAsi = (TextView) fila.findViewById(R.id.cv_expediente_fila_tvNomasi);
		TextView tvCreditos = (TextView) fila.findViewById(R.id.cv_expediente_fila_tvCreditos);
		TextView tvTipo = (TextView) fila.findViewById(R.id.cv_expediente_fila_tvTipo);       
                
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumIntegerDigits(4);
        nf.setMinimumIntegerDigits(1);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(PublicModel.getZonaHorariaUA());
        
        tvCodAsi.setText(asignatura.getCodasi());
        tvNomAsi.setText(asignatura.getNomasi());
        // Any exception while reading or showing the credits leaves "-" in the field, so the rest
        // of the row is still filled.
        try {
        	tvCreditos.setText(asignatura.getCrdts());
    	} catch (Exception e) {
    		tvCreditos.setText("-");
    	}
        tvTipo.setText(asignatura.getDesctipo());
		
        Map.Entry<String, String> par;
        // The table rows follow the iteration order of the map that getListaAgrupaConvocatoria
        // returns.
        Iterator<Map.Entry<String, String>> it = asignatura.getListaAgrupaConvocatoria().entrySet().iterator();
        TableLayout tl = (TableLayout) fila.findViewById(R.id.cv_expediente_fila_tlNotas);
        TableRow tr;
        TextView tvConv, tvNota;
        // A recycled row still holds the previous subject's table rows, and without this call the
        // new entries would be appended after them.
        tl.removeAllViews();
        
        while (it.hasNext()) {	// Ahora rellenamos la tabla con cada par (tr es una fila)
        	par = it.next();
            // Passing the table as parent lets the row take table layout parameters, while
            // attachToRoot false returns the row itself; true would return the table, and the cast
            // would fail.
            tr = (TableRow) li.inflate(R.layout.cv_expediente_fila_convocatoria, tl, false);
            tvConv = (TextView) tr.findViewById(R.id.cv_expediente_fila_convocatoria_tvConv);
			tvConv.setText(par.getKey());
			tvNota = (TextView) tr.findViewById(R.id.cv_expediente_fila_convocatoria_tvNota);
			tvNota.setText(par.getValue());
			tl.addView(tr);
        }
	
		return fila;
	}
}
