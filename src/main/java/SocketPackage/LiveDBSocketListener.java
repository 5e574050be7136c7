/*
 * Declares the callbacks one LiveDBSocket raises, each passed that socket first: changes of
 * connection status, reads that could not be parsed, finished writes and errors. There are also
 * hooks for whole parsed messages and for the start, progress and end of streams in each
 * direction.
 */
package SocketPackage;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.Serializable;

//
// Listener::Socket
//

/**
 * The events of one LiveDBSocket, delivered on the transport's selector thread.
 */
public interface LiveDBSocketListener {
    //
    // Events
    //
    void eventSocketConnectionStatus(LiveDBSocket p_LiveDBSocket, int p_ConnectionStatus);
    /**
     * No message object is passed here, so an implementation has only the socket to act on.
     */
    void eventSocketMessageReadUnknown(LiveDBSocket p_LiveDBSocket);
    /**
     * The written message comes as a plain Object, while parseMessage takes a Serializable.
     */
    void eventSocketMessageWritten(LiveDBSocket p_LiveDBSocket, Object p_MessageObject);
    void eventSocketError(LiveDBSocket p_LiveDBSocket, Exception p_Exception, String p_Remark);

    //
    // Parse incoming and outgoing messages
    //
    void parseMessage(LiveDBSocket p_LiveDBSocket, Serializable p_MessageObject);
    void parseMessageIncomingStreamStart(LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo);
    /**
     * End of stream, cancellation and error arrive as separate flags with a remark, so an
     * implementation checks each flag on its own.
     */
    void parseMessageIncomingStreamEnd(LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);
    /**
     * The byte count is a long, so streams beyond the int range can be reported.
     */
    void parseMessageIncomingStreamPackage(LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, long p_ReceivedBytes);
    void parseMessageOutgoingStreamStart(LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo);
    void parseMessageOutgoingStreamEnd(LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark);
    /**
     * This mirrors the incoming package event, with a long byte count for the outgoing stream.
     */
    void parseMessageOutgoingStreamConfirmed(LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, long p_ReceivedBytes);
}
