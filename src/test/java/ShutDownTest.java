import static org.junit.Assert.assertEquals;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import MessagePackage.LiveDBMessageLiveDBShutDown;

import ZenriRo.LiveDBClientKernel;

import org.junit.Test;

public class ShutDownTest {
    @Test
    public void oneClientShutsDownAnotherOnlyWhenAllowed() throws Exception {
        int intPort = Recorder.freePort();
        Recorder o_Server = Recorder.startServer(intPort);
        Recorder o_Client = new Recorder(false);
        LiveDBClientKernel.addLiveDBClientKernelListener(o_Client);
        LiveDBClient o_Actor = o_Client.connect(intPort, "actor");
        LiveDBClient o_Target = o_Client.connect(intPort, "target");
        LiveDBClient o_ServerActor = o_Server.serverClient(o_Actor);
        LiveDBClient o_ServerTarget = o_Server.serverClient(o_Target);

        o_Server.m_Refused.add("verifyShutDown");
        o_Actor.sendMessage(new LiveDBMessageLiveDBShutDown(o_Target.getID(), o_Actor.getID()));
        o_Actor.sendMessage("marker");
        o_Server.await("parse", o_ServerActor, "marker");
        o_Server.await("verifyShutDown", o_ServerTarget, o_ServerActor);
        assertEquals(2, o_Target.getConnectionStatus());
        assertEquals(2, LiveDBServerKernel.getLiveDBClientsCount());

        o_Server.m_Refused.clear();
        o_Actor.sendMessage(new LiveDBMessageLiveDBShutDown(o_Target.getID(), o_Actor.getID()));
        o_Server.await("serverRemoved", o_ServerTarget);
        o_Client.await("status", o_Target, 8);

        // A lost client connects again and reports the reconnection
        o_Target.connect();
        o_Client.await("status", o_Target, 3);
        o_Server.awaitCount(3, "serverAdded");
    }
}
