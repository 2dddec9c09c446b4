/*
 * Stand-in for the native SDK library, which can't be had here: records the answers that
 * HttpRequest hands back to the native side.
 */
package nativesdk;

import com.qualerex.tool.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HttpRequest.class)
public class ShadowHttpRequest {
	@Implementation
	protected void httpRequestFinished(String qtObjectPtr, int httpStatus, int libcurlCode, String data) {
		NativeSdk.record("httpRequestFinished", qtObjectPtr, httpStatus, libcurlCode, data);
	}
}
