/*
 * Frames reach the view through notifyVideoData, which keeps only those whose id equals the view's
 * own UsrVideoId. It fetches the image from QualerexVideoMeeting and passes buffer, size and frame
 * time to the YUV texture program. Changing the id clears the picture and refreshes SDKUIHelper's
 * watch list.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;

import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * Texture view that shows the camera video of one user; while attached it is one of the views
 * whose videos SDKUIHelper asks the native side to watch.
 */
public class VideoUIView extends CRGLTextureView {

	private UsrVideoId mUsrVideoId = null;

	public VideoUIView(Context context) {
		super(context);
		super.init(CRGLProgram.PROGRAM_TYPE.YUV);
	}

	public VideoUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.init(CRGLProgram.PROGRAM_TYPE.YUV);
	}

	/**
	 * Clears first so the previous user's last frame is not left on screen, then has SDKUIHelper
	 * rebuild the list of videos it watches.
	 */
	public void setUsrVideoId(UsrVideoId usrVideoId) {
		mUsrVideoId = usrVideoId;
		clear();
		SDKUIHelper.getInstance().updateWatchVideos();
	}

	public UsrVideoId getUsrVideoId() {
		return mUsrVideoId;
	}

	short getCamID() {
		return mUsrVideoId.videoID;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SDKUIHelper.getInstance().addVideoUIView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SDKUIHelper.getInstance().removeVideoUIView(this);
	}

	void notifyVideoData(UsrVideoId usrVideoId, long userData) {
		// While no id has been set this is false, because UsrVideoId.equals rejects null, so the
		// frame is ignored.
		if (!usrVideoId.equals(mUsrVideoId))
			return;

		MediaFrame frame = QualerexVideoMeeting.getInstance().getVideoImg(usrVideoId);
		if (frame == null || frame.buf == null || frame.buf.length <= 0)
			return;

		update(frame.buf, frame.w, frame.h, frame.frameTime);
	}
}
