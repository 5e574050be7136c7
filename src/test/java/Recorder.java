/*
 * Records every callback from the server and client kernels as an Object[] whose first value names
 * the event, and lets test threads block until a matching event appears. Kernel threads call add
 * through the listener methods. Tests call await, awaitCount, all, index and values, which match
 * events by prefix under the same monitor, so the notifyAll in add wakes any waiter. The verify
 * callbacks record themselves and answer no when their name is in m_Refused. An incoming stream
 * start is accepted into m_Accept through the kernel that m_ServerSide chooses. Static helpers
 * find a free port, start a server, and speak the framed handshake over plain sockets.
 */
import AltaTor.LiveDBServerKernel;
import AltaTor.LiveDBServerKernelListener;

import ClientPackage.LiveDBClient;
import ClientPackage.LiveDBClientWrapperInterface;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import ZenriRo.LiveDBClientKernel;
import ZenriRo.LiveDBClientKernelListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Records what the kernels tell their listeners, answers their questions, and starts servers and
 * clients on 127.0.0.1 for the tests.
 */
public class Recorder implements LiveDBServerKernelListener, LiveDBClientKernelListener, LiveDBClientWrapperInterface {
    /**
     * Every recorded event in arrival order; it is read and written only inside methods
     * synchronized on this recorder.
     */
    private final ArrayList<Object[]> m_Events = new ArrayList<Object[]>();
    /** The questions (verifyVersion, verifyLicense, verifyClose, verifyShutDown) answered no. */
    public final Set<String> m_Refused = Collections.synchronizedSet(new HashSet<String>());
    /** Where accepted incoming streams go; null accepts none. */
    public volatile OutputStream m_Accept;
    /**
     * Picks which kernel's createIncomingStream accepts an incoming stream, and is fixed at
     * construction.
     */
    private final boolean m_ServerSide;

    public Recorder(boolean p_ServerSide) {
        m_ServerSide = p_ServerSide;
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed at once so the
     * caller can bind that number.
     */
    public static int freePort() throws IOException {
        ServerSocket o_ServerSocket = new ServerSocket(0);
        int intPort = o_ServerSocket.getLocalPort();
        o_ServerSocket.close();
        return intPort;
    }

    /** Starts the server kernel on the port with a new listener. */
    public static Recorder startServer(int p_Port) throws InterruptedException {
        Recorder o_Recorder = new Recorder(true);
        // The listener is added before connectServer so that the status events of this start are
        // recorded.
        LiveDBServerKernel.addLiveDBServerKernelListener(o_Recorder);
        LiveDBServerKernel.connectServer("127.0.0.1", p_Port, "S1", "T1", "Server", "Test server", "1.0");
        // Returns only once the server reports status 2; otherwise await fails after its 30-second
        // limit.
        o_Recorder.await("serverStatus", 2);
        return o_Recorder;
    }

    /** Creates a client of the client kernel, connects it and waits for status 2. */
    public LiveDBClient connect(int p_Port, String p_UserName) throws InterruptedException {
        // The Recorder must already be a client kernel listener, as ServerFixture arranges, or the
        // status await below never matches.
        LiveDBClient o_LiveDBClient = LiveDBClientKernel.createLiveDBClient("127.0.0.1", p_Port, "127.0.0.1", false, "1.0", "L1", p_UserName, 0);
        LiveDBClientKernel.connectClient(o_LiveDBClient);
        await("status", o_LiveDBClient, 2);
        return o_LiveDBClient;
    }

    /** Waits for the server-side client of a connected client. */
    public LiveDBClient serverClient(LiveDBClient p_LiveDBClient) throws InterruptedException {
        // Each time the server kernel has no client with this ID yet, the loop waits for a
        // "serverAdded" event and checks again.
        while (LiveDBServerKernel.getLiveDBClient(p_LiveDBClient.getID()) == null)
            await("serverAdded");
        return LiveDBServerKernel.getLiveDBClient(p_LiveDBClient.getID());
    }

    /** Writes one frame as the transport does: precode, length, serialized object. */
    public static void writeFrame(OutputStream p_Out, Object p_Object) throws IOException {
        // Serializing into a buffer first gives the byte count that must precede the object.
        ByteArrayOutputStream o_Bytes = new ByteArrayOutputStream();
        ObjectOutputStream o_ObjectOut = new ObjectOutputStream(o_Bytes);
        o_ObjectOut.writeObject(p_Object);
        // Closing flushes the object stream's buffered data into o_Bytes, so size() counts every
        // byte.
        o_ObjectOut.close();
        DataOutputStream o_Out = new DataOutputStream(p_Out);
        o_Out.write(LiveDBClientKernel.getMessagePrecode());
        // writeInt writes four big-endian bytes; for a 20-byte object the frame is the precode,
        // then 00 00 00 14, then the 20 bytes.
        o_Out.writeInt(o_Bytes.size());
        o_Bytes.writeTo(o_Out);
        o_Out.flush();
    }

    public static Object readFrame(InputStream p_In) throws Exception {
        DataInputStream o_In = new DataInputStream(p_In);
        // The precode is read and skipped without comparing it, so only its length matters here.
        o_In.readFully(new byte[LiveDBClientKernel.getMessagePrecode().length]);
        // The length prefix sizes the buffer, and readFully blocks until that many bytes have
        // arrived.
        byte[] o_Bytes = new byte[o_In.readInt()];
        o_In.readFully(o_Bytes);
        return new ObjectInputStream(new ByteArrayInputStream(o_Bytes)).readObject();
    }

    /** A plain socket that did the client's part of the handshake with the server kernel. */
    public static Socket rawClient(int p_Port) throws Exception {
        Socket o_Socket = new Socket("127.0.0.1", p_Port);
        LiveDBConnectionDescription o_Description = LiveDBClientKernel.createConnectionDescription_ClientSide("127.0.0.1", p_Port, null, false, "1.0", "L1");
        // A nanoTime suffix gives each raw client a different ID.
        o_Description.setID("raw" + System.nanoTime());
        writeFrame(o_Socket.getOutputStream(), o_Description);
        // The server's answering frame is read and discarded, which completes the handshake before
        // the socket is returned.
        readFrame(o_Socket.getInputStream());
        return o_Socket;
    }

    /** Accepts a client of the client kernel on a plain server socket and answers its handshake. */
    public static Socket rawServer(ServerSocket p_ServerSocket) throws Exception {
        Socket o_Socket = p_ServerSocket.accept();
        // The client's description frame is consumed first, then answered with a server-side
        // description.
        readFrame(o_Socket.getInputStream());
        writeFrame(o_Socket.getOutputStream(), LiveDBServerKernel.createConnectionDescription_ServerSide(null, 0, "S1", "T1", "Raw", "Raw server", "1.0"));
        return o_Socket;
    }

    public synchronized void add(Object... p_Event) {
        m_Events.add(p_Event);
        // Wakes every thread blocked in awaitCount so it can re-check the events.
        notifyAll();
    }

    /**
     * Prefix match: the event must be at least as long as p_Start. A null matches only null, other
     * values match by equals, and a Class also matches any instance of it. For example, ("parse",
     * c, String.class) matches ("parse", c, "hello").
     */
    private static boolean matches(Object[] p_Event, Object[] p_Start) {
        if (p_Event.length < p_Start.length)
            return false;
        for (int intValue = 0; intValue < p_Start.length; intValue++)
            if (p_Start[intValue] == null ? p_Event[intValue] != null : !p_Start[intValue].equals(p_Event[intValue])
                    && !(p_Start[intValue] instanceof Class && ((Class<?>) p_Start[intValue]).isInstance(p_Event[intValue])))
                return false;
        return true;
    }

    /** Waits for the first event that starts with these values. */
    public Object[] await(Object... p_Start) throws InterruptedException {
        // Same as awaitCount with a count of one.
        return awaitCount(1, p_Start);
    }

    /** Waits for the p_Count-th event that starts with these values. */
    public synchronized Object[] awaitCount(int p_Count, Object... p_Start) throws InterruptedException {
        // The deadline is fixed once, so repeated wake-ups never extend the 30 seconds.
        long longEnd = System.currentTimeMillis() + 30000;
        // The loop re-checks after every wake-up, since notifyAll fires for any event and waits
        // can wake spuriously.
        while (all(p_Start).size() < p_Count) {
            long longRest = longEnd - System.currentTimeMillis();
            // Throwing before a zero or negative wait matters, because wait(0) would block with no
            // time limit.
            if (longRest <= 0)
                throw new AssertionError("No event " + Arrays.toString(p_Start) + " among " + names());
            // wait releases the monitor, so kernel threads can call add meanwhile.
            wait(longRest);
        }
        // Counts are 1-based: awaitCount(2, "inEnd", c, true) returns the second such event.
        return all(p_Start).get(p_Count - 1);
    }

    /** The events that start with these values, in order. */
    public synchronized ArrayList<Object[]> all(Object... p_Start) {
        // A copy is returned, so callers can iterate it while kernel threads keep adding events.
        ArrayList<Object[]> o_Events = new ArrayList<Object[]>();
        for (Object[] o_Event : m_Events)
            if (matches(o_Event, p_Start))
                o_Events.add(o_Event);
        return o_Events;
    }

    /** The place of the first event that starts with these values among all events, or -1. */
    public synchronized int index(Object... p_Start) {
        // The position is among all events, which lets tests compare the order of different event
        // kinds.
        for (int intEvent = 0; intEvent < m_Events.size(); intEvent++)
            if (matches(m_Events.get(intEvent), p_Start))
                return intEvent;
        // -1 means nothing matched.
        return -1;
    }

    /** The values at one place of the events that start with these values. */
    public ArrayList<Object> values(int p_Index, Object... p_Start) {
        ArrayList<Object> o_Values = new ArrayList<Object>();
        // Index 1 of "serverStatus" events yields the status values in order, for example [1, 6].
        for (Object[] o_Event : all(p_Start))
            o_Values.add(o_Event[p_Index]);
        return o_Values;
    }

    /**
     * Lists only each event's name, which is used for the timeout message in awaitCount.
     */
    public synchronized String names() {
        ArrayList<String> o_Names = new ArrayList<String>();
        for (Object[] o_Event : m_Events)
            o_Names.add(String.valueOf(o_Event[0]));
        return o_Names.toString();
    }

    private boolean answer(Object... p_Event) {
        // The question is recorded before it is answered, so tests can await it even when the
        // answer is no.
        add(p_Event);
        // An event name in m_Refused makes the listener answer false.
        return !m_Refused.contains(p_Event[0]);
    }

    /**
     * Events from both kernels share the one list, so the name first in each array tells them
     * apart.
     */
    public void eventServerConnectionStatus(int p_Status) { add("serverStatus", p_Status); }
    /**
     * The method name comes before the exception, so a test can match on the method alone.
     */
    public void eventServerError(Exception p_Exception, String p_Method) { add("serverError", p_Method, p_Exception); }
    public void eventServerLiveDBClientAdded(LiveDBClient p_LiveDBClient) { add("serverAdded", p_LiveDBClient); }
    public void eventServerLiveDBClientRemoved(LiveDBClient p_LiveDBClient) { add("serverRemoved", p_LiveDBClient); }
    public void eventServerVerbosedClientIP(String p_ClientIP, boolean p_Verbose) { add("verbose", p_ClientIP, p_Verbose); }
    public boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_Description, String p_Version) { return answer("verifyVersion", p_Version, p_Description); }
    public boolean verifyClientLicense(LiveDBConnectionDescription p_Description, String p_License) { return answer("verifyLicense", p_License, p_Description); }
    public boolean verifyCloseServer(LiveDBClient p_LiveDBClient, int p_CloseType) { return answer("verifyClose", p_LiveDBClient, p_CloseType); }
    public boolean verifyShutDownLiveDBClient(LiveDBClient p_ToClose, LiveDBClient p_Actor) { return answer("verifyShutDown", p_ToClose, p_Actor); }
    public void eventLiveDBClientAdded(LiveDBClient p_LiveDBClient) { add("added", p_LiveDBClient); }
    public void eventLiveDBClientRemoved(LiveDBClient p_LiveDBClient) { add("removed", p_LiveDBClient); }
    public void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_Status) { add("status", p_LiveDBClient, p_Status); }
    public void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient) { add("unknown", p_LiveDBClient); }
    public void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_Object) { add("written", p_LiveDBClient, p_Object); }
    /**
     * Only the method name is recorded, not the exception; tests match it against the kernels'
     * ERROR_ constants.
     */
    public void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Method) { add("error", p_LiveDBClient, p_Method); }
    public void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_Object) { add("parse", p_LiveDBClient, p_Object); }
    /**
     * The stream comes last, at index 6, after the end, canceled, error and remark flags, so
     * flag-only prefixes still match.
     */
    public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, boolean p_End, boolean p_Canceled, boolean p_Error, String p_Remark) { add("inEnd", p_LiveDBClient, p_End, p_Canceled, p_Error, p_Remark, p_Stream); }
    /**
     * Tests read index 2 as the running byte total reached by the stream.
     */
    public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, long p_Package) { add("inPackage", p_LiveDBClient, p_Package); }
    public void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, LiveDBMessageStreamInfo p_Info) { add("outStart", p_LiveDBClient, p_Info); }
    public void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, boolean p_End, boolean p_Canceled, boolean p_Error, String p_Remark) { add("outEnd", p_LiveDBClient, p_End, p_Canceled, p_Error, p_Remark, p_Stream); }
    public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, long p_Package) { add("confirmed", p_LiveDBClient, p_Package); }
    /**
     * Returns null whenever the kernel asks for the wrapped client.
     */
    public LiveDBClient getLiveDBClient() { return null; }
    public void eventClientChangeWrapper(LiveDBClient p_Old, LiveDBClientWrapperInterface p_New) { add("changeWrapper", p_Old, p_New); }
    public void eventClientWillClose(LiveDBClient p_LiveDBClient) { add("willClose", p_LiveDBClient); }

    public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_Stream, LiveDBMessageStreamInfo p_Info) {
        // The info sits at index 2 and the stream at index 3 of "inStart" events.
        add("inStart", p_LiveDBClient, p_Info, p_Stream);
        // With no target, or with a stream the kernel handles itself, the recorder accepts
        // nothing.
        if (m_Accept == null || p_Info.getInternalHandled())
            return;
        // The accepted result is recorded, so a test can inspect what createIncomingStream
        // returned.
        add("accepted", m_ServerSide ? LiveDBServerKernel.createIncomingStream(p_LiveDBClient, p_Info, m_Accept)
                : LiveDBClientKernel.createIncomingStream(p_LiveDBClient, p_Info, m_Accept));
    }
}
