/*
 * Fans queue events out to any number of registered listeners, all on the looper thread of the
 * Handler created when the single instance is first built through getInstance. Each incoming
 * event, and each register or unregister request, is posted to that Handler. The listener list is
 * therefore only read and changed on that one thread, in the order the posts were made. A listener
 * that registers or unregisters while an event is being dispatched takes effect only after the
 * current loop ends, because the change is queued behind it.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

import java.util.LinkedList;

final class QueueCallback implements QualerexQueueCallback
{
	private static final String TAG = "QueueCallback";
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static QueueCallback mInstance = null;
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first calls
	 * getInstance, and every post below runs there.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Read and written only inside posted runnables, so it needs no lock of its own.
	 */
	private LinkedList<QualerexQueueCallback> mCallbacks = new LinkedList<QualerexQueueCallback>();
	
	private QueueCallback()
	{	
	}

	public static QueueCallback getInstance() 
	{
		// The lock makes sure that two threads racing on the first call still get a single
		// instance.
		synchronized (TAG)
		{
			if (mInstance == null) 
				mInstance = new QueueCallback();
		}
		return mInstance;
	}

	public void registerCallback(QualerexQueueCallback callback) 
	{
		final QualerexQueueCallback _callback = callback;
		
		// The add is posted rather than done here, so it cannot change the list while a dispatch
		// loop on the handler thread is iterating it.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				// Duplicates are found with equals, so registering the same listener twice leaves
				// one entry and one delivery per event.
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

	public void unregisterCallback(QualerexQueueCallback callback) 
	{
		final QualerexQueueCallback _callback = callback;

		// Posted for the same reason as the add: removing a listener that is not in the list does
		// nothing.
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
	public void initQueueDatRslt(final CRVIDEOSDK_ERR_DEF sdkErr,
			final String cookie) 
	{
		// The event arguments are final and captured by the runnable, so they are delivered
		// unchanged later on the handler thread.
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					// An exception from one listener is swallowed, so the listeners after it in
					// the list still receive the event.
					try 
					{
						callback.initQueueDatRslt(sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void queueStatusChanged(final QueueStatus queStatus) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.queueStatusChanged(queStatus);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void queuingInfoChanged(final QueuingInfo queuingInfo) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.queuingInfoChanged(queuingInfo);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void startQueuingRslt(final CRVIDEOSDK_ERR_DEF sdkErr,
			final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.startQueuingRslt(sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void stopQueuingRslt(final CRVIDEOSDK_ERR_DEF sdkErr,
			final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.stopQueuingRslt(sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void startServiceRslt(final int queID,
			final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.startServiceRslt(queID, sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void stopServiceRslt(final int queID,
			final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.stopServiceRslt(queID, sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void responseAssignUserRslt(final CRVIDEOSDK_ERR_DEF sdkErr,
			final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.responseAssignUserRslt(sdkErr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void autoAssignUser(final UserInfo usr) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.autoAssignUser(usr);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void reqAssignUserRslt(final CRVIDEOSDK_ERR_DEF sdkErr,
			final UserInfo usr, final String cookie) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.reqAssignUserRslt(sdkErr, usr, cookie);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	@Override
	public void cancelAssignUser(final int queID, final String usrID) 
	{
		mMainHandler.post(new Runnable() 
		{
			public void run() 
			{
				for (QualerexQueueCallback callback : mCallbacks)
				{
					try 
					{
						callback.cancelAssignUser(queID, usrID);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}
}
