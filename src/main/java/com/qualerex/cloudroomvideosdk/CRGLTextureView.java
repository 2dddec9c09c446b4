package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;

/**
 * Texture view that draws the latest frame, converted by its CRGLProgram, scaled to the whole
 * surface; with no frame the surface is black.
 */
public class CRGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	protected Handler mMainHandler = new Handler(Looper.getMainLooper());
	private CRGLProgram mProgram = null;

	public CRGLTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public CRGLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	protected void init(CRGLProgram.PROGRAM_TYPE type) {
		mProgram = new CRGLProgram(type);
	}

	/**
	 * Converts and draws one frame at once; a frame that arrives before the surface exists is
	 * not kept.
	 */
	public void update(byte[] dat, int w, int h, long frameTime) {
		ScreenShareImg img = new ScreenShareImg();
		// init must have run first, because mProgram is null until then.
		img.rgbDat = mProgram.toARGB(dat, w, h);
		img.rgbWidth = w;
		img.rgbHeight = h;
		drawImg(img);
	}

	public void clear() {
		drawImg(null);
	}

	/**
	 * The image drawn when the surface must be redrawn without a fresh frame; subclasses that can
	 * fetch their current image give it here.
	 */
	protected ScreenShareImg getDrawingImg() {
		return null;
	}

	private void drawImg(ScreenShareImg img) {
		// Without a surface the frame is lost. onSurfaceTextureAvailable redraws from
		// getDrawingImg, which returns null here.
		if (!isAvailable())
			return;
		Canvas canvas = lockCanvas();
		if (canvas == null)
			return;
		// Black is drawn first, so clear() and a null image leave a black surface.
		canvas.drawColor(Color.BLACK);
		if (img != null && img.rgbDat != null) {
			Bitmap bmp = Bitmap.createBitmap(img.rgbDat, img.rgbWidth, img.rgbHeight, Bitmap.Config.ARGB_8888);
			// The frame is scaled to the view's full size, so its aspect ratio is not kept.
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		// This is reached on every path where lockCanvas returned a canvas, so the surface is
		// never left locked.
		unlockCanvasAndPost(canvas);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		drawImg(getDrawingImg());
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		drawImg(getDrawingImg());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
