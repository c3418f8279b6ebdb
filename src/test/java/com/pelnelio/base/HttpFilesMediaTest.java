/*
 * Robolectric tests that drive the activity's HTTP, file, album, voice and image-picking handlers
 * the way native code does. Each test sends a named JSON message with Native.call and reads the
 * reply that Native.last finds in the log tagged AndroidNDKHelper.TAG. setUp starts a LocalServer
 * that answers "ok" at /a, launches the game activity and creates a temporary directory; tearDown
 * stops the server. HTTP cases go through http, which builds the native_http_get_content request
 * and returns the newest native_http_response. Payloads come back base64-encoded in
 * MemberBufferStr, and body decodes them.
 */
package com.pelnelio.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.drarenix.console.GameConsole;
import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.tools.Recorder;
import com.pelnelio.http.MultiMemberGZIPInputStream;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpFilesMediaTest {
	private LocalServer mServer;
	private AppActivity mActivity;
	private File mDir;
	private String mUrl;

	@Before
	public void setUp() throws Exception {
		mServer = new LocalServer();
		mServer.answer("/a", null, "ok".getBytes());
		mUrl = mServer.url("/a");
		mActivity = GameConsole.launch().get();
		mDir = Files.createTempDirectory("t").toFile();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The JSON is built by string concatenation, so more must be empty or start with a comma and
	 * hold whole JSON members. Values are not escaped. Because Native.last scans backward, this
	 * returns an earlier response when the call itself sent none.
	 */
	private JSONObject http(String type, String url, String more) throws Exception {
		Native.call("native_http_get_content", "{\"reqType\":\"" + type + "\",\"url\":\"" + url + "\"" + more + "}");
		return Native.last("native_http_response");
	}

	private static String body(JSONObject r) throws Exception {
		return new String(Base64.decode(r.getString("MemberBufferStr"), Base64.DEFAULT));
	}

	/**
	 * Each part gets its own GZIPOutputStream over the same buffer, and finish() ends that member
	 * without closing the buffer. So gzip("ab", "cd") yields two concatenated gzip members, and an
	 * empty part still adds a member with no data.
	 */
	private static byte[] gzip(String... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String p : parts) {
			GZIPOutputStream z = new GZIPOutputStream(out);
			z.write(p.getBytes());
			z.finish();
		}
		return out.toByteArray();
	}

	@Test
	public void httpDownload() throws Exception {
		// new char[300] holds 300 NUL characters, and replacing each one with ten digits gives a
		// 3000-character body.
		String text = new String(new char[300]).replace("\0", "0123456789");
		mServer.answer("/t", null, text.getBytes());
		mServer.answer("/z", "gzip", gzip("ab", "cd"));
		mServer.answer("/big", null, new byte[250000]);
		assertEquals(text, body(http("3", mServer.url("/t"), "")));
		assertEquals("abcd", body(http("3", mServer.url("/z"), "")));
		File f = new File(mDir, "r.bin");
		// With isResourceDownloader "1", the download is written to localSavePath and reported
		// through progress messages and native_resourceDownloader_response.
		http("3", mServer.url("/big"), ",\"isResourceDownloader\":\"1\",\"localSavePath\":\"" + f + "\"");
		assertEquals(250000, f.length());
		List<Integer> sizes = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
			// "native_resourceDownloader_progress" is 34 characters plus the separating space, so
			// the JSON starts at index 35.
			if (l.msg.startsWith("native_resourceDownloader_progress")) sizes.add(new JSONObject(l.msg.substring(35)).getInt("size"));
		}
		// The 250000-byte body must produce exactly two progress reports, the first already past
		// 102400 bytes and the second larger.
		assertTrue(sizes.size() == 2 && sizes.get(0) > 102400 && sizes.get(1) > sizes.get(0));
		assertEquals(200, Native.last("native_resourceDownloader_response").getInt("responseCode"));
		// Nothing listens on port 1 of the loopback address, so the request fails, and a failed
		// request is reported as responseCode 444.
		assertEquals(444, http("3", "http://127.0.0.1:1/", "").getInt("responseCode"));
		// The unknown reqType sends no response of its own, so Native.last returns the failed
		// request from the line above, with its url.
		assertEquals("http://127.0.0.1:1/", http("x", mUrl, "").getString("url"));
	}

	@Test
	public void httpUpload() throws Exception {
		File f = new File(mDir, "f.txt");
		Files.write(f.toPath(), "filedata".getBytes());
		// postPropertyNames lists the keys whose values become form fields. postFileNames lists
		// keys holding file paths, which are sent as parts with the file's own name. The regex
		// checks that a, b and f appear in that order.
		JSONObject r = http("4", mUrl, ",\"postPropertyNames\":\"a,b\",\"a\":\"1\",\"b\":\"2\",\"postFileNames\":\"f\",\"f\":\"" + f + "\"");
		assertEquals("ok", r.getString("ResponseData"));
		assertTrue(mServer.requests.get(0)[4].matches("(?s).*name=\"a\".*1.*name=\"b\".*2.*name=\"f\"; filename=\"f.txt\".*filedata.*"));
	}

	@Test
	public void uploadSkipsEmptyNamesAndValuesAndSendsUtf8() throws Exception {
		// The empty names in ",a,,b,", the empty value of b and the "" key are all dropped, so a
		// single Content-Disposition header (two split pieces) means only a was sent.
		http("4", mUrl, ",\"postPropertyNames\":\",a,,b,\",\"a\":\"张三\",\"b\":\"\",\"\":\"e\"");
		String req = mServer.requests.get(0)[4];
		assertEquals(2, req.split("Content-Disposition").length);
		// LocalServer stores bodies as ISO-8859-1, so the UTF-8 bytes of the value are decoded the
		// same way before matching.
		assertTrue(req.contains(new String("张三".getBytes("UTF-8"), "ISO-8859-1")));
		assertEquals(444, http("4", mUrl, ",\"postFileNames\":\"f\",\"f\":\"/no/file\"").getInt("responseCode"));
	}

	@Test
	public void savePathWritesTheFileElseBase64() throws Exception {
		File f = new File(mDir, "s.txt");
		// With a save path the body goes to the file and MemberBufferStr is empty. An empty path
		// falls back to base64.
		assertEquals("", http("3", mUrl, ",\"localSavePath\":\"" + f + "\"").getString("MemberBufferStr"));
		assertEquals("ok", new String(Files.readAllBytes(f.toPath())));
		assertEquals("ok", body(http("3", mUrl, ",\"localSavePath\":\"\"")));
	}

	@Test
	public void gzipReadsEveryMemberOfATricklingStream() throws Exception {
		// Reads return at most 8 bytes and available() is always 0, so the reader cannot look
		// ahead for further members. It must also pass over the empty middle member without ending
		// the stream.
		InputStream in = new MultiMemberGZIPInputStream(new FilterInputStream(new ByteArrayInputStream(gzip("ab", "", "cd"))) {
			public int read(byte[] b, int o, int n) throws IOException {
				return super.read(b, o, Math.min(n, 8));
			}

			public int available() {
				return 0;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) out.write(c);
		assertEquals("abcd", out.toString());
	}

	@Test
	public void accountFile() throws Exception {
		Native.call("saveAccountToSDCard", "{\"gernal_account\":\"abc\"}");
		// The null message must leave the saved account in place, which the next assertions check.
		Native.call("saveAccountToSDCard", null);
		File f = new File(Environment.getExternalStorageDirectory(), "bailing/drarenix.png");
		assertEquals("abc", new String(Files.readAllBytes(f.toPath())));
		assertEquals("abc", mActivity.getAccountFromSDCard());
	}

	@Test
	public void cleanFiles() throws Exception {
		new File(mDir, "a").createNewFile();
		new File(mDir, "sub").mkdir();
		// The second call has no path and must change nothing. Only plain files are deleted, so
		// the subdirectory remains.
		Native.call("Clean_Files_In_Directory", "{\"path\":\"" + mDir + "\"}");
		Native.call("Clean_Files_In_Directory", "{}");
		assertArrayEquals(new String[] { "sub" }, mDir.list());
	}

	@Test
	public void album() throws Exception {
		File png = new File(mDir, "p.png");
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// 2 x 2 pixels at 4 bytes each (ARGB_8888) need 16 bytes. The 4-byte array below is too
		// short and returns false with the failure toast.
		assertTrue(mActivity.saveImageToAlbum(2, 2, new byte[16]));
		Native.call("saveScreemShotToAlbum", "{\"fullpath\":\"" + png + "\"}");
		Native.call("saveImageToAlbum", "{\"fullpath\":\"" + png + "\"}");
		// One insert comes from the direct call and one from each of the two messages.
		assertEquals(3, shadowOf(mActivity.getContentResolver()).getInsertStatements().size());
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		assertFalse(mActivity.saveImageToAlbum(2, 2, new byte[4]));
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voice() throws Exception {
		String p = new File(mDir, "v.amr").toString();
		Recorder r = Recorder.getInstence(mActivity);
		// Without a path, StartRecord creates no recorder.
		Native.call("StartRecord", "{}");
		assertNull(ReflectionHelpers.getField(r, "mRecorder"));
		Native.call("StartRecord", "{\"path\":\"" + p + "\"}");
		MediaRecorder rec = ReflectionHelpers.getField(r, "mRecorder");
		assertEquals(p, shadowOf(rec).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
		Native.call("StopRecord", "{}");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		Native.call("PlayMicRecorded", "{\"path\":\"" + p + "\"}");
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(r, "mPlayer")).isPlaying());
	}

	@Test
	public void pickImage() throws Exception {
		File src = new File(mDir, "g.png"), dst = new File(mDir, "d/h.png");
		Files.write(src.toPath(), "img".getBytes());
		// The destination directory d does not exist yet, so the copy must create it.
		Native.call("Local_Choose_File_Start", "{\"path\":\"" + dst + "\"}");
		ShadowActivity.IntentForResult r = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		shadowOf(mActivity).callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		GameConsole.settle();
		assertEquals("img", new String(Files.readAllBytes(dst.toPath())));
		assertEquals(dst.toString(), Native.last("Local_Choose_File_End").getString("path"));
		// A directory URI cannot be copied as an image, so the pick fails with a toast.
		shadowOf(mActivity).callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mDir)));
		assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
	}
}
