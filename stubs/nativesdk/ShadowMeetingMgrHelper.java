/*
 * Stand-in for the native SDK library, which can't be had here: records the meeting monitor
 * events that MeetingMgrHelper forwards to the native side.
 */
package nativesdk;

import com.qualerex.tool.MeetingMgrHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeetingMgrHelper.class)
public class ShadowMeetingMgrHelper {
	@Implementation
	protected void onMonitorRsp(int cruise) {
		NativeSdk.record("onMonitorRsp", cruise);
	}

	@Implementation
	protected void onMeetingRunning(int cruise) {
		NativeSdk.record("onMeetingRunning", cruise);
	}

	@Implementation
	protected void onMeetingLogging(int cruise) {
		NativeSdk.record("onMeetingLogging", cruise);
	}

	@Implementation
	protected void onMeetingEnd() {
		NativeSdk.record("onMeetingEnd");
	}

	@Implementation
	protected void onSubMeetingMode(int cruise) {
		NativeSdk.record("onSubMeetingMode", cruise);
	}
}
