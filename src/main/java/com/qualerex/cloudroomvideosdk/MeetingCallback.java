/*
 * Relays the native meeting's notifications to listeners registered through QualerexVideoMeeting,
 * as MgrCallback does for the manager. Each override posts a Runnable that calls the same method
 * on every listener in registration order. Register, unregister and dispatch all run as posted
 * runnables on one handler thread, in posting order, so mCallbacks needs no lock. Only
 * notifyVideoData also feeds SDKUIHelper before the listeners.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.LinkedList;

/**
 * Fans each meeting notification out to every registered callback, re-posting it to the
 * handler's thread so listeners run there rather than on the native caller's thread.
 */
final class MeetingCallback extends CRMeetingCallback
{
	private static final String TAG = "MeetingCallback";
	private static MeetingCallback mInstance = null;
	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, and it throws
	 * if that thread has no Looper. All listener calls and list changes run on that thread.
	 */
	private Handler mMainHandler = new Handler();
	private LinkedList<CRMeetingCallback> mCallbacks = new LinkedList<CRMeetingCallback>();
	
	private MeetingCallback()
	{	
	}

	public static MeetingCallback getInstance() 
	{
		// Locks on the interned literal "MeetingCallback", so a race on the first call still
		// creates one instance. The literal differs from MgrCallback's, so the two singletons do
		// not contend for a lock.
		synchronized (TAG)
		{
			if (mInstance == null) 
				mInstance = new MeetingCallback();
		}
		return mInstance;
	}

	public void registerCallback(CRMeetingCallback callback) 
	{
		final CRMeetingCallback _callback = callback;
		
		// The add is queued, so a notification posted before this call misses the new listener and
		// one posted after it reaches it.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// contains compares with equals, so a listener registered twice is kept once and
				// called once per notification.
				if (!mCallbacks.contains(_callback))
				{
					try 
					{
						mCallbacks.add(_callback);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}	
			}
		});
	}

	public void unregisterCallback(CRMeetingCallback callback) 
	{
		final CRMeetingCallback _callback = callback;

		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{
					// remove does nothing for a listener that is absent, and notifications queued
					// before the unregister still reach the listener.
					mCallbacks.remove(_callback);
	            }
				catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
			}
		});	
	}

	@Override
	public void notifyMediaStart(final String userID) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// A listener that registers or unregisters during this loop only queues that
				// change, so the list is never modified mid-iteration.
				for (CRMeetingCallback callback : mCallbacks)
				{
					// Each listener has its own try, so an Exception from one is dropped and the
					// rest are still called.
					try 
					{
						callback.notifyMediaStart(userID);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaStop(final String userID, final MEDIA_STOP_REASON reason) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (CRMeetingCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyMediaStop(userID, reason);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaPause(final String userID, final boolean pause) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (CRMeetingCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyMediaPause(userID, pause);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaData(final String userID, final int mediaType) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (CRMeetingCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyMediaData(userID, mediaType);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaOpened(final int mediaType, final Size sz) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (CRMeetingCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyMediaOpened(mediaType, sz);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyVideoData(final UsrVideoId usrVideoId, final long userData) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// The video views are not listeners: they are reached through SDKUIHelper.
				SDKUIHelper.getInstance().notifyVideoData(usrVideoId, userData);
				// SDKUIHelper runs before the loop and outside any try. The views therefore hear
				// of the frame first, and an exception from SDKUIHelper ends this runnable before
				// any listener is called.
				for (CRMeetingCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyVideoData(usrVideoId, userData);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}
}
