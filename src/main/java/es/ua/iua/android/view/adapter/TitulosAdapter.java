/*
 * Shows titles grouped by area from a plain list, without separate header entries. A row is drawn
 * as a grey area label when it is the first title and has an area, or when the previous title's
 * area differs from its own. Any other row is inflated as a title row, with its image downloaded
 * from the title's image path on the calling thread. A new view is built on every call, because
 * convertView is never reused.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.domain.TituloDomain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class TitulosAdapter extends ArrayAdapter<TituloDomain> {

	public TitulosAdapter(Context context, int textViewResourceId,
			List<TituloDomain> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		TituloDomain tituloActual = getItem(position);
		View view;

		// Example: with areas A, A, B, position 0 becomes label A, position 1 becomes a title row
		// because its previous area equals A, and position 2 becomes label B.
		if ((position == 0) && (tituloActual.getArea() != null)) {
			TituloDomain titulo = getItem(0);
			view = new TextView(getContext());
			((TextView) view).setText(titulo.getArea());
			((TextView) view).setBackgroundColor(Color.GRAY);
			((TextView) view).setTextColor(Color.WHITE);
		} else {
			TituloDomain tituloAnterior = null;
			if (position > 0) {
				tituloAnterior = getItem(position-1);
			}
			// A new area header replaces the row whenever the area differs from the previous
			// title's (a title without area included); that title is then not shown either.
			if ((tituloAnterior != null) && (tituloAnterior.getArea() != null) && !tituloAnterior.getArea().equals(tituloActual.getArea())) {
				view = new TextView(getContext());
				((TextView) view).setText(tituloActual.getArea());
				((TextView) view).setBackgroundColor(Color.GRAY);
				((TextView) view).setTextColor(Color.WHITE);
			} else {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.titulos_fila, null);
				if (tituloActual != null) {
					// Posicionamos en la vista el nombre del titulo
					TextView tv = (TextView)view.findViewById(R.id.titulos_fila_tvTitulo);
					tv.setText(tituloActual.getNombre());

					// Tratamiento de la imagen del titulo
					ImageView iv =(ImageView)view.findViewById(R.id.titulos_fila_ivTitulo);
					Bitmap bmp;
					try {
						// A malformed path throws MalformedURLException, a subclass of
						// IOException, so it also ends in the fallback image.
						URL imgUrl = new URL(tituloActual.getPathImagen());
						InputStream imgStream = imgUrl.openStream();                
						bmp = BitmapFactory.decodeStream(imgStream);
						imgStream.close();

						// Posicionar la imagen sobre el control Image
						iv.setImageBitmap(bmp);
					} catch (IOException ex) {
						// Any read or decode failure on the stream shows the fondo drawable in
						// place of the title image.
						iv.setImageBitmap(BitmapFactory.decodeResource(
								getContext().getResources(),R.drawable.fondo));
					}
					iv.setBackgroundColor(Color.WHITE);
				}
			}
		}
		return view;
	}

}
