/*
 * Stand-in for the native SDK library, which can't be had here: the meeting's media and video
 * frames. The host (a test or the example) hands frames in with playMedia, stopMedia and
 * putVideo; they are served through the natives and announced to the SDK's meeting callback.
 */
package nativesdk;

import com.qualerex.cloudroomvideosdk.CRGLProgram;
import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Implements(QualerexVideoMeeting.class)
public class ShadowQualerexVideoMeeting {
	private static final int MEDIA_TYPE_VIDEO = 0;

	private static CRMeetingCallback callback = null;
	private static final Map<String, MediaFrame> media = new HashMap<String, MediaFrame>();
	private static final Map<String, MediaFrame> videos = new HashMap<String, MediaFrame>();
	private static ArrayList<UsrVideoId> watched = new ArrayList<UsrVideoId>();

	static void reset() {
		callback = null;
		media.clear();
		videos.clear();
		watched = new ArrayList<UsrVideoId>();
	}

	/** The user's media plays this frame now; the first frame also starts and opens the media. */
	public static void playMedia(String userID, MediaFrame frame) {
		if (media.put(userID, frame) == null) {
			callback.notifyMediaStart(userID);
			callback.notifyMediaOpened(MEDIA_TYPE_VIDEO, new Size(frame.w, frame.h));
		}
		callback.notifyMediaData(userID, MEDIA_TYPE_VIDEO);
	}

	public static void stopMedia(String userID) {
		media.remove(userID);
		callback.notifyMediaStop(userID, MEDIA_STOP_REASON.MEDIA_STOP_USER);
	}

	/** The user's camera gives this frame now. */
	public static void putVideo(UsrVideoId usrVideoId, MediaFrame frame) {
		videos.put(usrVideoId.toString(), frame);
		callback.notifyVideoData(usrVideoId, 0);
	}

	/** The list last handed to watchVideos. */
	public static ArrayList<UsrVideoId> watchedVideos() {
		return watched;
	}

	@Implementation
	protected void setCallback(CRMeetingCallback ccb) {
		callback = ccb;
	}

	@Implementation
	protected MediaFrame getMediaImg(String userID) {
		return media.get(userID);
	}

	@Implementation
	protected boolean getMediaRGBImg(String userID, ScreenShareImg img) {
		MediaFrame frame = media.get(userID);
		if (frame == null)
			return false;
		img.rgbDat = new CRGLProgram(CRGLProgram.PROGRAM_TYPE.YUV).toARGB(frame.buf, frame.w, frame.h);
		img.rgbWidth = frame.w;
		img.rgbHeight = frame.h;
		return true;
	}

	@Implementation
	protected void watchVideos(ArrayList<UsrVideoId> list) {
		watched = list;
	}

	@Implementation
	protected MediaFrame getVideoImg(UsrVideoId usrVideoId) {
		return videos.get(usrVideoId.toString());
	}
}
