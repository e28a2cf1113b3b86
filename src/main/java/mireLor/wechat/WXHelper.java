/*
 * Drives WeChat login, sharing and payment from the host app and keeps the state that the reply
 * activity reads. Callers must first call init with the host activity, then initPlugin, which
 * builds and registers the static api; every request method uses that api and throws if it is
 * still null. sendAuthRequest and pay set curOperatorType, and login also stores a fresh state
 * string; WXHandlerActivity later checks and resets both and reports outcomes through the three
 * native methods. The share helpers load images from disk, shrink a thumbnail and tag each request
 * with the transaction "SHARE".
 */
package mireLor.wechat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class WXHelper {

    public static String TAG = "cocos2d-x debug info";

    /**
     * Values held in curOperatorType; the handler resets it to kNone after a login or pay reply.
     */
    public class OperatorType{
        public static final int kNone = 0;
        public static final int kLogin = 1;
        public static final int kPay = 2;
    };
    /**
     * Codes passed as the first argument of nativeOnAuthCode.
     */
    public class AuthError{
        public static final int kOk=0;
        public static final int kCancel = 1;
        public static final int kDenied = 2;
        public static final int kUnkown = 3;
    };
    /**
     * Codes passed as the first argument of nativePay.
     */
    public class PayError{
        public static final int kOk=0;
        public static final int kFailed = 1;
        public static final int kCancel = 2;
    };

    /**
     * Set by init and used as the context for createWXAPI and for asset loading, so init must run
     * before initPlugin.
     */
    private static Activity activity = null;
    private static String app_id="";
    private static String app_sec="";
    private static String app_payid="";

    /**
     * Shared with WXHandlerActivity, which closes itself while this is still null.
     */
    public static IWXAPI api = null;
    public static int curOperatorType = 0;
    /**
     * Random state of the pending login; the handler clears it when any login reply arrives and
     * compares the reply's state against it.
     */
    static String authState = null;

    public static void init(Activity host)
    {
        activity = host;
    }

	/**
	 * Implemented in the loaded native library and called by WXHandlerActivity to report each
	 * outcome.
	 */
	public native static void nativeOnAuthCode(int err,String code);
    public native static void nativePay(int err,String extData);
    public native static void nativeShare(int errCode,String msg);

    public static void initPlugin(String appid,String appsec,String payid)
    {
        app_id = appid;
        app_sec = appsec;
        app_payid =payid;

        // The app id is registered with WeChat right after the api is created, before any request
        // is sent.
        api = WXAPIFactory.createWXAPI(activity, app_id);
        api.registerApp(app_id);
    }

    public static void sendAuthRequest()
    {
        curOperatorType = OperatorType.kLogin;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new UUID for each request, so a reply carrying an older state fails the check in the
        // handler.
        authState = UUID.randomUUID().toString();
        req.state = authState;
        api.sendReq(req);
    }

    public static void share(String shareContentType,String wxType,String title,String msg,String img,String url)
    {
        // Any wxType other than "TIMELINE" sends to a chat session.
        boolean isTimeLine = wxType.equals("TIMELINE");


       Log.e(TAG,shareContentType +" " + wxType + " "+msg + isTimeLine+ " " + shareContentType.equals("TEXT"));
        // Content types other than TEXT, IMG and URL send nothing.
        if(shareContentType.equals("TEXT"))
        {
            Log.e(TAG,"share text");
            shareText(isTimeLine,msg);
        }
        else  if(shareContentType.equals("IMG"))
        {
            shareImg(isTimeLine,img);
        }
        else  if(shareContentType.equals("URL"))
        {
            shareUrl(isTimeLine,title,msg,url,img);
        }


    }

    private static String buildTransaction(final String type){
        // The fixed value is what WXHandlerActivity compares against to recognise share replies.
        return "SHARE";
    }

    private static void shareText(boolean bToTimeLine,String msg){
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = msg;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg1 = new WXMediaMessage();
        msg1.mediaObject = textObj;
        msg1.description = msg;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg1;
        req.scene = bToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
       api.sendReq(req);
    }
	// 使用Android底层接口 根据path 获取Bitmap
    private static Bitmap getImageFromDisk(String path){

        Bitmap image = null;
        // The whole file is buffered in memory and then decoded; a missing file leaves null
        // through the catch, and undecodable data makes decodeStream return null.
        try {
            FileInputStream fs = new FileInputStream(path);

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while( -1 != (len = fs.read(buffer)))
            {

                outstream.write(buffer, 0, len);
            }

            fs.close();

            InputStream is = new ByteArrayInputStream(outstream.toByteArray());
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Log.d(TAG, "getImageFromDiskError");
            e.printStackTrace();
        }

        return image;

    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // When needRecycle is true the bitmap must not be used after this call.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void shareImg(boolean bToTimeLine, String path) {

        Bitmap image = getImageFromDisk(path);
        // Without a readable image the share is dropped, and only a log line records it.
        if(image == null){
            Log.d(TAG, "shareImg Failed, getImageFromDisk is null");
            return;
        }
        else{
            Log.d(TAG, String.format("Width:%d Height:%d", image.getWidth(), image.getHeight()));
        }


        WXImageObject imgObj = new WXImageObject(image);

        WXMediaMessage msg1 = new WXMediaMessage();
        msg1.mediaObject = imgObj;



        final int THUMB_SIZE = 64;
        int w = image.getWidth();
        int h = image.getHeight();
        // The thumbnail is 64 wide and keeps the source's aspect ratio: a 1280x720 image gives
        // scale 0.5625 and a height of 36.
        float scale = h / (float)w;

        int scaledHeight = (int)(THUMB_SIZE * scale);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(image, THUMB_SIZE, scaledHeight, true);
        image.recycle();
        // The thumbnail is recycled inside bmpToByteArray once its PNG bytes are taken.
        msg1.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg1;

        req.scene = bToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

        Log.d(TAG, "Call shareImg over");
    }


    // 获取Assets图片
    private static Bitmap getImageFromAssetsFile(String fileName){
        Bitmap image = null;
        // Needs init to have run, since activity starts null; an IOException leaves the result
        // null.
        AssetManager am = activity.getResources().getAssets();
        try {
            InputStream is = am .open( fileName);

            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;

    }

    private static void shareUrl(boolean bToTimeLine,String title, String content, String url,String thumb){

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        Log.d(TAG, "Call shareUrl");

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = content;
        // The thumbnail path is read from disk, not from assets; a null bitmap is only logged
        // before being passed on.
        Bitmap bitmap = getImageFromDisk(thumb);
        if(bitmap == null){
            Log.d(TAG, "Call shareUrl Bitmap is null:");
        }
        else{
            Log.d(TAG, "Call shareUrl Bitmap is not null:");
        }
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = bToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

       api.sendReq(req);
    }

    public static void pay(
            String orderid,
            String prepayid,
            String nonceStr,
            String timeStamp,
            String sign,
            String extData
    )
    {
        // Marked before sending so the handler knows a payment is pending; it resets to kNone on
        // the pay reply.
        curOperatorType = OperatorType.kPay;

        PayReq req = new PayReq();

        req.appId = app_id;
        // partnerId comes from the payid given to initPlugin, and packageValue is fixed.
        req.partnerId = app_payid;
        req.prepayId = prepayid;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        // The order id fills both extData and transaction, so it returns in PayResp.extData and
        // reaches nativePay on success.
        req.extData = orderid;
        req.transaction = orderid;

        api.sendReq(req);
    }

    public static boolean isAppInstanled()
    {
        // Throws if called before initPlugin, since api starts null.
        return api.isWXAppInstalled();
    }





}
