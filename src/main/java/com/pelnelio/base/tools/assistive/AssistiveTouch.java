/*
 * Shows a floating "消息" button at the right edge, vertically centred, whose click toggles a popup
 * with the latest message text. onCreate builds the button; visibility, pause, resume, destroy and
 * text updates are posted to the UI thread and do nothing before onCreate. mVisibility remembers
 * what the native side asked for, so resume restores that rather than forcing the button visible.
 */
package com.pelnelio.base.tools.assistive;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnelio.base.AppActivity;

public class AssistiveTouch {
	private static final String TAG = "AssistiveTouch";
	private AppActivity mActivity;
	private Button mButton;
	private PopupWindow mPopup;
	private TextView mTextView;
	/**
	 * Text shown in the next popup; updatePopupWindow replaces it.
	 */
	private String mText = "暂无消息";
	/**
	 * Last requested visibility; onPause hides the button without changing this value.
	 */
	private int mVisibility = View.VISIBLE;

	public void onCreate(AppActivity activity) {
		mActivity = activity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mButton = new Button(mActivity);
				mButton.setText("消息");
				mButton.setBackgroundColor(Color.argb(200, 60, 120, 200));
				mButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A second click on an open popup closes it; otherwise each click builds a
						// new TextView and PopupWindow anchored below the button.
						if (mPopup != null && mPopup.isShowing()) {
							mPopup.dismiss();
							return;
						}
						mTextView = new TextView(mActivity);
						mTextView.setText(mText);
						mTextView.setBackgroundColor(Color.WHITE);
						mTextView.setTextColor(Color.BLACK);
						mTextView.setPadding(20, 20, 20, 20);
						mPopup = new PopupWindow(mTextView, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						mPopup.showAsDropDown(mButton);
					}
				});
				mActivity.addContentView(mButton, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL));
				Log.i(TAG, "onCreate: button shown");
			}
		});
	}

	/**
	 * Before onCreate sets mActivity, runnables are dropped rather than queued.
	 */
	private void run(Runnable r) {
		if (mActivity != null)
			mActivity.runOnUiThread(r);
	}

	private void dismissPopup() {
		if (mPopup != null && mPopup.isShowing())
			mPopup.dismiss();
		mPopup = null;
	}

	private void show(int visibility) {
		// Before the button exists, or after onDestroy, visibility changes are ignored.
		if (mButton == null)
			return;
		mButton.setVisibility(visibility);
		// Hiding the button also closes its popup, so no popup stays open without its anchor.
		if (visibility != View.VISIBLE)
			dismissPopup();
	}

	public void onVisible(final int visible) {
		run(new Runnable() {
			public void run() {
				Log.i(TAG, "onVisible " + visible);
				// 1 means visible; every other value, 0 or 2 alike, hides the button.
				mVisibility = visible == 1 ? View.VISIBLE : View.GONE;
				show(mVisibility);
			}
		});
	}

	public void onPause() {
		run(new Runnable() {
			public void run() {
				show(View.GONE);
			}
		});
	}

	public void onResume() {
		run(new Runnable() {
			public void run() {
				show(mVisibility);
			}
		});
	}

	public void onDestroy() {
		run(new Runnable() {
			public void run() {
				dismissPopup();
				if (mButton != null && mButton.getParent() != null)
					((ViewGroup) mButton.getParent()).removeView(mButton);
				mButton = null;
			}
		});
	}

	public void updatePopupWindow(final String text) {
		run(new Runnable() {
			public void run() {
				Log.i(TAG, "updatePopupWindow " + text);
				mText = text;
				// A closed popup picks up the new text through mText the next time it opens.
				if (mPopup != null && mPopup.isShowing())
					mTextView.setText(text);
			}
		});
	}
}
