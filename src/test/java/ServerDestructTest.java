/*
 * Calls destruct with a sudden close on the shared server, then expects status 0 and the removal
 * of the connected client. After that the kernel is expected to ignore a new connectServer on a
 * fresh port, report no clients by lookup, list or count, and return null for a new server-side
 * description.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class ServerDestructTest extends ServerFixture {
    @Test
    public void destructClosesTheServerAndRefusesAllFurtherWork() throws Exception {
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "u");
        LiveDBClient m_ServerClient = m_Server.serverClient(o_LiveDBClient);

        // The status is checked right after destruct returns, without waiting for an event.
        LiveDBServerKernel.destruct(true, LiveDBServerKernel.CLOSESERVER_SUDDENLY, 5000);
        assertEquals(0, LiveDBServerKernel.getConnectionStatus());
        m_Server.await("serverRemoved", m_ServerClient);

        int intNewPort = Recorder.freePort();
        // The port is fresh, so if the kernel were listening the socket below would connect.
        LiveDBServerKernel.connectServer("127.0.0.1", intNewPort, "S1", "T1", "Server", "Test server", "1.0");
        try {
            new Socket("127.0.0.1", intNewPort).close();
            fail("A destructed kernel listens");
        } catch (IOException o_IOException) {
        }
        assertNull(LiveDBServerKernel.getLiveDBClient(o_LiveDBClient.getID()));
        assertTrue(LiveDBServerKernel.getLiveDBClients().isEmpty());
        assertEquals(0, LiveDBServerKernel.getLiveDBClientsCount());
        // A destructed kernel is expected to return null, even for a new description.
        assertNull(LiveDBServerKernel.createConnectionDescription_ServerSide(null, intNewPort, "S", "T", "N", "L", "1"));
    }
}
