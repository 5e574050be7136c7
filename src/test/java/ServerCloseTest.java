import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class ServerCloseTest {
    private Recorder m_Client = new Recorder(false);

    @Test
    public void closesSuddenlyOnlyWhenEveryListenerAgrees() throws Exception {
        int intPort = Recorder.freePort();
        Recorder o_Server = Recorder.startServer(intPort);
        LiveDBClientKernel.addLiveDBClientKernelListener(m_Client);
        LiveDBClient o_LiveDBClient = m_Client.connect(intPort, "u");
        LiveDBClient o_ServerClient = o_Server.serverClient(o_LiveDBClient);

        o_Server.m_Refused.add("verifyClose");
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        o_Server.await("verifyClose", null, LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        assertEquals(2, LiveDBServerKernel.getConnectionStatus());
        m_Client.connect(intPort, "second");
        assertEquals(2, o_LiveDBClient.getConnectionStatus());

        o_Server.m_Refused.clear();
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_SUDDENLY);
        o_Server.await("serverStatus", 0);
        o_Server.await("serverRemoved", o_ServerClient);
        m_Client.await("status", o_LiveDBClient, 8);
        assertEquals(0, LiveDBServerKernel.getLiveDBClientsCount());
        try {
            new Socket("127.0.0.1", intPort).close();
            fail("The server still listens");
        } catch (IOException o_IOException) {
        }
    }

    @Test
    public void waitsForTheClientsRefusingNewOnesUntilCancelled() throws Exception {
        int intPort = Recorder.freePort();
        Recorder o_Server = Recorder.startServer(intPort);
        LiveDBClientKernel.addLiveDBClientKernelListener(m_Client);
        LiveDBClient o_LiveDBClient = m_Client.connect(intPort, "u");
        LiveDBClient o_ServerClient = o_Server.serverClient(o_LiveDBClient);

        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_NOEFFECT);
        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        o_Server.await("serverStatus", 9);
        assertEquals(1, o_Server.all("verifyClose").size());
        o_Server.await("verifyClose", null, LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        LiveDBClient o_Late = LiveDBClientKernel.createLiveDBClient("127.0.0.1", intPort, "127.0.0.1", false, "1.0", "L1", "late", 0);
        LiveDBClientKernel.connectClient(o_Late);
        m_Client.await("status", o_Late, 6);
        o_LiveDBClient.sendMessage("still");
        o_Server.await("parse", o_ServerClient, "still");

        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_CANCEL);
        assertEquals(2, LiveDBServerKernel.getConnectionStatus());
        o_Late.connect();
        m_Client.await("status", o_Late, 2);

        LiveDBServerKernel.closeServer(LiveDBServerKernel.CLOSESERVER_WAITFORCLIENTS);
        o_Late.close();
        m_Client.await("removed", o_Late);
        assertEquals(9, LiveDBServerKernel.getConnectionStatus());
        o_LiveDBClient.close();
        o_Server.await("serverStatus", 0);
        assertTrue(o_Server.index("serverRemoved", o_ServerClient) < o_Server.index("serverStatus", 0));
    }
}
