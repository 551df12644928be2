/*
 * Checks that both WeChat callback activities are declared and exported under the package's .wxapi
 * names, and that each one starts.
 */
package com.zenvoria.essc.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void weChatEntriesAreExportedWhereWeChatLooksForThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The names are relative to the package name, so the activities must be declared at
		// exactly these paths to be found.
		for (String name : new String[] { ".wxapi.WXEntryActivity", ".wxapi.WXPayEntryActivity" }) {
			ComponentName entry = new ComponentName(app, app.getPackageName() + name);
			// They must be exported so that another app can start them.
			assertTrue(app.getPackageManager().getActivityInfo(entry, 0).exported);
		}
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		Robolectric.buildActivity(WXPayEntryActivity.class).setup();
	}
}
