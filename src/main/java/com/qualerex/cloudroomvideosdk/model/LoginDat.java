/*
 * Login parameters; the only value carried is the user ID.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * 登录参数
 */
public class LoginDat {
	public String userID = "";			//登录ID
}
