/*
 * Robolectric test that builds AboutActivity, clicks the view with id action_mode_close_button and
 * expects the activity to be finishing.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertTrue;

import com.zenvoria.essc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void tappingTheImageClosesTheScreen() {
		// setup drives the activity through create, start and resume, so its views exist before
		// findViewById.
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		activity.findViewById(R.id.action_mode_close_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
