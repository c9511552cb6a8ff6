/*
 * Binds IOLScore entries to scoreboard rows showing rank, nickname, score text, date, a country
 * flag and a platform icon. getView reuses recycled rows through a ScoreHolder kept in the row
 * tag. That holder still holds the entry last shown, and its country URL is used to detach the
 * flag view from CaldaBexImageManager before the row is rebound. Rows for the top ranks get a
 * highlighted background and text color. The flag starts as a default image before the image
 * manager is asked for the entry's country URL.
 */
package com.caldabex.android.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.android.CaldaBex;
import com.caldabex.android.R;
import com.caldabex.android.core.CaldaBexImageManager;
import com.caldabex.android.data.IOLScore;

import java.util.ArrayList;

/**
 * This class is ArrayAdapter for drawing scoreboard list.
 */
public class CaldaBexScoreAdapter extends ArrayAdapter<IOLScore> {
	private LayoutInflater inflater;
	private int textViewResourceId;
	private CaldaBexImageManager imageManager;
	private boolean isScreenLarge;
	
	public CaldaBexScoreAdapter(Context context, int textViewResourceId, ArrayList<IOLScore> objects) {
		super(context, textViewResourceId, objects);
		imageManager = CaldaBexImageManager.getInstance(context.getApplicationContext());
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screen size is read once and picks large or normal drawables for row backgrounds and
		// platform icons.
		isScreenLarge = CaldaBex.getInstance().isScreenLarge();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ScoreHolder holder;

		if (view == null) {
			view = inflater.inflate(textViewResourceId, null);
			holder = new ScoreHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row whose tag is not a ScoreHolder gets a fresh holder attached in its
			// place.
			try {
				holder = (ScoreHolder)view.getTag();
			} catch(Exception e) {
				holder = new ScoreHolder(view);
				view.setTag(holder);
			}
			// This uses the previous entry's country URL, because setData for the new entry has
			// not run yet.
			imageManager.removeImageView(holder.getData().getCountryURL(), holder.getFlag());
		}

		Resources r = getContext().getResources();
		IOLScore data = getItem(position);
		holder.setData(data);

		TextView rank = holder.getRank();
		TextView nick = holder.getNick();
		TextView score = holder.getScore();
		TextView date = holder.getDate();
		ImageView flag = holder.getFlag();
		ImageView platform = holder.getPlatform();
		
		// Both colors are looked up on every call, since either one may be needed for this row.
		int color_rankin = r.getColor(R.color.score_rankin);
		int color_rankout = r.getColor(R.color.score_rankout);

		// Rank 3 or less counts as ranked in. Rank 3 gets the rankin background and the rankin
		// color on all four text views, while rank 4 gets the rankout ones.
		if (data.getRank() <= 3) {
			view.setBackgroundResource((isScreenLarge) ? R.drawable.ranking_bg_rankin_large : R.drawable.ranking_bg_rankin_normal);
			rank.setTextColor(color_rankin);
			nick.setTextColor(color_rankin);
			score.setTextColor(color_rankin);
			date.setTextColor(color_rankin);
		} else {
			view.setBackgroundResource((isScreenLarge) ? R.drawable.ranking_bg_rankout_large : R.drawable.ranking_bg_rankout_normal);
			rank.setTextColor(color_rankout);
			nick.setTextColor(color_rankout);
			score.setTextColor(color_rankout);
			date.setTextColor(color_rankout);
		}

		// The rank is shown from its int value, while the score uses the entry's preformatted
		// string rather than getScore.
		rank.setText(String.valueOf(data.getRank()));
		nick.setText(data.getNick());
		score.setText(data.getScoreString());
		date.setText(data.getDate());
		// The default flag replaces any flag left from the row's previous entry before the country
		// image is requested.
		flag.setImageResource(R.drawable.flag_default);
		// Only the exact string "apple" selects the apple icon. Any other value, including a
		// different letter case, gets the android icon.
		if (data.getPlatform().equals("apple")) {
			platform.setImageResource((isScreenLarge) ? R.drawable.ic_apple_large : R.drawable.ic_apple_normal);
		} else {
			platform.setImageResource((isScreenLarge) ? R.drawable.ic_android_large : R.drawable.ic_android_normal);
		}
		imageManager.getImage(data.getCountryURL(), flag);

		return view;
	}

	private class ScoreHolder {
		private View base;
		private IOLScore data;
		private TextView rank;
		private TextView nick;
		private TextView score;
		private TextView date;
		private ImageView platform;
		private ImageView flag;
		public ScoreHolder(View base) { this.base = base; }

		public IOLScore getData() { return data; }
		public void setData(IOLScore data) { this.data = data; }

		public TextView getRank() {
			if(rank == null) {
				rank = (TextView)base.findViewById(R.id.rank);
			}
			return rank;
		}
		public TextView getNick() {
			if(nick == null) {
				nick = (TextView)base.findViewById(R.id.nick);
			}
			return nick;
		}
		public TextView getScore() {
			if(score == null) {
				score = (TextView)base.findViewById(R.id.score);
			}
			return score;
		}
		public TextView getDate() {
			if(date == null) {
				date = (TextView)base.findViewById(R.id.date);
			}
			return date;
		}
		public ImageView getPlatform() {
			if(platform == null) {
				platform = (ImageView)base.findViewById(R.id.platform);
			}
			return platform;
		}
		public ImageView getFlag() {
			if(flag == null) {
				flag = (ImageView)base.findViewById(R.id.flag);
			}
			return flag;
		}
	}
}
