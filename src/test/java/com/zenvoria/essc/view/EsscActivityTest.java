/*
 * Starts EsscActivity with an explicit intent and lets the main looper run the posted web-app
 * load. It then checks the progress dialog's final state and that only the visible main view
 * remains. Destroying the activity must empty the root view.
 */
package com.zenvoria.essc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EsscActivityTest {

	@Test
	public void showsWebAppAfterLoadingAndRemovesItWhenDestroyed() {
		ActivityController<EsscActivity> controller = Robolectric.buildActivity(EsscActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EsscActivity.class)).setup();
		// The load events are posted to the main looper after setup returns, so nothing has loaded
		// until the looper idles.
		shadowOf(Looper.getMainLooper()).idle();

		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("加载中", shadowOf(pd).getTitle());
		// The progress event of 100 is shown as 100/100.
		assertEquals("100/100", shadowOf(pd).getMessage());
		// The dialog is dismissed once loading is done.
		assertFalse(pd.isShowing());
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		ViewGroup rootView = (ViewGroup) content.getChildAt(0);
		// the splash is gone, the main view is shown
		assertEquals(1, rootView.getChildCount());
		assertEquals(View.VISIBLE, rootView.getChildAt(0).getVisibility());

		controller.destroy();
		// Destroying the activity detaches the web app's views from the root view.
		assertEquals(0, rootView.getChildCount());
	}
}
