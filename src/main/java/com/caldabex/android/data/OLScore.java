/*
 * Holds one score row as parsed by CaldaBexCore. platform is never null, and getScoreString
 * formats the score for the default locale.
 */
package com.caldabex.android.data;

import java.text.NumberFormat;

/**
 * One row of a score board or event ranking.
 */
public class OLScore implements IOLScore {
	private int rank;
	private String nick;
	private long score;
	private String date;
	private String country;
	private String countryURL;
	private String platform;

	public OLScore(int rank, String nick, long score, String date, String country, String countryURL, String platform) {
		this.rank = rank;
		this.nick = nick;
		this.score = score;
		this.date = date;
		this.country = country;
		this.countryURL = countryURL;
		// Null becomes empty, so getPlatform never returns null.
		this.platform = (platform == null) ? "" : platform;
	}

	public int getRank() { return rank; }
	public String getNick() { return nick; }
	public long getScore() { return score; }
	/**
	 * Grouped for the default locale, so 1234567 shows as "1,234,567" in US English.
	 */
	public String getScoreString() { return NumberFormat.getIntegerInstance().format(score); }
	public String getDate() { return date; }
	public String getCountry() { return country; }
	public String getCountryURL() { return countryURL; }
	public String getPlatform() { return platform; }
}
