/*
 * Holds one local recording's file name, start time, upload state, upload percent and byte size,
 * plus a shared comparator for ordering records by start time.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.Comparator;

/**
 * 录制文件
 */
public class RecordFileShow{
	public String fileName;			//录制文件名
	public String startTime;		//录制开始日期时间
	//录制实时状态
	public RECORD_FILE_STATE state = RECORD_FILE_STATE.RFS_NoUpload;
	//上传进度0~100，仅当state=RFS_Uploading时有效
	public int uploadPercent = 0;
	//本地录制文件大小，单位为字节
	public int fileSize = 0;


	//比较函数
	public static Comparator<RecordFileShow> OPERATER = new Comparator<RecordFileShow>() {
		@Override
		public int compare(RecordFileShow p1, RecordFileShow p2) {     
		    // Uses plain String comparison of startTime, and a null startTime in either record
		    // throws NullPointerException.
		    return p1.startTime.compareTo(p2.startTime);    
		}    
	};
	
	/**
	 * State is exchanged as its int code, and the setter maps the code back through
	 * RECORD_FILE_STATE.valueOf.
	 */
	private int RecordFileShow_getState(){return this.state.value();}
	private void RecordFileShow_setState(int val){ this.state = RECORD_FILE_STATE.valueOf(val);}
}
