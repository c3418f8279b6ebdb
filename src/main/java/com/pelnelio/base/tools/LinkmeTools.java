/*
 * Creates a LinkedME short share link that carries an invite code and a scene tag, then returns it
 * to native code. share reads both values from the JSON, attaches them as the sceneParam and
 * sceneTag control parameters, and asks the SDK to generate the URL asynchronously. Only the
 * listener callback sends the LinkmeToolsshare message.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import org.json.JSONObject;

public class LinkmeTools
{
    private Activity m_AppActivity = null;
    public LinkmeTools(Activity appActivity)
    {
        m_AppActivity = appActivity;
    }

    public void share (JSONObject json)
    {

      	if (json == null) 
    	{
    		Log.e("LinkmeTools ", " share is null ");
    		return;
    	}
    	
        // optString gives an empty string for a missing key, so absent values still reach the link
        // as empty parameters.
        String inivteCode = json.optString("inivteCode");
        String nScentTag = json.optString("nScentTag");

        LinkProperties properties = new LinkProperties();
        properties.setChannel("");
        properties.setFeature("Share");
        properties.addTag("LinkedME");
        properties.addTag("Demo");
        properties.setStage("Live");
        properties.setH5Url("https://linkedme.cc/h5/feature");
        properties.addControlParameter("sceneParam", inivteCode);
        properties.addControlParameter("sceneTag", nScentTag);

        LMUniversalObject universalObject = new LMUniversalObject();
        universalObject.setTitle("Demo");
        universalObject.generateShortUrl(m_AppActivity, properties, new LMLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, LMError error) {
                // On failure only a console line is printed, so native code gets no reply for that
                // request.
                if (error == null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("url", url);

                        AndroidNDKHelper.SendMessageWithParameters("LinkmeToolsshare", obj, m_AppActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("创建失败！失败原因：" + error.getMessage());
                }

            }
        });

    }
}
