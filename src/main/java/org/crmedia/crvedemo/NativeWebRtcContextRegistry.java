package org.crmedia.crvedemo;

import android.content.Context;

/**
 * Hands the application context to the native media engine, which needs it for its audio and
 * video devices.
 */
public class NativeWebRtcContextRegistry {
	public native void register(Context context);
}
