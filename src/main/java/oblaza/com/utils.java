/*
 * Gives native game code static access to device services through a Context stored by init. init
 * must run first: it records the context and prepares a per-package folder on external storage,
 * which getExternalStorageDirectory then returns. The other methods read the device identity, open
 * URLs and APK installers, vibrate, and read or write the clipboard on AsyncTask worker threads,
 * logging most failures instead of throwing them.
 */
package oblaza.com;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class utils
{
	static public String TAG = "cocos2d-x debug info";
	static public Context s_context=null;
	static public String s_ExternalStorageDirectory = "";

	 public static void init(Context context)
	 {
		s_context = context;
		ApplicationInfo info = s_context.getApplicationInfo();			
		// The path is the external storage root plus the package name and a slash; mkdir creates
		// only that last folder, and its result is not checked.
		s_ExternalStorageDirectory = Environment.getExternalStorageDirectory()+"/"+info.packageName+"/";
		File fileName = new File(s_ExternalStorageDirectory);
        if (!fileName.exists()) {
            fileName.mkdir();
        }		
	 }

	 public static String getDeviceId() {
	    final TelephonyManager tm = (TelephonyManager) s_context.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice, tmSerial, androidId;
	    // Concatenating with "" turns a null from any source into the text "null", so hashing
	    // never sees null.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(s_context.getContentResolver(),
	              android.provider.Settings.Secure.ANDROID_ID);

	    // The Android ID hash forms the high 64 bits and the low 64 bits combine the device id and
	    // SIM serial hashes, so the same inputs always give the same UUID.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	}
    

    static public void openExplore(String url)
    {
		 Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// s_context must be set by init; the URL is opened by whatever app handles ACTION_VIEW for
		// it.
		s_context.startActivity(it); // 启动浏览器  
    }

    static public void vibrate(long[] pattern,int repeat)
    {
    	Vibrator vibrator = (Vibrator)s_context.getSystemService(Context.VIBRATOR_SERVICE);
    	// pattern alternates off and on durations in milliseconds; repeat is the index to loop
    	// from, or -1 for a single pass.
    	vibrator.vibrate(pattern, repeat);
    }
	
	static public void installAPK(String apkPath)
	{
		Intent install = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a context that is not an activity.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.parse("file://" + apkPath),"application/vnd.android.package-archive");
		try {
			s_context.startActivity(install);
		}catch (Exception e)
		{
			Log.e("installapk",e.toString());
		}
	}
	static public String getExternalStorageDirectory()
	{		
		return s_ExternalStorageDirectory;
	}
	
	static public boolean isExternalStorageDirectoryAccessable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	static public void setToClipboard(String text)
	{
		try
		{
			AsyncTask<String, String, Void> task = new AsyncTask<String, String, Void>()
			{
				protected Void doInBackground(String... params)
				{
					try {
						// Looper.prepare throws on a pool thread that already has a looper from an
						// earlier call; that exception is ignored.
						Looper.prepare();
					} catch (Exception e) {
					}
					try
					{

						String text = params[0];
				
						ClipboardManager  clipboard = (ClipboardManager)s_context.getSystemService(Context.CLIPBOARD_SERVICE);

				

						ClipData  clip = ClipData.newPlainText("paste", text);
	

						clipboard.setPrimaryClip(clip);

					} catch (Exception e) {
						Log.e(TAG, "setToClipboard error" + e.toString());
					}
					return null;
				}
			};
			// Returns immediately; the clipboard is written later on a worker thread.
			task.execute(new String[]{text});
		} catch (Exception e) {
			Log.e(TAG, "setToClipboard error" + e.toString());
		}
	}

	static public String getFromClipboard()
	{

		String value = "";

		try {
			AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>()
			{
				protected String doInBackground(Void... params)
				{
					try {
						Looper.prepare();
					} catch (Exception e) {
					}
					String value = "";
					try
					{

						ClipboardManager  clipboard = (ClipboardManager)s_context.getSystemService(Context.CLIPBOARD_SERVICE);
						// An empty clipboard makes getPrimaryClip return null; the resulting
						// exception is caught and the empty string is kept.
						ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
						value = item.getText() != null ? item.getText().toString() : null;

						if(value == null)
						{
							value = "";
						}

					}catch(Exception e){
						Log.e(TAG,"getFromClipboard error"+e.toString());
					}
					return value;

				}
			};
			task.execute(new Void[]{

			});
			// Blocks the caller for at most 100 ms; a timeout or failure is logged and the method
			// returns the empty string.
			value = task.get(100L, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.e(TAG, "getFromClipboard error" + e.toString());
		}


		
		return value;
	}
}
