package com.qualerex.cloudroomvideosdk.model;

/**
 * 影音停止原因
 */
public enum MEDIA_STOP_REASON {
	/**
	 * The value is 1 and the ordinal is 0; native codes go through value().
	 */
	MEDIA_STOP_USER( 1 );				//用户停止
	
	private int value;
	MEDIA_STOP_REASON(int value){
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value(){ return value; }
	
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	protected static MEDIA_STOP_REASON valueOf(int v) {
		// Unmatched values fall back to the first constant.
		MEDIA_STOP_REASON ret = MEDIA_STOP_REASON.values()[0];
		
        // The first match wins. Any unmatched int yields MEDIA_STOP_USER, the only constant.
        for(MEDIA_STOP_REASON s : MEDIA_STOP_REASON.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
}
