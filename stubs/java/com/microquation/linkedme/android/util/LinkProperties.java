/* Stand-in for the LinkedME SDK's link properties: kept and turned into the posted JSON. */
package com.microquation.linkedme.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkProperties {
	private JSONObject mJson = new JSONObject();
	private JSONArray mTags = new JSONArray();
	private JSONObject mParams = new JSONObject();

	public void setChannel(String channel) { put("channel", channel); }
	public void setFeature(String feature) { put("feature", feature); }
	public void addTag(String tag) { mTags.put(tag); }
	public void setStage(String stage) { put("stage", stage); }
	public void setH5Url(String url) { put("h5_url", url); }

	public void addControlParameter(String key, String value) {
		try {
			mParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void put(String key, String value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The properties as posted: these keys plus "tags" and "params". */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject(mJson.toString());
		json.put("tags", mTags);
		json.put("params", mParams);
		return json;
	}
}
