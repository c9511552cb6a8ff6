/*
 * Score tab shown inside the lounge. Its menu lists the score board, with event ranking before it
 * while an event is running. Choosing an item flips to the content pane, shows a progress bar,
 * makes this activity the delegate of the CaldaBexCore singleton and requests the matching list.
 * The completion callback fills list_content with a score adapter and releases the delegate. The
 * header title and back button live in the parent activity and are shared across tabs, so onResume
 * rewrites them and resends any request that onStop cancelled.
 */
package com.caldabex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caldabex.android.core.CaldaBexCore;
import com.caldabex.android.core.CaldaBexCoreDelegate;
import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;
import com.caldabex.android.list.CaldaBexMenuAdapter;
import com.caldabex.android.list.CaldaBexScoreAdapter;

import java.util.ArrayList;

public class CaldaBexScoreTabActivity extends Activity implements
		CaldaBexCoreDelegate {

	private boolean isScreenLarge;
	private ProgressBar progress;
	private ListView list_menu;
	private ListView list_content;
	private ViewFlipper flipper;
	private ImageButton btn_back;
	private TextView lounge_title;
	/**
	 * Null while the menu pane is shown; otherwise the chosen menu text, which decides which
	 * request onResume resends.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isScreenLarge = CaldaBex.getInstance().isScreenLarge();

		setContentView(isScreenLarge ? R.layout.tab_split_list_large
				: R.layout.tab_split_list);

		// Requires a parent window holding the shared header views.
		lounge_title = (TextView) getParent().findViewById(
				R.id.lounge_title);
		btn_back = (ImageButton) getParent().findViewById(R.id.btn_back);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		progress = (ProgressBar) findViewById(R.id.progress);
		list_menu = (ListView) findViewById(R.id.list_menu);
		list_content = (ListView) findViewById(R.id.list_content);

		String[] list;
		CaldaBexCore core = CaldaBexCore.getInstance();

		// With an event running, position 0 is event ranking and 1 is the score board; otherwise
		// the score board is alone at position 0. Selection compares text, so the shift does not
		// matter.
		if (core.isEventCurrently() == true) {
			list = new String[] { getString(R.string.lounge_menu_event_rank),
					getString(R.string.lounge_menu_score_board) };
		} else {
			list = new String[] { getString(R.string.lounge_menu_score_board) };
		}

		list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuSelected(position);
			}
		});

		list_menu.setAdapter(new CaldaBexMenuAdapter(CaldaBexScoreTabActivity.this,
				isScreenLarge ? R.layout.list_menu_large : R.layout.list_menu,
				list));
	}

	@Override
	protected void onResume() {
		super.onResume();

		lounge_title.setText(title == null ? getString(R.string.lounge_title) : title);
		btn_back.setVisibility(title == null ? View.GONE : View.VISIBLE);
		// The button is shared with other tabs, so this listener is installed on each resume to
		// make a tap return within this tab.
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		// A list request that onStop cancelled is sent again.
		if (title != null && progress.getVisibility() == View.VISIBLE) {
			CaldaBexCore core = CaldaBexCore.getInstance();
			core.setDelegate(this);
			// Any title other than the score board is the event ranking.
			if (title.equals(getString(R.string.lounge_menu_score_board))) {
				core.getScoreBoard();
			} else {
				core.getEventRank();
			}
		}
	}

	/**
	 * Stop receiving results while stopped, and cancel both request types this tab can start;
	 * onResume sends a cancelled one again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		CaldaBexCore core = CaldaBexCore.getInstance();
		if (core != null) {
			core.setDelegate(null);
			core.cancelScoreBoard();
			core.cancelEventRank();
		}
	}

	/**
	 * Flips to the content pane before the request is sent. The delegate is set before either
	 * request so the callback reaches this activity.
	 */
	private void menuSelected(int position) {
		flipper.setInAnimation(CaldaBexScoreTabActivity.this, R.anim.slide_left_show);
		flipper.setOutAnimation(CaldaBexScoreTabActivity.this, R.anim.slide_left_hide);
		flipper.showNext();

		progress.setVisibility(View.VISIBLE);
		list_content.setVisibility(View.GONE);

		CaldaBexCore core = CaldaBexCore.getInstance();

		core.setDelegate(this);
		title = (String) list_menu.getItemAtPosition(position);
		lounge_title.setText(title);

		btn_back.setVisibility(View.VISIBLE);
		if (title.equals(getString(R.string.lounge_menu_score_board))) {
			core.getScoreBoard();
		} else if (title.equals(getString(R.string.lounge_menu_event_rank))) {
			core.getEventRank();
		}
	}

	/**
	 * Clearing title keeps onResume from resending; both request types are cancelled since either
	 * may be pending.
	 */
	private void goBack() {
		flipper.setInAnimation(CaldaBexScoreTabActivity.this, R.anim.slide_right_show);
		flipper.setOutAnimation(CaldaBexScoreTabActivity.this, R.anim.slide_right_hide);
		flipper.showPrevious();

		title = null;
		lounge_title.setText(R.string.lounge_title);
		btn_back.setVisibility(View.GONE);

		CaldaBexCore core = CaldaBexCore.getInstance();
		core.setDelegate(null);
		core.cancelScoreBoard();
		core.cancelEventRank();
	}

	/**
	 * Join, initialize, score update and nickname callbacks belong to requests this activity never
	 * sends.
	 */
	@Override
	public void onJoinCompleted() {
	}

	@Override
	public void onJoinFailed(int error) {
	}

	@Override
	public void onInitialized() {
	}

	@Override
	public void onInitializeFailed(int error) {
	}

	@Override
	public void onScoreUpdated(int resultCode) {
	}

	@Override
	public void onScoreUpdateFailed(int error) {
	}

	/**
	 * The delegate is released after a single result, then the progress bar gives way to the list.
	 */
	@Override
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> rankingList) {
		CaldaBexCore.getInstance().setDelegate(null);
		list_content.setAdapter(new CaldaBexScoreAdapter(CaldaBexScoreTabActivity.this,
				isScreenLarge ? R.layout.list_score_large : R.layout.list_score,
				rankingList));
		progress.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
	}

	/**
	 * For other codes the progress bar stays visible, so the next onResume sends the score board
	 * request again.
	 */
	@Override
	public void onGetScoreBoardFailed(int error) {
		// 5003: result delayed, request again
		if (error == 5003) {
			CaldaBex.getInstance().showToast(
					getString(R.string.error_delayed_score));
			CaldaBexCore.getInstance().getScoreBoard();
		} else {
			CaldaBexCore.getInstance().setDelegate(null);
			CaldaBex.getInstance().showToast(
					getString(R.string.error_failed_score));
		}
	}

	@Override
	public void onChangeNicknameCompleted(String newNickname) {
	}

	@Override
	public void onChangeNicknameFailed(int error) {
	}

	/**
	 * Uses the same score adapter and layouts as the score board.
	 */
	@Override
	public void onGetEventRankingCompleted(ArrayList<IOLScore> rankingList) {
		CaldaBexCore.getInstance().setDelegate(null);
		list_content.setAdapter(new CaldaBexScoreAdapter(CaldaBexScoreTabActivity.this,
				isScreenLarge ? R.layout.list_score_large : R.layout.list_score,
				rankingList));
		progress.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetEventRankingFailed(int error) {
		// For 5003 the delegate is kept and the ranking is requested again; for any other code it
		// is released after the toast.
		if (error == 5003) {
			CaldaBex.getInstance().showToast(
					getString(R.string.error_delayed_score));
			CaldaBexCore.getInstance().getEventRank();
		} else {
			CaldaBexCore.getInstance().setDelegate(null);
			CaldaBex.getInstance().showToast(
					getString(R.string.error_failed_score));
		}
	}

	/**
	 * Event apps, order and winner callbacks are left empty because this tab only requests the
	 * score board and event ranking.
	 */
	@Override
	public void onGetEventAppsCompleted(ArrayList<IOLApps> appsList) {
	}

	@Override
	public void onGetEventAppsFailed(int error) {
	}

	@Override
	public void onGetEventOrderCompleted(ArrayList<IOLOrder> orderList) {
	}

	@Override
	public void onGetEventOrderFailed(int error) {
	}

	@Override
	public void onGetEventWinnerCompleted(String[] grades) {
	}

	@Override
	public void onGetEventWinnerFailed(int error) {
	}

}
