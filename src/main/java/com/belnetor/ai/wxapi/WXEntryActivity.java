/*
 * Declares an empty activity that inherits all its behavior from the WeChat OAuth callback base
 * class.
 */
package com.belnetor.ai.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
