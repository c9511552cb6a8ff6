/*
 * Runs the opt-in and sign-up flow shown before CaldaBex is ready, across up to three ViewFlipper
 * pages: welcome, notice and join form. onCreate either wires the welcome buttons or, when
 * FLAG_JOIN is set, drops the first two pages and opens the join form directly. Accepting on the
 * welcome page sets this activity as the core's delegate and calls initialize. onInitialized then
 * either reports success at once, when the core already has an email, or flips to the notice and
 * then the join form. The delegate is set before each core call and cleared by the success
 * callbacks, by onJoinFailed and in onDestroy.
 */
package com.caldabex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caldabex.android.core.CaldaBexCore;
import com.caldabex.android.core.CaldaBexCoreDelegate;
import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;

import java.util.ArrayList;

public final class CaldaBexWelcomeActivity extends Activity implements CaldaBexCoreDelegate
{
	/**
	 * btn_cancel and btn_ok are reused: on the welcome page they hold the not-now and start
	 * buttons, and showJoin later points them at the skip and confirm buttons of the join page.
	 */
	private ImageButton btn_cancel;
	private ImageButton btn_ok;
	/**
	 * Assigned only in showJoin; onJoinFailed and startFullJoinProcess rely on showJoin having run
	 * first.
	 */
	private ProgressBar	progress;
	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		CaldaBex caldabex = CaldaBex.getInstance();
		
		int layout_id = R.layout.act_welcome;
		// Large screens get their own layout; both layouts must define the same view ids, since
		// every lookup below uses one set of ids.
		if( caldabex.isScreenLarge() ) layout_id = R.layout.act_welcome_large;
		
		setContentView(layout_id);
		
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		
		Intent intent =  getIntent();
		if( intent.getBooleanExtra( CaldaBex.FLAG_JOIN, false ) == true )
		{
			// Animations are cleared first so that removing pages 0 and 1 shows no transition and
			// the join page appears as the current page.
			flipper.setInAnimation( null );
			flipper.setOutAnimation( null );
			flipper.removeViews(0, 2);
			showJoin();
		}
		else
		{
			showWelcome();	
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// A pending initialize or join must not call back into this closed screen.
		CaldaBexCore core = CaldaBexCore.getInstance();
		if( core != null && core.getDelegate() == this )
			core.setDelegate( null );
		flipper = null;
	}

	@Override
	public void finish()
	{
		super.finish();
		
		// Every path that closes this screen goes through finish, so each one plays the same exit
		// transition.
		overridePendingTransition( R.anim.nothing_long, R.anim.slide_up_hide );
	}
	
	private void showWelcome()
	{
		btn_cancel = (ImageButton) findViewById( R.id.btn_notnow );
		btn_ok 	   = (ImageButton) findViewById( R.id.btn_start_join );
		
		btn_cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				denyUserInteraction();
			}
		});
		
		btn_ok.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				allowUserInteraction();
			}
		});
		
		TextView btn = null;
		btn = (TextView) findViewById( R.id.btn_terms );
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				CaldaBexCore.getInstance().showTerms();
			}
		});
		btn = (TextView) findViewById( R.id.btn_policy );
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				CaldaBexCore.getInstance().showPolicy();
			}
		});
	}
	
	private void denyUserInteraction()
	{
		CaldaBexCore core = CaldaBexCore.getInstance();
		// 2: user declined
		core.setUserInteraction( 2 );
		finish();
	}
	
	private void allowUserInteraction()
	{
		CaldaBexCore core = CaldaBexCore.getInstance();
		
		// The welcome buttons are detached and hidden so a second tap cannot start initialize
		// twice while it is pending; the fields are nulled because showJoin reassigns them later.
		btn_cancel.setOnClickListener( null );
		btn_cancel.setVisibility( View.GONE );
		btn_cancel = null;
		btn_ok.setOnClickListener( null );
		btn_ok.setVisibility( View.GONE );
		btn_ok = null;
		
		// This local shadows the field, so the field stays null until showJoin assigns the join
		// page's progress bar.
		ProgressBar progress = (ProgressBar) findViewById( R.id.welcome_progress );
		progress.setVisibility( View.VISIBLE );
		
		core.setDelegate( this );
		core.initialize();
	}
	
	@Override
	public void onInitialized()
	{
		CaldaBexCore core = CaldaBexCore.getInstance();
		core.setDelegate( null );
		// 1: user accepted
		core.setUserInteraction( 1 );
		
		// With an email already in the core, the notice and join pages are bypassed and CaldaBex
		// is told initialization finished.
		if( core.getEmail() != null )
			skipJoinProcess();
		else
		{
			// Moves from the welcome page to the notice page; with FLAG_JOIN this path is not
			// reached, because the welcome buttons are never wired.
			flipper.showNext();
			showNotice();
		}
	}
	
	@Override
	public void onInitializeFailed(int resultCode)
	{
		// The activity closes before CaldaBex hears of the failure, so this screen is already
		// finishing when that handler runs.
		finish();
		
		CaldaBex caldabex = CaldaBex.getInstance();
		caldabex.onInitializeFailed( resultCode );
	}
	
	private void showNotice()
	{
		ImageButton btn = (ImageButton) findViewById( R.id.btn_ok );
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Moves from the notice page to the join page, which must follow it in the
				// flipper.
				flipper.showNext();
				showJoin();
			}
		});
		
		TextView txt_notice = (TextView) findViewById( R.id.txt_notice );
		txt_notice.setLinkTextColor( Color.parseColor( "#0f73b1" ) );
		// The scrolling movement method lets a notice that is longer than its view be scrolled
		// inside the TextView.
		txt_notice.setMovementMethod( new ScrollingMovementMethod() );
	}
	
	private void showJoin()
	{
		btn_cancel = (ImageButton) findViewById( R.id.btn_join_skip );
		btn_ok     = (ImageButton) findViewById( R.id.btn_join_confirm );
		progress   = (ProgressBar) findViewById( R.id.join_progress );
		
		btn_cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipJoinProcess();
			}
		});
		
		btn_ok.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFullJoinProcess();
			}
		});
	}
	
	private void skipJoinProcess()
	{
		// Skipping join and completing join both finish this screen and then report initialization
		// to CaldaBex.
		finish();
		
		CaldaBex caldabex = CaldaBex.getInstance();
		caldabex.onInitialized();
	}
	
	private void startFullJoinProcess()
	{
		EditText edt = (EditText) findViewById( R.id.edt_email );
		String email = edt.getText().toString();
		
		edt = (EditText) findViewById( R.id.edt_password );
		String password = edt.getText().toString();
		
		edt = (EditText) findViewById( R.id.edt_nick );
		String nick = edt.getText().toString();
		
		CaldaBexCore core = CaldaBexCore.getInstance();
		CaldaBex caldabex = CaldaBex.getInstance();
		
		// The checks run in order and only the first failure is shown; for example, an invalid
		// email together with a too-short nickname shows only the email error. The password is
		// passed to join without any check here.
		if( core.checkEmailValidation( email ) == false )
		{
			caldabex.showToast( R.string.error_email_invalid );
		}
		else if( core.checkNicknameLength( nick ) == false )
		{
			caldabex.showToast( R.string.error_nick_length );
		}
		else if( core.checkNicknameValidation( nick ) == false )
		{
			caldabex.showToast( R.string.error_nick_invalid );
		}
		else
		{
			// Both buttons are hidden while the request is pending so join cannot be sent twice;
			// onJoinFailed shows them again.
			btn_cancel.setVisibility( View.GONE );
			btn_ok.setVisibility( View.GONE );
			progress.setVisibility( View.VISIBLE );
			
			core.setDelegate( this );
			core.join( email, password, nick );
		}
	}
	
	@Override
	public void onJoinCompleted()
	{
		// The delegate is cleared before finishing so that a later core callback does not reach
		// this closed screen.
		CaldaBexCore.getInstance().setDelegate( null );
		finish();
		
		CaldaBex caldabex = CaldaBex.getInstance();
		caldabex.onInitialized();
	}
	
	@Override
	public void onJoinFailed(int resultCode)
	{
		CaldaBexCore.getInstance().setDelegate( null );
		
		btn_cancel.setVisibility( View.VISIBLE );
		btn_ok.setVisibility( View.VISIBLE );
		progress.setVisibility( View.GONE );
		
		CaldaBex caldabex = CaldaBex.getInstance();
		
		// Codes 1012 and 1013 select dedicated messages; any other code shows the generic join
		// error, and the user can retry or skip.
		switch( resultCode )
		{
		case 1012:
			caldabex.showToast( R.string.error_join_email_exists );
			break;
		case 1013:
			caldabex.showToast( R.string.error_join_nick_exists );
			break;
		default:
			caldabex.showToast( R.string.error_failed_join );
		}
	}

	/**
	 * This screen only issues initialize and join, so the remaining delegate callbacks have empty
	 * bodies.
	 */
	@Override
	public void onScoreUpdated(int resultCode) {}
	
	@Override
	public void onScoreUpdateFailed(int resultCode) {}

	@Override
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> scores) {}

	@Override
	public void onGetScoreBoardFailed(int resultCode) {}

	@Override
	public void onGetEventRankingCompleted(ArrayList<IOLScore> scores) {}

	@Override
	public void onGetEventRankingFailed(int resultCode) {}

	@Override
	public void onGetEventAppsCompleted(ArrayList<IOLApps> apps) {}

	@Override
	public void onGetEventAppsFailed(int resultCode) {}

	@Override
	public void onGetEventOrderCompleted(ArrayList<IOLOrder> orders) {}

	@Override
	public void onGetEventOrderFailed(int resultCode) {}

	@Override
	public void onChangeNicknameCompleted(String nickname) {}

	@Override
	public void onChangeNicknameFailed(int resultCode) {}

	@Override
	public void onGetEventWinnerCompleted(String[] result) {}
	
	@Override
	public void onGetEventWinnerFailed(int resultCode) {}
}
