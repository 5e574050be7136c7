/*
 * Tests the timeouts of the client and server kernels: a handshake nobody answers, a server
 * connection that never describes itself, a goodbye stuck behind a huge message, and the
 * connection-lost check, which must keep idle connected peers but drop silent raw ones. Bare
 * ServerSockets and Recorder's raw sockets stand in for the peers, and each test sets the static
 * timeout it needs to a short value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WatchdogTest extends ServerFixture {
    private static LiveDBClient createClient(int p_Port) {
        return LiveDBClientKernel.createLiveDBClient("127.0.0.1", p_Port, "127.0.0.1", false, "1.0", "L1", "u", 0);
    }

    @Test
    public void failsAHandshakeThatIsNeverAnswered() throws Exception {
        // The socket is bound but never accepted from, so the TCP connect succeeds while no
        // handshake reply ever comes.
        ServerSocket o_Silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        LiveDBClientKernel.setTimeWaitForHandshake(500);
        LiveDBClient o_LiveDBClient = createClient(o_Silent.getLocalPort());
        LiveDBClientKernel.connectClient(o_LiveDBClient);
        // With a 500 ms handshake wait, the client is expected to reach status 6 and report an
        // error.
        m_Client.await("status", o_LiveDBClient, 6);
        m_Client.await("error", o_LiveDBClient);
        // The wait is static, so it is set back to 10000 ms for the other tests.
        LiveDBClientKernel.setTimeWaitForHandshake(10000);
        o_Silent.close();
    }

    @Test
    public void dropsAConnectionThatNeverDescribesItself() throws Exception {
        LiveDBServerKernel.setWatchdogConnection_Time(500);
        // The count is taken before connecting, so any serverAdded event for this socket would
        // show in the final compare.
        int intAdded = m_Server.all("serverAdded").size();
        Socket o_Socket = new Socket("127.0.0.1", m_Port);
        // A 20 s read timeout turns a connection that is never dropped into a failure instead of a
        // hang; -1 means the server closed the socket.
        o_Socket.setSoTimeout(20000);
        assertEquals(-1, o_Socket.getInputStream().read());
        o_Socket.close();
        assertEquals(intAdded, m_Server.all("serverAdded").size());
    }

    @Test
    public void finishesAGoodbyeThatCannotBeWritten() throws Exception {
        LiveDBClientKernel.setWatchdogConnection_Time(500);
        ServerSocket o_ServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        LiveDBClient o_LiveDBClient = createClient(o_ServerSocket.getLocalPort());
        LiveDBClientKernel.connectClient(o_LiveDBClient);
        Socket o_Deaf = Recorder.rawServer(o_ServerSocket);
        m_Client.await("status", o_LiveDBClient, 2);

        // The peer reads nothing more, so the goodbye stays behind a message that does not fit
        o_LiveDBClient.sendMessage(new byte[32 * 1024 * 1024]);
        // Closing must still finish even though the goodbye is never written, and the test expects
        // status 9 and then removal.
        o_LiveDBClient.close();
        m_Client.await("status", o_LiveDBClient, 9);
        m_Client.await("removed", o_LiveDBClient);
        o_Deaf.close();
        o_ServerSocket.close();
    }

    @Test
    public void keepsQuietConnectionsAndLosesSilentPeers() throws Exception {
        LiveDBServerKernel.setWatchdogConnectionLost_Time(600);
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "quiet");
        int intAdded = m_Server.all("serverAdded").size();
        // 2500 ms with no traffic is over four times the 600 ms lost time, yet the connected
        // client must stay at status 2 and the server must remove nobody.
        Thread.sleep(2500);
        assertEquals(2, o_LiveDBClient.getConnectionStatus());
        assertTrue(m_Server.all("serverRemoved").isEmpty());

        ServerSocket o_ServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        LiveDBClient o_Lost = createClient(o_ServerSocket.getLocalPort());
        LiveDBClientKernel.connectClient(o_Lost);
        Socket o_SilentServer = Recorder.rawServer(o_ServerSocket);
        // A peer that accepts the connection but then sends nothing is expected to bring the
        // client to status 8.
        m_Client.await("status", o_Lost, 8);

        Socket o_SilentClient = Recorder.rawClient(m_Port);
        // Waits for one more serverAdded event than before and takes element 1 of that event as
        // the server-side client of the raw socket.
        LiveDBClient o_ServerClient = (LiveDBClient) m_Server.awaitCount(intAdded + 1, "serverAdded")[1];
        m_Server.await("serverRemoved", o_ServerClient);
        assertEquals(2, o_LiveDBClient.getConnectionStatus());
        // The lost time is static, so it is reset to 0 before the tests that follow.
        LiveDBServerKernel.setWatchdogConnectionLost_Time(0);
        o_SilentServer.close();
        o_SilentClient.close();
        o_ServerSocket.close();
    }
}
