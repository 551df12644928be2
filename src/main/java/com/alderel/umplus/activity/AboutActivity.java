/*
 * Shows one layout whose image button closes this screen, returning to whatever activity lies
 * beneath it on the back stack.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvoria.essc.R;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abc_action_mode_close_item_material);
		
		ImageView btn1 = (ImageView) findViewById(R.id.action_mode_close_button);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMainActivity();
			}
			
		});
	
	}
	
	/**
	 * Finishes rather than starting a new activity, so no duplicate instance is stacked.
	 */
	private void showMainActivity(){
		finish();
	}

}
