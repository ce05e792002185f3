package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;

import java.util.List;

/**
 * Adaptador para mostrar en un ListView los nombres de las carpetas de materiales.
 */

public class MaterialesCarpetasAdapter extends ArrayAdapter<String> {			// el parámetro asociado al tipo es el tipo de objeto recibido
    
	/**
	 * Each item is a folder name shown in documentos_fila.
	 */
	public MaterialesCarpetasAdapter(Context context, List<String> carpetas) {
		super(context, R.layout.documentos_fila, carpetas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		// getView de la clase, así que devuelve una vista
		
		String carpeta = super.getItem(position);
		
		View fila = convertView;
		// Only new rows are inflated; the name is set on every call so recycled rows are updated.
		if (fila == null) {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fila = li.inflate(R.layout.documentos_fila, null);				
		}
        
		TextView tvNombre = (TextView) fila.findViewById(R.id.documentos_fila_tvNombre);
		tvNombre.setText(carpeta);		// nombre        
        
        return fila;
	}	
}
