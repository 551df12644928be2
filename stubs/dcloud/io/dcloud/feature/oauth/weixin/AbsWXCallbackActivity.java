/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/** The screen WeChat opens after a sign-in; the stand-in has no sign-in to hand it on to. */
public class AbsWXCallbackActivity extends Activity {
}
