package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.MaterialDomain;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adaptador para mostrar en un ListView los materiales.
 */

public class MaterialesAdapter extends ArrayAdapter<MaterialDomain> {			// el parámetro asociado al tipo es el tipo de objeto recibido
	Context context;
	
	public MaterialesAdapter(Context context, List<MaterialDomain> materiales) {
		super(context, R.layout.cv_materiales_fila, materiales);
		// The context is kept to read the language-dependent size string in getView.
		this.context = context;		// se utiliza para poder obtener un string que depende de idioma en getView()
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		// getView de la clase, así que devuelve una vista
		
		MaterialDomain material = super.getItem(position);
		View fila = convertView;												// El layout para cada fila dentro del ListView
		if (fila == null) {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fila = li.inflate(R.layout.cv_materiales_fila, null);				
		}
        
        // The format is created for each row because SimpleDateFormat is not thread-safe and
        // cannot be shared.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");	// Formato para la fecha
        sdf.setTimeZone(PublicModel.getZonaHorariaUA());
        
		TextView tvNombre = (TextView) fila.findViewById(R.id.cv_materiales_fila_tvNombre);
		TextView tvFecha = (TextView) fila.findViewById(R.id.cv_materiales_fila_tvFecha);
		TextView tvTamano = (TextView) fila.findViewById(R.id.cv_materiales_fila_tvTamano);
		TextView tvDescripcion = (TextView) fila.findViewById(R.id.cv_materiales_fila_tvDescripcion);        
        
        tvNombre.setText(material.getDescCortoMaterial());		// nombre
		// Any parse or format failure shows "-".
		try {
        	tvFecha.setText(sdf.format(sdf.parse(material.getFechaAlta())));
    	} catch (Exception e) {		// ParseException
    		tvFecha.setText("-");
    	}
		// The zipped size is preferred; the plain size is used only when it is null.
		String tamano = material.getSizeZipEnKs();
		if (tamano == null) {
			tamano = material.getSizeEnKs();
		}
		// The size is put into a localised string resource as its argument.
		tvTamano.setText(this.context.getString(R.string.cv_materiales_tamanoKb, tamano));
		tvDescripcion.setText(material.getDescMaterial());
        
		return fila;	// retornamos la fila que hemos rellenado
	}	
}
