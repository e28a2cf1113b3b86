/*
 * Stand-in for the WeChat SDK (stubs/wechat-sdk), own code written from this project's callers. It talks to
 * WeChat (package com.tencent.mm) through intents, each field an extra named _wx_ and the field's name:
 * - registerApp sends WeChat the broadcast com.tencent.mm.sdk.REGISTER_APP, sendReq starts it with
 *   com.tencent.mm.sdk.SEND_REQ; both carry _wx_callerAppId and _wx_callerPackage. A request adds _wx_type
 *   (1 login, 2 share, 5 pay) and the public fields of the request, its message and media object (_wx_transaction,
 *   _wx_scope, _wx_state, _wx_scene, _wx_title, _wx_text, _wx_imageData, _wx_prepayId, _wx_sign, ...).
 * - handleIntent reads WeChat's answer: _wx_type and _wx_errCode (ints), _wx_transaction, and _wx_code, _wx_state
 *   (login) or _wx_extData (pay). Another type is a request from WeChat; without _wx_type it is not WeChat's.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";
    private static final String EXTRA = "_wx_";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * Only checks that com.tencent.mm is present; the SDK also validates WeChat's signature.
         */
        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            this.appId = appId;
            context.sendBroadcast(toWeChat("com.tencent.mm.sdk.REGISTER_APP"));
            return true;
        }

        /**
         * No checkArgs call here: the SDK's sendReq returns false for a request whose checkArgs
         * fails.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = toWeChat("com.tencent.mm.sdk.SEND_REQ").putExtra(EXTRA + "type", req.getType());
            putFields(intent, req);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(EXTRA + "type")) {
                return false;
            }
            final int type = extras.getInt(EXTRA + "type");
            BaseResp resp = type == 1 ? new SendAuth.Resp()
                    : type == 2 ? new SendMessageToWX.Resp()
                    : type == 5 ? new PayResp() : null;
            if (resp == null) {
                BaseReq req = new BaseReq() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                setFields(req, extras);
                handler.onReq(req);
            } else {
                setFields(resp, extras);
                handler.onResp(resp);
            }
            return true;
        }

        private Intent toWeChat(String action) {
            return new Intent(action).setPackage(WECHAT)
                    .putExtra(EXTRA + "callerAppId", appId)
                    .putExtra(EXTRA + "callerPackage", context.getPackageName());
        }

        private static void putFields(Intent intent, Object object) {
            try {
                for (Field field : object.getClass().getFields()) {
                    Object value = field.get(object);
                    String name = EXTRA + field.getName();
                    if (Modifier.isStatic(field.getModifiers()) || value == null) {
                        continue;
                    } else if (value instanceof String) {
                        intent.putExtra(name, (String) value);
                    } else if (value instanceof Integer) {
                        intent.putExtra(name, (int) (Integer) value);
                    } else if (value instanceof byte[]) {
                        intent.putExtra(name, (byte[]) value);
                    } else {
                        putFields(intent, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void setFields(Object object, Bundle extras) {
            try {
                for (Field field : object.getClass().getFields()) {
                    if (extras.containsKey(EXTRA + field.getName())) {
                        field.set(object, extras.get(EXTRA + field.getName()));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
