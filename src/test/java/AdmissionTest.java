/*
 * Connects one client three times: first a version refusal, then a license refusal, and finally an
 * admission once m_Refused is empty.
 */
import static org.junit.Assert.assertEquals;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import org.junit.Test;

public class AdmissionTest extends ServerFixture {
    @Test
    public void refusesByVersionOrLicenceAndAdmitsARetry() throws Exception {
        // Version "1.5" and license "L7" are the values the server checks are later expected to
        // see.
        LiveDBClient o_LiveDBClient = LiveDBClientKernel.createLiveDBClient("127.0.0.1", m_Port, "127.0.0.1", false, "1.5", "L7", "u", 0);

        m_Server.m_Refused.add("verifyVersion");
        LiveDBClientKernel.connectClient(o_LiveDBClient);
        m_Client.await("status", o_LiveDBClient, 6);
        m_Server.await("verifyVersion", "1.5");
        m_Client.await("error", o_LiveDBClient);

        m_Server.m_Refused.clear();
        m_Server.m_Refused.add("verifyLicense");
        o_LiveDBClient.connect();
        m_Server.await("verifyLicense", "L7");
        // A count of 2 is needed because the version refusal already recorded one status 6 event.
        m_Client.awaitCount(2, "status", o_LiveDBClient, 6);
        assertEquals(0, m_Server.all("serverAdded").size());
        // After two refusals, neither the server recorder nor the server kernel holds a client.
        assertEquals(0, LiveDBServerKernel.getLiveDBClientsCount());

        m_Server.m_Refused.clear();
        o_LiveDBClient.connect();
        m_Client.await("status", o_LiveDBClient, 2);
        m_Server.await("serverAdded");
    }
}
