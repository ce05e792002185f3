/*
 * Combines several child adapters into one list, putting a header row in front of each child's
 * rows. Each section owns one header row followed by all of its child's rows. getItem,
 * getItemViewType and getView all map a flat list position by walking the sections in order,
 * subtracting each section's size (child count plus one) until the position falls inside one. A
 * shared observer forwards every child's data changes to this adapter's own observers. Section
 * boundaries used by the SectionIndexer methods are recorded once, when each section is added.
 */
package es.ua.iua.android.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.LinkedList;
import java.util.List;

public class SeparatedListAdapter extends BaseAdapter implements SectionIndexer {
	public static final int TYPE_SECTION_HEADER = 0;
	/**
	 * One group in the list. firstPosition is the flat index of its header row and lastPosition is
	 * the flat index of its last child row. toString gives the name, so a Section returned by
	 * getSections or getItem displays as its name.
	 */
	class Section {
		String name;
		Adapter adapter;
		int firstPosition;
		int lastPosition;
		public Section(String name, Adapter adapter) {
			this.name = name;
			this.adapter = adapter;
		}
		@Override
		public String toString() {
			return name;
		}
	};
	
	/**
	 * Registered on every child adapter so that a change in any child refreshes this whole list.
	 */
	class Observador extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			notifyDataSetChanged();
		}
		@Override
		public void onInvalidated()
		{
			notifyDataSetInvalidated();
		}
	}
	Observador observador;
	/**
	 * Running total of flat rows, headers included, used only to place the next section added.
	 */
	int itemCount;
	
	/**
	 * Holds one name per section, in the same order as sections, and renders the header rows.
	 */
	public final ArrayAdapter<String> headers;
	public final List<Section> sections = new LinkedList<Section>();
	
	public SeparatedListAdapter(Context context, int listHeaderResource, int listHeaderItem) {
		headers = new ArrayAdapter<String>(context,listHeaderResource,listHeaderItem);
		observador = new Observador();
		itemCount = 0;
	}
	
	/**
	 * Example: a first section with 3 items gets firstPosition 0 and lastPosition 3, leaving
	 * itemCount at 4. A second section with 2 items then gets 4 and 6. These values are fixed here
	 * and are not recomputed when a child's count changes later.
	 */
	public void addSection(String sectionName, Adapter adapter) {
		headers.add(sectionName);
		Section section = new Section(sectionName, adapter);
		section.firstPosition = itemCount;
		itemCount += adapter.getCount();
		section.lastPosition = itemCount;
		itemCount++;
		adapter.registerDataSetObserver(observador);
		sections.add(section);
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		for(Section section: this.sections) {
			Adapter adapter = section.adapter;
			int size = adapter.getCount() + 1;
			
			if(position == 0){
				item = section;
				break;
			}
			if(position<size) {
				item = adapter.getItem(position - 1);
				break;
			}
			
			position -= size;
		}
		return item;
	}

	@Override
	public int getCount() {
		int total = 0;
		for(Section section: this.sections)
			total += section.adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for(Section section: this.sections)
			total += section.adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for(Section section: this.sections) {
			Adapter adapter = section.adapter;
			int size = adapter.getCount() + 1;
			
			if(position == 0)
				return TYPE_SECTION_HEADER;
			if(position < size)
				return type + adapter.getItemViewType(position - 1);
			
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Counts the sections passed so far, so that the header row is drawn from the matching
		// entry in headers.
		int sectionnum = 0;
		for(Section section: this.sections) {
			Adapter adapter = section.adapter;
			int size = adapter.getCount() + 1;
			
			if(position == 0)
				return this.headers.getView(sectionnum, convertView, parent);
			if(position < size)
				return adapter.getView(position - 1, convertView, parent);
			
			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section)
	{
		if(section>=0 && section<sections.size())
			return sections.get(section).firstPosition;
		return 0;
	}
	@Override
	public int getSectionForPosition(int position)
	{
		int i=0;
		for(Section section: sections)
		{
			if(position<=section.lastPosition)
				return i;
			i++;
		}
		return 0;
	}
	@Override
	public Object[] getSections()
	{
		return sections.toArray();
	}


}
