/*
 * Hands the new activity first to utils.init and then to WXHelper.init, as soon as it is created.
 */
package com.talvonia.tfqw;

import android.app.Activity;
import android.os.Bundle;

import mireLor.wechat.WXHelper;
import oblaza.com.utils;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.init(this);
        WXHelper.init(this);
    }
}
