/*
 * Stand-in for the game's native (C++) side, which receives WXHelper's three JNI callbacks: a Robolectric shadow,
 * registered in src/test/resources/robolectric.properties, that logs each callback and records it in received as
 * "<callback> <code> <text>". Robolectric does not reset it: clear received where a run begins.
 */
package mireLor.wechat;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(WXHelper.class)
public class ShadowWXHelper {
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void nativeOnAuthCode(int err, String code) {
        receive("nativeOnAuthCode " + err + " " + code);
    }

    @Implementation
    protected static void nativePay(int err, String extData) {
        receive("nativePay " + err + " " + extData);
    }

    @Implementation
    protected static void nativeShare(int errCode, String msg) {
        receive("nativeShare " + errCode + " " + msg);
    }

    private static void receive(String callback) {
        Log.i(WXHelper.TAG, "native side received " + callback);
        received.add(callback);
    }
}
