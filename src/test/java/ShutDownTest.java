/*
 * Two clients connect to the shared server, and one sends a shutdown message naming the other.
 * While the server listener refuses "verifyShutDown", the target must stay at status 2 and both
 * clients stay registered. Once allowed, the target is removed and sees status 8. Connecting it
 * again with the same object gives status 3 and a third "serverAdded".
 */
import static org.junit.Assert.assertEquals;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import MessagePackage.LiveDBMessageLiveDBShutDown;

import org.junit.Test;

public class ShutDownTest extends ServerFixture {
    @Test
    public void oneClientShutsDownAnotherOnlyWhenAllowed() throws Exception {
        LiveDBClient o_Actor = m_Client.connect(m_Port, "actor");
        LiveDBClient o_Target = m_Client.connect(m_Port, "target");
        LiveDBClient m_ServerActor = m_Server.serverClient(o_Actor);
        LiveDBClient m_ServerTarget = m_Server.serverClient(o_Target);

        m_Server.m_Refused.add("verifyShutDown");
        o_Actor.sendMessage(new LiveDBMessageLiveDBShutDown(o_Target.getID(), o_Actor.getID()));
        // The marker follows the shutdown message on the same connection, and waiting for it
        // ensures the shutdown message was handled first.
        o_Actor.sendMessage("marker");
        m_Server.await("parse", m_ServerActor, "marker");
        // Both arguments of the question are the server-side clients: the target first, then the
        // actor.
        m_Server.await("verifyShutDown", m_ServerTarget, m_ServerActor);
        assertEquals(2, o_Target.getConnectionStatus());
        assertEquals(2, LiveDBServerKernel.getLiveDBClientsCount());

        m_Server.m_Refused.clear();
        o_Actor.sendMessage(new LiveDBMessageLiveDBShutDown(o_Target.getID(), o_Actor.getID()));
        m_Server.await("serverRemoved", m_ServerTarget);
        // The target client expects status 8 after being shut down.
        m_Client.await("status", o_Target, 8);

        // A lost client connects again and reports the reconnection
        o_Target.connect();
        m_Client.await("status", o_Target, 3);
        // The third "serverAdded" is counted as actor, target, then the target's reconnection.
        m_Server.awaitCount(3, "serverAdded");
    }
}
