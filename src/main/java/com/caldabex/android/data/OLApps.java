/*
 * Immutable value built from one app row. The uid is parsed as an int, and the other four fields
 * are kept as the strings given.
 */
package com.caldabex.android.data;

/**
 * One app of the running event.
 */
public class OLApps implements IOLApps {
	private int uid;
	private String name;
	private String url;
	private String iconUrl;
	private String comment;

	public OLApps(int uid, String name, String url, String iconUrl, String comment) {
		this.uid = uid;
		this.name = name;
		this.url = url;
		this.iconUrl = iconUrl;
		this.comment = comment;
	}

	public int getUid() { return uid; }
	public String getName() { return name; }
	public String getUrl() { return url; }
	public String getIconUrl() { return iconUrl; }
	public String getComment() { return comment; }
}
