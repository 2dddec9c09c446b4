/*
 * Start-up settings for the SDK, holding only the OEM identifier.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * SDK初始化参数
 */
public class SdkInitDat {
	public String oemID = "";			//OEM标识，决定广播动作名与会议程序包名
}
