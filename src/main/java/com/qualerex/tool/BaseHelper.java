package com.qualerex.tool;

import android.content.Context;

/**
 * Common part of MeetingHelper and MeetingMgrHelper: the application context, the OEM key and
 * the MeetingTool that serves the native side's calls for them.
 */
public class BaseHelper {
	protected boolean mBInit = false;
	private Context mAppContext = null;
	private String mOemKey = null;
	private MeetingTool mMeetingTool = null;

	/**
	 * Calling this again replaces the MeetingTool with a new instance.
	 */
	protected void init(Context context, String oemKey) {
		// The application context is kept so the helper never holds on to an Activity.
		mAppContext = context.getApplicationContext();
		mOemKey = oemKey;
		// The tool builds its action names from the OEM key, so the key is kept first.
		mMeetingTool = new MeetingTool(this);
		mMeetingTool.init();
	}

	public Context GetAppContext() {
		return mAppContext;
	}

	public String GetOemKey() {
		return mOemKey;
	}

	public MeetingTool GetMeetingTool() {
		return mMeetingTool;
	}
}
