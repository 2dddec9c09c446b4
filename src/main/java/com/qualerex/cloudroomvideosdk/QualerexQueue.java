package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

/**
 * Singleton facade over the native queue service; its results and notifications arrive through
 * QualerexQueueCallback.
 */
public final class QualerexQueue {

	private static String TAG = "QualerexQueue";

	/**
	 * Package-private: the SDK wires the native side to QueueCallback here during init, and
	 * applications register their own listeners through registerCallback instead.
	 */
	native void setCallback(QualerexQueueCallback ccb);//设置SDK回调对象

	/**
	 * Implementations must supply every method, because unlike CRMeetingCallback there are no
	 * empty defaults.
	 */
	public static interface QualerexQueueCallback {
		void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void queueStatusChanged(QueueStatus queStatus);
		void queuingInfoChanged(QueuingInfo queuingInfo);
		void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		void autoAssignUser(UserInfo usr);
		void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie);
		void cancelAssignUser(int queID, String usrID);
	}

	private static QualerexQueue mInstance = null;

	/**
	 * There is one instance per class loader, created on the first call.
	 */
	public static QualerexQueue getInstance() {

		synchronized(TAG) {
			if(mInstance == null)
				mInstance = new QualerexQueue();
		}
		return mInstance;
	}

	private QualerexQueue() {

	}

	/**
	 * This forwards to QueueCallback, which keeps the listeners; the facade stores none itself.
	 */
	public void registerCallback(QualerexQueueCallback cb) {
		QueueCallback.getInstance().registerCallback(cb);
	}

	public void unregisterCallback(QualerexQueueCallback cb) {
		QueueCallback.getInstance().unregisterCallback(cb);
	}
}
