/*
 * Fills one list row per schedule entry with the weekday name, start and end times, start and end
 * dates, building, room, a code field and the group. Times are built from separate hour and minute
 * numbers with a two-digit formatter, and dates use the locale's short style in the university
 * time zone. Each formatted field falls back to "-" on any exception, so one bad value does not
 * stop the rest of the row from being filled.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.HorarioDomain;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Adaptador para mostrar en un ListView los horarios.
 */

public class HorariosAdapter extends ArrayAdapter<HorarioDomain> {		// el parámetro asociado al tipo es el tipo de objeto recibido
    
	public HorariosAdapter(Context context, List<HorarioDomain> horarios) {
		super(context, R.layout.cv_horarios_fila, horarios);				
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HorarioDomain horario = super.getItem(position);
		View fila = convertView;				
		if (fila == null) {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fila = li.inflate(R.layout.cv_horarios_fila, null);				
		}
		
		TextView tvDiaSemana = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvDiaSemana);
		TextView tvHoraIni = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvHoraIni);
		TextView tvHoraFin = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvHoraFin);
		TextView tvFechaIni = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvFechaIni);
		TextView tvFechaFin = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvFechaFin);
		TextView tvCentro = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvCentro);
        TextView tvLugar = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvLugar);
        TextView tvModoCodAsignatura = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvModoCodAsignatura);
        TextView tvModoAsignatura = (TextView) fila.findViewById(R.id.cv_horarios_fila_tvModoAsignatura);        
                
        // Minimum and maximum of two integer digits pads each part, so hour 9 and minute 5 give
        // "09:05"; a larger value keeps only its last two digits.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumIntegerDigits(2);
        nf.setMinimumIntegerDigits(2);
        // The short date style follows the device locale, so day and month order varies between
        // devices.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        // Using the university time zone keeps a date near midnight on the same day that the
        // university sees, whatever the device's zone is.
        df.setTimeZone(PublicModel.getZonaHorariaUA());
        
        tvDiaSemana.setText(horario.getNombreDiaSemana());
        
        // Any exception here, for example from a missing hour or minute, shows "-" instead of a
        // partial time.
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
        
        try {
        	tvFechaIni.setText(df.format(horario.getFechaIni()));
    	} catch (Exception e) {
    		tvFechaIni.setText("-");
    	}
        
        try {
        	tvFechaFin.setText(df.format(horario.getFechaFin()));
    	} catch (Exception e) {
    		tvFechaFin.setText("-");
    	}
		
        tvCentro.setText(horario.getNombreEdificio());
        tvLugar.setText(horario.getNombreAula());
        tvModoCodAsignatura.setText(horario.getModoCodAsignatura());
        tvModoAsignatura.setText(horario.getGrupo());
        
		return fila;
	}

}
