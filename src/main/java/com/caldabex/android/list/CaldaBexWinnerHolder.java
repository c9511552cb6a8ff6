/*
 * Holds one winner-list row's view and the item bound to it. Each subview is looked up by id from
 * the row on its first request and then cached, so later calls skip the search. The adapter
 * creates a holder for each newly inflated row and stores it in the row's tag, so recycled rows
 * reuse the cached views.
 */
package com.caldabex.android.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldabex.android.R;
import com.caldabex.android.data.IOLWinnerApps;

public class CaldaBexWinnerHolder {
	/**
	 * The inflated row that every lookup searches. If the row lacks an id, its getter returns
	 * null; that null is not cached, so the id is searched again on the next call.
	 */
	private View base;
	private IOLWinnerApps data;
	private LinearLayout grade_layout;
	private TextView title;
	private TextView grade1;
	private TextView grade2;
	private TextView grade3;
	private ImageView button;
	private ProgressBar progress;

	public CaldaBexWinnerHolder(View base) { this.base = base; }

	public IOLWinnerApps getData() { return data; }
	public void setData(IOLWinnerApps data) { this.data = data; }

	public LinearLayout getGradeLayout() {
		if(grade_layout == null) {
			grade_layout = (LinearLayout)base.findViewById(R.id.layout_grade);
		}
		return grade_layout;
	}
	public TextView getTitle() {
		if(title == null) {
			title = (TextView)base.findViewById(R.id.title);
		}
		return title;
	}
	public TextView getGrade1() {
		if(grade1 == null) {
			grade1 = (TextView)base.findViewById(R.id.grade1);
		}
		return grade1;
	}
	public TextView getGrade2() {
		if(grade2 == null) {
			grade2 = (TextView)base.findViewById(R.id.grade2);
		}
		return grade2;
	}
	public TextView getGrade3() {
		if(grade3 == null) {
			grade3 = (TextView)base.findViewById(R.id.grade3);
		}
		return grade3;
	}
	public ImageView getButton() {
		if(button == null) {
			button = (ImageView)base.findViewById(R.id.button);
		}
		return button;
	}
	public ProgressBar getProgress() {
		if(progress == null) {
			progress = (ProgressBar)base.findViewById(R.id.progress);
		}
		return progress;
	}
}
