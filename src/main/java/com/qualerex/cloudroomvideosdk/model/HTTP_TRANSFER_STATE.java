package com.qualerex.cloudroomvideosdk.model;

/**
 * HTTP文件传输状态
 */
public enum HTTP_TRANSFER_STATE {
	/**
	 * The value is 1 but the ordinal is 0, so native ints must be mapped through value(), not
	 * ordinal().
	 */
	HTTP_TRANSFER_ING( 1 );				//传输中
	
	private int value;
	HTTP_TRANSFER_STATE(int value){
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value(){ return value; }
	
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	protected static HTTP_TRANSFER_STATE valueOf(int v) {
		// Unmatched values fall back to the first constant.
		HTTP_TRANSFER_STATE ret = HTTP_TRANSFER_STATE.values()[0];
		
        // With only one constant, every int maps to HTTP_TRANSFER_ING, whether or not it matches.
        for(HTTP_TRANSFER_STATE s : HTTP_TRANSFER_STATE.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
}
