/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.ICore;

/** Starts the core for a screen and stops it, with the web apps it runs, when the screen ends. */
public class CoreHost implements ICore {
	private final ICore.ICoreStatusListener listener;

	private CoreHost(ICore.ICoreStatusListener listener) {
		this.listener = listener;
	}

	public static CoreHost start(ICore.ICoreStatusListener listener) {
		CoreHost core = new CoreHost(listener);
		listener.onCoreReady(core);
		listener.onCoreInitEnd(core);
		return core;
	}

	public void stop() {
		SDK.stopWebApps();
		listener.onCoreStop();
	}
}
