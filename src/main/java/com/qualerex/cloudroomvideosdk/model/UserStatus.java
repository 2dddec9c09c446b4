package com.qualerex.cloudroomvideosdk.model;

/**
 * 用户状态
 */
public class UserStatus {
	/**
	 * Unlike the other string fields, this one has no default and stays null until set.
	 */
	public String userID;				//登录ID
	public int userStatus = 0;			//在线状态，0离线，1在线
	public int DNDType = 0;				//免打扰状态
}
