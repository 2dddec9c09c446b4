package com.qualerex.cloudroomvideosdk.model;

/**
 * 多方邀请状态
 */
public enum INVITE_STATUS {
	/**
	 * This is the only constant, so valueOf(int) returns INVITE_RINGING for any int.
	 */
	INVITE_RINGING( 0 );					//邀请中
	
	private int value;
	INVITE_STATUS(int value){
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value(){ return value; }
	
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	protected static INVITE_STATUS valueOf(int v) {
		// Unmatched values fall back to the first constant.
		INVITE_STATUS ret = INVITE_STATUS.values()[0];
		
        // An overload of the name-based valueOf(String) that the compiler generates; this one
        // matches on value().
        for(INVITE_STATUS s : INVITE_STATUS.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
}
