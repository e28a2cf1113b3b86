/*
 * Checks utils, which AppActivity's onCreate initializes, against Robolectric shadows. It covers
 * the app folder and storage state, a device id built from three phone identifiers, browser and
 * installer intents, vibration and the clipboard. Storage is marked mounted before each activity
 * is built so that init can create the folder.
 */
package oblaza.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvonia.tfqw.AppActivity;

import java.io.File;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class utilsTest {
    private Activity app;

    @Before
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void initMakesTheAppFolderOnExternalStorage() {
        // The folder is the external root plus the package name, with a trailing slash.
        assertEquals(Environment.getExternalStorageDirectory() + "/com.talvonia.tfqw/", utils.getExternalStorageDirectory());
        assertTrue(new File(utils.getExternalStorageDirectory()).isDirectory());
        assertTrue(utils.isExternalStorageDirectoryAccessable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Read per call: once storage shows as removed it turns false.
        assertFalse(utils.isExternalStorageDirectoryAccessable());
    }

    @Test
    public void deviceIdComesFromAndroidIdDeviceIdAndSimSerial() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("device-id");
        shadowOf(tm).setSimSerialNumber("sim-serial");
        // Reproduced bit for bit: the most significant bits are the android id's hashCode,
        // sign-extended. The least are the device id's hash shifted left 32, OR'ed with the sim
        // serial's hash, which fills the upper 32 bits with ones when it is negative.
        assertEquals(new UUID("android-id".hashCode(), ((long) "device-id".hashCode() << 32) | "sim-serial".hashCode()).toString(),
                utils.getDeviceId());
    }

    @Test
    public void openExploreOpensTheBrowser() {
        utils.openExplore("https://example.org/");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/"), view.getData());
    }

    @Test
    public void vibrateVibratesInThePattern() {
        utils.vibrate(new long[] {0, 100, 50, 200}, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        // Repeat 1 means the pattern loops from index 1, as Vibrator defines it.
        assertEquals(1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void installAPKHandsTheFileToTheInstaller() {
        utils.installAPK("/sdcard/update.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        // The path becomes a file URI with the APK MIME type.
        assertEquals(Uri.parse("file:///sdcard/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Now starting an intent no activity resolves throws ActivityNotFoundException in
        // Robolectric; the test expects installAPK neither to throw nor to start anything.
        shadowOf(app.getApplication()).checkActivities(true);
        utils.installAPK("/sdcard/update.apk");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clipboardCopiesAndPastes() {
        // Runs the clipboard's AsyncTask work on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // no race with the paste's 100 ms wait
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", utils.getFromClipboard());
        utils.setToClipboard("room 8812");
        assertEquals("room 8812", utils.getFromClipboard());
    }
}
