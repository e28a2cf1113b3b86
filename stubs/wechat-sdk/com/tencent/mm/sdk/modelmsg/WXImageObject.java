// WeChat SDK stand-in (stubs/): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    /** Takes the picture's PNG bytes at once: the caller may recycle the bitmap afterwards. */
    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.toPng(bitmap);
    }
}
