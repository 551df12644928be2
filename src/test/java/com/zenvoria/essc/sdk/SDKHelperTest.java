/*
 * Checks that SDKHelper.payOrder validates its arguments in a fixed order and throws the message
 * of the first missing one. With every value given, it must store the parameters as JSON, keep the
 * callback and start EsscActivity from the given activity.
 */
package com.zenvoria.essc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvoria.essc.ca.base.ACallBack;
import com.zenvoria.essc.view.EsscActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {
	/**
	 * A callback that does nothing; only its identity is checked, through assertSame.
	 */
	private final ACallBack callBack = new ACallBack() {
		@Override
		public void doCallBack(boolean status, String param, String message) {
		}
	};

	@Test
	public void payOrderThrowsFirstMissingValueThenStoresAndOpensEsscActivity() throws Exception {
		String[] messages = { "医疗机构编号不可为空。", "医疗总费用不可为空。", "行政区划编号不可为空。", "医保业务流水号不可为空。",
				"电子社保卡人员唯一码不可为空。", "app编号不可为空。", "支付回调类不可为空。", "activity不可为空。" };
		// Indexes 0 to 5 stand for the six strings, 6 for the callback and 7 for the activity. For
		// example, missing=2 gives {"v0","v1","",null,null,null} and expects 行政区划编号不可为空。, so an
		// empty string counts as missing and later nulls go unreported.
		for (int missing = 0; missing < messages.length; missing++) {
			// values before the missing one are given, the missing one is empty, the rest null
			String[] v = new String[6];
			for (int i = 0; i < 6; i++) {
				// From missing=6 onward, i < missing always holds, so all six strings are given.
				v[i] = i < missing ? "v" + i : i == missing ? "" : null;
			}
			try {
				// The activity is always null and the callback is passed only when missing is 7,
				// so that case reaches the activity check.
				SDKHelper.payOrder(null, v[0], v[1], v[2], v[3], v[4], v[5], missing > 6 ? callBack : null);
				fail();
			} catch (Exception e) {
				assertEquals(messages[missing], e.getMessage());
			}
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKHelper.payOrder(activity, "a", "b", "c", "d", "e", "f", callBack);
		// The sixth string argument is stored as appId.
		assertEquals("f", new JSONObject(SDKHelper.getParamJson()).getString("appId"));
		assertSame(callBack, SDKHelper.getEsscCallBack());
		assertEquals(EsscActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
