/*
 * Value built for each order row. It keeps the winner list it is given by reference, so getAppList
 * returns the same list CaldaBexCore built.
 */
package com.caldabex.android.data;

import java.util.List;

/**
 * One past event with its winner apps.
 */
public class OLOrder implements IOLOrder {
	private int evtid;
	private long startTime;
	private long endTime;
	private List<IOLWinnerApps> appList;

	public OLOrder(int evtid, long startTime, long endTime, List<IOLWinnerApps> appList) {
		this.evtid = evtid;
		this.startTime = startTime;
		this.endTime = endTime;
		this.appList = appList;
	}

	public int getEvtid() { return evtid; }
	public long getStartTime() { return startTime; }
	public long getEndTime() { return endTime; }
	public List<IOLWinnerApps> getAppList() { return appList; }
}
