/*
 * Sends a JSON object through the inherited request method, addressed by the API base URL from
 * a_13 followed by the GetURL constant's string, using a_13's timeout. It also keeps a helper
 * built from the same context for callers.
 */
package com.microquation.linkedme.android.a;

import android.content.Context;

import com.microquation.linkedme.android.util.h;
import com.microquation.linkedme.android.util.c.i;

import org.json.JSONObject;

public class GetUrlRequest
  extends e
{
  private h helper;

  public GetUrlRequest(Context context)
  {
    super(context);
    this.helper = new h(context);
  }

  public r request(JSONObject object)
  {
    return super.a(object, this.a_13.getAPIBaseUrl() + i.GetURL.a(), i.GetURL.a(), this.a_13.getTimeout());
  }

  public h getHelper()
  {
    return this.helper;
  }
}
