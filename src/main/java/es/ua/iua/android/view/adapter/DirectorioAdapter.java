/*
 * Shows a directory contact row with the name, a profile line and a photo obtained from
 * GestorImagenes for the contact's photo path.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.DirectorioDomain;
import es.ua.iua.android.view.async.GestorImagenes;

import java.util.List;

public class DirectorioAdapter extends ArrayAdapter<DirectorioDomain> {

	/**
	 * Supplies the bitmaps for the photo views; the adapter only asks it for an image by path.
	 */
	GestorImagenes gestorImagenes;
	
	public DirectorioAdapter(Context context, List<DirectorioDomain> contactos, GestorImagenes gestorImagenes) {
		super(context, R.layout.directorio_fila, contactos);
		
		this.gestorImagenes = gestorImagenes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DirectorioDomain contacto = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.directorio_fila, null);
		}

		TextView tvNombre = (TextView) convertView.findViewById(R.id.directorio_fila_tvNombre);
		TextView tvPerfil = (TextView) convertView.findViewById(R.id.directorio_fila_tvPerfil);
		ImageView ivFoto = (ImageView) convertView.findViewById(R.id.directorio_fila_ivFoto);

		tvNombre.setText(contacto.getApellidosNombre());

		// The profile line is the group followed by three spaces and the subunit, or the unit when
		// there is no subunit; with group "A", no subunit and unit "B" it reads "A   B".
		String linia = contacto.getColectivo();
		if (contacto.getSubunidad() != null ) {
			linia = linia + "   " + contacto.getSubunidad();
		} else if (contacto.getUnidad() != null) {
			linia = linia + "   " + contacto.getUnidad();
		}		
	
		tvPerfil.setText(linia);
		ivFoto.setImageBitmap(gestorImagenes.getImage(contacto.getPathFoto()));
		
		return convertView;
	}
	/**
	 * Every row, whatever its position, reports itself as enabled.
	 */
	@Override
	public boolean isEnabled(int position){
		return true;
	}
}
