package com.qualerex.cloudroomvideosdk.model;

/**
 * 录制文件状态
 */
public enum RECORD_FILE_STATE {
	/**
	 * An unmatched int falls back here, for example 9 gives RFS_NoUpload.
	 */
	RFS_NoUpload( 0 ),					//未上传
	RFS_Uploading( 1 );					//上传中
	
	private int value;
	RECORD_FILE_STATE(int value){
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value(){ return value; }
	
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	protected static RECORD_FILE_STATE valueOf(int v) {
		// Unmatched values fall back to the first constant.
		RECORD_FILE_STATE ret = RECORD_FILE_STATE.values()[0];
		
        // The first match wins, so a duplicated value would resolve to the earlier constant.
        for(RECORD_FILE_STATE s : RECORD_FILE_STATE.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
}
