/*
 * Stand-in for the native SDK library, which can't be had here: QualerexVideoSDK's natives.
 */
package nativesdk;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.MeetingMgrHelper;
import com.qualerex.tool.MeetingTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(QualerexVideoSDK.class)
public class ShadowQualerexVideoSDK {
	private static boolean initSuccess = false;
	private static String serverAddr = "";

	static void reset() {
		initSuccess = false;
		serverAddr = "";
	}

	/**
	 * Once its libraries are loaded the native side tells MeetingTool so and starts the device
	 * and meeting watchers, calling those private methods as JNI does.
	 */
	@Implementation
	protected int init(SdkInitDat sdkInitDat) {
		MeetingMgrHelper mgrHelper = MeetingMgrHelper.getInstance();
		MeetingTool tool = mgrHelper.GetMeetingTool();
		ReflectionHelpers.callInstanceMethod(tool, "meetLibsLoad", ClassParameter.from(boolean.class, true));
		for (String watch : new String[] { "watchUsb", "watchHDInfo", "watchScreenState", "watchNetwork",
				"watchBluetoothHeadset", "watchHeadset", "watchPhoneCallState" }) {
			ReflectionHelpers.callInstanceMethod(tool, watch);
		}
		for (String watch : new String[] { "watchPackage", "watchWDT", "watchMonitor" }) {
			ReflectionHelpers.callInstanceMethod(mgrHelper, watch);
		}
		initSuccess = true;
		return 0;
	}

	@Implementation
	protected void uninit() {
		initSuccess = false;
	}

	@Implementation
	protected boolean isInitSuccess() {
		return initSuccess;
	}

	@Implementation
	protected void setServerAddr(String addr) {
		serverAddr = addr;
	}

	@Implementation
	protected String serverAddr() {
		return serverAddr;
	}

	@Implementation
	protected void writeLog(int level, String msg) {
		NativeSdk.record("writeLog", level, msg);
	}
}
