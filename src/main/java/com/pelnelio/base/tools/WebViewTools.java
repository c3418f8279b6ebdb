/*
 * Manages two kinds of WebView over the activity content: one full-screen view for local pages,
 * and any number of positioned views kept by integer key. Creation, loading and keyed updates are
 * posted to the UI thread, and keyed calls without a key use key 0. A keyed view must be created
 * with displayWebViewEx before the URL, content, visibility or remove calls act on it. The back
 * key closes the local view page by page.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

public class WebViewTools {
	private static final String TAG = "WebViewTools";
	private Activity mActivity;
	/**
	 * Keyed views; they are only read and written inside runnables posted to the UI thread.
	 */
	private HashMap<Integer, WebView> mWebViews = new HashMap<Integer, WebView>();
	/**
	 * Full-screen view used by loadLocalUrl; null while closed.
	 */
	private WebView mLocalView = null;

	public WebViewTools(Activity activity) {
		mActivity = activity;
	}

	private WebView newWebView() {
		WebView view = new WebView(mActivity);
		// JavaScript is on, and a plain WebViewClient keeps link navigation inside this view
		// instead of handing it to an external browser.
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new WebViewClient());
		return view;
	}

	private static void destroy(WebView view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		view.destroy();
	}

	public void loadLocalUrl(final String fileName) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				String url = fileName.contains("://") ? fileName
						: fileName.startsWith("/") ? "file://" + fileName : "file:///android_asset/" + fileName;
				// The local view is created once and reused, so later calls only load a new page
				// into it.
				if (mLocalView == null) {
					mLocalView = newWebView();
					mActivity.addContentView(mLocalView, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}
				Log.i(TAG, "loadLocalUrl " + url);
				mLocalView.loadUrl(url);
			}
		});
	}

	public void displayWebViewEx(int x, int y, int w, int h) {
		displayWebViewEx(x, y, w, h, 0);
	}

	public void displayWebViewEx(final int x, final int y, final int w, final int h, final int key) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// x and y become margins from the top-left corner of the content area, and w and h
				// the size in pixels.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
				params.leftMargin = x;
				params.topMargin = y;
				WebView view = mWebViews.get(key);
				// The first call for a key creates and adds the view; later calls only move and
				// resize it.
				if (view == null) {
					view = newWebView();
					mWebViews.put(key, view);
					mActivity.addContentView(view, params);
				} else {
					view.setLayoutParams(params);
				}
				Log.i(TAG, "displayWebViewEx " + key + " " + x + "," + y + " " + w + "x" + h);
			}
		});
	}

	private interface Action {
		void run(WebView view);
	}

	/**
	 * Looks up the keyed view on the UI thread and runs the action only when it exists, so calls
	 * for unknown keys are logged and dropped.
	 */
	private void onView(final int key, final String name, final Action action) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				WebView view = mWebViews.get(key);
				Log.i(TAG, name + " key " + key + (view == null ? ": no web view" : ""));
				if (view != null)
					action.run(view);
			}
		});
	}

	public void updateWebViewExURL(String url) {
		updateWebViewExURL(url, 0);
	}

	public void updateWebViewExURL(final String url, int key) {
		onView(key, "updateWebViewExURL " + url, new Action() {
			public void run(WebView view) {
				view.loadUrl(url);
			}
		});
	}

	public void updateWebViewExContent(String html) {
		updateWebViewExContent(html, 0);
	}

	public void updateWebViewExContent(final String html, int key) {
		onView(key, "updateWebViewExContent", new Action() {
			public void run(WebView view) {
				view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		});
	}

	public void setWebViewExVisible(boolean visible) {
		setWebViewExVisible(visible, 0);
	}

	public void setWebViewExVisible(final boolean visible, int key) {
		onView(key, "setWebViewExVisible " + visible, new Action() {
			public void run(WebView view) {
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void removeWebViewEx() {
		removeWebViewEx(0);
	}

	public void removeWebViewEx(final int key) {
		onView(key, "removeWebViewEx", new Action() {
			public void run(WebView view) {
				// Dropping the map entry means a later displayWebViewEx with the same key builds a
				// fresh view.
				mWebViews.remove(key);
				destroy(view);
			}
		});
	}

	public boolean onWebViewKeyDown(int keyCode) {
		// Only the back key is taken, and only while the local view is attached; false lets the
		// caller handle the key normally.
		if (keyCode != KeyEvent.KEYCODE_BACK || mLocalView == null || mLocalView.getParent() == null)
			return false;
		// Back walks the page history first. Once no history is left, the view is closed, and true
		// still reports the key as consumed.
		if (mLocalView.canGoBack()) {
			mLocalView.goBack();
		} else {
			destroy(mLocalView);
			mLocalView = null;
		}
		return true;
	}
}
