/*
 * Mutable bean with a getter and a setter for each field. Nothing here ties the fields together,
 * and every string starts null until set.
 */
package com.caldabex.android.core;

/**
 * The device fields sent with initService, and whether setHeader has filled them.
 */
public class OLHeader {
	private String udid;
	private String device;
	private String osVer;
	private String appVer;
	private String nickName;
	/**
	 * Setting it true does not check that the other fields were filled.
	 */
	private boolean init = false;

	public String getUdid(){ return udid; }
	public void setUdid(String udid){ this.udid = udid; }

	public String getDevice(){ return device; }
	public void setDevice(String device){ this.device = device; }

	public String getOsVer(){ return osVer; }
	public void setOsVer(String osVer){ this.osVer = osVer; }

	public String getAppVer(){ return appVer; }
	public void setAppVer(String appVer){ this.appVer = appVer; }

	public String getNickName(){ return nickName; }
	public void setNickName(String nickName){ this.nickName = nickName; }

	public boolean isInit(){ return init; }
	public void setInit(boolean init){ this.init = init; }
}
