package com.qualerex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.qualerex.SdkReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import nativesdk.NativeSdk;

@RunWith(RobolectricTestRunner.class)
public class MeetingMgrHelperTest {
	static final String START = "MeetingTool.ACTION_START_MEETING_QUALEREX";
	final Application app = RuntimeEnvironment.getApplication();
	final String pkg = app.getPackageName();

	@Before
	public void setUp() throws Exception {
		SdkReset.init("QUALEREX");
		// Run the work that init posted before clearing calls, so its native calls stay out of the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		NativeSdk.calls.clear();
	}

	// Registers an activity of the app's own package answering the action (and category).
	ComponentName activity(String name, String action, String category) throws Exception {
		ComponentName cn = new ComponentName(pkg, name);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		// Without this filter the activity does not resolve for the action, and startMeeting finds
		// nothing.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
		return cn;
	}

	void send(Intent i, int idleMs) {
		app.sendBroadcast(i);
		// idleFor advances the clock, so delayed posts due within idleMs run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
	}

	List<String> natives() {
		// javaLog lines are left out because logging adds them alongside the calls under test.
		return NativeSdk.calls.stream().filter(s -> !s.startsWith("javaLog")).collect(Collectors.toList());
	}

	Intent started() {
		// getNextStartedActivity removes what it returns, so each call sees only later starts.
		return shadowOf(app).getNextStartedActivity();
	}

	// The meeting app starts only when it has an activity for the OEM's start action.
	@Test
	public void startMeeting() throws Exception {
		MeetingMgrHelper mgr = MeetingMgrHelper.getInstance();
		assertFalse(mgr.startMeeting("c1"));
		assertNull(started());
		activity("Meet", START, Intent.CATEGORY_DEFAULT);
		assertTrue(mgr.startMeeting("c1"));
		Intent i = started();
		assertEquals(START, i.getAction());
		assertEquals(pkg, i.getPackage());
		assertEquals("c1", i.getStringExtra("crmt"));
		// A direct startMeeting sends CRUISE 0.
		assertEquals(0, i.getIntExtra("CRUISE", -1));
	}

	// The meeting monitor and AD broadcasts reach the native side with their cruise mode.
	@Test
	public void monitorAndAdBroadcasts() throws Exception {
		// Receivers check the sender's permission. The test broadcasts as the app itself, so
		// granting the app lets them through.
		shadowOf(app).grantPermissions(MeetingMgrHelper.PERMISSION_MEETING);
		for (String a : new String[] { "MeetingMonitor.ACTION_MONITOR_RSP_QUALEREX", "MeetingMonitor.ACTION_MEETING_RUNNING_QUALEREX",
				"MeetingMonitor.ACTION_MEETING_LOGGING_QUALEREX", "MeetingTool.ACTION_SUBMEETINGMODE_CHANFED",
				"MeetingMonitor.ACTION_MEETIiNG_END_QUALEREX", "ADTool.ACTION_GET_ADPOLICY", "ADTool.ACTION_CALL_EXPERT" })
			send(new Intent(a).putExtra("CRUISE", 2), 0);
		// Without a CRUISE extra the value reported is -1.
		send(new Intent("MeetingMonitor.ACTION_MONITOR_RSP_QUALEREX"), 0);
		assertEquals("[onMonitorRsp 2, onMeetingRunning 2, onMeetingLogging 2, onSubMeetingMode 2, onMeetingEnd, getAdvPolicy, callExpert, onMonitorRsp -1]",
				natives().toString());
	}

	// A start response while in a meeting mode (old cruise 1) starts the meeting with the old cruise;
	// one from a sender without the meeting permission starts nothing.
	@Test
	public void startResponseInMeeting() throws Exception {
		activity("Meet", START, Intent.CATEGORY_DEFAULT);
		Intent rsp = new Intent("MeetingTool.ACTION_START_MEETING_RSP_QUALEREX").putExtra("OLDCRUISE", 1).putExtra("CRUISE", 2)
				.putExtra("crmt", "c2");
		send(rsp, 0);
		assertNull(started());
		shadowOf(app).grantPermissions(MeetingMgrHelper.PERMISSION_MEETING);
		send(rsp, 0);
		Intent started = started();
		// Started with the old cruise 1, not the new 2, and crmt is not passed on.
		assertEquals(1, started.getIntExtra("CRUISE", -9));
		assertNull(started.getStringExtra("crmt"));
	}

	// Package events for the meeting app restart the last meeting once, 500 ms later.
	@Test
	public void restartOnceAfterPackageEvent() throws Exception {
		activity("Meet", START, Intent.CATEGORY_DEFAULT);
		MeetingMgrHelper.getInstance().startMeeting("c1");
		// Drain the first start so later checks see only restarts.
		started();
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// All three events arrive at the same moment. The other package is ignored, and the second
		// event for the app adds no second restart.
		send(replaced, 0);
		send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other")), 0);
		send(replaced, 400);
		// Nothing has started 400 ms in. The restart comes at 500 ms, and none follows by 1500 ms.
		assertNull(started());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("c1", started().getStringExtra("crmt"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(started());
	}

	// stopMeeting (called by the native side) broadcasts the OEM's stop action to the meeting app.
	@Test
	public void stopMeeting() throws Exception {
		assertEquals(true, ReflectionHelpers.callInstanceMethod(MeetingMgrHelper.getInstance(), "stopMeeting"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("MeetingTool.ACTION_STOP_MEETING_QUALEREX", sent.get(sent.size() - 1).getAction());
		assertEquals(pkg, sent.get(sent.size() - 1).getPackage());
	}

	// The manager app is relaunched on its own restart broadcast, not on another package's.
	@Test
	public void restartManager() throws Exception {
		ComponentName cn = activity("Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// A restart broadcast naming another package starts nothing, even after 1 s.
		send(new Intent(MeetingMgrHelper.ACTION_RESTART_MEETINGMGR, Uri.parse("package:other")), 1000);
		assertNull(started());
		ReflectionHelpers.callInstanceMethod(MeetingMgrHelper.getInstance(), "restartMeetingMgr");
		// Idle 1 s so a delayed launch has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(cn, started().getComponent());
	}

	// OEM key to meeting and manager package names.
	@Test
	public void packageNames() {
		assertEquals("com.qualerex.CloudMeeting", MeetingPackageHelper.getMeetingPackageName("QUALEREX"));
		assertEquals("com.qualerex.QUALEREXMgr", MeetingPackageHelper.getMeetingMgrPackageName("QUALEREX"));
		// An unknown key and a null key both give an empty string, not null.
		assertEquals("", MeetingPackageHelper.getMeetingPackageName("NOPE"));
		assertEquals("", MeetingPackageHelper.getMeetingMgrPackageName(null));
	}
}
