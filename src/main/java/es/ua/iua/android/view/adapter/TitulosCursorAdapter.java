/*
 * Shows titles from a cursor, with its parent adapter grouping rows under headers by the area
 * column. Images come from the image manager passed in, which the constructor points back at this
 * adapter. Rows are decoded into TituloDomain objects by getItem(Cursor).
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.view.async.GestorImagenes;

public class TitulosCursorAdapter extends SeparatedCursorAdapter {

	GestorImagenes gestorImagenes;
	
	public TitulosCursorAdapter(Context context, int layout, Cursor c,
			int headerlayout, int headerid, GestorImagenes git) {
		super(context, layout, c, headerlayout, headerid, DataHelper.COLUMNA_TITULOS_AREA);
		gestorImagenes = git;
		gestorImagenes.setOwnerAdapter(this);
	}

	@Override
	public void fillView(View convertView, int position) {
		// The cast expects the item at this position to be a TituloDomain, which is the type
		// getItem(Cursor) returns.
		TituloDomain titulo = (TituloDomain)getItem(position);
		TextView tv = (TextView)convertView.findViewById(R.id.titulos_fila_tvTitulo);
		tv.setText(titulo.getNombre());
		ImageView iv =(ImageView)convertView.findViewById(R.id.titulos_fila_ivTitulo);
		iv.setImageBitmap(gestorImagenes.getImage(titulo.getPathImagen()));
	}

	@Override
	public Object getItem(Cursor c) {
		return DataHelper.decodeTitulo(c);
	}

}
