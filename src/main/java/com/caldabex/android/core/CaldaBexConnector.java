/*
 * Builds XML SOAP-style request envelopes from parameter sets, posts them over HTTP, and turns the
 * JSON reply into an MParamSet. The auth key (from setAuthkey) and the device header (from
 * setHeader) must both be set before initService, memberService or invokeService will send
 * anything; otherwise they return an init error. The member and request builder methods only
 * assemble parameter sets with a service code and send nothing. For each service call, the payload
 * is serialized and wrapped by RESTEnvelope, posted by CaldaBexHttpConnection, and parsed by
 * parserRestJsonData. An empty reply becomes a connect error, and a parsing exception becomes a
 * parse error.
 */
package com.caldabex.android.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaldaBexConnector {
	//--------------------------------------------------
	private String authkey = null;
	/**
	 * Set only through setHeader, so the token always equals the device udid.
	 */
	private String token = null;
	
	//基本参数
	private OLHeader header = null;
	
	
	//--------------------------------------------------
	protected CaldaBexConnector(){
		header = new OLHeader();
	}
	

	//--------------------------------------------------
	private String getAuthkey(){
		return this.authkey;
	}
	
	
	public void setAuthkey(String authkey){
		this.authkey = authkey;
	}
	
	
	protected String getToken(){
		return this.token;
	}
	
	
	private void setToken(String token){
		this.token = token;
	}
	
	
	/**
	 * setHeader sets the token and marks the header initialised together, so in practice
	 * setAuthkey plus setHeader make this true.
	 */
	private boolean isInit(){
		if(this.authkey == null || this.token == null)
			return false;
		else
			return header.isInit();
	}
	
	
	/**
	 * The udid serves both as the session token and as the UDID header field.
	 */
	protected void setHeader(String udid, String device, String osver, String appver, String nickname){
		this.setToken(udid);
		header.setUdid(udid);
		header.setDevice(device);
		header.setOsVer(osver);
		header.setAppVer(appver);
		header.setNickName(nickname);
		header.setInit(true);
	}
	
	
	private boolean getRooting(){
		// This is true only when the whoami process names root. The process is waited for, and
		// destroy() closes its streams.
		boolean rooting = false;
		Process process = null;
		
		try {
			process = Runtime.getRuntime().exec("whoami");
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			rooting = "root".equals(in.readLine());
			process.waitFor();
		} catch (Exception e) {
			rooting = false;
		} finally {
			if (process != null) process.destroy();
		}
		
		return rooting;
	}
	
	
	//--------------------------------------------------
	protected MParamSet initService(){
		MParamSet res = null;
		
		//未初始化
		if(isInit() == false){
			res = new MParamSet(CommonMethod.initError());
			return res;
		}
		
		// getHeader runs the whoami check on every call, so each initService spawns a process.
		String initService = "<n:authkey>" + getAuthkey() + "</n:authkey>";
		initService += serializeMParamSet(getHeader(), "info");
		
		//开始调用
		String jsonData = CaldaBexHttpConnection(G.info.getInitURL(), RESTEnvelope("initService", initService));
		
		//解析返回值
		if(jsonData.length() == 0){
			// CaldaBexHttpConnection returns an empty string on any exception, and also when the
			// body is empty, so both cases end up here.
			res = new MParamSet(CommonMethod.connectError());
			return res;
		}
		
		// The response key must be "ns:" plus the envelope method name plus "Response", which is
		// why each service passes its own name.
		res = parserRestJsonData(jsonData, "ns:initServiceResponse");
		return res;
	}
	
	
	protected MParamSet memberService(MParamSet params){
		MParamSet res = null;
		
		//未初始化
		if(isInit() == false){
			res = new MParamSet(CommonMethod.initError());
			return res;
		}
		
		//序列化生成带参数的字符串
		String memberService = serializeMParamSet(params, "info");
		memberService += "<n:token>" + getToken() + "</n:token>";

		//开始调用
		String jsonData = CaldaBexHttpConnection(G.info.getMemberURL(), RESTEnvelope("memberService", memberService));
		
		//解析返回值
		if(jsonData.length() == 0){
			res = new MParamSet(CommonMethod.connectError());
			return res;
		}
		
		res = parserRestJsonData(jsonData, "ns:memberServiceResponse");
		return res;
	}
	
	
	protected MParamSet invokeService(MParamSet params){
		MParamSet res = null;
		
		//未初始化
		if(isInit() == false){
			res = new MParamSet(CommonMethod.initError());
			return res;
		}
		
		//序列化生成带参数的字符串
		String invokeAPI = "<n:authkey>" + getAuthkey() + "</n:authkey>";
		invokeAPI += "<n:token>" + getToken() + "</n:token>";
		invokeAPI += serializeMParamSet(params);
		
		//开始调用
		String jsonData = CaldaBexHttpConnection(G.info.getInvokeAPIURL(), RESTEnvelope("invokeAPI", invokeAPI));
		
		//解析返回值
		if(jsonData.length() == 0){
			res = new MParamSet(CommonMethod.connectError());
			return res;
		}
		
		res = parserRestJsonData(jsonData, "ns:invokeAPIResponse");
		return res;
	}
	
	
	protected MParamSet memberJoin(final String userid, final String passwd, final String nickname){
		// Only builds the request. The three-argument MParam form carries the service code, while
		// the other params use the two-argument form.
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "M_REQ_JOIN_SERVICE", 50),
			new MParam("authkey", getAuthkey()),
			new MParam("userid", userid),
			new MParam("passwd", passwd),
			new MParam("nick", nickname)
		});
		
		return res;
	}
	
	
	protected MParamSet memberModify(final String userid, final String nickname){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "M_REQ_MODIFY_SERVICE", 51),
			new MParam("authkey", getAuthkey()),
			new MParam("userid", userid),
			new MParam("nick", nickname)
		});
		
		return res;
	}
	
	
	protected MParamSet requestAppPointRegister(final long score, final String nickname, int type){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_APP_POINT_REGISTER", 100),
			new MParam("score", Long.toString(score)),
			new MParam("nick", nickname),
			new MParam("type", type)
		});
		
		return res;
	}
	
	
	protected MParamSet requestEventPointRegister(final long score, final String nickname){
		// The check value is the MD5 of token, score and authkey concatenated with no separator;
		// for example, token "u1", score 250 and key "k" hash the string "u1250k".
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_EVENT_POINT_REGISTER", 102),
			new MParam("score", Long.toString(score)),
			new MParam("boan", CommonMethod.getMD5(getToken() + Long.toString(score) + getAuthkey()))
		});
				
		return res;
	}
		

	protected MParamSet requestAppRank(int limit){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_APP_POINT_RANK", 101),
			new MParam("limit", limit)
		});
		
		return res;
	}
	
	
	protected MParamSet requestEventRank(int limit){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_EVENT_POINT_RANK", 103),
			new MParam("limit", limit)
		});
		
		return res;
	}
	
	
	protected MParamSet requestEventAppList(){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_EVENT_APP_LIST", 104)
		});
		
		return res;
	}
	
	
	protected MParamSet requestEventWinnerOrder(){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_EVENT_PREV_WINORDER", 105)
		});
		
		return res;
	}
	
	
	protected MParamSet requestEventWinnerList(final String appId, final String eventId){
		MParamSet res = new MParamSet(new MParam[]{
			new MParam("SVC_CODE", "REQ_EVENT_PREV_WINNER", 106),
			new MParam("appid", appId),
			new MParam("evtid", eventId)
		});
		
		return res;
	}
	
	
	//--------------------------------------------------
	private MParamSet getHeader(){
		// Header fields use fixed codes 0 to 6, and Check is "yes" only when getRooting reports
		// root.
		MParamSet res = new MParamSet();
		res.setParam(new MParam[]{
			new MParam("UDID", header.getUdid(), 0),
			new MParam("DEVICE", header.getDevice(), 1),
			new MParam("OSVer", header.getOsVer(), 2),
			new MParam("AppVer", header.getAppVer(), 3),
			new MParam("NickName", header.getNickName(), 4),
			new MParam("SDK", "1.0.1", 5),
			new MParam("Check", (getRooting() == true ? "yes" : "no"), 6)
		});
		return res;
	}

	
	//--------------------------------------------------
	private String RESTEnvelope(String method, String params){
		// params is inserted as-is, so callers must pass content that is already serialized and
		// escaped. The method name opens and closes the body element, so it must be a valid XML
		// name.
		String res = "";
		res += "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		res += "<s:Body>";
		res += "<n:" + method + " xmlns:n=\"http://ws.caldabex.com\" xmlns:o=\"http://struct.ws.caldabex.com/xsd\">";
		res += params;
		res += "</n:" + method + ">";
		res += "</s:Body>";
		res += "</s:Envelope>";

		return res;
	}

	
	private String serializeMParamSet(MParamSet params){
		return serializeMParamSet(params, "Params");
	}
	
	
	/**
	 * name and value go through String.valueOf, so a null becomes the text "null" before escaping;
	 * code is written unescaped. An empty array yields only the opening and closing wrapper tags.
	 */
	private String serializeMParamSet(MParamSet params, String methodName){
		String res = "<n:" + methodName + ">";
		
		for(int i = 0 ; i < params.getParam().length ; i++){
			res += "<o:param>"
					+ "<o:code>" + params.getParam()[i].getCode() + "</o:code>"
					+ "<o:name>" + escapeXml(String.valueOf(params.getParam()[i].getName())) + "</o:name>"
					+ "<o:value>" + escapeXml(String.valueOf(params.getParam()[i].getValue())) + "</o:value>"
					+ "</o:param>";
		}
		
		res += "</n:" + methodName + ">";
		return res;
	}

	
	//转义XML特殊字符, 防止参数值破坏报文结构
	private static String escapeXml(String text){
		// Replaces the five XML special characters with entities; for example, a<b&c becomes
		// a&lt;b&amp;c.
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0 ; i < text.length() ; i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
	//--------------------------------------------------
	private String CaldaBexHttpConnection(String url, String params) {
		StringBuffer response = new StringBuffer();
		// Uses the platform default charset, as does the InputStreamReader that reads the reply.
		byte[] output = params.getBytes();
		
		try {
			URL obj = new URL(url);
			URLConnection conn;
			
			// Both branches yield the same connection object. The cast below throws for any
			// protocol other than http or https, and the catch turns that into an empty result.
			if (obj.getProtocol().toLowerCase().equals("https")) {
				conn = obj.openConnection();
			} else {
				conn = (HttpURLConnection) obj.openConnection();
			}
			

			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestProperty("Content-Type", "text/xml");
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
				
			OutputStream out = httpConn.getOutputStream();
			out.write(output);
			out.close();
			
			InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
			BufferedReader in = new BufferedReader(isr);
		
			String inputLine;
			// readLine drops line breaks, so a multi-line reply is joined without separators; this
			// keeps the parser's suffix test working on the final characters.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		
			in.close();
		} catch (Exception e) {
			// Any failure, including an error status raised by getInputStream, is only logged, and
			// whatever was buffered so far is returned.
			CommonMethod.error("CaldaBexHttpConnection() - [Ex] - " + e);
		}
		return response.toString();
	}
	
	
	
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};	
	
	
	private MParamSet parserRestJsonData(String jsonString, String method){
		MParamSet res = new MParamSet();
		
		try{
			//리턴된 JSon값이 여러 개인 경우
			if(jsonString.endsWith("]}}}") == true){
				JSONObject root = new JSONObject(jsonString);
				JSONArray ax21ParamArray = root.getJSONObject(method).getJSONObject("ns:return").getJSONArray("ax21:param");
				
				MParam[] _return = new MParam[ax21ParamArray.length()];
				
				for(int i = 0 ; i<ax21ParamArray.length() ; i++){
					// Each field's content sits under the "$" key; code must parse as an int or
					// the whole reply becomes a parse error.
					_return[i] = new MParam(
						ax21ParamArray.getJSONObject(i).getJSONObject("ax21:name").getString("$"),
						ax21ParamArray.getJSONObject(i).getJSONObject("ax21:value").getString("$"),
						ax21ParamArray.getJSONObject(i).getJSONObject("ax21:code").getInt("$")
					);
				}
				
				res.setParam(_return);
				return res;
			}
			//리턴된 JSon값이 1개인 경우
			else{
				JSONObject root = new JSONObject(jsonString);
				JSONObject ax21ParamJsonObject = root.getJSONObject(method).getJSONObject("ns:return").getJSONObject("ax21:param");
				
				MParam[] _return = new MParam[]{
					new MParam(
						ax21ParamJsonObject.getJSONObject("ax21:name").getString("$"),
						ax21ParamJsonObject.getJSONObject("ax21:value").getString("$"),
						ax21ParamJsonObject.getJSONObject("ax21:code").getInt("$")
					)
				};
				
				res.setParam(_return);
			}
		}
		catch(Exception e){
			CommonMethod.error("parserRestJsonData() - [Ex] - " + e);
			// On any failure, the partial result is discarded in favour of the parse-error params.
			res.setParam(CommonMethod.parseError());
		}
		
		return res;
	}
}
