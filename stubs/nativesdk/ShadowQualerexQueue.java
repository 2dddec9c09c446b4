/*
 * Stand-in for the native SDK library, which can't be had here: keeps the queue callback that
 * init hands to the native side, through which the host raises queue events.
 */
package nativesdk;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QualerexQueue.class)
public class ShadowQualerexQueue {
	public static QualerexQueueCallback callback = null;

	@Implementation
	protected void setCallback(QualerexQueueCallback ccb) {
		callback = ccb;
	}
}
