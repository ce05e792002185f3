/*
 * Lists files from an array, one row each with the file name and an icon telling folders apart
 * from other files.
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

import java.io.File;

public class DocumentosAdapter extends ArrayAdapter<File> {

	public DocumentosAdapter(Context context, File[] ficheros) {
		super(context, R.layout.documentos_fila, ficheros);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File fichero = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.documentos_fila, null);
		}

		ImageView ivIcono = (ImageView) convertView.findViewById(R.id.documentos_fila_ivIcono);
		TextView tvNombre = (TextView) convertView.findViewById(R.id.documentos_fila_tvNombre);

		tvNombre.setText(fichero.getName());
		// isDirectory is checked on each bind, so the icon follows the file's current state on
		// disk; a path that no longer exists gets the document icon.
		if (fichero.isDirectory()) {
			ivIcono.setImageResource(R.drawable.ic_folder);
		} else {
			ivIcono.setImageResource(R.drawable.ic_document);
		}
		
		return convertView;
	}
}
