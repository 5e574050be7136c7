package SocketManagementPackage;

import SocketMessagePackage.LiveDBMessageStreamInfo;
import SocketMessagePackage.LiveDBMessageStreamPackage;

import SocketPackage.LiveDBSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One stream of a LiveDBSocket: outgoing, it reads its InputStream package by package; incoming, it
 * writes the received packages to its OutputStream.
 */
public class LiveDBStream {
    //
    // Attributes
    //
    private LiveDBMessageStreamInfo m_LiveDBMessageStreamInfo;
    private int m_Priority;
    private InputStream m_InputStream;
    private OutputStream m_OutputStream;
    /**
     * The bytes read from the InputStream or written to the OutputStream so far.
     */
    private long m_BytesCount = 0;
    private boolean m_EndOfStreamSent = false;

    //
    // Constructor
    //
    public LiveDBStream(LiveDBMessageStreamInfo p_LiveDBMessageStreamInfo, InputStream p_InputStream,
            OutputStream p_OutputStream, int p_Priority) {
        m_LiveDBMessageStreamInfo = p_LiveDBMessageStreamInfo;
        m_InputStream = p_InputStream;
        m_OutputStream = p_OutputStream;
        m_Priority = p_Priority;
    }

    /**
     * Accepts an incoming stream that was announced to the socket's listeners: its packages are
     * written to the given OutputStream from now on.
     * 
     * @param p_LiveDBSocket the socket the stream arrives at
     * @param p_StreamInfo the information about the incoming stream
     * @param p_OutputStream where the received bytes are written (flushed, not closed)
     * @return the stream, or null if the socket has no such stream waiting to be accepted
     */
    public static LiveDBStream createIncomingStream(LiveDBSocket p_LiveDBSocket, LiveDBMessageStreamInfo p_StreamInfo,
            OutputStream p_OutputStream) {
        if (p_LiveDBSocket == null || p_StreamInfo == null || p_OutputStream == null)
            return null;

        LiveDBStream o_LiveDBStream = p_LiveDBSocket.getLiveDBStream(p_StreamInfo.getStreamID());
        if (o_LiveDBStream == null || o_LiveDBStream.m_InputStream != null || o_LiveDBStream.m_OutputStream != null)
            return null;

        o_LiveDBStream.m_OutputStream = p_OutputStream;
        return o_LiveDBStream;
    }

    //
    // Get attributes
    //
    public LiveDBMessageStreamInfo getLiveDBMessageStreamInfo() {
        return m_LiveDBMessageStreamInfo;
    }

    public int getPriority() {
        return m_Priority;
    }

    public boolean isOutgoing() {
        return m_InputStream != null;
    }

    public boolean isAccepted() {
        return m_OutputStream != null;
    }

    /**
     * @return true for an outgoing stream whose last package has not been made yet
     */
    public boolean isSending() {
        return m_InputStream != null && !m_EndOfStreamSent;
    }

    public OutputStream getOutputStream() {
        return m_OutputStream;
    }

    //
    // Transfer
    //
    /**
     * Reads the next package of an outgoing stream.
     * 
     * @param p_MaximalBytes the most bytes the package holds
     * @return the package, the last one with the end of stream and no bytes
     * @throws IOException if the InputStream cannot be read
     */
    public LiveDBMessageStreamPackage readPackage(int p_MaximalBytes) throws IOException {
        byte[] o_Buffer = new byte[p_MaximalBytes];
        int intRead = m_InputStream.read(o_Buffer);
        if (intRead < 0) {
            m_EndOfStreamSent = true;
            m_InputStream.close();
            return new LiveDBMessageStreamPackage(m_LiveDBMessageStreamInfo.getStreamID(), new byte[0], m_BytesCount, true);
        } // if

        m_BytesCount += intRead;
        byte[] o_Data = new byte[intRead];
        System.arraycopy(o_Buffer, 0, o_Data, 0, intRead);
        return new LiveDBMessageStreamPackage(m_LiveDBMessageStreamInfo.getStreamID(), o_Data, m_BytesCount, false);
    }

    /**
     * Writes a received package to the OutputStream of an incoming stream.
     * 
     * @param p_Data the bytes of the package
     * @return the bytes received so far
     * @throws IOException if the OutputStream cannot be written
     */
    public long writePackage(byte[] p_Data) throws IOException {
        m_OutputStream.write(p_Data);
        m_OutputStream.flush();
        m_BytesCount += p_Data.length;
        return m_BytesCount;
    }
}
