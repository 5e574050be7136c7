import static org.junit.Assert.assertEquals;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import org.junit.Test;

public class AdmissionTest {
    @Test
    public void refusesByVersionOrLicenceAndAdmitsARetry() throws Exception {
        int intPort = Recorder.freePort();
        Recorder o_Server = Recorder.startServer(intPort);
        Recorder o_Client = new Recorder(false);
        LiveDBClientKernel.addLiveDBClientKernelListener(o_Client);
        LiveDBClient o_LiveDBClient = LiveDBClientKernel.createLiveDBClient("127.0.0.1", intPort, "127.0.0.1", false, "1.5", "L7", "u", 0);

        o_Server.m_Refused.add("verifyVersion");
        LiveDBClientKernel.connectClient(o_LiveDBClient);
        o_Client.await("status", o_LiveDBClient, 6);
        o_Server.await("verifyVersion", "1.5");
        o_Client.await("error", o_LiveDBClient);

        o_Server.m_Refused.clear();
        o_Server.m_Refused.add("verifyLicense");
        o_LiveDBClient.connect();
        o_Server.await("verifyLicense", "L7");
        o_Client.awaitCount(2, "status", o_LiveDBClient, 6);
        assertEquals(0, o_Server.all("serverAdded").size());
        assertEquals(0, LiveDBServerKernel.getLiveDBClientsCount());

        o_Server.m_Refused.clear();
        o_LiveDBClient.connect();
        o_Client.await("status", o_LiveDBClient, 2);
        o_Server.await("serverAdded");
    }
}
