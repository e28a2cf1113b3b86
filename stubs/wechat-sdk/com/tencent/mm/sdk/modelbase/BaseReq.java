// WeChat SDK stand-in (stubs/): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1 login, 2 share, 5 pay. */
    public abstract int getType();
}
