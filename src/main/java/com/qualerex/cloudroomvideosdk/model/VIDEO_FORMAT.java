/*
 * Maps video frame formats to int codes and back.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_FORMAT {
	VFMT_UNKNOW( -1 ),					//未知格式
	VFMT_YUV420P( 0 ),					//YUV420格式
	VFMT_ARGB32( 2 ); 					//ARGB32格式
	
	private int value;
	VIDEO_FORMAT(int value){
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value(){ return value; }
	/*VIDEO_FORMAT对应的JNI层中的int类型的*/
	private int VIDEO_FORMAT_value(){ return value(); }	
	
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	protected static VIDEO_FORMAT valueOf(int v) {
		// A code matching no constant, for example 1, falls back to VFMT_YUV420P rather than
		// VFMT_UNKNOW.
		VIDEO_FORMAT ret = VIDEO_FORMAT.VFMT_YUV420P;
		
        for(VIDEO_FORMAT s : VIDEO_FORMAT.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
	
	
}
