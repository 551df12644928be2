/*
 * Runs UseCertSignActivity under Robolectric against a local certificate server that is started
 * from one certificate line per test. Each test calls sign first, which starts the server and the
 * activity and waits for two toasts. It then checks the toasts and the result dialog. The @After
 * method stops the server before the next test starts one.
 */
package com.zenvoria.essc.ca;

import static com.zenvoria.essc.TestSupport.startUmsp;
import static com.zenvoria.essc.TestSupport.toasts;
import static com.zenvoria.essc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import umsp.UmspServer;

@RunWith(RobolectricTestRunner.class)
public class UseCertSignActivityTest {
	/**
	 * Set by sign and stopped unconditionally in stopServer, so every test must call sign.
	 */
	private UmspServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * cert2 uses the field layout UmspServer splits on "|": certificate ID, password, ID number,
	 * name, unit, key algorithm, then a value for a second extension.
	 */
	private void sign(String cert2) throws Exception {
		server = startUmsp(cert2);
		Robolectric.buildActivity(UseCertSignActivity.class).setup();
		// Replies come back over HTTP, off the test thread, so the test polls until two toasts
		// have appeared instead of asserting right after setup.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	private void assertSignedAndChecked() {
		// The sign result comes first, then the signature check.
		assertEquals(Arrays.asList("签名成功", "验证签名成功"), toasts());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("返回值检查结果", shadowOf(dialog).getTitle());
		// the stand-in's certificates are not of the built-in CA chains
		assertEquals("数字证书签名成功。\n用户身份证号与证书内信息一致。\n验证证书失败。\n验证签名成功。\n", shadowOf(dialog).getMessage());
	}

	@Test
	public void signsWithRsaCertificateAndChecksTheReply() throws Exception {
		// The password 11111111 is the one the activity's request matches;
		// aWrongPasswordFailsTheSign changes only that field.
		sign("2|11111111|310101199001011234|张三|上海测试单位|RSA|柜员号0002");
		assertSignedAndChecked();
	}

	@Test
	public void signsWithSm2CertificateAndChecksTheReply() throws Exception {
		// Same checks with an SM2 key, so the reply handling must not depend on the algorithm.
		sign("2|11111111|310101197703033456|王五|上海测试单位|SM2|柜员号0006");
		assertSignedAndChecked();
	}

	@Test
	public void aWrongPasswordFailsTheSign() throws Exception {
		sign("2|22222222|310101199001011234|张三|上海测试单位|RSA|柜员号0002");
		// The server rejects the password with 证书密码错误, and the activity shows it after 签名失败:.
		assertEquals("签名失败:证书密码错误", toasts().get(0));
		// No result dialog appears when signing fails.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
