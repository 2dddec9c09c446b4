/*
 * Keeps the registered video views and turns them into one list of videos to watch. Adding or
 * removing a view that has a user-video id schedules a refresh. Refreshes are merged through one
 * delayed Handler message, so a burst of changes leads to a single watchVideos call to the
 * meeting. Video data is passed on to every visible view.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("HandlerLeak") 
final class SDKUIHelper 
{
	private static final String TAG = "VideoWatchHelper";
	/**
	 * Handles only MSG_WATCH_VIDEOS, which runs the rebuild on this handler's looper thread.
	 */
	private Handler mMainHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what == MSG_WATCH_VIDEOS)
			{
				watchVideos();
			}
			super.handleMessage(msg);
		}
	};
	private LinkedList<VideoUIView> mVideoUIViews = new LinkedList<VideoUIView>();
	private static SDKUIHelper mInstance = null;
	private static final int MSG_WATCH_VIDEOS = 10000;
	
	public static SDKUIHelper getInstance() 
	{
		synchronized (TAG)
		{
			if (mInstance == null) 
				mInstance = new SDKUIHelper();
		}
		return mInstance;
	}
	
	private SDKUIHelper()
	{
	}
	
	void addVideoUIView(VideoUIView videoUIView)
	{
		if (videoUIView == null)
			return;
		
		synchronized (TAG)
		{
			if (mVideoUIViews.contains(videoUIView))
				return;
			
			mVideoUIViews.add(videoUIView);
		}
		
		// A view with no id adds nothing to the watched set, so no refresh is needed.
		if (videoUIView.getUsrVideoId()== null)
			return;
		
		updateWatchVideos();
	}
	
	void removeVideoUIView(VideoUIView videoUIView)
	{
		if (videoUIView == null)
			return;
		
		synchronized (TAG)
		{
			if (!mVideoUIViews.contains(videoUIView))
				return;
			
			mVideoUIViews.remove(videoUIView);
		}
		
		if (videoUIView.getUsrVideoId() == null)
			return;
		
		updateWatchVideos();
	}
	
	void updateWatchVideos()
	{
		// If a refresh is already pending, it will pick up this change too, so ten quick changes
		// give one watchVideos call about 10 ms after the first change.
		if (mMainHandler.hasMessages(MSG_WATCH_VIDEOS))
			return;
		mMainHandler.sendEmptyMessageDelayed(MSG_WATCH_VIDEOS, 10);
	}
	
	private void watchVideos()
	{
		// No watch request is sent until the SDK reports a successful init; a later update must
		// trigger it again.
		if(!QualerexVideoSDK.getInstance().isInitSuccess())
			return;
		
		ArrayList<UsrVideoId> videos = new ArrayList<UsrVideoId>();
		synchronized (TAG)
		{
			for (VideoUIView videoUIView : mVideoUIViews)
			{
				if (videoUIView == null || videoUIView.getVisibility() != View.VISIBLE)
		    		continue;
		    	
				final UsrVideoId usrVideoId = videoUIView.getUsrVideoId();
				
		        if (usrVideoId == null 
		        		|| videos.contains(usrVideoId))
		        	continue;
		        
		        // Each entry pairs the view's user id with the camera the view reports, so the
		        // watched camera follows getCamID.
		        videos.add(new UsrVideoId(usrVideoId.userId, videoUIView.getCamID()));
		    }
		}

    	QualerexVideoMeeting.getInstance().watchVideos(videos);
	}

	void notifyVideoData(UsrVideoId usrVideoId, long userData)
	{
		// Every view that is not visible is skipped, and each visible view gets the data along
		// with the id, so it can check whether the data is meant for it.
		for (VideoUIView videoUIView : mVideoUIViews)
		{
			if (videoUIView == null || videoUIView.getVisibility() != View.VISIBLE)
	    		continue;
			
			videoUIView.notifyVideoData(usrVideoId, userData);
		}
	}
}
