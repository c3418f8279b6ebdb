/*
 * Runs HTTP downloads and multipart uploads on one background thread and reports each outcome to
 * Cocos2d-x native code as a message. addTask reads the request type from the JSON parameters and
 * queues either get or post on the executor. Both end by calling sendResultWithCode, which writes
 * the status and body into that same JSON object and posts it to the GL thread through
 * AndroidNDKHelper. Downloads flagged as resource downloads also send progress messages through
 * sendProgress while the body is read. The caller's parameter object is shared and mutated along
 * this whole path.
 */
package com.pelnelio.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager{

	/**
	 * These values of the "reqType" parameter select upload or in-memory download in addTask; any
	 * other value is only logged.
	 */
	public static final int kHttpRequestFileUpLoad = 4;
	public static final int kHttpRequestMemoryDownload = 3;
	
    public static final int RESULT_TYPE_REQUEST_SUCCSESS = 0;//请求成功
    public static final int RESULT_TYPE_REQUEST_FAIL = 1;//请求失败，服务器错误
    public static final int RESULT_TYPE_REQUEST_TIMEOUT = 2;//请求超时

    private Cocos2dxActivity mActivity;
    
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Core and maximum size are both one, so queued requests run one at a time in submission
     * order.
     */
    private final static int COUNT_HTTP_THREAD = 1;
    private final static int MAX_COUNT_HTTP_THREAD = 1;
    
    @SuppressLint("NewApi") 
	public HttpManager(Cocos2dxActivity activity){
    	mActivity = activity;

    	// allowCoreThreadTimeOut exists only from API level 9, so older devices build the same
    	// pool without it and keep the idle thread alive.
    	if(Build.VERSION.SDK_INT > 8){
	    	// At most 20 tasks wait in the queue; when it is full, DiscardOldestPolicy drops the
	    	// oldest waiting task, and that request never gets a response message.
	    	threadPoolExecutor=new ThreadPoolExecutor(COUNT_HTTP_THREAD, MAX_COUNT_HTTP_THREAD, 
	    			60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20), 
	        		new ThreadPoolExecutor.DiscardOldestPolicy());
	    	// Lets the single worker thread exit after 60 seconds with no work; a new one is
	    	// started for the next task.
	    	threadPoolExecutor.allowCoreThreadTimeOut(true);
    	}else{
    		threadPoolExecutor=new ThreadPoolExecutor(COUNT_HTTP_THREAD, MAX_COUNT_HTTP_THREAD, 
    				60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20), 
    				new ThreadPoolExecutor.DiscardOldestPolicy());
    	}
    }
  
    public void install(Context context) {
	}
    
    /**
     * @param prms
     *            request parameters; "reqType" selects download (3) or upload (4), "url" is the target
     */
    public void addTask(JSONObject prms) {
    	// optInt yields 0 when the key is absent, so such a request takes the unknown-type branch.
    	int reqType = prms.optInt("reqType");
    	String strurl = prms.optString("url");
    	// The runnable keeps this very object, and the response keys are later written into it.
    	final JSONObject theJsonData = prms;
    	// A missing or non-numeric reqType reads as 0 and falls to the unknown type below.
    	if(reqType == kHttpRequestMemoryDownload){
        	threadPoolExecutor.execute(new Runnable(){
    			@Override
    			public void run() {
    				get(strurl, theJsonData);
    			}
    		}); 		
    	}else if(reqType == kHttpRequestFileUpLoad){
    		threadPoolExecutor.execute(new Runnable(){
    			@Override
    			public void run() {
    				post(strurl, theJsonData);
    			}
    		});
    	}else{
    		System.out.println("Don't know what's the type of this !!!  Error !!!!!!!!!!!!!!!!");
    	}
    }
    
    
    
    
    private void post(String requestUrl, JSONObject prms) {
    	// A missing key gives an empty string, and splitting that yields a single empty name,
    	// which the length checks below skip.
    	String postPropertyNames = prms.optString("postPropertyNames");
    	String postFileNames = prms.optString("postFileNames");
    	
        // A new client is created for each upload, and the finally block shuts its connection
        // manager down.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(requestUrl);
        
        MultipartEntity reqEntity = new MultipartEntity();
        

        try {
        	int i = 0;
        	//------属性------
        	String[] nameAry = postPropertyNames.split(",");
        	// For example, with postPropertyNames "uid,token", uid "7" and token "", only a text
        	// part named uid is added, because empty values are skipped.
        	for(i = 0; i < nameAry.length; i ++){
        		if(nameAry[i].length() > 0){
        			String propertyValue = prms.optString(nameAry[i]);
        			if(propertyValue.length() > 0){
                    	reqEntity.addPart(nameAry[i], new StringBody(propertyValue, Charset.forName("UTF-8")));
        			}
        		}    		
        	}
        	//------文件------
        	String[] filenameAry = postFileNames.split(",");
        	for(i = 0; i < filenameAry.length; i ++){
        		if(filenameAry[i].length() > 0){
        			String propertyValue = prms.optString(filenameAry[i]);
        			if(propertyValue.length() > 0){
		                // The parameter value is used as a file path; a missing file makes the
		                // request throw and end in the catch below.
		                FileBody bin = new FileBody(new File(propertyValue));
		                reqEntity.addPart(filenameAry[i], bin);
        			}        			
        		}        		
        	}
        	
            httppost.setEntity(reqEntity);
            Log.v("req url", "" + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            // Only status 200 reads the body; any other status, even another 2xx, is reported with
            // a fixed failure text and no body.
            if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
    			String strResult = EntityUtils.toString(response.getEntity());
    			sendResultWithCode(prms, response.getStatusLine().getStatusCode(), "", strResult);
            }else{
            	sendResultWithCode(prms, response.getStatusLine().getStatusCode(), "", "failed to request . search this in HttpManager.java");
            }
        }catch (Exception e) {
            e.printStackTrace();  
            // Every exception, whether from a bad file, the network or the body read, is reported
            // with code 444 and the same failure text.
            sendResultWithCode(prms, 444, "", "failed to request . search this in HttpManager.java");
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
	}

    /**
     * Overwrites any file at path with the whole array; the stream is closed even when the write
     * fails, and the IOException goes to the caller.
     */
    public void createFile(String path, byte[] content) throws IOException{
	    FileOutputStream fos = new FileOutputStream(path);
	    try {
	        fos.write(content);
	    } finally {
	        fos.close();
	    }
	}
    
    // http binary get
    private void get(String requestUrl, JSONObject prms) {
        // Every outcome of the download, whether success, HTTP error or exception, is reported
        // through sendResultWithCode.
        InputStream responseIn = null;
    	HttpURLConnection urlConnection = null;
        boolean bResourceDownloader = false;
        
        // Any non-empty value for isResourceDownloader turns on progress messages and sends the
        // result under the resource downloader message name.
        String strReqType = prms.optString("isResourceDownloader");
        if(strReqType !=null && strReqType.length() > 0){
        	bResourceDownloader = true;
        }
        
    	try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 20 seconds; a timeout surfaces as an
            // IOException and is reported with code 444.
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            // Because gzip is requested explicitly here, the body is decompressed below when the
            // server marks it as gzip.
            urlConnection.addRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setDoInput(true);
            
            Log.v("HttpManagerl", "(max thread count = " + COUNT_HTTP_THREAD + ")begin connect url = " + requestUrl);
            urlConnection.connect();
            int code = urlConnection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                int contentlength = urlConnection.getContentLength();
                
                responseIn = urlConnection.getInputStream();
                if (responseIn != null) {

                    String encoding = urlConnection.getHeaderField("Content-Encoding");

                    if ("gzip".equals(encoding)) {
                        responseIn = new MultiMemberGZIPInputStream(responseIn);
                        // the length is of the compressed body, so the unzipped total is unknown
                        contentlength = -1;
                    }

                    byte[] tmpBuffer = new byte[1024];
                    int len = 0;
                    // per100K counts bytes since the last report, and bytesRead grows only when a
                    // report is sent. If every read returns 1024 bytes, the first report comes
                    // after 101 reads at 103424 bytes; bytes read after the last report are never
                    // sent as progress.
                    int per100K = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int bytesRead = 0;
                    while ((len = responseIn.read(tmpBuffer)) != -1) {
						per100K += len;
                        baos.write(tmpBuffer, 0, len);
                        
                        // report progress roughly every 100 KB for resource downloads
                        if(per100K > 102400 && bResourceDownloader){
                        	bytesRead += per100K;
                        	sendProgress(prms, bytesRead, contentlength);
                        	per100K = 0;
                        }
                    }
                    baos.flush();

                    // The whole body is held in memory before it is saved or encoded.
                    byte[] buffer = baos.toByteArray();
					String encoderedMembuffer = "";
					String encoderedMembufferA = "";
					
					// A non-string value here fails the cast, and the general catch reports it as
					// code 444.
					String theLocalSavePath = (String)prms.opt("localSavePath");
					
					if(theLocalSavePath != null && theLocalSavePath.length() > 0){
						// When the body is saved to a file, the result message carries an empty
						// content string.
						createFile(theLocalSavePath, buffer);
					}else{
						if (buffer.length > 0) {
							// NO_PADDING leaves out the trailing '=' characters of the Base64
							// text.
							encoderedMembuffer = Base64.encodeToString(buffer,
									Base64.NO_PADDING);
							// Line separators inside the Base64 output are removed before the
							// string is sent to native code.
							encoderedMembufferA = encoderedMembuffer.replaceAll(System.getProperty("line.separator"), "");
						}
					}
                    
                    sendResultWithCode(prms, code, encoderedMembufferA, "");
                    flush();

                } else {
                	// A 200 response with no input stream is reported with its code but no
                	// content.
                	sendResultWithCode(prms, code, "", "");
                }
            }else{
            	// Non-200 status codes are passed through unchanged, with no body.
            	sendResultWithCode(prms, code, "", "");
            }
            
        } catch (UnknownHostException e) {
        	e.printStackTrace();
        	sendResultWithCode(prms, 444, "", "");
        } catch (IOException e) {
        	e.printStackTrace();
        	sendResultWithCode(prms, 444, "", "");
        } catch (Exception e) {
        	e.printStackTrace();
        	sendResultWithCode(prms, 444, "", "");
        } finally {
            // The stream is closed and the connection dropped on every path, including after
            // errors.
            if (responseIn != null) {
                try {
                    responseIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Writes responseCode, MemberBufferStr and ResponseData into the caller's own parameter
     * object, so the original request keys travel back with the result.
     */
    public void sendResultWithCode(JSONObject parm, final int responseCode, final String responsedBase64Contnet,
    		final String responsedData){
    	Log.v("ResourceDownloader", " sendResultWithCode ");
    	boolean bResourceDownloader = false;
		try {
			parm.put("responseCode", responseCode);
			parm.put("MemberBufferStr", responsedBase64Contnet);
			parm.put("ResponseData", responsedData);
	        String strReqType = parm.optString("isResourceDownloader");
	        if(strReqType !=null && strReqType.length() > 0){
	      	  bResourceDownloader = true;
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        final boolean bResourceDownloaderT = bResourceDownloader;
		// Posting through runOnGLThread makes the native handler run on the Cocos2d-x GL thread
		// instead of the HTTP worker thread.
		mActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
            	if(bResourceDownloaderT){
                	Log.v("ResourceDownloader", " Start Send NDK ");
                	// The shared object is sent here without a copy, unlike in sendProgress.
                	AndroidNDKHelper.SendMessageWithParameters("native_resourceDownloader_response", parm);
                	Log.v("ResourceDownloader", " End Send NDK ");
            	}else{
            		AndroidNDKHelper.SendMessageWithParameters("native_http_response", parm);
            	}
            }
    	});
    }
    
    /**
     * Writes size and total into the shared parameters and then sends a copy made by a JSON text
     * round trip. Later progress updates on the worker thread therefore cannot change a message
     * that is still waiting for the GL thread. The keys stay in the original object, so they also
     * appear in the final result; if the copy fails, the shared object itself is sent.
     */
    public void sendProgress(JSONObject parm, final int size, final int total){
    	JSONObject progress = parm;
    	try {
			parm.put("size", size);
			parm.put("total", total);
			progress = new JSONObject(parm.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	final JSONObject progressT = progress;
		mActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
            	Log.v("ResourceDownloader", " Start Send NDK ");
            	AndroidNDKHelper.SendMessageWithParameters("native_resourceDownloader_progress", progressT);
            	Log.v("ResourceDownloader", " End Send NDK ");
            }
    	});
    }
    
    /**
     * shutdown lets tasks already queued finish; tasks added afterwards are silently discarded by
     * DiscardOldestPolicy.
     */
    public void destroy(){
    	if(threadPoolExecutor != null){
    		threadPoolExecutor.shutdown();
    	}
    }
    
	public static void close()  {
	}

	private static void flush() {
	}
}
