/*
 * Hands WeChat callbacks for this package to the shared handler activity.
 */
package com.lantatix.jdmj.wxapi;

import mireLor.wechat.WXHandlerActivity;

public class WXEntryActivity extends WXHandlerActivity {}
