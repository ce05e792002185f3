/*
 * Fills one assessment row: its date split into day, upper-cased month abbreviation and year, its
 * description and remarks, the mark when marks are visible, and a type label. Rows flagged as
 * practice delivery also show whether a file was delivered and a button that starts
 * CVMaterialesDescargaAsyncTask with the delivered path, a local folder built from the course,
 * subject and exam names, and the file name. segmentoRuta turns each name into a single path
 * segment before it is used.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.ControlDomain;
import es.ua.iua.android.view.async.CVMaterialesDescargaAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class ControlesAdapter extends ArrayAdapter<ControlDomain> {

	/**
	 * Subject name and course, used only as folder names for downloaded deliveries.
	 */
	String nomAsi;
	String curso;
	
	public ControlesAdapter(Context context, String nomAsi, String curso, List<ControlDomain> controles) {
		super(context, R.layout.cv_controles_fila, controles);
		this.nomAsi = nomAsi;
		this.curso = curso;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ControlDomain control = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cv_controles_fila, null);
		}

		final Context context = getContext();
		
		TextView tvDia = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvDia);
		// Each part of the date is formatted in the zone from PublicModel, so day, month and year
		// agree.
		SimpleDateFormat sdfdia = new SimpleDateFormat("dd");
		sdfdia.setTimeZone(PublicModel.getZonaHorariaUA());
		tvDia.setText(sdfdia.format(control.getFecha()));

		TextView tvMes = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvMes);
		SimpleDateFormat sdfmes = new SimpleDateFormat("MMM");
		sdfmes.setTimeZone(PublicModel.getZonaHorariaUA());
		tvMes.setText(sdfmes.format(control.getFecha()).toUpperCase());

		TextView tvAnyo = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvAnyo);
		SimpleDateFormat sdfanyo = new SimpleDateFormat("yyyy");
		sdfanyo.setTimeZone(PublicModel.getZonaHorariaUA());
		tvAnyo.setText(sdfanyo.format(control.getFecha()));

		TextView tvDescExamen = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvDescExamen);
		TextView tvObs = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvObservaciones);

		tvDescExamen.setText(control.getDescExamen());
		tvObs.setText(control.getObservaciones());

		TextView tvNota = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvNota);
		TextView tvComentarioDocente = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvComentarioDocente);

		// Mark and teacher comment show only when the flag is exactly "S"; otherwise they are
		// cleared, since a recycled row may hold another control's values.
		if (control.getNotasvisibles().equals("S")) {
			tvNota.setText(control.getNotanum());
			tvComentarioDocente.setText(control.getNotaobserva());
		} else {
			tvNota.setText("");
			tvComentarioDocente.setText("");
		}

		TextView tvTipo = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvTipoControl);

		// Each branch sets the button and delivered label visibility, as a reused row may carry
		// the state left by a different type.
		if (control.getEntregapractica().equals("S")) {
			tvTipo.setText(context.getString(R.string.cv_controles_TipoEntregaPracticas));

			final Button btDescargaPractica = (Button) convertView.findViewById(R.id.cv_controles_fila_btDescargaPractica);
			btDescargaPractica.setVisibility(View.VISIBLE);
			// The control is stored in the button tag and read back on click, so the button acts
			// on the control bound last to this row.
			btDescargaPractica.setTag(control);
			btDescargaPractica.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
					ControlDomain control = (ControlDomain) v.getTag();
					
					if ((control.getPathEntrega() != null) && (!control.getPathEntrega().trim().equals(""))) {
						String nombreFicheroEntrega;
						
						// Recuperar el nombre del fichero de la ruta completa
						int posBarra = control.getPathEntrega().lastIndexOf('\\');
						// The file name is what follows the last backslash; for "dir\sub\doc.pdf"
						// it is "doc.pdf", and a path with no backslash is used whole.
						if (posBarra >= 0) {
							nombreFicheroEntrega = control.getPathEntrega().substring(posBarra+1);
						} else {
							nombreFicheroEntrega = control.getPathEntrega();
						}

		    			(new CVMaterialesDescargaAsyncTask(context, "/ua"+File.separator+segmentoRuta(curso)+File.separator+segmentoRuta(nomAsi)+File.separator+context.getString(R.string.cv_controles_carpeta)+File.separator+segmentoRuta(control.getDescExamen())+File.separator, segmentoRuta(nombreFicheroEntrega))).execute(control.getPathEntrega());
					}
	    		}
	    	});

			TextView tvPracticaEntregada = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvPracticaEntregada);

			// Like the button, the label trims the path, so a blank-only path reads as not
			// delivered.
			if ((control.getPathEntrega() != null) && (!control.getPathEntrega().trim().equals(""))) {
				tvPracticaEntregada.setText(context.getString(R.string.cv_controles_PracticaEntregada));	
			} else {
				tvPracticaEntregada.setText(context.getString(R.string.cv_controles_PracticaSinEntregar));
			}
			
			tvPracticaEntregada.setVisibility(View.VISIBLE);
		} else if (control.getCalculado().equals("S")) {
			tvTipo.setText(context.getString(R.string.cv_controles_TipoCalculado));

			final Button btDescargaPractica = (Button) convertView.findViewById(R.id.cv_controles_fila_btDescargaPractica);
			btDescargaPractica.setVisibility(View.GONE);
			TextView tvPracticaEntregada = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvPracticaEntregada);
			tvPracticaEntregada.setVisibility(View.GONE);
		} else {
			tvTipo.setText(context.getString(R.string.cv_controles_TipoParcial));

			final Button btDescargaPractica = (Button) convertView.findViewById(R.id.cv_controles_fila_btDescargaPractica);
			btDescargaPractica.setVisibility(View.GONE);
			TextView tvPracticaEntregada = (TextView) convertView.findViewById(R.id.cv_controles_fila_tvPracticaEntregada);
			tvPracticaEntregada.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Makes a name usable as one path segment: slashes and backslashes become underscores, and "."
	 * or ".." become "_" or "__". String.valueOf turns null into "null".
	 */
	private static String segmentoRuta(String nombre) {
		String segmento = String.valueOf(nombre).replace('/', '_').replace('\\', '_');
		if (segmento.equals(".") || segmento.equals("..")) {
			segmento = segmento.replace('.', '_');
		}
		return segmento;
	}
}
