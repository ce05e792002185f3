package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adaptador propio de listas con datos divididos en secciones. Los datos
 * se obtienen de un cursor y se separan las secciones mediante una columna.
 * 
 */
public abstract class SeparatedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	
	// Valores de los tipos de vistas (headers o items normales).
	private static final int TYPE_HEADER = 1;
	/**
	 * Headers and items use different layouts, so each type has its own recycled views.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_COUNT = 2;
	
	// Las secciones del listado.
	private String[] sections;
	
	// Mapas para la relacion posicion-seccion, indispensables para esta clase.
	private Map<String, Integer> sectionToPosition;
	/**
	 * Holds each section's index, which equals the number of headers before its first item.
	 */
	private Map<String, Integer> sectionToOffset;
	
	int sectionColumn;
	Context context;
	int idHeader, layout, layoutHeader;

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
	 * @param sectionColumn
	 *            El numero de la columna que define la cabecera.
	 */
	public SeparatedCursorAdapter(Context context, int layout, Cursor c, int layoutHeader, int idHeader, int sectionColumn) {
		// No column-to-view bindings are passed; rows are filled only in fillView.
		super(context,
			  layout,
			  c,
			  new String[]{},
			  new int[]{});
        this.layout = layout;
        this.idHeader = idHeader;
		this.layoutHeader = layoutHeader;
		this.sectionColumn = sectionColumn;
		this.context = context;
		// Sections are built from the initial cursor so the counts and lookups are valid before
		// the first draw.
		this.updateSections(c);
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * Se actualizan los los mapas de secciones y la lista de las mismas. 
	 */
	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		// The section maps are rebuilt after every cursor change, or positions would point to the
		// old data.
		updateSections(c);
	}
	
	/**
	 * Actualiza los mapas de secciones y la lista de las mismas.
	 */
	private void updateSections(Cursor c) {
		// The cursor must be sorted by the section column: a value that comes back after another
		// section creates a second entry, and the maps keep only the last one.
		int position = 0;		
		sectionToPosition = new TreeMap<String, Integer>();		// tm ordenado por las claves
		sectionToOffset = new HashMap<String, Integer>();
		List<String> sectionList = new ArrayList<String>();		
		// For an empty or missing (null) cursor the section list is empty and getCount returns 0.
		if(c != null && c.moveToFirst()) {									// posicionó al cursor en el primer elemento del Cursor (similar a c.moveToPosition(0))
			String lastSection = c.getString(sectionColumn);	// guardo el valor de la sección
			sectionList.add(lastSection);
			sectionToPosition.put(lastSection, position);		// en este caso la primera posición será la 0
			while(c.moveToNext()) {
				String section = c.getString(sectionColumn);
				position++;
				// A null section value here would throw.
				if(!section.equals(lastSection)) {				// no se repite un header							
					sectionList.add(section);					// actualización de sectionList 
					sectionToPosition.put(section, position);	// actualización de sectionToPosition
					lastSection = section;
				}
			}
		}
		// Example: rows with sections A,A,B give cursor starts A=0, B=2 and offsets A=0, B=1.
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		int offset = 0;
		// sectionToOffset puede reemplazarse por sectionList
		for(String section : sections) {
			sectionToOffset.put(section, offset);
			offset++;
		}		
		// Each start is shifted by the headers before it, so A=0 and B=3 in list positions,
		// counting the headers.
		for(String section : sections) {
			sectionToPosition.put(section, sectionToPosition.get(section) + sectionToOffset.get(section));
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * Se incrementa el tamaño con la cantidad de secciones.  
	 */
	@Override
	public int getCount() {
		int count = 0;
		// An empty cursor shows no headers at all.
		if(super.getCount() != 0) {
			count += super.getCount() + sections.length;
		}
		return count;
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * El objeto devuelto será <code>null</code> en el caso de headers.
	 */
	@Override
	public Object getItem(int position) {
		Object item = null;
		if(getItemViewType(position) == TYPE_NORMAL) {
			// The section offset and the section's own header are subtracted. In the A,A,B
			// example, list position 4 maps to cursor row 4-1-1=2.
			Cursor itemCursor = (Cursor) super.getItem(position - sectionToOffset.get(sections[getSectionForPosition(position)]) - 1);		// en sectionToOffset se busca el offset guardado para esa posición	
			item = getItem(itemCursor);
		}
		return item;
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * El id es el de la fila del cursor del item, como en {@link #getItem(int)}; los headers
	 * no tienen fila y devuelven -1.
	 */
	@Override
	public long getItemId(int position) {
		if(getItemViewType(position) != TYPE_NORMAL)
			return -1;
		return super.getItemId(position - sectionToOffset.get(sections[getSectionForPosition(position)]) - 1);
	}
	
	/**
	 * Método que implementa {@link SectionIndexer}.
	 */
	@Override
	// obtiene la posición en el cursor para del primer elemento de la sección
	public int getPositionForSection(int section) {
		// Returns the list position of the section header, including earlier headers, not a cursor
		// row.
		return sectionToPosition.get(sections[section]);
	}
	
	/**
	 * Método que implementa {@link SectionIndexer}.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int section;
		// Linear scan for the last section whose header position is less than or equal to
		// position.
		for(section = 0; section < sections.length && position >= sectionToPosition.get(sections[section]); section++);
		// Position 0 is always a header when the cursor is not empty, so the result is at least 0
		// for valid positions.
		return section - 1;				// retorna el índice de la sección para un posición
	}

	/**
	 * Método que implementa {@link SectionIndexer}.
	 */
	@Override
	public Object[] getSections() {		// retorna los headers
		return sections;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemViewType(int position) {		// viewtype del elemento de la position, position 0 es primera posición del adapter
		int itemViewType = TYPE_NORMAL;
		int section = getSectionForPosition(position);
		// Only the exact header position is a header; the rows after it up to the next header are
		// items.
		if(position == getPositionForSection(section)) {
			itemViewType = TYPE_HEADER;
		}
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	/**
	 * {@inheritDoc}<br>
	 * Si la vista es un header se cambia el texto del mismo. Esto se basa en la implementación de 
	 * los métodos {@link #fillView(View, int)} y {@link #getItem(Cursor)}.
	 */
	@Override
	// Crea una View para cada posición (header o item)
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int itemViewType = getItemViewType(position);	
		if(itemViewType == TYPE_HEADER) {				// header
			View layout;			
			if (convertView == null) {					// si no tengo una convertView (un layout recuperado) tengo que crearlo
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The header is inflated with the parent for layout parameters but not attached,
				// because the ListView attaches it.
				layout = li.inflate(layoutHeader, parent, false);	// el tercer parámetro es false porque getView ya sabe donde mostrarlo
			} else {
				layout = convertView;				// se recicla
			}			
			// Recycled views only arrive for the same view type, so a header view is never filled
			// as an item.
			fillHeaderView(layout, position);		// rellena los datos para un header
			view = layout;
		} else if(itemViewType == TYPE_NORMAL) {	// item normal
			View layout;
			if (convertView == null) {				// si no tengo una convertView (un layout recuperado) tengo que crearlo
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = li.inflate(this.layout, parent, false);		// Crea el layout a partir de un XML
			} else {					
				layout = convertView;
			}
			fillView(layout, position);
			view = layout;
		} else {
			// tipo de vista desconocido
			view = super.getView(position - sectionToOffset.get(sections[getSectionForPosition(position)]) - 1, convertView, parent);
		}
		return view;
	}

	/**
	 * Actualiza el texto para un determinado header. Se puede implementar en
	 * la clase hija para colocar el nombre conseguido según la sección.
	 * 
	 * @param convertView
	 *            La vista a rellenar.
	 * @param position
	 */
    public void fillHeaderView(View convertView, int position) {		
    	TextView tv = (TextView) convertView.findViewById(idHeader);
		tv.setText((String)getSections()[getSectionForPosition(position)]);
	}

    /**
     * De forma predeterminada devuelve falso, pues los headers no están habilitados.
     */
	@Override
	public boolean areAllItemsEnabled() {
		// Headers are not selectable, so the list must check isEnabled for each position.
		return false;
	}
	
	@Override  
    public boolean isEnabled(int position) {  
        // Only headers are disabled; every item row can be clicked.
        return getItemViewType(position) != TYPE_HEADER;
    }    
	
    /**
     * Rellena una vista con los datos obtenidos
     * 
     * @param convertView
     *            Vista a rellenar, pueden usarse los métodos de tipo
     *            <code>findViewById()</code> para rellenar los datos.
     * @param position
     *            Posición de la vista desde el ListView.
     */
    public abstract void fillView(View convertView, int position);
    
    /**
     * Obtiene el objeto correspondiente al cursor.
     * 
     * @param c
     *          El cursor con la posición de los datos.
     * @return
     *          El objeto de representada por la posición del cursor.
     */
    public abstract Object getItem(Cursor c);
}
