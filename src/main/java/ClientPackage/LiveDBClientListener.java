package ClientPackage;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.Serializable;

//
// Listener::Client
//

public interface LiveDBClientListener {
	//
	// Events
	//
	void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_Status);
	void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient);
	void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_Object);
	/**
	 * Errors arrive here with the exception and a remark string instead of being thrown to the
	 * caller.
	 */
	void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark);

	//
	// Parse incoming and outgoing messages
	//
	void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_Object);
	/**
	 * Each stream callback receives the LiveDBStream, so start, package and end calls can be
	 * matched per stream.
	 */
	void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, LiveDBMessageStreamInfo p_LiveDBMessageStreamInfoIncoming);
	/**
	 * End reports separate end-of-stream, canceled and error flags plus a cancel remark, the same
	 * for both directions.
	 */
	void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);
	void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, long p_ReceivedBytes);
	void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, LiveDBMessageStreamInfo p_LiveDBMessageStreamInfoOutgoing);
	void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);
	/**
	 * The outgoing side reports confirmations where the incoming side reports packages; both pass
	 * the bytes received so far as a long.
	 */
	void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_LiveDBStream, long p_ReceivedBytes);
}
