package com.caldabex.android.data;

import java.io.Serializable;
import java.util.List;

/**
 * This interface represents data structures for storing CaldaBex Order Informations.
 */
public interface IOLOrder extends Serializable {
	public int getEvtid();
	public long getStartTime();
	public long getEndTime();
	/**
	 * Holds the winner entries shown for this event.
	 */
	public List<IOLWinnerApps> getAppList();
}
