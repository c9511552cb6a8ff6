/*
 * Wraps the param array of one request or reply. The no-arg constructor gives an empty array.
 */
package com.caldabex.android.core;

public class MParamSet {
	private MParam[] param;

	public MParamSet(){
		this(new MParam[0]);
	}

	public MParamSet(MParam[] param){
		this.param = param;
	}

	public MParam[] getParam(){
		return this.param;
	}

	public void setParam(MParam[] param){
		this.param = param;
	}
}
