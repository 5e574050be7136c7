/*
 * Checks that destructing the client kernel removes every connected client and that the kernel
 * then creates no new client.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import org.junit.Test;

public class ClientDestructTest extends ServerFixture {
    @Test
    public void destructClosesEveryClientAndRefusesAllFurtherWork() throws Exception {
        LiveDBClient o_First = m_Client.connect(m_Port, "first");
        LiveDBClient o_Second = m_Client.connect(m_Port, "second");
        LiveDBClientKernel.destruct(true, 5000);
        m_Client.await("removed", o_First);
        m_Client.await("removed", o_Second);
        // The removal should still pass the second client through status 9.
        m_Client.await("status", o_Second, 9);

        // After destruct, creation returns null and leaves the count at zero.
        assertNull(LiveDBClientKernel.createLiveDBClient("127.0.0.1", m_Port, "127.0.0.1", false, "1.0", "L1", "u", 0));
        assertEquals(0, LiveDBClientKernel.getLiveDBClientsCount());
    }
}
