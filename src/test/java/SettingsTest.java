/*
 * Sets values through one kernel and reads them through the other, so the kernels are expected to
 * share them. A connection made after these settings then carries a message and a 100000-byte
 * stream whose package totals never grow by more than 4096 bytes at a time. The second test checks
 * that the memory figures are ordered, how the garbage-collection ratio decides
 * checkGarbageCollection, and the host name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import org.junit.Test;

public class SettingsTest extends ServerFixture {
    @Test
    public void precodeAndSendBufferSizeApplyToNewConnections() throws Exception {
        LiveDBServerKernel.setMessagePrecode(new byte[] { 7, 7, 7, 7, 7 });
        // Set on the server kernel and read back from the client kernel.
        assertArrayEquals(new byte[] { 7, 7, 7, 7, 7 }, LiveDBClientKernel.getMessagePrecode());
        LiveDBServerKernel.setSocketSendBufferSize(4096);
        LiveDBClientKernel.setSocketSendBufferSize(1024);
        // Even after the client kernel's setter is called with 1024, the getter is expected to
        // report the server's 4096.
        assertEquals(4096, LiveDBClientKernel.getSocketSendBufferSize());
        LiveDBClientKernel.setSocketReceiveBufferSize(2048);
        assertEquals(2048, LiveDBServerKernel.getSocketReceiveBufferSize());

        // The client connects only after the settings change, so this connection uses the new
        // precode and sizes.
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "u");
        LiveDBClient m_ServerClient = m_Server.serverClient(o_LiveDBClient);
        o_LiveDBClient.sendMessage("hello");
        m_Server.await("parse", m_ServerClient, "hello");

        // Each package of a stream holds at most the send buffer size
        m_Server.m_Accept = new ByteArrayOutputStream();
        // A data type of 0, a priority of 1, a byte count of 100000 and no remark.
        o_LiveDBClient.sendMessageAsStream(new ByteArrayInputStream(new byte[100000]), 0, 1, 100000, null);
        // true matches the end flag, so only a stream that finished normally counts.
        m_Server.await("inEnd", m_ServerClient, true);
        long longTotal = 0;
        for (Object o_Total : m_Server.values(2, "inPackage", m_ServerClient)) {
            // Consecutive totals differ by one package's size; totals 4096 then 8192 mean a
            // package of 4096 bytes.
            assertTrue((Long) o_Total - longTotal <= 4096);
            longTotal = (Long) o_Total;
        } // for
        // The last total must equal the full 100000 bytes.
        assertEquals(100000, longTotal);
    }

    @Test
    public void memoryFiguresGarbageCollectionAndHostName() throws Exception {
        assertTrue(LiveDBServerKernel.getFreeMemory() <= LiveDBClientKernel.getTotalMemory());
        assertTrue(LiveDBServerKernel.getTotalMemory() <= LiveDBClientKernel.getMaximalMemory());
        LiveDBServerKernel.setGarbageCollectionRatio(0.0);
        // A ratio of 0.0 is expected to make the check false.
        assertFalse(LiveDBClientKernel.checkGarbageCollection());
        LiveDBClientKernel.setGarbageCollectionRatio(Double.MIN_VALUE);
        // Double.MIN_VALUE is the smallest positive double, and any positive ratio is expected to
        // make the check true.
        assertTrue(LiveDBServerKernel.checkGarbageCollection());
        assertEquals(InetAddress.getLocalHost().getHostName(), LiveDBServerKernel.getServerHostName());
    }
}
