/*
 * Receives WeChat's replies to login, payment and share requests and hands each result to native
 * code. The activity takes the api object that WXHelper.initPlugin created and passes its
 * launching intent to it, and the api calls back onReq or onResp. onResp reads WXHelper's shared
 * authState and curOperatorType, reports through WXHelper's native methods and resets the
 * operation type. It then always finishes, so the activity lives for one callback only.
 */
package mireLor.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXHandlerActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Copied from WXHelper.api on each intent; null there means initPlugin never ran.
     */
    private IWXAPI api = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXHelper.api;
        // Without a registered api there is nothing to dispatch to, so the activity closes at
        // once.
        if (api == null) {
            finish();
            return;
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the reply now being handled.
        setIntent(intent);
        api = WXHelper.api;
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        int type = resp.getType();
        String result = "";
        // 1: auth, 5: pay, 2: send message (share)
        if(type == 1) {
            // The expected state is read and cleared first, so one login request accepts at most
            // one reply; a second reply meets null and is reported as an unknown error.
            String expectedState = WXHelper.authState;
            WXHelper.authState = null;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String state = ((SendAuth.Resp) resp).state;
                    // The returned state must equal the UUID that sendAuthRequest stored; any
                    // mismatch is reported as kUnkown and the code is not passed on.
                    if (expectedState == null || !expectedState.equals(state)) {
                        result = "unknown error";
                        WXHelper.nativeOnAuthCode(WXHelper.AuthError.kUnkown, result);
                        break;
                    }
                    // The toast text becomes "success  " followed by the code, while native code
                    // receives only the code.
                    result = "success";
                    result = result+ "  ";
                    String code = ((SendAuth.Resp) resp).code;
                    result = result+code;
                    WXHelper.nativeOnAuthCode(WXHelper.AuthError.kOk, code);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "user cancel";
                    WXHelper.nativeOnAuthCode(WXHelper.AuthError.kCancel, result);
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "user denied";
                    WXHelper.nativeOnAuthCode(WXHelper.AuthError.kDenied, result);
                    break;

                default:
                    result = "unknown error";
                    WXHelper.nativeOnAuthCode(WXHelper.AuthError.kUnkown, result);
                    break;
            }

            WXHelper.curOperatorType = WXHelper.OperatorType.kNone;
            Toast.makeText(this,result,Toast.LENGTH_LONG).show();
        }else if (type == 5) {

            PayResp payresp = (PayResp)resp;

            // ERR_COMM shares the default branch; ERR_USER_CANCEL, though listed after default,
            // still matches by value.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // extData here is the order id that WXHelper.pay placed in the request.
                    result = payresp.extData;
                    WXHelper.nativePay(WXHelper.PayError.kOk,result);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    result = "failed";
                    WXHelper.nativePay(WXHelper.PayError.kFailed,result);

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "cancel";
                    WXHelper.nativePay(WXHelper.PayError.kCancel,result);
                    break;
            }


            WXHelper.curOperatorType = WXHelper.OperatorType.kNone;
            Toast.makeText(this,result,Toast.LENGTH_LONG).show();

        }else if (type == 2){

            // A cancelled send reply that arrives while a login is marked pending is reported to
            // native code as a cancelled login.
            if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL && WXHelper.curOperatorType == WXHelper.OperatorType.kLogin)
            {
                result = "user cancel";

                WXHelper.curOperatorType = WXHelper.OperatorType.kNone;
                WXHelper.nativeOnAuthCode(WXHelper.AuthError.kCancel, result);

            }
            // Every share request built by WXHelper carries the transaction "SHARE", so this
            // routes share replies to nativeShare with WeChat's raw error code.
            if(resp.transaction.equals("SHARE")) {
                WXHelper.nativeShare(resp.errCode,"shareResult");
            }
        }
		// Finishing here covers every reply type, including ones not matched above.
		this.finish();
    }
}
