/*
 * Event tab shown inside the lounge. It lists a menu (ranking only while an event is running, then
 * apps and winners). Picking an item stores the item's text in title, makes this activity the
 * delegate of the CaldaBexCore singleton, asks for the matching list and flips to the content
 * pane, which shows a progress bar until a callback fills list_content. In the winners list,
 * tapping a row fetches that app's winner grades, or collapses them if already shown; loadingApps
 * and each item's mode track this. The header title and back button belong to the parent activity,
 * so onResume rewrites them, while onStop and onResume cancel and resend requests that are still
 * pending.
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
import com.caldabex.android.data.IOLWinnerApps;
import com.caldabex.android.list.CaldaBexAppsAdapter;
import com.caldabex.android.list.CaldaBexMenuAdapter;
import com.caldabex.android.list.CaldaBexScoreAdapter;
import com.caldabex.android.list.CaldaBexSectionAdapter;
import com.caldabex.android.list.CaldaBexWinnerAppsAdapter;
import com.caldabex.android.list.CaldaBexWinnerHolder;

import java.util.ArrayList;

public class CaldaBexEventTabActivity extends Activity implements
		CaldaBexCoreDelegate {

	/**
	 * Chosen once in onCreate; it picks the large or normal layout for the screen and for every
	 * list adapter built later.
	 */
	private boolean isScreenLarge;
	private ProgressBar progress;
	private ListView list_menu;
	private ListView list_content;
	private ViewFlipper flipper;
	private ImageButton btn_back;
	/**
	 * Looked up in the parent's view hierarchy, so it is shared with the sibling tab activities;
	 * onResume sets its text again for that reason.
	 */
	private TextView lounge_title;
	/**
	 * Null while the menu pane is shown; otherwise the menu text of the open list, compared with
	 * string resources to pick which request to send.
	 */
	private String title;

	/**
	 * Item whose winner request is pending. While it is non-null a second winner tap is refused,
	 * and both winner callbacks read it to know which item the result belongs to.
	 */
	private IOLWinnerApps loadingApps;

	/**
	 * Mode values stored on IOLWinnerApps: loadWinners sets LOADING when it sends a request, a
	 * result moves the item to OPENED, tapping an OPENED item or a failure returns it to NONE.
	 */
	private final class WINNER_MODE {
		public static final int NONE = 0;
		public static final int LOADING = 1;
		public static final int OPENED = 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isScreenLarge = CaldaBex.getInstance().isScreenLarge();

		setContentView(isScreenLarge ? R.layout.tab_split_list_large
				: R.layout.tab_split_list);

		// Requires this activity to run embedded in a parent window that holds these header views.
		lounge_title = (TextView) getParent().findViewById(R.id.lounge_title);
		btn_back = (ImageButton) getParent().findViewById(R.id.btn_back);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		progress = (ProgressBar) findViewById(R.id.progress);
		list_menu = (ListView) findViewById(R.id.list_menu);
		list_content = (ListView) findViewById(R.id.list_content);

		String[] list;
		CaldaBexCore core = CaldaBexCore.getInstance();

		// Items are matched by text, not position, so the shift is harmless: with an event
		// running, position 0 is ranking and 2 is winners; without one, position 0 is apps and 1
		// is winners.
		if (core.isEventCurrently() == true) {
			list = new String[] { getString(R.string.lounge_menu_event_rank),
					getString(R.string.lounge_menu_event_apps),
					getString(R.string.lounge_menu_event_winners) };
		} else {
			list = new String[] { getString(R.string.lounge_menu_event_apps),
					getString(R.string.lounge_menu_event_winners) };
		}

		list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuSelected(position);
			}
		});

		list_menu.setAdapter(new CaldaBexMenuAdapter(CaldaBexEventTabActivity.this,
				isScreenLarge ? R.layout.list_menu_large : R.layout.list_menu,
				list));
	}

	@Override
	protected void onResume() {
		super.onResume();

		lounge_title.setText(title == null ? getString(R.string.lounge_title) : title);
		btn_back.setVisibility(title == null ? View.GONE : View.VISIBLE);
		// The back button is shared with other tabs, so each resume installs this tab's listener
		// again; otherwise a tap could run another tab's goBack.
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		// A list or winner request whose result onStop kept from this activity is sent again.
		CaldaBexCore core = CaldaBexCore.getInstance();
		// A set title with the progress bar still visible means a list was asked for but never
		// delivered; any title other than ranking or apps is the winners list.
		if (title != null && progress.getVisibility() == View.VISIBLE) {
			core.setDelegate(this);
			if (title.equals(getString(R.string.lounge_menu_event_rank))) {
				core.getEventRank();
			} else if (title.equals(getString(R.string.lounge_menu_event_apps))) {
				core.getEventApps();
			} else {
				core.getEventOrder();
			}
		} else if (loadingApps != null) {
			core.setDelegate(this);
			core.getEventWinner(loadingApps.getAppid(), loadingApps.getEventId());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CaldaBexCore core = CaldaBexCore.getInstance();
		// Detach and cancel so request results are not delivered to this activity while it is
		// stopped. title is kept so onResume can restore the header and ask again.
		if (core != null) {
			core.setDelegate(null);
			core.cancelEventRank();
			core.cancelEventApps();
			core.cancelEventOrder();
		}
	}

	/**
	 * Sets the delegate before sending the request so the callback reaches this activity. An
	 * unknown title shows a toast, resets the header and returns before the flip, so the menu
	 * stays on screen.
	 */
	private void menuSelected(int position) {
		CaldaBexCore core = CaldaBexCore.getInstance();

		core.setDelegate(this);
		title = (String) list_menu.getItemAtPosition(position);
		lounge_title.setText(title);

		if (title.equals(getString(R.string.lounge_menu_event_rank))) {
			core.getEventRank();
		} else if (title.equals(getString(R.string.lounge_menu_event_apps))) {
			core.getEventApps();
		} else if (title.equals(getString(R.string.lounge_menu_event_winners))) {
			core.getEventOrder();
		} else {
			CaldaBex.getInstance().showToast(
					"Sorry, Not Available in this version.");
			title = null;
			lounge_title.setText("CaldaBex");
			return;
		}

		// Shows the progress bar and hides the previous list before sliding to the content pane;
		// the completion callbacks reverse both.
		btn_back.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		list_content.setVisibility(View.GONE);

		flipper.setInAnimation(CaldaBexEventTabActivity.this, R.anim.slide_left_show);
		flipper.setOutAnimation(CaldaBexEventTabActivity.this, R.anim.slide_left_hide);
		flipper.showNext();
	}

	/**
	 * Returns to the menu. Clearing title stops onResume from resending a list request, and
	 * clearing loadingApps lets a later winners list accept taps again.
	 */
	private void goBack() {
		flipper.setInAnimation(CaldaBexEventTabActivity.this, R.anim.slide_right_show);
		flipper.setOutAnimation(CaldaBexEventTabActivity.this, R.anim.slide_right_hide);
		flipper.showPrevious();

		title = null;
		lounge_title.setText(R.string.lounge_title);
		btn_back.setVisibility(View.GONE);

		CaldaBexCore core = CaldaBexCore.getInstance();
		core.setDelegate(null);
		core.cancelEventRank();
		core.cancelEventWinner();
		loadingApps = null;
	}

	/**
	 * The delegate is released after one result. The click listener is removed because an earlier
	 * winners list may have installed one.
	 */
	@Override
	public void onGetEventRankingCompleted(ArrayList<IOLScore> rankingList) {
		CaldaBexCore.getInstance().setDelegate(null);
		list_content.setOnItemClickListener(null);
		list_content.setAdapter(new CaldaBexScoreAdapter(CaldaBexEventTabActivity.this,
				isScreenLarge ? R.layout.list_score_large : R.layout.list_score,
				rankingList));
		progress.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
	}

	/**
	 * For error 5003 the delegate is kept and the same request is sent again. For other errors the
	 * delegate is released and the progress bar stays visible, so the next onResume asks again.
	 */
	@Override
	public void onGetEventRankingFailed(int error) {
		// 5003: result delayed, request again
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

	@Override
	public void onGetEventAppsCompleted(ArrayList<IOLApps> appsList) {
		CaldaBexCore.getInstance().setDelegate(null);
		// As for the ranking, the winners-list click handler must not act on app rows.
		list_content.setOnItemClickListener(null);
		list_content.setAdapter(new CaldaBexAppsAdapter(CaldaBexEventTabActivity.this,
				isScreenLarge ? R.layout.list_apps_large : R.layout.list_apps,
				appsList));
		progress.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetEventAppsFailed(int error) {
		if (error == 5003) {
			CaldaBex.getInstance().showToast(
					getString(R.string.error_delayed_apps));
			CaldaBexCore.getInstance().getEventApps();
		} else {
			CaldaBexCore.getInstance().setDelegate(null);
			CaldaBex.getInstance().showToast(
					getString(R.string.error_failed_apps));
		}
	}

	/**
	 * Example: orders with evtid 3 and 4 give two sections, headed with msg_event_number formatted
	 * with 3 and then 4, each backed by a winner-apps adapter over that order's app list.
	 */
	@Override
	public void onGetEventOrderCompleted(ArrayList<IOLOrder> orderList) {
		CaldaBexCore.getInstance().setDelegate(null);

		// Builds one section per event, with a header from msg_event_number and that event's app
		// list. An empty orderList produces an adapter with no sections.
		CaldaBexSectionAdapter adapter = new CaldaBexSectionAdapter(CaldaBexEventTabActivity.this,
				R.layout.list_header);
		CaldaBexWinnerAppsAdapter iadapter = null;

		for (IOLOrder order : orderList) {
			iadapter = new CaldaBexWinnerAppsAdapter(CaldaBexEventTabActivity.this,
					isScreenLarge ? R.layout.list_order_apps_large
							: R.layout.list_order_apps, order.getAppList());

			adapter.addSection(getString(R.string.msg_event_number,
					order.getEvtid()), iadapter);
		}

		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A second winner request is refused while one is pending. Rows without an
				// CaldaBexWinnerHolder tag are ignored.
				if (loadingApps != null) {
					CaldaBex.getInstance().showToast(
							R.string.msg_event_winner_loading);
				} else {
					CaldaBexWinnerHolder holder = (CaldaBexWinnerHolder) view.getTag();
					if (holder != null) {
						loadWinners(holder);
					}
				}
			}
		});
		// The adapter is set after the listener, and only then is the progress bar swapped for the
		// list.
		list_content.setAdapter(adapter);
		progress.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetEventOrderFailed(int error) {
		// Same retry rule as the other failure callbacks: 5003 resends getEventOrder and keeps the
		// delegate, while any other code releases it.
		if (error == 5003) {
			CaldaBex.getInstance().showToast(
					getString(R.string.error_delayed_winners));
			CaldaBexCore.getInstance().getEventOrder();
		} else {
			CaldaBexCore.getInstance().setDelegate(null);
			CaldaBex.getInstance().showToast(
					getString(R.string.error_failed_winners));
		}
	}

	/**
	 * Handles three cases. An OPENED item collapses to NONE. An item with cached grades opens
	 * without a request. Otherwise a winner request is sent, the item is marked LOADING and
	 * remembered in loadingApps. Each case calls notifyDataSetChanged so the rows are rebuilt from
	 * the new mode.
	 */
	private void loadWinners(CaldaBexWinnerHolder holder) {
		IOLWinnerApps apps = holder.getData();
		if (apps.getMode() == WINNER_MODE.OPENED) {
			apps.setMode(WINNER_MODE.NONE);
			((CaldaBexSectionAdapter) list_content.getAdapter())
					.notifyDataSetChanged();
		} else {
			if (apps.getWinnerList() != null) {
				showGradeDetails(apps);
			} else {
				CaldaBexCore core = CaldaBexCore.getInstance();
				core.setDelegate(this);
				core.getEventWinner(apps.getAppid(), apps.getEventId());
				apps.setMode(WINNER_MODE.LOADING);
				loadingApps = apps;
				((CaldaBexSectionAdapter) list_content.getAdapter())
						.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Marks the item OPENED and redraws the rows; it is used both for cached grades and for a
	 * fresh result.
	 */
	private void showGradeDetails(IOLWinnerApps apps) {
		apps.setMode(WINNER_MODE.OPENED);
		((CaldaBexSectionAdapter) list_content.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Expects loadingApps to have been set by loadWinners or kept across onResume. The grades are
	 * cached on the item, so reopening it later sends no request.
	 */
	@Override
	public void onGetEventWinnerCompleted(String[] grades) {
		IOLWinnerApps apps = loadingApps;
		apps.setWinnerList(grades);
		loadingApps = null;

		showGradeDetails(apps);
	}

	/**
	 * Clearing the cached list and returning the item to NONE makes the next tap on it send a new
	 * request.
	 */
	@Override
	public void onGetEventWinnerFailed(int error) {
		IOLWinnerApps apps = loadingApps;
		apps.setWinnerList(null);
		loadingApps = null;
		apps.setMode(WINNER_MODE.NONE);
		((CaldaBexSectionAdapter) list_content.getAdapter()).notifyDataSetChanged();

		CaldaBexCore.getInstance().setDelegate(null);
		CaldaBex.getInstance().showToast(
				getString(R.string.error_failed_winners));
	}

	/**
	 * From here down, the callbacks belong to requests this activity never sends, so they are left
	 * empty.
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

	@Override
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> scoreList) {
	}

	@Override
	public void onGetScoreBoardFailed(int error) {
	}

	@Override
	public void onChangeNicknameCompleted(String newNickname) {
	}

	@Override
	public void onChangeNicknameFailed(int error) {
	}

}
