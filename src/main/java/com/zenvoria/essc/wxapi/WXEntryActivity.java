/*
 * Declares no members; all behaviour is inherited unchanged from AbsWXCallbackActivity.
 */
package com.zenvoria.essc.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
