/*
 * Fills one list row per schedule entry of a date listing with the subject name, start and end
 * times, a code field, group, room and building. Hours and minutes are joined as two-digit pairs,
 * and a time that fails to format shows "-".
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.HorarioDomain;

import java.text.NumberFormat;
import java.util.List;

public class HorariosFechaAdapter extends ArrayAdapter<HorarioDomain> {			// el parámetro asociado al tipo es el tipo de objeto recibido
    
	public HorariosFechaAdapter(Context context, List<HorarioDomain> horarios) {
		super(context, R.layout.cv_horarios_fila, horarios);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HorarioDomain horario = super.getItem(position);
		View fila = convertView;

		// Only a null convertView is inflated, and a recycled row is refilled as it is, so every
		// field below must be set each time to overwrite old values.
		if (fila == null) {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fila = li.inflate(R.layout.cv_horarios_fecha_fila, null);				
		}
		TextView tvAsignatura = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvAsignatura);		
		TextView tvHoraIni = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvHoraIni);
		TextView tvHoraFin = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvHoraFin);
		TextView tvModoCodAsignatura = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvModoCodAsignatura);
		TextView tvGrupo = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvGrupo);
		TextView tvAula = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvAula);
        TextView tvEdificio = (TextView) fila.findViewById(R.id.cv_horarios_fecha_fila_tvEdificio);
        
        // Two fixed integer digits turn hour 14 and minute 0 into "14:00", and hour 8 and minute
        // 30 into "08:30".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumIntegerDigits(2);
        nf.setMinimumIntegerDigits(2);

		// Any exception while formatting the start time shows "-" and leaves the other fields
		// unaffected.
		try {
        	tvHoraIni.setText(nf.format(horario.getHoraIni()) + ":" + nf.format(horario.getMinutoIni()));
    	} catch (Exception e) {
    		tvHoraIni.setText("-");
    	}
        
        try {
        	tvHoraFin.setText(nf.format(horario.getHoraFin()) + ":" + nf.format(horario.getMinutoFin()));
    	} catch (Exception e) {
    		tvHoraFin.setText("-");
    	}
        
        tvEdificio.setText(horario.getNombreEdificio());
        tvAula.setText(horario.getNombreAula());
        tvModoCodAsignatura.setText(horario.getModoCodAsignatura());
        tvGrupo.setText(horario.getGrupo());
        tvAsignatura.setText(horario.getNombreAsignatura());
        
		return fila;
	}
}
