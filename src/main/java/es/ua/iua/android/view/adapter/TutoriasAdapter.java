/*
 * Renders each tutorial as its title, the student's name, the student's photo and a read-only
 * "read" checkbox. When a student has no photo yet, a shared placeholder is shown and a background
 * task loads the photo through the CV model. When that load yields a photo, the list is refreshed,
 * and the next getView picks up the now-set photo. A set of students already requested keeps the
 * same photo from being fetched twice.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import es.ua.iua.android.R;
import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.AlumnoDomain;
import es.ua.iua.android.model.domain.TutoriaDomain;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter para mostrar una lista de tutorias.
 */
public class TutoriasAdapter extends ArrayAdapter<TutoriaDomain> {
	/**
	 * Placeholder bitmap, decoded from resources the first time a row needs it and then reused for
	 * every later row.
	 */
	Bitmap noFoto = null;
	/**
	 * Being a TreeSet, this compares students with their natural ordering. Entries are never
	 * removed, so each student is requested at most once in this adapter's lifetime.
	 */
	Collection<AlumnoDomain> alumnosEnCarga = new TreeSet<AlumnoDomain>();

	public TutoriasAdapter(Context context, List<TutoriaDomain> tutorias) {
		super(context, R.layout.cv_tutorias_fila, tutorias);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TutoriaDomain tutoria = super.getItem(position);

		// Rebuilds the row layout only when no recycled view is handed in. Otherwise the recycled
		// view's widgets are rebound.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cv_tutorias_fila, null);
		}

		TextView tvTitulo = (TextView)convertView.findViewById(R.id.cv_tutorias_lista_tvTitulo);
		TextView tvNombre = (TextView)convertView.findViewById(R.id.cv_tutorias_lista_tvNombre);
		CheckBox cbLeida = (CheckBox)convertView.findViewById(R.id.cv_tutorias_lista_cbLeida);
		ImageView ivFoto = (ImageView)convertView.findViewById(R.id.cv_tutorias_lista_ivFoto);

		tvTitulo.setText(tutoria.getTituloTutoria());
		tvNombre.setText(tutoria.getAlumno().getNombreAlumno());
		Bitmap foto = tutoria.getAlumno().getFotoAlumno();
		if (foto == null) {
			if (noFoto == null) {
				noFoto = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.nofoto);
			}
			foto = noFoto;
			cargarFoto(tutoria.getAlumno());
		}
		ivFoto.setImageBitmap(foto);
		
		// The box is ticked for tutorials that are no longer pending, and it is disabled so that
		// it only displays state.
		cbLeida.setChecked(!tutoria.isPendiente());
		cbLeida.setEnabled(false);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		
		return true;
	}
	
	private void cargarFoto(AlumnoDomain alumno) {
		if (!alumnosEnCarga.contains(alumno)) {
			alumnosEnCarga.add(alumno);
			new CVCargarFotoTask().execute(alumno);
		}
	}
	
	/**
	 * Runs the photo load off the UI thread. On a ModelException it returns null, so onPostExecute
	 * leaves the list as it is.
	 */
	class CVCargarFotoTask extends AsyncTask<AlumnoDomain, Integer, AlumnoDomain> {
		
		@Override
		protected AlumnoDomain doInBackground(AlumnoDomain... params) {
			AlumnoDomain alumno = params[0];
			if (alumno != null) {
				try {
					ModelFactory.getInstance().getCVModel().cargarFotoAlumno(alumno, getContext());
				} catch (ModelException e) {
					alumno = null;
				}
			}
			return alumno;
		}

		@Override
		protected void onPostExecute(AlumnoDomain result) {
			super.onPostExecute(result);
			// The refresh happens only when the load actually set a photo, which avoids redrawing
			// the list with the placeholder again.
			if ((result != null) && (result.getFotoAlumno() != null)) {
				notifyDataSetChanged();
			}
		}
	}
}
