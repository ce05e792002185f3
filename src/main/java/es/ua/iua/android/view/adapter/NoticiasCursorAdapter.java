package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.NoticiaDomain;
import es.ua.iua.android.view.async.GestorImagenes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adaptador de ListView propio para manejar Cursors con secciones. 
 *
 */
public class NoticiasCursorAdapter extends SeparatedCursorAdapter {
	/**
	 * Shows day plus abbreviated month, for example "5Mar", in the university time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dMMM");		// para mostrar la fecha de la noticia
	GestorImagenes gestorImagenes;
	Bitmap noImagen;

	/**
	 * @param layout
	 *            El layout de una fila cualquiera.
	 * @param c
	 *            El cursor con los datos de los items.
	 * @param layoutHeader
	 *            El layout de un header.
	 * @param idHeader
	 *            Id de la vista del header que muestra el texto en el layout
	 *            para headers.
	 * @param gin
	 *            El gestor que proporciona las imágenes de las noticias.
	 */
	public NoticiasCursorAdapter(Context context, int layout, Cursor c, int layoutHeader, int idHeader, GestorImagenes gin) {
		// Rows with the same day are grouped under one header.
		super(context, layout, c, layoutHeader, idHeader, DataHelper.COLUMNA_NOTICIAS_DIA);
		sdf.setTimeZone(PublicModel.getZonaHorariaUA());
		gestorImagenes = gin;
		// The image manager gets a reference to this adapter from here on.
		gestorImagenes.setOwnerAdapter(this);
	}

	@Override
	public void fillView(View convertView, int position) {
		
		NoticiaDomain noticia = (NoticiaDomain)this.getItem(position);		// Se recupera la NoticiaDomain de una posición dada			
		
		TextView tv = (TextView) convertView.findViewById(R.id.noticias_fila_tvFacultad);	
		tv.setText(noticia.getTema());
		
		tv = (TextView) convertView.findViewById(R.id.noticias_fila_tvTitulo);
		tv.setText(noticia.getTitulo());
				
		ImageView iv = (ImageView) convertView.findViewById(R.id.noticias_fila_ivFoto);
		// The bitmap comes from the image manager by image path.
		iv.setImageBitmap(gestorImagenes.getImage(noticia.getPathImagen()));
	}
	
	@Override
	public Object getItem(Cursor c) {					
		// Each cursor row is decoded into a NoticiaDomain, which fillView casts back.
		return DataHelper.decodeNoticia(c);
	}
	
	@Override
	public void fillHeaderView(View convertView, int position) {		
    	DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
    	df.setTimeZone(PublicModel.getZonaHorariaUA());
		((TextView) convertView.findViewById(R.id.noticias_tvHeader)).setText(df.format(new Date(Long.parseLong((String)getSections()[getSectionForPosition(position)]))));	// con fechas, aquí es donde las interpreta
	}
}
