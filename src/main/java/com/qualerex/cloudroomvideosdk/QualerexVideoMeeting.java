package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.ArrayList;

/**
 * Singleton facade over the native meeting's media and videos; notifications arrive through
 * CRMeetingCallback.
 */
public final class QualerexVideoMeeting {

	private static String TAG = "QualerexVideoMeeting";

	/**
	 * Package-private: the SDK wires the native side to MeetingCallback here during init.
	 */
	native void setCallback(CRMeetingCallback ccb);//设置SDK回调对象
	public native MediaFrame getMediaImg(String userID);	//影音当前帧(YUV420P)
	public native boolean getMediaRGBImg(String userID, ScreenShareImg img);	//影音当前帧(RGB)
	public native void watchVideos(ArrayList<UsrVideoId> videos);	//设置要观看的视频
	public native MediaFrame getVideoImg(UsrVideoId usrVideoId);	//用户视频当前帧(YUV420P)

	private static QualerexVideoMeeting mInstance = null;

	/**
	 * This follows the same lazy singleton pattern as the other facades, and the lock covers only
	 * creation.
	 */
	public static QualerexVideoMeeting getInstance() {

		synchronized(TAG) {
			if(mInstance == null)
				mInstance = new QualerexVideoMeeting();
		}
		return mInstance;
	}

	private QualerexVideoMeeting() {

	}

	/**
	 * MeetingCallback holds the listeners and calls them later on its handler's thread, not inside
	 * the native call. Registration itself takes effect only when that handler runs it.
	 */
	public void registerCallback(CRMeetingCallback cb) {
		MeetingCallback.getInstance().registerCallback(cb);
	}

	public void unregisterCallback(CRMeetingCallback cb) {
		MeetingCallback.getInstance().unregisterCallback(cb);
	}
}
