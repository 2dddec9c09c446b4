/*
 * Relays file-transfer events from the native file manager to any number of listeners, replaying
 * each event on the handler's thread. Registration, removal and dispatch are all posted to that
 * one handler, so the listener list is only touched on that thread. Changes to the list take
 * effect in posting order relative to the events. QualerexVideoSDK.init installs the single
 * instance as QualerexHttpFileMgr's callback.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.model.HTTP_TRANSFER_STATE;

import java.util.LinkedList;

final class HttpFileMgrCallback implements QualerexHttpFileMgr.QualerexHttpFileMgrCallback {

	private static final String TAG = "HttpFileMgrCallback";
	
	/**
	 * Bound to the Looper of the thread that first calls getInstance; the no-argument Handler
	 * constructor throws if that thread has no Looper.
	 */
	private Handler mMainHandler = new Handler();
	private LinkedList<QualerexHttpFileMgr.QualerexHttpFileMgrCallback> mCallbacks = new LinkedList<QualerexHttpFileMgr.QualerexHttpFileMgrCallback>();
	
	private static HttpFileMgrCallback mInstance = null;

	static public HttpFileMgrCallback getInstance()
	{
		// Locks on the string held in TAG, so concurrent first calls still create only one
		// instance.
		synchronized(TAG) {
			if (mInstance == null)
				mInstance = new HttpFileMgrCallback();
		}
		
		return mInstance;
	}
	
	private HttpFileMgrCallback()
	{
		
	}

	public void registerCallback(final QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback)
	{
		// Posting instead of adding directly keeps the list on the handler thread, so a
		// registration made during dispatch cannot disturb an iteration in progress.
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A duplicate registration is ignored, so each listener receives each event once.
				if(!mCallbacks.contains(callback)) {
					try{
						mCallbacks.add(callback);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void unregisterCallback(final QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback)
	{
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Removes the first equal entry; removing a callback that was never added does
					// nothing.
					mCallbacks.remove(callback);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void fileStateChanged(final String filePathName, final HTTP_TRANSFER_STATE state) {
		// The arguments are captured as finals and delivered later on the handler thread, in the
		// order the events were posted.
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : mCallbacks) {
					try{
						// An exception from one listener is swallowed silently, so the remaining
						// listeners still get the event.
						callback.fileStateChanged(filePathName, state);
					}
					catch(Exception e){}
				}
			}
		});
	}

	@Override
	public void fileProgress(final String filePathName, final int finisedSize,
			final int totalSize) {		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : mCallbacks) {
					try{
						callback.fileProgress(filePathName, finisedSize, totalSize);
					}
					catch(Exception e){}
				}
			}
		});
	}

	@Override
	public void fileFinished(final String fileName, final int rslt) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : mCallbacks) {
					try{
						callback.fileFinished(fileName, rslt);
					}
					catch(Exception e){}
				}
			}
		});
	}

}
