package com.qualerex.tool;

/**
 * 媒体编码结果
 */
public class MedaiEncodeRslt {

	/**
	 * rsltData may be larger than the encoded payload; only the first rsltDataSize bytes are
	 * meaningful.
	 */
	byte[] rsltData = null;			//result data
	int rsltDataSize = 0; 			//data size of the result
	boolean isKeyFrame = false;		//is encoded to key frame?
	/**
	 * When this is true, the SPS and PPS data is embedded in rsltData; the PPSSPS field holds it
	 * separately.
	 */
	boolean hasPPSSPS = false;		//is the rsltData including PPS SPS data?
	byte[] PPSSPS = null;			//sps pps data
	long presentationTimeUs=0;		//presentation time us

	@Override
	public String toString() {
		return new StringBuffer().append("rsltDataSize:").append(rsltDataSize).append(" isKeyFrame:").append(isKeyFrame)
				.append(" hasPPSSPS:").append(hasPPSSPS).toString();
	}
}
