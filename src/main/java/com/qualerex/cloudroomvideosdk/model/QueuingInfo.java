package com.qualerex.cloudroomvideosdk.model;

/**
 * 排队信息，由底层填写
 */
public class QueuingInfo {
}
