/*
 * Reads a gzip stream made of several members back to back as one continuous stream. When a member
 * ends, the bytes the inflater had buffered past it are pushed back. If more input follows, a new
 * instance is chained in mNext and takes over all further reads.
 */
package com.pelnelio.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class MultiMemberGZIPInputStream extends GZIPInputStream {
	private final PushbackInputStream mIn;
	private MultiMemberGZIPInputStream mNext = null;
	private boolean mEnd = false;

	public MultiMemberGZIPInputStream(InputStream in) throws IOException {
		this(new PushbackInputStream(in, 512));
	}

	private MultiMemberGZIPInputStream(PushbackInputStream in) throws IOException {
		super(in);
		mIn = in;
	}

	@Override
	public int read(byte[] b, int off, int n) throws IOException {
		if (mNext != null) return mNext.read(b, off, n);
		if (mEnd) return -1;
		int r = super.read(b, off, n);
		// A zero-length request returns 0 and never starts member switching.
		if (r != -1 || n == 0) return r;
		// The member ended: give back what the inflater read past its 8-byte trailer, then look for another member.
		mEnd = true;
		// inf, buf and len are the inflater and input buffer inherited from InflaterInputStream.
		// getRemaining counts the unused tail of buf, starting with the 8-byte trailer; with len
		// 512 and 20 remaining, the last 12 bytes, buf[500..512), are unread as the start of the
		// next member.
		int rest = inf.getRemaining() - 8;
		if (rest > 0) mIn.unread(buf, len - rest, rest);
		int c = mIn.read();
		// Peeking one byte tells a clean end of input apart from a following member.
		if (c == -1) return -1;
		mIn.unread(c);
		try {
			mNext = new MultiMemberGZIPInputStream(mIn);
		} catch (IOException e) {
			return -1;
		}
		return mNext.read(b, off, n);
	}
}
