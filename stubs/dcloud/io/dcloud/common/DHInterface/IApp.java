/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.common.DHInterface;

/** A running web app. */
public interface IApp {

	interface IAppStatusListener {
		void onStart();

		String onStoped(boolean pRestart, String pMsg);

		void onPause(IApp pThis, IApp pNext);

		boolean onStop();
	}

	void setIAppStatusListener(IAppStatusListener listener);

	IWebAppRootView obtainWebAppRootView();
}
