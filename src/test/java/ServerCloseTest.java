/*
 * Each test starts its own server before it runs, connects one client, and then drives closeServer
 * through its modes. A sudden close is first refused by a listener, leaving the server and its
 * client working, and then goes through once allowed, after which status drops to 0, the client is
 * removed and the port stops listening. A close that waits for clients first moves the server to
 * status 9, keeps serving existing clients and turns away new ones with status 6, and can be
 * cancelled back to status 2. Repeated, it ends only after the last client leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import java.io.IOException;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

public class ServerCloseTest {
    /**
     * One recorder per test instance, registered with the client kernel in startServer.
     */
    private Recorder m_Client = new Recorder(false);
    private int m_Port;
    private Recorder m_Server;
    private LiveDBClient m_LiveDBClient;
    private LiveDBClient m_ServerClient;

    /** Each test closes a server of its own. */
    @Before
    public void startServer() throws Exception {
        m_Port = Recorder.freePort();
        m_Server = Recorder.startServer(m_Port);
        // This registration must happen before connect, which waits for this listener's status
        // event.
        LiveDBClientKernel.addLiveDBClientKernelListener(m_Client);
        m_LiveDBClient = m_Client.connect(m_Port, "u");
        m_ServerClient = m_Server.serverClient(m_LiveDBClient);
    }

    @Test
    public void closesSuddenlyOnlyWhenEveryListenerAgrees() throws Exception {

        // The server listener now answers no to verifyClose.
        m_Server.m_Refused.add("verifyClose");
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        // null as the client value matches only a null client, so the kernel is expected to ask
        // about a server-wide close without naming a client.
        m_Server.await("verifyClose", null, LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        assertEquals(2, LiveDBServerKernel.getConnectionStatus());
        // A new connection still succeeds after the refusal, so the server keeps accepting.
        m_Client.connect(m_Port, "second");
        assertEquals(2, m_LiveDBClient.getConnectionStatus());

        m_Server.m_Refused.clear();
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        m_Server.await("serverStatus", 0);
        m_Server.await("serverRemoved", m_ServerClient);
        // The client expects status 8 after the server closes suddenly.
        m_Client.await("status", m_LiveDBClient, 8);
        assertEquals(0, LiveDBServerKernel.getLiveDBClientsCount());
        try {
            // The connection attempt must be refused; if it succeeds, the test fails.
            new Socket("127.0.0.1", m_Port).close();
            fail("The server still listens");
        } catch (IOException o_IOException) {
        }
    }

    @Test
    public void waitsForTheClientsRefusingNewOnesUntilCancelled() throws Exception {

        // Only one verifyClose is expected afterwards, so the NOEFFECT call is expected to ask no
        // listener.
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_NOEFFECT);
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        m_Server.await("serverStatus", 9);
        assertEquals(1, m_Server.all("verifyClose").size());
        m_Server.await("verifyClose", null, LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        LiveDBClient o_Late = LiveDBClientKernel.createLiveDBClient("127.0.0.1", m_Port, "127.0.0.1", false, "1.0", "L1", "late", 0);
        LiveDBClientKernel.connectClient(o_Late);
        // A client arriving during the waiting close expects status 6.
        m_Client.await("status", o_Late, 6);
        m_LiveDBClient.sendMessage("still");
        // The already connected client keeps being served while the server waits.
        m_Server.await("parse", m_ServerClient, "still");

        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_CANCEL);
        assertEquals(2, LiveDBServerKernel.getConnectionStatus());
        // After the cancel, the late client reconnects with the same object and reaches status 2.
        o_Late.connect();
        m_Client.await("status", o_Late, 2);

        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        o_Late.close();
        m_Client.await("removed", o_Late);
        // The server is still at status 9 because the first client remains connected.
        assertEquals(9, LiveDBServerKernel.getConnectionStatus());
        m_LiveDBClient.close();
        m_Server.await("serverStatus", 0);
        // The last client's removal must be recorded before status 0.
        assertTrue(m_Server.index("serverRemoved", m_ServerClient) < m_Server.index("serverStatus", 0));
    }
}
