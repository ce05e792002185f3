/*
 * Shows videos from a cursor, with its parent adapter grouping rows under headers by the section
 * column. Each row binds the title, the author, the publication date in long form, the size in
 * megabytes and a snapshot image taken from the image manager, which the constructor points back
 * at this adapter. The date and number formats are built once per adapter and reused for every
 * row.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.VideoDomain;
import es.ua.iua.android.view.async.GestorImagenes;

import java.text.DateFormat;
import java.text.NumberFormat;

public class VideosCursorAdapter extends SeparatedCursorAdapter {
	/**
	 * 1,048,576 bytes, used to turn the raw size into megabytes.
	 */
	private static final int MEGA_BYTES = 1024*1024;
	GestorImagenes gestorImagenes;
	DateFormat dateFormat;
	NumberFormat numberFormat;
	
	public VideosCursorAdapter(Context context, int layout, Cursor c,
			int headerlayout, int headerid, GestorImagenes giv) {
		super(context, layout, c, headerlayout, headerid, DataHelper.COLUMNA_VIDEOS_SECCION);
		gestorImagenes = giv;
		gestorImagenes.setOwnerAdapter(this);
		
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		// Dates are formatted in the time zone that PublicModel returns, not the device's zone.
		dateFormat.setTimeZone(PublicModel.getZonaHorariaUA());
		numberFormat = NumberFormat.getInstance();
		// Example: 1,572,864 bytes becomes 1.5, shown with the locale's decimal separator and at
		// most two decimals.
		numberFormat.setMaximumFractionDigits(2);
	}

	@Override
	public void fillView(View convertView, int position) {
		VideoDomain video = (VideoDomain)getItem(position);
		TextView tv = (TextView)convertView.findViewById(R.id.videos_fila_tvTitulo);
		tv.setText(video.getTitulo());
		tv = (TextView)convertView.findViewById(R.id.videos_fila_tvAutor);
		tv.setText(video.getAutor());
		tv = (TextView)convertView.findViewById(R.id.videos_fila_tvFecha);
		tv.setText(dateFormat.format(video.getFechaPublicacion()));
		tv = (TextView)convertView.findViewById(R.id.videos_fila_tvTamanyo);
		// The float cast keeps the fraction. With integer division, 1,572,864 bytes would show as
		// 1 instead of 1.5.
		tv.setText(numberFormat.format(((float)video.getTamanyo())/MEGA_BYTES) + " Mb");
		ImageView iv =(ImageView)convertView.findViewById(R.id.videos_fila_ivSnapshot);
		iv.setImageBitmap(gestorImagenes.getImage(video.getPathImagen()));
	}

	@Override
	public Object getItem(Cursor c) {
		return DataHelper.decodeVideo(c);
	}

}
