/*
 * Drives QualerexVideoMgr requests and checks the replies that reach its listeners on the main
 * thread. It reuses CallbacksTest's recording proxies and its argument map.
 */
package com.qualerex.cloudroomvideosdk;

import static com.qualerex.cloudroomvideosdk.CallbacksTest.ARGS;
import static com.qualerex.cloudroomvideosdk.CallbacksTest.rec;
import static com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualerex.SdkReset;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QualerexVideoMgrTest {
	private final List<String> events = new ArrayList<String>();

	private QualerexVideoMgrCallback listener(String tag) {
		return rec(QualerexVideoMgrCallback.class, tag, events, false);
	}

	/**
	 * Runs the main looper so posted replies arrive, then takes the named event's argument out of
	 * ARGS. Removing the entry stops a stale reply from satisfying a later lookup.
	 */
	private Object got(String event, int arg) {
		shadowOf(Looper.getMainLooper()).idle();
		return ARGS.remove(event)[arg];
	}

	@Test
	public void loginReachesListenerOnMainThread() throws Exception {
		assertEquals(CRVIDEOSDK_NOERR, SdkReset.init("QUALEREX"));
		QualerexVideoMgr.getInstance().registerCallback(listener(""));
		LoginDat dat = new LoginDat();
		dat.userID = "u1";
		QualerexVideoMgr.getInstance().login(dat);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener's tag is empty, so its entries carry no prefix.
		assertEquals("[loginSuccess[session-1, ]]", events.toString());
	}

	@Test // Meeting, call, command and file requests answer every listener, failures included
	public void requestsAnswerEveryListener() throws Exception {
		SdkReset.init("QUALEREX");
		QualerexVideoMgr m = QualerexVideoMgr.getInstance();
		// The listener set by setMgrCallBack and the one added by registerCallback must both hear
		// every reply.
		m.setMgrCallBack(listener("a"));
		m.registerCallback(listener("b"));
		m.createMeeting("room", false);
		MeetInfo meet = (MeetInfo) got("bcreateMeetingSuccess", 0);
		assertEquals("room", meet.subject);
		m.getMeetings();
		assertEquals(meet.ID, ((List<MeetInfo>) got("bgetMeetingSuccess", 0)).get(0).ID);
		m.destroyMeeting(meet.ID);
		assertEquals(CRVIDEOSDK_NOERR, got("bdestroyMeetingRslt", 0));
		m.destroyMeeting(meet.ID);
		// The same meeting is destroyed twice; the second time it no longer exists.
		assertEquals(CRVIDEOSDK_MEETNOTEXIST, got("bdestroyMeetingRslt", 0));
		assertEquals(m.call("u2", meet, "op"), got("bcallSuccess", 0));
		assertEquals(m.sendCmd("u2", "hi"), got("bsendCmdRlst", 0));
		m.login(new LoginDat());
		// A LoginDat left at its defaults is refused with CRVIDEOSDK_ANCTPSWD_ERR.
		assertEquals(CRVIDEOSDK_ANCTPSWD_ERR, got("bloginFail", 0));
		m.sendFile("u2", "/nonexistent/f.txt");
		assertEquals(CRVIDEOSDK_FILE_NOT_EXIST, got("bsendFileRlst", 2));
		// Eight requests, each answered to two listeners, give 16 entries.
		assertEquals(16, events.size());
		// Entries come in pairs, a then b, and are identical once the one-letter tag is dropped.
		for (int i = 0; i < 16; i += 2)
			assertEquals("a" + events.get(i + 1).substring(1), events.get(i));
	}

	@Test // setMgrCallBack keeps one listener: a new one replaces the old, null removes it
	public void setMgrCallBackReplaces() throws Exception {
		SdkReset.init("QUALEREX");
		QualerexVideoMgr m = QualerexVideoMgr.getInstance();
		m.setMgrCallBack(listener("a"));
		m.setMgrCallBack(listener("b"));
		m.getMeetings();
		shadowOf(Looper.getMainLooper()).idle();
		m.setMgrCallBack(null);
		m.getMeetings();
		shadowOf(Looper.getMainLooper()).idle();
		// Only one reply is logged, b's: a was replaced before the first request, and null removed
		// b before the second.
		assertEquals("[bgetMeetingSuccess[[], ]]", events.toString());
	}
}
