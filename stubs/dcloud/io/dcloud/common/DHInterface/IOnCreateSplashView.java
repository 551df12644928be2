/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

/** Shows a splash while a web app loads. */
public interface IOnCreateSplashView {
	Object onCreateSplash(Context context);

	void onCloseSplash();
}
