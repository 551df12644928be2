/*
 * Hosts a web app through CoreHost. onCreate gives an empty FrameLayout and the app base path to a
 * WidgetModeListener and starts the host, and onDestroy stops it.
 */
package com.zenvoria.essc.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.feature.internal.sdk.CoreHost;

/**
 * SDKHelper.payOrder打开的界面：在DCloud运行时中运行ESSC web应用，由WidgetModeListener显示
 */
public class EsscActivity extends Activity {
	//web应用的基础路径
	private static final String APP_BASE_PATH = "/apps/essc";

	/**
	 * Null until onCreate; onDestroy relies on onCreate having set it.
	 */
	private CoreHost core = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout rootView = new FrameLayout(this);
		setContentView(rootView);
		// The returned handle is kept so onDestroy stops this same host.
		core = CoreHost.start(new WidgetModeListener(this, rootView, APP_BASE_PATH));
	}

	@Override
	protected void onDestroy() {
		//停止web应用
		core.stop();
		super.onDestroy();
	}
}
