/*
 * Robolectric tests of how UseCertScanActivity handles a scanned QR result. scanned feeds the text
 * through onActivityResult with request code 0 and a "result" extra. A QRLogin URL for the
 * expected address goes to UMSP and ends in a success toast, and the same URL on another host
 * gives an error dialog. Text that is not a URL is shown and can be copied.
 */
package com.zenvoria.essc.ca;

import static com.zenvoria.essc.TestSupport.startUmsp;
import static com.zenvoria.essc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import umsp.UmspServer;

@RunWith(RobolectricTestRunner.class)
public class UseCertScanActivityTest {
	/**
	 * The request code passed with each scan result.
	 */
	private static final int CAPTURE_CODE = 0;

	private UseCertScanActivity scanned(String text) {
		UseCertScanActivity activity = Robolectric.buildActivity(UseCertScanActivity.class).setup().get();
		activity.onActivityResult(CAPTURE_CODE, Activity.RESULT_OK, new Intent().putExtra("result", text));
		return activity;
	}

	@Test
	public void aQrLoginIsSentToUmsp() throws Exception {
		// The server holds a single RSA certificate line with ID 4.
		UmspServer server = startUmsp("4|11111111|310101198505052345|李四|上海测试单位|RSA|柜员号0004");
		try {
			// Only the host differs from the refused case below.
			scanned("http://203.0.113.10:8080/BankDemo4/LoginServlet/QRLogin?bizSN=B0001&randomNumber=R0001");
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running for other
			// tests.
			server.stop();
		}
	}

	@Test
	public void aQrLoginForAnotherAddressIsRefused() {
		// No server is started, and the dialog is checked right away without waiting.
		scanned("http://bank.example:8080/BankDemo4/LoginServlet/QRLogin?bizSN=B0001&randomNumber=R0001");
		assertEquals("二维码内容错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void textThatIsNoUrlShowsItAndCopiesIt() {
		UseCertScanActivity activity = scanned("不是网址");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("异常", shadowOf(error).getTitle());
		assertEquals("二维码格式错误", shadowOf(error).getMessage());
		// The negative button of the error dialog opens a second dialog that shows the raw text.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper runs the work posted by the click before the next dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog content = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("不是网址", shadowOf(content).getMessage());
		// This dialog's negative button copies the text to the clipboard.
		content.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("不是网址", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
