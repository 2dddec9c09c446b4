/*
 * Tests MeetingTool, obtained through MeetingMgrHelper, under Robolectric. It covers device and
 * system broadcasts, phone call states, voice-call volume, settings screen launches, Java log
 * routing and action names built from the OEM key. Most tests run SdkReset.init with a key, then
 * compare NativeSdk.calls, one line per native notification, against an expected string. The send
 * helper wraps broadcast delivery and filters out log lines. Non-public methods are called through
 * ReflectionHelpers.
 */
package com.qualerex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualerex.SdkReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.stream.Collectors;

import nativesdk.NativeSdk;

@RunWith(RobolectricTestRunner.class)
public class MeetingToolTest {
	final Application app = RuntimeEnvironment.getApplication();

	MeetingTool tool() {
		return MeetingMgrHelper.getInstance().GetMeetingTool();
	}

	Intent in(String action) {
		return new Intent(action);
	}

	// Sends the broadcasts, lets them arrive, and gives what reached the native side (logs left out).
	String send(Intent... intents) {
		// Runs queued main-looper work first, so broadcasts left from init land before the list is
		// cleared and don't leak into the result.
		shadowOf(Looper.getMainLooper()).idle();
		NativeSdk.calls.clear();
		for (Intent i : intents)
			app.sendBroadcast(i);
		// The broadcasts are delivered on the main looper, so nothing arrives until it idles.
		shadowOf(Looper.getMainLooper()).idle();
		return NativeSdk.calls.stream().filter(s -> !s.startsWith("javaLog")).collect(Collectors.toList()).toString();
	}

	Object call(String method) {
		return ReflectionHelpers.callInstanceMethod(tool(), method);
	}

	Intent storage(String action) {
		// Media broadcasts carry a storage file URI as their data.
		return in(action).setData(Uri.parse("file:///storage/0A1B-2C3D"));
	}

	// Device and system events reach the native side once init has registered the receivers;
	// a USB change puts the audio back on the default route.
	@Test
	public void deviceEventsReachNative() throws Exception {
		SdkReset.init("QUALEREX");
		AudioManager am = app.getSystemService(AudioManager.class);
		am.setSpeakerphoneOn(true);
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		// Four broadcasts give three calls, because screen-on reaches nothing native.
		assertEquals("[usbDeviceChanged, hdInfoChanged, networkChanged]", send(in(UsbManager.ACTION_USB_DEVICE_ATTACHED),
				storage(Intent.ACTION_MEDIA_MOUNTED), in(ConnectivityManager.CONNECTIVITY_ACTION), in(Intent.ACTION_SCREEN_ON)));
		// The USB change turned the speakerphone off and set the mode back from in-communication
		// to normal.
		assertFalse(am.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		NativeSdk.calls.clear();
		// Ringing (1) reports the number; idle (0) reports an empty one, hence the trailing space.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
		assertEquals("[phoneCallStateChanged 1 555, phoneCallStateChanged 0 ]", NativeSdk.calls.toString());
	}

	// Nothing device-related reaches the native side before it reports its libraries loaded.
	@Test
	public void eventsHeldBackUntilLibsLoaded() throws Exception {
		// Reset without init: init and the four watchers are run by hand, but the libraries are
		// not yet reported loaded.
		SdkReset.reset();
		MeetingMgrHelper.getInstance().init(app, "QUALEREX", app.getPackageName());
		for (String w : new String[] { "watchUsb", "watchHDInfo", "watchNetwork", "watchHeadset" })
			call(w);
		Intent plug = in(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		// All four events are swallowed while the libraries are not loaded.
		assertEquals("[]", send(in(UsbManager.ACTION_USB_DEVICE_DETACHED), storage(Intent.ACTION_MEDIA_REMOVED),
				in(ConnectivityManager.CONNECTIVITY_ACTION), plug));
		ReflectionHelpers.callInstanceMethod(tool(), "meetLibsLoad", ClassParameter.from(boolean.class, true));
		// Once meetLibsLoad(true) has run, the same kinds of events get through; the plug has no
		// microphone extra, so it reports false.
		assertEquals("[usbDeviceChanged, headsetChanged true false]", send(in(UsbManager.ACTION_USB_DEVICE_DETACHED), plug));
	}

	// Wired headset state 1 is plugged (with its microphone flag), anything else unplugged.
	@Test
	public void headsetReport() throws Exception {
		SdkReset.init("QUALEREX");
		// State 2 and a missing state both report unplugged without a microphone.
		assertEquals("[headsetChanged true true, headsetChanged false false, headsetChanged false false]",
				send(in(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1),
						in(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0),
						in(Intent.ACTION_HEADSET_PLUG).putExtra("state", 2), in(Intent.ACTION_HEADSET_PLUG)));
	}

	Intent bt(int state) {
		return in(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state);
	}

	// An ACL drop is reported only when no headset profile connection is standing.
	@Test
	public void bluetoothHeadsetReport() throws Exception {
		SdkReset.init("QUALEREX");
		Intent acl = in(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Six broadcasts give only four reports; the ACL drop that arrives while the connection is
		// standing is one that is held back.
		assertEquals("[bluetoothHeadsetChanged false, bluetoothHeadsetChanged true, bluetoothHeadsetChanged false, bluetoothHeadsetChanged false]",
				send(acl, bt(BluetoothProfile.STATE_CONNECTED), acl, bt(BluetoothProfile.STATE_CONNECTING),
						bt(BluetoothProfile.STATE_DISCONNECTED), acl));
	}

	@Implements(AudioManager.class)
	public static class VolumeShadow extends ShadowAudioManager {
		/**
		 * Collects "stream,index,flags;" for each call and must be set to "" before use.
		 */
		static String set;

		@Implementation
		protected void setStreamVolume(int stream, int index, int flags) {
			// Records the call instead of changing the volume.
			set += stream + "," + index + "," + flags + ";";
		}
	}

	// Volume is clamped to 0..max of the voice-call stream, then the engine is told.
	@Test
	@Config(shadows = VolumeShadow.class)
	public void volumeClamped() throws Exception {
		SdkReset.init("QUALEREX");
		int max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		VolumeShadow.set = "";
		NativeSdk.calls.clear();
		// Stream 0 is STREAM_VOICE_CALL. Here max + 5 is clamped to max with flags 1 (FLAG_SHOW_UI
		// from true), -3 becomes 0 with flags 0, and max - 1 passes unchanged.
		tool().setStreamVolume(max + 5, true);
		tool().setStreamVolume(-3, false);
		tool().setStreamVolume(max - 1, false);
		assertEquals("0," + max + ",1;0,0,0;0," + (max - 1) + ",0;", VolumeShadow.set);
		// The engine is told once per call, including the clamped ones.
		assertEquals("[updateEngVolume, updateEngVolume, updateEngVolume]", NativeSdk.calls.toString());
	}

	// Settings screens open; Wi-Fi falls back to the standard screen when the sub screen is missing.
	@Test
	public void settingsScreens() throws Exception {
		SdkReset.init("QUALEREX");
		// Until checkActivities is on, Robolectric records any started intent, so both sub screens
		// succeed.
		assertEquals(true, call("GoSysWifiSetting"));
		assertEquals("android.settings.sub.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(true, call("GoSysWiredSetting"));
		assertEquals("android.settings.sub.WIRED_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		// From here, starting an intent with no matching activity fails. The Wi-Fi call falls back
		// to the registered ACTION_WIFI_SETTINGS activity, while the wired call has no fallback
		// and returns false.
		shadowOf(app).checkActivities(true);
		ComponentName cn = new ComponentName(app, "Wifi");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
		assertEquals(true, call("GoSysWifiSetting"));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(false, call("GoSysWiredSetting"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// The Java log goes to the Android log until the libraries load, then to the native log.
	@Test
	public void javaLogRouting() throws Exception {
		SdkReset.reset();
		// Before init, the log goes to the Android log under the tag "javaLog".
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "early");
		assertEquals("early", ShadowLog.getLogsForTag("javaLog").get(0).msg);
		assertEquals("[]", NativeSdk.calls.toString());
		SdkReset.init("QUALEREX");
		NativeSdk.calls.clear();
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "late");
		// WARN arrives as level 2, and the Android log still holds only the early line.
		assertEquals("[javaLog 2 late]", NativeSdk.calls.toString());
		assertEquals(1, ShadowLog.getLogsForTag("javaLog").size());
	}

	// The meeting action names carry the OEM key.
	@Test
	public void actionNamesCarryOemKey() throws Exception {
		// With key BEXA, the suffix on each action name changes to match.
		SdkReset.init("BEXA");
		assertEquals("MeetingTool.ACTION_RESTART_MEETING_BEXA", tool().ACTION_RESTART_MEETING);
		assertEquals("MeetingTool.ACTION_START_MEETING_RSP_BEXA", tool().ACTION_MEETING_RSP);
		assertEquals("MeetingMonitor.ACTION_MONITOR_BEXA", tool().ACTION_MONITOR);
		assertEquals("MeetingMonitor.ACTION_MEETIiNG_END_BEXA", tool().ACTION_MEETING_END);
	}
}
