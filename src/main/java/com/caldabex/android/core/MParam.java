package com.caldabex.android.core;

/**
 * One named value of a request or reply. In a reply the "result" param's code is the result
 * code, and each row of a list is one param whose value holds the row's fields, tab-separated.
 */
public class MParam {
	private String name;
	private String value;
	private int code;

	public MParam(String name, String value, int code){
		this.name = name;
		this.value = value;
		this.code = code;
	}

	public MParam(String name, String value){
		this(name, value, 0);
	}

	public MParam(String name, int value){
		this(name, Integer.toString(value), 0);
	}

	public String getName(){
		return this.name;
	}

	public String getValue(){
		return this.value;
	}

	public int getCode(){
		return this.code;
	}
}
