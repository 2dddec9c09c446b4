/*
 * Returns the SDK to a fresh state between Robolectric tests by clearing static singletons and
 * flags through reflection. It can then start the SDK again the way an app would.
 */
package com.qualerex;

import android.content.Context;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import nativesdk.NativeSdk;

/** Test helper: a fresh SDK for each test, as a new app process would have. */
public final class SdkReset {
	/**
	 * Each class listed here keeps a static mInstance; setting it to null makes the next
	 * getInstance build a new object.
	 */
	private static final String[] SINGLETONS = {
		"com.qualerex.cloudroomvideosdk.QualerexVideoSDK", "com.qualerex.cloudroomvideosdk.QualerexVideoMgr",
		"com.qualerex.cloudroomvideosdk.QualerexQueue", "com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr",
		"com.qualerex.cloudroomvideosdk.QualerexVideoMeeting", "com.qualerex.cloudroomvideosdk.MgrCallback",
		"com.qualerex.cloudroomvideosdk.QueueCallback", "com.qualerex.cloudroomvideosdk.HttpFileMgrCallback",
		"com.qualerex.cloudroomvideosdk.MeetingCallback", "com.qualerex.cloudroomvideosdk.SDKUIHelper",
		"com.qualerex.tool.MeetingMgrHelper", "com.qualerex.tool.MeetingHelper" };

	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			ReflectionHelpers.setStaticField(Class.forName(name), "mInstance", null);
		}
		// Cleared so that the next init goes through library loading again; QualerexVideoSDKTest
		// checks isMeetLibsLoad afterwards.
		ReflectionHelpers.setStaticField(Class.forName("com.qualerex.tool.MeetingTool"), "mMeetLibsLoad", false);
		NativeSdk.reset();
	}

	/** Resets, then starts the SDK with the OEM id, as an app does. */
	public static CRVIDEOSDK_ERR_DEF init(String oemID) throws Exception {
		// Resetting first means the returned code reflects this init alone, not state left over
		// from an earlier test.
		reset();
		SdkInitDat dat = new SdkInitDat();
		dat.oemID = oemID;
		Context context = RuntimeEnvironment.getApplication();
		return QualerexVideoSDK.getInstance().init(context, dat);
	}
}
