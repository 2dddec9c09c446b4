package com.qualerex.tool;

import static org.junit.Assert.*;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.qualerex.SdkReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaEncoderTest.AvcShadow.class)
public class MediaEncoderTest {
	/**
	 * Static because the shadow and the codec callback both reach them. setUp resets them for each
	 * test.
	 */
	static boolean none, key;
	static final ArrayDeque<byte[]> outs = new ArrayDeque<>();
	final List<MediaFormat> configured = new ArrayList<>();

	/** Flags IDR output (NAL type 5) as a sync frame, as an encoder does; or has no "video/avc" encoder. */
	@Implements(MediaCodec.class)
	public static class AvcShadow extends ShadowMediaCodec {
		@Implementation
		protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
			if (none) throw new IllegalArgumentException("no codec");
			super.__constructor__(name, nameIsType, encoder);
		}

		@Implementation
		protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
			int i = super.native_dequeueOutputBuffer(info, timeoutUs);
			// key was set by process() for the output just emitted, so only that buffer is
			// flagged.
			if (i >= 0 && key) info.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
			return i;
		}
	}

	/** An encoder that accepts only the given color format and emits the queued outputs in turn. */
	void addEncoder(int colorFormat) {
		// Input and output buffers are 64 bytes. dropsOversizedFrame relies on 65 bytes not
		// fitting.
		ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(64, 64, new CodecConfig.Codec() {
			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
				// Each processed input consumes one queued output. With an empty queue this gives
				// null and o[4] throws.
				byte[] o = outs.poll();
				// Byte 4 follows the 4-byte start code and holds the NAL header, with the type in
				// its low 5 bits: 0x65 & 31 = 5, 0x67 gives 7, 0x41 gives 1.
				key = (o[4] & 31) == 5;
				out.put(o);
			}

			@Override
			public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
				configured.add(f);
				// Rejecting every other color format makes start move on to its next candidate.
				if (f.getInteger(MediaFormat.KEY_COLOR_FORMAT) != colorFormat) throw new IllegalStateException();
			}
		}));
	}

	boolean start(MediaEncoder e) {
		return e.startH264Encoder(320, 240, 0, 1f, 1000000, 15, 2500, "video/avc", "", "", false);
	}

	@Before
	public void setUp() throws Exception {
		SdkReset.reset();
		none = key = false;
		outs.clear();
	}

	@Test // H.264 encoding at the frame's time; SPS/PPS-only output feeds the frame again and is kept on later results
	public void encodesAndKeepsSpsPps() {
		addEncoder(19);
		MediaEncoder e = new MediaEncoder();
		assertTrue(start(e));
		byte[] sps = { 0, 0, 0, 1, 0x67, 1 }, idr = { 0, 0, 0, 1, 0x65, 2 }, p = { 0, 0, 0, 1, 0x41, 3 };
		outs.add(sps);
		outs.add(idr);
		outs.add(p);
		// Three outputs are queued for two encode calls: this first call consumes the SPS and the
		// IDR.
		MedaiEncodeRslt r = e.encode(new byte[] { 9, 9 }, 66666);
		assertArrayEquals(idr, r.rsltData);
		assertEquals(66666, r.presentationTimeUs);
		assertEquals(6, r.rsltDataSize);
		assertTrue(r.isKeyFrame);
		assertFalse(r.hasPPSSPS);
		assertArrayEquals(sps, r.PPSSPS);
		r = e.encode(new byte[] { 9, 9 }, 133333);
		assertArrayEquals(p, r.rsltData);
		assertEquals(133333, r.presentationTimeUs);
		assertFalse(r.isKeyFrame);
		assertArrayEquals(sps, r.PPSSPS);
		assertTrue(outs.isEmpty());
	}

	@Test // A frame larger than the input buffers is dropped without taking one, and later frames still encode
	public void dropsOversizedFrame() throws Exception {
		addEncoder(19);
		MediaEncoder e = new MediaEncoder();
		assertTrue(start(e));
		// Runs on another thread with a 5 s limit, so waiting for an input buffer that never frees
		// fails the test instead of hanging it.
		FutureTask<MedaiEncodeRslt> big = new FutureTask<>(() -> e.encode(new byte[65], 1));
		new Thread(big).start();
		assertNull(big.get(5, TimeUnit.SECONDS));
		byte[] p = { 0, 0, 0, 1, 0x41, 3 };
		outs.add(p);
		// 64 bytes fills an input buffer exactly.
		assertArrayEquals(p, e.encode(new byte[64], 2).rsltData);
	}

	@Test // Color formats are tried in turn with bit rate *0.7 and the key frame interval in s; no encoder, no start
	public void startTriesColorFormatsAndFailsWithoutEncoder() {
		addEncoder(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		assertTrue(start(new MediaEncoder()));
		// The third configure succeeds after two rejected color formats.
		assertEquals(3, configured.size());
		MediaFormat f = configured.get(2);
		// 1000000 * 0.7 = 700000.
		assertEquals(700000, f.getInteger(MediaFormat.KEY_BIT_RATE));
		assertEquals(2, f.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
		none = true;
		assertFalse(start(new MediaEncoder()));
		none = false;
		// -2 matches no candidate format, so every configure fails.
		addEncoder(-2);
		assertFalse(start(new MediaEncoder()));
	}
}
