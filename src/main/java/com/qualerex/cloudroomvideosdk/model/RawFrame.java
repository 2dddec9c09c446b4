package com.qualerex.cloudroomvideosdk.model;

/**
 * 摄像机原始数据
 */
public class RawFrame {
	public int frmTime;				//帧时间
	public VIDEO_FORMAT fmt;	//帧格式
	public byte[] dat;				//数据	
	public int frameWidth;		//帧宽
	public int frameHeight;     //帧高
	public int camShowNo;		//the index of user's video

	/**
	 * 获取帧数据
	 * @param bufLen 数据长度
	 */
	private byte[] getDat( int bufLen ){
		// The buffer is reused for frames of equal length and replaced when the length changes, so
		// an older reference may go stale.
		if( dat == null || dat.length != bufLen )
			dat = new byte[bufLen];
		
		return dat;
	}
	
	
	private int RawFrame_getFmt(){ return this.fmt.value(); }
	/**
	 * An unknown integer maps to VFMT_YUV420P through VIDEO_FORMAT.valueOf, not to VFMT_UNKNOW.
	 */
	private void RawFrame_setFmt(int val){ this.fmt = VIDEO_FORMAT.valueOf(val);}
	
}
