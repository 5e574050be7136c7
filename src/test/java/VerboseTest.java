/*
 * Tests the server kernel's verbose-client feature and how it treats bytes that arrive outside a
 * frame, using the server, client and port that ServerFixture provides. One test records the
 * listener events raised as verbose IPs are added, removed and cleared. Another checks that the
 * client kernel's log only shows messages of a verbosed IP. The last two open raw sockets, first
 * with a message precode set and then with an interpreter that is compiled and loaded from a jar
 * at run time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AltaTor.LiveDBServerKernel;

import ClientPackage.LiveDBClient;

import ZenriRo.LiveDBClientKernel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class VerboseTest extends ServerFixture {
    @Test
    public void tellsTheListenersOfAddedAndRemovedIPs() throws Exception {
        LiveDBClient o_ServerClient = m_Server.serverClient(m_Client.connect(m_Port, "u"));
        Recorder o_Listener = new Recorder(true);
        LiveDBServerKernel.addLiveDBServerKernelListener(o_Listener);
        LiveDBServerKernel.addVerbosedClientIP("203.0.113.9");
        // Adding the same IP a second time is expected to raise no second event, since the
        // expected list holds only one add for this address.
        LiveDBServerKernel.addVerbosedClientIP("203.0.113.9");
        LiveDBServerKernel.addVerbosedClientIP(o_ServerClient);
        LiveDBServerKernel.removeVerbosedClientIP(o_ServerClient);
        LiveDBServerKernel.addVerbosedClientIP("198.51.100.7");
        LiveDBServerKernel.removeVerbosedClientIP("198.51.100.7");
        LiveDBServerKernel.clearVerbosedClientIPs();
        assertEquals(Arrays.asList("203.0.113.9", true, "127.0.0.1", true, "127.0.0.1", false, "198.51.100.7", true,
                "198.51.100.7", false, "203.0.113.9", false), flatten(o_Listener.values(1, "verbose"), o_Listener.values(2, "verbose")));
        // The listener is registered on the static kernel, so it is removed to keep it out of
        // later tests.
        LiveDBServerKernel.removeLiveDBServerKernelListener(o_Listener);
    }

    /**
     * Interleaves two parallel lists as ip, flag, ip, flag; p_Added must be at least as long as
     * p_IPs or get throws IndexOutOfBoundsException, and extra entries of p_Added are ignored.
     */
    private static List<Object> flatten(List<Object> p_IPs, List<Object> p_Added) {
        ArrayList<Object> o_Values = new ArrayList<Object>();
        for (int intValue = 0; intValue < p_IPs.size(); intValue++)
            o_Values.addAll(Arrays.asList(p_IPs.get(intValue), p_Added.get(intValue)));
        return o_Values;
    }

    @Test
    public void logsTheMessagesOfVerbosedClientsOnly() throws Exception {
        ByteArrayOutputStream o_Log = new ByteArrayOutputStream();
        // Autoflush pushes each println into the byte stream at once, so the log can be read as a
        // string once the awaits return.
        LiveDBClientKernel.setLogEventOutput(new PrintStream(o_Log, true));
        // The IP is added before either client connects, and the verbosed client connects from
        // 127.0.0.1.
        LiveDBServerKernel.addVerbosedClientIP("127.0.0.1");
        LiveDBClient o_LiveDBClient = m_Client.connect(m_Port, "verbosed");
        LiveDBClient o_Verbosed = m_Server.serverClient(o_LiveDBClient);
        LiveDBClient o_Other = LiveDBClientKernel.createLiveDBClient("127.0.0.1", m_Port, "127.0.0.2", false, "1.0", "L1", "other", 0);
        LiveDBClientKernel.connectClient(o_Other);
        LiveDBClient o_OtherOnServer = m_Server.serverClient(o_Other);
        assertEquals("127.0.0.2", o_OtherOnServer.getLiveDBConnectionDescription().getClientRemoteIP());

        // Messages go both ways on each connection, and the awaits make sure the server has
        // written and parsed them before the log is read.
        o_Other.sendMessage("quiet");
        o_OtherOnServer.sendMessage("quiet");
        m_Server.await("written", o_OtherOnServer, "quiet");
        m_Server.await("parse", o_OtherOnServer, "quiet");
        o_Verbosed.sendMessage("loud");
        o_LiveDBClient.sendMessage("loud");
        m_Server.await("written", o_Verbosed, "loud");
        m_Server.await("parse", o_Verbosed, "loud");
        // The IP is removed before the asserts so it stays out of the other tests.
        LiveDBServerKernel.removeVerbosedClientIP("127.0.0.1");
        String stringLog = o_Log.toString();
        assertTrue(stringLog.contains("written " + o_Verbosed.getID() + " java.lang.String"));
        assertTrue(stringLog.contains("read " + o_Verbosed.getID() + " java.lang.String"));
        // The other client's ID must not appear at all, for sent or for received messages.
        assertFalse(stringLog.contains(o_Other.getID()));
    }

    @Test
    public void bytesWithoutThePrecodeAreUnknown() throws Exception {
        // A three-byte precode; the test expects bytes that do not start with it to be left out of
        // framing.
        LiveDBServerKernel.setMessagePrecode(new byte[] { 42, 0, 42 });
        Socket o_Raw = Recorder.rawClient(m_Port);
        // The raw socket's server-side client is taken as the last entry in the kernel's list,
        // which relies on the new connection being appended there.
        LiveDBClient o_ServerClient = LiveDBServerKernel.getLiveDBClients().get(LiveDBServerKernel.getLiveDBClientsCount() - 1);
        // Unframed bytes are written ahead of a real frame; the frame is still expected to parse,
        // and the garbage to raise an unknown event.
        o_Raw.getOutputStream().write("garbage".getBytes());
        Recorder.writeFrame(o_Raw.getOutputStream(), "framed");
        m_Server.await("parse", o_ServerClient, "framed");
        m_Server.await("unknown", o_ServerClient);
        o_Raw.close();
    }

    @Test
    public void rareBytesReachTheListenersThroughTheLoadedInterpreter() throws Exception {
        File o_Directory = Files.createTempDirectory("rare").toFile();
        File o_Source = new File(o_Directory, "Rare.java");
        // The interpreter only answers for bytes that start with PING and returns null for
        // anything else.
        Files.write(o_Source.toPath(), ("public class Rare implements SocketManagementPackage.LiveDBRareByteInterpreter {"
                + " public java.io.Serializable interpretRareBytes(byte[] p_Bytes) {"
                + " String s = new String(p_Bytes); return s.startsWith(\"PING\") ? \"rare:\" + s : null; } }").getBytes());
        // The test classpath lets javac resolve the interface, and with no -d option it writes
        // Rare.class next to the source, where the jar step reads it.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), o_Source.getPath()));
        File o_Jar = new File(o_Directory, "rare.jar");
        JarOutputStream o_JarOut = new JarOutputStream(new FileOutputStream(o_Jar));
        o_JarOut.putNextEntry(new JarEntry("Rare.class"));
        o_JarOut.write(Files.readAllBytes(new File(o_Directory, "Rare.class").toPath()));
        o_JarOut.close();

        // Loading is expected to fail for a jar that does not exist and for a class that does not
        // implement the interpreter.
        assertFalse(LiveDBServerKernel.loadRareByteInterpreter(new File(o_Directory, "missing.jar").getPath(), "Rare"));
        assertFalse(LiveDBServerKernel.loadRareByteInterpreter(o_Jar.getPath(), "java.lang.Object"));
        assertTrue(LiveDBServerKernel.loadRareByteInterpreter(o_Jar.getPath(), "Rare"));

        Socket o_Raw = Recorder.rawClient(m_Port);
        LiveDBClient o_ServerClient = LiveDBServerKernel.getLiveDBClients().get(LiveDBServerKernel.getLiveDBClientsCount() - 1);
        OutputStream o_Out = o_Raw.getOutputStream();
        // PING is sent without a frame, so it can only reach the listeners through the loaded
        // interpreter, as the parsed value rare:PING.
        o_Out.write("PING".getBytes());
        Recorder.writeFrame(o_Out, "framed");
        m_Server.await("parse", o_ServerClient, "framed");
        m_Server.await("parse", o_ServerClient, "rare:PING");
        o_Raw.close();
    }
}
