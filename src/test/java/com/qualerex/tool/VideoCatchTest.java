package com.qualerex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import com.qualerex.SdkReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCatchTest {
	Camera.Parameters p;

	@Before
	public void setUp() throws Exception {
		SdkReset.init("QUALEREX");
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Id 0 faces back with orientation 90. Id 1 faces front with orientation 270.
			info.facing = id;
			info.orientation = 90 + 180 * id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Settings made on p below are what VideoCatch later reads and changes.
		p = Camera.open(0).getParameters(); // the stand-in camera keeps one Parameters per id
		// Frame rate ranges are in fps * 1000.
		p.set("preview-fps-range-values", "(15000,15000),(15000,30000),(30000,60000)");
		p.set("preview-size-values", "640x480");
		p.set("preview-format-values", "yuv420sp");
		p.set("zoom-supported", "true");
		p.set("zoom-ratios", "100,150,200");
	}

	VideoCatch open(int id) {
		VideoCatch v = new VideoCatch(MeetingMgrHelper.getInstance());
		assertTrue(v.initByDevId(id));
		return v;
	}

	static ShadowCamera cam(VideoCatch v) {
		return shadowOf((Camera) ReflectionHelpers.getField(v, "mCamera"));
	}

	/** Three frames arrive; the reader gets the two newest, oldest first, then null. */
	static void frames(VideoCatch v, ShadowCamera s) {
		// Distinct lengths let later checks tell the buffers apart.
		byte[] a = new byte[1], b = new byte[2], c = new byte[3];
		assertNull(v.getRawData());
		s.invokePreviewCallback(a);
		s.invokePreviewCallback(b);
		s.invokePreviewCallback(c);
		// a was dropped: only the two newest frames are kept.
		assertSame(b, v.getRawData());
		assertSame(c, v.getRawData());
		assertNull(v.getRawData());
	}

	@Test // The native side lists the cameras and their capabilities
	public void listsDevicesAndCapabilities() {
		assertEquals("0:CAMERA_FACING_BACK;1:CAMERA_FACING_FRONT;", VideoCatch.EnumerateDeviceNames());
		// 17 is ImageFormat.NV21. The rates are the range upper bounds / 1000. Sorted because the
		// order is not fixed.
		assertEquals("[640:480:17:15, 640:480:17:30, 640:480:17:60]", sorted(VideoCatch.GetDeviceCapabilities(0)));
		assertEquals("[640:480:17:15, 640:480:17:30, 640:480:17:60]", sorted(open(0).GetDeviceCapabilities()));
	}

	static String sorted(String caps) {
		String[] a = caps.split(";");
		Arrays.sort(a);
		return Arrays.toString(a);
	}

	@Test // Capture with 4 frame buffers; frames handed out oldest first, spent buffers given back
	public void capturesFramesOldestFirst() {
		VideoCatch v = open(0);
		assertTrue(v.startCap(20, ImageFormat.NV21, 640, 480));
		ShadowCamera s = cam(v);
		assertTrue(v.isRunning() && s.isPreviewing());
		assertEquals("15000,30000", p.get("preview-fps-range")); // smallest upper bound >= 20 fps
		List<byte[]> bufs = s.getAddedCallbackBuffers();
		assertEquals(4, bufs.size());
		// NV21 takes 12 bits per pixel: 640 * 480 * 3 / 2 = 460800 bytes.
		for (byte[] b : bufs) assertEquals(640 * 480 * 3 / 2, b.length);
		frames(v, s);
		assertEquals(7, bufs.size()); // dropped oldest and both handed-out frames re-queued
		// a, b and c go back in that order.
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(bufs.get(4).length, bufs.get(5).length, bufs.get(6).length));
	}

	@Test // Rotation adds the display angle for the front camera, subtracts it for the back; front preview is mirrored; display at 180/270 turns it upside down
	public void rotationFollowsFacing() {
		VideoCatch front = open(1);
		assertTrue(front.startCap(15, ImageFormat.NV21, 640, 480));
		// Front camera: 270 + display 0 = 270. Preview turns (360 - 270) % 360 = 90.
		assertEquals(270, front.rotateDegree());
		assertEquals(90, cam(front).getDisplayOrientation());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// Front camera: (270 + 90) % 360 = 0.
		assertEquals(0, front.rotateDegree());
		VideoCatch back = open(0);
		// Back camera with the display still at 90: 90 - 90 = 0.
		assertEquals(0, back.rotateDegree());
		assertFalse(back.bNeedUpsideDown());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertTrue(back.bNeedUpsideDown());
	}

	@Test // Zoom is set only to a listed ratio, and the ratios are reported
	public void zoomToListedRatio() {
		VideoCatch v = open(0);
		assertEquals("{\"zoom\":[100,150,200]}", v.getLocalVideoParams());
		assertTrue(v.setLocalVideoParam("zoom", "150"));
		// 150 is index 1 in [100, 150, 200].
		assertEquals(1, p.getZoom());
		assertFalse(v.setLocalVideoParam("zoom", "120"));
		assertEquals(1, p.getZoom());
	}

	@Test // OEM "BEXA" captures without frame buffers
	public void bexaCapturesWithoutBuffers() throws Exception {
		SdkReset.init("BEXA");
		VideoCatch v = open(0);
		assertTrue(v.startCap(15, ImageFormat.NV21, 640, 480));
		ShadowCamera s = cam(v);
		frames(v, s);
		// Frames still arrive and are handed out the same way without any buffers.
		assertTrue(s.getAddedCallbackBuffers().isEmpty());
	}
}
