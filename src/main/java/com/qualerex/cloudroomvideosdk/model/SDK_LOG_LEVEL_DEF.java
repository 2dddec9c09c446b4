package com.qualerex.cloudroomvideosdk.model;

/**
 * SDK日志级别; the ordinal is what the native side receives, in the order of
 * MeetingTool.LOG_LEVEL.
 */
public enum SDK_LOG_LEVEL_DEF {
	/**
	 * Reordering or inserting constants changes the level sent; for example SDKLEVEL_WARN is 2.
	 */
	SDKLEVEL_DEBUG,
	SDKLEVEL_INFO,
	SDKLEVEL_WARN,
	SDKLEVEL_ERR,
	SDKLEVEL_CRIT
}
