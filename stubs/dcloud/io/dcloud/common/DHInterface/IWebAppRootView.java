/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.common.DHInterface;

import android.view.View;

/** The root of a web app's views. */
public interface IWebAppRootView {
	View obtainMainView();
}
