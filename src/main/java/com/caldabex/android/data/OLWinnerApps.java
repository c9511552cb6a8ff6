package com.caldabex.android.data;

/**
 * One winner app of a past event; the winners list keeps its row mode and fetched grades here.
 */
public class OLWinnerApps implements IOLWinnerApps {
	private int mode = 0;
	private int eventId;
	private String appid;
	private String name;
	private String comment;
	private String[] winnerList;

	public OLWinnerApps(int eventId, String appid, String name, String comment) {
		this.eventId = eventId;
		this.appid = appid;
		this.name = name;
		this.comment = comment;
	}

	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public int getEventId() { return eventId; }
	public String getName() { return name; }
	public String getAppid() { return appid; }
	public String getComment() { return comment; }
	public String[] getWinnerList() { return winnerList; }
	public void setWinnerList(String[] winnerList) { this.winnerList = winnerList; }
}
