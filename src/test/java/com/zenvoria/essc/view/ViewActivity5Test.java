/*
 * Checks that the app's launcher opens ViewActivity5. Its first button must start EsscActivity
 * through SDKHelper with fixed demo values, checked through SDKHelper's static parameter JSON and
 * callback. Its second button must open ViewActivity6, which has to start from that intent.
 */
package com.zenvoria.essc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zenvoria.essc.R;
import com.zenvoria.essc.sdk.SDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewActivity5Test {

	@Test
	public void launcherPaysWithDemoValuesAndOpensViewActivity6() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so this fails if another activity is marked
		// as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ViewActivity5.class.getName(), launch.getComponent().getClassName());
		ViewActivity5 activity = Robolectric.buildActivity(ViewActivity5.class, launch).setup().get();

		activity.findViewById(R.id.button1).performClick();
		assertEquals(EsscActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// SDKHelper keeps these values in static state, so they are read after the click.
		JSONObject param = new JSONObject(SDKHelper.getParamJson());
		assertEquals("42501", param.getString("yljgbh"));
		assertEquals("2019032808165542501004606", param.getString("ybywlsh"));
		assertEquals("ESSC", param.getString("appId"));
		assertNotNull(SDKHelper.getEsscCallBack());

		activity.findViewById(R.id.button2).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewActivity6.class.getName(), next.getComponent().getClassName());
		// Starting ViewActivity6 with the intent it was sent checks that it sets up without
		// throwing.
		Robolectric.buildActivity(ViewActivity6.class, next).setup();
	}
}
