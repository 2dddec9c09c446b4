/*
 * Declares the meeting notifications with empty bodies. MeetingCallback overrides every one to
 * relay it, and listeners registered through QualerexVideoMeeting get the relayed calls on the
 * handler's thread.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * Meeting notifications; a listener overrides only those it needs.
 */
public abstract class CRMeetingCallback {
	public void notifyMediaStart(String userID) {
	}

	public void notifyMediaStop(String userID, MEDIA_STOP_REASON reason) {
	}

	public void notifyMediaPause(String userID, boolean pause) {
	}

	public void notifyMediaData(String userID, int mediaType) {
	}

	public void notifyMediaOpened(int mediaType, Size sz) {
	}

	public void notifyVideoData(UsrVideoId usrVideoId, long userData) {
	}
}
