package com.qualerex.cloudroomvideosdk.model;

/**
 * 缓冲数据
 */
public class MediaFrame {
	public long frameTime;				//the frame time	
	public int fmt;						//format of the frame
	public int w;						//width of the frame
	public int h;						//heigh of the frame
	public byte[] buf = null;			//the buffer of frame data


	/**
	 * 获取缓冲数据
	 * @param bufSize 大小
	 */
	private byte[] getBuf(int bufSize){
		// The buffer is reused when the size matches and reallocated otherwise, so callers should
		// not keep a reference across frames of a different size.
		if( buf == null || buf.length != bufSize )
			buf = new byte[bufSize];
		
		return buf;
	}

	
}
