package com.caldabex.android.data;

import java.io.Serializable;

/**
 * This interface represents data structures for storing CaldaBex Applications Information.
 */
public interface IOLApps extends Serializable {
	public int getUid();
	public String getName();
	public String getUrl();
	/**
	 * The apps list loads each row icon from this URL.
	 */
	public String getIconUrl();
	public String getComment();
}
