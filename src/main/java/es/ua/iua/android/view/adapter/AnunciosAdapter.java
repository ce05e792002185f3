/*
 * Fills one announcement row with its date, type label, title and HTML body, picking the Valencian
 * or the Castilian fields by the current language's simple code.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.AnuncioDomain;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnunciosAdapter extends ArrayAdapter<AnuncioDomain> {

	/**
	 * Kept so that the fallback type label can be read from the string resources.
	 */
	Context context;

	public AnunciosAdapter(Context context, List<AnuncioDomain> anuncios) {
		super(context, R.layout.cv_anuncios_fila, anuncios);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnuncioDomain anuncio = super.getItem(position);

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are inflated without a parent and reused through convertView, so every field is
			// set again on each call.
			convertView = li.inflate(R.layout.cv_anuncios_fila, null);
		}

		// The stored date is parsed as yyyyMMdd and shown as dd/MM/yyyy, both in the zone from
		// PublicModel, so the day is not shifted between parse and format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(PublicModel.getZonaHorariaUA());
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
		sdf2.setTimeZone(PublicModel.getZonaHorariaUA());

		TextView tvFecha = (TextView) convertView
				.findViewById(R.id.cv_anuncios_fila_tvFecha);
		TextView tvTipo = (TextView) convertView
				.findViewById(R.id.cv_anuncios_fila_tvTipo);
		TextView tvTitulo = (TextView) convertView
				.findViewById(R.id.cv_anuncios_fila_tvTitulo);
		TextView tvTexto = (TextView) convertView
				.findViewById(R.id.cv_anuncios_fila_tvTexto);

		// A missing or badly formed date leaves the field empty instead of failing the row.
		try {
			tvFecha.setText(sdf2.format(sdf.parse(anuncio.getFechaOrd())));
		} catch (Exception e) {
			tvFecha.setText("");
		}

		// Only the code "V" selects the Valencian texts; any other language falls back to
		// Castilian.
		if (PublicModel.getLengua().getSimpleCode().equals("V")) {
			tvTitulo.setText(anuncio.getTituloNoticiaValenciano());
			tvTexto.setText(Html.fromHtml(anuncio.getTextoValenciano()));

			String titulo = anuncio.getTituloValenciano();
			// An empty type title shows the generic important label; the parser gives null for an
			// empty element.
			if ((titulo == null) || (titulo.equals(""))) {
				tvTipo.setText(context
						.getString(R.string.cv_anuncios_importante));
			} else {
				tvTipo.setText(titulo);
			}

		} else {
			tvTitulo.setText(anuncio.getTituloNoticiaCastellano());
			tvTexto.setText(Html.fromHtml(anuncio.getTextoCastellano()));

			String titulo = anuncio.getTituloCastellano();
			if ((titulo == null) || (titulo.equals(""))) {
				tvTipo.setText(context
						.getString(R.string.cv_anuncios_importante));
			} else {
				tvTipo.setText(titulo);
			}
		}

		// Html.fromHtml keeps link spans, and LinkMovementMethod makes them respond to taps inside
		// the row.
		tvTexto.setMovementMethod(LinkMovementMethod.getInstance());

		return convertView;
	}
}
