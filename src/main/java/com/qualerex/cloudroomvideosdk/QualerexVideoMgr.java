/*
 * Java side of the native manager for login, presence, calls, meetings and direct sends to a peer.
 * Native methods start the operations, and their outcomes arrive on QualerexVideoMgrCallback.
 * Listeners reach that interface through MgrCallback, which QualerexVideoSDK.init sets as the
 * native callback. The Java overloads below fill the reserved and oper arguments with empty
 * strings before calling the native methods.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * Singleton facade over the native video SDK manager; native methods report their results
 * asynchronously through QualerexVideoMgrCallback rather than by return value, except the ones
 * returning an ID string.
 */
public final class QualerexVideoMgr {

	private static String TAG = "QualerexMgr";

	/**
	 * Package-private. QualerexVideoSDK.init calls it with the MgrCallback instance, so
	 * applications add listeners through setMgrCallBack or registerCallback instead.
	 */
	native void setCallback(QualerexVideoMgrCallback ccb);//设置SDK回调对象
	public native void login(LoginDat loginDat,String reserved);    //登录
	public native void setDNDStatus(int staus,String reserved);     //设置免打扰状态
	public native void getUserStatus(String useridList ,String reserved);	//查询用户状态
	public native void startUserStatusNotify(String reserved);   //开始用户状态push监控
	public native void stopUserStatusNotify(String reserved);    //停止用户状态push监控
	public native String call (String userid, MeetInfo meetinfo, String oper, String reserved);//请求通话
	public native void acceptCall (String userid, MeetInfo meetinfo, String oper, String reserved);//接受邀请
	public native void rejectCall (String userid, String oper, String reserved);//拒绝邀请
	public native void hangupCall (String userid, String oper, String reserved);//挂断通话
	public native void createMeeting (String meetingName,boolean pwd ,String reserved);//创建会议
	public native void destroyMeeting (int meetingid,String reserved);//销毁会议
	public native void cancelCallMoreParty (String meetingid,String useridlist,String reserved);//取消多方邀请
	public native void getMeetings (String reserved);//获取会议列表
	public native String callMoreParty (String meetingid,String useridlist,String oper,String reserved);//多方邀请
	public native void logout ();

	public native String sendFile (String userid, String filepath);//发送文件
	public native String sendBuffer (String userid, String filebuffer);//发送buf
	public native String sendCmd (String userid,String cmd); //发送信令
	public native void cancelSend (String sendID);  //取消文件、buffer、信令发送请求

	/**
	 * Every method must be implemented because none has a default. Most results carry a
	 * CRVIDEOSDK_ERR_DEF code plus the reserved string.
	 */
	public static interface QualerexVideoMgrCallback {
		void loginSuccess(String sessionid,String reserved);
		void loginFail(CRVIDEOSDK_ERR_DEF reason ,String reserved);
		void lineOff(CRVIDEOSDK_ERR_DEF reason);
		void setDNDStatusSuccess(String reserved);
		void setDNDStatusFail(CRVIDEOSDK_ERR_DEF rason, String reserved);
		void getUserStatusRslt(CRVIDEOSDK_ERR_DEF rslt, ArrayList<UserStatus> list,String reserved);
		void startStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String reserved);
		void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String reserved);
		void notifyUserStatus(UserStatus userStatus);
		void callSuccess(String callid, String reserved);
		void callFail(String callid, CRVIDEOSDK_ERR_DEF rslt, String reserved);
		void notifyCallIn(String callid, MeetInfo meetinfo, String confname, String userSelf);
		void acceptCallSuccess(String callid,String reserved);
		void acceptCallFail(String callid, CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void notifyCallAccepted(String callid, MeetInfo meetinfo, String callerSelf);
		void notifyCallRejected(String callid, CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void rejectCallSuccess(String callid,String reserved);
		void rejectCallFail(String callid, CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void hangupCallSuccess(String callid,String reserved);
		void hangupCallFail(String callid, CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void notifyCallHungup(String callid,String reserved);
		void notifyCallMorePartyStatus(String callid,INVITE_STATUS status);
		void callMorePartyRslt(String useridlist,CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void cancelCallMorePartyRslt(String useridlist,CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void createMeetingSuccess(MeetInfo meetinfo,String reserved);
		void createMeetingFail(CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF rslt,String reserved);
		void getMeetingSuccess(ArrayList<MeetInfo> meetinfoList,String reserved);
		void getMeetingFailed(CRVIDEOSDK_ERR_DEF rslt,String reserved );
        void sendFileRlst(String sendID,String filename,CRVIDEOSDK_ERR_DEF rslt,String reserved);
        void sendProgress(String sendID,int finishedSize, int totalSize, String filename);
        void sendBufferRlst(String sendID,CRVIDEOSDK_ERR_DEF rslt,String reserved);
        void sendCmdRlst(String sendID,CRVIDEOSDK_ERR_DEF rslt, String reserved);
        void notifyCancelSend(String sendID);
        void cancelSendRlst(String sendID,CRVIDEOSDK_ERR_DEF rslt,String reserved);
        void notifyFileData(String from, String filepath, String filename);
        void notifyBufferData(String from, String buffer);
        void notifyCmdData(String from, String cmd);
	}

	private static QualerexVideoMgr mInstance = null;

	public static QualerexVideoMgr getInstance() {

		// Locks on the string held in TAG, so concurrent first calls create only one instance.
		synchronized(TAG) {
			if(mInstance == null)
				mInstance = new QualerexVideoMgr();
		}
		return mInstance;
	}

	private QualerexVideoMgr() {

	}

	/**
	 * The single callback owned by setMgrCallBack. It is tracked separately from listeners added
	 * directly with registerCallback.
	 */
	private QualerexVideoMgrCallback mCallback = null;

	/**
	 * Replaces the owned callback. For example, set(a) then set(b) unregisters a and registers b.
	 * A following set(null) unregisters b and leaves the field null. Note that a callback also
	 * added through registerCallback is unregistered here too if it was the owned one.
	 */
	public void setMgrCallBack(QualerexVideoMgrCallback mb){
		if (mCallback != null)
			unregisterCallback(mCallback);
		if (mb != null)
			registerCallback(mb);

		mCallback = mb;
	}

	/**
	 * Adds a listener to MgrCallback without touching the callback owned by setMgrCallBack.
	 */
	public void registerCallback(QualerexVideoMgrCallback mb) {
		MgrCallback.getInstance().registerCallback(mb);
	}

	public void unregisterCallback(QualerexVideoMgrCallback mb) {
		MgrCallback.getInstance().unregisterCallback(mb);
	}

	/**
	 * The short overloads that follow pass an empty reserved string to the native method of the
	 * same name.
	 */
	public void login(LoginDat loginDat){
		login(loginDat,"");
	}
	public void setDNDStatus(int staus){
		setDNDStatus(staus,"");
	}
	public void getUserStatus(){
		getUserStatus("");
	}
	/**
	 * Passes an empty user ID list along with the given reserved value. getUserStatus() therefore
	 * sends two empty strings.
	 */
	public void getUserStatus(String reserved){
		getUserStatus("",reserved);
	}
	public void startUserStatusNotify(){
		startUserStatusNotify("");
	}
	public void stopUserStatusNotify(){
		stopUserStatusNotify("");
	}
	public void createMeeting(String name,boolean pwd){
		createMeeting(name,pwd,"");
	}
	public void destroyMeeting(int id){
		destroyMeeting(id,"");
	}
	public void getMeetings(){
		getMeetings("");
	}
	/**
	 * Returns the native call's string unchanged, passing oper through and leaving reserved empty.
	 */
	public String call(String peer,MeetInfo meetinfo,String oper){
		return call(peer,meetinfo,oper,"");
	}
	/**
	 * The wrapper's callid is passed as the native userid argument, and the same holds for
	 * rejectCall and hangupCall.
	 */
	public void acceptCall(String callid,MeetInfo meetinfo,String oper){
		acceptCall(callid, meetinfo, oper,"");
	}
	/**
	 * This form sends an empty oper as well as an empty reserved; the one-argument rejectCall and
	 * hangupCall do the same.
	 */
	public void acceptCall(String callid,MeetInfo meetinfo){
		acceptCall(callid, meetinfo,"","");
	}
	public void rejectCall(String callid,String oper){
		rejectCall(callid, oper,"");
	}
	public void rejectCall(String callid){
		rejectCall(callid,"","");
	}
	public void hangupCall(String callid,String oper){
		hangupCall(callid, oper,"");
	}
	public void hangupCall(String callid){
		hangupCall(callid, "","");
	}
}
