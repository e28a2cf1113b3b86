/*
 * Checks WXHelper against the stub WeChat SDK and the shadowed native side. Each test starts from
 * a fresh AppActivity with com.tencent.mm installed and the plugin initialized. It calls WXHelper,
 * then either reads the intent the stub started through sent or plays WeChat's reply into an entry
 * activity through answer. It then checks the extras, the toasts and the recorded native
 * callbacks.
 */
package mireLor.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvonia.tfqw.AppActivity;
import com.talvonia.tfqw.R;
import com.talvonia.tfqw.wxapi.WXEntryActivity;
import com.talvonia.tfqw.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import oblaza.com.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXHelperTest {
    private Activity app;

    @Before
    public void start() {
        // Static record: callbacks left by an earlier test are dropped here.
        ShadowWXHelper.received.clear();
        app = buildActivity(AppActivity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Runs after the install, so registerApp sends the broadcast that
        // initPluginRegistersTheAppIdWithWeChat reads.
        WXHelper.initPlugin("wx-app", "secret", "pay-id");
    }

    private Intent sent() {
        // Consumes one started intent per call, in order; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static int width(Intent sent, String picture) {
        byte[] png = sent.getByteArrayExtra("_wx_" + picture);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
    }

    /** As WeChat: starts the entry activity with the answer; extras are name, value pairs. */
    private Activity answer(Class<? extends Activity> entry, int type, int errCode, String... extras) {
        // Ints, as the stub's handleIntent reads them with getInt; an odd extras count throws at
        // the last name.
        Intent intent = new Intent().putExtra("_wx_type", type).putExtra("_wx_errCode", errCode);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return buildActivity(entry, intent).setup().get();
    }

    private static void assertReceived(String... callbacks) {
        // Compares the whole list in order, then empties it for the next check.
        assertEquals(Arrays.asList(callbacks), ShadowWXHelper.received);
        ShadowWXHelper.received.clear();
    }

    @Test
    public void appStartsWithTheHelpersOnItsActivity() {
        assertSame(app, utils.s_context);
        assertEquals("tfqw", app.getString(R.string.app_name));
        WXHelper.sendAuthRequest();
        assertEquals("com.tencent.mm", sent().getPackage());
    }

    @Test
    public void initPluginRegistersTheAppIdWithWeChat() {
        Intent register = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
        // registerApp stores the id before sending, so the broadcast carries wx-app.
        assertEquals("com.tencent.mm wx-app", register.getPackage() + " " + register.getStringExtra("_wx_callerAppId"));
    }

    @Test
    public void isAppInstanledAsksForWeChat() {
        assertTrue(WXHelper.isAppInstanled());
        // The stub's package lookup now throws NameNotFoundException, giving false.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        assertFalse(WXHelper.isAppInstanled());
    }

    @Test
    public void loginSendsAFreshState() {
        WXHelper.sendAuthRequest();
        String first = sent().getStringExtra("_wx_state");
        WXHelper.sendAuthRequest();
        Intent login = sent();
        // authState must hold the state of the latest request.
        assertEquals("snsapi_userinfo " + WXHelper.authState, login.getStringExtra("_wx_scope") + " " + login.getStringExtra("_wx_state"));
        assertNotEquals(first, WXHelper.authState);
    }

    @Test
    public void shareSendsTextPictureAndPage() throws Exception {
        File picture = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 256 by 128: the IMG share expects the image at width 256 with a 64-wide thumbnail,
            // and the URL share a full 256-wide thumbnail.
            Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXHelper.share("TEXT", "SESSION", "", "hello", "", "");
        Intent text = sent();
        // putFields flattens message and media object into top-level extras; SESSION is scene 0,
        // TIMELINE 1.
        assertEquals("hello 0", text.getStringExtra("_wx_text") + " " + text.getIntExtra("_wx_scene", -1));
        WXHelper.share("IMG", "TIMELINE", "", "", picture.getPath(), "");
        Intent img = sent();
        assertEquals("1 256 64", img.getIntExtra("_wx_scene", -1) + " " + width(img, "imageData") + " " + width(img, "thumbData"));
        WXHelper.share("URL", "SESSION", "title", "about", picture.getPath(), "https://example.org/");
        Intent url = sent();
        assertEquals("https://example.org/ title about 256", url.getStringExtra("_wx_webpageUrl") + " "
                + url.getStringExtra("_wx_title") + " " + url.getStringExtra("_wx_description") + " " + width(url, "thumbData"));
    }

    @Test
    public void shareOfAMissingFile() {
        WXHelper.share("URL", "SESSION", "title", "about", "/no/such.png", "https://example.org/");
        // The URL share still goes out; putFields skips the null thumbData.
        assertFalse(sent().hasExtra("_wx_thumbData"));
        WXHelper.share("IMG", "SESSION", "", "", "/no/such.png", "");
        // An IMG share of a missing picture starts nothing.
        assertNull(sent());
    }

    @Test
    public void paySendsTheOrder() {
        // Expects appId and partnerId from initPlugin, the fixed Sign=WXPay, and the order id as
        // both extData and transaction; the last argument shows in none of these.
        WXHelper.pay("order-7", "prepay-7", "nonce", "1700000000", "signature", "ignored");
        Intent pay = sent();
        StringBuilder fields = new StringBuilder();
        for (String field : new String[] {"appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "packageValue", "sign", "extData", "transaction"}) {
            fields.append(pay.getStringExtra("_wx_" + field)).append(' ');
        }
        assertEquals("wx-app pay-id prepay-7 nonce 1700000000 Sign=WXPay signature order-7 order-7 ", fields.toString());
    }

    @Test
    public void loginAnswers() {
        WXHelper.sendAuthRequest();
        answer(WXEntryActivity.class, 1, 0, "_wx_state", WXHelper.authState, "_wx_code", "code-1");
        assertEquals("success  code-1", ShadowToast.getTextOfLatestToast());
        WXHelper.sendAuthRequest();
        // A state other than authState is reported as 3 unknown error, like -1.
        answer(WXEntryActivity.class, 1, 0, "_wx_state", "forged", "_wx_code", "code-2");
        answer(WXEntryActivity.class, 1, -2);
        answer(WXEntryActivity.class, 1, -4);
        // Mapping traced below: -2 gives 1 user cancel, -4 gives 2 user denied, -1 gives 3 unknown
        // error.
        answer(WXEntryActivity.class, 1, -1);
        assertReceived("nativeOnAuthCode 0 code-1", "nativeOnAuthCode 3 unknown error", "nativeOnAuthCode 1 user cancel",
                "nativeOnAuthCode 2 user denied", "nativeOnAuthCode 3 unknown error");
    }

    @Test
    public void payAnswers() {
        answer(WXPayEntryActivity.class, 5, 0, "_wx_extData", "order-7");
        answer(WXPayEntryActivity.class, 5, -1);
        answer(WXPayEntryActivity.class, 5, -2);
        answer(WXPayEntryActivity.class, 5, -3);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // Pay mapping: 0 keeps extData, -1 and -3 give 1 failed, -2 gives 2 cancel; each reply
        // raised one toast.
        assertReceived("nativePay 0 order-7", "nativePay 1 failed", "nativePay 2 cancel", "nativePay 1 failed");
    }

    @Test
    public void shareAnswers() {
        answer(WXEntryActivity.class, 2, 0, "_wx_transaction", "SHARE");
        assertReceived("nativeShare 0 shareResult");
        WXHelper.sendAuthRequest();
        // With transaction login, a type 2 reply is reported as a login cancel, not a share.
        answer(WXEntryActivity.class, 2, -2, "_wx_transaction", "login");
        assertReceived("nativeOnAuthCode 1 user cancel");
    }

    @Test
    public void everyEntryActivityHandsOnTheAnswer() {
        // The other package's entry activity passes -3 on unchanged.
        answer(com.lantatix.jdmj.wxapi.WXEntryActivity.class, 2, -3, "_wx_transaction", "SHARE");
        ActivityController<WXPayEntryActivity> pay = buildActivity(WXPayEntryActivity.class).setup();
        // No extras: the stub's handleIntent returns false and the activity stays open.
        assertFalse(pay.get().isFinishing());
        // A later reply via onNewIntent is handled and finishes it.
        pay.newIntent(new Intent().putExtra("_wx_type", 5).putExtra("_wx_errCode", 0).putExtra("_wx_extData", "order-8"));
        assertTrue(pay.get().isFinishing());
        assertReceived("nativeShare -3 shareResult", "nativePay 0 order-8");
    }

    @Test
    public void aRequestFromWeChatFinishesTheActivity() {
        // Type 4 is not 1, 2 or 5, so the stub passes it to onReq; the activity finishes with no
        // native callback.
        assertTrue(answer(WXEntryActivity.class, 4, 0).isFinishing());
        assertReceived();
    }
}
