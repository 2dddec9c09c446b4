/*
 * Drives the SDK as an app would, inside a Robolectric test. It initializes the SDK and installs a
 * proxy manager callback that prints each answer and keeps the last MeetInfo it sees. It then logs
 * in, creates a meeting, calls and messages bob, shows a MediaUIView and pushes one frame for bob.
 * The answers are queued on the main looper, so idle() must run before anything reads meeting.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.MediaUIView;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import nativesdk.ShadowQualerexVideoMeeting;

/**
 * What an app does with the SDK, run under Robolectric with the native library's stand-in
 * (stubs/): mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	private MeetInfo meeting = null;

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SdkInitDat initDat = new SdkInitDat();
		initDat.oemID = "QUALEREX";
		System.out.println("init: " + QualerexVideoSDK.getInstance().init(activity.getApplicationContext(), initDat));

		// An app implements QualerexVideoMgrCallback; this one prints every answer.
		QualerexVideoMgr mgr = QualerexVideoMgr.getInstance();
		mgr.setMgrCallBack((QualerexVideoMgrCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { QualerexVideoMgrCallback.class }, (proxy, method, args) -> {
					// Object methods such as equals and hashCode reach this handler too. They run
					// on the test object so the proxy can be compared, and returning null for them
					// would fail when the result is unboxed.
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(this, args);
					if (args[0] instanceof MeetInfo) {
						meeting = (MeetInfo) args[0];
						args[0] = "meeting " + meeting.ID + " '" + meeting.subject + "'";
					}
					System.out.println(method.getName() + " " + Arrays.toString(args));
					return null;
				}));

		LoginDat loginDat = new LoginDat();
		loginDat.userID = "alice";
		mgr.login(loginDat);
		mgr.createMeeting("weekly", false);
		// Without this idle, the createMeeting answer is still queued and meeting is still null
		// when call runs.
		idle();
		System.out.println("call id: " + mgr.call("bob", meeting, ""));
		System.out.println("command id: " + mgr.sendCmd("bob", "hello"));
		idle();

		MediaUIView mediaView = new MediaUIView(activity) {
			@Override
			public void update(byte[] dat, int w, int h, long frameTime) {
				System.out.println("MediaUIView draws a " + w + "x" + h + " frame");
				super.update(dat, w, h, frameTime);
			}
		};
		activity.setContentView(mediaView);
		idle();
		// The host plays bob's media: one black 320x240 YUV420P frame.
		MediaFrame frame = new MediaFrame();
		frame.w = 320;
		frame.h = 240;
		// 320*240*3/2 = 115200 bytes: 76800 bytes of Y, then U and V at 160x120, 19200 bytes each.
		frame.buf = new byte[320 * 240 * 3 / 2];
		// Y 16 with chroma 128 is video-range black. CRGLProgram gets c = 298*(16-16) = 0 and d =
		// e = 0, so r, g and b are each (0+128)>>8 = 0.
		Arrays.fill(frame.buf, 0, 320 * 240, (byte) 16);
		Arrays.fill(frame.buf, 320 * 240, frame.buf.length, (byte) 128);
		ShadowQualerexVideoMeeting.playMedia("bob", frame);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
