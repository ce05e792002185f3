package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Inserts one header row before each letter section, so list positions run ahead of cursor
 * positions by the number of headers above them.
 */
public class AlphabetizedAdapter extends SimpleCursorAdapter implements
		SectionIndexer {

	

	private static final int TYPE_HEADER = 1;
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_COUNT = 2;
	
	private AlphabetIndexer indexer;
	
	private Map<Integer, Integer> sectionToOffset;
	private Map<Integer, Integer> sectionToPosition;
	private int[] usedSectionNumbers;
	
	Context context;
	int idLayoutHeader;
	
	////////////////////////// Métodos //////////////////////////
	public AlphabetizedAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to, String index, int idCabecera) {
		super(context, layout, cursor, from, to);
		
		// necessary fields
		indexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndexOrThrow(index),
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		sectionToPosition = new TreeMap<Integer, Integer>();
		sectionToOffset = new HashMap<Integer, Integer>();
		
		idLayoutHeader = idCabecera;
		this.context = context;
		
		//Populate toPosition
		// saves last index => first appeareance, and so it's easier to group sections
		int cursorSize = super.getCount();
		// Walking backwards leaves each section mapped to its first cursor row, because earlier
		// rows overwrite later ones.
		for (int i = cursorSize-1; i >= 0; --i) {
			sectionToPosition.put(indexer.getSectionForPosition(i), i);
		}
		
		// sectionToOffset initialization and set usedSectionNumbers (used as indexes)
		int offset = 0;
		usedSectionNumbers = new int[sectionToPosition.keySet().size()];
		// The TreeMap keys come back in ascending order, so the offset of a section equals the
		// number of headers before it.
		for(Integer i : sectionToPosition.keySet()){
			sectionToOffset.put(i, offset);
			usedSectionNumbers[offset] = i;
			offset++;
		}
		
		// Prepare sectionToPosition to match the offset
		for(Integer i : sectionToPosition.keySet()){
			int initialPosition = sectionToPosition.get(i);
			sectionToPosition.put(i, initialPosition + sectionToOffset.get(i));
		}
		
	}

	@Override
	public int getCount() {
		// Don't forget to add this or no header will be added to the cursor count
		return super.getCount() != 0 ? super.getCount()+usedSectionNumbers.length : 0; 
	}
	
	@Override
	public Object getItem(int position){
		int type = this.getItemViewType(position);
		
		Object o = null;
		
		if(type == TYPE_NORMAL){
			int section = getSectionForPosition(position);
			int offset = sectionToOffset.get(section);
			
			// Minus one more for this section's own header, e.g. position 7 in the second section
			// (offset 1) is cursor row 5.
			int adaptedPosition = position - offset - 1;
			
			o = super.getItem(adaptedPosition);
		}
		
		return o;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		
		// the parameter 'sectionIndex' represents the alphabet position (a=0, b=1...)
		int position = -1;
		
		// Sections with no rows have no header; the next used section is chosen, or the end of the
		// list when none follows.
		if(!sectionToOffset.containsKey(sectionIndex)){
			// unused section: take the position of the next used one
			int i = 0;
			int size = usedSectionNumbers.length;
			while(i < size){
				if(sectionIndex > usedSectionNumbers[i]){
					i++;
				}else{
					break;
				}
			}
			
			if(i == size){
				position = getCount();
			}else{
				position = indexer.getPositionForSection(usedSectionNumbers[i]) + sectionToOffset.get(usedSectionNumbers[i]);
			}
		}else{
			
			position = indexer.getPositionForSection(sectionIndex) + sectionToOffset.get(sectionIndex);
		}
		
		return position;
		
	}

	@Override
	public int getSectionForPosition(int position) {
		// the position is not fixed, it takes into account the header
		// and, to calculate it, we use the matchings between section to offset and we have to match the position with a section
		int i = 0;
		int size = usedSectionNumbers.length;
		while(i < size){
			// Counts the headers at or before the position; the last one found is the section that
			// owns it.
			if(position >=  sectionToPosition.get(usedSectionNumbers[i])){
				i++;
			}else{
				break;
			}
		}
		
		// This fails for a position before the first header, or when no section is used.
		return usedSectionNumbers[i-1];
		
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}
	
	

	@Override
	public int getItemViewType(int position) {
		
		// A row is a header only if it sits exactly at its section's header position.
		return (position == getPositionForSection(getSectionForPosition(position))) ? TYPE_HEADER : TYPE_NORMAL;
	}

	
	@Override
	public int getViewTypeCount() {
	
		return TYPE_COUNT;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		
		View v = convertView;
				
		//convert view = view actual
		int tipo = getItemViewType(position);
		int adaptedPosition = position;
		
		if(tipo == TYPE_HEADER){
			if (convertView == null){
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(idLayoutHeader, parent, false);
			}
			
			// The header text view is looked up with the layout id, so the header layout needs a
			// view carrying that same id.
			TextView tvNombreLista = (TextView) v.findViewById(idLayoutHeader);
			tvNombreLista.setText((String) getSections()[getSectionForPosition(position)]);
				
		}else{
			
			// Subtracting offset + 1 maps the position back to the cursor row, as in getItem.
			int offset = sectionToOffset.get(getSectionForPosition(position));
			
			adaptedPosition -= offset +1;
			
			v = super.getView(adaptedPosition, convertView, parent);
		}
		
		return v;
		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected.
		return (getItemViewType(position) != TYPE_HEADER);
	}

}
