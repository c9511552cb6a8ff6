/*
 * Binds a list of IOLApps to rows that show each item's name and an icon fetched through
 * CaldaBexImageManager. getView reuses recycled rows through an AppsHolder kept in the row's tag.
 * Before a reused row is rebound, its icon view is detached from the image manager under the URL
 * of the item it last showed. The new item is then recorded and its icon URL requested.
 */
package com.caldabex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.android.R;
import com.caldabex.android.core.CaldaBexImageManager;
import com.caldabex.android.data.IOLApps;

import java.util.ArrayList;

/**
 * This class is ArrayAdapter for drawing application list.
 */
public class CaldaBexAppsAdapter extends ArrayAdapter<IOLApps>{
	private LayoutInflater inflater;
	private int textViewResourceId;
	private CaldaBexImageManager imageManager;

	public CaldaBexAppsAdapter(Context context, int textViewResourceId,	ArrayList<IOLApps> objects) {
		super(context, textViewResourceId, objects);
		imageManager = CaldaBexImageManager.getInstance(context.getApplicationContext());
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AppsHolder holder;

		if (view == null) {
			view = inflater.inflate(textViewResourceId, null);
			holder = new AppsHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row whose tag is not an AppsHolder gets a fresh holder attached in its
			// place.
			try {
				holder = (AppsHolder)view.getTag();
			} catch(Exception e) {
				holder = new AppsHolder(view);
				view.setTag(holder);
			}
			// The holder still carries the item from the row's previous binding, so this detaches
			// the icon view under that item's URL before the new item is set.
			imageManager.removeImageView(holder.getData().getIconUrl(), holder.getIcon());
		}

		IOLApps data = getItem(position);
		holder.setData(data);
		TextView title = holder.getTitle();
		ImageView icon = holder.getIcon();

		// String.valueOf turns a null name into the text "null" rather than passing null to
		// setText.
		title.setText(String.valueOf(data.getName()));
		// Clears the previous item's picture before the image manager is asked for the new URL.
		icon.setImageDrawable(null);
		imageManager.getImage(data.getIconUrl(), icon);

		return view;
	}

	/**
	 * Caches the title and icon views on first lookup and keeps the last bound item, which getView
	 * needs to detach the old icon.
	 */
	private class AppsHolder {
		private View base;
		private IOLApps data;
		private TextView title;
		private ImageView icon;
		public AppsHolder(View base) { this.base = base; }

		public IOLApps getData() { return data; }
		public void setData(IOLApps data) { this.data = data; }

		public TextView getTitle() {
			if(title == null) {
				title = (TextView)base.findViewById(R.id.title);
			}
			return title;
		}
		public ImageView getIcon() {
			if(icon == null) {
				icon = (ImageView)base.findViewById(R.id.icon);
			}
			return icon;
		}
	}
}
