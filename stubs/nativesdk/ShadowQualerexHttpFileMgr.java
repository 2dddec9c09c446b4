/*
 * Stand-in for the native SDK library, which can't be had here: keeps the HTTP file callback that
 * init hands to the native side, through which the host raises file transfer events.
 */
package nativesdk;

import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr;
import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr.QualerexHttpFileMgrCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QualerexHttpFileMgr.class)
public class ShadowQualerexHttpFileMgr {
	public static QualerexHttpFileMgrCallback callback = null;

	@Implementation
	protected void setCallback(QualerexHttpFileMgrCallback ccb) {
		callback = ccb;
	}
}
