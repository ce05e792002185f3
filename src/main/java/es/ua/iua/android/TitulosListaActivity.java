package es.ua.iua.android;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.PublicModel;
import es.ua.iua.android.model.data.sqlite.DataHelper;
import es.ua.iua.android.model.domain.TituloDomain;
import es.ua.iua.android.model.domain.TituloDomain.TipoTitulo;
import es.ua.iua.android.view.adapter.TitulosCursorAdapter;
import es.ua.iua.android.view.async.GestorImagenes;

public class TitulosListaActivity extends MainMenuListActivity {
	
	public static final String PARAM_TIPO = "tipo";
	private final static String URL_PARAM_LENGUA = "&lengua=";

	
	GestorImagenes gestorImagenes;
	
	/** 
	 * Evento llamado cuando se crea la actividad.
	 * Cargamos el layout correspondiente y creamos el adaptador
	 * de la lista de títulos.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_lista);
		
		//Activamos la vista para indicar que no hay elementos en una secuencia
		View tvEmptyView = findViewById(android.R.id.empty);
		getListView().setEmptyView(tvEmptyView);
		((TextView) findViewById(R.id.general_lista_tvListaVacia)).setText(R.string.titulos_ListaVacia);
		
		//Volvemos invisible la animación inicial
		findViewById(R.id.general_lista_pbListaVacia).setVisibility(View.GONE);
		
		//Extraemos el tipo de título
		String paramTipo = getIntent().getStringExtra(TitulosListaActivity.PARAM_TIPO);
		// valueOf throws IllegalArgumentException for a name outside the enum and
		// NullPointerException when the "tipo" extra is absent, so the caller must always pass an
		// exact TipoTitulo name.
		TipoTitulo tipo = TipoTitulo.valueOf(paramTipo);
		
		//Obtenemos un cursor con los datos requeridos. Y le indicamos que lo gestione
		//el Activity, para que cierre los recursos que ocupa y demás cuando se destruya
		Cursor cursor = ModelFactory.getInstance().getPublicModel().getTitulos(tipo, this);
		// The activity closes this cursor when it is destroyed, so nothing else may close it while
		// the list still reads from it.
		startManagingCursor(cursor);
		
		//Crear un gestor de imágenes que se encargue de cargar las imágenes que falten 
		gestorImagenes = new GestorImagenes(this);
		//Indicar el tamaño de las imágenes a mostrar
		gestorImagenes.setFixedScale(getResources().getDimensionPixelSize(R.dimen.titulos_item_image_width), getResources().getDimensionPixelSize(R.dimen.titulos_item_image_height));
			
		ListAdapter adapter = null;
		
		// GRADO lists use the adapter with header rows; every other type gets a plain row per
		// title with no grouping.
		if (tipo == TipoTitulo.GRADO) {
			//Creamos el cursor adapter que tendrá un layout personalizado
			adapter = new TitulosCursorAdapter(this, R.layout.titulos_fila, cursor, R.layout.titulos_header, R.id.titulos_header_tvTitulo, gestorImagenes);
		} else {
			//Especificar el nombre de las columnas que necesitaremos (nombre y mini foto)
			String[] from = new String[] {DataHelper.COLUMNAS_TITULOS[DataHelper.COLUMNA_TITULOS_NOMBRE], DataHelper.COLUMNAS_TITULOS[DataHelper.COLUMNA_TITULOS_PATH_IMAGEN]};
			//Lista de vistas en nuestro layout personalizado
			int[] to = new int[]{R.id.titulos_fila_tvTitulo, R.id.titulos_fila_ivTitulo};	
			//Creamos el cursor adapter, que es un adaptador con fuente un cursor
			SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.titulos_fila, cursor, from, to);
		
			// The image manager is told which adapter owns the rows, so it can refresh that
			// adapter once a missing image has loaded.
			gestorImagenes.setOwnerAdapter(sca);
			//Enlazar la tabla con la vista (para que el adaptador sepa que columna de los datos
			//corresponde con cada elemento de la vista)
			MasterViewBinder mvb = new MasterViewBinder(gestorImagenes);
			sca.setViewBinder(mvb); 
		
			adapter = sca;
		}
		
		setListAdapter(adapter);
		
		//Asignamos el gestor de imagenes como un listener de lo que ocurre
		//con el scroll, para ello tenemos que llamar al GestorImagenes desde
		//el método onScroll, onScrollStateChanged, etc. Algo, que podemos hacer
		//convertirlo en listener del scroll
		getListView().setOnScrollListener(gestorImagenes);
		
		//Definir un callback para cuando se seleccione un elemento de la lista (pinche)
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = getListAdapter().getItem(position);
				// The adapter decides what getItem returns: the GRADO adapter may give
				// TituloDomain objects, while SimpleCursorAdapter gives the cursor moved to that
				// row. Any other object, including a null from a header row, is ignored.
				if (obj!=null && obj instanceof TituloDomain) {
					TituloDomain titulo = (TituloDomain) obj;

					Intent intent = new Intent(TitulosListaActivity.this, TitulosFichaActivity.class);
					// The language code goes after "&lengua=", which assumes the title URL already
					// carries a query string. For example ".../ficha?id=7" becomes
					// ".../ficha?id=7&lengua=" plus the code.
					intent.putExtra("url", titulo.getUrl() + URL_PARAM_LENGUA + PublicModel.getLengua().getSimpleCode());
					intent.putExtra("nombre", titulo.getNombre());
					
					startActivity(intent);
				} else if (obj!=null && obj instanceof Cursor) {
					Cursor cursor = (Cursor) obj;
					String nombre = cursor.getString(DataHelper.COLUMNA_TITULOS_NOMBRE);
					// The URL column is read here, unlike the from array, which only binds the name
					// and the image path.
					String url = cursor.getString(DataHelper.COLUMNA_TITULOS_URL) + URL_PARAM_LENGUA + PublicModel.getLengua().getSimpleCode();

					Intent intent = new Intent(TitulosListaActivity.this, TitulosFichaActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("nombre", nombre);
					
					startActivity(intent);
				}
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Image loading pauses while the activity is hidden and resumes in onResume.
		gestorImagenes.pause();
	}
	
	/**
	 * Antes de cerrar la actividad, liberamos los recursos que habíamos solicitado
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gestorImagenes.stop();
	}
	
	protected void onResume() {
		super.onResume();
		gestorImagenes.resume();
		
	}

	
	class MasterViewBinder implements SimpleCursorAdapter.ViewBinder {

		GestorImagenes gestorImagenes;
		
		public MasterViewBinder(GestorImagenes gestor) {
			gestorImagenes = gestor;
		}
		
		/**
		 * Returning false for any column except the image path lets SimpleCursorAdapter do its default text
		 * binding, such as the name into the TextView.
		 */
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;
			
	        //Si es la columna de la URL de la imagen (mini foto), requerirá un tratamiento especial
			if (columnIndex == DataHelper.COLUMNA_TITULOS_PATH_IMAGEN) {
				//Obtenemos la ruta de la imagen que se requiere mostrar
				String pathImagen = cursor.getString(columnIndex);
				
				//Recuperamos la vista que mostrará la imagen, en su caso
				//el ImageView perteneciente a la fila actual
				ImageView ivImagen = (ImageView) view.findViewById(R.id.titulos_fila_ivTitulo);
				
				// A row layout without the image view skips the bitmap, but the column still
				// counts as handled.
				if (ivImagen != null) {
					// Whatever the manager returns from its cache is set directly. When the image
					// is not loaded yet, the view shows that value until the manager refreshes the
					// owner adapter.
					Bitmap bmCache = gestorImagenes.getImage(pathImagen);
					ivImagen.setImageBitmap(bmCache);
				}
				
				result = true;
			} 
			
			return result;
		}
	
		public void detenerCargaImagenes() {
			gestorImagenes.stop();
		}


	}


}
