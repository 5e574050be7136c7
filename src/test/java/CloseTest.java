/*
 * Covers the ways a client ends: a normal close, a sudden close, and closing one or all clients
 * through each kernel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import SocketMessagePackage.LiveDBMessageSocketClose;

import ZenriRo.LiveDBClientKernel;

import java.util.Arrays;

import org.junit.Test;

public class CloseTest extends ServerFixture {
    @Test
    public void closeSaysGoodbyeAndTellsTheWrapper() throws Exception {
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "u");
        LiveDBClient o_ServerClient = m_Server.serverClient(o_LiveDBClient);
        Recorder o_OldWrapper = new Recorder(false);
        Recorder o_Wrapper = new Recorder(false);
        o_LiveDBClient.setLiveDBClientWrapper(o_OldWrapper);
        // Replacing a wrapper tells the old one with changeWrapper, naming the new wrapper.
        o_LiveDBClient.setLiveDBClientWrapper(o_Wrapper);
        o_OldWrapper.await("changeWrapper", o_LiveDBClient, o_Wrapper);

        o_LiveDBClient.close();
        m_Client.await("removed", o_LiveDBClient);
        m_Server.await("serverRemoved", o_ServerClient);
        // A normal close passes through status 9 before 0.
        assertEquals(Arrays.asList(1, 2, 9, 0), m_Client.values(2, "status", o_LiveDBClient));
        // The goodbye is a LiveDBMessageSocketClose written before the socket ends.
        m_Client.await("written", o_LiveDBClient, LiveDBMessageSocketClose.class);
        // Only the current wrapper gets willClose.
        o_Wrapper.await("willClose", o_LiveDBClient);
    }

    @Test
    public void closeSuddenlySaysNoGoodbye() throws Exception {
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "u");
        LiveDBClient o_ServerClient = m_Server.serverClient(o_LiveDBClient);
        o_LiveDBClient.closeSuddenly();
        m_Client.await("removed", o_LiveDBClient);
        m_Server.await("serverRemoved", o_ServerClient);
        // The status sequence matches a normal close, but the test expects nothing to be written.
        assertEquals(Arrays.asList(1, 2, 9, 0), m_Client.values(2, "status", o_LiveDBClient));
        assertTrue(m_Client.all("written", o_LiveDBClient).isEmpty());
    }

    @Test
    public void kernelsCloseOneOrAllClients() throws Exception {
        LiveDBClient o_First = m_Client.connect(m_Port, "first");
        LiveDBClient o_Second = m_Client.connect(m_Port, "second");
        LiveDBClient o_Third = m_Client.connect(m_Port, "third");
        LiveDBClientKernel.closeClient(o_First);
        m_Client.await("removed", o_First);
        // Closing one client through the kernel leaves the others at status 2.
        assertEquals(2, o_Second.getConnectionStatus());
        LiveDBClientKernel.closeClientsAll();
        m_Client.await("removed", o_Second);
        m_Client.await("removed", o_Third);
        assertEquals(0, LiveDBClientKernel.getLiveDBClientsCount());

        // The server kernel closes its clients with a goodbye: they end closed, not lost
        LiveDBClient o_Fourth = m_Client.connect(m_Port, "fourth");
        LiveDBClient o_Fifth = m_Client.connect(m_Port, "fifth");
        m_Server.serverClient(o_Fifth);
        // These lookups wait until each client exists on the server before the server closes them.
        m_Server.serverClient(o_Fourth);
        LiveDBServerKernel.closeAllClients();
        m_Client.await("removed", o_Fourth);
        m_Client.await("removed", o_Fifth);
        // Unlike a client-side close, the status goes from 2 straight to 0, with no 9.
        assertEquals(Arrays.asList(1, 2, 0), m_Client.values(2, "status", o_Fifth));
        // Five is the sum of the three clients closed from the client side and the two closed by
        // the server.
        m_Server.awaitCount(5, "serverRemoved");
    }
}
