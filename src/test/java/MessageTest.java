/*
 * Tests plain messages and the clients-list query against the server that ServerFixture starts
 * once for the whole class. A String sent from either side must reach the other side as a "parse"
 * event and come back to the sender as a "written" event. An object whose deserialization throws
 * must produce exactly one "unknown" event, and the connection must still carry later messages. A
 * clients-list request must be answered with every connected client, each at status 2, with IDs
 * that agree with their connection descriptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ClientPackage.LiveDBClient;

import MessagePackage.LiveDBMessageLiveDBClientsListAnswer;
import MessagePackage.LiveDBMessageLiveDBClientsListRequest;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MessageTest extends ServerFixture {
    /** A message that is written well but cannot be read back. */
    static class Broken implements Serializable {
        /**
         * Java serialization calls this hook only when reading, so writing a Broken succeeds,
         * because it has no fields, but the receiver fails on the frame.
         */
        private void readObject(ObjectInputStream p_In) throws IOException {
            throw new IOException("broken");
        }
    }

    @Test
    public void sendsBothWaysAndReportsUnreadableFrames() throws Exception {
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "u");
        // Server-side events name the server kernel's own client object, not the one the client
        // kernel returned, so awaits on m_Server need this counterpart, which is looked up by the
        // shared ID.
        LiveDBClient o_ServerClient = m_Server.serverClient(o_LiveDBClient);

        o_LiveDBClient.sendMessage("hello");
        m_Server.await("parse", o_ServerClient, "hello");
        m_Client.await("written", o_LiveDBClient, "hello");
        o_ServerClient.sendMessage("world");
        m_Client.await("parse", o_LiveDBClient, "world");
        m_Server.await("written", o_ServerClient, "world");

        // The unreadable frame goes first and "after" follows it on the same connection.
        o_LiveDBClient.sendMessage(new Broken());
        o_LiveDBClient.sendMessage("after");
        // Waiting for "after" to be parsed means the earlier broken frame has already been
        // handled.
        m_Server.await("parse", o_ServerClient, "after");
        // Counting only events for this server-side client keeps the other test's clients from
        // affecting the count of one.
        assertEquals(1, m_Server.all("unknown", o_ServerClient).size());
    }

    @Test
    public void answersTheClientsList() throws Exception {
        LiveDBClient o_First = m_Client.connect(m_Port, "first");
        LiveDBClient o_Second = m_Client.connect(m_Port, "second");
        // This waits until the second client is registered on the server, so the answer can
        // include it.
        m_Server.serverClient(o_Second);
        o_First.sendMessage(new LiveDBMessageLiveDBClientsListRequest());
        // A Class as the third match value accepts any answer instance, and index 2 of a "parse"
        // event is the message itself.
        LiveDBMessageLiveDBClientsListAnswer o_Answer = (LiveDBMessageLiveDBClientsListAnswer) m_Client.await("parse",
                o_First, LiveDBMessageLiveDBClientsListAnswer.class)[2];

        // At least two, not exactly two, because the server is shared by the class and clients
        // from the other test can still be connected.
        assertTrue(o_Answer.getClientCount() >= 2);
        for (int intClient = 0; intClient < o_Answer.getClientCount(); intClient++) {
            // Each entry must report status 2, and its ID must equal the ID inside its
            // description.
            assertEquals(2, o_Answer.getConnectionStatus(intClient));
            assertEquals(o_Answer.getClientID(intClient), o_Answer.getLiveDBConnectionDescription(intClient).getID());
        } // for
        ArrayList<String> o_IDs = new ArrayList<String>();
        for (int intClient = 0; intClient < o_Answer.getClientCount(); intClient++)
            o_IDs.add(o_Answer.getClientID(intClient));
        // Both clients from this test must appear among the listed IDs, whatever else the list
        // holds.
        assertTrue(o_IDs.containsAll(Arrays.asList(o_First.getID(), o_Second.getID())));
    }
}
