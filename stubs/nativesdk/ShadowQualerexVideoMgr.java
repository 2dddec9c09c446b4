/*
 * Stand-in for the native SDK library, which can't be had here: the manager's requests, each
 * answered at once through the callback handed to setCallback, with no server behind them.
 */
package nativesdk;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

@Implements(QualerexVideoMgr.class)
public class ShadowQualerexVideoMgr {
	private static final CRVIDEOSDK_ERR_DEF NOERR = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;

	private static QualerexVideoMgrCallback callback = null;
	private static int lastId = 0;
	private static String loginUser = null;
	private static int dndStatus = 0;
	private static final Map<Integer, MeetInfo> meetings = new LinkedHashMap<Integer, MeetInfo>();

	static void reset() {
		callback = null;
		lastId = 0;
		loginUser = null;
		dndStatus = 0;
		meetings.clear();
	}

	private static String newId() {
		return String.valueOf(++lastId);
	}

	@Implementation
	protected void setCallback(QualerexVideoMgrCallback ccb) {
		callback = ccb;
	}

	@Implementation
	protected void login(LoginDat loginDat, String reserved) {
		if (loginDat == null || loginDat.userID == null || loginDat.userID.isEmpty()) {
			callback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR, reserved);
			return;
		}
		loginUser = loginDat.userID;
		callback.loginSuccess("session-" + newId(), reserved);
	}

	@Implementation
	protected void logout() {
		loginUser = null;
	}

	@Implementation
	protected void setDNDStatus(int staus, String reserved) {
		dndStatus = staus;
		callback.setDNDStatusSuccess(reserved);
	}

	// An empty list asks for every user known here, which is only the logged-in one.
	@Implementation
	protected void getUserStatus(String useridList, String reserved) {
		String ids = useridList.isEmpty() && loginUser != null ? loginUser : useridList;
		ArrayList<UserStatus> list = new ArrayList<UserStatus>();
		for (String id : ids.split(";")) {
			if (id.isEmpty())
				continue;
			UserStatus status = new UserStatus();
			status.userID = id;
			boolean self = id.equals(loginUser);
			status.userStatus = self ? 1 : 0;
			status.DNDType = self ? dndStatus : 0;
			list.add(status);
		}
		callback.getUserStatusRslt(NOERR, list, reserved);
	}

	@Implementation
	protected void startUserStatusNotify(String reserved) {
		callback.startStatusPushRslt(NOERR, reserved);
	}

	@Implementation
	protected void stopUserStatusNotify(String reserved) {
		callback.stopStatusPushRslt(NOERR, reserved);
	}

	@Implementation
	protected String call(String userid, MeetInfo meetinfo, String oper, String reserved) {
		String callid = newId();
		callback.callSuccess(callid, reserved);
		return callid;
	}

	@Implementation
	protected void acceptCall(String userid, MeetInfo meetinfo, String oper, String reserved) {
		callback.acceptCallSuccess(userid, reserved);
	}

	@Implementation
	protected void rejectCall(String userid, String oper, String reserved) {
		callback.rejectCallSuccess(userid, reserved);
	}

	@Implementation
	protected void hangupCall(String userid, String oper, String reserved) {
		callback.hangupCallSuccess(userid, reserved);
	}

	@Implementation
	protected void createMeeting(String meetingName, boolean pwd, String reserved) {
		MeetInfo meet = new MeetInfo();
		meet.ID = 100000 + ++lastId;
		meet.subject = meetingName;
		meet.pswd = pwd ? String.format("%06d", new Random().nextInt(1000000)) : "";
		meetings.put(meet.ID, meet);
		callback.createMeetingSuccess(meet, reserved);
	}

	@Implementation
	protected void destroyMeeting(int meetingid, String reserved) {
		boolean found = meetings.remove(meetingid) != null;
		callback.destroyMeetingRslt(found ? NOERR : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST, reserved);
	}

	@Implementation
	protected void getMeetings(String reserved) {
		callback.getMeetingSuccess(new ArrayList<MeetInfo>(meetings.values()), reserved);
	}

	@Implementation
	protected String callMoreParty(String meetingid, String useridlist, String oper, String reserved) {
		callback.callMorePartyRslt(useridlist, NOERR, reserved);
		return newId();
	}

	@Implementation
	protected void cancelCallMoreParty(String meetingid, String useridlist, String reserved) {
		callback.cancelCallMorePartyRslt(useridlist, NOERR, reserved);
	}

	@Implementation
	protected String sendFile(String userid, String filepath) {
		String sendID = newId();
		File file = new File(filepath);
		if (!file.isFile()) {
			callback.sendFileRlst(sendID, file.getName(), CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_NOT_EXIST, "");
			return sendID;
		}
		callback.sendProgress(sendID, (int) file.length(), (int) file.length(), file.getName());
		callback.sendFileRlst(sendID, file.getName(), NOERR, "");
		return sendID;
	}

	@Implementation
	protected String sendBuffer(String userid, String filebuffer) {
		String sendID = newId();
		callback.sendBufferRlst(sendID, NOERR, "");
		return sendID;
	}

	@Implementation
	protected String sendCmd(String userid, String cmd) {
		String sendID = newId();
		callback.sendCmdRlst(sendID, NOERR, "");
		return sendID;
	}

	// Every send has finished by the time its ID is returned, so nothing is left to cancel.
	@Implementation
	protected void cancelSend(String sendID) {
		callback.cancelSendRlst(sendID, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_TRANSID_INVALID, "");
	}
}
