// WeChat SDK stand-in (stubs/): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
