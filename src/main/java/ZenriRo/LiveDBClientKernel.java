package ZenriRo;

import ClientPackage.LiveDBClient;
import ClientPackage.LiveDBClientListener;

import LogEventPackage.LogEvent;

import SocketManagementPackage.LiveDBSocketChannelManagement;
import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import SocketPackage.LiveDBSocket;

import SynchronizationPackage.LiveDBCloseSemaphore;

import SystemProperties.PropertiesSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Main class for handling client connections, add a listener to receive events or messages
 */
public class LiveDBClientKernel implements LiveDBClientListener {

    /**
     * Minimal time in milliseconds which is waited for the clients on a destruct of the client kernel
     */
    public static long s_DestructWaitTime = 2000;

    /**
     * CONNECTION_CLOSE is the only status on which eventClientConnectionStatus drops a client from
     * the kernel. Every other status is only forwarded to the listeners.
     */
    public static final int CONNECTION_CLOSE = 0;

    public static final int CONNECTION_TRYCONNECTION = 1;

    public static final int CONNECTION_CONNECT = 2;

    public static final int CONNECTION_RECONNECT = 3;

    public static final int CONNECTION_FAILED = 6;

    public static final int CONNECTION_LOST = 8;

    public static final int CONNECTION_TRYCLOSE = 9;

    public static String ERROR_CLIENTCLOSED = "LiveDBClient was closed prior and cannot be used again. Create a new one!";

    public static String ERROR_CLIENTKERNELDESTRUCTED = "LiveDBClientKernel was destructed prior and cannot be used again. The program must be restarted";

    public static String ERROR_STREAMHANDLEDINTERNAL = "The stream will be handled internal, there is no need to create an incoming stream!";

    /**
     * List of LiveDBClientKernelListener with all current valid listeners
     */
    private static ArrayList<LiveDBClientKernelListener> m_ClientKernelListeners = new ArrayList<LiveDBClientKernelListener>();

    /**
     * List of LiveDBClient with all current valid clients
     */
    private static ArrayList<LiveDBClient> m_ArrayListLiveDBClients = new ArrayList<LiveDBClient>();

    /**
     * Single client kernel instance, registered as listener at the clients
     */
    private static LiveDBClientKernel m_LiveDBClientKernel = new LiveDBClientKernel();

    /**
     * Close semaphore
     */
    private static LiveDBCloseSemaphore m_LiveDBCloseSemaphore = new LiveDBCloseSemaphore("LiveDBClientKernel");

    /**
     * Object for synchronisation of LiveDBClients in this kernel
     */
    private static final Object m_SyncLiveDBClients = new Object();

    /**
     * Object for synchronisation of ClientKernelListeners in this kernel
     */
    private static final Object m_SyncClientKernelListeners = new Object();

    /**
     * Object for synchronisation destruction
     */
    private static final Object m_SyncDestruct = new Object();

    /**
     * Private constructor
     */
    private LiveDBClientKernel() {
        // Static fields are initialised in textual order. This constructor runs before
        // m_LiveDBCloseSemaphore and the sync objects are assigned, so initMembers must not use
        // any of them.
        initMembers();
    }

    /**
     * Initialize members of this class
     */
    private void initMembers() {
    }

    /**
     * Destruct the client kernel and release resources
     * 
     * @param p_WaitForClients true, for waiting for all clients to inform their listeners about close
     *            (recommended!)
     * @param p_DestructWaitTime milliseconds for how long to wait for client listeners getting informed
     */
    public static void destruct(boolean p_WaitForClients, long p_DestructWaitTime) {
        // Close all clients
        closeClientsAll();

        // Wait for closing all clients
        if (p_WaitForClients) {
            // The effective wait is the larger of the argument and s_DestructWaitTime. For
            // example, with the default of 2000, an argument of 500 waits 2000 ms and an argument
            // of 5000 waits 5000 ms.
            long longDestructWaitTime;

            if (p_DestructWaitTime < s_DestructWaitTime)
                longDestructWaitTime = s_DestructWaitTime;
            else
                longDestructWaitTime = p_DestructWaitTime;

            Runnable o_DestructRunnable = new Runnable() {
                public void run() {
                    synchronized (m_SyncDestruct) {
                        // If no client is left, the helper thread ends at once and the join below
                        // returns without waiting. The list is checked while m_SyncDestruct is
                        // held, so the notifyAll for a last client removed after this check can
                        // only come once the wait below has begun.
                        synchronized (m_SyncLiveDBClients) {
                            if (m_ArrayListLiveDBClients == null || m_ArrayListLiveDBClients.size() <= 0)
                                return;
                        } // synchronized

                        try {
                            // removeLiveDBClient calls notifyAll on m_SyncDestruct once the client
                            // list is empty or null, and that call wakes this wait. Any exception,
                            // including the interrupt sent from destruct, just ends the thread.
                            m_SyncDestruct.wait();
                        } catch (Exception e) {
                        }
                    } // synchronized
                }
            };

            // Start destruct thread
            Thread o_DestructThread = new Thread(o_DestructRunnable, LiveDBClientKernel.class.getSimpleName() + "_destruct");
            o_DestructThread.start();
            // Wait for destruct
            try {
                // The join is bounded, so destruct goes on even if some client never reports
                // CONNECTION_CLOSE.
                o_DestructThread.join(longDestructWaitTime);

                if (o_DestructThread.isAlive()) {
                    // The interrupt ends the helper thread's wait, so no thread is left blocked on
                    // m_SyncDestruct after the time runs out.
                    o_DestructThread.interrupt();
                }
            } catch (Exception e) {
            } // try-catch
        } // if

        // Wait for call finishing
        if (!m_LiveDBCloseSemaphore.enterCloseSection())
            return;

        // Clear listeners
        synchronized (m_SyncClientKernelListeners) {
            // This runs only after enterCloseSection has succeeded, so the listener and client
            // lists are nulled while no worker section is held. From here on every method that
            // checks for a null list treats the kernel as empty.
            if (m_ClientKernelListeners != null) {
                m_ClientKernelListeners.clear();
                m_ClientKernelListeners = null;
            } // if
        } // synchronized

        // Clear clients
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null) {
                m_ArrayListLiveDBClients.clear();
                m_ArrayListLiveDBClients = null;
            } // if
        } // synchronized

        // Cleanup management
        LiveDBSocketChannelManagement.destruct();

        // Destruct
        m_LiveDBClientKernel = null;

        // The close section is left only after the lists, the socket channel management and the
        // kernel instance have all been released.
        m_LiveDBCloseSemaphore.leaveCloseSection();

        // Let garbage collection do the rest
        if (LiveDBSocketChannelManagement.getGarbageCollectionRatio() > 0.0)
            System.gc();
    }

    /**
     * Redirect log event output of the client kernel to a print stream
     * 
     * @param p_PrintStream print stream for the log output
     */
    public static void setLogEventOutput(PrintStream p_PrintStream) {
        LogEvent.setPrintStream(p_PrintStream);
    }

    /**
     * Cretate an connection description for client side, which is needed for all constructors of
     * LiveDBClient
     * 
     * @param p_ServerURL server address
     * @param p_ServerPort server port
     * @param p_ClientIP client IP
     * @param p_ClientTryAllInterfaces true, client will try all interfaces to connect to server
     * @param p_ClientVersion client version
     * @param p_ClientLicense client license
     * @param p_ClientUserName user name
     * @param p_ClientUserStatus user status
     * @return LiveDBConnectionDescription or null
     */
    public static LiveDBConnectionDescription createConnectionDescription_ClientSide(String p_ServerURL,
            int p_ServerPort, String p_ClientIP, boolean p_ClientTryAllInterfaces, String p_ClientVersion,
            String p_ClientLicense, String p_ClientUserName, int p_ClientUserStatus) {
        // Each public entry point does its work between enterWorkerSection and leaveWorkerSection,
        // so destruct's enterCloseSection can wait for calls that are running. Every path that
        // returns after a successful enter has to pass through leaveWorkerSection. A failed enter
        // returns null here.
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        LiveDBConnectionDescription o_LiveDBConnectionDescription;
        // The MAC address from PropertiesSystem is added to every client-side description. Callers
        // do not supply it.
        o_LiveDBConnectionDescription = LiveDBConnectionDescription.createConnectionDescription_ClientSide(
                p_ServerURL, p_ServerPort, p_ClientIP, p_ClientTryAllInterfaces, p_ClientVersion, p_ClientLicense,
                PropertiesSystem.getMacAddress(), p_ClientUserName, p_ClientUserStatus);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return o_LiveDBConnectionDescription;
    }

    /**
     * Cretate an connection description for client side, which is needed for all constructors of
     * LiveDBClient
     * 
     * @param p_ServerURL server address
     * @param p_ServerPort server port
     * @param p_ClientIP client IP
     * @param p_ClientTryAllInterfaces true, client will try all interfaces to connect to server
     * @param p_ClientVersion client version
     * @param p_ClientLicense client license
     * @return LiveDBConnectionDescription or null
     */
    public static LiveDBConnectionDescription createConnectionDescription_ClientSide(String p_ServerURL,
            int p_ServerPort, String p_ClientIP, boolean p_ClientTryAllInterfaces, String p_ClientVersion,
            String p_ClientLicense) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        LiveDBConnectionDescription o_LiveDBConnectionDescription;
        // This overload passes an empty user name and a user status of 0. Otherwise it matches the
        // eight-argument version.
        o_LiveDBConnectionDescription = LiveDBConnectionDescription.createConnectionDescription_ClientSide(
                p_ServerURL, p_ServerPort, p_ClientIP, p_ClientTryAllInterfaces, p_ClientVersion, p_ClientLicense,
                PropertiesSystem.getMacAddress(), "", 0);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return o_LiveDBConnectionDescription;
    }

    /**
     * Create a new client using the connection description
     * 
     * @param p_LiveDBConnectionDescription connection description
     * @return client or null
     */
    public static LiveDBClient createLiveDBClient(LiveDBConnectionDescription p_LiveDBConnectionDescription) {
        // A null description is rejected before the worker section is entered, so there is nothing
        // to leave on this path.
        if (p_LiveDBConnectionDescription == null)
            return null;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        // The client is built first and registered afterwards. If addLiveDBClient skips it (a null
        // client or a null list after destruct), the client is still returned, but the kernel does
        // not track it.
        LiveDBClient o_LiveDBClient = LiveDBClient.createLiveDBClient_ClientSide(p_LiveDBConnectionDescription);
        addLiveDBClient(o_LiveDBClient); // null exception check will be done inside

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return o_LiveDBClient;
    }

    /**
     * Create a new client
     * 
     * @param p_ServerURL server address
     * @param p_ServerPort server port
     * @param p_ClientIP client IP
     * @param p_ClientTryAllInterfaces true, client will try all interfaces to connect to server
     * @param p_ClientVersion client version
     * @param p_ClientLicense client license
     * @param p_Username user name
     * @param p_UserStatus user status
     * @return client or null
     */
    public static LiveDBClient createLiveDBClient(String p_ServerURL, int p_ServerPort, String p_ClientIP,
            boolean p_ClientTryAllInterfaces, String p_ClientVersion, String p_ClientLicense, String p_Username,
            int p_UserStatus) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        // Both calls below enter and leave the worker section themselves, so this method holds the
        // section nested around them. A null description from the first call leads to a null
        // client from the second.
        LiveDBClient o_LiveDBClient = null;
        LiveDBConnectionDescription o_LiveDBConnectionDescription;

        o_LiveDBConnectionDescription = createConnectionDescription_ClientSide(p_ServerURL, p_ServerPort,
                p_ClientIP, p_ClientTryAllInterfaces, p_ClientVersion, p_ClientLicense, p_Username, p_UserStatus);
        o_LiveDBClient = createLiveDBClient(o_LiveDBConnectionDescription);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return o_LiveDBClient;
    }

    /**
     * Connect a client, which wasn't connected before
     * 
     * @param p_LiveDBClient client
     */
    public static void connectClient(LiveDBClient p_LiveDBClient) {
        if (p_LiveDBClient == null)
            return;
        if ((p_LiveDBClient.getLiveDBSocket() == null) && (m_LiveDBClientKernel != null)) {
            notifyClientKernelListeners_eventClientError(
                    p_LiveDBClient,
                    new Exception("Connection exception: Client was closed prior"),
                    LiveDBClientKernel.ERROR_CLIENTCLOSED);
            return;
        } // if
        // Listeners get ERROR_CLIENTKERNELDESTRUCTED when the worker section cannot be entered.
        // Once destruct has nulled the listener list, this notification reaches no one.
        if (!m_LiveDBCloseSemaphore.enterWorkerSection()) {
            notifyClientKernelListeners_eventClientError(
                    p_LiveDBClient,
                    new Exception("Exception connectClient: ClientKernel was destructed prior"),
                    ERROR_CLIENTKERNELDESTRUCTED);
            return;
        } // if

        // The connect request goes to the shared socket channel management with the client's
        // socket.
        LiveDBSocketChannelManagement.actionConnectLiveDBSocket(p_LiveDBClient.getLiveDBSocket());

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Close a client, closing will remove the client from the client kernel
     * 
     * @param p_LiveDBClient client
     */
    public static void closeClient(LiveDBClient p_LiveDBClient) {
        if (p_LiveDBClient == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        // Closing does not touch the kernel's list directly. The client is removed only when
        // CONNECTION_CLOSE comes back through eventClientConnectionStatus.
        p_LiveDBClient.close();

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Closes all clients
     */
    public static void closeClientsAll() {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        // The clients are copied under the lock and closed from the copy. Removals triggered by
        // CONNECTION_CLOSE change m_ArrayListLiveDBClients, and they must not shift the indices of
        // the close loop.
        ArrayList<LiveDBClient> o_ArrayListClients = new ArrayList<LiveDBClient>();

        // Lock clients list for adding/removing
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null)
                for (int intClient = 0; intClient < m_ArrayListLiveDBClients.size(); intClient++) {
                    o_ArrayListClients.add(m_ArrayListLiveDBClients.get(intClient));
                } // for
        } // synchronized

        // The worker section is left before any client is closed. The close loop below therefore
        // runs outside both the worker section and the client list lock.
        m_LiveDBCloseSemaphore.leaveWorkerSection();

        // If the list was already null, the copy is empty and nothing is closed.
        for (int intClient = 0; intClient < o_ArrayListClients.size(); intClient++) {
            o_ArrayListClients.get(intClient).close();
        }
    }

    /**
     * Add a client to the client kernel
     * 
     * @param p_LiveDBClient client
     */
    private static void addLiveDBClient(LiveDBClient p_LiveDBClient) {
        if (p_LiveDBClient == null)
            return;

        boolean boolAdded = false;

        // Add client
        synchronized (m_SyncLiveDBClients) {
            // Duplicates are ignored. A client that is already registered is neither added again
            // nor announced twice.
            if (m_ArrayListLiveDBClients != null)
                if (!m_ArrayListLiveDBClients.contains(p_LiveDBClient))
                    if (m_ArrayListLiveDBClients.add(p_LiveDBClient)) {
                        boolAdded = true;
                        // The kernel is registered as the client's listener only when the add
                        // succeeded. Client events therefore reach the kernel only for clients it
                        // tracks.
                        p_LiveDBClient.addLiveDBClientListener(m_LiveDBClientKernel);
                    } // if
        } // synchronized

        // Notify listener
        if (boolAdded)
            notifyClientKernelListeners_eventLiveDBClientAdded(p_LiveDBClient);
    }

    /**
     * Remove a client from the client kernel
     * 
     * @param p_LiveDBClient client
     * @return true, client was removed by this call, false error
     */
    private static boolean removeLiveDBClient(LiveDBClient p_LiveDBClient) {
        if (p_LiveDBClient == null)
            return false;

        boolean boolRemoved = false;

        // Remove client
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null) {
                // The return value is true only when this call removed the client. A second
                // removal of the same client returns false and sends no removed event.
                boolRemoved = m_ArrayListLiveDBClients.remove(p_LiveDBClient);

                // The kernel detaches from the client only when the client was actually in the
                // list.
                if (boolRemoved)
                    p_LiveDBClient.removeLiveDBClientListener(m_LiveDBClientKernel);
            } // if
        } // synchronized

        // Notify listener
        if (boolRemoved) {
            // Listeners are notified outside the client list lock. A listener that queries the
            // kernel from this callback therefore does not run while that lock is held.
            notifyClientKernelListeners_eventLiveDBClientRemoved(p_LiveDBClient);
        } // if

        // Notify destruction, if destruct waits for all clients closing
        boolean boolAllClosed = false;

        // Check under the client list lock whether no client is left
        synchronized (m_SyncLiveDBClients) {
            // The empty check takes the lock again, because other threads may have added or
            // removed clients since the removal above.
            if (m_ArrayListLiveDBClients != null) {
                if (m_ArrayListLiveDBClients.size() <= 0)
                    boolAllClosed = true;
            } else
                boolAllClosed = true;
        } // synchronized

        // The wake-up is sent even when this call removed nothing, as long as the list is empty or
        // null. With no destruct waiting, notifyAll has no effect.
        if (boolAllClosed) {
            synchronized (m_SyncDestruct) {
                m_SyncDestruct.notifyAll();
            } // synchronized
        } // if

        return boolRemoved;
    }

    /**
     * Get a client by it's ID
     * 
     * @param p_ClientID client ID
     * @return client or null, if it doesn't exist
     */
    public static LiveDBClient getLiveDBClient(String p_ClientID) {
        if (p_ClientID == null)
            return null;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        // The result stays null when no ID matches or the list is null. On duplicate IDs the first
        // matching client in list order wins.
        LiveDBClient o_LiveDBClient = null;

        // Lock clients list for adding/removing
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null) {
                int intClientSize = m_ArrayListLiveDBClients.size();

                for (int intClient = 0; intClient < intClientSize; intClient++) {
                    o_LiveDBClient = m_ArrayListLiveDBClients.get(intClient);

                    // The call is made on p_ClientID, so a client whose getID returns null simply
                    // does not match.
                    if (p_ClientID.equals(o_LiveDBClient.getID()))
                        break;
                    // The variable is reset after each miss so that only a match is returned once
                    // the loop ends.
                    o_LiveDBClient = null;
                } // for
            } // if
        } // synchronized

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return o_LiveDBClient;
    }

    /**
     * Get the current count of clients registered in the client kernel
     * 
     * @return count of client
     */
    public static int getLiveDBClientsCount() {
        // The method returns 0 both for an empty kernel and when the worker section cannot be
        // entered.
        int intLiveDBClientsCount = 0;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return 0;

        // Lock clients list for adding/removing
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null) {
                intLiveDBClientsCount = m_ArrayListLiveDBClients.size();
            } // if
        } // synchronized

        m_LiveDBCloseSemaphore.leaveWorkerSection();

        return intLiveDBClientsCount;
    }

    /**
     * List all clients in a new list
     * 
     * @return list of client as a new instance
     */
    public static ArrayList<LiveDBClient> getLiveDBClients() {
        // The method never returns null. When the worker section is refused, or the list has been
        // released, the result is an empty list.
        ArrayList<LiveDBClient> o_ArrayListLiveDBClients = new ArrayList<LiveDBClient>();

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return o_ArrayListLiveDBClients;

        // Lock clients list for adding/removing
        synchronized (m_SyncLiveDBClients) {
            if (m_ArrayListLiveDBClients != null) {
                for (int intClient = 0; intClient < m_ArrayListLiveDBClients.size(); intClient++) {
                    // The returned list is a new instance, so callers can change it without
                    // affecting the kernel. The clients in it are the same objects that are
                    // registered.
                    o_ArrayListLiveDBClients.add(m_ArrayListLiveDBClients.get(intClient));
                } // for
            } // if
        } // synchronized

        m_LiveDBCloseSemaphore.leaveWorkerSection();

        return o_ArrayListLiveDBClients;
    }

    /**
     * Set the maximal time which will be waited for the connection setup and closing
     * 
     * @param p_Milliseconds milliseconds to wait for connecting and closing
     */
    public static void setWatchdogConnection_Time(long p_Milliseconds) {
        LiveDBSocketChannelManagement.setWatchdogConnection_Time(p_Milliseconds);
    }

    /**
     * Create a new incoming stream for a client. If the stream is handled internal, the listeners get
     * an error and no stream is created.
     * 
     * @param p_LiveDBClient client
     * @param p_StreamInfo description of the stream, see class for further information
     * @param p_OutputStream output stream of the stream
     * @return stream object or null
     */
    public static LiveDBStream createIncomingStream(LiveDBClient p_LiveDBClient,
            LiveDBMessageStreamInfo p_StreamInfo, OutputStream p_OutputStream) {
        if (p_LiveDBClient == null)
            return null;
        if (p_StreamInfo == null)
            return null;
        if (p_OutputStream == null)
            return null;
        // This check runs before the worker section is entered, so the error reaches listeners
        // even while the kernel is closing.
        if (p_StreamInfo.getInternalHandled()) {
            notifyClientKernelListeners_eventClientError(
                    p_LiveDBClient,
                    new Exception("Stream is handled internal, thers is no need to create an incoming stream"),
                    ERROR_STREAMHANDLEDINTERNAL);
            return null;
        } // if

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return null;

        LiveDBStream o_LiveDBStream;

        // The stream is bound to the client's current socket as returned here.
        o_LiveDBStream = LiveDBStream.createIncomingStream(p_LiveDBClient.getLiveDBSocket(),
                p_StreamInfo, p_OutputStream);

        m_LiveDBCloseSemaphore.leaveWorkerSection();

        return o_LiveDBStream;
    }

    /**
     * Set the message pre code bytes for a message
     * 
     * @param p_MessagePrecode code bytes
     */
    public static void setMessagePrecode(byte[] p_MessagePrecode) {
        LiveDBSocketChannelManagement.setMessagePrecode(p_MessagePrecode);
    }

    /**
     * Get the message pre code bytes for a message
     * 
     * @return message pre code bytes
     */
    public static byte[] getMessagePrecode() {
        return LiveDBSocketChannelManagement.getMessagePrecode();
    }

    /**
     * Set the buffer size for reading on a socket
     * 
     * @param p_ReadBufferSize buffer size in bytes
     */
    public static void setSocketReceiveBufferSize(int p_ReadBufferSize) {
        LiveDBSocketChannelManagement.setSocketReceiveBufferSize(p_ReadBufferSize);
    }

    /**
     * Get the size of the read buffer size configuration
     * 
     * @return read buffer size in bytes
     */
    public static int getSocketReceiveBufferSize() {
        return LiveDBSocketChannelManagement.getSocketReceiveBufferSize();
    }

    /**
     * Set the buffer size for sending on a socket
     * 
     * @param p_SendBufferSize buffer size in bytes, values of 1024 or less are ignored
     */
    public static void setSocketSendBufferSize(int p_SendBufferSize) {
        // Values of 1024 or less are ignored, and the previous setting stays. For example, 1024 is
        // dropped and 1025 is forwarded.
        if (p_SendBufferSize <= 1024)
            return;

        LiveDBSocketChannelManagement.setSocketSendBufferSize(p_SendBufferSize);
    }

    /**
     * Get the buffer size for sending on a socket
     * 
     * @return send buffer size in bytes
     */
    public static int getSocketSendBufferSize() {
        return LiveDBSocketChannelManagement.getSocketSendBufferSize();
    }

    /**
     * Set the time to wait for the handshake between server and client
     * 
     * @param p_Milliseconds milliseconds to wait for the successful client - server connection handshake
     */
    public static void setTimeWaitForHandshake(int p_Milliseconds) {
        // This writes a static field of LiveDBSocket, so the value is shared by all clients in the
        // process rather than set per client.
        LiveDBSocket.TIME_WAITFORHANDSHAKE = p_Milliseconds;
    }

    /**
     * Adds a client kernel listener
     * 
     * @param p_LiveDBClientKernelListener listener instance
     */
    public static void addLiveDBClientKernelListener(LiveDBClientKernelListener p_LiveDBClientKernelListener) {
        if (p_LiveDBClientKernelListener == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        // Store the listener
        synchronized (m_SyncClientKernelListeners) {
            // A listener already in the list is not added again, so it receives each event once.
            // After destruct the list is null and the listener is silently not stored.
            if (m_ClientKernelListeners != null)
                if (!m_ClientKernelListeners.contains(p_LiveDBClientKernelListener))
                    m_ClientKernelListeners.add(p_LiveDBClientKernelListener);
        } // synchronized

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Removes a client kernel listener
     * 
     * @param p_LiveDBClientKernelListener listener instance
     * @return true, successful removed
     */
    public static boolean removeLiveDBClientKernelListener(LiveDBClientKernelListener p_LiveDBClientKernelListener) {
        if (p_LiveDBClientKernelListener == null)
            return false;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return false;

        boolean boolRemoved = false;

        // Lock listeners list for adding/removing
        synchronized (m_SyncClientKernelListeners) {
            if (m_ClientKernelListeners != null) {
                // The result is false both for a listener that was never registered and for any
                // call after destruct.
                boolRemoved = m_ClientKernelListeners.remove(p_LiveDBClientKernelListener);
            } // if
        } // synchronized

        m_LiveDBCloseSemaphore.leaveWorkerSection();
        return boolRemoved;
    }

    /**
     * From LiveDBClientListener, notifies other listeners about the change and afterwards removes the
     * client, if it has the status CONNECTION_CLOSE
     */
    public void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_ConnectionStatus) {
        if (p_LiveDBClient == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        // Listeners see the status before the client is removed. For CONNECTION_CLOSE the order is
        // the status event first, then eventLiveDBClientRemoved.
        notifyClientKernelListeners_eventClientConnectionStatus(p_LiveDBClient, p_ConnectionStatus);

        // Remove real closed clients so they won't be stored in the kernel
        switch (p_ConnectionStatus) {
        // Removing the client while the worker section is held can also wake a destruct that is
        // waiting for the last client.
        case CONNECTION_CLOSE: {
            removeLiveDBClient(p_LiveDBClient);
            break;
        }
        default: {
            break;
        }
        } // switch

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient) {
        if (p_LiveDBClient == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_eventMessageReadUnknown(p_LiveDBClient);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject) {
        if (p_LiveDBClient == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_eventMessageWritten(p_LiveDBClient, p_MessageObject);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark) {
        if (p_LiveDBClient == null)
            return;

        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_eventClientError(p_LiveDBClient, p_Exception, p_Remark);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Notifies all registered client kernel listeners about a connection status
     * 
     * @param p_LiveDBClient LiveDBClient instance
     * @param p_ConnectionStatus connection status
     */
    private static void notifyClientKernelListeners_eventClientConnectionStatus(LiveDBClient p_LiveDBClient,
            int p_ConnectionStatus) {
        Object[] o_Listeners = null;

        // The listener list is copied under the lock, and the callbacks run on the copy outside
        // it. A listener can therefore add or remove listeners from inside a callback. A listener
        // removed during dispatch still receives the current event.
        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        // After destruct the list is null and the method has already returned inside the
        // synchronized block, so no listener is called.
        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                // Null entries in the copy are skipped rather than causing a failure.
                if (o_LiveDBClientKernelListener != null)
                    // Connection status changed
                    o_LiveDBClientKernelListener.eventClientConnectionStatus(p_LiveDBClient, p_ConnectionStatus);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners about an error in the client kernel used by the
     * client
     * 
     * @param p_LiveDBClient LiveDBClient instance
     * @param p_Exception Exception itself
     * @param p_Remark Exception remark
     */
    private static void notifyClientKernelListeners_eventClientError(LiveDBClient p_LiveDBClient,
            Exception p_Exception, String p_Remark) {
        Object[] o_Listeners = null;

        // This uses the same copy-then-dispatch pattern as the connection status notification.
        // Error callbacks run outside the listener lock.
        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Client error
                    o_LiveDBClientKernelListener.eventClientError(p_LiveDBClient, p_Exception, p_Remark);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners about a client event, that a new client was added
     * to the ClientKernel
     * 
     * @param p_LiveDBClient LiveDBClient instance
     */
    private static void notifyClientKernelListeners_eventLiveDBClientAdded(LiveDBClient p_LiveDBClient) {
        Object[] o_Listeners = null;

        // The added event is sent from addLiveDBClient after the client list lock has been
        // released. Listeners can therefore call getLiveDBClients from this callback.
        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Client added to ClientKernel
                    o_LiveDBClientKernelListener.eventLiveDBClientAdded(p_LiveDBClient);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners about a client event, that a client was removed
     * from the ClientKernel
     * 
     * @param p_LiveDBClient LiveDBClient instance
     */
    private static void notifyClientKernelListeners_eventLiveDBClientRemoved(LiveDBClient p_LiveDBClient) {
        Object[] o_Listeners = null;

        // The removed event is sent after the kernel has already detached from the client. At this
        // point the client is no longer in getLiveDBClients.
        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Client removed from ClientKernel
                    o_LiveDBClientKernelListener.eventLiveDBClientRemoved(p_LiveDBClient);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client received an unknown message
     * 
     * @param p_LiveDBClient LiveDBClient instance
     */
    private static void notifyClientKernelListeners_eventMessageReadUnknown(LiveDBClient p_LiveDBClient) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Unknown message read
                    o_LiveDBClientKernelListener.eventClientMessageReadUnknown(p_LiveDBClient);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client wrote a message
     * 
     * @param p_LiveDBClient LiveDBClient instance
     * @param p_MessageObject object with the message data
     */
    private static void notifyClientKernelListeners_eventMessageWritten(LiveDBClient p_LiveDBClient,
            Object p_MessageObject) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Message written
                    o_LiveDBClientKernelListener.eventClientMessageWritten(p_LiveDBClient, p_MessageObject);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners about a message of the client to parse
     * 
     * @param p_LiveDBClient LiveDBClient instance
     * @param p_Message message object
     */
    private static void notifyClientKernelListeners_parseMessage(LiveDBClient p_LiveDBClient,
            Serializable p_Message) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Parse message
                    o_LiveDBClientKernelListener.parseMessage(p_LiveDBClient, p_Message);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client has created a new incoming stream
     * 
     * @param p_Client LiveDBClient instance
     * @param p_IncomingStream stream object
     * @param p_StreamInfo stream info object
     */
    private static void notifyClientKernelListeners_parseMessageIncomingStreamStart(LiveDBClient p_Client,
            LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Start of an incoming stream
                    o_LiveDBClientKernelListener.parseMessageIncomingStreamStart(p_Client, p_IncomingStream,
                            p_StreamInfo);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client has finished an incoming stream
     * 
     * @param p_Client LiveDBClient instance
     * @param p_IncomingStream stream
     * @param p_EndOfStream true, if stream endet normally
     * @param p_Canceled true, if stream was canceled by a listener
     * @param p_Error true, if there was an arror
     * @param p_CancelRemark cancel description
     */
    private static void notifyClientKernelListeners_parseMessageIncomingStreamEnd(LiveDBClient p_Client,
            LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error,
            String p_CancelRemark) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // End of an incoming stream
                    o_LiveDBClientKernelListener.parseMessageIncomingStreamEnd(p_Client, p_IncomingStream,
                            p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if an incoming stream got some new data
     * 
     * @param p_Client LiveDBClient instance
     * @param p_IncomingStream stream object
     * @param p_ReceivedBytes number of received bytes
     */
    private static void notifyClientKernelListeners_parseMessageIncomingStreamPackage(LiveDBClient p_Client,
            LiveDBStream p_IncomingStream, long p_ReceivedBytes) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Incoming stream data
                    o_LiveDBClientKernelListener.parseMessageIncomingStreamPackage(p_Client, p_IncomingStream,
                            p_ReceivedBytes);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client has created a new outgoing stream
     * 
     * @param p_Client LiveDBClient instance
     * @param p_OutgoingStream stream object
     * @param p_StreamInfo stream info object
     */
    private static void notifyClientKernelListeners_parseMessageOutgoingStreamStart(LiveDBClient p_Client,
            LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Start of an outgoing stream
                    o_LiveDBClientKernelListener.parseMessageOutgoingStreamStart(p_Client, p_OutgoingStream,
                            p_StreamInfo);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if the client has finished an outgoing stream
     * 
     * @param p_Client LiveDBClient instance
     * @param p_OutgoingStream stream
     * @param p_EndOfStream true, if stream endet normally
     * @param p_Canceled true, if stream was canceled by a listener
     * @param p_Error true, if there was an arror
     * @param p_CancelRemark cancel description
     */
    private static void notifyClientKernelListeners_parseMessageOutgoingStreamEnd(LiveDBClient p_Client,
            LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error,
            String p_CancelRemark) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // End of an outgoing stream
                    o_LiveDBClientKernelListener.parseMessageOutgoingStreamEnd(p_Client, p_OutgoingStream,
                            p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
            } // for
        } // if
    }

    /**
     * Notifies all registered client kernel listeners if an outgoing stream has been confirmed with the
     * received bytes
     * 
     * @param p_Client LiveDBClient instance
     * @param p_OutgoingStream stream object
     * @param p_ReceivedBytes number of received bytes
     */
    private static void notifyClientKernelListeners_parseMessageOutgoingStreamConfirmed(LiveDBClient p_Client,
            LiveDBStream p_OutgoingStream, long p_ReceivedBytes) {
        Object[] o_Listeners = null;

        synchronized (m_SyncClientKernelListeners) {
            // Skip, if there is no registered listener
            if (m_ClientKernelListeners == null)
                return;

            // add all listeners and check the listener
            o_Listeners = m_ClientKernelListeners.toArray();
        } // synchronized

        if (o_Listeners != null) {
            int intListenerSize = o_Listeners.length;
            for (int intListener = 0; intListener < intListenerSize; intListener++) {
                LiveDBClientKernelListener o_LiveDBClientKernelListener = (LiveDBClientKernelListener) o_Listeners[intListener];
                if (o_LiveDBClientKernelListener != null)
                    // Confirmed outgoing stream data
                    o_LiveDBClientKernelListener.parseMessageOutgoingStreamConfirmed(p_Client, p_OutgoingStream,
                            p_ReceivedBytes);
            } // for
        } // if
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessage(LiveDBClient p_Client, Serializable p_Message) {
        // Unlike the other client events, this method does not check the client for null. A null
        // client is passed on to the listeners as it is.
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessage(p_Client, p_Message);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream,
            LiveDBMessageStreamInfo p_StreamInfo) {
        // Stream events are forwarded only while the worker section can be entered. Once the close
        // section is held they are dropped.
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageIncomingStreamStart(p_LiveDBClient, p_IncomingStream,
                p_StreamInfo);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream,
            boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageIncomingStreamEnd(p_LiveDBClient, p_IncomingStream,
                p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream,
            long p_ReceivedBytes) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageIncomingStreamPackage(p_LiveDBClient, p_IncomingStream,
                p_ReceivedBytes);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream,
            LiveDBMessageStreamInfo p_StreamInfo) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageOutgoingStreamStart(p_LiveDBClient, p_OutgoingStream,
                p_StreamInfo);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream,
            boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageOutgoingStreamEnd(p_LiveDBClient, p_OutgoingStream,
                p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * From LiveDBClientListener
     */
    public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream,
            long p_ReceivedBytes) {
        if (!m_LiveDBCloseSemaphore.enterWorkerSection())
            return;

        notifyClientKernelListeners_parseMessageOutgoingStreamConfirmed(p_LiveDBClient, p_OutgoingStream,
                p_ReceivedBytes);

        m_LiveDBCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Get the currently free memory
     * 
     * @return memory in bytes
     */
    public static long getFreeMemory() {
        return LiveDBSocketChannelManagement.getFreeMemory();
    }

    /**
     * Get the currently maximal possible memory
     * 
     * @return memory in bytes
     */
    public static long getMaximalMemory() {
        return LiveDBSocketChannelManagement.getMaximalMemory();
    }

    /**
     * Get the currently total possible memory
     * 
     * @return memory in bytes
     */
    public static long getTotalMemory() {
        return LiveDBSocketChannelManagement.getTotalMemory();
    }

    /**
     * Set the ratio with double value which calculates if the garbage collection will be called after
     * freeing buffers
     * 
     * @param p_Ratio ratio of the memory usage
     */
    public static void setGarbageCollectionRatio(double p_Ratio) {
        // destruct requests a garbage collection only when this ratio is greater than 0.0.
        LiveDBSocketChannelManagement.setGarbageCollectionRatio(p_Ratio);
    }

    /**
     * Check for calling the garbage collection
     * 
     * @return true, if the garbage collection will called
     */
    public static boolean checkGarbageCollection() {
        // The decision is delegated to the socket channel management, which holds the ratio set
        // through setGarbageCollectionRatio.
        return LiveDBSocketChannelManagement.checkGarbageCollection();
    }
} // LiveDBClientKernel
