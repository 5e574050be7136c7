import ZenriRo.LiveDBClientKernel;

import org.junit.BeforeClass;

/**
 * A running server kernel with a listener, and a listener of the client kernel.
 */
public abstract class ServerFixture {
    protected static int m_Port;
    protected static Recorder m_Server;
    protected static Recorder m_Client = new Recorder(false);

    @BeforeClass
    public static void startServer() throws Exception {
        m_Port = Recorder.freePort();
        m_Server = Recorder.startServer(m_Port);
        LiveDBClientKernel.addLiveDBClientKernelListener(m_Client);
    }
}
