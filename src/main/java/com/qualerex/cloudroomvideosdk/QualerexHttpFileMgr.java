package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.HTTP_TRANSFER_STATE;

/**
 * Singleton facade over the native HTTP file transfers; their progress arrives through
 * QualerexHttpFileMgrCallback.
 */
public final class QualerexHttpFileMgr {

	private static String TAG = "QualerexHttpFileMgr";

	/**
	 * Package-private: the SDK wires the native side to HttpFileMgrCallback here during init, and
	 * applications register their own listeners through registerCallback instead.
	 */
	native void setCallback(QualerexHttpFileMgrCallback ccb);//设置SDK回调对象

	public static interface QualerexHttpFileMgrCallback {
		void fileStateChanged(String filePathName, HTTP_TRANSFER_STATE state);
		void fileProgress(String filePathName, int finisedSize, int totalSize);
		void fileFinished(String fileName, int rslt);
	}

	private static QualerexHttpFileMgr mInstance = null;

	/**
	 * The instance is created on the first call under a lock on TAG; later calls return the same
	 * instance.
	 */
	public static QualerexHttpFileMgr getInstance() {

		synchronized(TAG) {
			if(mInstance == null)
				mInstance = new QualerexHttpFileMgr();
		}
		return mInstance;
	}

	private QualerexHttpFileMgr() {

	}

	/**
	 * HttpFileMgrCallback keeps the listeners. This class only forwards to it and holds no state
	 * beyond its instance.
	 */
	public void registerCallback(QualerexHttpFileMgrCallback cb) {
		HttpFileMgrCallback.getInstance().registerCallback(cb);
	}

	public void unregisterCallback(QualerexHttpFileMgrCallback cb) {
		HttpFileMgrCallback.getInstance().unregisterCallback(cb);
	}
}
