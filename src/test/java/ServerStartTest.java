/*
 * Starts the server kernel on a port already held by a local ServerSocket and expects a
 * "serverError" with statuses 1 then 6. It then starts the kernel on a free port and expects
 * statuses 1 and 2, a connection status equal to CONNECTION_CONNECT, and a listening socket.
 */
import static org.junit.Assert.assertEquals;

import AltaTor.LiveDBServerKernel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class ServerStartTest {
    @Test
    public void reportsATakenPortAndListensAtAFreeOne() throws Exception {
        // Registered by hand rather than through startServer, which would wait for status 2 that
        // never comes on a taken port.
        Recorder o_Server = new Recorder(true);
        LiveDBServerKernel.addLiveDBServerKernelListener(o_Server);
        ServerSocket o_Taken = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        LiveDBServerKernel.connectServer(LiveDBServerKernel.createConnectionDescription_ServerSide("127.0.0.1",
                o_Taken.getLocalPort(), "S1", "T1", "Server", "Test server", "1.0"));
        o_Server.await("serverError");
        // values collects index 1 of each "serverStatus" event, which is the status value.
        assertEquals(Arrays.asList(1, 6), o_Server.values(1, "serverStatus"));
        o_Taken.close();

        int intPort = Recorder.freePort();
        LiveDBServerKernel.connectServer("127.0.0.1", intPort, "S1", "T1", "Server", "Test server", "1.0");
        // No await: the test expects both statuses to be recorded by the time connectServer
        // returns.
        assertEquals(Arrays.asList(1, 6, 1, 2), o_Server.values(1, "serverStatus"));
        assertEquals(LiveDBServerKernel.CONNECTION_CONNECT, LiveDBServerKernel.getConnectionStatus());
        new Socket("127.0.0.1", intPort).close();
    }
}
