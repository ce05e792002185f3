/*
 * Shows tutorials from a cursor, with its parent adapter placing rows under headers by the subject
 * column. Each row binds the tutorial title, the student's name, the student's photo taken from
 * the image manager by path, and a disabled checkbox that is ticked for tutorials that are no
 * longer pending.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.data.sqlite.CVDataHelper;
import es.ua.iua.android.model.domain.TutoriaDomain;
import es.ua.iua.android.view.async.GestorImagenes;

public class TutoriasCursorAdapter extends SeparatedCursorAdapter {
	GestorImagenes gestorImagenes;

	public TutoriasCursorAdapter(Context context, int layout, Cursor c, int layoutHeader,
			int idHeader, GestorImagenes gestorImagenes) {
		super(context, layout, c, layoutHeader, idHeader, CVDataHelper.COLUMNAS_TUTORIAS_ASIGNATURA);
		// Unlike the other cursor adapters, this one does not register itself with the image
		// manager; the tutorials list registers it.
		this.gestorImagenes = gestorImagenes;
	}

	@Override
	public void fillView(View convertView, int position) {
		TextView tvTitulo = (TextView)convertView.findViewById(R.id.cv_tutorias_lista_tvTitulo);
		TextView tvNombre = (TextView)convertView.findViewById(R.id.cv_tutorias_lista_tvNombre);
		CheckBox cbLeida = (CheckBox)convertView.findViewById(R.id.cv_tutorias_lista_cbLeida);
		ImageView ivFoto = (ImageView)convertView.findViewById(R.id.cv_tutorias_lista_ivFoto);

		// The cast expects the TutoriaDomain that getItem(Cursor) decodes.
		TutoriaDomain tutoria = (TutoriaDomain)getItem(position);

		tvTitulo.setText(tutoria.getTituloTutoria());
		tvNombre.setText(tutoria.getAlumno().getNombreAlumno());
		ivFoto.setImageBitmap(gestorImagenes.getImage(tutoria.getAlumno().getPathFotoAlumno()));
		// The box is read-only and is ticked when the tutorial is no longer pending.
		cbLeida.setChecked(!tutoria.isPendiente());
		cbLeida.setEnabled(false);
	}

	@Override
	public Object getItem(Cursor c) {
		return CVDataHelper.decodeTutoria(c);
	}

}
