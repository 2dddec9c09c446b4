/*
 * Tests the video views under Robolectric: MediaUIView drawing played media, VideoUIView drawing
 * only its own user's frames, SDKUIHelper batching the watched-video list, and CRGLProgram's YUV
 * to ARGB conversion. Subclasses record each frame passed to update. The main looper's fake clock
 * is advanced to run posted and delayed work.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.qualerex.SdkReset;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nativesdk.ShadowQualerexVideoMeeting;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	final List<byte[]> drawn = new ArrayList<>();
	/**
	 * setup() takes the activity to the resumed state, so views set as its content get attached to
	 * a window.
	 */
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	class Media extends MediaUIView {
		Media() {
			super(act);
		}

		@Override
		public void update(byte[] dat, int w, int h, long t) {
			drawn.add(dat);
			// frame(y) sets frameTime to y+100 and its first byte to y, so frame(16) must arrive
			// as 4x2@116.
			assertEquals("4x2@" + (dat[0] + 100), w + "x" + h + "@" + t);
			super.update(dat, w, h, t);
		}
	}

	class Video extends VideoUIView {
		final List<byte[]> got = new ArrayList<>();

		Video(String user) {
			super(act);
			// A null user leaves the view with no id, which keeps it out of the watched list.
			if (user != null)
				setUsrVideoId(new UsrVideoId(user, (short) 1));
		}

		@Override
		public void update(byte[] dat, int w, int h, long t) {
			got.add(dat);
			super.update(dat, w, h, t);
		}
	}

	/** A 4x2 YUV420P frame whose Y bytes are all y. */
	static MediaFrame frame(int y) {
		MediaFrame f = new MediaFrame();
		f.w = 4;
		f.h = 2;
		f.frameTime = y + 100;
		// 4x2 luma takes 8 bytes, and each 2x1 chroma plane takes 2 more, giving 12.
		f.buf = new byte[12];
		java.util.Arrays.fill(f.buf, 0, 8, (byte) y);
		java.util.Arrays.fill(f.buf, 8, 12, (byte) 128);
		return f;
	}

	void idle(int ms) {
		// idleFor advances the looper's clock, so delayed tasks falling due within ms also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	LinearLayout show(View... views) {
		LinearLayout l = new LinearLayout(act);
		for (View v : views)
			l.addView(v);
		act.setContentView(l);
		return l;
	}

	@Test // MediaUIView draws the media frame that the meeting plays
	public void mediaViewDrawsPlayedFrame() throws Exception {
		SdkReset.init("QUALEREX");
		show(new Media());
		MediaFrame f = frame(16);
		ShadowQualerexVideoMeeting.playMedia("u1", f);
		idle(0);
		assertEquals(1, drawn.size());
		assertSame(f.buf, drawn.get(0));
	}

	@Test // MediaUIView: a burst draws once, the newest frame; no drawing image after stop; an empty frame, a hidden or detached view draws nothing
	public void mediaViewRules() throws Exception {
		SdkReset.init("QUALEREX");
		Media v = new Media();
		show(v);
		MediaFrame f = frame(20);
		ShadowQualerexVideoMeeting.playMedia("u1", frame(16));
		ShadowQualerexVideoMeeting.playMedia("u1", f);
		idle(0);
		assertEquals(1, drawn.size());
		assertSame(f.buf, drawn.get(0));
		ScreenShareImg img = v.getDrawingImg();
		// One entry per pixel: 4 x 2 = 8.
		assertEquals(8, img.rgbDat.length);
		assertEquals("4x2", img.rgbWidth + "x" + img.rgbHeight);
		MeetingCallback.getInstance().notifyMediaStop("u1", MEDIA_STOP_REASON.MEDIA_STOP_USER);
		idle(0);
		assertNull(v.getDrawingImg());
		MediaFrame e = frame(16);
		e.buf = new byte[0];
		ShadowQualerexVideoMeeting.playMedia("u1", e);
		idle(0);
		v.setVisibility(View.INVISIBLE);
		ShadowQualerexVideoMeeting.playMedia("u1", f);
		idle(0);
		v.setVisibility(View.VISIBLE);
		// Replacing the activity's content detaches the Media view.
		act.setContentView(new View(act));
		ShadowQualerexVideoMeeting.playMedia("u1", f);
		idle(0);
		assertEquals(1, drawn.size());
	}

	@Test // Attached VideoUIViews are watched together and each draws only its own user's video
	public void videoViewsWatchAndDraw() throws Exception {
		SdkReset.init("QUALEREX");
		Video a = new Video("ua"), b = new Video("ub");
		show(a, b);
		// The list is read after 11 ms of fake time, enough for SDKUIHelper's pending update to
		// run.
		idle(11);
		assertEquals("[ua.1, ub.1]", ShadowQualerexVideoMeeting.watchedVideos().toString());
		MediaFrame f = frame(16);
		ShadowQualerexVideoMeeting.putVideo(new UsrVideoId("ub", (short) 1), f);
		idle(0);
		assertEquals(0, a.got.size());
		assertEquals(1, b.got.size());
		assertSame(f.buf, b.got.get(0));
		// A frame with a null buffer is dropped by VideoUIView, so b's count stays at 1.
		f.buf = null;
		ShadowQualerexVideoMeeting.putVideo(new UsrVideoId("ub", (short) 1), f);
		idle(0);
		assertEquals(1, b.got.size());
	}

	@Test // SDKUIHelper: a burst gives one watchVideos; hidden, id-less, repeated and detached views are left out, hidden ones draw nothing
	public void watchRules() throws Exception {
		SdkReset.init("QUALEREX");
		Video gone = new Video("ug"), hidden = new Video("uh");
		gone.setVisibility(View.GONE);
		hidden.setVisibility(View.INVISIBLE);
		LinearLayout l = show(new Video("ua"), new Video(null), gone, hidden, new Video("ua"));
		// After 5 ms and then 6 more, b has joined before the pending update runs, so one list
		// covers both views.
		idle(5);
		Video b = new Video("ub");
		l.addView(b);
		idle(6);
		List<UsrVideoId> watched = ShadowQualerexVideoMeeting.watchedVideos();
		assertEquals("[ua.1, ub.1]", watched.toString());
		idle(20);
		// The same list object is still there after 20 ms more, so no further watchVideos was
		// sent.
		assertSame(watched, ShadowQualerexVideoMeeting.watchedVideos());
		l.removeView(b);
		idle(11);
		assertEquals("[ua.1]", ShadowQualerexVideoMeeting.watchedVideos().toString());
		// A frame for the GONE view's own user still draws nothing.
		ShadowQualerexVideoMeeting.putVideo(new UsrVideoId("ug", (short) 1), frame(16));
		idle(0);
		assertEquals(0, gone.got.size());
	}

	@Test // SDKUIHelper: nothing is watched before the SDK is initialised
	public void noWatchBeforeInit() throws Exception {
		SdkReset.reset();
		show(new Video("ua"));
		idle(11);
		assertEquals(0, ShadowQualerexVideoMeeting.watchedVideos().size());
	}

	@Test // CRGLProgram: BT.601 video-range YUV420P to opaque ARGB, channels in order, chroma planes of odd sizes rounded up
	public void toARGB() {
		// A 5x1 frame has 5 luma bytes, then U and V planes of 3 bytes each, since 5/2 is rounded
		// up to 3; that makes 11 bytes in all.
		byte[] yuv = { 16, (byte) 235, 81, 81, 81, (byte) 128, 90, (byte) 128, (byte) 128, (byte) 240, (byte) 128 };
		// One opaque ARGB int per luma sample, hence 5 pixels.
		assertArrayEquals(new int[] { 0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF0000, 0xFF4C4C4C },
				new CRGLProgram(CRGLProgram.PROGRAM_TYPE.YUV).toARGB(yuv, 5, 1));
	}
}
