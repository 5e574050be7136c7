/*
 * Builds two clients, one from a connection description and one from loose values, and connects
 * one through the kernel and one directly. It checks the client values reach the server side and
 * both kernels list the clients. It then closes one client and expects a later connect to fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import SocketMessagePackage.LiveDBConnectionDescription;

import ZenriRo.LiveDBClientKernel;

import java.util.Arrays;

import org.junit.Test;

public class ClientConnectTest extends ServerFixture {
    @Test
    public void createsConnectsAndFindsClientsOnBothKernels() throws Exception {

        LiveDBConnectionDescription o_Description = LiveDBClientKernel.createConnectionDescription_ClientSide("127.0.0.1",
                m_Port, "127.0.0.1", false, "2.0", "L2");
        // This factory overload takes the prepared description; the next one takes the same values
        // plus a user name and a number.
        LiveDBClient o_First = LiveDBClientKernel.createLiveDBClient(o_Description);
        LiveDBClient o_Second = LiveDBClientKernel.createLiveDBClient("127.0.0.1", m_Port, "127.0.0.1", false, "3.0", "L3", "bob", 7);
        m_Client.await("added", o_First);
        m_Client.await("added", o_Second);
        LiveDBClientKernel.connectClient(o_First);
        // Connecting the client itself should give the same result as
        // LiveDBClientKernel.connectClient.
        o_Second.connect();
        m_Client.await("status", o_First, 2);
        m_Client.await("status", o_Second, 2);
        // The second client must report status 1 and then status 2, in that order.
        assertEquals(Arrays.asList(1, 2), m_Client.values(2, "status", o_Second));

        LiveDBConnectionDescription o_Received = m_Server.serverClient(o_Second).getLiveDBConnectionDescription();
        assertEquals("3.0", o_Received.getClientVersion());
        assertEquals("L3", o_Received.getClientLicense());
        assertEquals("bob", o_Received.getClientUserName());
        // The server side sees the IP passed as the third factory argument.
        assertEquals("127.0.0.1", o_Received.getClientRemoteIP());
        assertEquals("2.0", m_Server.serverClient(o_First).getLiveDBConnectionDescription().getClientVersion());

        // A lookup by ID returns the same instance, not a copy.
        assertSame(o_Second, LiveDBClientKernel.getLiveDBClient(o_Second.getID()));
        assertEquals(2, LiveDBClientKernel.getLiveDBClientsCount());
        assertTrue(LiveDBClientKernel.getLiveDBClients().containsAll(Arrays.asList(o_First, o_Second)));
        assertEquals(2, LiveDBServerKernel.getLiveDBClientsCount());
        assertEquals(2, LiveDBServerKernel.getLiveDBClients().size());

        o_First.close();
        m_Client.await("removed", o_First);
        while (o_First.getLiveDBSocket() != null)
            Thread.sleep(10); // the client drops its socket right after the removed event
        LiveDBClientKernel.connectClient(o_First);
        // A closed client is not reconnected; the kernel reports ERROR_CLIENTCLOSED instead.
        m_Client.await("error", o_First, LiveDBClientKernel.ERROR_CLIENTCLOSED);
    }
}
