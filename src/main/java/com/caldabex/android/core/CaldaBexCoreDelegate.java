/*
 * Callbacks that CaldaBexCore makes from deliver, a success and a failure method for each kind of
 * request. Failure methods get a result code of 1000 or above. A callback comes only for a request
 * that is still current, and only when a delegate is set as the reply lands. Success lists arrive
 * already parsed from the reply's tab-separated rows.
 */
package com.caldabex.android.core;

import com.caldabex.android.data.IOLApps;
import com.caldabex.android.data.IOLOrder;
import com.caldabex.android.data.IOLScore;

import java.util.ArrayList;

/**
 * Receives CaldaBexCore's results, always on the UI thread.
 */
public interface CaldaBexCoreDelegate {
	public void onInitialized();
	public void onInitializeFailed(int resultCode);
	public void onJoinCompleted();
	public void onJoinFailed(int resultCode);
	public void onScoreUpdated(int resultCode);
	public void onScoreUpdateFailed(int resultCode);
	public void onGetScoreBoardCompleted(ArrayList<IOLScore> scores);
	public void onGetScoreBoardFailed(int resultCode);
	public void onGetEventRankingCompleted(ArrayList<IOLScore> ranks);
	public void onGetEventRankingFailed(int resultCode);
	public void onGetEventAppsCompleted(ArrayList<IOLApps> apps);
	public void onGetEventAppsFailed(int resultCode);
	public void onGetEventOrderCompleted(ArrayList<IOLOrder> orders);
	public void onGetEventOrderFailed(int resultCode);
	public void onChangeNicknameCompleted(String newNickname);
	public void onChangeNicknameFailed(int resultCode);
	public void onGetEventWinnerCompleted(String[] grades);
	public void onGetEventWinnerFailed(int resultCode);
}
