/*
 * Fills one exam row with the subject, the date and its weekday name, the sitting, and the rooms;
 * when the rooms text opens with a time range, that range is moved into the time field.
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
import es.ua.iua.android.model.domain.ExamenDomain;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamenesAlumnoAdapter extends ArrayAdapter<ExamenDomain> {

	public ExamenesAlumnoAdapter(Context context, List<ExamenDomain> examenes) {
		super(context, R.layout.cv_fecha_examenes_alumno_fila, examenes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamenDomain examen = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cv_fecha_examenes_alumno_fila, null);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		sdf.setTimeZone(PublicModel.getZonaHorariaUA());
		// EEEE gives the full weekday name in the device's default locale.
		SimpleDateFormat sdfdia = new SimpleDateFormat("EEEE");
		sdfdia.setTimeZone(PublicModel.getZonaHorariaUA());

		TextView tvAsignatura = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvAsignatura);
		TextView tvFecha = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvFecha);
		TextView tvDia = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvDia);
		TextView tvHora = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvHora);
		TextView tvConvocatoria = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvConvocatoria);
		TextView tvAulas = (TextView) convertView.findViewById(R.id.cv_examenes_alumno_fila_tvAulas);

		tvAsignatura.setText(examen.getNomasi());

		// Any exception while formatting leaves the field empty rather than failing the row.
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
		
		String textoAulas = examen.getAulasEx();
		String horas = "";
		if (textoAulas != null) {
			int posComa = textoAulas.indexOf(",");
			// Only the part before the first comma is searched, and only when the comma is not the
			// first character; a text without a comma keeps its empty time.
			if (posComa > 0) {
				Pattern pat_bloque = Pattern.compile("de ([\\d][\\d]?:[\\d][\\d]) a ([\\d][\\d]?:[\\d][\\d])\\s*");
				Matcher mat = pat_bloque.matcher(textoAulas.substring(0, posComa));

				// For "de 9:00 a 11:00, A1" the time field gets "9:00 11:00" and the rooms field "
				// A1", leading space included; with no match the full text stays in the rooms
				// field.
				if (mat.find()) {
					horas = mat.group(1) + " " + mat.group(2);
					textoAulas = textoAulas.substring(posComa+1);
				}
			}
		}
		tvHora.setText(horas);
		tvConvocatoria.setText(examen.getDescconv());
		tvAulas.setText(textoAulas);

		return convertView;
	}
}
