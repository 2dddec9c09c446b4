/*
 * Stand-in for the native SDK library, which can't be had here: records the AD service calls.
 */
package nativesdk;

import com.qualerex.tool.ADTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADTool.class)
public class ShadowADTool {
	@Implementation
	protected static void getAdvPolicy() {
		NativeSdk.record("getAdvPolicy");
	}

	@Implementation
	protected static void callExpert() {
		NativeSdk.record("callExpert");
	}
}
