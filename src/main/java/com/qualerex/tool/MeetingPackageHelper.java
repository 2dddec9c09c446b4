/*
 * Maps short entry keys such as QUALEREX to dotted package-style names for a meeting app and a
 * matching manager app. Two ';'-separated string tables are parsed once in the static initializer
 * into two HashMaps. The two public getters look up a key and wrap the stored package part with a
 * "com." prefix and a "Meeting" or "Mgr" suffix. The maps are filled when the class loads, so no
 * setup call is needed before the getters, and nothing in this class changes them afterwards.
 */
package com.qualerex.tool;

import android.text.TextUtils;

import java.util.HashMap;

public class MeetingPackageHelper {
    private static final String TAG = "MeetingPackageHelper";
    /**
     * Each ';'-separated entry is KEY:packagePart:suffix. The lookup key is case-sensitive and
     * must match the entry URL exactly. The package part keeps its mixed case, e.g.
     * qualerex.Cloud.
     */
    private static final String MEETING = "QUALEREX:qualerex.Cloud:qualerex;"
            + "BEXA:qualerex.BEXA:bexa;"
            + "JST:qualerex.JST:jst;"
            + "UIN:uin.UIN:uin;"
            + "THTF:qualerex.THTF:thtf;"
            + "DRTH:qualerex.Drth:drth;"
            + "KSYCZJ:qualerex.KSYCZJ:ksyczj;"
            + "LUYANJIE:qualerex.Luyanjie:luyanjie;"
            + "CRTEST:qualerex.CRTEST:crtest;"
            + "CMEET:qualerex.Cmeet:cmeet;"
            + "CMEET2:qualerex.CMEET2:cmeet2;"
            + "PALLASA:qualerex.PALLASA:pallasa;"
            + "SDEPCI:qualerex.SDEPCI:sdepci;"
            + "YCSP:qualerex.YCSP:ycsp;"
            + "ITRIAN:qualerex.ITRIAN:itrian;"
            + "CLOUDCLASSROOM:qualerex.CLOUDCLASSROOM:cloudclassroom;"
            + "TANGT:qualerex.Tangt:tangt;"
            + "UCS:qualerex.Ucs:ucs;"
            + "BAIHANG:qualerex.Baihang:baihang;"
            + "INSPUR:qualerex.INSPUR:inspur;"
            + "HEALTH:qualerex.Health:health;"
            + "CLOUDWO:qualerex.Cloudwo:cloudwo;"
            + "028JDKJ:qualerex.C028jdkj:028jdkj;"
            + "58HUIYI:qualerex.C58huiyi:58huiyi;"
            + "ANSTEEL:qualerex.Ansteel:ansteel;"
            + "CDI:qualerex.Cdi:cdi;"
            + "GZYYINFO:qualerex.Gzyyinfo:gzyyinfo;"
            + "HBSYXY:qualerex.Hbsyxy:hbsyxy;"
            + "KATO:qualerex.Kato:kato;"
            + "MEASY:qualerex.Measy:measy;"
            + "NETSEEING:qualerex.Netseeing:netseeing;"
            + "RAOKER:qualerex.Raoker:raoker;"
            + "XIANFEI:qualerex.Xianfei:xianfei;"
            + "XINFEI:qualerex.Xinfei:xinfei;"
            + "HI:qualerex.Hi:hi;"
            + "INLEE:qualerex.Inlee:inlee;"
            + "YSY:qualerex.Ysy:ysy;"
            + "NEWLEARN:qualerex.NewLearn:newlearn;"
            + "SUISHI:qualerex.Suishi:suishi;"
            + "NETSEEING:qualerex.Netseeing:netseeing";

    /**
     * The keys mirror MEETING, but the package parts differ in case (e.g. qualerex.DRTH vs
     * qualerex.Drth) and sometimes in content (QUALEREX, UIN). That means a key can resolve to
     * unrelated names in the two tables.
     */
    private static final String MEETINGMGR = "QUALEREX:qualerex.QUALEREX:qualerex;"
            + "BEXA:qualerex.BEXA:bexa;"
            + "JST:qualerex.JST:jst;"
            + "UIN:qualerex.UIN:uin;"
            + "THTF:qualerex.THTF:thtf;"
            + "DRTH:qualerex.DRTH:drth;"
            + "KSYCZJ:qualerex.KSYCZJ:ksyczj;"
            + "LUYANJIE:qualerex.Luyanjie:luyanjie;"
            + "CRTEST:qualerex.CRTEST:crtest;"
            + "CMEET:qualerex.Cmeet:cmeet;"
            + "CMEET2:qualerex.CMEET2:cmeet2;"
            + "PALLASA:qualerex.PALLASA:pallasa;"
            + "SDEPCI:qualerex.SDEPCI:sdepci;"
            + "YCSP:qualerex.YCSP:ycsp;"
            + "ITRIAN:qualerex.ITRIAN:itrian;"
            + "CLOUDCLASSROOM:qualerex.CLOUDCLASSROOM:cloudclassroom;"
            + "TANGT:qualerex.TANGT:tangt;"
            + "UCS:qualerex.Ucs:ucs;"
            + "BAIHANG:qualerex.Baihang:baihang;"
            + "INSPUR:qualerex.INSPUR:inspur;"
            + "HEALTH:qualerex.Health:health;"
            + "CLOUDWO:qualerex.CLOUDWO:cloudwo;"
            + "028JDKJ:qualerex.C028JDKJ:028jdkj;"
            + "58HUIYI:qualerex.C58HUIYI:58huiyi;"
            + "ANSTEEL:qualerex.ANSTEEL:ansteel;"
            + "CDI:qualerex.CDI:cdi;"
            + "GZYYINFO:qualerex.GZYYINFO:gzyyinfo;"
            + "HBSYXY:qualerex.HBSYXY:hbsyxy;"
            + "KATO:qualerex.KATO:kato;"
            + "MEASY:qualerex.MEASY:measy;"
            + "NETSEEING:qualerex.NETSEEING:netseeing;"
            + "RAOKER:qualerex.RAOKER:raoker;"
            + "XIANFEI:qualerex.XIANFEI:xianfei;"
            + "XINFEI:qualerex.XINFEI:xinfei;"
            + "HI:qualerex.HI:hi;"
            + "INLEE:qualerex.INLEE:inlee;"
            + "YSY:qualerex.YSY:ysy;"
            + "NEWLEARN:qualerex.NEWLEARN:newlearn;"
            + "SUISHI:qualerex.SUISHI:suishi;"
            + "NETSEEING:qualerex.NETSEEING:netseeing";

    /**
     * Key to package part, built from MEETING and read only by getMeetingPackageName.
     */
    private static HashMap<String, String> mMeetingPackageNames = new HashMap<>();
    /**
     * Key to package part, built from MEETINGMGR and read only by getMeetingMgrPackageName.
     */
    private static HashMap<String, String> mMeetingMgrPackageNames = new HashMap<>();

    // Entries are "KEY:packagePart:suffix"; only the key and package part are kept
    static {
        // The final entry has no trailing ';', and split yields it the same way as the others, so
        // it is not lost.
        String[] meetingArray = MEETING.split(";");
        String[] temp;

        for (String s : meetingArray) {
            temp = s.split(":");
            // Requires all three parts, so an entry with fewer than two colons is skipped instead
            // of failing on temp[1].
            if (temp.length > 2) {
                // NETSEEING appears twice, so the second put replaces the first with an identical
                // value and the map keeps one entry for it.
                mMeetingPackageNames.put(temp[0], temp[1]);
            }
        }

        // Reuses the same locals and the same parsing rule for the manager table, which fills a
        // separate map.
        meetingArray = MEETINGMGR.split(";");
        for (String s : meetingArray) {
            temp = s.split(":");
            if (temp.length > 2) {
                mMeetingMgrPackageNames.put(temp[0], temp[1]);
            }
        }
    }

    /**
     * For a known key, "QUALEREX" gives "com.qualerex.CloudMeeting". An unknown or null key
     * gives "" rather than null.
     */
    public static String getMeetingPackageName(String entryUrl) {
        // HashMap accepts a null key, so a null entryUrl simply misses and yields null here rather
        // than throwing.
        String name = mMeetingPackageNames.get(entryUrl);
        // Trace: "UIN" maps to "uin.UIN", which gives "com.uin.UINMeeting". An empty stored
        // package part would also produce "".
        return TextUtils.isEmpty(name) ? "" : "com." + name + "Meeting";
    }

    /**
     * For a known key, "QUALEREX" gives "com.qualerex.QUALEREXMgr". An unknown or null key
     * gives "" rather than null.
     */
    public static String getMeetingMgrPackageName(String entryUrl) {
        String name = mMeetingMgrPackageNames.get(entryUrl);
        // Trace: "UIN" maps to "qualerex.UIN" here, which gives "com.qualerex.UINMgr", a different
        // root from its meeting name. "DRTH" gives "com.qualerex.DRTHMgr", while its meeting name
        // is "com.qualerex.DrthMeeting".
        return TextUtils.isEmpty(name) ? "" : "com." + name + "Mgr";
    }
}
