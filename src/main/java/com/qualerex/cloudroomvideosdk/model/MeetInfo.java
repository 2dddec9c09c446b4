package com.qualerex.cloudroomvideosdk.model;

/**
 * 会议信息
 */
public class MeetInfo {
	/**
	 * A new instance has ID 0 and empty strings, never null fields.
	 */
	public int ID = 0;					//会议号
	public String subject = "";			//会议名称
	public String pswd = "";			//会议密码，无密码时为空
}
