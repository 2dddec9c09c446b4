/*
 * Captures camera frames with the legacy android.hardware.Camera API and hands them out one at a
 * time to a polling consumer. initByDevId must run before startCap, which configures size, format
 * and rate, registers reusable buffers, sets focus and display orientation, and starts preview
 * into a SurfaceTexture. onPreviewFrame shifts each new frame through two pending slots, and
 * getRawData takes the older one while handing its last array back to the camera, all under
 * mBuffersLock. Static helpers report devices and their capabilities as semicolon-separated
 * strings, and stopCap and destroy undo capture and release the device.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class VideoCatch implements Camera.PreviewCallback, Camera.AutoFocusCallback {

	private static final String TAG = "VideoCatch";
	
	// Number of preview buffers cycled through the camera: up to two wait in the pending slots,
	// one is held by the consumer, and the rest stay queued with the camera.
	private static final int PRE_DATA_COUNT = 4;	
	
	// Camera fps ranges are expressed in frames per second times 1000, so dividing by this gives
	// whole fps.
	private static final int RATE_SCALE = 1000;
	/**
	 * 预览纹理
	 */
	private static SurfaceTexture mPreviewTexture = null;
	
	private boolean mBUseBuffers = true;

	/**
	 * 固定的预览纹理ID
	 */
	private final static int MAGIC_TEXTURE_ID = 10;

	// Replaced in the constructor by the static preview texture when one was set beforehand.
	public SurfaceTexture mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);

	public static final String PARAM_ZOOM = "zoom";
	
	public static SurfaceTexture getPreviewTexture( ) {
		return mPreviewTexture;
	}
	/**
	 * 设置用于本地视频预览的texture，如果不设置则auto setup 一个。
	 * @param previewTexture 
	 */
	public static void setPreviewTexture(SurfaceTexture previewTexture) {
		mPreviewTexture = previewTexture;
	}
	/**
	 * 获取支持的设备列表
	 * @return
	 */
	public static String EnumerateDeviceNames() {
		int cnt = Camera.getNumberOfCameras();
		StringBuffer retDevs = new StringBuffer("");
		Camera.CameraInfo cameraInfo = null;
		if (cnt > 0) {
			for (int i = 0; i < cnt; ++i) {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				String devName = getDevName(cameraInfo.facing);
				retDevs.append(i);
				retDevs.append(":");
				retDevs.append(devName);
				retDevs.append(";");
			}
		}

		return retDevs.toString();
	}

	/**
	 * 获取指定设备支持的分辨率、帧率等
	 * @param devIndex
	 * @return
	 */
	public static String GetDeviceCapabilities(int devIndex) {
		Camera camera = null;
		String deviceCapabilities = "";
		try {
			camera = openCamera(devIndex, 1);
			if (camera != null) {
				deviceCapabilities = CameraDeviceCapabilities(camera);
				closeCamera(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceCapabilities;
	}

	
	// Emits one "width:height:format:rate;" entry for every combination of preview size, preview
	// format and distinct maximum fps. With ranges [15000,15000], [15000,30000] and [30000,30000],
	// the set holds 15 and 30, so a single 640x480 size with one format f yields two entries,
	// ordered as the HashSet iterates them. Any exception stops the loops and returns whatever was
	// built so far.
	private static String CameraDeviceCapabilities(Camera camera) {
		
		
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "CameraDeviceCapabilities camera:" + camera);
		if (camera == null) {
			return "";
		}
		StringBuffer retDevCaps = new StringBuffer("");
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
			List<int[]> frameRates = parameters.getSupportedPreviewFpsRange();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
			HashSet<Integer> maxRates = new HashSet<Integer>();
			for (int i = 0; i < frameRates.size(); i++) {
				maxRates.add(frameRates.get(i)[1] / RATE_SCALE);
			}
			MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "CameraDeviceCapabilities maxRates:" + maxRates.size() 
					+ " previewSizes:" + previewSizes.size()
					+ " previewFormats:" + previewFormats.size());
			String capsSet;
			for (int i = 0; i < previewSizes.size(); i++) {
				Camera.Size itemSize = previewSizes.get(i);
				for (int j = 0; j < previewFormats.size(); j++) {
					int format = previewFormats.get(j);
					for (int rate : maxRates) {
						capsSet = itemSize.width + ":" + itemSize.height + ":" + format + ":" + rate;
						retDevCaps.append(capsSet);
						retDevCaps.append(";");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retDevCaps.toString();
	}
	
	// The lock is static, so it is shared by every instance; lock and unlock must be paired on the
	// same thread.
	public void lock() {
		mCameraLock.writeLock().lock();
	}
	
	public void unlock() {
		mCameraLock.writeLock().unlock();
	}
	// Reports capabilities of the camera this instance already holds, or "" if none is open.
	public String GetDeviceCapabilities() {
		return CameraDeviceCapabilities(mCamera);
	}

	// Returns true if the device node is already readable and writable. Otherwise a root shell
	// gives the node to this app's user, keeps its group's access and shuts out all other users.
	static boolean VideoRoot(int iDevId) {
		String Path = "/dev/video" + iDevId;
		File f = new File(Path);
		if (f.canWrite() && f.canRead()) {
			return true;
		}

		String cmd = "chown " + android.os.Process.myUid() + " " + Path + " && chmod 660 " + Path;
		if (AndroidTool.suCommand(cmd)) {
			return true;
		}
		return false;
	}

	// Camera orientation is reduced to quarter turns, so 180 gives 2. The result is true when
	// exactly one of sensor and display is flipped: orientation 180 with display ROTATION_0 gives
	// true, while orientation 180 with ROTATION_270 gives false.
	public boolean bNeedUpsideDown() {
		// 视频上下翻转
		Display display = ((WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int cur_rotation = display.getRotation();

		int iCameraRotate = 0;

		if (mCameraInfo != null) {
			iCameraRotate = ((mCameraInfo.orientation % 360) / 90);
		}

		boolean bRotate = iCameraRotate == 2;
		boolean bPreviewRotate = cur_rotation == Surface.ROTATION_180 || cur_rotation == Surface.ROTATION_270;

		return bRotate != bPreviewRotate;
	}

	// Needs mCameraInfo, which is only set after a successful initByDevId.
	public boolean isFacingFront() {
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return true;
		} else {
			return false;
		}
	}

	// For a front camera with orientation 270 on a display at 90, (270+90)%360 gives 0; for a back
	// camera with orientation 90 on a display at 270, (90-270+360)%360 gives 180. Adding 360 keeps
	// the back-camera result non-negative.
	public int rotateDegree() {
		int degree = 0;
		if (!mBSupportPortrait) {
			return 0;
		}

		Display display = ((WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotateDegree;
		int rotation = display.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}

		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotateDegree = (mCameraInfo.orientation + degree) % 360;
		} else {
			rotateDegree = (mCameraInfo.orientation - degree + 360) % 360;
		}
		return rotateDegree;

	}

	// Size and format are required and a failure there returns false; the frame rate and fps range
	// are applied in separate tries so that an unsupported rate leaves the size and format in
	// place.
	public boolean updateFrameInfo(int FrameRate, int format, int width, int height) {

		if (mCamera != null) {
			try {
				Camera.Parameters para = mCamera.getParameters();
				para.setPreviewSize(width, height);
				para.setPreviewFormat(format);
				mCamera.setParameters(para);
			} catch (Exception e) {
				return false;
			}
			
			try {
				Camera.Parameters para = mCamera.getParameters();
				
				para.setPreviewFrameRate(FrameRate);
				
				mCamera.setParameters(para);
				MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "setPreviewFrameRate:" + FrameRate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Chooses the supported range with the smallest maximum that still reaches the
			// request. For 20 fps (20000) over [15000,15000], [10000,30000] and [24000,24000], the
			// choice moves to [10000,30000] and then to [24000,24000]. If no range reaches it, the
			// first range stays; an empty list throws and is caught.
			try {
				Camera.Parameters para = mCamera.getParameters();
				List<int[]> frameRates = para.getSupportedPreviewFpsRange();
				int[] minFps = frameRates.get(0);
				FrameRate *= RATE_SCALE;
				for (int i = 0; i < frameRates.size(); i++) {
					int[] fps = frameRates.get(i);
					if (fps[1] >= FrameRate && (fps[1] < minFps[1] || minFps[1] < FrameRate)) {
						minFps = fps;
					}
				}
				para.setPreviewFpsRange(minFps[0], minFps[1]);
				mCamera.setParameters(para);
				MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "setPreviewFpsRange:" + minFps[0] + "-" + minFps[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		} else if (mCamera != null) {
			int Cformat = mCamera.getParameters().getPreviewFormat();
			if (Cformat == format) {
				return true;
			}
		}

		return false;
	}

	// Calls stopCap first, so calling again restarts capture with the new settings instead of
	// stacking callbacks.
	public boolean startCap(int FrameRate, int format, int width, int height) {
		try {
			stopCap();
			if (null == mCamera) {
				return false;
			}
			StringBuffer sbtmp = new StringBuffer();
			sbtmp.append("startCap ");
			sbtmp.append(" rate:" + FrameRate);
			sbtmp.append("  format:" + format);
			sbtmp.append("  width:" + width);
			sbtmp.append("  height:" + height);
			MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, sbtmp.toString());
			if (!updateFrameInfo(FrameRate, format, width, height)) {
				return false;
			}
			if (mBUseBuffers) {
				// Buffers are sized from the format the camera actually accepted; 640x480 at 12
				// bits per pixel gives 460800 bytes.
				int iBufSize = width * height * ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat()) / 8;
				initBuffers(iBufSize);
			}
			setFocusMode(mCamera);
			// Registers the buffers before preview starts so the first frames have somewhere to
			// land.
			setPreviewCallback(this);

			updateRotation();

			mCamera.setPreviewTexture(mSurfaceTexture); // 设置预览纹理
			mCamera.startPreview();
			mBPreview = true;

			clearCountFps();
			
			mCamera.autoFocus(this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// Allocating new arrays drops any old ones, so the pending slots are cleared to keep stale
	// arrays from being handed out or re-queued.
	private void initBuffers(int iBufSize) {
		mBuffersLock.writeLock().lock();
		for (int i = 0; i < PRE_DATA_COUNT; i++) {
			mBufferDatas[i] = new byte[iBufSize];
		}
		mBuffersLock.writeLock().unlock();
		
		initBufferState();
	}

	private void initBufferState() {
		mBuffersLock.writeLock().lock();
		mCurData1 = null;
		mCurData2 = null;
		mJniUseData = null;
		mBuffersLock.writeLock().unlock();
	}
	
	// Unlike rotateDegree, this ignores mBSupportPortrait and mirrors the front-camera angle:
	// orientation 270 at display 0 gives 270, then (360-270)%360 gives 90.
	private void updateRotation() {
		try {
			if (null == mCamera || null == mCameraInfo)
				return;
			int degrees = 0;
			Display display = ((WindowManager) mBaseHelper.GetAppContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int rotateDegree;
			int rotation = display.getRotation();
			
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
	
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotateDegree = (mCameraInfo.orientation + degrees) % 360;
				rotateDegree = (360 - rotateDegree) % 360; // compensate the
															// mirror
	
			} else {
				rotateDegree = (mCameraInfo.orientation - degrees + 360) % 360;
			}
	
			mCamera.setDisplayOrientation(rotateDegree);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Exceptions from the camera are ignored so the state flags are always reset.
	public void stopCap() {
		
		try {
			if (mCamera != null) {
				setPreviewCallback(null);
				mCamera.stopPreview();
			}
		} catch (Exception e) {
		}
		
		mBPreview = false;
		mBPreviewCallback = false;
	}
	public void destroy(){
		stopCap();
		closeCamera(mCamera);
		mCamera = null;
		mCameraInfo = null;
	}
	
	public boolean isRunning() {
		return mBPreview;
	}
	
	// Makes up to tryCount attempts with 200 ms between them, so 15 tries wait at most 2800 ms; an
	// interrupt during the sleep ends retrying, and null is returned if every attempt fails.
	private static Camera openCamera(int index, int tryCount) {
		Camera c = null;
		int cnt = 0;
		while (true) {
			try {
				c = Camera.open(index); 
			} catch (Exception e) {
				c = null;
				Log.i(TAG, "openCamera fail");
				++cnt;
				if (cnt < tryCount) {
					try {
						Thread.sleep(200);
						continue;
					} catch (InterruptedException e1) {
					}
				}
			}
			break;
		}
		
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "openCamera tryCount:" + cnt + " rslt:" + (c != null));
		
		return c;
	}
	
	private static void closeCamera(Camera c) {
		if (c == null)
			return;
		
		try {
			c.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Releases any current camera first. Camera info is stored only when initialization succeeds,
	// which is whenever the open returned a camera.
	public boolean initByDevId(int cameraId) {
		destroy();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		
		mCamera = openCamera(cameraId, 15);
		
		boolean init = initDevParameters();
		
		if (init) {
			mCameraInfo = cameraInfo;
		}
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "initByDevId:" + cameraId + " rslt:" + init + " mCamera:" + mCamera);
		return init;
	}
	
	// Failures while setting parameters are ignored; only a missing camera returns false.
	private boolean initDevParameters() {
		if (mCamera == null) {
			return false;
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
	
			parameters.set("orientation", "landscape");
			mCamera.setParameters(parameters);
		} catch (Exception e) {
		}
		return true;
	}

	// The write lock is reentrant, so the nested acquire in initBufferState does not block.
	// Passing null disables callbacks, which also stops addCallbackBuffer from re-queuing buffers.
	private void setPreviewCallback(Camera.PreviewCallback cb) {
		if (mCamera == null) {
			return;
		}
		mBuffersLock.writeLock().lock();
		mBPreviewCallback = (cb != null);
		if (mBUseBuffers) {
			mCamera.setPreviewCallbackWithBuffer(cb);
			
			if (mBPreviewCallback) {
				for (byte[] buf : mBufferDatas) {
					addCallbackBuffer(buf);
				}
			}
		} else {
			mCamera.setPreviewCallback(cb);
		}
		initBufferState();
		mBuffersLock.writeLock().unlock();
	}

	// The array returned on the previous call goes back to the camera here and may then be
	// overwritten, so the caller must finish with it before calling again. The older pending frame
	// is preferred; null is returned when no frame has arrived since the last call.
	public byte[] getRawData() {
		byte[] retData = null;
		mBuffersLock.readLock().lock();
		if (mJniUseData != null) {
			addCallbackBuffer(mJniUseData);
			mJniUseData = null;
		}
		
		if (mCurData1 != null) {
			mJniUseData = mCurData1;
			mCurData1 = null;
		} else if (mCurData2 != null){
			mJniUseData = mCurData2;
			mCurData2 = null;
		} 
		retData = mJniUseData;
		mBuffersLock.readLock().unlock();
		return retData;
	}


	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		mBuffersLock.writeLock().lock();
		addCallbackBuffer(mCurData1);
		mCurData1 = mCurData2;
		mCurData2 = data;
		mBuffersLock.writeLock().unlock();
		
		countFps();			// 统计帧率
	}
	
	// Does nothing in unbuffered mode, for null, or once callbacks are disabled.
	private void addCallbackBuffer(byte[] buf) {
		if (!mBUseBuffers) {
			return;
		}
		if (buf == null) {
			return;
		}
		if (mBPreviewCallback) {
			mCamera.addCallbackBuffer(buf);
		}
	}
	
	private void clearCountFps() {
		mFpsCount = 0;
	}
	/**
	 * 统计帧率
	 */
	private void countFps() {
		if (mFpsCount == 0) {
			mTime = System.currentTimeMillis();
			++mFpsCount;
		} else {
			if (System.currentTimeMillis() - mTime >= 3000) {
				MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "countFps:" + (mFpsCount / 3));
				mFpsCount = 0;
				System.gc();
			} else {
				++mFpsCount;
			}
		}
	}

	private static ReentrantReadWriteLock mCameraLock = new ReentrantReadWriteLock();
	
	private Camera mCamera = null;
	
	private Camera.CameraInfo mCameraInfo = null;
	
	
	private boolean mBPreview = false;
	private boolean mBPreviewCallback = false;
	private ReentrantReadWriteLock mBuffersLock = new ReentrantReadWriteLock();
	private byte[][] mBufferDatas = new byte[PRE_DATA_COUNT][];
	
	private byte[] mCurData1 = null;
	private byte[] mCurData2 = null;
	private byte[] mJniUseData = null;
	
	private int mFpsCount = 0;
	private long mTime = 0;
	
	private static String getDevName(int caFacing) {
		String strRet = "CAMERA_FACING_UNKNOW";
		switch (caFacing) {
		case Camera.CameraInfo.CAMERA_FACING_BACK:
			strRet = "CAMERA_FACING_BACK";
			break;
		case Camera.CameraInfo.CAMERA_FACING_FRONT:
			strRet = "CAMERA_FACING_FRONT";
			break;
		}

		return strRet;
	}

	private static boolean mBSupportPortrait = true;

	private BaseHelper mBaseHelper = null;

	// A particular OEM key switches to unbuffered callbacks, where the camera supplies its own
	// array for each frame.
	public VideoCatch(BaseHelper baseHelper) {
		mBaseHelper = baseHelper;
		mBPreview = false;
		mCamera = null;
		if (mPreviewTexture != null) {
			mSurfaceTexture = mPreviewTexture;
		}
		if ("BEXA".equals(mBaseHelper.GetOemKey())) {
			mBUseBuffers = false;
		}
	}
	
	public boolean checkSession() {
		return true;
	}

	public void deviceOrientationChanged() {
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			setFocusMode(camera);
			camera.startPreview();
			camera.cancelAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFocusMode(Camera cam) {
		try {
			Camera.Parameters para = cam.getParameters();
			para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			cam.setParameters(para);
		} catch (Exception e) {

		}
	}
	/**
	 * 摄像头参数
	 * @return
	 */
	public String getLocalVideoParams() {
		String jsonStr = "";
		if (null == mCamera) {
			return jsonStr;
		}
		try {
			JSONObject jsonObj = new JSONObject();
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.isZoomSupported()) {
				List<Integer> zoomList = parameters.getZoomRatios();
				JSONArray jsonArray = new JSONArray(zoomList);
				jsonObj.put(PARAM_ZOOM, jsonArray);
			}

			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "getLocalVideoParams:" + jsonStr);
		return jsonStr;
	}
	/**
	 * 设置摄像头参数
	 * 
	 * @param param_name
	 * @param param_value
	 * @return
	 */
	public boolean setLocalVideoParam(String param_name, String param_value) {
		boolean isSuccess = false;
		if (null == mCamera || 
			TextUtils.isEmpty(param_name) || TextUtils.isEmpty(param_value)) {
			return isSuccess;
		}
		if (param_name.equals(PARAM_ZOOM)) {
			try {
				Camera.Parameters para = mCamera.getParameters();
				List<Integer> zoom = para.getZoomRatios();
				Log.d(TAG, "setLocalVideoParameter:" + zoom);
				int iZoom = Integer.parseInt(param_value);
				if (zoom.contains(iZoom)) {
					if (para.isSmoothZoomSupported()) {
						mCamera.startSmoothZoom(zoom.indexOf(iZoom));
					} else {
						para.setZoom(zoom.indexOf(iZoom));
						mCamera.setParameters(para);
					}
					
					Log.d(TAG, "setLocalVideoParam:" + iZoom);
					mCamera.startPreview();
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
}
