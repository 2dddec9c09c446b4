package com.qualerex.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * 系统相关的静态工具
 */
public class AndroidTool {
	private static final String TAG = "AndroidTool";

	public static boolean supportOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion holds the major version in its high 16 bits and the minor in its low 16
		// bits, so 0x20000 is 2.0 and 0x30001 is 3.1.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	// Starts the command without waiting for it; its output is not read.
	public static void runCommand(String cmd) {
		try {
			// exec(String) splits on whitespace and starts no shell, so pipes, redirection and
			// quoting have no effect.
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			Log.w(TAG, "runCommand fail:" + cmd);
		}
	}

	// Launches the package's launcher activity; nothing happens when the package has none.
	public static void StartApplicationWithPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Log.w(TAG, "StartApplicationWithPackageName no launcher:" + packageName);
			return;
		}
		// NEW_TASK lets a non-Activity context start it. setFlags replaces any flags already on
		// the launch intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static float screenScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float screenDpi(Context context) {
		// densityDpi is an int, such as 480, widened to float.
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	// True when some installed activity answers the intent.
	public static boolean checkApkExist(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	// Runs the commands in order in one root shell; returns its exit code, -1 if it could not run.
	public static int suCommand(List<String> cmds) {
		try {
			// All commands go to a single su process, so they share one root session.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String cmd : cmds) {
				os.writeBytes(cmd + "\n");
			}
			// Without "exit" the shell would keep waiting for input and waitFor would never
			// return.
			os.writeBytes("exit\n");
			os.flush();
			// With a bare exit, the shell's status is that of the last command run.
			return process.waitFor();
		} catch (Exception e) {
			Log.w(TAG, "suCommand fail:" + e);
			return -1;
		}
	}

	public static boolean suCommand(String cmd) {
		// True only for exit code 0; a failure to start, which gives -1, yields false.
		return suCommand(Collections.singletonList(cmd)) == 0;
	}

	// Returns what the command printed, or "" when it could not run.
	public static String execCommand(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads stdout to EOF before waitFor; stderr is not captured.
			for (int ret; (ret = in.read(buf)) != -1; ) {
				out.write(buf, 0, ret);
			}
			process.waitFor();
			// Decodes the bytes with the platform default charset.
			return out.toString();
		} catch (Exception e) {
			Log.w(TAG, "execCommand fail:" + cmd);
			return "";
		}
	}

	// The active network's type name, such as "WIFI" or "MOBILE", or "NONE" without a network.
	public static String getNetworkTypeStr(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is not yet connected also reports "NONE".
		return (info == null || !info.isConnected()) ? "NONE" : info.getTypeName();
	}
}
