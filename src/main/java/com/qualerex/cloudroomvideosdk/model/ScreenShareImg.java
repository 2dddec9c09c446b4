package com.qualerex.cloudroomvideosdk.model;

/**
 * the screen share image
 */
public class ScreenShareImg {

	public int[] rgbDat = null;			//图像的数据
	public int rgbWidth;				//图像的宽
	public int rgbHeight;				//图像的高

	
	/**
	 * 获取图像的数据
	 * @param bufLen 缓冲长度
	 */
	private int[] getRGBDat( int bufLen ){
		// The array holds one int per pixel and is reused only when bufLen is unchanged.
		if( rgbDat == null || rgbDat.length != bufLen )
			rgbDat = new int[bufLen];
		
		return rgbDat;
	}

}
