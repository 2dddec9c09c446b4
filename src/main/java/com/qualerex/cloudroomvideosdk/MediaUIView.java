/*
 * Draws the media frames a meeting user is playing onto a GL texture view. While attached, it
 * listens on QualerexVideoMeeting. A media start or stop clears the view and sets or drops the
 * current user ID. Each media-data notice schedules one runnable that pulls the latest frame and
 * hands it to update. getDrawingImg supplies an RGB image for the same user.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;

public class MediaUIView extends CRGLTextureView{

	private static final String TAG = "MediaUIView";
	
	private String mMediaUserID = null;
	
	public MediaUIView(Context context) {
		super(context);
		// Both constructors select the YUV program before any frame is drawn.
		super.init(CRGLProgram.PROGRAM_TYPE.YUV);
	}
		
	public MediaUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		super.init(CRGLProgram.PROGRAM_TYPE.YUV);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Listening starts on attach and stops on detach, so a view that is not in a window
		// receives no meeting events.
		QualerexVideoMeeting.getInstance().registerCallback(mCallback);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		QualerexVideoMeeting.getInstance().unregisterCallback(mCallback);
	}

	private CRMeetingCallback mCallback = new CRMeetingCallback() {

		@Override
        public void notifyMediaStart(String userID) {
			clear();
			mMediaUserID = userID;
        }
        
		@Override
        public void notifyMediaStop(String userID, MEDIA_STOP_REASON reason) {
			clear();
			mMediaUserID = null;
        }
        
		@Override
        public void notifyMediaPause(String userID, boolean pause) {
        }
        
		@Override
        public void notifyMediaData(String userID, int mediaType) {
			// The user ID is read when the runnable runs, so a later notice overwrites it even
			// while an earlier post is still pending.
			mMediaDataRunnable.userID = userID;
			// Removing any pending post before reposting merges bursts: three notices that arrive
			// before the handler runs produce one draw, which uses the last user ID.
			mMainHandler.removeCallbacks(mMediaDataRunnable);
			mMainHandler.post(mMediaDataRunnable);
        }

		@Override
        public void notifyMediaOpened(int mediaType, Size sz) {
        }
    };
    
	class MediaDataRunnable implements Runnable{

		public String userID = null;

		@Override
		public void run() {

			// A view that is not visible skips fetching the frame entirely.
			if (getVisibility() != View.VISIBLE) //不属于可视化组件
				return;
			
			MediaFrame frame = QualerexVideoMeeting.getInstance().getMediaImg(userID);
			// A null frame, a null buffer or an empty buffer all mean there is nothing to draw.
			boolean isDrawing = !(frame == null || frame.buf == null || frame.buf.length <= 0);
			if (!isDrawing) //未有数据可绘制
				return;
			
			update(frame.buf, frame.w, frame.h, frame.frameTime);
		}
	}
	private MediaDataRunnable mMediaDataRunnable = new MediaDataRunnable();
		
	@Override
	protected ScreenShareImg getDrawingImg(){
		
		// The field is read once, so the null check and the native call use the same value.
		final String userID = mMediaUserID;
		
		ScreenShareImg result = new ScreenShareImg();
		
		// Returns null when no media user is set or when getMediaRGBImg reports false.
		if(userID != null 
			&& QualerexVideoMeeting.getInstance().getMediaRGBImg(userID, result))
			return result;
		
		return null;
	}
}
