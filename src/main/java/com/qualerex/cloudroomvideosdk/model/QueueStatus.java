package com.qualerex.cloudroomvideosdk.model;

/**
 * 队列状态，由底层填写
 */
public class QueueStatus {
}
