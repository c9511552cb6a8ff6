/*
 * Sample host activity that drives the SDK through its lifecycle. It creates and initializes
 * CaldaBex when created, sends the typed score, opens the lounge, and destroys the SDK together
 * with the activity.
 */
package com.melrivio.stroopen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldabex.android.CaldaBex;

/**
 * Example host game: starts CaldaBex, sends the score typed in, and opens the lounge.
 */
public class StroopenActivity extends Activity {
	static final String AUTH_KEY = "stroopen-example-key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CaldaBex.create(this, AUTH_KEY).initialize();
	}

	public void submitScore(View view) {
		String score = ((EditText) findViewById(R.id.text)).getText().toString();
		// An empty field sends nothing. Text that isn't a whole number throws from parseLong.
		if (score.length() > 0) {
			CaldaBex.getInstance().updateScore(Long.parseLong(score));
		}
	}

	public void openLounge(View view) {
		CaldaBex.getInstance().showLounge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CaldaBex.destroy();
	}
}
