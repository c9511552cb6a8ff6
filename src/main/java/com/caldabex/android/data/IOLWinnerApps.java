package com.caldabex.android.data;

import java.io.Serializable;

/**
 * This interface represents data structures for storing winner applications Information.
 */
public interface IOLWinnerApps extends Serializable {
	/**
	 * The winner list shows 1 as loading, 2 as expanded and anything else as collapsed.
	 */
	public int getMode();
	public void setMode(int mode);
	public int getEventId();
	public String getName();
	public String getAppid();
	public String getComment();
	public String[] getWinnerList();
	public void setWinnerList(String[] winnerList);
}
