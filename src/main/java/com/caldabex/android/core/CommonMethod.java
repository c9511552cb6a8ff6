/*
 * Builds the one-param replies used when there is no usable server reply. Each holds a result
 * param with code 9001, 9002 or 9003, all at or above 1000, so CaldaBexCore treats them as
 * failures. It also hashes text with MD5 and logs errors under one tag.
 */
package com.caldabex.android.core;

import android.util.Log;

import java.security.MessageDigest;

/**
 * The connector's own failure replies, each with its result code, and its helpers.
 */
public class CommonMethod {
	public static final int INIT_ERROR = 9001;
	public static final int CONNECT_ERROR = 9002;
	public static final int PARSE_ERROR = 9003;

	public static MParam[] initError(){
		return new MParam[]{ new MParam("result", "not initialized", INIT_ERROR) };
	}

	public static MParam[] connectError(){
		return new MParam[]{ new MParam("result", "no connection", CONNECT_ERROR) };
	}

	public static MParam[] parseError(){
		return new MParam[]{ new MParam("result", "unreadable reply", PARSE_ERROR) };
	}

	//MD5 as 32 lowercase hex digits
	public static String getMD5(String text){
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x pads each byte and prints negative bytes unsigned, so 10 gives "0a" and -1
				// gives "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static void error(String msg){
		Log.e("caldaBex", msg);
	}
}
