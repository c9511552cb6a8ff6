package com.caldabex.android.data;

import java.io.Serializable;

/**
 * This interface represents data structures for storing client score Information.
 */
public interface IOLScore extends Serializable {
	public int getRank();
	public String getNick();
	public long getScore();
	public String getScoreString();
	public String getDate();
	public String getCountry();
	public String getCountryURL();
	/**
	 * The scoreboard calls equals on this value, so it must not be null.
	 */
	public String getPlatform();
}
