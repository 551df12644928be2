/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/** Starts web apps on the core handed to initSDK; each app's main view is a plain view. */
public class SDK {
	private static ICore core;
	private static final List<WebApp> apps = new ArrayList<WebApp>();

	public static void initSDK(ICore coreHandler) {
		core = coreHandler;
	}

	/** The stand-in has no features to load. */
	public static void requestAllFeature() {
	}

	/** Loads the app as the host does, after returning: webview, start, progress, done, splash closed. */
	public static IApp startWebApp(Activity activity, String appBasePath, String args,
			final IWebviewStateListener listener, final IOnCreateSplashView splash) {
		if (core == null) {
			throw new IllegalStateException("SDK.initSDK first");
		}
		final WebApp app = new WebApp(new View(activity));
		apps.add(app);
		splash.onCreateSplash(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCallBack(-1, app);
				listener.onCallBack(0, null);
				listener.onCallBack(3, 100);
				listener.onCallBack(1, null);
				splash.onCloseSplash();
			}
		});
		return app;
	}

	static void stopWebApps() {
		for (WebApp app : apps) {
			if (app.statusListener != null) {
				app.statusListener.onStop();
			}
		}
		apps.clear();
	}

	private static class WebApp implements IApp, IWebview, IWebAppRootView {
		private final View mainView;
		private IAppStatusListener statusListener;

		WebApp(View mainView) {
			this.mainView = mainView;
		}

		public void setIAppStatusListener(IAppStatusListener listener) {
			statusListener = listener;
		}

		public IWebAppRootView obtainWebAppRootView() {
			return this;
		}

		public View obtainMainView() {
			return mainView;
		}

		public IApp obtainApp() {
			return this;
		}
	}
}
