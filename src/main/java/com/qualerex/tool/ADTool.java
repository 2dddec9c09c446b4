package com.qualerex.tool;

/**
 * The advertising policy and expert call services live in the native library; the AD broadcasts
 * received by MeetingMgrHelper are handed on here.
 */
public class ADTool {
	/**
	 * Both are static natives and throw UnsatisfiedLinkError if called before the library loads.
	 */
	public static native void getAdvPolicy();

	public static native void callExpert();
}
