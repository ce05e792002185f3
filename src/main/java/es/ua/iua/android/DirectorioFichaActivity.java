/*
 * Shows one directory contact received in the launching intent and lets the user copy it into the
 * device's contacts. onCreate fills each field, hides the row of any null field and hides a whole
 * group table when none of its fields were set, and loads the photo through the public model. The
 * save button leads to addContact, which offers a group picker when the contacts provider has
 * groups and then calls the two-argument addContact to insert the person, phones, faxes and email.
 * For a contact whose collective matches the PDI profile name, ignoring case, a background task
 * fetches tutoring hours and fills their layout.
 */
package es.ua.iua.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.iua.android.model.ModelException;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.domain.DirectorioDomain;
import es.ua.iua.android.model.domain.DirectorioDomain.TipoTelefono;
import es.ua.iua.android.model.domain.HorarioTutoriaDomain;
import es.ua.iua.android.model.domain.PerfilDomain;

import java.util.List;

public class DirectorioFichaActivity extends MainMenuActivity {
	/**
	 * Key under which the caller must put a Parcelable DirectorioDomain; onCreate reads it without
	 * a null check, so starting this activity without it fails at the first getter call.
	 */
	public static final String PARAM_CONTACTO = "contacto";
	/**
	 * Set in onCreate before any click can happen, and used as the Toast context in
	 * addContact(contacto, groupId).
	 */
	Activity context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.directorio_ficha);
		context = this;
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		
		// Final so that the save listener and the tutoring task launch below can reach it.
		final DirectorioDomain contacto = getIntent().getParcelableExtra(PARAM_CONTACTO);
		
		TextView tvNombre, tvUnidad, tvSubunidad, tvCargo, tvEmail, tvTelefono1, tvTelefono2, 
				tvFax1, tvFax2, tvUrl, tvColectivo;
		ImageView ivFoto;
		Button bGuardar;
		
		tvNombre = (TextView)findViewById(R.id.directorio_ficha_tvNombre);
		tvColectivo = (TextView)findViewById(R.id.directorio_ficha_tvColectivo);
		tvCargo = (TextView)findViewById(R.id.directorio_ficha_tvCargo);
		tvUnidad = (TextView)findViewById(R.id.directorio_ficha_tvUnidad);
		tvSubunidad = (TextView)findViewById(R.id.directorio_ficha_tvSubunidad);
		tvEmail = (TextView)findViewById(R.id.directorio_ficha_tvEmail);
		tvTelefono1 = (TextView)findViewById(R.id.directorio_ficha_tvTelefono1);
		tvTelefono2 = (TextView)findViewById(R.id.directorio_ficha_tvTelefono2);
		tvFax1 = (TextView)findViewById(R.id.directorio_ficha_tvFax1);
		tvFax2 = (TextView)findViewById(R.id.directorio_ficha_tvFax2);
		tvUrl = (TextView)findViewById(R.id.directorio_ficha_tvUrl);
		ivFoto = (ImageView)findViewById(R.id.directorio_ficha_ivFoto);
		bGuardar = (Button)findViewById(R.id.directorio_ficha_bGuardar);
		
		tvNombre.setText(contacto.getNombreApellidos());
		tvColectivo.setText(contacto.getColectivo());
		
		if (contacto.getCargo() != null)
			tvCargo.setText(contacto.getCargo());
		else
			findViewById(R.id.directorio_ficha_trCargo).setVisibility(View.GONE);
		
		if (contacto.getUnidad() != null)
			tvUnidad.setText(contacto.getUnidad());
		else
			findViewById(R.id.directorio_ficha_trUnidad).setVisibility(View.GONE);
		
		if (contacto.getSubunidad() != null)
			tvSubunidad.setText(contacto.getSubunidad());
		else
			findViewById(R.id.directorio_ficha_trSubunidad).setVisibility(View.GONE);
		
		// Each flag starts false and turns true when any field of its group is shown. For a
		// contact with only fax1 set, visibilidadTelefonos becomes true and visibilidadEmailURL
		// stays false, so only the email and URL table is hidden further down.
		boolean visibilidadEmailURL = false;
		boolean visibilidadTelefonos = false;
		
		if (contacto.getEmail() != null) {
			tvEmail.setText(contacto.getEmail());
			visibilidadEmailURL = true;
		} else
			findViewById(R.id.directorio_ficha_trEmail).setVisibility(View.GONE);
		
		if (contacto.getTelefono1() != null) {
			// For an INTERNO number the auto-link mask is set to 0 so the text is not turned into
			// a tappable link, and the internal-phone label is appended after the full number
			// built by getTelefonoCompleto.
			TipoTelefono tipo = DirectorioDomain.getTipoTelefono(contacto.getTelefono1());
			// Asigna el teléfono con el formato correspondiente
			if (tipo == TipoTelefono.INTERNO) {
				tvTelefono1.setAutoLinkMask(0);
				tvTelefono1.setText(DirectorioDomain.getTelefonoCompleto(contacto.getTelefono1(), tipo) + " " + 
						getString(R.string.directorio_ficha_TelefonoInterno));
			} else
				tvTelefono1.setText(DirectorioDomain.getTelefonoCompleto(contacto.getTelefono1(), tipo));
			
			visibilidadTelefonos = true;
		} else
			findViewById(R.id.directorio_ficha_trTelefono1).setVisibility(View.GONE);
		
		if (contacto.getTelefono2() != null) {
			TipoTelefono tipo = DirectorioDomain.getTipoTelefono(contacto.getTelefono2());
			// Asigna el teléfono con el formato correspondiente
			if (tipo == TipoTelefono.INTERNO) {
				tvTelefono2.setAutoLinkMask(0);
				tvTelefono2.setText(DirectorioDomain.getTelefonoCompleto(contacto.getTelefono2(), tipo) + " " + 
						getString(R.string.directorio_ficha_TelefonoInterno));
			} else
				tvTelefono2.setText(DirectorioDomain.getTelefonoCompleto(contacto.getTelefono2(), tipo));
			
			visibilidadTelefonos = true;
		} else
			findViewById(R.id.directorio_ficha_trTelefono2).setVisibility(View.GONE);
		
		// Faxes are shown as stored, without getTelefonoCompleto, unlike the phones above;
		// addPhone does format them when they are saved.
		if (contacto.getFax1() != null) {
			tvFax1.setText(contacto.getFax1());
			visibilidadTelefonos = true;
		} else
			findViewById(R.id.directorio_ficha_trFax1).setVisibility(View.GONE);			
		if (contacto.getFax2() != null) {
			tvFax2.setText(contacto.getFax2());
			visibilidadTelefonos = true;
		} else
			findViewById(R.id.directorio_ficha_trFax2).setVisibility(View.GONE);
		
		if (contacto.getUrl() != null) {
			tvUrl.setText(contacto.getUrl());			
			visibilidadEmailURL = true;
		} else
			findViewById(R.id.directorio_ficha_trUrl).setVisibility(View.GONE);
		
		// La imagen del contacto
		if (contacto.getPathFoto() != null) {
			// Cargar la imagen
			PublicModel model = ModelFactory.getInstance().getPublicModel();
			// The image is loaded during onCreate on the main thread; a null result falls back to
			// the nofoto drawable, the same image used when there is no path.
			Bitmap foto = model.cargarImagen(contacto.getPathFoto(), true, this);
			if (foto != null) {
				ivFoto.setImageBitmap(foto);
			} else {
				//Si falla la carga se pone la foto por defecto
				ivFoto.setImageResource(R.drawable.nofoto);
			}
		} else {
			// No hay path asignado, se pone la foto por defecto
			ivFoto.setImageResource(R.drawable.nofoto);
		}
		
		// Si ninguno de los datos de un grupo está rellenado, se elimina la tabla correspondiente
		if (!visibilidadEmailURL)
			findViewById(R.id.directorio_ficha_tlContactoEmailUrl).setVisibility(View.GONE);
		if (!visibilidadTelefonos)
			findViewById(R.id.directorio_ficha_tlContactoTelefonos).setVisibility(View.GONE);
		
		bGuardar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				addContact(contacto);
			}
		});
		
		// Si el tipo de colectivo es PDI se visualizan las tutorías.
		if (contacto.getColectivo().equalsIgnoreCase(PerfilDomain.Perfil.PDI.toString())) {
			// getColectivo must be non-null here. The NIF is the task's only parameter, and the
			// tutoring layout stays as the XML defines it unless the task runs.
			new CargarHorarioTutoriasTask().execute(contacto.getNif());
		}
	}
	
	/**
	 * Añade un número de teléfono/fax
	 * @param phoneUri
	 * @param cv
	 * @param telefono
	 * @param tipo
	 */
	private void addPhone(Uri phoneUri, ContentValues cv, String telefono, int tipo) {
		// cv is shared with the caller and reused for every insert, so clearing it drops the
		// previous number's or the person's values. The stored number is the full form that
		// getTelefonoCompleto builds for its detected type.
		cv.clear();
		cv.put(People.Phones.TYPE, tipo);
		cv.put(People.Phones.NUMBER, DirectorioDomain.getTelefonoCompleto(telefono, DirectorioDomain.getTipoTelefono(telefono)));
		
		getContentResolver().insert(phoneUri, cv);
	}
	
	/**
	 * Añade un contacto
	 * @param contacto
	 */
	private void addContact(final DirectorioDomain contacto) {
		final Cursor c;
		
		// _ID is the first projected column so the dialog handler can read the group id with
		// getInt(0); ordering by name sets the order the groups appear in the dialog.
		c = managedQuery(Contacts.Groups.CONTENT_URI, 
			new String[] {Contacts.Groups._ID, Contacts.GroupsColumns.NAME}, 
			null, null, Contacts.GroupsColumns.NAME + " ASC");
		
		// Se muestra el listado con los grupos disponibles
		if (c.getCount() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(R.string.directorio_Grupos).setCursor(c, 
					new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
					int groupId = 0;
					
					// The dialog lists rows from this same cursor, so the clicked index matches
					// the cursor position to move to.
					c.moveToPosition(which);
					groupId = c.getInt(0);
					// Se añade el contacto al grupo seleccionado
					addContact(contacto, groupId);
				}
			}, Contacts.GroupsColumns.NAME);
			AlertDialog alert = builder.create();
			
			alert.show();
		} else {
			// El usuario no tiene grupos, se añade directamente, sin especificar el grupo (valor de índice inválido)
			addContact(contacto, -1);
		}
	}
	
	/**
	 * Añade un contacto al grupo especificado
	 * @param contacto
	 * @param groupId
	 */
	private void addContact(DirectorioDomain contacto, int groupId) {
		// Obtener el ContentResolver
		ContentResolver cr;
		ContentValues cv;
		Uri uri;
		
		cr = getContentResolver();
		// One ContentValues holds the person's name first, then is cleared and refilled by
		// addPhone and the email block for each later insert.
		cv = new ContentValues();
		// El nombre y apellidos del contacto
		cv.put(People.NAME, contacto.getNombreApellidos());
		// Crear el contacto
		uri = cr.insert(People.CONTENT_URI, cv);
		// Any nonnegative id means a group was chosen, and the contact is added to that group.
		if (groupId >= 0) {
			// Se asigna el nuevo contacto al grupo de contactos
			long personId = ContentUris.parseId(uri);
			// The person id is parsed from the URI returned by the insert above, so grouping can
			// only happen after the person exists.
			People.addToGroup(cr, personId, groupId);
		}
		// Números de teléfono
		Uri phoneUri = Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY);
		// Teléfono y fax
		if (contacto.getTelefono1()!= null)
			addPhone(phoneUri, cv, contacto.getTelefono1(), People.Phones.TYPE_WORK);
		if (contacto.getTelefono2()!= null)
			addPhone(phoneUri, cv, contacto.getTelefono2(), People.Phones.TYPE_WORK);
		// Both phones are stored as TYPE_WORK and both faxes as TYPE_FAX_WORK; each non-null
		// number becomes its own row under the person's phones directory.
		if (contacto.getFax1()!= null)
			addPhone(phoneUri, cv, contacto.getFax1(), People.Phones.TYPE_FAX_WORK);
		if (contacto.getFax2()!= null)
			addPhone(phoneUri, cv, contacto.getFax2(), People.Phones.TYPE_FAX_WORK);

		// Correo electrónico
		if (contacto.getEmail() != null) {
			// The email goes under the new person's contact-methods directory with kind email and
			// type work.
			Uri emailUri = Uri.withAppendedPath(uri, People.ContactMethods.CONTENT_DIRECTORY);
			
			cv.clear();
			cv.put(People.ContactMethods.KIND, Contacts.KIND_EMAIL);
			cv.put(People.ContactMethods.DATA, contacto.getEmail());
			cv.put(People.ContactMethods.TYPE, People.ContactMethods.TYPE_WORK);
			getContentResolver().insert(emailUri, cv);			
		}
		// Shown after the inserts run, whether or not any phone or email was added.
		Toast toast = Toast.makeText(context, R.string.directorio_ContactosActualizados, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Loads the tutoring hours for one person off the main thread. A ModelException is swallowed,
	 * so a failure reaches onPostExecute as null and is handled like an empty list.
	 */
	class CargarHorarioTutoriasTask extends AsyncTask<String, Integer, List<HorarioTutoriaDomain>> {
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<HorarioTutoriaDomain> doInBackground(String... params) {
			// Holds the value passed from onCreate, which is the contact's NIF.
			String dni = params[0];
			List<HorarioTutoriaDomain> list = null;
			try {
		        // Se obtiene una referencia al modelo
		        PublicModel model = ModelFactory.getInstance().getPublicModel();
		        
		        // Se obtienen las tutorías del profesor
				list = model.getHorarioTutorias(dni);
			} catch (ModelException ignored) {}
	        
			return list;
		}

		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			// Hides the tutoring layout so nothing half-loaded stays visible when the task is
			// cancelled.
			super.onCancelled();
			LinearLayout llTutorias = (LinearLayout)findViewById(R.id.directorio_ficha_llContactoTutorias);
			llTutorias.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LinearLayout llTutorias = (LinearLayout)findViewById(R.id.directorio_ficha_llContactoTutorias);
			// Shows the layout while the request runs; onPostExecute either replaces its children
			// or hides it again.
			llTutorias.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(List<HorarioTutoriaDomain> result) {
			super.onPostExecute(result);
			LinearLayout llTutorias = (LinearLayout)findViewById(R.id.directorio_ficha_llContactoTutorias);
			
			if ((result != null) && (result.size() > 0)) {
				// Clears whatever the layout held from its XML before one inflated block per
				// schedule is added.
				llTutorias.removeAllViews();
					View tlTutoria;
					TextView tvTutoria;
					for (HorarioTutoriaDomain horario : result) {
						// Each block is inflated without a parent and added at the end of the
						// loop. Its place and remarks rows are hidden when the value is null or
						// only whitespace; a place of "  " trims to length 0 and hides trLugar.
						tlTutoria = getLayoutInflater().inflate(
								R.layout.directorio_ficha_tutoria, null);
						
						tvTutoria = (TextView)tlTutoria.findViewById(R.id.directorio_ficha_tvTutorias);
						tvTutoria.setText(horario.getHorario());
						if (horario.getLugar() != null && horario.getLugar().trim().length() != 0) {
							tvTutoria = (TextView)tlTutoria.findViewById(R.id.directorio_ficha_tvLugar);
							tvTutoria.setText(horario.getLugar());
						} else {
							TableRow trLugar = (TableRow)tlTutoria.findViewById(R.id.directorio_ficha_trLugar);
							trLugar.setVisibility(View.GONE);
						}
						if (horario.getObservaciones() != null && horario.getObservaciones().trim().length() != 0) {
							tvTutoria = (TextView)tlTutoria.findViewById(R.id.directorio_ficha_tvObservaciones);
							tvTutoria.setText(horario.getObservaciones());
						} else {
							TableRow trObservaciones = (TableRow)tlTutoria.findViewById(R.id.directorio_ficha_trObservaciones);
							trObservaciones.setVisibility(View.GONE);
						}
						
						llTutorias.addView(tlTutoria);
					}
			} else {
				// Both a failed fetch (null) and a teacher with no schedules hide the whole
				// tutoring section.
				llTutorias.setVisibility(View.GONE);
			}
		}
	}
}
