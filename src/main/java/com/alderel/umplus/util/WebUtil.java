/*
 * Splits a URL scanned from a QR code into its address without parameters and its decoded query
 * parameters. Both methods are static and keep no state.
 */
package com.alderel.umplus.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码中URL的解析
 */
public class WebUtil {

	/**
	 * 去掉参数的URL（协议、主机、端口、路径），不是URL时返回""
	 */
	public static String getUrlPath(String url) {
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort()) + u.getPath();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/**
	 * URL中的参数，已解码
	 */
	public static Map<String, String> getParamURLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start == -1) {
			return params;
		}
		// A pair without "=" maps to "", and a duplicate key keeps its last value. A malformed
		// %-escape makes URLDecoder throw IllegalArgumentException, which reaches the caller.
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			String key = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			try {
				// URLDecoder also turns "+" into a space, so "a+b" becomes "a b".
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
