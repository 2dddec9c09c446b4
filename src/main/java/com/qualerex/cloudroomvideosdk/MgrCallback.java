/*
 * Relays the native manager's results and notifications to the application's
 * QualerexVideoMgrCallback listeners. Each method captures its arguments in final locals and posts
 * one Runnable to mMainHandler. That Runnable calls the same method on every registered listener
 * in registration order. registerCallback and unregisterCallback also go through the handler, so
 * the list is read and changed on one thread only. A change takes effect in queue order relative
 * to the notifications around it, and an exception from one listener is dropped while the loop
 * goes on.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fans each manager result and notification out to every registered callback, re-posting it to
 * the handler's thread so listeners run there rather than on the native caller's thread.
 */
final class MgrCallback implements QualerexVideoMgrCallback
{
	/**
	 * Besides naming the class, this string literal is the lock object for getInstance. Literals
	 * are interned, so any other code that synchronizes on the same literal shares this lock.
	 */
	private static final String TAG = "MgrCallback";
	/**
	 * Set once by getInstance; nothing in this class clears it again.
	 */
	private static MgrCallback mInstance = null;
	/**
	 * new Handler() binds to the Looper of the thread running the constructor, which is the first
	 * caller of getInstance. Every listener call and list change runs on that thread. If that
	 * thread has no Looper, the constructor throws a RuntimeException and getInstance fails.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Holds listeners in registration order, at most one entry per equal object. It is touched
	 * only from runnables on mMainHandler's thread, which is why it has no lock.
	 */
	private LinkedList<QualerexVideoMgrCallback> mCallbacks = new LinkedList<QualerexVideoMgrCallback>();
	
	private MgrCallback()
	{	
	}

	/**
	 * The null check and the construction happen under the lock, so two threads racing on the
	 * first call still get one instance and one Handler.
	 */
	public static MgrCallback getInstance() 
	{
		synchronized (TAG)
		{
			if (mInstance == null) 
				mInstance = new MgrCallback();
		}
		return mInstance;
	}

	/**
	 * Returns before the listener is added, because the add is queued behind whatever is already
	 * posted. A notification posted before this call never reaches the new listener; one posted
	 * after it does, since a Handler runs posted runnables in order.
	 */
	public void registerCallback(QualerexVideoMgrCallback callback) 
	{
		final QualerexVideoMgrCallback _callback = callback;
		
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// contains compares with equals, so registering the same object twice leaves one
				// entry and it gets one call per notification.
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

	/**
	 * Also queued, so notifications posted before this call are still delivered to the listener.
	 * remove drops the first equal entry and does nothing for a listener that was never
	 * registered.
	 */
	public void unregisterCallback(QualerexVideoMgrCallback callback) 
	{
		final QualerexVideoMgrCallback _callback = callback;

		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{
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
	public void loginSuccess(final String sessionid, final String reserved) 
	{
		// post returns false when the looper is quitting. The result is ignored here, so such a
		// notification is dropped without any sign.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// Because add and remove are themselves posted, a listener that registers or
				// unregisters inside this loop does not change mCallbacks during the iteration.
				// The change runs after this runnable finishes, so no
				// ConcurrentModificationException arises.
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					// Only Exception is caught. An Error thrown by a listener leaves the loop, and
					// the listeners after it miss this notification.
					try 
					{
						callback.loginSuccess(sessionid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void loginFail(final CRVIDEOSDK_ERR_DEF reason, final String reserved) 
	{
		// reason and reserved are final locals, so the posted runnable can still read them after
		// this method has returned on the caller's thread.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.loginFail(reason, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void lineOff(final CRVIDEOSDK_ERR_DEF reason) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.lineOff(reason);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void setDNDStatusSuccess(final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.setDNDStatusSuccess(reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void setDNDStatusFail(final CRVIDEOSDK_ERR_DEF rason, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.setDNDStatusFail(rason, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * The list is passed on by reference, not copied. Every listener gets the same ArrayList
	 * object, holding whatever it contains when the runnable runs, including changes made by
	 * earlier listeners or by the caller after posting.
	 */
	@Override
	public void getUserStatusRslt(final CRVIDEOSDK_ERR_DEF rslt, final ArrayList<UserStatus> list, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.getUserStatusRslt(rslt, list, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void startStatusPushRslt(final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.startStatusPushRslt(rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void stopStatusPushRslt(final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.stopStatusPushRslt(rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * One runnable is posted per call, so a burst of status pushes reaches listeners as that many
	 * separate deliveries, none merged or skipped.
	 */
	@Override
	public void notifyUserStatus(final UserStatus userStatus) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyUserStatus(userStatus);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void callSuccess(final String callid, final String reserved) 
	{
		// post always queues, even when the native side calls this on the handler's own thread.
		// Listeners therefore run only after the current message has finished, and code that waits
		// for their effect must let the queue run, as SdkExample does with idle().
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.callSuccess(callid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void callFail(final String callid, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.callFail(callid, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * The same MeetInfo object goes to each listener in turn. A listener that stores it, as
	 * SdkExample's proxy does with any MeetInfo first argument, holds the very object the other
	 * listeners see.
	 */
	@Override
	public void notifyCallIn(final String callid, final MeetInfo meetinfo, final String confname, final String userSelf) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCallIn(callid, meetinfo, confname, userSelf);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void acceptCallSuccess(final String callid, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.acceptCallSuccess(callid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void acceptCallFail(final String callid, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.acceptCallFail(callid, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCallAccepted(final String callid, final MeetInfo meetinfo, final String callerSelf) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCallAccepted(callid, meetinfo, callerSelf);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCallRejected(final String callid, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCallRejected(callid, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void rejectCallSuccess(final String callid, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.rejectCallSuccess(callid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void rejectCallFail(final String callid, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.rejectCallFail(callid, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void hangupCallSuccess(final String callid, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.hangupCallSuccess(callid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void hangupCallFail(final String callid, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.hangupCallFail(callid, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCallHungup(final String callid, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCallHungup(callid, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCallMorePartyStatus(final String callid, final INVITE_STATUS status) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCallMorePartyStatus(callid, status);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void callMorePartyRslt(final String useridlist, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.callMorePartyRslt(useridlist, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void cancelCallMorePartyRslt(final String useridlist, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.cancelCallMorePartyRslt(useridlist, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * The first argument is a MeetInfo, so when this runnable reaches SdkExample's proxy, the
	 * proxy stores meetinfo in its meeting field and later passes it to call.
	 */
	@Override
	public void createMeetingSuccess(final MeetInfo meetinfo, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.createMeetingSuccess(meetinfo, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * Failure carries no MeetInfo, so a listener that tracks the meeting from createMeetingSuccess
	 * keeps its previous value, which is null at first in SdkExample.
	 */
	@Override
	public void createMeetingFail(final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.createMeetingFail(rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void destroyMeetingRslt(final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.destroyMeetingRslt(rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * As with getUserStatusRslt, meetinfoList is shared among the listeners, not copied for each.
	 */
	@Override
	public void getMeetingSuccess(final ArrayList<MeetInfo> meetinfoList, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.getMeetingSuccess(meetinfoList, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void getMeetingFailed(final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.getMeetingFailed(rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void sendFileRlst(final String sendID, final String filename, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.sendFileRlst(sendID, filename, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * finishedSize and totalSize are ints captured by value when posted, so each queued runnable
	 * reports the figures of its own call. For example, calls with 100/400 and then 200/400 reach
	 * every listener in that order, each with its own numbers.
	 */
	@Override
	public void sendProgress(final String sendID, final int finishedSize, final int totalSize, final String filename) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.sendProgress(sendID, finishedSize, totalSize, filename);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void sendBufferRlst(final String sendID, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.sendBufferRlst(sendID, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void sendCmdRlst(final String sendID, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.sendCmdRlst(sendID, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCancelSend(final String sendID) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCancelSend(sendID);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void cancelSendRlst(final String sendID, final CRVIDEOSDK_ERR_DEF rslt, final String reserved) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.cancelSendRlst(sendID, rslt, reserved);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyFileData(final String from, final String filepath, final String filename) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyFileData(from, filepath, filename);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyBufferData(final String from, final String buffer) 
	{
		// from and buffer are Strings, which are immutable, so unlike the list and MeetInfo
		// arguments they cannot change between posting and delivery.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyBufferData(from, buffer);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void notifyCmdData(final String from, final String cmd) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexVideoMgrCallback callback : mCallbacks)
				{
					try 
					{
						callback.notifyCmdData(from, cmd);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}
}
