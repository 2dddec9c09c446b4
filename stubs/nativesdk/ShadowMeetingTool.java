/*
 * Stand-in for the native SDK library, which can't be had here: records the device and system
 * events that MeetingTool forwards to the native side.
 */
package nativesdk;

import com.qualerex.tool.MeetingTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeetingTool.class)
public class ShadowMeetingTool {
	@Implementation
	protected static void javaLog(int level, String msg) {
		NativeSdk.record("javaLog", level, msg);
	}

	@Implementation
	protected void hdInfoChanged() {
		NativeSdk.record("hdInfoChanged");
	}

	@Implementation
	protected void usbDeviceChanged() {
		NativeSdk.record("usbDeviceChanged");
	}

	@Implementation
	protected void screenStateChanged(boolean on) {
		NativeSdk.record("screenStateChanged", on);
	}

	@Implementation
	protected void networkChanged() {
		NativeSdk.record("networkChanged");
	}

	@Implementation
	protected void bluetoothHeadsetChanged(boolean bConnected) {
		NativeSdk.record("bluetoothHeadsetChanged", bConnected);
	}

	@Implementation
	protected void phoneCallStateChanged(int callState, String incomingNumber) {
		NativeSdk.record("phoneCallStateChanged", callState, incomingNumber);
	}

	@Implementation
	protected void headsetChanged(boolean bConnected, boolean hasMicroPhone) {
		NativeSdk.record("headsetChanged", bConnected, hasMicroPhone);
	}

	@Implementation
	protected void updateEngVolume() {
		NativeSdk.record("updateEngVolume");
	}
}
