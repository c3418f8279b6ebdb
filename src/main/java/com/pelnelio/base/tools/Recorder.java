/*
 * One shared instance records microphone audio to a file and plays an audio file back. Each start
 * call first releases the previous recorder or player, so at most one of each is held, and a
 * failed start leaves the field null.
 */
package com.pelnelio.base.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import org.json.JSONObject;

public class Recorder {
	private static final String TAG = "Recorder";
	private static Recorder mInstance = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	/**
	 * The context is not used; the first call creates the instance and later calls return it.
	 */
	public static Recorder getInstence(Context context) {
		if (mInstance == null) mInstance = new Recorder();
		return mInstance;
	}

	public void startRecord(JSONObject prms) {
		String path = prms == null ? "" : prms.optString("path");
		if (path.length() == 0) {
			Log.e(TAG, "startRecord: no path");
			return;
		}
		// Ends any recording in progress so its file is finalized before a new recorder takes the
		// field.
		stopRecording();
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder accepts these calls only in this order: source, format, encoder,
			// output file, prepare, start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			Log.i(TAG, "recording to " + path);
		} catch (Exception e) {
			Log.e(TAG, "startRecord failed: " + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stopRecording() {
		if (mRecorder == null) return;
		try {
			// stop throws when no audio was captured yet; release still runs, so the recorder is
			// freed either way.
			mRecorder.stop();
		} catch (Exception e) {
			Log.e(TAG, "stop failed: " + e);
		}
		mRecorder.release();
		mRecorder = null;
		Log.i(TAG, "recording stopped");
	}

	public void startPlaying(JSONObject prms) {
		if (mPlayer != null) mPlayer.release();
		String path = prms == null ? "" : prms.optString("path");
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// Clears the field only if no newer player has replaced this one in the
					// meantime.
					if (mPlayer == mp) mPlayer = null;
				}
			});
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			Log.i(TAG, "playing " + path);
		} catch (Exception e) {
			Log.e(TAG, "startPlaying failed: " + e);
			mPlayer.release();
			mPlayer = null;
		}
	}
}
