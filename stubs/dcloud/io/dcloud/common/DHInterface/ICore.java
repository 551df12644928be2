/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.common.DHInterface;

/** The runtime core, handed to its status listener. */
public interface ICore {

	interface ICoreStatusListener {
		void onCoreReady(ICore coreHandler);

		void onCoreInitEnd(ICore coreHandler);

		boolean onCoreStop();
	}
}
