/*
 * Binds an array of menu titles to rows that each show a title and a matching icon. getView reuses
 * recycled rows through a MenuHolder kept in the row tag and sets the title text. It picks the
 * icon by comparing the title with three string resources, falling back to a fourth icon for any
 * other title. Each icon has a large and a normal form, chosen by a screen-size flag read from the
 * CaldaBex singleton.
 */
package com.caldabex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.android.CaldaBex;
import com.caldabex.android.R;

/**
 * This class is ArrayAdapter for drawing caldabex menu list.
 */
public class CaldaBexMenuAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private int textViewResourceId;
	private boolean isScreenLarge;

	public CaldaBexMenuAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The flag is read only once, here, so a change to it after this adapter is built does not
		// reach its rows.
		isScreenLarge = CaldaBex.getInstance().isScreenLarge();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MenuHolder holder;

		if (view == null) {
			view = inflater.inflate(textViewResourceId, null);
			holder = new MenuHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row whose tag is not a MenuHolder gets a fresh holder attached in its
			// place.
			try {
				holder = (MenuHolder)view.getTag();
			} catch(Exception e) {
				holder = new MenuHolder(view);
				view.setTag(holder);
			}
		}

		Context context = getContext();
		String title = getItem(position);
		holder.getTitle().setText(title);
		// Titles are matched by exact string equality. For example, a title equal to the event
		// apps string on a large screen gets lounge_icon02_large, and an unmatched title gets
		// icon04.
		if (title.equals(context.getString(R.string.lounge_menu_score_board))) {
			holder.getIcon().setImageResource((isScreenLarge) ? R.drawable.lounge_icon01_large : R.drawable.lounge_icon01_normal);
		} else if (title.equals(context.getString(R.string.lounge_menu_event_apps))) {
			holder.getIcon().setImageResource((isScreenLarge) ? R.drawable.lounge_icon02_large : R.drawable.lounge_icon02_normal);
		} else if (title.equals(context.getString(R.string.lounge_menu_event_winners))) {
			holder.getIcon().setImageResource((isScreenLarge) ? R.drawable.lounge_icon03_large : R.drawable.lounge_icon03_normal);
		} else {
			holder.getIcon().setImageResource((isScreenLarge) ? R.drawable.lounge_icon04_large : R.drawable.lounge_icon04_normal);
		}

		return view;
	}

	/**
	 * Looks up the title and icon views once per row and caches them for later calls.
	 */
	private class MenuHolder {
		private View base;
		private TextView title;
		private ImageView icon;
		public MenuHolder(View base) { this.base = base; }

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
