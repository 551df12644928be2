/*
 * Sends each certificate operation to the UMSP service as an HTTP POST and hands back the reply
 * body as a string. Each public method only chooses the path appended to the service URL. post
 * opens the connection, sends the caller's form text as UTF-8, reads the whole reply as UTF-8 and
 * always disconnects. Every call blocks on network I/O until the reply or a failure.
 */
package com.alderel.umplus.dao;

import android.content.Context;

import com.zenvoria.essc.R;
import com.zenvoria.essc.frame.http.IOHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

/**
 * UMSP证书服务的客户端：把调用方拼好的表单POST到服务的对应路径，返回服务的应答。
 * 服务地址见res/values/strings.xml中的UMSP_Service_URL
 */
public class UniTrust {
	private final String serviceUrl;

	public UniTrust(Context context) {
		// The URL is read once at construction and kept for every later call.
		serviceUrl = context.getString(R.string.UMSP_Service_URL);
	}

	public String enumCertIDs(String strInfo) {
		return post("enumCertIDs", strInfo);
	}

	public String getCertByID(String strInfo) {
		return post("getCertByID", strInfo);
	}

	public String getCertItem(String strInfo) {
		return post("getCertItem", strInfo);
	}

	public String getCertExt(String strInfo) {
		return post("getCertExt", strInfo);
	}

	public String verifyCert(String strInfo) {
		return post("verifyCert", strInfo);
	}

	public String sign(String strInfo) {
		return post("sign", strInfo);
	}

	public String verifySign(String strInfo) {
		return post("verifySign", strInfo);
	}

	public String scan(String strInfo) {
		return post("scan", strInfo);
	}

	/**
	 * 连不上服务时返回同样格式的应答：returnCode非0，returnMsg为失败原因
	 */
	private String post(String path, String strInfo) {
		HttpURLConnection conn = null;
		try {
			// The path is appended with no separator added, so any separator must already end the
			// configured URL.
			conn = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// strInfo must already be URL-encoded form text; it is sent exactly as given.
			out.write(strInfo.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, which also ends in the error reply
			// below.
			return IOHelper.writeToString(conn.getInputStream(), "UTF-8");
		} catch (Exception e) {
			JSONObject reply = new JSONObject();
			// The exception's toString is appended to the message, so it names the exception class
			// as well as its text.
			reply.put("returnCode", -1);
			reply.put("returnMsg", "连接UMSP服务失败:" + e);
			return reply.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
