/*
 * Identifies one video channel by a user id plus a short channel number. Equality and hashing both
 * use the pair, so instances work as hash map or set keys, and toString renders them as
 * user.channel.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

/**
 * 登录ID
 */
@SuppressLint("DefaultLocale")
public class UsrVideoId {

	public String userId;					//登录ID
	public short videoID;					//设备号，也叫通道号，也是设备ID

    @Override
	public String toString() {  
        // For example, user "a" with channel 2 prints "a.2", and a null userId prints "null.2".
        return String.format("%s.%d", userId, videoID);  
    }  

	protected void UsrVideoId_setUserId(String userId) { this.userId = userId; }
	protected String UsrVideoId_getUserId(){ return userId; }
	protected short UsrVideoId_getVideoID(){ return videoID; }
	protected void UsrVideoId_setVideoID(short videoID) { this.videoID = videoID; }

	
	/*
	 * 判断两个对象是否是同一个视频
	 */
	@Override
	public boolean equals(Object obj){
		if ( obj == null )  //排除null的情况
			return false;
		
		if ( obj instanceof UsrVideoId==true ){ //是UsrVideoId的实例，比较两个属性都相等时，可以确定是同一个对象
			UsrVideoId src = (UsrVideoId)obj;
			// TextUtils.equals also treats two null userIds as equal.
			if( this.videoID == src.videoID && TextUtils.equals(this.userId, src.userId))
					return true;
		}
		return false;
	}

	// Equal ids hash alike, so that they find each other as keys of a hash map or set.
	@Override
	public int hashCode() {
		// A null userId counts as 0, so the hash is then videoID alone.
		return (userId == null ? 0 : userId.hashCode()) * 31 + videoID;
	}
	
	public UsrVideoId(){}
	
	public UsrVideoId(String userId, short videoID) {
		this.userId = userId;
		this.videoID = videoID;
	}

}
