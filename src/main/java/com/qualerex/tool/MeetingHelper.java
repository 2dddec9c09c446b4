/*
 * A lazily created singleton that loads a shared native runtime and, once initialized, watches for
 * restart broadcasts about a manager package. init stores that package name, runs the base setup,
 * resets audio output and registers the receiver, guarded by mBInit so repeat calls change nothing
 * and still return true. When a matching broadcast arrives, the receiver posts a delayed message,
 * and the handler then launches the manager app by its stored package name.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
public class MeetingHelper extends BaseHelper {
	private static final String TAG = "MeetingHelper";

	private static MeetingHelper mInstance = null;

	

	public static MeetingHelper getInstance() {
		// The lock on the TAG constant makes concurrent first calls build only one instance.
		synchronized (TAG) {
			if (null == mInstance) {
				mInstance = new MeetingHelper();
			}
		}
		return mInstance;
	}

	private MeetingHelper() {
		try {
			// This shared C++ runtime must be loaded before any native library that depends on it.
			System.loadLibrary("gnustl_shared");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public boolean init(Context context, String exAudioDefPath,
			String strMgrPackageName) {
		Log.d(TAG, "init");
		if (!mBInit) {

			// This is set before the receiver is registered, because the receiver compares each
			// incoming package against it.
			mMgrPackageName = strMgrPackageName;
			super.init(context, exAudioDefPath);

			GetMeetingTool().resetAudioOutput();

			// register for monitor mettingmgrapp
			IntentFilter filterRestartMeeting = new IntentFilter();
			filterRestartMeeting.addAction(MeetingMgrHelper.ACTION_RESTART_MEETINGMGR);
			// With a data scheme added, only intents whose data is a package: URI match this
			// filter.
			filterRestartMeeting.addDataScheme("package");
			GetAppContext().registerReceiver(mMeetingMgrReceiver,
					filterRestartMeeting);
			mBInit = true;
		}
		return true;
	}

	private BroadcastReceiver mMeetingMgrReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Log.d(TAG, "MeetingMgrReceiver  action:" + action);
				if (MeetingMgrHelper.ACTION_RESTART_MEETINGMGR.equals(action)) {
					// For data such as package:com.example.app, this yields com.example.app.
					String packageName = intent.getData()
							.getSchemeSpecificPart();

					Log.d(TAG, "MeetingMgrReceiver  packageName:"
							+ packageName + "  MgrPackageName:"
							+ mMgrPackageName);

					if (null != packageName
							&& packageName.equals(mMgrPackageName)) {
						// The relaunch runs 500 ms later, on the handler's thread rather than
						// inside onReceive.
						mHandler.sendEmptyMessageDelayed(MSG_RESTARTMEETINGMGRAPP,
								500);
					}
				}
			} catch (Exception e) {

			}

		}

	};
	
	private static final int MSG_RESTARTMEETINGMGRAPP = 3;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESTARTMEETINGMGRAPP:
				AndroidTool.StartApplicationWithPackageName(GetAppContext(), mMgrPackageName);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private String mMgrPackageName = null;

	private void restartMeeting() {
		Log.d(TAG, "restartMeeting");
		Intent intent = new Intent(GetMeetingTool().ACTION_RESTART_MEETING);
		// The broadcast names this app's own package in the same package: URI form the receiver
		// above expects.
		intent.setData(Uri.parse("package:" + GetAppContext().getPackageName()));
		GetAppContext().sendBroadcast(intent);
	}
	
    private float screenScale(){
        if (null == GetAppContext()) {
            Log.w(TAG, "screenScale context is null");
        }
        
        return AndroidTool.screenScale(GetAppContext());
    }

}
