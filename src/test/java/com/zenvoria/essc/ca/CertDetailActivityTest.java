/*
 * Robolectric tests of CertDetailActivity against a UMSP server from TestSupport that holds one
 * RSA certificate line with ID 2. open launches the screen with a certID extra. waitFor pumps the
 * main looper while the screen's calls reply, and the toasts record each reply in order.
 * stopServer runs after each test.
 */
package com.zenvoria.essc.ca;

import static com.zenvoria.essc.TestSupport.RSA_2;
import static com.zenvoria.essc.TestSupport.startUmsp;
import static com.zenvoria.essc.TestSupport.toasts;
import static com.zenvoria.essc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import umsp.UmspServer;

@RunWith(RobolectricTestRunner.class)
public class CertDetailActivityTest {
	private UmspServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	private void open(int certID) throws Exception {
		server = startUmsp(RSA_2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertDetailActivity.class).putExtra("certID", certID);
		Robolectric.buildActivity(CertDetailActivity.class, intent).setup();
	}

	@Test
	public void runsTheFourCallsInAChain() throws Exception {
		open(2);
		// Four toasts mean all four calls in the chain finished.
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		List<String> texts = toasts();
		// Base64 of a DER certificate starts with "MII" because of the leading SEQUENCE header.
		assertTrue(texts.get(0).startsWith("cert:MII"));
		assertEquals("certItem:CN=张三,O=上海测试单位,C=CN\n", texts.get(1));
		assertEquals("certExt:柜员号0002\n", texts.get(2));
		assertEquals("证书验证成功", texts.get(3));
	}

	@Test
	public void anErrorCodeShowsTheMessageAndEndsTheChain() throws Exception {
		open(9);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// After the first toast, the test sleeps and pumps the looper again, to check that no
		// later call in the chain adds a second toast.
		Thread.sleep(300);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("证书不存在:9", ShadowToast.getTextOfLatestToast());
	}
}
