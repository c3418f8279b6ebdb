/* Stand-in for the WeChat SDK's WXImageObject: a shared image, kept as PNG bytes (the caller recycles the bitmap). */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		imageData = WXMediaMessage.png(bmp);
	}
}
