package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.ExamenDomain;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adaptador para mostrar en un ListView las fechas de exámenes del PDI.
 */

public class ExamenesPDIAdapter extends ArrayAdapter<ExamenDomain> {	// el parámetro asociado al tipo es el tipo de objeto recibido
    
	/**
	 * Each row is drawn from cv_fecha_examenes_pdi_fila, which getView inflates again when no
	 * recycled row is given.
	 */
	public ExamenesPDIAdapter(Context context, List<ExamenDomain> examenes) {
		super(context, R.layout.cv_fecha_examenes_pdi_fila, examenes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ExamenDomain examen = super.getItem(position);
		View fila = convertView;
		if (fila == null) {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated only when there is no recycled view; every field below is set
			// on each call so a reused row shows no leftover text.
			fila = li.inflate(R.layout.cv_fecha_examenes_pdi_fila, null);
		}
		
		// Both dates are formatted in the university time zone, so the day and weekday match the
		// campus calendar whatever the device zone is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");		
		sdf.setTimeZone(PublicModel.getZonaHorariaUA());
		SimpleDateFormat sdfdia = new SimpleDateFormat("EEEE");		
		sdfdia.setTimeZone(PublicModel.getZonaHorariaUA());
		
		TextView tvFecha = (TextView) fila.findViewById(R.id.cv_examenes_pdi_fila_tvFecha);
		TextView tvDia = (TextView) fila.findViewById(R.id.cv_examenes_pdi_fila_tvDia);
		TextView tvHora = (TextView) fila.findViewById(R.id.cv_examenes_pdi_fila_tvHora);
		TextView tvObservaciones = (TextView) fila.findViewById(R.id.cv_examenes_pdi_fila_tvObservaciones);
		TextView tvAulas = (TextView) fila.findViewById(R.id.cv_examenes_pdi_fila_tvAulas);       
        
        // If the exam has no usable date, the field is left blank instead of aborting the whole
        // row.
        try {
        	tvFecha.setText(sdf.format(examen.getFecha()));
    	} catch (Exception e) {
    		tvFecha.setText("");
    	}
        
        try {
        	tvDia.setText(sdfdia.format(examen.getFecha()));
    	} catch (Exception e) {
    		tvDia.setText("");
    	}
        
        String aulas = examen.getAulasEx();
        String hora = "";
        // The exam hours, if present, sit in the text before the first comma. pos>0 also skips
        // text that starts with a comma, and an exam without classroom text (null) has none.
        int pos = aulas == null ? -1 : aulas.indexOf(",");
        if (pos>0) {	// la hora puede ser hh:mm o h:mm
        	// Matches, for example, "de 9:00 a 11:30 " and captures "9:00" and "11:30".
        	Pattern p = Pattern.compile("de ([\\d][\\d]?:[\\d][\\d]) a ([\\d][\\d]?:[\\d][\\d])\\s*");	// \\s* es 0 o más espacios
        	Matcher m = p.matcher(aulas.substring(0, pos));
        	if (m.find()) {
        		hora = m.group(1) + " " + m.group(2);				// group(0) es la cadena completa que machea
        		// The classrooms are only what follows the comma when the hours were recognised;
        		// otherwise the full text is shown as classrooms.
        		aulas = aulas.substring(pos+1);
        	}
        }
        tvHora.setText(hora);
        
		tvObservaciones.setText(examen.getDescconv());
		
		tvAulas.setText(aulas);
		
		return fila;
	}
}
