package com.qualerex.cloudroomvideosdk;

/**
 * Turns frames of its program type into the ARGB pixels that CRGLTextureView draws.
 */
public class CRGLProgram {

	public enum PROGRAM_TYPE {
		YUV		//YUV420P (VIDEO_FORMAT.VFMT_YUV420P)
	}

	private PROGRAM_TYPE mType;

	public CRGLProgram(PROGRAM_TYPE type) {
		mType = type;
	}

	/**
	 * A YUV420P frame holds the full-size Y plane, then the U and V planes at half width and half
	 * height (rounded up); each pixel is converted with the BT.601 video-range coefficients.
	 */
	public int[] toARGB(byte[] dat, int w, int h) {
		// Chroma width rounds up: w = 5 gives cw = 3. For 320x240, U starts at 76800 and V at
		// 96000.
		int cw = (w + 1) / 2;
		int uOffset = w * h;
		int vOffset = uOffset + cw * ((h + 1) / 2);
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = 298 * ((dat[y * w + x] & 0xFF) - 16);
				// Each U and V sample serves a 2x2 block of pixels. dat must hold at least vOffset
				// + cw*((h+1)/2) bytes.
				int cIndex = (y / 2) * cw + x / 2;
				int d = (dat[uOffset + cIndex] & 0xFF) - 128;
				int e = (dat[vOffset + cIndex] & 0xFF) - 128;
				// The coefficients are scaled by 256; adding 128 rounds before the shift.
				int r = clamp((c + 409 * e + 128) >> 8);
				int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((c + 516 * d + 128) >> 8);
				argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
