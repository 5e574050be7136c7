package SocketPackage;

import LogEventPackage.LogEvent;

import SocketManagementPackage.LiveDBSocketChannelManagement;
import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageSocketClose;
import SocketMessagePackage.LiveDBMessageStreamCancel;
import SocketMessagePackage.LiveDBMessageStreamInfo;
import SocketMessagePackage.LiveDBMessageStreamPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.UUID;

/**
 * One end of a connection between a LiveDB server and a client. A frame on the wire is the message
 * precode, a 4-byte length and one serialized object; a frame of length 0 is a keep-alive. The
 * client sends its LiveDBConnectionDescription first and the server answers with its own, or with
 * LiveDBMessageSocketClose when it refuses the client. The channel itself is served by the selector
 * thread of LiveDBSocketChannelManagement, which calls the handle methods.
 */
public class LiveDBSocket {
    //
    // Attributes
    //
    /**
     * The longest time in milliseconds a client waits from connecting until the server's
     * description has arrived.
     */
    public static int TIME_WAITFORHANDSHAKE = 10000;

    private String m_ID;
    private LiveDBConnectionDescription m_LiveDBConnectionDescription;
    private boolean m_ServerSide;
    private ArrayList<LiveDBSocketListener> m_LiveDBSocketListeners = new ArrayList<LiveDBSocketListener>();
    private final Object m_Sync = new Object();
    private int m_ConnectionStatus = 0;
    private volatile SocketChannel m_SocketChannel;
    private boolean m_Handshaked = false;
    private boolean m_WasConnected = false;
    private boolean m_Announced = false;
    private boolean m_Refused = false;
    private boolean m_Finished = false;
    private long m_TimeStart;
    private long m_TimeCloseStart;
    private long m_TimeLastRead;
    private long m_TimeLastWrite;
    /**
     * The local addresses a client still tries to connect from, and the local port.
     */
    private LinkedList<InetAddress> m_LocalAddresses = new LinkedList<InetAddress>();
    private int m_LocalPort;
    /**
     * Outgoing frames: the handshake frame goes first, then internal frames, then messages, then
     * stream packages.
     */
    private Frame m_HandshakeFrame;
    private Frame m_CurrentFrame;
    private LinkedList<Frame> m_InternalFrames = new LinkedList<Frame>();
    private LinkedList<Frame> m_MessageFrames = new LinkedList<Frame>();
    /**
     * Open streams of both directions; an outgoing stream that sent a package moves to the end, so
     * streams of equal priority take turns.
     */
    private ArrayList<LiveDBStream> m_LiveDBStreams = new ArrayList<LiveDBStream>();
    private ByteBuffer m_ReadBuffer;
    private byte[] m_ReadData = new byte[0];
    private int m_ReadCount = 0;

    /**
     * One frame to write, with the message it carries.
     */
    private static class Frame {
        private ByteBuffer m_Buffer;
        private Object m_Message;
        private boolean m_Notify;
    }

    //
    // Constructor
    //
    /**
     * Creates a client socket with a new unique ID, which is stored in the description too.
     * 
     * @param p_LiveDBConnectionDescription the client-side connection description
     */
    public LiveDBSocket(LiveDBConnectionDescription p_LiveDBConnectionDescription) {
        m_ID = UUID.randomUUID().toString();
        m_LiveDBConnectionDescription = p_LiveDBConnectionDescription;
        if (p_LiveDBConnectionDescription != null)
            p_LiveDBConnectionDescription.setID(m_ID);
    }

    /**
     * Creates the server side of an accepted connection; its ID and description are the client's,
     * once they have arrived.
     * 
     * @param p_SocketChannel the accepted channel
     */
    public LiveDBSocket(SocketChannel p_SocketChannel) {
        m_ServerSide = true;
        m_ConnectionStatus = 1;
        m_TimeStart = getTime();
        setSocketChannel(p_SocketChannel);
    }

    //
    // Get and set attributes
    //
    public String getID() {
        return m_ID;
    }

    public LiveDBConnectionDescription getLiveDBConnectionDescription() {
        return m_LiveDBConnectionDescription;
    }

    public boolean isServerSide() {
        return m_ServerSide;
    }

    /**
     * @return true for a server-side socket that was reported as added
     */
    public boolean isAnnounced() {
        return m_Announced;
    }

    public int getConnectionStatus() {
        synchronized (m_Sync) {
            return m_ConnectionStatus;
        }
    }

    /**
     * Sets the status and tells the listeners when it changes.
     * 
     * @param p_ConnectionStatus the new status
     */
    public void setConnectionStatus(int p_ConnectionStatus) {
        synchronized (m_Sync) {
            if (m_Finished || m_ConnectionStatus == p_ConnectionStatus)
                return;
            m_ConnectionStatus = p_ConnectionStatus;
        } // synchronized
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.eventSocketConnectionStatus(this, p_ConnectionStatus);
    }

    public boolean isConnected() {
        int intStatus = getConnectionStatus();
        return intStatus == 2 || intStatus == 3;
    }

    public void addLiveDBSocketListener(LiveDBSocketListener p_LiveDBSocketListener) {
        synchronized (m_LiveDBSocketListeners) {
            if (p_LiveDBSocketListener != null && !m_LiveDBSocketListeners.contains(p_LiveDBSocketListener))
                m_LiveDBSocketListeners.add(p_LiveDBSocketListener);
        } // synchronized
    }

    private LiveDBSocketListener[] getLiveDBSocketListeners() {
        synchronized (m_LiveDBSocketListeners) {
            return m_LiveDBSocketListeners.toArray(new LiveDBSocketListener[0]);
        } // synchronized
    }

    /**
     * @param p_StreamID the ID of the stream
     * @return the open stream of either direction with that ID, or null
     */
    public LiveDBStream getLiveDBStream(String p_StreamID) {
        synchronized (m_Sync) {
            for (LiveDBStream o_LiveDBStream : m_LiveDBStreams)
                if (o_LiveDBStream.getLiveDBMessageStreamInfo().getStreamID().equals(p_StreamID))
                    return o_LiveDBStream;
        } // synchronized
        return null;
    }

    private static long getTime() {
        return System.nanoTime() / 1000000;
    }

    //
    // Connect
    //
    /**
     * Connects a client socket that is new, FAILED or LOST on a new channel, from the
     * description's client IP and then, when it tries all interfaces, from the other local
     * addresses in turn.
     * 
     * @param p_LocalPort the local port to bind, or 0 for any
     */
    public void connect(int p_LocalPort) {
        LiveDBConnectionDescription o_LiveDBConnectionDescription = m_LiveDBConnectionDescription;
        if (m_ServerSide || o_LiveDBConnectionDescription == null)
            return;

        synchronized (m_Sync) {
            if (m_Finished || m_ConnectionStatus == 1 || isConnected() || m_ConnectionStatus == 9)
                return;
            m_LocalAddresses.clear();
            m_LocalPort = p_LocalPort;
            try {
                InetAddress o_ClientAddress = (o_LiveDBConnectionDescription.getClientIP() == null) ? null
                        : InetAddress.getByName(o_LiveDBConnectionDescription.getClientIP());
                m_LocalAddresses.add(o_ClientAddress);
                if (o_LiveDBConnectionDescription.getClientTryAllInterfaces())
                    for (NetworkInterface o_NetworkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                        for (InetAddress o_InetAddress : Collections.list(o_NetworkInterface.getInetAddresses()))
                            if (!o_InetAddress.equals(o_ClientAddress))
                                m_LocalAddresses.add(o_InetAddress);
            } catch (IOException o_IOException) {
                // an unknown client IP leaves the addresses found so far, at worst none
            }
        } // synchronized

        m_TimeStart = getTime();
        setConnectionStatus(1);
        connectNextAddress(new IOException("No local address to connect from"));
    }

    private void connectNextAddress(Exception p_Exception) {
        while (true) {
            InetAddress o_LocalAddress;
            synchronized (m_Sync) {
                if (m_LocalAddresses.isEmpty())
                    break;
                o_LocalAddress = m_LocalAddresses.removeFirst();
            } // synchronized

            SocketChannel o_SocketChannel = null;
            try {
                o_SocketChannel = SocketChannel.open();
                o_SocketChannel.configureBlocking(false);
                LiveDBSocketChannelManagement.configureSocketChannel(o_SocketChannel);
                if (o_LocalAddress != null || m_LocalPort > 0)
                    o_SocketChannel.bind(new InetSocketAddress(o_LocalAddress, m_LocalPort));
                boolean boolConnected = o_SocketChannel.connect(new InetSocketAddress(
                        m_LiveDBConnectionDescription.getServerURL(), m_LiveDBConnectionDescription.getServerPort()));
                setSocketChannel(o_SocketChannel);
                LiveDBSocketChannelManagement.registerChannel(o_SocketChannel,
                        boolConnected ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT, this);
                if (boolConnected)
                    handleConnected();
                return;
            } catch (Exception o_Exception) {
                LiveDBSocketChannelManagement.closeQuietly(o_SocketChannel);
                p_Exception = o_Exception;
            }
        } // while
        fail(p_Exception, "The connection to the server could not be made");
    }

    private void setSocketChannel(SocketChannel p_SocketChannel) {
        synchronized (m_Sync) {
            m_SocketChannel = p_SocketChannel;
            m_HandshakeFrame = null;
            m_CurrentFrame = null;
            m_ReadBuffer = ByteBuffer.allocate(LiveDBSocketChannelManagement.getSocketReceiveBufferSize());
            m_ReadCount = 0;
        } // synchronized
    }

    /**
     * Called by the selector thread when a pending connect can be finished.
     * 
     * @param p_SocketChannel the channel of the selection key
     */
    public void handleConnect(SocketChannel p_SocketChannel) throws IOException {
        if (p_SocketChannel != m_SocketChannel)
            return;
        try {
            p_SocketChannel.finishConnect();
        } catch (IOException o_IOException) {
            LiveDBSocketChannelManagement.closeQuietly(p_SocketChannel);
            connectNextAddress(o_IOException);
            return;
        }
        handleConnected();
    }

    private void handleConnected() throws IOException {
        m_TimeLastRead = m_TimeLastWrite = getTime();
        Frame o_Frame = createFrame(m_LiveDBConnectionDescription, false);
        synchronized (m_Sync) {
            m_HandshakeFrame = o_Frame;
        } // synchronized
        LiveDBSocketChannelManagement.wakeup();
    }

    //
    // Handshake
    //
    private void handleHandshake(Serializable p_Object) throws IOException {
        if (!m_ServerSide) {
            if (p_Object instanceof LiveDBConnectionDescription) {
                synchronized (m_Sync) {
                    m_Handshaked = true;
                } // synchronized
                setConnectionStatus(m_WasConnected ? 3 : 2);
                m_WasConnected = true;
            } else if (p_Object instanceof LiveDBMessageSocketClose)
                fail(new IOException("Connection refused by the server"), "The server refused the client");
            return;
        } // if

        if (!(p_Object instanceof LiveDBConnectionDescription) || m_Refused)
            return;

        // The client's description becomes this socket's, so both ends know the client by one ID
        LiveDBConnectionDescription o_LiveDBConnectionDescription = (LiveDBConnectionDescription) p_Object;
        o_LiveDBConnectionDescription.setClientRemoteIP(
                ((InetSocketAddress) m_SocketChannel.getRemoteAddress()).getAddress().getHostAddress());
        m_LiveDBConnectionDescription = o_LiveDBConnectionDescription;
        m_ID = o_LiveDBConnectionDescription.getID();

        if (!LiveDBSocketChannelManagement.verifyClient(this, o_LiveDBConnectionDescription)) {
            Frame o_Frame = createFrame(new LiveDBMessageSocketClose(), true);
            synchronized (m_Sync) {
                m_Refused = true;
                m_HandshakeFrame = o_Frame;
            } // synchronized
            return;
        } // if

        Frame o_Frame = createFrame(LiveDBSocketChannelManagement.getServerConnectionDescription(), false);
        synchronized (m_Sync) {
            m_HandshakeFrame = o_Frame;
            m_Handshaked = true;
            m_Announced = true;
        } // synchronized
        setConnectionStatus(2);
        LiveDBSocketChannelManagement.announceLiveDBSocket(this);
    }

    //
    // Outgoing messages
    //
    /**
     * Queues a message behind the messages queued before; eventSocketMessageWritten follows once it
     * is written. A LiveDBMessageStreamCancel also cancels the stream here.
     * 
     * @param p_MessageObject the message
     */
    public void addOutgoingMessage(Serializable p_MessageObject) {
        if (p_MessageObject == null)
            return;

        if (p_MessageObject instanceof LiveDBMessageStreamCancel)
            endCanceledStream((LiveDBMessageStreamCancel) p_MessageObject);
        addFrame(m_MessageFrames, p_MessageObject, true);
    }

    /**
     * Sends a serialized object as a stream, which the receiver reassembles and parses itself.
     * 
     * @param p_MessageObject the object
     * @param p_Priority the priority among the streams
     * @return the stream, or null
     */
    public LiveDBStream addOutgoingMessageAsStream(Serializable p_MessageObject, int p_Priority) {
        byte[] o_Data;
        try {
            o_Data = serialize(p_MessageObject);
        } catch (IOException o_IOException) {
            notifyError(o_IOException, "The message cannot be serialized");
            return null;
        }
        return addOutgoingStream(new LiveDBMessageStreamInfo(UUID.randomUUID().toString(), 0, o_Data.length, null, true),
                new ByteArrayInputStream(o_Data), p_Priority);
    }

    /**
     * Sends an InputStream to its end as a stream.
     * 
     * @param p_InputStream the data
     * @param p_DataType the application's data type
     * @param p_Priority the priority among the streams
     * @param p_DataBytesCount the byte count the receiver is told
     * @param p_Remark the receiver's remark
     * @return the stream, or null
     */
    public LiveDBStream addOutgoingMessageAsStream(InputStream p_InputStream, int p_DataType, int p_Priority,
            long p_DataBytesCount, String p_Remark) {
        return addOutgoingStream(new LiveDBMessageStreamInfo(UUID.randomUUID().toString(), p_DataType,
                p_DataBytesCount, p_Remark, false), p_InputStream, p_Priority);
    }

    private LiveDBStream addOutgoingStream(LiveDBMessageStreamInfo p_StreamInfo, InputStream p_InputStream, int p_Priority) {
        if (p_InputStream == null || m_Finished)
            return null;

        LiveDBStream o_LiveDBStream = new LiveDBStream(p_StreamInfo, p_InputStream, null, p_Priority);
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.parseMessageOutgoingStreamStart(this, o_LiveDBStream, p_StreamInfo);
        // The info is queued before the stream may send its first package
        addFrame(m_InternalFrames, p_StreamInfo, false);
        synchronized (m_Sync) {
            m_LiveDBStreams.add(o_LiveDBStream);
        } // synchronized
        return o_LiveDBStream;
    }

    private void addFrame(LinkedList<Frame> p_Frames, Object p_MessageObject, boolean p_Notify) {
        Frame o_Frame;
        try {
            o_Frame = createFrame(p_MessageObject, p_Notify);
        } catch (IOException o_IOException) {
            notifyError(o_IOException, "The message cannot be serialized");
            return;
        }
        synchronized (m_Sync) {
            if (m_Finished)
                return;
            p_Frames.add(o_Frame);
        } // synchronized
        LiveDBSocketChannelManagement.wakeup();
    }

    private static byte[] serialize(Object p_Object) throws IOException {
        ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream o_ObjectOutputStream = new ObjectOutputStream(o_ByteArrayOutputStream);
        o_ObjectOutputStream.writeObject(p_Object);
        o_ObjectOutputStream.close();
        return o_ByteArrayOutputStream.toByteArray();
    }

    private static Serializable deserialize(byte[] p_Data, int p_Offset, int p_Length) throws Exception {
        return (Serializable) new ObjectInputStream(new ByteArrayInputStream(p_Data, p_Offset, p_Length)).readObject();
    }

    /**
     * @param p_MessageObject the message, or null for a keep-alive frame
     */
    private static Frame createFrame(Object p_MessageObject, boolean p_Notify) throws IOException {
        byte[] o_Data = (p_MessageObject == null) ? new byte[0] : serialize(p_MessageObject);
        byte[] o_Precode = LiveDBSocketChannelManagement.getMessagePrecode();
        Frame o_Frame = new Frame();
        o_Frame.m_Buffer = ByteBuffer.allocate(o_Precode.length + 4 + o_Data.length);
        o_Frame.m_Buffer.put(o_Precode).putInt(o_Data.length).put(o_Data).flip();
        o_Frame.m_Message = p_MessageObject;
        o_Frame.m_Notify = p_Notify;
        return o_Frame;
    }

    //
    // Writing
    //
    /**
     * @return true if there is anything to write on the current channel
     */
    public boolean wantsWrite() {
        synchronized (m_Sync) {
            if (m_CurrentFrame != null || m_HandshakeFrame != null)
                return true;
            if (!m_Handshaked)
                return false;
            if (!m_InternalFrames.isEmpty() || !m_MessageFrames.isEmpty())
                return true;
            for (LiveDBStream o_LiveDBStream : m_LiveDBStreams)
                if (o_LiveDBStream.isSending())
                    return true;
        } // synchronized
        return false;
    }

    private Frame nextFrame() throws IOException {
        while (true) {
            LiveDBStream o_LiveDBStream = null;
            synchronized (m_Sync) {
                if (m_HandshakeFrame != null) {
                    Frame o_Frame = m_HandshakeFrame;
                    m_HandshakeFrame = null;
                    return o_Frame;
                } // if
                if (!m_Handshaked)
                    return null;
                if (!m_InternalFrames.isEmpty())
                    return m_InternalFrames.removeFirst();
                if (!m_MessageFrames.isEmpty())
                    return m_MessageFrames.removeFirst();

                // The sending stream of the highest priority that waited longest
                for (LiveDBStream o_Candidate : m_LiveDBStreams)
                    if (o_Candidate.isSending() && (o_LiveDBStream == null || o_Candidate.getPriority() > o_LiveDBStream.getPriority()))
                        o_LiveDBStream = o_Candidate;
                if (o_LiveDBStream == null)
                    return null;
                m_LiveDBStreams.remove(o_LiveDBStream);
                m_LiveDBStreams.add(o_LiveDBStream);
            } // synchronized

            try {
                return createFrame(o_LiveDBStream.readPackage(LiveDBSocketChannelManagement.getSocketSendBufferSize()), false);
            } catch (IOException o_IOException) {
                // The sender's side ends with error, the receiver's is cancelled
                cancelStream(o_LiveDBStream, true, "The stream could not be read: " + o_IOException.getMessage());
            }
        } // while
    }

    /**
     * Called by the selector thread when the channel can be written: writes frames until the
     * channel takes no more or nothing is left.
     * 
     * @param p_SocketChannel the channel of the selection key
     * @throws IOException if the channel fails
     */
    public void handleWrite(SocketChannel p_SocketChannel) throws IOException {
        while (p_SocketChannel == m_SocketChannel) {
            Frame o_Frame;
            synchronized (m_Sync) {
                o_Frame = m_CurrentFrame;
            } // synchronized
            if (o_Frame == null)
                o_Frame = nextFrame();
            if (o_Frame == null)
                return;
            synchronized (m_Sync) {
                m_CurrentFrame = o_Frame;
            } // synchronized

            p_SocketChannel.write(o_Frame.m_Buffer);
            if (o_Frame.m_Buffer.hasRemaining())
                return;

            synchronized (m_Sync) {
                m_CurrentFrame = null;
            } // synchronized
            m_TimeLastWrite = getTime();
            if (o_Frame.m_Message != null)
                log("written", o_Frame.m_Message);
            if (o_Frame.m_Notify)
                for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
                    o_Listener.eventSocketMessageWritten(this, o_Frame.m_Message);
            if (m_Refused)
                LiveDBSocketChannelManagement.finishCloseLiveDBSocket(this);
        } // while
    }

    //
    // Reading
    //
    /**
     * Called by the selector thread when the channel can be read: reads and handles every complete
     * frame.
     * 
     * @param p_SocketChannel the channel of the selection key
     * @throws IOException if the channel fails
     */
    public void handleRead(SocketChannel p_SocketChannel) throws IOException {
        if (p_SocketChannel != m_SocketChannel)
            return;

        m_ReadBuffer.clear();
        int intRead = p_SocketChannel.read(m_ReadBuffer);
        if (intRead < 0) {
            handleBroken(p_SocketChannel, null);
            return;
        } // if
        m_TimeLastRead = getTime();
        if (m_ReadCount + intRead > m_ReadData.length) {
            byte[] o_ReadData = new byte[Math.max(m_ReadData.length * 2, m_ReadCount + intRead)];
            System.arraycopy(m_ReadData, 0, o_ReadData, 0, m_ReadCount);
            m_ReadData = o_ReadData;
        } // if
        System.arraycopy(m_ReadBuffer.array(), 0, m_ReadData, m_ReadCount, intRead);
        m_ReadCount += intRead;

        byte[] o_Precode = LiveDBSocketChannelManagement.getMessagePrecode();
        int intStart = 0;
        while (p_SocketChannel == m_SocketChannel) {
            int intAvailable = m_ReadCount - intStart;
            if (!startsWithPrecode(o_Precode, intStart)) {
                // Bytes without the precode, up to where the precode stands again
                int intEnd = intStart + 1;
                while (intEnd < m_ReadCount && !startsWithPrecode(o_Precode, intEnd))
                    intEnd++;
                byte[] o_RareBytes = new byte[intEnd - intStart];
                System.arraycopy(m_ReadData, intStart, o_RareBytes, 0, o_RareBytes.length);
                intStart = intEnd;
                handleRareBytes(o_RareBytes);
                continue;
            } // if
            if (intAvailable < o_Precode.length + 4)
                break;
            int intLength = ByteBuffer.wrap(m_ReadData, intStart + o_Precode.length, 4).getInt();
            if (intLength < 0 || intAvailable - o_Precode.length - 4 < intLength) {
                if (intLength >= 0)
                    break;
                // A broken length: what was read cannot be framed again
                intStart = m_ReadCount;
                notifyReadUnknown();
                break;
            } // if
            int intData = intStart + o_Precode.length + 4;
            intStart = intData + intLength;
            if (intLength > 0)
                handleFrame(m_ReadData, intData, intLength);
        } // while

        if (p_SocketChannel == m_SocketChannel) {
            System.arraycopy(m_ReadData, intStart, m_ReadData, 0, m_ReadCount - intStart);
            m_ReadCount -= intStart;
        } // if
    }

    private boolean startsWithPrecode(byte[] p_Precode, int p_Start) {
        for (int intByte = 0; intByte < p_Precode.length && p_Start + intByte < m_ReadCount; intByte++)
            if (m_ReadData[p_Start + intByte] != p_Precode[intByte])
                return false;
        return true;
    }

    private void handleRareBytes(byte[] p_RareBytes) {
        if (!m_Handshaked)
            return;
        Serializable o_MessageObject = LiveDBSocketChannelManagement.interpretRareBytes(p_RareBytes);
        if (o_MessageObject == null)
            notifyReadUnknown();
        else
            notifyParseMessage(o_MessageObject);
    }

    private void handleFrame(byte[] p_Data, int p_Offset, int p_Length) throws IOException {
        Serializable o_MessageObject;
        try {
            o_MessageObject = deserialize(p_Data, p_Offset, p_Length);
        } catch (Exception o_Exception) {
            if (m_Handshaked)
                notifyReadUnknown();
            return;
        }
        if (o_MessageObject == null)
            return;
        log("read", o_MessageObject);

        if (!m_Handshaked)
            handleHandshake(o_MessageObject);
        else if (o_MessageObject instanceof LiveDBMessageSocketClose)
            LiveDBSocketChannelManagement.finishCloseLiveDBSocket(this);
        else if (o_MessageObject instanceof LiveDBMessageStreamInfo)
            handleStreamInfo((LiveDBMessageStreamInfo) o_MessageObject);
        else if (o_MessageObject instanceof LiveDBMessageStreamPackage)
            handleStreamPackage((LiveDBMessageStreamPackage) o_MessageObject);
        else if (o_MessageObject instanceof LiveDBMessageStreamCancel)
            endCanceledStream((LiveDBMessageStreamCancel) o_MessageObject);
        else
            notifyParseMessage(o_MessageObject);
    }

    private void log(String p_Direction, Object p_MessageObject) {
        LiveDBConnectionDescription o_LiveDBConnectionDescription = m_LiveDBConnectionDescription;
        if (o_LiveDBConnectionDescription != null
                && LiveDBSocketChannelManagement.isVerbosedClientIP(o_LiveDBConnectionDescription.getClientRemoteIP()))
            LogEvent.print("LiveDB " + p_Direction + " " + m_ID + " " + p_MessageObject.getClass().getName());
    }

    //
    // Streams
    //
    private void handleStreamInfo(LiveDBMessageStreamInfo p_StreamInfo) {
        LiveDBStream o_LiveDBStream = new LiveDBStream(p_StreamInfo, null,
                p_StreamInfo.getInternalHandled() ? new ByteArrayOutputStream() : null, 0);
        synchronized (m_Sync) {
            m_LiveDBStreams.add(o_LiveDBStream);
        } // synchronized
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.parseMessageIncomingStreamStart(this, o_LiveDBStream, p_StreamInfo);

        // A listener accepts the stream by creating the incoming stream in the start event
        if (!o_LiveDBStream.isAccepted())
            cancelStream(o_LiveDBStream, false, "No listener accepted the stream");
    }

    /**
     * Ends an open stream of either direction, cancelled or with error, and tells the peer.
     */
    private void cancelStream(LiveDBStream p_LiveDBStream, boolean p_Error, String p_Remark) {
        if (endStream(p_LiveDBStream, false, !p_Error, p_Error, p_Remark))
            addFrame(m_InternalFrames, new LiveDBMessageStreamCancel(p_LiveDBStream.getLiveDBMessageStreamInfo().getStreamID(), p_Remark), false);
    }

    /**
     * Ends the open stream a cancel names, on the side that sends the cancel and on the side that
     * reads it.
     */
    private void endCanceledStream(LiveDBMessageStreamCancel p_LiveDBMessageStreamCancel) {
        endStream(getLiveDBStream(p_LiveDBMessageStreamCancel.getStreamID()), false, true, false,
                p_LiveDBMessageStreamCancel.getRemark());
    }

    private void handleStreamPackage(LiveDBMessageStreamPackage p_Package) {
        LiveDBStream o_LiveDBStream = getLiveDBStream(p_Package.getStreamID());
        if (o_LiveDBStream == null)
            return;

        if (o_LiveDBStream.isOutgoing()) {
            // The receiver's confirmation
            for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
                o_Listener.parseMessageOutgoingStreamConfirmed(this, o_LiveDBStream, p_Package.getBytesCount());
            if (p_Package.getEndOfStream())
                endStream(o_LiveDBStream, true, false, false, null);
            return;
        } // if

        long longReceived;
        try {
            longReceived = o_LiveDBStream.writePackage(p_Package.getData());
        } catch (IOException o_IOException) {
            cancelStream(o_LiveDBStream, true, "The stream could not be written: " + o_IOException.getMessage());
            return;
        }
        addFrame(m_InternalFrames, new LiveDBMessageStreamPackage(p_Package.getStreamID(), null, longReceived, p_Package.getEndOfStream()), false);
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.parseMessageIncomingStreamPackage(this, o_LiveDBStream, longReceived);
        if (!p_Package.getEndOfStream())
            return;

        if (o_LiveDBStream.getLiveDBMessageStreamInfo().getInternalHandled()) {
            byte[] o_Data = ((ByteArrayOutputStream) o_LiveDBStream.getOutputStream()).toByteArray();
            handleStreamObject(o_Data);
        } // if
        endStream(o_LiveDBStream, true, false, false, null);
    }

    private void handleStreamObject(byte[] p_Data) {
        try {
            notifyParseMessage(deserialize(p_Data, 0, p_Data.length));
        } catch (Exception o_Exception) {
            notifyReadUnknown();
        }
    }

    /**
     * Removes an open stream and tells the listeners its end.
     * 
     * @return false if the stream was not open
     */
    private boolean endStream(LiveDBStream p_LiveDBStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_Remark) {
        synchronized (m_Sync) {
            if (p_LiveDBStream == null || !m_LiveDBStreams.remove(p_LiveDBStream))
                return false;
        } // synchronized
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            if (p_LiveDBStream.isOutgoing())
                o_Listener.parseMessageOutgoingStreamEnd(this, p_LiveDBStream, p_EndOfStream, p_Canceled, p_Error, p_Remark);
            else
                o_Listener.parseMessageIncomingStreamEnd(this, p_LiveDBStream, p_EndOfStream, p_Canceled, p_Error, p_Remark);
        return true;
    }

    private void endStreams(String p_Remark) {
        LiveDBStream[] o_LiveDBStreams;
        synchronized (m_Sync) {
            o_LiveDBStreams = m_LiveDBStreams.toArray(new LiveDBStream[0]);
        } // synchronized
        for (LiveDBStream o_LiveDBStream : o_LiveDBStreams)
            endStream(o_LiveDBStream, false, false, true, p_Remark);
    }

    //
    // Notify listeners
    //
    private void notifyParseMessage(Serializable p_MessageObject) {
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.parseMessage(this, p_MessageObject);
    }

    private void notifyReadUnknown() {
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.eventSocketMessageReadUnknown(this);
    }

    private void notifyError(Exception p_Exception, String p_Remark) {
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.eventSocketError(this, p_Exception, p_Remark);
    }

    //
    // Close
    //
    /**
     * Begins the graceful close of a connected socket: status 9, and the goodbye queued behind the
     * messages queued before.
     * 
     * @return false if the socket is not connected
     */
    public boolean beginClose() {
        if (!isConnected())
            return false;
        m_TimeCloseStart = getTime();
        setConnectionStatus(9);
        addFrame(m_MessageFrames, new LiveDBMessageSocketClose(), true);
        return true;
    }

    /**
     * Finishes the socket for good: closes the channel, ends the open streams with error and sets
     * status 0.
     * 
     * @return false if it was finished before
     */
    public boolean finish() {
        synchronized (m_Sync) {
            if (m_Finished)
                return false;
            m_Finished = true;
        } // synchronized
        closeChannel();
        endStreams("The connection was closed");
        synchronized (m_Sync) {
            m_ConnectionStatus = 0;
            m_InternalFrames.clear();
            m_MessageFrames.clear();
        } // synchronized
        for (LiveDBSocketListener o_Listener : getLiveDBSocketListeners())
            o_Listener.eventSocketConnectionStatus(this, 0);
        return true;
    }

    private void closeChannel() {
        SocketChannel o_SocketChannel;
        synchronized (m_Sync) {
            o_SocketChannel = m_SocketChannel;
            m_SocketChannel = null;
            m_Handshaked = false;
        } // synchronized
        LiveDBSocketChannelManagement.closeQuietly(o_SocketChannel);
    }

    private void fail(Exception p_Exception, String p_Remark) {
        closeChannel();
        setConnectionStatus(6);
        notifyError(p_Exception, p_Remark);
    }

    /**
     * Called when the channel ended or failed: ends a close in progress or a server-side socket for
     * good, loses a connected client socket and fails a connecting one.
     * 
     * @param p_SocketChannel the channel that ended
     * @param p_Exception the failure, or null at the end of the stream
     */
    public void handleBroken(SocketChannel p_SocketChannel, Exception p_Exception) {
        if (p_SocketChannel != m_SocketChannel) {
            LiveDBSocketChannelManagement.closeQuietly(p_SocketChannel);
            return;
        } // if

        int intStatus = getConnectionStatus();
        if (m_ServerSide || intStatus == 9)
            LiveDBSocketChannelManagement.finishCloseLiveDBSocket(this);
        else if (isConnected()) {
            closeChannel();
            endStreams("The connection was lost");
            setConnectionStatus(8);
        } else if (intStatus == 1)
            fail((p_Exception == null) ? new IOException("Connection closed by the server") : p_Exception,
                    "The connection ended before the handshake");
        else
            closeChannel();
    }

    //
    // Watchdog
    //
    /**
     * Called by the selector thread now and then: ends handshakes and closes that take too long,
     * finds lost connections and keeps quiet ones alive.
     * 
     * @param p_Time the current time in milliseconds
     */
    public void checkWatchdog(long p_Time) {
        SocketChannel o_SocketChannel = m_SocketChannel;
        int intStatus = getConnectionStatus();
        long longConnectionTime = LiveDBSocketChannelManagement.getWatchdogConnection_Time();
        long longLostTime = LiveDBSocketChannelManagement.getWatchdogConnectionLost_Time();

        if (!m_ServerSide && intStatus == 1 && p_Time - m_TimeStart > TIME_WAITFORHANDSHAKE)
            fail(new IOException("Handshake timed out"), "The server did not answer within " + TIME_WAITFORHANDSHAKE + " ms");
        else if (m_ServerSide && !m_Handshaked && !m_Announced && p_Time - m_TimeStart > longConnectionTime)
            LiveDBSocketChannelManagement.finishCloseLiveDBSocket(this);
        else if (intStatus == 9 && p_Time - m_TimeCloseStart > longConnectionTime)
            LiveDBSocketChannelManagement.finishCloseLiveDBSocket(this);
        else if (longLostTime > 0 && m_Handshaked && o_SocketChannel != null) {
            if (p_Time - m_TimeLastRead > longLostTime)
                handleBroken(o_SocketChannel, new IOException("Nothing read for " + longLostTime + " ms"));
            else if (p_Time - m_TimeLastWrite > longLostTime / 3 && !wantsWrite()) {
                m_TimeLastWrite = p_Time;
                addFrame(m_InternalFrames, null, false);
            } // if
        } // if
    }
}
