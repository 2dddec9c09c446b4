package com.qualerex.cloudroomvideosdk.model;

/**
 * 视频解码参数，由底层填写
 */
public class VideoCfg {
}
