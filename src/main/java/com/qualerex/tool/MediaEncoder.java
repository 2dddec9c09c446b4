package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

@SuppressLint({ "InlinedApi", "NewApi" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaEncoder {

	private static final String TAG = "MediaEncoder";
	private static final int FAIL_COLOR_FORMAT = -1;
	private static final int MAX_TRY_COUNT = 16;
	private static final int TIMEOUT_USEC = 5000;

	private final static String MIME_TYPE = "video/avc"; // H.264 Advanced Video

	/**
	 * 厂商扩展的颜色格式，其中OMX_TI_COLOR_FormatYUV420PackedSemiPlanar与
	 * MediaCodecInfo
	 * .CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar值相同
	 */
	private static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m = 0x7FA30C04;
	private static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7fa30c03;
	private static final int OMX_TI_COLOR_FormatYUV420PackedSemiPlanar = 0x7F000100;
	private static final int OMX_QCOM_COLOR_FormatYVU420SemiPlanar = 0x7FA30C00;
	private static final int OMX_SEC_COLOR_FormatNV12Tiled = 0x7FC00002;

	/**
	 * 编码YUV数据时支持的颜色格式，参考Android中的MediaCodecInfo.CodecCapabilities 需要根据不同设备的差异调整兼容
	 */
	private final static int[] COLOR_FORMATS = {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar,
			OMX_QCOM_COLOR_FormatYVU420SemiPlanar,
			OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka,
			OMX_SEC_COLOR_FormatNV12Tiled,
			OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m };

	/**
	 * 编码时指定的颜色格式
	 */
	private int colorFormat = FAIL_COLOR_FORMAT;

	@SuppressLint("NewApi")
	public MediaEncoder() {
		mMediaCodec = null;
		mBMediaCodecStarted = false;
	}

	/**
	 * @brief 开始编码
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 * @param angle
	 *            视频旋转角度
	 * @param fScale
	 *            放大倍数
	 * @param bitRate
	 *            码率单位bps
	 * @param frameRate
	 *            帧率
	 * @param iFrameInterval
	 *            关键帧间隔,单位毫秒
	 * @param strMime
	 * @return 是否初始化成功 true 成功，false 失败
	 */
	public boolean startH264Encoder(int width, int height, int angle,
			float fScale, int bitRate, int frameRate, int iFrameInterval,
			String strMime, String strSPS, String strPPS, boolean fitWidth) {
		Log.w(TAG, "startH264Encoder");
		try {

			// Each candidate color format gets a full reconfigure; the first one the encoder
			// accepts wins. colorFormat is reset to the failure value after each miss, so it ends
			// as either the accepted format or FAIL_COLOR_FORMAT.
			for (int i = 0, v_nLen = COLOR_FORMATS.length; i < v_nLen; i++) {
				colorFormat = COLOR_FORMATS[i];
				if (reconfigEncH264(width, height, angle, fScale, bitRate,
						frameRate, iFrameInterval, strMime, strSPS, strPPS)) {
					break;
				}
				colorFormat = FAIL_COLOR_FORMAT;
			}
			// Only the first two table entries are planar YUV420; every other accepted format
			// leaves this false. The table order therefore matters.
			mBSupportYUV420P = ((colorFormat == COLOR_FORMATS[0]) || (colorFormat == COLOR_FORMATS[1]));
			if (colorFormat == FAIL_COLOR_FORMAT) {
				Log.w(TAG, "startH264Encoder fail");
				return false;
			} else {
				mBMediaCodecStarted = true;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "startH264Encoder fail");
			return false;
		}
	}

	/**
	 * @brief 初始化H264编码器
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 * @param angle
	 *            视频旋转角度
	 * @param fScale
	 *            放大倍数
	 * @param bitRate
	 *            码率单位bps
	 * @param frameRate
	 *            帧率
	 * @param iFrameIntervalMs
	 *            关键帧间隔,单位毫秒
	 * @param strMime
	 * @return 是否初始化成功 true 成功，false 失败
	 */
	public boolean reconfigEncH264(int width, int height, int angle,
			float fScale, int bitRate, int frameRate, int iFrameIntervalMs,
			String strMime, String strSPS, String strPPS) {
		MediaFormat v_MediaFormat = null;
		double retoPSNR = 0.70;  //质量因子
		// The requested rate is scaled down before use, e.g. 1000000 bps becomes 700000 bps.
		bitRate = (int) (retoPSNR *bitRate);
		int iFrameInterval = 0;
		try {
			// Integer division gives whole seconds, so any interval under 1000 ms becomes 0 and
			// 2500 ms becomes 2.
			iFrameInterval = iFrameIntervalMs / 1000;

			v_MediaFormat = MediaFormat.createVideoFormat(
					MediaEncoder.MIME_TYPE, width, height);

			// frame rate
			v_MediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			// bit rate
			v_MediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			// key frame interval
			v_MediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
					iFrameInterval);
			// color format
			v_MediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

			// On failure the codec has already been released, so mMediaCodec is null after
			// this returns false.
			if (false == configureEncoder(v_MediaFormat)) {
				return false;
			}
			Log.i(TAG, "configureEncoder format:" + v_MediaFormat.toString());
			return true;
		} catch (Exception ex) {
			StringBuffer bufLog = new StringBuffer("configureEncoder fail");
			if (null != v_MediaFormat) {
				bufLog.append(" format:");
				bufLog.append(v_MediaFormat.toString());
			}
			Log.i(TAG, bufLog.toString());
			ex.printStackTrace();
			return false;
		}
	}

	// Any earlier codec is stopped and released first, so each configuration attempt starts on a
	// fresh instance. Stop errors are swallowed so that release still runs.
	private boolean configureEncoder(MediaFormat v_outputFormat) {

		try {
			if (null != mMediaCodec) {
				mMediaCodec.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseMediaCodec();
		createMediaCodec();
		if (null == mMediaCodec) {
			Log.w(TAG, "configureEncoder is null");
			return false;
		}

		try {
			mMediaCodec.configure(v_outputFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			releaseMediaCodec();
			return false;
		}
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Parses the legacy string field. If it is not numeric the method returns 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	// If creation throws, mMediaCodec stays null and the caller checks for that.
	private void createMediaCodec() {

		try {
			mMediaCodec = MediaCodec.createEncoderByType(MediaEncoder.MIME_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Always clears the started flag, even when there was no codec to release.
	private void releaseMediaCodec() {

		if (null != mMediaCodec) {
			mMediaCodec.release();
			mMediaCodec = null;
		}
		mBMediaCodecStarted = false;
	}

	/**
	 * @brief 编码
	 * @param _data
	 *            编码数据
	 * @return MedaiEncodeRslt
	 */
	public MedaiEncodeRslt encode(byte[] _data, long ts) {
		Log.d(TAG, "encode ");
		final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
		ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
		// A frame larger than the codec's input buffers can never be queued, so it is dropped
		// before a buffer is taken that would not be given back.
		if (_data.length > inputBuffers[0].capacity()) {
			return null;
		}
		int v_iTryCount = 0;
		MedaiEncodeRslt v_objEncodeRslt = null;
		// The same input frame may be queued up to MAX_TRY_COUNT times. A retry happens after an
		// input exception, or when the only output was SPS/PPS.
		while (v_iTryCount++ < MAX_TRY_COUNT) {
			BufferInfo bufferInfo;
			try {
				// A timeout of -1 blocks until an input buffer is free.
				int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
				if (inputBufferIndex >= 0) {
					final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();
					inputBuffer.put(_data);
					mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
							_data.length, ts, 0);
				}

				bufferInfo = new BufferInfo();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			int iIndex = 0;
			// Polls at most 40 times with a 5 ms timeout each, so one pass waits roughly 200 ms at
			// most. Negative indices, including format and buffer change notices, just retry; a
			// buffer change also fetches the new output buffers.
			while (iIndex++ < 40) {
				int outputBufferIndex;
				try {
					outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,
							TIMEOUT_USEC);
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = mMediaCodec.getOutputBuffers();
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if (outputBufferIndex < 0) {
					continue;
				}
				try {
					ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
					v_objEncodeRslt = new MedaiEncodeRslt();
					v_objEncodeRslt.rsltData = new byte[bufferInfo.size];
					outputBuffer.get(v_objEncodeRslt.rsltData); // 生成输出流
					v_objEncodeRslt.rsltDataSize = v_objEncodeRslt.rsltData.length;
					// Exact equality: any extra flag bit alongside the sync flag marks the frame
					// as not a key frame.
					v_objEncodeRslt.isKeyFrame = bufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME;
					v_objEncodeRslt.presentationTimeUs = bufferInfo.presentationTimeUs;
					// Reads the NAL type from byte 4, which assumes a 4-byte start code. Type 7 is
					// SPS and 8 is PPS. Output shorter than 5 bytes throws, and the catch then
					// nulls the result.
					v_objEncodeRslt.hasPPSSPS = (v_objEncodeRslt.rsltData[4] & 31) == 7
							|| (v_objEncodeRslt.rsltData[4] & 31) == 8;
					if (v_objEncodeRslt.hasPPSSPS
							&& !v_objEncodeRslt.isKeyFrame) {
						// Header data is cached and attached to every later result.
						mSPSPPS = v_objEncodeRslt.rsltData;
					}
					v_objEncodeRslt.PPSSPS = mSPSPPS;
					Log.d(TAG, "encode MedaiEncodeRslt:"
							+ v_objEncodeRslt.rsltDataSize);
				} catch (Exception e) {
					e.printStackTrace();
					v_objEncodeRslt = null;
				}
				try {
					mMediaCodec.releaseOutputBuffer(outputBufferIndex,
							false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			Log.d(TAG, "encode outputBuffer:" + iIndex);
			// only SPS/PPS came out, feed the frame again to get the picture data
			if (null != v_objEncodeRslt && !v_objEncodeRslt.isKeyFrame
					&& v_objEncodeRslt.hasPPSSPS) {
				continue;
			}
			break;
		}
		Log.d(TAG, "encode tryCount:" + v_iTryCount);
		return v_objEncodeRslt;

	}

	// The codec reference is not cleared, so calling encode or stopEncoder again afterwards
	// reaches a released codec.
	public void stopEncoder() {
		Log.d(TAG, "stopEncoder");
		this.mBMediaCodecStarted = false;
		mMediaCodec.stop();
		mMediaCodec.release();
	}

	private boolean mBMediaCodecStarted = false;
	private boolean mBSupportYUV420P = true;
	private byte[] mSPSPPS = null;
	private MediaCodec mMediaCodec = null;

}
