/*
 * Shows each subject as a row holding its code and name, reusing convertView when given.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.AsignaturaDomain;

import java.util.List;

public class AsignaturasAdapter extends ArrayAdapter<AsignaturaDomain> {

	public AsignaturasAdapter(Context context, List<AsignaturaDomain> asignaturas) {
		super(context, R.layout.cv_asignaturas_fila, asignaturas);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AsignaturaDomain asignatura = super.getItem(position);
		
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cv_asignaturas_fila, null);
		}

		// The row views are looked up on every call, as nothing is cached on the reused view.
		TextView tvCodigo = (TextView) convertView.findViewById(R.id.cv_asignaturas_fila_tvCodigo);
		TextView tvDescripcion = (TextView) convertView.findViewById(R.id.cv_asignaturas_fila_tvDescripcion);

		// Concatenating with an empty string passes setText a String, so a numeric code is shown
		// as text and not looked up as a resource id.
		tvCodigo.setText(asignatura.getCodigo()+"");
		tvDescripcion.setText(asignatura.getNombre());
		
		return convertView;
	}
}
