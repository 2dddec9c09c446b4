package com.qualerex.cloudroomvideosdk.model;

/*
 * video attributes of a user
 */
public class VideoAttributes {
	//当前视频是否支持禁视
	public boolean disabled = false;
	//视频解码参数
	public VideoCfg cfg = null;
}
