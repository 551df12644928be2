/*
 * Stand-in for the DCloud HTML5+ runtime (an engine that no registry serves): only what this
 * project calls or implements, enough for its code to run.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/** The screen WeChat opens after a payment; the stand-in has no payment to hand it on to. */
public class AbsWXPayCallbackActivity extends Activity {
}
