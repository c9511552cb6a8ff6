/*
 * Account tab shown inside a parent activity. It displays the user's nickname, and the email as
 * well when the account is fully joined, and lets the user edit the nickname through CaldaBexCore.
 * onCreate picks a layout by screen size, takes the title and back button from the parent, and
 * shows either the email with an edit button or a join button. The edit button toggles the
 * nickname field, and a changed, valid name is sent to the core with this activity as delegate
 * while the progress bar stays visible. onStop cancels a change that is still pending, and
 * onResume sends it again while the progress bar is still showing.
 */
package com.caldabex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldabex.android.core.CaldaBexCore;
import com.caldabex.android.core.CaldaBexCoreDelegate;
import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;

import java.util.ArrayList;

public class CaldaBexAccountTabActivity extends Activity implements CaldaBexCoreDelegate {
	private TextView lounge_title;
	private ImageButton btn_back;
	private ImageButton btn_edit;
	private EditText edt_email;
	private EditText edt_nick;
	private ImageButton btn_join;
	private ProgressBar progress;
	
	/**
	 * Nickname captured when editing starts and compared with the edited text when editing ends.
	 */
	private String originalNickname;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires CaldaBex.create() to have run, since getInstance() is dereferenced directly.
		setContentView(CaldaBex.getInstance().isScreenLarge() ? R.layout.tab_account_large : R.layout.tab_account);
        
		// The title and back button come from the parent activity, so getParent() must be non-null
		// when this tab is created.
		lounge_title = (TextView) getParent().findViewById(R.id.lounge_title);
        btn_back = (ImageButton) getParent().findViewById(R.id.btn_back);
        
        btn_edit = (ImageButton) findViewById(R.id.btn_edit);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_nick = (EditText) findViewById(R.id.edt_nick);
		btn_join = (ImageButton) findViewById(R.id.btn_join);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
        
        CaldaBexCore core = CaldaBexCore.getInstance();
        
        // Fully joined accounts get the email and the edit button. Others see only the nickname
        // and a join button, which closes this tab and opens the welcome screen in join mode.
        if (core.isFullyJoined()) {
        	edt_email.setText(core.getEmail());
        	
        	btn_join.setVisibility(View.GONE);
        } else {
        	btn_edit.setVisibility(View.GONE);
        	edt_email.setVisibility(View.GONE);
        	
        	TextView lbl_email = (TextView) findViewById(R.id.lbl_email);
        	lbl_email.setVisibility(View.GONE);
        }
        edt_nick.setText(core.getNickname());
        
        // Event Bindings
        btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CaldaBex.getInstance().showWelcomeActivity(true);
			}
		});
        
        btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEditState();
			}
		});
        
        // Both fields start read-only, and changeEditState unlocks only the nickname.
        edt_email.setEnabled(false);
        edt_nick.setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		lounge_title.setText(getString(R.string.account_title));
		btn_back.setVisibility(View.GONE);
		
		// A nickname change that onStop cancelled is sent again.
		if (progress.getVisibility() == View.VISIBLE) {
			CaldaBexCore core = CaldaBexCore.getInstance();
			core.setDelegate(this);
			core.changeNickname(edt_nick.getText().toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Clears the delegate and cancels a pending nickname change so no callback reaches a
		// stopped activity; onResume sends it again.
		CaldaBexCore core = CaldaBexCore.getInstance();
		if (core != null) {
			core.setDelegate(null);			
			core.cancelChangeNickname();
		}
	}
	
	private void changeEditState() {
		// A hidden edit button means a change is pending or the account is not fully joined, so
		// the toggle is ignored.
		if (btn_edit.getVisibility() == View.GONE) {
			return;
		}
		
		CaldaBexCore core = CaldaBexCore.getInstance();
    	// An enabled field means editing is ending. Unchanged text locks the field, and empty text
    	// restores the old name and locks it. A length or format failure shows a toast and leaves
    	// the field editable. A valid name is sent with the field locked, progress shown and the
    	// edit button hidden. A disabled field starts editing instead.
    	if (edt_nick.isEnabled()) {
    		CaldaBex caldabex = CaldaBex.getInstance();
    		
    		String nick = edt_nick.getText().toString();
    		if (originalNickname.equals(nick)) {
    			edt_nick.setEnabled(false);
    		} else {
    			if (nick.equals("")) {
    				edt_nick.setText(originalNickname);
    				edt_nick.setEnabled(false);
    			} else {
	        		if (!core.checkNicknameLength(nick)) {
	        			caldabex.showToast(R.string.error_nick_length);
	        		} else if (!core.checkNicknameValidation(nick)) {
	        			caldabex.showToast(R.string.error_nick_invalid);
	        		} else {
	                	edt_nick.setEnabled(false);
	
	            		core.setDelegate(this);
	            		core.changeNickname(edt_nick.getText().toString());

	            		progress.setVisibility(View.VISIBLE);
	            		btn_edit.setVisibility(View.GONE);
	        		}
    			}
    		}
    	} else {
    		originalNickname = core.getNickname();
    		edt_nick.setEnabled(true);
    	}
	}

	@Override
	public void onChangeNicknameCompleted(String newNickname) {
		CaldaBexCore.getInstance().setDelegate(null);
		
		progress.setVisibility(View.GONE);
		btn_edit.setVisibility(View.VISIBLE);
		
		// The field is filled from the callback's value rather than from the typed text.
		edt_nick.setText(newNickname);
		
		CaldaBex caldabex = CaldaBex.getInstance();
		caldabex.showToast(R.string.success_modify_nickname);
	}
	
	@Override
	public void onChangeNicknameFailed(int resultCode) {
		CaldaBexCore.getInstance().setDelegate(null);
		
		progress.setVisibility(View.GONE);
		btn_edit.setVisibility(View.VISIBLE);
		
		// The field is re-enabled so the user can correct the name; originalNickname still holds
		// the name from before editing.
		edt_nick.setEnabled(true);
		
		CaldaBex caldabex = CaldaBex.getInstance();
		switch(resultCode) {
			// Code 1013 maps to the nickname-exists message, and any other code gets the generic
			// modify error.
			case 1013:
				caldabex.showToast(R.string.error_join_nick_exists);
				break;
		
			default:
				caldabex.showToast(R.string.error_modify_nickname);
				break;
		}
	}

	/**
	 * The remaining delegate callbacks are not used by this tab.
	 */
	@Override
	public void onInitialized() {
		
	}

	@Override
	public void onInitializeFailed(int resultCode) {
		
	}
	
	@Override
	public void onJoinCompleted() {
		
	}

	@Override
	public void onJoinFailed(int resultCode) {
		
	}
	
	@Override
	public void onScoreUpdated(int resultCode) {
		
	}

	@Override
	public void onScoreUpdateFailed(int resultCode) {
		
	}

	@Override
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> list) {
		
	}
	
	@Override
	public void onGetScoreBoardFailed(int resultCode) {
		
	}

	@Override
	public void onGetEventRankingCompleted(ArrayList<IOLScore> ranks) {
		
	}

	@Override
	public void onGetEventRankingFailed(int errorNo) {
		
	}

	@Override
	public void onGetEventAppsCompleted(ArrayList<IOLApps> apps) {
		
	}

	@Override
	public void onGetEventAppsFailed(int errorNo) {
		
	}

	@Override
	public void onGetEventOrderCompleted(ArrayList<IOLOrder> orders) {
		
	}

	@Override
	public void onGetEventOrderFailed(int errorNo) {
		
	}

	@Override
	public void onGetEventWinnerCompleted(String[] grades) {
		
	}

	@Override
	public void onGetEventWinnerFailed(int resultCode) {
		
	}
}
