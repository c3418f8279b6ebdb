/* Stand-in for the LinkedME SDK's LMUniversalObject: generateShortUrl sends the properties through GetUrlRequest. */
package com.microquation.linkedme.android.indexing;

import android.content.Context;
import android.util.Log;

import com.microquation.linkedme.android.a.GetUrlRequest;
import com.microquation.linkedme.android.a.r;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import org.json.JSONObject;

public class LMUniversalObject {
	private String mTitle = "";

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * The listener is called at once, on the calling thread, with no server contacted, unlike
	 * LinkedME's asynchronous network request.
	 */
	public void generateShortUrl(Context context, LinkProperties properties, LMLinkCreateListener listener) {
		r res;
		try {
			JSONObject json = properties.toJSON();
			json.put("title", mTitle);
			res = new GetUrlRequest(context).request(json);
		} catch (Exception e) {
			res = new r(null, e.toString());
		}
		Log.i("LMUniversalObject", "generateShortUrl url=" + res.getUrl() + " error=" + res.getError());
		if (res.getUrl() != null)
			listener.onLinkCreate(res.getUrl(), null);
		else
			listener.onLinkCreate(null, new LMError(res.getError()));
	}
}
