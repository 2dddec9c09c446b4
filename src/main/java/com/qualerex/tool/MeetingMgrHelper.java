/*
 * Manages an external meeting app on the device from this process. On the first init it loads
 * three sound clips into a SoundPool. On cloud-box hardware it also resets the eth0 interface,
 * enables Bluetooth and sets the ring volume. It launches the meeting app with an explicit-package
 * activity intent, killing the app's running process first unless an earlier cruise is still
 * reported as meeting, and it remembers the last launch intent so a later restart can replay it.
 * Its three broadcast receivers hand work to native callbacks, relaunch the app, or post a delayed
 * replay through mHandler. getInstance and init must run before the other methods, which rely on
 * the context and package name set there.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * mHandler is an anonymous subclass and so holds a reference to this helper, which is a
 * process-wide singleton kept in a static field.
 */
@SuppressLint("HandlerLeak")
public class MeetingMgrHelper extends BaseHelper {
    private static final String TAG = "MeetingMgrHelper";
    /**
     * PackageReceiver checks hasMessages for this code, so a burst of package broadcasts queues at
     * most one pending restart.
     */
    private static final int MSG_RESTARTMEETINGAPP = 3;
    /**
     * Sent by restartMeetingMgr with a package: data URI naming this app.
     */
    public static final String ACTION_RESTART_MEETINGMGR = "MeetingMgrHelper.ACTION_RESTART_MEETINGMGR";
    // Signature permission of the manifest: only the meeting app signed alongside may send the monitor broadcasts.
    public static final String PERMISSION_MEETING = "com.qualerex.cloudroomvideosdk.permission.MEETING";

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static MeetingMgrHelper mInstance = null;

    /**
     * Set only on the first successful init. It is used for intent targeting, existence and
     * version lookups, process matching and filtering package broadcasts.
     */
    private String mMeetingPackageName = null;
    private SoundPool mSoundPool = null;
    /**
     * The *Id fields hold sample ids returned by SoundPool.load, and the *PlayId fields hold
     * stream ids returned by play; 0 in a PlayId means nothing is playing, and the stop methods
     * skip the stop call in that case.
     */
    private int mSoundId = 0;
    private int mSoundPlayId = 0;
    private int mHeadsetConnectedId = 0;
    private int mHeadsetDisconnectedId = 0;
    private int mHeadsetConnectedPlayId = 0;
    private int mHeadsetDisconnectedPlayId = 0;
    /**
     * Last launch intent that carried a non-empty crmt, replayed by restartMeetingApp; cleared on
     * meeting end and when it is replayed.
     */
    private Intent mLastMeetingIntent = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so restartMeetingApp runs on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_RESTARTMEETINGAPP)
            {
                restartMeetingApp();
            }
            super.handleMessage(msg);
        }
    };
    private PackageReceiver mPackageReceiver = null;
    private ADReceiver mADReceiver = null;
    private MonitorReceiver mMonitorReceiver = null;

    public static MeetingMgrHelper getInstance() {
        // The TAG string constant serves as a class-wide lock, so the null check and construction
        // cannot interleave between two threads.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new MeetingMgrHelper();
            }
        }
        return mInstance;
    }

    private MeetingMgrHelper() {
        // A load failure is printed and swallowed, so construction always completes.
        try {
            System.loadLibrary("gnustl_shared");
        }catch(Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call does setup, guarded by mBInit from BaseHelper; later calls keep the
     * first package name and appKey but still run resetAudioOutput. The method always returns
     * true.
     */
    public boolean init(Context context, String appKey, String meetingPackageName) {
        Log.d(TAG, "init");

        if (!mBInit) {
            super.init(context, appKey);

            mMeetingPackageName = meetingPackageName;

            // Taking eth0 down and then up restarts the wired interface. A failure to enable
            // Bluetooth is printed and ignored.
            if (GetMeetingTool().bCloudBox()) {
                AndroidTool.runCommand("ifconfig eth0 down");

                AndroidTool.runCommand("ifconfig eth0 up");

                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.enable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // initial sound pool.
            try {
                if(GetMeetingTool().bCloudBox()) {
                    AudioManager audioManager = (AudioManager) GetAppContext().getSystemService(Context.AUDIO_SERVICE);
                    // Integer division sets the ring stream to half of its maximum, for example a
                    // maximum of 15 gives 7. A flags value of 0 shows no volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 2), 0);
                }

                // Allows up to five simultaneous streams on the ring stream, with the quality
                // argument of 0.
                mSoundPool = new SoundPool(5, AudioManager.STREAM_RING, 0);
                // SoundPool keeps its own copy of each descriptor, so all three are closed after loading.
                try (AssetFileDescriptor ringtoneFd = GetAppContext().getAssets().openFd("Ringtone.ogg");
                     AssetFileDescriptor headsetConnectedFd = GetAppContext().getAssets().openFd("HeadsetConnected.ogg");
                     AssetFileDescriptor headsetDisconnectedFd = GetAppContext().getAssets().openFd("HeadsetDisconnected.ogg")) {
                    // All three samples load with priority 1. Loading is asynchronous, so play
                    // calls made before a load finishes get no stream.
                    mSoundId = mSoundPool.load(ringtoneFd, 1);
                    mHeadsetConnectedId = mSoundPool.load(headsetConnectedFd, 1);
                    mHeadsetDisconnectedId = mSoundPool.load(headsetDisconnectedFd, 1);
                }
            } catch (IOException e) {
            }

            // This is set even when an asset failed to open. Any sample ids not yet loaded stay 0,
            // and a later init will not retry them.
            mBInit = true;
        }

        // Runs on every call, not only the first.
        GetMeetingTool().resetAudioOutput();

        Log.d(TAG, "init meetingPackageName:" + mMeetingPackageName);
        return true;
    }

    private String getMeetingPackagename() {
        return mMeetingPackageName;
    }

    /**
     * Repeat calls do nothing once a receiver exists. Because the filter has the "package" data
     * scheme, only intents with a package: data URI match, so ACTION_RESTART_MEETING must carry
     * one for PackageReceiver to read the package name.
     */
    private void watchPackage() {
        Log.d(TAG, "watchPackage PackageReceiver ");
        if (mPackageReceiver != null) {
            return;
        }
        try
        {
            mPackageReceiver = new PackageReceiver();
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packageFilter.addAction(GetMeetingTool().ACTION_RESTART_MEETING);
            packageFilter.addDataScheme("package");
            GetAppContext().registerReceiver(mPackageReceiver, packageFilter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void diswatchPackage() {
        // The field is left set after unregistering, so a later watchPackage returns early without
        // registering again.
        if(mPackageReceiver==null) return;
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is printed and ignored.
            GetAppContext().unregisterReceiver(mPackageReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registers ADReceiver for the two ADTool actions, with no sender permission required.
     */
    private void watchWDT() {
        Log.d(TAG, "watchWDT ADReceiver ");
        if (mADReceiver != null) {
            return;
        }
        try
        {
            mADReceiver = new ADReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ADTool.ACTION_CALL_EXPERT");
            filter.addAction("ADTool.ACTION_GET_ADPOLICY");
            GetAppContext().registerReceiver(mADReceiver, filter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void diswatchWDT() {
        if(mADReceiver == null) {
            return;
        }
        try
        {
            GetAppContext().unregisterReceiver(mADReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other watch methods, registration here is not wrapped in try, so a registration
     * exception reaches the caller.
     */
    private void watchMonitor() {
        Log.d(TAG, "watchMonitor MonitorReceiver ");
        if (mMonitorReceiver != null) {
            return;
        }
        mMonitorReceiver = new MonitorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GetMeetingTool().ACTION_MONITOR_RSP);
        filter.addAction(GetMeetingTool().ACTION_MEETING_END);
        filter.addAction(GetMeetingTool().ACTION_MEETING_RUNNING);
        filter.addAction(GetMeetingTool().ACTION_MEETING_LOGGING);
        filter.addAction(GetMeetingTool().ACTION_MEETING_RSP);
        filter.addAction(MeetingTool.ACTION_SUBMEETINGMODE_CHANFED);
        // Only senders holding PERMISSION_MEETING are delivered to MonitorReceiver.
        GetAppContext().registerReceiver(mMonitorReceiver, filter, PERMISSION_MEETING, null);
    }

    private void diswatchMonitor() {
        if (mMonitorReceiver == null){
            return;
        }
        try
        {
            GetAppContext().unregisterReceiver(mMonitorReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The intent is stored only when crmt is non-empty. A launch that dropped crmt because the old
     * cruise was still meeting therefore leaves the earlier intent in place for replay.
     */
    private void onMeetingStart(Intent i) {
        String crmtStr = i.getStringExtra(MeetingTool.PARAM_CRMT);
        if (TextUtils.isEmpty(crmtStr)) {
            return;
        }

        int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NORMAL);
        MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "onMeetingStarted cruise:" + cruise);

        mLastMeetingIntent = i;
    }

    private void restartMeetingApp() {
        if (mLastMeetingIntent != null) {
            Log.d(TAG, "restartMeetingApp");

            String crmtStr = mLastMeetingIntent.getStringExtra(MeetingTool.PARAM_CRMT);
            int cruiseId = mLastMeetingIntent.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NORMAL);

            // Cleared before relaunching so that a replay with empty crmt, or a failed replay, is
            // not attempted again. A successful relaunch stores its new intent through
            // onMeetingStart.
            mLastMeetingIntent = null;
            if(TextUtils.isEmpty(crmtStr)) {
                MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "restartMeetingApp crmt is null");
                return;
            }
            // MEET_NULL as the old cruise sends startMeetingActivity down the same branch as
            // startMeeting.
            startMeetingActivity(crmtStr, cruiseId, MeetingTool.MEET_NULL);
        }
    }

    private void playBackgroundMusic() {
        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playBackgroundMusic");
            // Stopping first keeps at most one ringtone stream alive.
            stopBackgroundMusic();
            // A loop of -1 repeats until stopped; both volumes and the rate are 1, and the
            // priority is 1. Exceptions, such as a null pool before init, are swallowed.
            mSoundPlayId = mSoundPool.play(mSoundId, 1, 1, 1, -1, 1);
        } catch (Exception ex) {
        }
    }

    private void stopBackgroundMusic() {
        if(mSoundPlayId == 0) {
            return;
        }

        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopBackgroundMusic");
            mSoundPool.stop(mSoundPlayId);
            mSoundPlayId = 0;
        } catch (Exception ex) {
        }
    }

    private void playConnectedMusic() {
        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playConnectedMusic");
            stopConnectedMusic();
            // A loop of 0 plays the clip once.
            mHeadsetConnectedPlayId = mSoundPool.play(mHeadsetConnectedId, 1, 1, 1, 0, 1);
        } catch (Exception e) {
        }
    }

    private void stopConnectedMusic() {
        if(mHeadsetConnectedPlayId == 0) {
            return;
        }

        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopConnectedMusic");
            mSoundPool.stop(mHeadsetConnectedPlayId);
            mHeadsetConnectedPlayId = 0;
        } catch (Exception ex) {
        }
    }

    private void playDisconnectedMusic() {
        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playDisconnectedMusic");
            stopDisconnectedMusic();
            mHeadsetDisconnectedPlayId = mSoundPool.play(mHeadsetDisconnectedId, 1, 1, 1, 0, 1);
        } catch (Exception e) {
        }
    }

    private void stopDisconnectedMusic() {
        if(mHeadsetDisconnectedPlayId == 0) {
            return;
        }

        try {
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopDisconnectedMusic");
            mSoundPool.stop(mHeadsetDisconnectedPlayId);
            mHeadsetDisconnectedPlayId = 0;
        } catch (Exception ex) {
        }
    }

    public boolean startMeeting(String crmtStr) {
        // A public launch with the normal cruise and MEET_NULL as the old cruise. What isMeeting
        // returns for MEET_NULL decides whether the running meeting process is killed first.
        return startMeetingActivity(crmtStr, MeetingTool.MEET_NORMAL, MeetingTool.MEET_NULL);
    }

    /**
     * Returns false when the target app cannot handle the intent or any step throws, and true
     * otherwise.
     */
    private boolean startMeetingActivity(String crmtStr, int cruise, int oldCruise) {
        boolean res = true;
        try {
            Context context = GetAppContext();

            Intent i = new Intent(GetMeetingTool().ACTION_START_MEETING);
            i.setPackage(mMeetingPackageName);
            if(!AndroidTool.checkApkExist(GetAppContext(), i))
            {
                MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "startMeeting apk not exist!");
                return false;
            }

            // While the old cruise is still meeting, crmt is dropped and the old cruise is kept,
            // so the running process is not killed. Otherwise the process is killed before the
            // fresh launch.
            if(GetMeetingTool().isMeeting(oldCruise)) {
                crmtStr = null;
                cruise = oldCruise;
            } else {
                killMeetingProcess();
            }
            i.putExtra(MeetingTool.PARAM_CRMT, crmtStr);
            i.putExtra(MeetingTool.PARAM_CRUISE, cruise);

            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "startMeeting startActivity cruise: " + cruise + " oldCruise: " + oldCruise + " crmtStr:" + crmtStr);
            // Required when starting an activity from a context that is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            // Called after startActivity, so the intent is remembered only for launches that did
            // not throw.
            onMeetingStart(i);
        } catch(Exception e) {
            res = false;
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "startMeeting fail");
            e.printStackTrace();
        }

        return res;
    }

    private void killMeetingProcess() {
        Context context =  GetAppContext();

        // Skips this step when this app is itself the meeting package, so the helper never kills
        // its own process.
        if (context.getPackageName().equals(mMeetingPackageName)) {
            return;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();

        for (RunningAppProcessInfo procInfo : appProcessInfoList) {
            // Matches only a process named exactly like the package, which is the app's main
            // process, and stops at the first match. killProcess has effect only on processes the
            // caller is permitted to kill.
            if(mMeetingPackageName.equals(procInfo.processName)) {
                MeetingTool.javaLog(MeetingTool.LOG_LEVEL.INFO, "startMeetingActivity  killProcess PID: " + procInfo.pid + "  processName=" + procInfo.processName);
                android.os.Process.killProcess(procInfo.pid);
                break;
            }
        }
    }

    private boolean stopMeeting() {
        boolean res = true;
        try
        {
            Context context = GetAppContext();

            // The stop request is a broadcast aimed only at the meeting package. It runs only
            // after that package is confirmed to exist by name.
            Intent i = new Intent(GetMeetingTool().ACTION_STOP_MEETING);
            i.setPackage(mMeetingPackageName);

            if(!AndroidTool.checkApkExist(GetAppContext(), mMeetingPackageName)) {
                MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "stopMeeting apk not exist!");
                return false;
            }

            context.sendBroadcast(i);
            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopMeeting");
        }
        catch(Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }

    private void restartMeetingMgr() {
        Intent i = new Intent(ACTION_RESTART_MEETINGMGR);
        // The package: URI lets the broadcast match filters that declare the "package" data
        // scheme.
        i.setData(Uri.parse("package:"+ GetAppContext().getPackageName()));
        GetAppContext().sendBroadcast(i);
    }

    /**
     * Returns the meeting app's versionName, or null when the package is not installed.
     */
    private String getMeetAppVer() {
        try {
            PackageManager manager = GetAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(mMeetingPackageName, 0);
            if(info != null) {
                return info.versionName;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Native callbacks fed by MonitorReceiver; the cruise argument is passed as read from the
     * broadcast extras.
     */
    private native void onMonitorRsp(int cruise);

    private native void onMeetingRunning(int cruise);

    private native void onMeetingLogging(int cruise);

    private native void onMeetingEnd();

    private native void onSubMeetingMode(int cruise);

    private class ADReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // Each action is matched against a literal string and dispatched to ADTool; any other
            // action is ignored.
            if ("ADTool.ACTION_GET_ADPOLICY".equals(action))
            {
                ADTool.getAdvPolicy();
            }
            else if("ADTool.ACTION_CALL_EXPERT".equals(action))
            {
                ADTool.callExpert();
            }
        }
    }
    private class MonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if (GetMeetingTool().ACTION_MONITOR_RSP.equals(action))
            {
                // Synchronizing on the action string serializes onMonitorRsp with any other code
                // that locks on the same string.
                synchronized(GetMeetingTool().ACTION_MONITOR_RSP) {
                    // Monitor responses and sub-meeting changes default the cruise to MEET_NULL,
                    // while running and logging default to MEET_NORMAL.
                    int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NULL);
                    onMonitorRsp(cruise);
                }
            } else if (GetMeetingTool().ACTION_MEETING_END.equals(action)) {
                Log.d(TAG, "MonitorReceiver action:" + action);
                // Clearing the remembered intent means a later package event replays nothing after
                // a meeting ends normally.
                mLastMeetingIntent = null;
                onMeetingEnd();
            } else if (GetMeetingTool().ACTION_MEETING_LOGGING.equals(action)) {
                Log.d(TAG, "MonitorReceiver action:" + action);
                int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NORMAL);
                onMeetingLogging(cruise);
            } else if (GetMeetingTool().ACTION_MEETING_RUNNING.equals(action)) {
                Log.d(TAG, "MonitorReceiver action:" + action);
                int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NORMAL);
                onMeetingRunning(cruise);
            }
            else if (MeetingTool.ACTION_SUBMEETINGMODE_CHANFED.equals(action)) {
                Log.d(TAG, "mMonitorReceiver  " + action);
                int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NULL);
                onSubMeetingMode(cruise);
            }
            else if (GetMeetingTool().ACTION_MEETING_RSP.equals(action))
            {
                MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "MeetingReceiver  action:" + action);
                // The meeting app requests a relaunch. The oldcruise it sends decides whether
                // startMeetingActivity keeps the existing process or kills it and starts fresh.
                int oldcruise = i.getIntExtra(MeetingTool.PARAM_OLDCRUISE, MeetingTool.MEET_NULL);
                String crmtStr = i.getStringExtra(MeetingTool.PARAM_CRMT);
                int cruise = i.getIntExtra(MeetingTool.PARAM_CRUISE, MeetingTool.MEET_NORMAL);
                startMeetingActivity(crmtStr, cruise, oldcruise);
            }
        }
    }
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            Log.d(TAG, "PackageReceiver  action:" + action);
            if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)
                    || GetMeetingTool().ACTION_RESTART_MEETING.equals(action)) {
                try {
                    // A missing data URI throws NullPointerException here, which is caught and
                    // printed below.
                    String packageName = i.getData().getSchemeSpecificPart();
                    Log.d(TAG, "PackageReceiver  packageName:" + packageName + "  MeetingPackageName" + mMeetingPackageName);
                    if(packageName != null && packageName.equals(mMeetingPackageName)) {
                        // A restart already queued absorbs this event; for example, an ADDED
                        // followed by a REPLACED within 500 ms yields one restart.
                        if (mHandler.hasMessages(MSG_RESTARTMEETINGAPP)) {
                            return;
                        }
                        // The 500 ms delay lets closely spaced package broadcasts collapse into
                        // the single queued message.
                        mHandler.sendEmptyMessageDelayed(MSG_RESTARTMEETINGAPP, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
