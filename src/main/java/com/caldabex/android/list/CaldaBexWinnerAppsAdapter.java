/*
 * Binds IOLWinnerApps items to rows showing the item's name and, depending on its mode, a progress
 * bar or a button with an up or down image. In mode 2 the row can also show up to three grade
 * texts taken from the winner list. Rows are reused through a CaldaBexWinnerHolder kept in the row
 * tag, which caches the row's subviews.
 */
package com.caldabex.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldabex.android.CaldaBex;
import com.caldabex.android.R;
import com.caldabex.android.data.IOLWinnerApps;

import java.util.List;

/**
 * This class is ArrayAdapter for drawing winner application list.
 */
public class CaldaBexWinnerAppsAdapter extends ArrayAdapter<IOLWinnerApps> {
	private LayoutInflater inflater;
	private int textViewResourceId;
	private boolean isScreenLarge;
	
	public CaldaBexWinnerAppsAdapter(Context context, int textViewResourceId, List<IOLWinnerApps> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once at construction to choose between large and normal button images.
		isScreenLarge = CaldaBex.getInstance().isScreenLarge();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CaldaBexWinnerHolder holder;

		if (view == null) {
			view = inflater.inflate(textViewResourceId, null);
			holder = new CaldaBexWinnerHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row whose tag is not a CaldaBexWinnerHolder gets a fresh holder attached
			// in its place.
			try {
				holder = (CaldaBexWinnerHolder)view.getTag();
			} catch(Exception e) {
				holder = new CaldaBexWinnerHolder(view);
				view.setTag(holder);
			}
		}

		IOLWinnerApps data = getItem(position);
		holder.setData(data);
		TextView title = holder.getTitle();
		title.setText(data.getName());

		String[] winner = data.getWinnerList();
		
		LinearLayout grade_layout = holder.getGradeLayout();
		ImageView button = holder.getButton();
		ProgressBar progress = holder.getProgress();

		// In mode 1 a progress bar replaces the button, and the grades are hidden.
		if (data.getMode() == 1) {
			button.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			grade_layout.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			if (data.getMode() == 2 && winner != null) {
				button.setImageResource((isScreenLarge) ? R.drawable.lounge_btn_up_large : R.drawable.lounge_btn_up_normal);
				// A missing or null entry empties its grade, so a reused row shows no other item's.
				holder.getGrade1().setText(winner.length > 0 ? winner[0] : null);
				holder.getGrade2().setText(winner.length > 1 ? winner[1] : null);
				// For example, a two-entry winner list fills grade1 and grade2 and leaves grade3
				// empty.
				holder.getGrade3().setText(winner.length > 2 ? winner[2] : null);
				grade_layout.setVisibility(View.VISIBLE);
			} else {
				button.setImageResource((isScreenLarge) ? R.drawable.lounge_btn_down_large : R.drawable.lounge_btn_down_normal);
				grade_layout.setVisibility(View.GONE);
			}
		}

		return view;
	}

}
