/*
 * Before each test a fresh client connects to the shared server, and the tests then send streams
 * in both directions. An object sent as a stream is handled inside the kernel and cannot be
 * accepted again. Raw data is written into the accepted output stream, with package totals that
 * match the sender's confirmations. A receiver may cancel a stream or accept none, a failing
 * source or a sudden close ends both sides with the right flags, and plain messages and
 * higher-priority streams overtake a lower-priority one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBMessageStreamInfo;

import ZenriRo.LiveDBClientKernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class StreamTest extends ServerFixture {
    private LiveDBClient m_LiveDBClient;
    private LiveDBClient m_ServerClient;

    /** Endless data that fails after p_Fail bytes, or never when negative. */
    static InputStream endless(final int p_Fail) {
        return new InputStream() {
            // Counts the bytes returned; once p_Fail bytes have been read the next read throws.
            // With p_Fail = 2, two reads return 1 and the third throws, while a negative value
            // never throws.
            private int m_Read = 0;

            public int read() throws IOException {
                if (p_Fail >= 0 && m_Read++ >= p_Fail)
                    throw new IOException("disk gone");
                return 1;
            }
        };
    }

    static byte[] data(int p_Size) {
        byte[] o_Data = new byte[p_Size];
        // Seeding with the size makes each size give the same bytes on every run.
        new Random(p_Size).nextBytes(o_Data);
        return o_Data;
    }

    @Before
    public void connect() throws Exception {
        m_LiveDBClient = m_Client.connect(m_Port, "u");
        m_ServerClient = m_Server.serverClient(m_LiveDBClient);
    }

    @Test
    public void sendsAnObjectAsStreamBothWays() throws Exception {
        // 300000 copies of 'x', large enough for the stream to need more than one package.
        String stringText = new String(new char[300000]).replace('\0', 'x');
        m_LiveDBClient.sendMessageAsStream(stringText, 1);
        m_Server.await("parse", m_ServerClient, stringText);
        // The null remark matches only a null remark, so this is a clean end with no cancel and no
        // error.
        m_Server.await("inEnd", m_ServerClient, true, false, false, null);
        m_Client.await("outEnd", m_LiveDBClient, true, false, false, null);
        // The sender's confirmed totals must equal the receiver's package totals, in the same
        // order.
        assertEquals(m_Client.values(2, "confirmed", m_LiveDBClient), m_Server.values(2, "inPackage", m_ServerClient));
        assertTrue(m_Server.all("inPackage", m_ServerClient).size() > 1);

        // Index 2 of "inStart" is the stream info.
        LiveDBMessageStreamInfo o_Info = (LiveDBMessageStreamInfo) m_Server.await("inStart", m_ServerClient)[2];
        assertTrue(o_Info.getInternalHandled());
        // Accepting an internally handled stream is expected to return null and report an error
        // under ERROR_STREAMHANDLEDINTERNAL.
        assertNull(LiveDBServerKernel.createIncomingStream(m_ServerClient, o_Info, new ByteArrayOutputStream()));
        m_Server.await("error", m_ServerClient, LiveDBServerKernel.ERROR_STREAMHANDLEDINTERNAL);

        m_ServerClient.sendMessageAsStream(stringText + "!", 1);
        m_Client.await("parse", m_LiveDBClient, stringText + "!");
        m_Client.await("inEnd", m_LiveDBClient, true, false, false, null);
        // The info from the server side is reused with the client kernel, which is expected to
        // refuse it the same way.
        assertNull(LiveDBClientKernel.createIncomingStream(m_LiveDBClient, o_Info, new ByteArrayOutputStream()));
        m_Client.await("error", m_LiveDBClient, LiveDBClientKernel.ERROR_STREAMHANDLEDINTERNAL);
    }

    @Test
    public void sendsDataIntoTheAcceptedOutputStreamBothWays() throws Exception {
        byte[] o_Data = data(1000000);
        ByteArrayOutputStream o_Received = new ByteArrayOutputStream();
        m_Server.m_Accept = o_Received;
        // The data type 5 and the remark "file" are expected back in the receiver's info.
        m_LiveDBClient.sendMessageAsStream(new ByteArrayInputStream(o_Data), 5, 1, o_Data.length, "file");
        m_Server.await("inEnd", m_ServerClient, true, false, false, null);
        assertArrayEquals(o_Data, o_Received.toByteArray());
        LiveDBMessageStreamInfo o_Info = (LiveDBMessageStreamInfo) m_Server.await("inStart", m_ServerClient)[2];
        assertEquals(5, o_Info.getDataType());
        assertEquals(o_Data.length, o_Info.getDataBytesCount());
        assertEquals("file", o_Info.getRemark());
        ArrayList<Object> o_Totals = m_Server.values(2, "inPackage", m_ServerClient);
        // A million bytes must arrive in more than three packages, the last of which totals the
        // full length.
        assertTrue(o_Totals.size() > 3);
        assertEquals((long) o_Data.length, o_Totals.get(o_Totals.size() - 1));
        m_Client.await("outEnd", m_LiveDBClient, true, false, false, null);
        // The cast makes the match value a Long, since an Integer would never equal the recorded
        // Long.
        m_Client.await("confirmed", m_LiveDBClient, (long) o_Data.length);

        ByteArrayOutputStream o_ReceivedByClient = new ByteArrayOutputStream();
        m_Client.m_Accept = o_ReceivedByClient;
        m_ServerClient.sendMessageAsStream(new ByteArrayInputStream(o_Data), 5, 1, o_Data.length, "file");
        m_Client.await("inEnd", m_LiveDBClient, true, false, false, null);
        // m_Client is shared by the whole class, so clearing it stops later streams to the client
        // from being accepted.
        m_Client.m_Accept = null;
        assertArrayEquals(o_Data, o_ReceivedByClient.toByteArray());
        m_Server.await("outEnd", m_ServerClient, true, false, false, null);
    }

    @Test
    public void receiverCancelsOrAcceptsNoStream() throws Exception {
        m_Server.m_Accept = new ByteArrayOutputStream();
        // A byte count of -1 is used for a source with no end.
        m_LiveDBClient.sendMessageAsStream(endless(-1), 0, 1, -1, "endless");
        m_Server.await("inPackage", m_ServerClient);
        // The cancel uses the info from "inStart", and its remark "enough" is expected on both
        // ends.
        m_ServerClient.cancelIncomingStream((LiveDBMessageStreamInfo) m_Server.await("inStart", m_ServerClient)[2], "enough");
        m_Server.await("inEnd", m_ServerClient, false, true, false, "enough");
        m_Client.await("outEnd", m_LiveDBClient, false, true, false, "enough");

        // With no target the recorder accepts nothing, and the stream is expected to end as
        // canceled on both sides.
        m_Server.m_Accept = null;
        m_LiveDBClient.sendMessageAsStream(new ByteArrayInputStream(data(1000)), 0, 1, 1000, "unwanted");
        // Count 2, because the first canceled end is the one from the earlier cancel.
        m_Server.awaitCount(2, "inEnd", m_ServerClient, false, true, false);
        m_Client.awaitCount(2, "outEnd", m_LiveDBClient, false, true, false);
    }

    @Test
    public void failingReadOrClosedConnectionEndsTheStreams() throws Exception {
        m_Server.m_Accept = new ByteArrayOutputStream();
        // The source throws after 200000 bytes; the sender expects the error flag and the receiver
        // the canceled flag.
        m_LiveDBClient.sendMessageAsStream(endless(200000), 0, 1, -1, "failing");
        m_Client.await("outEnd", m_LiveDBClient, false, false, true);
        m_Server.await("inEnd", m_ServerClient, false, true, false);

        m_LiveDBClient.sendMessageAsStream(endless(-1), 0, 1, -1, "endless");
        // The second "inStart" ensures the endless stream has started before the connection
        // closes.
        m_Server.awaitCount(2, "inStart", m_ServerClient);
        m_LiveDBClient.closeSuddenly();
        m_Client.await("outEnd", m_LiveDBClient, false, false, true);
        // After the sudden close both ends report the error flag.
        m_Server.await("inEnd", m_ServerClient, false, false, true);
    }

    @Test
    public void messagesGoFirstAndTheHigherPriorityFinishesFirst() throws Exception {
        byte[] o_Data = data(3000000);
        m_Server.m_Accept = new ByteArrayOutputStream();
        m_LiveDBClient.sendMessageAsStream(new ByteArrayInputStream(o_Data), 0, 1, o_Data.length, "low");
        // Priority 9 against 1 for the stream above; the returned handle is compared with the
        // stream recorded in "outEnd".
        LiveDBStream o_High = m_LiveDBClient.sendMessageAsStream(new ByteArrayInputStream(o_Data), 0, 9, o_Data.length, "high");
        m_LiveDBClient.sendMessage("between");
        m_Server.awaitCount(2, "inEnd", m_ServerClient, true);
        // Index 6 of the first normally ended "outEnd" must be the high-priority stream.
        assertSame(o_High, m_Client.awaitCount(1, "outEnd", m_LiveDBClient, true)[6]);
        // The message sent after both streams must be parsed before either stream finishes.
        assertTrue(m_Server.index("parse", m_ServerClient, "between") < m_Server.index("inEnd", m_ServerClient, true));
    }
}
