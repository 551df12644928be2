/*
 * Checks both WebUtil methods on one QR URL that has an explicit port and a percent-encoded value
 * containing "+". Text that is not a URL must give "" for the path.
 */
package com.alderel.umplus.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class WebUtilTest {

	@Test
	public void splitsAQrUrlAndRefusesOtherText() {
		String url = "http://bank.example:8080/BankDemo4/LoginServlet/QRSign?bizSN=B1&message=%E4%BD%A0%E5%A5%BD+a";
		assertEquals("http://bank.example:8080/BankDemo4/LoginServlet/QRSign", WebUtil.getUrlPath(url));
		Map<String, String> params = WebUtil.getParamURLRequest(url);
		assertEquals("B1", params.get("bizSN"));
		// Percent escapes decode as UTF-8, and "+" becomes a space.
		assertEquals("你好 a", params.get("message"));
		assertEquals("", WebUtil.getUrlPath("二维码 内容"));
	}
}
