/*
 * Entry point that loads the native libraries once and, in init, prepares the SDK in a fixed
 * order. That order is the two helpers, then a WebRTC context registry, then native init, whose
 * integer result is mapped to an error enum. Finally init installs the four dispatch singletons as
 * native callbacks. Because the libraries load in the constructor, getInstance must run before any
 * native method here is used. A helper failure makes init return before native init or callback
 * setup.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingMgrHelper;

import org.crmedia.crvedemo.NativeWebRtcContextRegistry;

public final class QualerexVideoSDK{

	private static String TAG = "QualerexVideoSDK";
	
	private static QualerexVideoSDK mInstance = null;

	public static QualerexVideoSDK getInstance() {

		synchronized(TAG) {
			if(mInstance == null)
				mInstance = new QualerexVideoSDK();
		}
		return mInstance;
	}

	private QualerexVideoSDK() {
		MeetingMgrHelper.getInstance();
		MeetingHelper.getInstance();
		try{
			// Libraries are loaded in dependency order, so the Qt libraries and the SDK library
			// come after their runtime. A failure to load is usually an UnsatisfiedLinkError,
			// which is an Error, so it is caught alongside the exceptions.
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("Qt5Core");
			System.loadLibrary("Qt5AndroidExtras");
			System.loadLibrary("Qt5Network");
			System.loadLibrary("QualerexVideoSDK_Android");
		}  
		catch(Exception | UnsatisfiedLinkError e){
			Log.e(TAG, "initSDK loadLibrary fail!");
		}
	}

	private NativeWebRtcContextRegistry contextRegistry = null;

	public CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat sdkInitDat)
	{
		if (!MeetingMgrHelper.getInstance().init(context, sdkInitDat.oemID, context.getPackageName())){
			Log.e(TAG, "initSDK fail!(MeetingMgrHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}

		if (!MeetingHelper.getInstance().init(context, sdkInitDat.oemID, context.getPackageName())){
			Log.e(TAG, "initSDK fail!(MeetingHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}
		// The registry is created and registered once per SDK instance, so a later init keeps the
		// context from the first call.
		if (contextRegistry == null){
			contextRegistry = new NativeWebRtcContextRegistry();
			contextRegistry.register(context);
		}
		
		int result = init(sdkInitDat);
		
		CRVIDEOSDK_ERR_DEF[] errArr = CRVIDEOSDK_ERR_DEF.values();
		// Out-of-range codes fall back to index 1: a native result of -5, or one equal to or above
		// the number of enum constants, both map to errArr[1].
		if(result < 0 || result >= errArr.length)
			result = 1;
		CRVIDEOSDK_ERR_DEF code = errArr[result];
		
		writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG, "initSDK supportOpenGLES20 " + AndroidTool.supportOpenGLES20(context));

		// The callbacks are installed whatever code native init returned, so even a failing result
		// leaves them set.
		QualerexVideoMgr.getInstance().setCallback(MgrCallback.getInstance());
		QualerexQueue.getInstance().setCallback(QueueCallback.getInstance());
		QualerexHttpFileMgr.getInstance().setCallback(HttpFileMgrCallback.getInstance());
		QualerexVideoMeeting.getInstance().setCallback(MeetingCallback.getInstance());
		
		return code;
	}

	public native void uninit();

	public native boolean isInitSuccess();    //是否初始化完成
	public native void setFileDownloadRate(int kbps);
	public native void setFileUploadRate(int kbps);
	public native void setLogOpen(boolean open);
	public native void setServerAddr(String addr);
	public native String serverAddr();
	public native String GetQualerexVideoSDKVer();
	public native void startLogReport(String key ,String resverd);
	public native void stopLogReport();
	
	private native int init(SdkInitDat sdkInitDat);
	private native void writeLog(int level, String msg);
	
	public void writeLog(SDK_LOG_LEVEL_DEF level, String msg)
	{
		// The enum's ordinal is sent as the level, so reordering SDK_LOG_LEVEL_DEF changes the
		// numbers the native side receives.
		writeLog(level.ordinal(), msg);
	}
}
