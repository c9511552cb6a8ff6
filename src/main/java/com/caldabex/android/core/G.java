package com.caldabex.android.core;

/**
 * The service's addresses, all under one base URL: the system property caldabex.server, by
 * default the server stand-in on this machine.
 */
public final class G {
	public static final G info = new G();

	private String getBaseURL(){
		return System.getProperty("caldabex.server", "http://localhost:8787");
	}

	public String getInitURL(){ return getBaseURL() + "/init"; }
	public String getMemberURL(){ return getBaseURL() + "/member"; }
	public String getInvokeAPIURL(){ return getBaseURL() + "/invoke"; }
	public String getTermsURL(){ return getBaseURL() + "/terms"; }
	public String getPolicyURL(){ return getBaseURL() + "/policy"; }
}
