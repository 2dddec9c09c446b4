package com.qualerex.cloudroomvideosdk.model;

/**
 * Each constant carries a fixed integer code that is exchanged with the native layer; constant
 * names and values must stay as declared.
 */
public enum CRVIDEOSDK_ERR_DEF {
	CRVIDEOSDK_NOERR( 0 ),							// no error
	CRVIDEOSDK_UNKNOWERR( 1 ),						// unknow error
	CRVIDEOSDK_OUTOF_MEM( 2 ),						// out of memory
	CRVIDEOSDK_INNER_ERR( 3 ),						// inner error
	CRVIDEOSDK_MISMATCHCLIENTVER( 4 ),				// mismatch client version
	CRVIDEOSDK_MEETPARAM_ERR( 5 ),					// parameters error
	CRVIDEOSDK_ERR_DATA( 6 ),						// error data
	CRVIDEOSDK_ANCTPSWD_ERR( 7 ),					// authentication request failed because of the error username/password
	CRVIDEOSDK_SERVER_EXCEPTION( 8 ),				// server exception
	CRVIDEOSDK_LOGINSTATE_ERROR( 9 ),				// not logged-in
	CRVIDEOSDK_USER_BEEN_KICKOUT( 10 ),				// current user is kicked out of the meeting or the meeting is ended
	CRVIDEOSDK_NOT_INIT( 11 ),						// not initialize the SDK yet
	CRVIDEOSDK_NOT_LOGIN( 12 ),						// not logged-in yet
	CRVIDEOSDK_BASE64_COV_ERR( 13 ),				// error appears while decoding base64 data
	
	
	// network releated errors
	CRVIDEOSDK_NETWORK_INITFAILED( 200 ),			// failed to initialize network because of an systemerror 
	CRVIDEOSDK_NO_SERVERINFO( 201 ),				// no any available qualerex server for selection right now
	CRVIDEOSDK_NOSERVER_RSP( 202 ),					// current no any server is available right now, please try it again after a while
	CRVIDEOSDK_CREATE_CONN_FAILED( 203 ),			// creating connection failed because of an error occurred on the inner system
	CRVIDEOSDK_SOCKETEXCEPTION( 204 ),				// exception occurred on the socket (e.g. the connection is closed)
	CRVIDEOSDK_SOCKETTIMEOUT( 205 ),				// time-out appears on the socket
	CRVIDEOSDK_FORCEDCLOSECONNECTION( 206 ),		// connection is closed because of timeout of the peer or the anomalous of networks
	CRVIDEOSDK_CONNECTIONLOST( 207 ),				// connection is closed
	CRVIDEOSDK_VOICEENG_INITFAILED( 208 ),			// voice engine initialization failed
	
	
	CRVIDEOSDK_QUE_ID_INVALID( 400 ),				// queueID is an invalid value
	CRVIDEOSDK_QUE_NOUSER( 401 ),					// not anyone is in the queue yet. No one will get the chance to talk with agent
	CRVIDEOSDK_QUE_USER_CANCELLED( 402 ),			// current user can not join the queue again because of cancelling the last queuing
	CRVIDEOSDK_QUE_SERVICE_NOT_START( 403 ),		// service has not started yet
	CRVIDEOSDK_ALREADY_OTHERQUE( 404 ),				// already in queue of another queueID

	
	// call id's error
	CRVIDEOSDK_INVALID_CALLID( 600 ),				// an invalid callID
	CRVIDEOSDK_ERR_CALL_EXIST( 601 ),				// call already exists
	CRVIDEOSDK_ERR_BUSY( 602 ),						// current user is another call now
	CRVIDEOSDK_ERR_OFFLINE( 603 ),					// peer is offline
	CRVIDEOSDK_ERR_NOANSWER( 604 ),					// peer doesn't response
	CRVIDEOSDK_ERR_USER_NOT_FOUND( 605 ),			// user not found
	CRVIDEOSDK_ERR_REFUSE( 606 ),					// called by other, but is is not going to response
	
	
	// meeting system's errors
	CRVIDEOSDK_MEETNOTEXIST( 800 ),					// required meeting does not exist
	CRVIDEOSDK_AUTHERROR( 801 ),					// current user is unauthorized to login the required meeting
	CRVIDEOSDK_MEMBEROVERFLOWERROR( 802 ),			// meeting capacity is overflow
	CRVIDEOSDK_RESOURCEALLOCATEERROR( 803 ),		// resource is already allocated completely or unavailable now
	CRVIDEOSDK_MEETROOMLOCKED( 804 ),				// meeting has been locked and now it can not be accessed
	CRVIDEOSDK_BALANCELESSERROR( 805 ),				// balance less
	CRVIDEOSDK_SEVICE_NOTENABLED( 806 ),			// service is not enabled
	CRVIDEOSDK_ALREADYLOGIN ( 807 ),				// current user has been logged in on another locaction and the previous session is forced to be exited
												
	CRVIDEOSDK_CATCH_SCREEN_ERR( 900 ),				// error occurs while catching screen 
	CRVIDEOSDK_RECORD_MAX( 901 ),					// there is almost no disk space left and recording processes are canceled
	CRVIDEOSDK_RECORD_NO_DISK( 902 ),				// there is no available disk space for recording currently
	CRVIDEOSDK_RECORD_SIZE_ERR( 903 ),				// error occurs while recording file exceeds the size limit or there is no disk space left 
	
	
	CRVIDEOSDK_SENDFAIL( 1000 ),					// error occurs while sending data
	CRVIDEOSDK_CONTAIN_SENSITIVEWORDS( 1001 ),		// the message to send contains sensitive words and fails to send
	
	
	CRVIDEOSDK_SENDCMD_LARGE( 1100 ),				// sending text exceeds limit
	CRVIDEOSDK_SENDBUFFER_LARGE( 1101 ),			// sending buffer exceeds limit
	CRVIDEOSDK_SENDDATA_TARGETINVALID( 1102 ),		// destination is invalid
	CRVIDEOSDK_SENDFILE_FILEINERROR( 1103 ),		// error occurs while reading from file
	CRVIDEOSDK_TRANSID_INVALID( 1104 ),				// transID is invalid
	
	
	CRVIDEOSDK_RECORDFILE_STATE_ERR( 1200 ),		// error occurs while upoading or deleting starts because of busy state
	CRVIDEOSDK_RECORDFILE_NOT_EXIST( 1201 ),		// error occurs while upoading or deleting starts because of no file exists
	CRVIDEOSDK_RECORDFILE_UPLOAD_FAILED( 1202 ),	// uploading record file fails
	CRVIDEOSDK_RECORDFILE_DEL_FAILED( 1203 ),		// deleting record file fails
	
	
	CRVIDEOSDK_IPCAM_URLERR( 1300 ),				// a URL of wrong format
	CRVIDEOSDK_IPCAM_ALREADYEXIST( 1301 ),			// IP Camera already exists in current meeting
	CRVIDEOSDK_IPCAM_TOOMANYCAM( 1302 ),			// too many IP Camera to add
	
	
	
	CRVIDEOSDK_FILE_NOT_EXIST( 1400 ),				// file does not exist
	CRVIDEOSDK_FILE_READ_ERR( 1401 ),				// reading file error
	CRVIDEOSDK_FILE_WRITE_ERR( 1402 );				// writting file error
	
	
/***********************以上成员命名不可改变，包括大小写****************/

	
	
	
	private int value;

	/**
	 * The numeric code is set once per constant and never changes afterwards.
	 */
	CRVIDEOSDK_ERR_DEF(int value) {
		this.value = value;
	}
	
	/*获取枚举类型的整数值*/
	public int value() {
		return value;
	}
		
	/**
	 * 把整数转为对应的枚举类型
	 * @param v int的整数的枚举值
	 */
	private static CRVIDEOSDK_ERR_DEF valueOf(int v) {
		// Any integer with no matching constant, such as 50 or a negative value, falls back to
		// UNKNOWERR rather than returning null.
		CRVIDEOSDK_ERR_DEF ret = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		
        // This is a linear scan over values(); when several constants share a code, the first one
        // declared wins.
        for(CRVIDEOSDK_ERR_DEF s : CRVIDEOSDK_ERR_DEF.values()){//遍历枚举的值
        	if(s.value() == v){//当枚举的值等于v，匹配
        		ret = s;
        		break;
        	}
        }
		
		return ret;
	}
	
	/*CRVIDEOSDK_ERR_DEF对应的JNI层中的int类型的*/
	private int CRVIDEOSDK_ERR_DEF_value(){ return value(); }

}
