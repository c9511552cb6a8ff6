/*
 * Lounge screen hosting three tabs (score, event and account), each an embedded activity. It
 * switches tabs with its own image buttons, and the button of the current tab is hidden. Its
 * layout also holds the header views that the tab activities find through getParent.
 */
package com.caldabex.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;

public final class CaldaBexLoungeActivity extends TabActivity {

	private ImageButton[] tabButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(CaldaBex.getInstance().isScreenLarge() ? R.layout.act_lounge_large
				: R.layout.act_lounge);

		// add tabs
		TabHost tabhost = getTabHost();
		// The order in which tabs are added must match the order of tabButton, because changeTab
		// turns a button's array position into the tab index.
		tabhost.addTab(tabhost
				.newTabSpec("Score")
				.setContent(
						new Intent(CaldaBexLoungeActivity.this,
								CaldaBexScoreTabActivity.class))
				.setIndicator("Score"));
		tabhost.addTab(tabhost
				.newTabSpec("Event")
				.setContent(
						new Intent(CaldaBexLoungeActivity.this,
								CaldaBexEventTabActivity.class))
				.setIndicator("Event"));
		tabhost.addTab(tabhost
				.newTabSpec("Account")
				.setContent(
						new Intent(CaldaBexLoungeActivity.this,
								CaldaBexAccountTabActivity.class))
				.setIndicator("Account"));

		tabButton = new ImageButton[]{
			(ImageButton) findViewById(R.id.tab_score),
			(ImageButton) findViewById(R.id.tab_event),
			(ImageButton) findViewById(R.id.tab_account)
		};

		for (ImageButton tabBtn : tabButton) {
			tabBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					changeTab(view);
				}
			});
		}

		// Opens on the score tab and hides its button.
		changeTab(tabButton[0]);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing_long, R.anim.slide_up_hide);
	}

	/**
	 * Example: tapping tab_event finds it at index 1, calls setCurrentTab(1) and hides that
	 * button, while the score and account buttons are shown. A null view returns without changing
	 * anything.
	 */
	private void changeTab(View view) {
		ImageButton button = (ImageButton) view;
		if (button == null) {
			return;
		}

		int tabIndex = -1;
		for (ImageButton tabBtn : tabButton) {
			tabIndex++;
			if (tabBtn.equals(button)) {
				getTabHost().setCurrentTab(tabIndex);
				tabBtn.setVisibility(View.INVISIBLE);
			} else {
				tabBtn.setVisibility(View.VISIBLE);
			}
		}
	}
}
