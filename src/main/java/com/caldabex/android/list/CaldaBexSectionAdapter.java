package com.caldabex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is Adapter for drawing a list in sections: each caption is a header row, followed
 * by its section adapter's rows.
 */
public class CaldaBexSectionAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private LayoutInflater inflater;
	private int headerResourceId;
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public CaldaBexSectionAdapter(Context context, int headerResourceId) {
		this.headerResourceId = headerResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : sections) {
			count += 1 + section.getCount();
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Each section's types follow the header's, so a row view only comes back to its own adapter.
		int count = TYPE_HEADER + 1;
		for (Adapter section : sections) {
			count += section.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		return (at[1] < 0) ? TYPE_HEADER : at[2] + sections.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return (at[1] < 0) ? captions.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Header rows are not enabled, so they take no clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			return sections.get(at[0]).getView(at[1], convertView, parent);
		}
		TextView header = (TextView)convertView;
		if (header == null) {
			header = (TextView)inflater.inflate(headerResourceId, parent, false);
		}
		header.setText(captions.get(at[0]));
		return header;
	}

	/**
	 * Returns the section holding position, the row within it (-1 for its header), and the first
	 * view type of that section's rows.
	 */
	private int[] locate(int position) {
		int type = TYPE_HEADER + 1;
		for (int i = 0; i < sections.size(); i++) {
			Adapter section = sections.get(i);
			if (position <= section.getCount()) {
				return new int[]{ i, position - 1, type };
			}
			position -= 1 + section.getCount();
			type += section.getViewTypeCount();
		}
		throw new IndexOutOfBoundsException();
	}
}
