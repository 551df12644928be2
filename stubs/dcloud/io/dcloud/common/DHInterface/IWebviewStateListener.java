/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.common.DHInterface;

/** Told of a web app's loading: -1 webview made (pArgs the IWebview), 0 started, 3 progress, 1 done. */
public interface IWebviewStateListener {
	Object onCallBack(int pType, Object pArgs);
}
