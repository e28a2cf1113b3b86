/*
 * Hands WeChat callbacks for this package to the shared handler activity.
 */
package com.talvonia.tfqw.wxapi;

import mireLor.wechat.WXHandlerActivity;

public class WXEntryActivity extends WXHandlerActivity {
}
