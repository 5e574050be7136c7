import AltaTor.LiveDBServerKernel;
import AltaTor.LiveDBServerKernelListener;

import ClientPackage.LiveDBClient;

import MessagePackage.LiveDBMessageLiveDBClientSendMessage;
import MessagePackage.LiveDBMessageLiveDBClientsListAnswer;
import MessagePackage.LiveDBMessageLiveDBClientsListRequest;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import ZenriRo.LiveDBClientKernel;
import ZenriRo.LiveDBClientKernelListener;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts a LiveDB server on the port given as argument, connects one client, sends the server a
 * message, asks for the clients list, closes the client and destructs both kernels.
 */
public class Example {
    /**
     * Each latch starts at 1, so a single callback releases the matching await in main. They are
     * static and never reset, so the sequence can run only once per JVM.
     */
    static CountDownLatch s_Connected = new CountDownLatch(1);
    static CountDownLatch s_Received = new CountDownLatch(1);
    static CountDownLatch s_Listed = new CountDownLatch(1);
    static CountDownLatch s_Removed = new CountDownLatch(1);

    /** One listener for both kernels: it prints what arrives and counts the latches down. */
    static class Listener implements LiveDBServerKernelListener, LiveDBClientKernelListener {
        /**
         * The message type picks the latch: a LiveDBMessageLiveDBClientSendMessage releases
         * s_Received and a clients list answer releases s_Listed. Any other type is ignored and
         * releases nothing.
         */
        public void parseMessage(LiveDBClient p_Client, Serializable p_Message) {
            if (p_Message instanceof LiveDBMessageLiveDBClientSendMessage) {
                LiveDBMessageLiveDBClientSendMessage o_Message = (LiveDBMessageLiveDBClientSendMessage) p_Message;
                System.out.println("server received from " + o_Message.getLiveDBConnectionDescriptionSender().getClientUserName()
                        + " at " + p_Client.getLiveDBConnectionDescription().getClientRemoteIP() + ": " + o_Message.getMessage());
                s_Received.countDown();
            } else if (p_Message instanceof LiveDBMessageLiveDBClientsListAnswer) {
                LiveDBMessageLiveDBClientsListAnswer o_Answer = (LiveDBMessageLiveDBClientsListAnswer) p_Message;
                System.out.println("clients list: " + o_Answer.getClientCount() + " client(s)");
                // Indexes run from 0 to getClientCount() - 1. With a count of 0 nothing is
                // printed, but s_Listed is still counted down.
                for (int intClient = 0; intClient < o_Answer.getClientCount(); intClient++)
                    System.out.println("  " + o_Answer.getLiveDBConnectionDescription(intClient).getClientUserName()
                            + ", status " + o_Answer.getConnectionStatus(intClient));
                s_Listed.countDown();
            }
        }
        public void eventClientConnectionStatus(LiveDBClient p_Client, int p_Status) {
            // Only CONNECTION_CONNECT counts down; every other status is ignored. If the connect
            // fails, s_Connected stays at 1 and main's await throws after 30 s.
            if (p_Status == LiveDBClientKernel.CONNECTION_CONNECT)
                s_Connected.countDown();
        }
        /**
         * Any client removal releases s_Removed, which main waits on after closeClient.
         */
        public void eventLiveDBClientRemoved(LiveDBClient p_Client) { s_Removed.countDown(); }
        public void eventServerError(Exception p_Exception, String p_Remark) { System.out.println("server error: " + p_Remark); }
        public void eventClientError(LiveDBClient p_Client, Exception p_Exception, String p_Remark) { System.out.println("client error: " + p_Remark); }
        /**
         * Both verifications answer true, so any client version and license is accepted;
         * verifyCloseServer also answers true, while verifyShutDownLiveDBClient answers false.
         */
        public boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_Description, String p_Version) { return true; }
        public boolean verifyClientLicense(LiveDBConnectionDescription p_Description, String p_License) { return true; }
        public boolean verifyCloseServer(LiveDBClient p_Client, int p_CloseType) { return true; }
        public boolean verifyShutDownLiveDBClient(LiveDBClient p_ToClose, LiveDBClient p_Actor) { return false; }
        /**
         * The remaining callbacks are empty and exist only because the two listener interfaces
         * require them.
         */
        public void eventServerConnectionStatus(int p_Status) {}
        public void eventServerLiveDBClientAdded(LiveDBClient p_Client) {}
        public void eventServerLiveDBClientRemoved(LiveDBClient p_Client) {}
        public void eventServerVerbosedClientIP(String p_ClientIP, boolean p_Verbose) {}
        public void eventLiveDBClientAdded(LiveDBClient p_Client) {}
        public void eventClientMessageReadUnknown(LiveDBClient p_Client) {}
        public void eventClientMessageWritten(LiveDBClient p_Client, Object p_Object) {}
        public void parseMessageIncomingStreamStart(LiveDBClient p_Client, LiveDBStream p_Stream, LiveDBMessageStreamInfo p_Info) {}
        public void parseMessageIncomingStreamEnd(LiveDBClient p_Client, LiveDBStream p_Stream, boolean p_End, boolean p_Canceled, boolean p_Error, String p_Remark) {}
        public void parseMessageIncomingStreamPackage(LiveDBClient p_Client, LiveDBStream p_Stream, long p_Bytes) {}
        public void parseMessageOutgoingStreamStart(LiveDBClient p_Client, LiveDBStream p_Stream, LiveDBMessageStreamInfo p_Info) {}
        public void parseMessageOutgoingStreamEnd(LiveDBClient p_Client, LiveDBStream p_Stream, boolean p_End, boolean p_Canceled, boolean p_Error, String p_Remark) {}
        public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_Client, LiveDBStream p_Stream, long p_Bytes) {}
    }

    private static void await(CountDownLatch p_Latch, String p_What) throws InterruptedException {
        // await returns false when the 30 seconds run out. The thrown IllegalStateException ends
        // main before the destruct calls run.
        if (!p_Latch.await(30, TimeUnit.SECONDS))
            throw new IllegalStateException("No " + p_What);
    }

    public static void main(String[] p_Arguments) throws Exception {
        // A missing argument throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
        // NumberFormatException.
        int intPort = Integer.parseInt(p_Arguments[0]);
        Listener o_Listener = new Listener();

        // The listener is added before connectServer so that server events raised while connecting
        // already reach it.
        LiveDBServerKernel.addLiveDBServerKernelListener(o_Listener);
        LiveDBServerKernel.connectServer("127.0.0.1", intPort, "S1", "T1", "Example", "Example server", "1.0");
        System.out.println("server status " + LiveDBServerKernel.getConnectionStatus() + " on port " + intPort);

        LiveDBClientKernel.addLiveDBClientKernelListener(o_Listener);
        // The client targets the same loopback address and port the server was started on; "alice"
        // is the user name the server prints for the message.
        LiveDBClient o_Client = LiveDBClientKernel.createLiveDBClient("127.0.0.1", intPort, "127.0.0.1", false, "1.0", "licence", "alice", 0);
        LiveDBClientKernel.connectClient(o_Client);
        // Nothing is sent until the connect status has arrived, because sendMessage follows this
        // await.
        await(s_Connected, "connection");
        System.out.println("client connected, status " + o_Client.getConnectionStatus());

        o_Client.sendMessage(new LiveDBMessageLiveDBClientSendMessage("Hello, server!", "S1", o_Client.getID(), o_Client.getLiveDBConnectionDescription()));
        await(s_Received, "message");
        // The list request goes out only after the first message was reported, so the two replies
        // are awaited one at a time.
        o_Client.sendMessage(new LiveDBMessageLiveDBClientsListRequest());
        await(s_Listed, "clients list");

        // The client is closed and its removal awaited before any kernel is destructed.
        LiveDBClientKernel.closeClient(o_Client);
        await(s_Removed, "close");
        System.out.println("client closed, status " + o_Client.getConnectionStatus());

        // The client kernel is destructed first; the server then closes with CLOSESERVER_SUDDENLY,
        // so it does not wait for clients.
        LiveDBClientKernel.destruct(true, 2000);
        LiveDBServerKernel.destruct(true, LiveDBServerKernel.CLOSESERVER_SUDDENLY, 2000);
        System.out.println("kernels destructed, server status " + LiveDBServerKernel.getConnectionStatus());
    }
}
