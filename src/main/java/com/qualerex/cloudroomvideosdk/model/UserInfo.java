package com.qualerex.cloudroomvideosdk.model;

/**
 * 队列分配的用户，由底层填写
 */
public class UserInfo {
}
