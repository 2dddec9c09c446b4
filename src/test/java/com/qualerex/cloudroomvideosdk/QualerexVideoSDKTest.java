/*
 * Checks SDK start-up: the OEM id reaching MeetingTool's action names, library loading, the init
 * flag and a server address round trip. It also checks how an unknown native init result is
 * mapped.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.*;

import com.qualerex.SdkReset;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.MeetingMgrHelper;
import com.qualerex.tool.MeetingTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nativesdk.ShadowQualerexVideoSDK;

@RunWith(RobolectricTestRunner.class)
public class QualerexVideoSDKTest {
	@Test // init starts the SDK for the OEM id and settings reach the native side
	public void initStartsSdk() throws Exception {
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, SdkReset.init("QUALEREX"));
		MeetingTool tool = MeetingMgrHelper.getInstance().GetMeetingTool();
		// The start-meeting action name ends with the OEM id given to init.
		assertEquals("MeetingTool.ACTION_START_MEETING_QUALEREX", tool.ACTION_START_MEETING);
		assertTrue(tool.isMeetLibsLoad());
		QualerexVideoSDK sdk = QualerexVideoSDK.getInstance();
		assertTrue(sdk.isInitSuccess());
		sdk.setServerAddr("127.0.0.1:2727");
		assertEquals("127.0.0.1:2727", sdk.serverAddr());
	}

	@Implements(QualerexVideoSDK.class)
	public static class OutOfRangeInit extends ShadowQualerexVideoSDK {
		@Implementation
		protected int init(SdkInitDat loginDat) {
			return 9999;
		}
	}

	/**
	 * The shadow applies to this test only.
	 */
	@Test @Config(shadows = OutOfRangeInit.class) // a native init result outside the enum maps to UNKNOWERR
	public void initResultOutsideEnum() throws Exception {
		// CRVIDEOSDK_ERR_DEF falls back to UNKNOWERR for codes it does not define.
		assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR, SdkReset.init("QUALEREX"));
	}
}
