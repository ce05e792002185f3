/*
 * Shows each link as a row holding its URL and its description, inflating the row layout only when
 * no view is offered for reuse.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.EnlaceDomain;

import java.util.List;

public class EnlacesAdapter extends ArrayAdapter<EnlaceDomain> {

	public EnlacesAdapter(Context context, List<EnlaceDomain> enlaces) {
		super(context, R.layout.cv_enlaces_fila, enlaces);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnlaceDomain enlace = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cv_enlaces_fila, null);
		}

		TextView tvUrl = (TextView) convertView.findViewById(R.id.cv_enlaces_fila_tvUrl);
		TextView tvDescripcion = (TextView) convertView.findViewById(R.id.cv_enlaces_fila_tvDescripcion);

		// Both texts are set as given; a null from either getter leaves that view empty.
		tvUrl.setText(enlace.getUrl());
		tvDescripcion.setText(enlace.getUrlDesc());
		
		return convertView;
	}
}
