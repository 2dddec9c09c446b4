/*
 * Holds one screen-share mark: the user, an index, raw point bytes, and a colour stored in Android
 * ARGB form but exchanged as a BGR int.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Color;

/**
 * 屏幕共享标记
 */
public class ScreenMarkData {
	public String userID;				//登录ID
	public short useridSN;				//userID的内部索引号
	public byte[] mousePosSeq;    		//标记点数据
	
	public int color;
	/**
	 * The low byte is red and bits 16-23 are blue, so 0x0000FF becomes pure red.
	 */
	private void setBGRColor( int bgrColor ){  	
		this.color = Color.rgb( 
				bgrColor & 0xFF, 
				(bgrColor >> 8) & 0xFF, 
				(bgrColor >> 16) & 0xFF); 
	}
	private int getBGRColor(){
		// Packs the colour back with alpha 0xFF in the top byte, so red yields 0xFF0000FF.
		return  (0xFF << 24 ) 
			| (Color.blue( this.color ) << 16 ) 
			| (Color.green( this.color) << 8 ) 
			| Color.red( this.color );
	}

	private String ScreenMarkData_getUserID(){ return userID; }
	private void ScreenMarkData_setUserID( String val ){ userID = val;}
	
	private short ScreenMarkData_getUseridSN(){ return useridSN; }
	private void ScreenMarkData_setUseridSN( short val ){ useridSN = val; }
	
	/**
	 * Allocates a fresh array on every call and discards the earlier one.
	 */
	private byte[] getMousePosSeq( int size ){ 
		this.mousePosSeq = new byte[size];
		return mousePosSeq; 
	}
}
