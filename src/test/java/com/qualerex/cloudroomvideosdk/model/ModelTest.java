/*
 * Checks the int and colour conversions the native side uses, calling non-public accessors by
 * reflection. It covers error codes, frame formats, record-file states, BGR mark colours,
 * record-file ordering, and UsrVideoId equality, hashing and text form.
 */
package com.qualerex.cloudroomvideosdk.model;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

// The mappings the native side relies on, through the accessors it calls.
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	static ClassParameter<Integer> i(int v) {
		// Passes v as a primitive int so that reflection finds the int-typed methods.
		return ClassParameter.from(int.class, v);
	}

	// Error codes, frame formats and record states from their ints; unknown ones get a fixed fallback.
	@Test
	public void enumMappings() {
		// 50 matches no code and comes back as UNKNOWERR.
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR, callStaticMethod(CRVIDEOSDK_ERR_DEF.class, "valueOf", i(50)));
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_NOT_EXIST, callStaticMethod(CRVIDEOSDK_ERR_DEF.class, "valueOf", i(1400)));
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_READ_ERR, callStaticMethod(CRVIDEOSDK_ERR_DEF.class, "valueOf", i(1401)));
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_WRITE_ERR, callStaticMethod(CRVIDEOSDK_ERR_DEF.class, "valueOf", i(1402)));
		// The accessor gives back the code, the reverse of valueOf.
		assertEquals(1402, (int) callInstanceMethod(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_WRITE_ERR, "CRVIDEOSDK_ERR_DEF_value"));
		assertEquals(807, (int) callInstanceMethod(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ALREADYLOGIN, "CRVIDEOSDK_ERR_DEF_value"));
		RawFrame f = new RawFrame();
		callInstanceMethod(f, "RawFrame_setFmt", i(7));
		assertEquals(VIDEO_FORMAT.VFMT_YUV420P, f.fmt);
		callInstanceMethod(f, "RawFrame_setFmt", i(2));
		assertEquals(VIDEO_FORMAT.VFMT_ARGB32, f.fmt);
		callInstanceMethod(f, "RawFrame_setFmt", i(-1));
		// After an unknown format code is set, the getter answers -1.
		assertEquals(-1, (int) callInstanceMethod(f, "RawFrame_getFmt"));
		RecordFileShow r = new RecordFileShow();
		// A new RecordFileShow reports state 0.
		assertEquals(0, (int) callInstanceMethod(r, "RecordFileShow_getState"));
		callInstanceMethod(r, "RecordFileShow_setState", i(1));
		assertEquals(RECORD_FILE_STATE.RFS_Uploading, r.state);
		callInstanceMethod(r, "RecordFileShow_setState", i(9));
		// 9 matches no constant and gives RFS_NoUpload, the first constant.
		assertEquals(RECORD_FILE_STATE.RFS_NoUpload, r.state);
	}

	// Mark colours in BGR order, record files by start time, and video ids by user and id.
	@Test
	public void valueMappings() {
		ScreenMarkData m = new ScreenMarkData();
		callInstanceMethod(m, "setBGRColor", i(0x0000FF));
		// In BGR order the low byte is red, so 0x0000FF is Color.RED.
		assertEquals(Color.RED, m.color);
		callInstanceMethod(m, "setBGRColor", i(0x123456));
		// Reading back adds a full alpha byte to the same 24 bits.
		assertEquals(0xFF123456, (int) callInstanceMethod(m, "getBGRColor"));
		List<RecordFileShow> files = new ArrayList<>();
		for (String t : new String[] { "2024-05-02 10:00", "2024-05-01 12:00", "2024-05-02 09:00" }) {
			RecordFileShow r = new RecordFileShow();
			r.startTime = t;
			files.add(r);
		}
		// OPERATER orders files by startTime, earliest first; for these strings, text order is
		// also time order.
		files.sort(RecordFileShow.OPERATER);
		assertEquals("2024-05-01 12:00 2024-05-02 09:00 2024-05-02 10:00",
				files.get(0).startTime + " " + files.get(1).startTime + " " + files.get(2).startTime);
		UsrVideoId a = new UsrVideoId("u1", (short) 3);
		assertEquals(a, new UsrVideoId("u1", (short) 3));
		assertNotEquals(a, new UsrVideoId("u1", (short) 4));
		assertNotEquals(a, new UsrVideoId("u2", (short) 3));
		assertFalse(a.equals(null));
		// The set lookup only succeeds if hashCode agrees with equals.
		assertTrue(new HashSet<>(Collections.singleton(a)).contains(new UsrVideoId("u1", (short) 3)));
		// A default UsrVideoId differs from one that has been set, but two defaults are equal.
		assertNotEquals(new UsrVideoId(), a);
		assertEquals(new UsrVideoId(), new UsrVideoId());
		// toString gives the user, a dot, then the video id.
		assertEquals("u1.3", a.toString());
	}
}
