/*
 * Connects Android system events and settings to a native meeting engine. init() appends the OEM
 * key from BaseHelper to the broadcast action names. It then reads /system/box.ini to choose
 * cloud-box mode, which fixes the audio stream that every volume helper uses. Each watch method
 * registers at most one receiver or listener, and these forward USB, storage, screen, network,
 * headset and call changes to native callbacks. Most receivers forward only after the native side
 * has set the static library-loaded flag through meetLibsLoad(true). installAudioPlugin copies
 * bundled assets on a background thread and installs a newer plugin through root shell commands.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressLint({"HandlerLeak", "InlinedApi"})
/**
 * 处理JNI中的回调
 * */
public class MeetingTool {
    // Source of the application context and OEM key; every system service and action suffix here
    // is obtained through it, so it must be usable before init() runs.
    private BaseHelper mBaseHelper;
    //meeting activity
    public static final String MEETING_PERMISSION = "com.meeting";
    public static final String KEYCODE_QUALEREX_SWITCH_CAMERA = "keycode_qualerex_switch_camera";
    public static final String KEYCODE_QUALEREX_HOME = "keycode_qualerex_home";
    public static final String KEYCODE_QUALEREX_RECENT = "keycode_qualerex_recent";
    // These action names are not final: until init() runs they hold only the prefix, without the
    // OEM key suffix.
    public String ACTION_RESTART_MEETING = "MeetingTool.ACTION_RESTART_MEETING_";
    public String ACTION_START_MEETING = "MeetingTool.ACTION_START_MEETING_";
    public String ACTION_MEETING_RSP = "MeetingTool.ACTION_START_MEETING_RSP_";
    public String ACTION_STOP_MEETING = "MeetingTool.ACTION_STOP_MEETING_";
    // Meeting modes; isMeeting() counts NORMAL, CRUISER and CRUISED_1V1 as meetings, but not
    // CRUISED or NULL.
    public static final int MEET_NULL = -1;
    public static final int MEET_NORMAL = 0;
    public static final int MEET_CRUISER = 1;
    public static final int MEET_CRUISED = 2;
    public static final int MEET_CRUISED_1V1 = 3;
    public static final String PARAM_CRUISE = "CRUISE";
    public static final String PARAM_OLDCRUISE = "OLDCRUISE";
    public static final String PARAM_PACKAGENAME = "PACKAGENAME";
    public static final String PARAM_CRMT = "crmt";
    //meeting monitor
    public String ACTION_MONITOR = "MeetingMonitor.ACTION_MONITOR_";
    public String ACTION_MONITOR_RSP = "MeetingMonitor.ACTION_MONITOR_RSP_";
    public String ACTION_MEETING_LOGGING = "MeetingMonitor.ACTION_MEETING_LOGGING_";
    public String ACTION_MEETING_RUNNING = "MeetingMonitor.ACTION_MEETING_RUNNING_";
    public String ACTION_MEETING_END = "MeetingMonitor.ACTION_MEETIiNG_END_";


    private static final String TAG = "MeetingTool";
    private final static String PLUGIN_NAME = "AudioPlugin.apk";
    private UsbReceiver mUsbReceiver = null;
    private HDInfoChangeReceiver mHDInfoChangeReceiver = null;
    private ScreenReceiver mScreenReceiver = null;
    private NetChangeReceiver mNetChangeReceiver = null;
    private BluetoothHeadsetReceiver mBluetoothHeadsetReceiver = null;
    private HeadsetReceiver mHeadsetReceiver = null;
    private PhoneCallStateListener mPhoneCallStateListener = null;
    // Static, so the value is shared by all instances and can be read by the static
    // javaLog(LOG_LEVEL, String).
    private static boolean mMeetLibsLoad = false;
    // Starts at 0, which is AudioManager.STREAM_VOICE_CALL, and is replaced by setBCloudBox()
    // during init().
    private int mAudioStreanType = 0;
    private boolean mBCloudBox = false;
    // Set when the headset profile reports a connection and cleared on the next ACL disconnect, so
    // a single disconnect is not reported twice.
    private boolean mHasConnectedBT = false;
    // Bound to the Looper of the thread that constructs this object; watchPhoneCallState posts to
    // it so the listener is created on that thread.
    private Handler mMainHandler = new Handler();

    public static final String ACTION_WEBSVR_CHANGED = "MeetingTool.ACTION_WEBSVR_CHANGED";

    public static final String ACTION_SUBMEETINGMODE_CHANFED = "MeetingTool.ACTION_SUBMEETINGMODE_CHANFED";

    // Only stores the helper; init() must be called afterwards to give the action names their OEM
    // suffix and to choose the audio stream.
    protected MeetingTool(BaseHelper tool) {
        this.mBaseHelper = tool;
    }

    // Each action gets the OEM key as a suffix, so key "abc" turns ACTION_START_MEETING into
    // "MeetingTool.ACTION_START_MEETING_abc".
    void init() {
        ACTION_RESTART_MEETING = "MeetingTool.ACTION_RESTART_MEETING_" + mBaseHelper.GetOemKey();
        ACTION_START_MEETING = "MeetingTool.ACTION_START_MEETING_" + mBaseHelper.GetOemKey();
        ACTION_MEETING_RSP = "MeetingTool.ACTION_START_MEETING_RSP_" + mBaseHelper.GetOemKey();
        ACTION_STOP_MEETING = "MeetingTool.ACTION_STOP_MEETING_" + mBaseHelper.GetOemKey();
        ACTION_MONITOR = "MeetingMonitor.ACTION_MONITOR_" + mBaseHelper.GetOemKey();
        ACTION_MONITOR_RSP = "MeetingMonitor.ACTION_MONITOR_RSP_" + mBaseHelper.GetOemKey();
        ACTION_MEETING_LOGGING = "MeetingMonitor.ACTION_MEETING_LOGGING_" + mBaseHelper.GetOemKey();
        ACTION_MEETING_RUNNING = "MeetingMonitor.ACTION_MEETING_RUNNING_" + mBaseHelper.GetOemKey();
        ACTION_MEETING_END = "MeetingMonitor.ACTION_MEETIiNG_END_" + mBaseHelper.GetOemKey();

        // boxLoginId stays empty if the file is missing or unreadable, or if the property is
        // absent, because getProperty then returns null and trim() throws into the empty catch.
        String boxLoginId = "";
        try (FileInputStream fIn = new FileInputStream("/system/box.ini")) {
            Properties pps = new Properties();
            pps.load(fIn);
            boxLoginId = pps.getProperty("boxLoginID").trim();
        } catch (Exception e) {
        }
        // A non-empty login ID selects cloud-box mode, and with it the music stream instead of the
        // voice-call stream.
        setBCloudBox(!TextUtils.isEmpty(boxLoginId));

        if (bCloudBox()) {
            // In cloud-box mode, automatic network time is switched on through a settings shell
            // command.
            AndroidTool.runCommand("settings put global auto_time 1");
        }
    }

    // Only the ordinal reaches native code (DEBUG 0 through CRIT 4), so reordering the constants
    // changes the levels native code receives.
    public enum LOG_LEVEL {
        DEBUG,
        INFO,
        WARN,
        ERR,
        CRIT
    }

    private static native void javaLog(int level, String msg);

    // Until this sets the flag, receivers skip their native callbacks and javaLog writes to logcat
    // instead.
    private void meetLibsLoad(boolean bLoaded) {
        Log.d(TAG, "meetLibsLoad:" + bLoaded);
        mMeetLibsLoad = bLoaded;
    }

    // The signal argument is ignored; Process.killProcess sends SIGKILL to the given pid.
    private void KillProcess(int processId, int signal) {
        android.os.Process.killProcess(processId);
    }

    private int GetCurrentProcessId() {
        return android.os.Process.myPid();
    }

    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
    // context rather than from an activity; returns false if startActivity throws.
    private boolean GoSysSeeting() {
        boolean ret = true;
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBaseHelper.GetAppContext().startActivity(intent);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    // Tries a custom Wi-Fi settings action, then the standard Wi-Fi settings, then general
    // settings. It returns false only when the last fallback is reached, even if general settings
    // open.
    @SuppressLint("InlinedApi")
    private boolean GoSysWifiSetting() {
        boolean ret = true;
        try {
            Intent intent = new Intent("android.settings.sub.WIFI_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBaseHelper.GetAppContext().startActivity(intent);
        } catch (Exception e) {
            ret = false;
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBaseHelper.GetAppContext().startActivity(intent);
                ret = true;
            } catch (Exception e1) {
                GoSysSeeting();
            }
        }
        return ret;
    }

    // Uses the same fallback chain as GoSysWifiSetting, but with a custom wired settings action
    // first and the standard wireless settings second.
    private boolean GoSysWiredSetting() {
        boolean ret = true;
        try {
            Intent intent = new Intent("android.settings.sub.WIRED_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBaseHelper.GetAppContext().startActivity(intent);
        } catch (Exception e) {
            ret = false;
            try {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBaseHelper.GetAppContext().startActivity(intent);
                ret = true;
            } catch (Exception e1) {
                GoSysSeeting();
            }
        }
        return ret;
    }

    // Listeners must match the unsuffixed ACTION_WEBSVR_CHANGED, which init() does not change.
    private void onWebSvrChanged() {
        Intent intent = new Intent(ACTION_WEBSVR_CHANGED);
        mBaseHelper.GetAppContext().sendBroadcast(intent);
    }

    // Copies an asset to the path des in 8 KB chunks; returns false if the asset cannot be opened
    // or any read or write fails, and then leaves no file at des; true otherwise.
    private boolean copyAssert(Context context, String des, String name) {
        try {
            InputStream myInput;
            OutputStream myOutput = null;
            FileOutputStream fOut = null;
            myInput = context.getResources().getAssets().open(name);
            try {
                fOut = new FileOutputStream(des);
                myOutput = new BufferedOutputStream(fOut);
                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } catch (Exception e) {
                new File(des).delete();
                return false;
            } finally {
                try {
                    myInput.close();
                    myOutput.close();
                    fOut.close();
                } catch (Exception e) {

                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Returns true at once; copying and installation run on a new thread, and their outcome is
    // only logged.
    public boolean installAudioPlugin(final Context context) {
        Log.d(TAG, "installAudioPlugin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each old copy is deleted before copying, so a file left behind by an earlier
                    // run cannot pass for a fresh one.
                    String des = AndroidTool.getAppPath(mBaseHelper.GetAppContext()) + "/HeadsetConnected.wav";
                    File file = new File(des);
                    if (file.exists()) {
                        file.delete();
                    }
                    copyAssert(context, des, "HeadsetConnected.wav");
                    des = AndroidTool.getAppPath(mBaseHelper.GetAppContext()) + "/HeadsetDisconnected.wav";
                    file = new File(des);
                    if (file.exists()) {
                        file.delete();
                    }
                    copyAssert(context, des, "HeadsetDisconnected.wav");
                    String localPath = AndroidTool.getAppPath(mBaseHelper.GetAppContext()) + "/" + PLUGIN_NAME;
                    File localFile = new File(localPath);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    copyAssert(context, localPath, PLUGIN_NAME);

                    File systemFile = new File("/system/app/" + PLUGIN_NAME);

                    // copyAssert deletes the target when a copy fails and the old copy was removed
                    // above, so this file exists only if this run copied it successfully.
                    if (!localFile.exists()) {
                        return;
                    }

                    // Installs only when there is no system copy or the bundled APK has a higher
                    // versionCode; for example, system 5 and local 5 returns without installing.
                    if (systemFile.exists()) {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo systeminfo = pm.getPackageArchiveInfo("/system/app/" + PLUGIN_NAME, 0);
                        PackageInfo localinfo = pm.getPackageArchiveInfo(localFile.getAbsolutePath(), 0);
                        if (systeminfo.versionCode >= localinfo.versionCode) {
                            return;
                        }
                    }

                    // The commands run in order with root rights through AndroidTool.suCommand:
                    // they make the file readable, remount /system writable, copy the APK into
                    // /system/app and reinstall it. A result of 0 counts as success.
                    List<String> cmd = new ArrayList<String>();
                    cmd.add("chmod 777 " + localPath);
                    cmd.add("mount -o rw,remount /system ");
                    cmd.add("cp " + localPath + " /system/app");
                    cmd.add("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + "/system/app/" + PLUGIN_NAME);

                    boolean ret = AndroidTool.suCommand(cmd) == 0;
                    if (ret) {
                        // After a successful install the audio route is reset so the output picks
                        // up the newly installed plugin.
                        resetAudioOutput();
                    } else {
                        Log.w(TAG, "installAudioPlugin  fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }

    @SuppressLint("SdCardPath")
    private String getMgrPath() {
        try {
            String mgrPackageName = MeetingPackageHelper.getMeetingMgrPackageName(mBaseHelper.GetOemKey());
            if (TextUtils.isEmpty(mgrPackageName)) {
                // Without a registered manager package name, the name is derived from the OEM key,
                // e.g. key "abc" gives "com.qualerex.abcMgr" and folder "abcMgr".
                mgrPackageName = "com.qualerex." + mBaseHelper.GetOemKey() + "Mgr";
            }
            // The folder name is the last dotted segment of the package name.
            String[] packageNames = mgrPackageName.split("\\.");
            String folderName = packageNames[packageNames.length - 1];
            // A folder with that name on external storage takes priority over the manager
            // package's private directory.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;
            File file = new File(path);
            if (file.exists()) {
                return path;
            } else {
                // If the manager package is not installed, createPackageContext throws and the
                // catch falls through to this app's own path.
                Context mgr = mBaseHelper.GetAppContext().createPackageContext(mgrPackageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                path = mgr.getDir(folderName, Context.MODE_PRIVATE).getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whenever neither the external folder nor the manager's private directory yields
        // a path.
        return AndroidTool.getAppPath(mBaseHelper.GetAppContext());
    }

    public int getAudioStreanType() {
        return mAudioStreanType;
    }

    private void setAudioStreanType(int streamType) {
        mAudioStreanType = streamType;
    }

    public boolean bCloudBox() {
        return mBCloudBox;
    }

    // Locks on the TAG string constant; any other code synchronizing on the same interned string
    // shares this lock.
    private void setBCloudBox(boolean value) {
        synchronized (TAG) {
            mBCloudBox = value;
            int streamType = value ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
            setAudioStreanType(streamType);
            AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "setBCloudBox audioStreanType:" + streamType + "  maxVolume:" + audioManager.getStreamMaxVolume(streamType) + "  volume:" + audioManager.getStreamVolume(streamType));
        }
    }

    // Clamps to 0..max for the current stream, so with max 15 a request of 20 sets 15 and -3 sets
    // 0. The native engine is then told about the new level.
    public void setStreamVolume(int volume, boolean showUi) {
        AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(mAudioStreanType);
        if (volume > max) {
            volume = max;
        }
        if (volume < 0) {
            volume = 0;
        }
        // showUi shows the system volume panel; 0 changes the level silently.
        audioManager.setStreamVolume(mAudioStreanType, volume, showUi ? AudioManager.FLAG_SHOW_UI : 0);
        Log.d(TAG, "setStreamVolume volume:" + volume + "  showUi:" + showUi);
        updateEngVolume();
    }

    // Reads the level of whichever stream setBCloudBox selected, matching what setStreamVolume
    // writes.
    private int getStreamVolume() {
        AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(mAudioStreanType);
    }

    private int getStreamMaxVolume() {
        AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(mAudioStreanType);

    }

    public float screenDpi() {
        return AndroidTool.screenDpi(mBaseHelper.GetAppContext());
    }

    public float screenScale() {
        return AndroidTool.screenScale(mBaseHelper.GetAppContext());
    }

    // The top command runs on its own thread so the caller does not wait for it to sample. The
    // output goes through javaLog, which falls back to logcat before the libraries load.
    private void logTopProcess() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String top10 = AndroidTool.execCommand("top -m 10 -n 1 -d 1");
                javaLog(LOG_LEVEL.WARN, "current top process:" + top10);
            }
        }).start();
    }

    public boolean isMeetLibsLoad() {
        return mMeetLibsLoad;
    }

    // The null check makes repeated calls register only one receiver; the watch methods below
    // follow the same pattern.
    private void watchUsb() {
        if (mUsbReceiver != null)
            return;
        Context context = mBaseHelper.GetAppContext();
        mUsbReceiver = new UsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbReceiver, filter);
    }

    private void watchHDInfo() {
        if (mHDInfoChangeReceiver != null)
            return;
        Context context = mBaseHelper.GetAppContext();
        mHDInfoChangeReceiver = new HDInfoChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Storage broadcasts carry the volume's file: URI, which a filter without a scheme never matches.
        filter.addDataScheme("file");
        context.registerReceiver(mHDInfoChangeReceiver, filter);
    }

    private void watchScreenState() {
        if (mScreenReceiver != null)
            return;
        Context context = mBaseHelper.GetAppContext();
        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mScreenReceiver, filter);
    }

    private void watchNetwork() {
        if (mNetChangeReceiver != null)
            return;
        Context context = mBaseHelper.GetAppContext();
        mNetChangeReceiver = new NetChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mNetChangeReceiver, filter);
    }

    // True only when an adapter exists, is enabled and reports the headset profile as connected;
    // any exception, such as a missing Bluetooth permission, yields false.
    @SuppressLint("NewApi")
    private boolean isBluetoothHeadsetConnect() {
        boolean ret = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == bluetoothAdapter) {
                return ret;
            }
            if (bluetoothAdapter.isEnabled()) {
                if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    ret = true;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    // Registration is wrapped in try because Bluetooth broadcasts can be unavailable or restricted
    // on some devices; any failure is ignored.
    private void watchBluetoothHeadset() {
        if (mBluetoothHeadsetReceiver != null)
            return;
        try {
            Log.d(TAG, "watchBluetoothHeadset  mBluetoothHeadsetReceiver");
            Context context = mBaseHelper.GetAppContext();
            mBluetoothHeadsetReceiver = new BluetoothHeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(mBluetoothHeadsetReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void watchHeadset() {
        if (mHeadsetReceiver != null)
            return;
        Context context = mBaseHelper.GetAppContext();
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(mHeadsetReceiver, filter);
    }

    // The listener is created on the main handler's thread, because a PhoneStateListener built
    // with its no-argument constructor is tied to the Looper of the constructing thread.
    private void watchPhoneCallState() {
        if (mPhoneCallStateListener != null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TelephonyManager telephonyManager = (TelephonyManager) mBaseHelper.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                mPhoneCallStateListener = new PhoneCallStateListener();
                telephonyManager.listen(mPhoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    // Every attach or detach resets the audio route, even before the native libraries load; only
    // the native notification waits for the load flag.
    private class UsbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetAudioOutput();
            if (isMeetLibsLoad())
                usbDeviceChanged();
        }

    }

    private class HDInfoChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMeetLibsLoad())
                hdInfoChanged();
        }

    }

    // Screen changes are forwarded only in cloud-box mode.
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMeetLibsLoad()) {
                if (bCloudBox()) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        screenStateChanged(false);
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        screenStateChanged(true);
                    }
                }
            }
        }
    }

    public void resetAudioOutput() {
        // Back to the system's default route: a plugged or USB device, or else the speaker, takes the output.
        AudioManager audioManager = (AudioManager) mBaseHelper.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Turning the speakerphone off and returning to MODE_NORMAL undoes any call-mode routing
        // set earlier.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    private class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "NetChangeReceiver  " + AndroidTool.getNetworkTypeStr(mBaseHelper.GetAppContext()));
            if (isMeetLibsLoad()) {
                networkChanged();
            }
        }
    }

    // Example: the headset profile connects (flag set, true reported), then disconnects (false
    // reported), then the ACL drops (flag set, so nothing is reported, and the flag is cleared). A
    // device that drops its ACL without a profile event is reported once as false.
    private class BluetoothHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BluetoothHeadsetReceiver : " + action);
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which is BluetoothProfile.STATE_DISCONNECTED, so
                // it is treated as a disconnect.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    mHasConnectedBT = true;
                    bluetoothHeadsetChanged(true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    bluetoothHeadsetChanged(false);
                }

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // only report an ACL drop when no headset profile connection was seen
                if (!mHasConnectedBT) {
                    bluetoothHeadsetChanged(false);
                }
                mHasConnectedBT = false;
            }
        }
    }

    // ACTION_HEADSET_PLUG carries state 1 for plugged and microphone 1 when the headset has a mic;
    // a missing microphone extra counts as no microphone.
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (isMeetLibsLoad()) {
                    javaLog(LOG_LEVEL.DEBUG, "HeadsetReceiver :" + (intent.getIntExtra("state", 0)));
                    boolean bHasMicroPhone = false;
                    if (intent.hasExtra("microphone")) {
                        bHasMicroPhone = intent.getIntExtra("microphone", 0) == 1;
                    }
                    headsetChanged(intent.getIntExtra("state", 0) == 1, bHasMicroPhone);
                }
            }
        }
    }

    // Only a ringing call passes the incoming number on; idle and off-hook pass an empty string.
    private class PhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    phoneCallStateChanged(state, "");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    phoneCallStateChanged(state, "");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    phoneCallStateChanged(state, incomingNumber);
                    break;
            }
        }
    }

    // Native callbacks implemented in the meeting library; the receivers above call them on the
    // thread that delivers each broadcast or call-state change.
    private native void hdInfoChanged();

    private native void usbDeviceChanged();

    private native void screenStateChanged(boolean on);

    private native void networkChanged();

    private native void bluetoothHeadsetChanged(boolean bConnected);

    private native void phoneCallStateChanged(int callState, String incomingNumber);

    private native void headsetChanged(boolean bConnected, boolean hasMicroPhone);

    // Lets the native engine reread the level after setStreamVolume changes it.
    public native void updateEngVolume();

    // Returns true for modes 0, 1 and 3; returns false for -1, 2 and any other value.
    public boolean isMeeting(int mode) {
        return mode == MEET_CRUISER || mode == MEET_NORMAL || mode == MEET_CRUISED_1V1;
    }


    /**
     * 写java日志, 需要C++端是完成加载动态库后调用
     */
    public static void javaLog(LOG_LEVEL level, String msg) {
        // Before the libraries load, the level is dropped and the message goes to logcat at debug
        // level.
        if(!mMeetLibsLoad) {
            Log.d("javaLog", msg);
            return ;
        }
        // Hands the level to native code as the enum's ordinal.
        javaLog(level.ordinal(), msg);
    }
}
