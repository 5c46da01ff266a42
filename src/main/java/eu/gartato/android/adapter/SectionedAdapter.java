/*
 * Presents a list of sections, each a header row followed by the rows of its own adapter, as one
 * flat adapter for a ListView. Every position lookup walks the sections in order, subtracting each
 * section's size plus one for its header, until the position falls inside a section. Subclasses
 * supply only the header view. Sections should be added before the adapter is set on a list, since
 * the list reads the view type count from them at that point.
 */
package eu.gartato.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Joins several adapters into one list, each section led by a header row. Header rows are not
 * clickable; getItem of a header gives its caption, of any other row the section adapter's item.
 */
public abstract class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<Adapter> adapters = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		adapters.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : adapters)
			count += adapter.getCount() + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (int section = 0; section < adapters.size(); section++) {
			Adapter adapter = adapters.get(section);
			// Example: with sections of 2 and 3 rows, position 0 is header A, 1 and 2 are rows of
			// A, 3 is header B, and 4 to 6 are rows of B. For position 4 the first section
			// subtracts 3, leaving 1, which is row 0 of B.
			if (position == 0)
				return captions.get(section);
			if (position <= adapter.getCount())
				return adapter.getItem(position - 1);
			position -= adapter.getCount() + 1;
		}
		// A position past the last row gives null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The starting 1 is the header type.
		int count = 1;
		for (Adapter adapter : adapters)
			count += adapter.getViewTypeCount();
		return count;
	}

	/** Headers are type 0; each section's own types follow those of the sections before it. */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_HEADER + 1;
		for (Adapter adapter : adapters) {
			if (position == 0)
				return TYPE_HEADER;
			if (position <= adapter.getCount())
				return typeOffset + adapter.getItemViewType(position - 1);
			position -= adapter.getCount() + 1;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : adapters) {
			if (position == 0)
				return false;
			if (position <= adapter.getCount())
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			position -= adapter.getCount() + 1;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int section = 0; section < adapters.size(); section++) {
			Adapter adapter = adapters.get(section);
			if (position == 0)
				return getHeaderView(captions.get(section), section, convertView, parent);
			if (position <= adapter.getCount())
				return adapter.getView(position - 1, convertView, parent);
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
