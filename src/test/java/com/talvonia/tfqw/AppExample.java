/*
 * Runs the app once under Robolectric and prints the outcome rather than asserting it. With
 * storage mounted, AppActivity launched and a package com.tencent.mm installed, it initializes the
 * plugin, then sends a login, a text share, an image share and a pay through WXHelper; sent prints
 * each intent the stub SDK started, and answer feeds WeChat's reply to the entry activity.
 */
package com.talvonia.tfqw;

import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.talvonia.tfqw.wxapi.WXEntryActivity;
import com.talvonia.tfqw.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import mireLor.wechat.ShadowWXHelper;
import mireLor.wechat.WXHelper;
import oblaza.com.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The README's start command: the app under Robolectric, with the device, the native side and WeChat played around it. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private Activity app;

    @Test
    public void run() throws Exception {
        // Static and shared across runs, so it is emptied first to keep only this run's callbacks
        // for the final print.
        ShadowWXHelper.received.clear();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Set before the activity is built, because its onCreate calls utils.init.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = buildActivity(AppActivity.class).setup().get();
        // Needed before initPlugin: the stub SDK's registerApp and sendReq send nothing when
        // com.tencent.mm is missing.
        shadowOf(app.getPackageManager()).installPackage(weChat);

        WXHelper.initPlugin("wx0123456789", "app-secret", "1900000109");
        System.out.println("isAppInstanled: " + WXHelper.isAppInstanled());
        System.out.println("external storage: " + utils.getExternalStorageDirectory());
        System.out.println("device id: " + utils.getDeviceId());
        utils.setToClipboard("room 8812");
        System.out.println("clipboard: " + utils.getFromClipboard());

        WXHelper.sendAuthRequest();
        answer(WXEntryActivity.class, sent("login"), 0);
        WXHelper.share("TEXT", "SESSION", "", "Come and play", "", "");
        answer(WXEntryActivity.class, sent("share TEXT"), 0);
        File picture = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXHelper.share("IMG", "TIMELINE", "", "", picture.getPath(), "");
        answer(WXEntryActivity.class, sent("share IMG"), 0);
        WXHelper.pay("order-42", "prepay-42", "nonce-42", "1765000000", "sign-42", "");
        answer(WXPayEntryActivity.class, sent("pay"), -2); // unpaid: the user cancels

        System.out.println("native side received: " + ShadowWXHelper.received);
    }

    private Intent sent(String what) {
        // Null when nothing was started, which makes the next line throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        StringBuilder line = new StringBuilder("sent " + what + " to " + intent.getPackage() + ":");
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            // Byte arrays such as _wx_imageData print only as their length.
            line.append(' ').append(key).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        System.out.println(line);
        return intent;
    }

    /** As WeChat: answers at the entry activity, echoing the request (type, transaction, state, extData); a login gets a fresh code. */
    private void answer(Class<? extends Activity> entry, Intent request, int errCode) {
        // The echoed _wx_type makes the stub's handleIntent pick the response class; _wx_code is
        // kept only by a login response, since setFields fills only fields the class has.
        Intent intent = new Intent().putExtras(request).putExtra("_wx_errCode", errCode).putExtra("_wx_code", "code-" + System.nanoTime());
        // Counted first so that only a toast raised by this answer is printed.
        int toasts = ShadowToast.shownToastCount();
        buildActivity(entry, intent).setup();
        System.out.println("WeChat answered " + entry.getSimpleName() + " errCode " + errCode
                + "; toast: " + (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "none"));
    }
}
