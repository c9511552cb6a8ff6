/*
 * Keeps one shared CaldaBex object that binds a host activity to CaldaBexCore and drives the
 * welcome, lounge and score flows. create() stores the activity, its application context and the
 * default display, decides whether the screen counts as large, and creates the core; destroy()
 * releases the core and the image manager and clears the instance. Public requests (initialize,
 * showLounge, updateScore) run on the activity's UI thread, check the core, then start an
 * activity, show a toast, or hand the core this object as delegate. Core callbacks report back
 * here, and a lounge request made before initialization is held in show_lounge until onInitialized
 * handles it.
 */
package com.caldabex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldabex.android.core.CaldaBexCore;
import com.caldabex.android.core.CaldaBexCoreDelegate;
import com.caldabex.android.core.CaldaBexImageManager;
import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;

import java.util.ArrayList;

/**
 * Process-wide facade over CaldaBexCore: create() builds the single instance, and every public
 * request is posted to the bound activity's UI thread.
 */
public final class CaldaBex implements CaldaBexCoreDelegate {
	public static final String VERSION = "1.0.1";
	/**
	 * Pixel threshold that _initialize compares with the width in orientation 0 or the height in
	 * orientation 1; e.g. a 480-wide display in orientation 0 counts as large.
	 */
	public static final int LARGE_SCREEN_WIDTH = 450;

	/**
	 * Boolean extra key that showWelcomeActivity puts on its intent to carry join_mode.
	 */
	public static final String FLAG_JOIN = "flag_join";
	
	/**
	 * Overwritten by every call to the three-argument create; it turns logging on and chooses
	 * error_permission or error_failed_activity toasts over the generic error_offline toast.
	 */
	private static boolean DEVELOPMENT_MODE = false;

    private static CaldaBex caldabex;
    
    private Activity activity;
    private Context context;
    private CaldaBexCore core;
    private Display defaultDisplay;
    
    /**
     * Returns null before create() and after destroy().
     */
    public static CaldaBex getInstance() {
    	if (caldabex != null) {
            caldabex._initialize();
    	}
        return caldabex;
    }

    public static CaldaBex create(Activity activity, 
    		String auth_key) {
    	
        return create(activity, auth_key, false);
    }
    
    /**
     * An existing instance is reused, so a second call rebinds it to the new activity and context
     * but keeps the core and the auth key it was created with.
     */
    public static CaldaBex create(Activity activity, 
    		String auth_key, 
    		boolean is_develop) {

        DEVELOPMENT_MODE = is_develop;
    	
        if (caldabex == null) {
            caldabex = new CaldaBex();
        }

        boolean result = caldabex._initialize(activity, auth_key);
        // A null core is reported on the UI thread right away; later requests show the same toast
        // for as long as core stays null.
        if (result == false) {
        	activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    	            if (DEVELOPMENT_MODE) {
    	            	caldabex.showToast(R.string.error_permission);
    	            } else {
    	            	caldabex.showToast(R.string.error_offline);	            		
    	            }
    			}
    		});
        }

        return caldabex;
    }
    
    /**
     * The image manager is released even when no instance exists.
     */
    public static void destroy() {
        if (caldabex != null) {
            caldabex._destroy();
        }
        
        CaldaBexImageManager.destoryInstance();
        caldabex = null;
    }
    
    public Display getDefaultDisplay() {
    	return defaultDisplay;
    }
    
    /**
     * Set when showLounge has to wait for initialization; onInitialized opens the lounge and
     * clears it, and _destroy resets it.
     */
    private boolean show_lounge = false;
    
    private boolean is_screen_large = false;
    
    public boolean isScreenLarge() {
    	return is_screen_large;
    }
    
    /**
     * Status 11 only shows msg_initialize and leaves the core alone. Otherwise user interaction 1
     * sets this object as delegate and starts core initialization, whose result comes back through
     * onInitialized or onInitializeFailed. User interaction 0, or 2 while a lounge request is
     * pending, opens the welcome screen instead, and any other value does nothing.
     */
    public void initialize() {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (core == null) {
					if (DEVELOPMENT_MODE) {
		            	showToast(R.string.error_permission);
		            } else {
		            	showToast(R.string.error_offline);	            		
		            }
				} else {
					int status = core.getInitializeStatus();
					if (status == 11) {
						showToast(R.string.msg_initialize);
					} else {
						int user_interaction = core.getUserInteraction();
						if (user_interaction == 1) {
							core.setDelegate(CaldaBex.this);
							core.initialize();
						} else if (user_interaction == 0 ||
								(show_lounge && user_interaction == 2)) {
							
							showWelcomeActivity();
						}
					}
				}
			}
		});
    }
    
    @Override
	public void onInitialized() {
		// The nickname appears in the greeting only when the core has an email; otherwise the
		// generic welcome toast is shown.
		String nick = null;
		if (core.getEmail() != null) {
			nick = core.getNickname();			
		}
		showWelcomeMessage(nick);
		
		if (show_lounge) {
			showLoungeActivity();
			show_lounge = false;
		}
	}

	@Override
	public void onInitializeFailed(int resultCode) {
		showToast(R.string.error_offline);
	}
    
    /**
     * Status 13 opens the lounge at once. Any other status records the request in show_lounge so
     * that onInitialized can open it. Status 11 then only shows a toast, and other statuses post
     * initialize().
     */
    public void showLounge() {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (core == null) {
					if (DEVELOPMENT_MODE) {
		            	showToast(R.string.error_permission);
		            } else {
		            	showToast(R.string.error_offline);	            		
		            }
				} else {
					int status = core.getInitializeStatus();
					if (status == 13) {
						showLoungeActivity();
					} else {
						show_lounge = true;
						
						if (status == 11) {
							showToast(R.string.msg_initialize);
						} else {
							initialize();
						}
					}
				}
			}
		});
    }
    
    /**
     * This object becomes the delegate for each update, and onScoreUpdated or onScoreUpdateFailed
     * clears it again.
     */
    public void updateScore(final long score) {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (core == null) {
					if (DEVELOPMENT_MODE) {
		            	showToast(R.string.error_permission);
		            } else {
		            	showToast(R.string.error_offline);	            		
		            }
				} else {
					core.setDelegate(CaldaBex.this);
					core.updateScore(score);
				}
			}
		});
    }
    
    @Override
	public void onScoreUpdated(int resultCode) {
        core.setDelegate(null);
		// Result code 20 gets no toast; every other success code shows msg_update_score.
		if (resultCode != 20) {
			showToast(activity.getString(R.string.msg_update_score));
		}
	}

	@Override
	public void onScoreUpdateFailed(int resultCode) {
		core.setDelegate(null);
		showToast(R.string.error_failed_update_score);
	}

	void showWelcomeActivity() {
		showWelcomeActivity(false);
	}
    
    /**
     * The intent is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set, while the slide animation is applied on the bound activity. Any exception becomes a log
     * line and a toast instead of propagating to the caller.
     */
    void showWelcomeActivity(boolean join_mode) {
    	try {
	    	Intent intent = new Intent(context, CaldaBexWelcomeActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | 
	        		Intent.FLAG_ACTIVITY_NEW_TASK | 
	        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.putExtra(FLAG_JOIN, join_mode);
	        context.startActivity(intent);
            
            activity.overridePendingTransition(R.anim.slide_down_show, R.anim.nothing_long);
    	} catch (Exception e) {
    		log(context.getString(R.string.error_failed_activity));
            if (DEVELOPMENT_MODE) {
            	showToast(R.string.error_failed_activity);
            } else {
            	showToast(R.string.error_offline);	            		
            }
    	}
    }
    
    void showLoungeActivity() {
    	try {
	    	Intent intent = new Intent(context, CaldaBexLoungeActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | 
	        		Intent.FLAG_ACTIVITY_NEW_TASK | 
	        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        context.startActivity(intent);
	        
	        activity.overridePendingTransition(R.anim.slide_down_show, R.anim.nothing_long);
    	} catch (Exception e) {
    		log(context.getString(R.string.error_failed_activity));
            if (DEVELOPMENT_MODE) {
            	showToast(R.string.error_failed_activity);
            } else {
            	showToast(R.string.error_offline);	            		
            }
    	}
    }
    
    void showWelcomeMessage(String nick) {
    	if (nick == null) {
    		showToast(R.string.welcome_message);
    	} else {
    		showToast(context.getString(R.string.welcome_message_user, nick));    		
    	}
    }

    void showToast(int resid) {
		showToast(context.getString(resid));
    }
    
    /**
     * Inflates the custom toast layout through the bound activity and centres it on screen; any
     * exception here, such as a null activity, is only logged.
     */
    void showToast(String message) {
    	try {
    		LayoutInflater inflater = activity.getLayoutInflater();
    		View layout = inflater.inflate(R.layout.toast, null);

    		TextView text = (TextView) layout.findViewById(R.id.text);
    		text.setText(message);

            Toast toast = new Toast(context);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.setDuration(Toast.LENGTH_SHORT);
    		toast.setView(layout);
    		toast.show();    		
    	} catch (Exception e) {
    		log("Failed to show toast.");
    	}
    }
    
    private void _initialize() {
    	
    }
    
    /**
     * Stores the activity and its application context and reads the default display once per
     * create call.
     */
    private boolean _initialize(Activity activity, String auth_key) {
    	this.activity = activity;
        context = activity.getApplicationContext();
        
        defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        
        log("Screen Width: " + defaultDisplay.getWidth());
        log("Screen Height: " + defaultDisplay.getHeight());
        log("Screen Orientation: " + ((defaultDisplay.getOrientation() == 0) ? "Portrait" : "Landscape"));
        
        // Orientation 0 compares the width and orientation 1 compares the height; e.g. a 400x800
        // display in orientation 1 has height 800 >= 450 and is large, while orientation values 2
        // and 3 are never large.
        is_screen_large = (defaultDisplay.getOrientation() == 0 && defaultDisplay.getWidth() >= LARGE_SCREEN_WIDTH) ||
        		(defaultDisplay.getOrientation() == 1 && defaultDisplay.getHeight() >= LARGE_SCREEN_WIDTH);

    	_initialize();
    	
    	if (core == null) {
    		core = CaldaBexCore.create(context, auth_key, DEVELOPMENT_MODE);
        }
        
        // False only when CaldaBexCore.create returned null.
        return (core != null);
    }

    /**
     * Drops the activity and context references; destroy() clears the static instance itself.
     */
    private void _destroy() {
    	core = null;
    	activity = null;
    	context = null;
    	show_lounge = false;
    	
    	CaldaBexImageManager.destoryInstance();
        CaldaBexCore.destroy();
    }

	/**
	 * Writes only in development mode, under the tag caldaBex.
	 */
	static void log(String msg) {
		if (DEVELOPMENT_MODE) {
			Log.d("caldaBex", msg);
		}
	}

	/**
	 * The remaining delegate callbacks are ignored by this class.
	 */
	@Override
	public void onJoinCompleted() {
		
	}

	@Override
	public void onJoinFailed(int resultCode) {
		
	}

	@Override
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> scores) {
		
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
	public void onChangeNicknameCompleted(String newNickname) {
		
	}

	@Override
	public void onChangeNicknameFailed(int resultCode) {
		
	}

	@Override
	public void onGetEventWinnerCompleted(String[] grades) {
		
	}

	@Override
	public void onGetEventWinnerFailed(int resultCode) {
		
	}
}
