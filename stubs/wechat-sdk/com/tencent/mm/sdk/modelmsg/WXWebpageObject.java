// WeChat SDK stand-in (stubs/): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
