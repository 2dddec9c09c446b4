/*
 * Stand-in for the native SDK library (libQualerexVideoSDK_Android.so and its runtimes), which
 * can't be had here. Together with the Shadow* classes beside it, registered as Robolectric
 * shadows in robolectric.properties, it gives the SDK's native methods plain bodies.
 */
package nativesdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What reached the natives that Java notifies, one line a call ("networkChanged",
 * "headsetChanged true false", ...), and the reset of the whole stand-in between runs.
 */
public final class NativeSdk {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private NativeSdk() {
	}

	static void record(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(sb.length() == 0 ? "" : " ").append(part);
		}
		calls.add(sb.toString());
	}

	public static void reset() {
		calls.clear();
		ShadowQualerexVideoSDK.reset();
		ShadowQualerexVideoMgr.reset();
		ShadowQualerexVideoMeeting.reset();
		ShadowQualerexQueue.callback = null;
		ShadowQualerexHttpFileMgr.callback = null;
	}
}
