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

		// In mode 1 a progress bar replaces the button. The grade layout keeps whatever visibility
		// it had.
		if (data.getMode() == 1) {
			button.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			// Grades show only in mode 2 with a non-null list. Any other mode, or a null list,
			// shows the down button and hides the grades.
			if (data.getMode() == 2 && winner != null) {
				button.setImageResource((isScreenLarge) ? R.drawable.lounge_btn_up_large : R.drawable.lounge_btn_up_normal);
				// Each grade is set only when its entry exists and is non-null. A two-entry list
				// sets grade1 and grade2, and grade3 keeps its current text.
				if (winner.length > 0 && winner[0] != null) holder.getGrade1().setText(winner[0]);
				if (winner.length > 1 && winner[1] != null) holder.getGrade2().setText(winner[1]);
				if (winner.length > 2 && winner[2] != null) holder.getGrade3().setText(winner[2]);
				grade_layout.setVisibility(View.VISIBLE);
			} else {
				button.setImageResource((isScreenLarge) ? R.drawable.lounge_btn_down_large : R.drawable.lounge_btn_down_normal);
				grade_layout.setVisibility(View.GONE);
			}
		}

		return view;
	}

}
