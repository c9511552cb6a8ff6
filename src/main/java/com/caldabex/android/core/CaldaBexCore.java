/*
 * Fronts the service for the host app: each public call builds a param set, request sends it on a
 * worker thread through the connector, and deliver runs on the main looper to update the account
 * fields and call the matching delegate method. A per-kind counter ties each reply to its request,
 * so a cancel or a newer request of the same kind silences older replies, though the account
 * fields still update. initialize is where the auth key and device header are set on the
 * connector. email, nickname and eventCurrently change only on successful INIT, JOIN and NICKNAME
 * replies.
 */
package com.caldabex.android.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;
import com.caldabex.android.data.IOLWinnerApps;
import com.caldabex.android.data.OLApps;
import com.caldabex.android.data.OLOrder;
import com.caldabex.android.data.OLScore;
import com.caldabex.android.data.OLWinnerApps;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The single core of the SDK: keeps this device's account and runs each service request on a
 * thread of its own, handing the result to the delegate on the UI thread. A reply whose result
 * code is below 1000 is a success (20: the score was kept, not a new best).
 */
public class CaldaBexCore extends CaldaBexConnector {
	/**
	 * Kinds of request, each an index into requestCount, so EVENT_WINNER must stay the largest.
	 */
	private static final int INIT = 0, JOIN = 1, NICKNAME = 2, SCORE = 3, SCORE_BOARD = 4,
			EVENT_RANK = 5, EVENT_APPS = 6, EVENT_ORDER = 7, EVENT_WINNER = 8;
	/**
	 * Row count asked for by both getScoreBoard and getEventRank.
	 */
	private static final int RANK_LIMIT = 50;
	/**
	 * Platform code sent with the app's own score registration.
	 */
	private static final int PLATFORM_ANDROID = 1;

	/**
	 * Process-wide instance. create builds it once, and later calls return it unchanged, keeping
	 * the first context and auth key until destroy clears it.
	 */
	private static CaldaBexCore instance;

	private final Context context;
	private final String authKey;
	private final SharedPreferences prefs;
	/**
	 * Posts worker results to the main looper, so deliver, the delegate and the fields deliver
	 * writes all run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	// A request's reply is handed on only while its kind's count is the one it was sent with.
	private final int[] requestCount = new int[EVENT_WINNER + 1];

	private CaldaBexCoreDelegate delegate;
	private int initializeStatus = 10;
	/**
	 * Null until an INIT or JOIN reply succeeds, which is what isFullyJoined tests.
	 */
	private String email;
	private String nickname;
	/**
	 * Set only from a successful INIT reply's event param, where "1" means on. updateScore reads
	 * it to decide whether to add the event registration.
	 */
	private boolean eventCurrently = false;

	private CaldaBexCore(Context context, String authKey) {
		this.context = context;
		this.authKey = authKey;
		// Holds the udid and user_interaction keys.
		prefs = context.getSharedPreferences("caldabex", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the app lacks the INTERNET permission.
	 */
	public static CaldaBexCore create(Context context, String authKey, boolean developmentMode) {
		// Checked on every call, even when an instance exists, so a missing permission always
		// yields null.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		if (instance == null) {
			instance = new CaldaBexCore(context, authKey);
		}
		return instance;
	}

	public static CaldaBexCore getInstance() {
		return instance;
	}

	public static void destroy() {
		// The delegate is cleared on the old instance, so its replies still in flight find no
		// delegate and are not handed on.
		if (instance != null) {
			instance.delegate = null;
		}
		instance = null;
	}

	public CaldaBexCoreDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(CaldaBexCoreDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * 0 not asked yet, 1 accepted, 2 declined.
	 */
	public int getUserInteraction() {
		return prefs.getInt("user_interaction", 0);
	}

	public void setUserInteraction(int userInteraction) {
		// apply writes to disk later, but getUserInteraction sees the new value at once.
		prefs.edit().putInt("user_interaction", userInteraction).apply();
	}

	/**
	 * 11 while initialize runs, 13 once it succeeded, 12 after a failure, 10 before.
	 */
	public int getInitializeStatus() {
		return initializeStatus;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isFullyJoined() {
		return email != null;
	}

	public boolean isEventCurrently() {
		return eventCurrently;
	}

	public boolean checkEmailValidation(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 2 to 12 characters.
	 */
	public boolean checkNicknameLength(String nick) {
		// For example "ab" passes, while "abcdefghijklm", at 13 characters, fails.
		return nick.length() >= 2 && nick.length() <= 12;
	}

	/**
	 * Letters, digits and underscores only.
	 */
	public boolean checkNicknameValidation(String nick) {
		// matches needs the whole string to fit, so an empty string fails and "a b" fails on the
		// space.
		return nick.matches("[\\p{L}\\p{N}_]+");
	}

	public void initialize() {
		// The udid is made once and kept, so the same device id is sent on every launch until the
		// preferences are cleared.
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).apply();
		}
		String appVersion;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info the header gets a null app version.
			appVersion = null;
		}
		// Set before the request starts. deliver later moves it to 13 or 12.
		initializeStatus = 11;
		setAuthkey(authKey);
		// nickname is whatever the last successful reply gave, so it is null on a first start.
		setHeader(udid, Build.MODEL, Build.VERSION.RELEASE, appVersion, nickname);
		// INIT calls initService whatever the param set. The cast makes the varargs array hold one
		// null element rather than being null itself, so the worker's loop runs exactly once.
		request(INIT, (MParamSet) null);
	}

	public void join(String email, String password, String nick) {
		request(JOIN, memberJoin(email, password, nick));
	}

	public void changeNickname(String nick) {
		// Sends the stored email, which is still null before any INIT or JOIN success.
		request(NICKNAME, memberModify(email, nick));
	}

	public void cancelChangeNickname() {
		// Bumping the count makes the pending reply stale. It still reaches deliver and can still
		// set nickname, but no delegate call follows.
		requestCount[NICKNAME]++;
	}

	/**
	 * While an event runs the score is registered for it too, after the app's own score.
	 */
	public void updateScore(long score) {
		MParamSet app = requestAppPointRegister(score, nickname, PLATFORM_ANDROID);
		// The app registration goes first, so its reply is the one handed on unless the event call
		// fails.
		if (eventCurrently) {
			request(SCORE, app, requestEventPointRegister(score, nickname));
		} else {
			request(SCORE, app);
		}
	}

	public void getScoreBoard() {
		request(SCORE_BOARD, requestAppRank(RANK_LIMIT));
	}

	public void cancelScoreBoard() {
		requestCount[SCORE_BOARD]++;
	}

	public void getEventRank() {
		request(EVENT_RANK, requestEventRank(RANK_LIMIT));
	}

	public void cancelEventRank() {
		requestCount[EVENT_RANK]++;
	}

	public void getEventApps() {
		request(EVENT_APPS, requestEventAppList());
	}

	public void cancelEventApps() {
		requestCount[EVENT_APPS]++;
	}

	public void getEventOrder() {
		request(EVENT_ORDER, requestEventWinnerOrder());
	}

	public void cancelEventOrder() {
		requestCount[EVENT_ORDER]++;
	}

	public void getEventWinner(String appid, int eventId) {
		// The event id is sent as its decimal string, so 7 becomes "7".
		request(EVENT_WINNER, requestEventWinnerList(appid, Integer.toString(eventId)));
	}

	public void cancelEventWinner() {
		requestCount[EVENT_WINNER]++;
	}

	public void showTerms() {
		showPage(G.info.getTermsURL());
	}

	public void showPolicy() {
		showPage(G.info.getPolicyURL());
	}

	private void showPage(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sends the calls in turn until one fails; the reply handed on is the first call's, or the
	 * failed one's.
	 */
	private void request(final int kind, final MParamSet... calls) {
		// Incremented on the calling thread. The worker keeps this value to compare when its reply
		// comes back.
		final int count = ++requestCount[kind];
		new Thread() {
			@Override
			public void run() {
				MParamSet reply = null;
				for (MParamSet call : calls) {
					// INIT always goes to initService, JOIN and NICKNAME to memberService, and
					// every other kind to invokeService.
					MParamSet res = (kind == INIT) ? initService()
							: (kind == JOIN || kind == NICKNAME) ? memberService(call) : invokeService(call);
					// Codes of 1000 and up are failures, which includes the connector's own 9001
					// to 9003.
					boolean failed = resultCode(res) >= 1000;
					// Example for SCORE during an event: app 20 then event 10 hands on 20; app 20
					// then event 1005 hands on 1005; app 1005 stops before the event call.
					if (reply == null || failed) {
						reply = res;
					}
					if (failed) {
						break;
					}
				}
				final MParamSet result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The comparison happens at delivery time, so a cancel or a newer request
						// of the same kind made any time before this runs makes current false.
						deliver(kind, result, count == requestCount[kind]);
					}
				});
			}
		}.start();
	}

	private void deliver(int kind, MParamSet reply, boolean current) {
		int code = resultCode(reply);
		boolean ok = code < 1000;
		if (kind == INIT) {
			initializeStatus = ok ? 13 : 12;
		}
		// These fields update even for a stale reply, so a cancelled join or nickname change still
		// takes effect locally.
		if (ok && (kind == INIT || kind == JOIN || kind == NICKNAME)) {
			// A nickname change keeps the stored email.
			if (kind != NICKNAME) {
				email = value(reply, "email");
			}
			nickname = value(reply, "nick");
			if (kind == INIT) {
				eventCurrently = "1".equals(value(reply, "event"));
			}
		}

		// Read once, so the null check and the call use the same delegate.
		CaldaBexCoreDelegate d = delegate;
		if (!current || d == null) {
			return;
		}
		switch (kind) {
		case INIT:
			if (ok) d.onInitialized(); else d.onInitializeFailed(code);
			break;
		case JOIN:
			if (ok) d.onJoinCompleted(); else d.onJoinFailed(code);
			break;
		case NICKNAME:
			if (ok) d.onChangeNicknameCompleted(nickname); else d.onChangeNicknameFailed(code);
			break;
		case SCORE:
			// On success the code itself is passed on, so the delegate can tell kinds of success
			// apart.
			if (ok) d.onScoreUpdated(code); else d.onScoreUpdateFailed(code);
			break;
		case SCORE_BOARD:
			if (ok) d.onGetScoreBoardCompleted(scores(reply)); else d.onGetScoreBoardFailed(code);
			break;
		case EVENT_RANK:
			if (ok) d.onGetEventRankingCompleted(scores(reply)); else d.onGetEventRankingFailed(code);
			break;
		case EVENT_APPS:
			if (ok) d.onGetEventAppsCompleted(apps(reply)); else d.onGetEventAppsFailed(code);
			break;
		case EVENT_ORDER:
			if (ok) d.onGetEventOrderCompleted(orders(reply)); else d.onGetEventOrderFailed(code);
			break;
		case EVENT_WINNER:
			if (ok) {
				ArrayList<String> grades = new ArrayList<String>();
				// Only the first tab field of each grade row is kept.
				for (String[] row : rows(reply, "grade")) {
					grades.add(row[0]);
				}
				d.onGetEventWinnerCompleted(grades.toArray(new String[grades.size()]));
			} else {
				d.onGetEventWinnerFailed(code);
			}
			break;
		}
	}

	private static int resultCode(MParamSet reply) {
		MParam result = find(reply, "result");
		// A reply with no result param counts as PARSE_ERROR, 9003, and so as a failure.
		return (result == null) ? CommonMethod.PARSE_ERROR : result.getCode();
	}

	private static String value(MParamSet reply, String name) {
		MParam param = find(reply, name);
		return (param == null) ? null : param.getValue();
	}

	private static MParam find(MParamSet reply, String name) {
		// The first param with that name wins, and later duplicates are ignored.
		for (MParam param : reply.getParam()) {
			if (name.equals(param.getName())) {
				return param;
			}
		}
		return null;
	}

	private static ArrayList<String[]> rows(MParamSet reply, String name) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (MParam param : reply.getParam()) {
			if (name.equals(param.getName())) {
				// The -1 limit keeps trailing empty fields, so "a\t\t" gives three fields, not
				// one.
				rows.add(param.getValue().split("\t", -1));
			}
		}
		return rows;
	}

	// score row: rank, nick, score, date, country, flag url, platform
	private static ArrayList<IOLScore> scores(MParamSet reply) {
		ArrayList<IOLScore> scores = new ArrayList<IOLScore>();
		for (String[] f : rows(reply, "score")) {
			// Each row needs seven fields with a numeric rank and score. Otherwise indexing or
			// parsing throws here on the UI thread.
			scores.add(new OLScore(Integer.parseInt(f[0]), f[1], Long.parseLong(f[2]), f[3], f[4], f[5], f[6]));
		}
		return scores;
	}

	// app row: uid, name, url, icon url, comment
	private static ArrayList<IOLApps> apps(MParamSet reply) {
		ArrayList<IOLApps> apps = new ArrayList<IOLApps>();
		for (String[] f : rows(reply, "app")) {
			apps.add(new OLApps(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4]));
		}
		return apps;
	}

	// order row: event id, start, end; winapp row: event id, app id, name, comment
	private static ArrayList<IOLOrder> orders(MParamSet reply) {
		ArrayList<IOLOrder> orders = new ArrayList<IOLOrder>();
		// Winner rows are read once and matched to each order by event id. A winner whose id
		// matches no order is dropped, and matched rows keep their reply order.
		ArrayList<String[]> winapps = rows(reply, "winapp");
		for (String[] f : rows(reply, "order")) {
			int evtid = Integer.parseInt(f[0]);
			ArrayList<IOLWinnerApps> winners = new ArrayList<IOLWinnerApps>();
			for (String[] w : winapps) {
				if (Integer.parseInt(w[0]) == evtid) {
					winners.add(new OLWinnerApps(evtid, w[1], w[2], w[3]));
				}
			}
			orders.add(new OLOrder(evtid, Long.parseLong(f[1]), Long.parseLong(f[2]), winners));
		}
		return orders;
	}
}
