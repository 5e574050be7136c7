/*
 * Serves all channels of the process, the listening server channel and every client socket, on one
 * selector thread. The first registerChannel starts that thread together with a LiveDBAdminThread.
 * Other threads never touch the selector directly: they queue Runnables in m_SelectorTasks and
 * call wakeup, and the loop runs that work before each select. destruct sets m_Selector to null,
 * which ends the running loop; the next registerChannel then starts fresh threads. m_Sync guards
 * the selector, the socket list and the server fields, while the listener and verbosed-IP lists
 * each lock on themselves, and listeners are always called on a snapshot array.
 */
package SocketManagementPackage;

import ServerPackage.LiveDBSocketServerListener;

import SocketMessagePackage.LiveDBConnectionDescription;

import SocketPackage.LiveDBSocket;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.Channel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serves every channel of the JVM, server and client side alike, on one selector thread, and runs
 * the close work of the clients on one LiveDBAdminThread. Both start on first use and end in
 * destruct. It also holds the listening server, its listeners and the settings all sockets share.
 */
public class LiveDBSocketChannelManagement {
    //
    // Attributes
    //
    /**
     * The close types of the server kernel.
     */
    private static final int CLOSESERVER_SUDDENLY = 1;
    private static final int CLOSESERVER_WAITFORCLIENTS = 2;
    /**
     * CANCEL has an effect only while a WAITFORCLIENTS close has the status at 9.
     * actionCloseServer ignores any close type other than these three.
     */
    private static final int CLOSESERVER_CANCEL = 9;

    /**
     * Guards m_Selector, m_LiveDBAdminThread, m_LiveDBSockets, m_ServerSocketChannel,
     * m_ServerConnectionDescription and m_ServerConnectionStatus.
     */
    private static final Object m_Sync = new Object();
    /**
     * Volatile, so wakeup and the selector loop can read it without m_Sync. Each loop compares its
     * own selector with this field every turn, so setting it to null or to a newer selector ends
     * the old loop.
     */
    private static volatile Selector m_Selector;
    /**
     * Created together with the selector in registerChannel and ended in destruct;
     * getLiveDBAdminThread returns null in between.
     */
    private static LiveDBAdminThread m_LiveDBAdminThread;
    /**
     * Work for the selector thread, such as registering channels.
     */
    private static ConcurrentLinkedQueue<Runnable> m_SelectorTasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Sockets whose channel was handed to registerChannel. The watchdog pass walks this list and
     * announced sockets are counted from it. Entries leave only through finishCloseLiveDBSocket,
     * and the contains check keeps a re-registered socket from being listed twice.
     */
    private static ArrayList<LiveDBSocket> m_LiveDBSockets = new ArrayList<LiveDBSocket>();

    private static ServerSocketChannel m_ServerSocketChannel;
    private static LiveDBConnectionDescription m_ServerConnectionDescription;
    /**
     * Set to 1 before binding, 2 once listening, 6 when binding fails, 9 while a WAITFORCLIENTS
     * close waits, and 0 when closed. verifyClient admits clients only at 2.
     */
    private static int m_ServerConnectionStatus = 0;
    private static ArrayList<LiveDBSocketServerListener> m_LiveDBSocketServerListeners = new ArrayList<LiveDBSocketServerListener>();
    private static ArrayList<String> m_VerbosedClientIPs = new ArrayList<String>();
    /**
     * Volatile, so interpretRareBytes reads a single reference without locking and always sees the
     * latest loaded interpreter.
     */
    private static volatile LiveDBRareByteInterpreter m_LiveDBRareByteInterpreter;

    /**
     * Default precode. setMessagePrecode replaces the whole array rather than changing bytes in
     * place, and both the setter and the getter copy.
     */
    private static volatile byte[] m_MessagePrecode = { 'L', 'D', 'B', 1 };
    /**
     * configureSocketChannel applies the buffer sizes to each new channel only; changing them
     * later leaves already-open channels as they are.
     */
    private static volatile int m_SocketReceiveBufferSize = 65536;
    private static volatile int m_SocketSendBufferSize = 65536;
    private static volatile long m_WatchdogConnection_Time = 10000;
    private static volatile long m_WatchdogConnectionLost_Time = 0;
    /**
     * A ratio of 0.0 or less turns checkGarbageCollection off.
     */
    private static volatile double m_GarbageCollectionRatio = 0.0;

    //
    // Threads
    //
    /**
     * @return the admin thread, or null while the threads are not running
     */
    public static LiveDBAdminThread getLiveDBAdminThread() {
        synchronized (m_Sync) {
            return m_LiveDBAdminThread;
        } // synchronized
    }

    /**
     * Registers a channel at the selector thread, starting the threads when they are not running.
     * 
     * @param p_Channel the channel
     * @param p_Operations the interest operations
     * @param p_LiveDBSocket the socket of the channel, or null for the server channel
     */
    public static void registerChannel(final SelectableChannel p_Channel, final int p_Operations,
            final LiveDBSocket p_LiveDBSocket) throws IOException {
        final Selector o_Selector;
        // Under m_Sync, two threads that both see a null selector cannot start two loops.
        synchronized (m_Sync) {
            if (m_Selector == null) {
                final Selector o_NewSelector = Selector.open();
                m_Selector = o_NewSelector;
                Thread o_Thread = new Thread(new Runnable() {
                    public void run() {
                        // The thread receives o_NewSelector rather than reading the field, so it
                        // can detect that destruct replaced or cleared m_Selector.
                        runSelector(o_NewSelector);
                    }
                }, "LiveDBSelector");
                // Both threads are daemons, so they do not keep the JVM alive after main returns.
                o_Thread.setDaemon(true);
                o_Thread.start();
                m_LiveDBAdminThread = new LiveDBAdminThread();
            } // if
            o_Selector = m_Selector;
            // The socket is listed right away, before its registration task has run on the
            // selector thread.
            if (p_LiveDBSocket != null && !m_LiveDBSockets.contains(p_LiveDBSocket))
                m_LiveDBSockets.add(p_LiveDBSocket);
        } // synchronized

        // Channel.register blocks while another thread sits in select on the same selector.
        // Queuing the registration for the selector thread, then waking it, avoids that wait.
        m_SelectorTasks.add(new Runnable() {
            public void run() {
                try {
                    p_Channel.register(o_Selector, p_Operations, p_LiveDBSocket);
                } catch (Exception o_Exception) {
                    // A failed registration of a client channel goes to handleBroken. For the
                    // server channel (null socket) the failure is dropped.
                    if (p_LiveDBSocket != null)
                        p_LiveDBSocket.handleBroken((SocketChannel) p_Channel, o_Exception);
                }
            }
        });
        wakeup();
    }

    /**
     * Wakes the selector thread up, i.e. because there is something new to write.
     */
    public static void wakeup() {
        // The field is copied to a local first because destruct can set it to null between the
        // check and the call.
        Selector o_Selector = m_Selector;
        if (o_Selector != null)
            o_Selector.wakeup();
    }

    private static void runSelector(Selector p_Selector) {
        long longWatchdogTime = 0;
        while (p_Selector == m_Selector) {
            Runnable o_Runnable;
            // Queued tasks run first, so channels registered this turn are already in keys() when
            // their interest operations are recomputed.
            while ((o_Runnable = m_SelectorTasks.poll()) != null)
                o_Runnable.run();

            // Interest operations are rebuilt every turn: OP_READ, plus OP_WRITE only while the
            // socket wantsWrite, so select does not keep returning for writable sockets that have
            // nothing to send. Keys without a socket, and channels not yet connected, keep the
            // operations they were registered with.
            for (SelectionKey o_SelectionKey : p_Selector.keys()) {
                try {
                    if (o_SelectionKey.attachment() != null && ((SocketChannel) o_SelectionKey.channel()).isConnected())
                        o_SelectionKey.interestOps(SelectionKey.OP_READ
                                | (((LiveDBSocket) o_SelectionKey.attachment()).wantsWrite() ? SelectionKey.OP_WRITE : 0));
                } catch (Exception o_Exception) {
                    // a key cancelled meanwhile
                }
            } // for

            try {
                // The 100 ms timeout lets the watchdog and a loop ended by destruct make progress
                // even when nobody calls wakeup.
                p_Selector.select(100);
            } catch (IOException o_IOException) {
                // A failing select ends the loop, which falls through to closing every channel of
                // this selector.
                break;
            }

            for (SelectionKey o_SelectionKey : p_Selector.selectedKeys())
                handleSelectionKey(o_SelectionKey);
            // The selector only ever adds to the selected set, so without this clear, keys already
            // handled would be handled again next turn.
            p_Selector.selectedKeys().clear();

            // Milliseconds come from nanoTime, which is unaffected by clock changes. The watchdog
            // pass runs at most once per 100 ms, and an exception from one socket does not skip
            // the others.
            long longTime = System.nanoTime() / 1000000;
            if (longTime - longWatchdogTime >= 100) {
                longWatchdogTime = longTime;
                for (LiveDBSocket o_LiveDBSocket : getLiveDBSockets()) {
                    try {
                        o_LiveDBSocket.checkWatchdog(longTime);
                    } catch (Exception o_Exception) {
                    }
                } // for
            } // if
        } // while

        // Runs on the ending loop's thread, so every channel still registered with this old
        // selector is closed, followed by the selector itself.
        try {
            for (SelectionKey o_SelectionKey : p_Selector.keys())
                o_SelectionKey.channel().close();
            p_Selector.close();
        } catch (IOException o_IOException) {
        }
    }

    private static void handleSelectionKey(SelectionKey p_SelectionKey) {
        LiveDBSocket o_LiveDBSocket = (LiveDBSocket) p_SelectionKey.attachment();
        // Only the server channel is registered without a socket, and only with OP_ACCEPT.
        if (o_LiveDBSocket == null) {
            acceptClient((ServerSocketChannel) p_SelectionKey.channel());
            return;
        } // if

        SocketChannel o_SocketChannel = (SocketChannel) p_SelectionKey.channel();
        try {
            // A pending connect is handled alone in that turn. Otherwise a read and a write may
            // both happen in the same turn.
            if (p_SelectionKey.isConnectable())
                o_LiveDBSocket.handleConnect(o_SocketChannel);
            else {
                if (p_SelectionKey.isReadable())
                    o_LiveDBSocket.handleRead(o_SocketChannel);
                // handleRead may cancel the key; isWritable on a cancelled key would throw
                // CancelledKeyException, which isValid guards against.
                if (p_SelectionKey.isValid() && p_SelectionKey.isWritable())
                    o_LiveDBSocket.handleWrite(o_SocketChannel);
            } // if
        } catch (Exception o_Exception) {
            // Any exception from the handlers is passed to the socket's handleBroken, and the
            // selector loop keeps running.
            o_LiveDBSocket.handleBroken(o_SocketChannel, o_Exception);
        }
    }

    private static ArrayList<LiveDBSocket> getLiveDBSockets() {
        synchronized (m_Sync) {
            // Returns a copy, so callers can iterate while sockets are added or removed.
            return new ArrayList<LiveDBSocket>(m_LiveDBSockets);
        } // synchronized
    }

    /**
     * Closes every channel and ends both threads; a later action starts them again.
     */
    public static void destruct() {
        Selector o_Selector;
        LiveDBAdminThread o_LiveDBAdminThread;
        synchronized (m_Sync) {
            // Both fields are swapped out under the lock. The old loop notices its selector is no
            // longer current at the end of its turn.
            o_Selector = m_Selector;
            m_Selector = null;
            o_LiveDBAdminThread = m_LiveDBAdminThread;
            m_LiveDBAdminThread = null;
        } // synchronized

        // Status 0 is reported only when a server channel was actually open.
        if (closeServerSocketChannel())
            setServerConnectionStatus(0);
        for (LiveDBSocket o_LiveDBSocket : getLiveDBSockets())
            finishCloseLiveDBSocket(o_LiveDBSocket);

        // The wakeup makes the old loop exit without waiting out its 100 ms select.
        if (o_Selector != null)
            o_Selector.wakeup();
        // end lets the admin thread finish the Runnables already queued before it stops.
        if (o_LiveDBAdminThread != null)
            o_LiveDBAdminThread.end();
    }

    //
    // Client sockets
    //
    /**
     * Applies the buffer sizes to a new channel.
     */
    public static void configureSocketChannel(SocketChannel p_SocketChannel) throws IOException {
        // The options are set before the channel is registered, so they apply from its first read
        // or write.
        p_SocketChannel.setOption(StandardSocketOptions.SO_RCVBUF, m_SocketReceiveBufferSize);
        p_SocketChannel.setOption(StandardSocketOptions.SO_SNDBUF, m_SocketSendBufferSize);
        p_SocketChannel.setOption(StandardSocketOptions.TCP_NODELAY, true);
    }

    /**
     * Closes a channel; a failure to close is ignored.
     * 
     * @param p_Channel the channel, or null
     */
    public static void closeQuietly(Channel p_Channel) {
        try {
            if (p_Channel != null)
                p_Channel.close();
        } catch (IOException o_IOException) {
        }
    }

    public static void actionConnectLiveDBSocket(LiveDBSocket p_LiveDBSocket) {
        if (p_LiveDBSocket == null || p_LiveDBSocket.getLiveDBConnectionDescription() == null)
            return;
        p_LiveDBSocket.connect(p_LiveDBSocket.getLiveDBConnectionDescription().getClientLocalPort());
    }

    /**
     * Closes a socket: a connected one gracefully with a goodbye, which its listener finishes once
     * written; any other at once.
     * 
     * @param p_LiveDBSocket the socket
     */
    public static void actionCloseLiveDBSocket(LiveDBSocket p_LiveDBSocket) {
        if (p_LiveDBSocket == null)
            return;
        // When beginClose returns false, no graceful close is under way, so the socket is finished
        // at once.
        if (!p_LiveDBSocket.beginClose())
            finishCloseLiveDBSocket(p_LiveDBSocket);
    }

    /**
     * Finishes a socket for good; a server-side socket that was added is reported removed.
     * 
     * @param p_LiveDBSocket the socket
     */
    public static void finishCloseLiveDBSocket(LiveDBSocket p_LiveDBSocket) {
        // Only a socket whose finish returns true is removed from the list and reported.
        if (p_LiveDBSocket == null || !p_LiveDBSocket.finish())
            return;

        synchronized (m_Sync) {
            m_LiveDBSockets.remove(p_LiveDBSocket);
        } // synchronized
        // The removed event is sent only for sockets that announceLiveDBSocket reported as added.
        if (p_LiveDBSocket.isAnnounced()) {
            for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
                o_Listener.eventServerLiveDBSocketRemoved(p_LiveDBSocket);
        } // if

        // The finished socket may have been the last client that a waiting WAITFORCLIENTS close
        // was holding out for.
        closeServerWithoutClients();
        checkGarbageCollection();
    }

    //
    // Server
    //
    /**
     * Listens at the description's local URL (null: all addresses) and port.
     * 
     * @param p_LiveDBConnectionDescription the server-side connection description
     */
    public static void actionConnectServer(LiveDBConnectionDescription p_LiveDBConnectionDescription) {
        if (p_LiveDBConnectionDescription == null)
            return;

        // Status 1 is reported before binding. After that comes either 2 once the channel is
        // registered, or 6 on any IOException.
        setServerConnectionStatus(1);
        ServerSocketChannel o_ServerSocketChannel = null;
        try {
            o_ServerSocketChannel = ServerSocketChannel.open();
            o_ServerSocketChannel.configureBlocking(false);
            // A null server URL binds the port on the wildcard address.
            o_ServerSocketChannel.bind((p_LiveDBConnectionDescription.getServerURL() == null)
                    ? new InetSocketAddress(p_LiveDBConnectionDescription.getServerPort())
                    : new InetSocketAddress(p_LiveDBConnectionDescription.getServerURL(), p_LiveDBConnectionDescription.getServerPort()));
            // The channel and description are stored before registration, so
            // getServerConnectionDescription returns them as soon as the server listens.
            synchronized (m_Sync) {
                m_ServerSocketChannel = o_ServerSocketChannel;
                m_ServerConnectionDescription = p_LiveDBConnectionDescription;
            } // synchronized
            registerChannel(o_ServerSocketChannel, SelectionKey.OP_ACCEPT, null);
        } catch (IOException o_IOException) {
            closeQuietly(o_ServerSocketChannel);
            setServerConnectionStatus(6);
            for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
                o_Listener.eventServerError(o_IOException, "The server cannot listen at "
                        + p_LiveDBConnectionDescription.getServerURL() + ":" + p_LiveDBConnectionDescription.getServerPort());
            return;
        }
        setServerConnectionStatus(2);
    }

    private static void acceptClient(ServerSocketChannel p_ServerSocketChannel) {
        SocketChannel o_SocketChannel = null;
        try {
            // A non-blocking accept returns null when no connection is pending, for example after
            // another select already took it.
            o_SocketChannel = p_ServerSocketChannel.accept();
            if (o_SocketChannel == null)
                return;
            o_SocketChannel.configureBlocking(false);
            configureSocketChannel(o_SocketChannel);
            // The new channel is registered for reading with a fresh LiveDBSocket attached, which
            // is what handleSelectionKey dispatches on.
            registerChannel(o_SocketChannel, SelectionKey.OP_READ, new LiveDBSocket(o_SocketChannel));
        } catch (IOException o_IOException) {
            // If setting up the accepted channel fails, it is closed and no socket is created.
            closeQuietly(o_SocketChannel);
        }
    }

    public static LiveDBConnectionDescription getServerConnectionDescription() {
        synchronized (m_Sync) {
            return m_ServerConnectionDescription;
        } // synchronized
    }

    /**
     * Asks every server listener whether a new client may connect; none may while the server
     * closes.
     * 
     * @return true if the client is admitted
     */
    public static boolean verifyClient(LiveDBSocket p_LiveDBSocket, LiveDBConnectionDescription p_LiveDBConnectionDescription) {
        synchronized (m_Sync) {
            // Outside status 2, for instance while a WAITFORCLIENTS close waits at 9, every new
            // client is refused without asking any listener.
            if (m_ServerConnectionStatus != 2)
                return false;
        } // synchronized
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners()) {
            // The license is asked for only after the version passes, and the first refusal ends
            // the check. With no listeners, every client is admitted.
            if (!o_Listener.verifyClientSoftwareVersion(p_LiveDBSocket, p_LiveDBConnectionDescription.getClientVersion(), p_LiveDBConnectionDescription)
                    || !o_Listener.verifyClientLicense(p_LiveDBSocket, p_LiveDBConnectionDescription.getClientLicense(), p_LiveDBConnectionDescription))
                return false;
        } // for
        return true;
    }

    /**
     * Reports an admitted client socket to the server listeners.
     */
    public static void announceLiveDBSocket(LiveDBSocket p_LiveDBSocket) {
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
            o_Listener.eventServerLiveDBSocketAdded(p_LiveDBSocket);
    }

    private static int getAnnouncedLiveDBSocketsCount() {
        int intCount = 0;
        for (LiveDBSocket o_LiveDBSocket : getLiveDBSockets())
            if (o_LiveDBSocket.isAnnounced())
                intCount++;
        return intCount;
    }

    /**
     * Closes the server: SUDDENLY and WAITFORCLIENTS when every server listener agrees, CANCEL
     * takes a close that waits for the clients back.
     * 
     * @param p_LiveDBSocket the socket of the requesting client, or null
     * @param p_CloseType the close type of the server kernel
     */
    public static void actionCloseServer(LiveDBSocket p_LiveDBSocket, int p_CloseType) {
        synchronized (m_Sync) {
            if (m_ServerSocketChannel == null)
                return;
        } // synchronized

        // CANCEL moves status 9 back to 2 without asking any listener; at any other status it does
        // nothing.
        if (p_CloseType == CLOSESERVER_CANCEL) {
            synchronized (m_Sync) {
                if (m_ServerConnectionStatus != 9)
                    return;
            } // synchronized
            setServerConnectionStatus(2);
            return;
        } // if
        if (p_CloseType != CLOSESERVER_SUDDENLY && p_CloseType != CLOSESERVER_WAITFORCLIENTS)
            return;

        // A single refusing listener stops the close; with no listeners the close goes ahead.
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
            if (!o_Listener.verifyCloseServer(p_LiveDBSocket, p_CloseType))
                return;

        if (p_CloseType == CLOSESERVER_WAITFORCLIENTS) {
            // Status 9 makes verifyClient refuse new clients. The server closes now if no
            // announced client is left; otherwise the last finishCloseLiveDBSocket closes it.
            setServerConnectionStatus(9);
            closeServerWithoutClients();
            return;
        } // if

        // Status 0 is set at once but reported only after the server-side sockets are finished, so
        // their removed events come before the status event.
        synchronized (m_Sync) {
            m_ServerConnectionStatus = 0;
        } // synchronized
        closeServerSocketChannel();
        // Only server-side sockets are finished; client sockets of this process stay open.
        for (LiveDBSocket o_LiveDBSocket : getLiveDBSockets())
            if (o_LiveDBSocket.isServerSide())
                finishCloseLiveDBSocket(o_LiveDBSocket);
        notifyServerConnectionStatus(0);
    }

    /**
     * Closes a server that waits for its clients once none is left.
     */
    private static void closeServerWithoutClients() {
        synchronized (m_Sync) {
            // The count is taken while m_Sync is held, and it is reentrant for getLiveDBSockets.
            // That makes the check and the switch to 0 one step, so two sockets finishing together
            // cannot both close the server.
            if (m_ServerConnectionStatus != 9 || getAnnouncedLiveDBSocketsCount() > 0)
                return;
            m_ServerConnectionStatus = 0;
        } // synchronized
        closeServerSocketChannel();
        notifyServerConnectionStatus(0);
    }

    /**
     * @return true if a server channel was open
     */
    private static boolean closeServerSocketChannel() {
        ServerSocketChannel o_ServerSocketChannel;
        synchronized (m_Sync) {
            // The field is cleared under the lock, so only one caller gets the channel to close.
            o_ServerSocketChannel = m_ServerSocketChannel;
            m_ServerSocketChannel = null;
        } // synchronized
        if (o_ServerSocketChannel == null)
            return false;
        closeQuietly(o_ServerSocketChannel);
        return true;
    }

    private static void setServerConnectionStatus(int p_ConnectionStatus) {
        synchronized (m_Sync) {
            m_ServerConnectionStatus = p_ConnectionStatus;
        } // synchronized
        // Listeners are notified after the lock is released.
        notifyServerConnectionStatus(p_ConnectionStatus);
    }

    private static void notifyServerConnectionStatus(int p_ConnectionStatus) {
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
            o_Listener.eventServerConnectionStatus(p_ConnectionStatus);
    }

    public static String getServerHostName() {
        try {
            // Returns null when the lookup fails, since UnknownHostException is an IOException.
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException o_IOException) {
            return null;
        }
    }

    //
    // Server listeners
    //
    public static void addLiveDBSocketServerListener(LiveDBSocketServerListener p_LiveDBSocketServerListener) {
        synchronized (m_LiveDBSocketServerListeners) {
            // Null and duplicate listeners are ignored.
            if (p_LiveDBSocketServerListener != null && !m_LiveDBSocketServerListeners.contains(p_LiveDBSocketServerListener))
                m_LiveDBSocketServerListeners.add(p_LiveDBSocketServerListener);
        } // synchronized
    }

    public static void removeLiveDBSocketServerListener(LiveDBSocketServerListener p_LiveDBSocketServerListener) {
        synchronized (m_LiveDBSocketServerListeners) {
            m_LiveDBSocketServerListeners.remove(p_LiveDBSocketServerListener);
        } // synchronized
    }

    private static LiveDBSocketServerListener[] getLiveDBSocketServerListeners() {
        synchronized (m_LiveDBSocketServerListeners) {
            return m_LiveDBSocketServerListeners.toArray(new LiveDBSocketServerListener[0]);
        } // synchronized
    }

    //
    // Verbosed client IPs
    //
    public static void addVerbosedClientIP(String p_ClientIP) {
        synchronized (m_VerbosedClientIPs) {
            // A null or duplicate IP is ignored and raises no event.
            if (p_ClientIP == null || m_VerbosedClientIPs.contains(p_ClientIP))
                return;
            m_VerbosedClientIPs.add(p_ClientIP);
        } // synchronized
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
            o_Listener.eventServerVerbosedClientIP(p_ClientIP, true);
    }

    public static void removeVerbosedClientIP(String p_ClientIP) {
        synchronized (m_VerbosedClientIPs) {
            // The event is sent only when the IP was actually in the list.
            if (!m_VerbosedClientIPs.remove(p_ClientIP))
                return;
        } // synchronized
        for (LiveDBSocketServerListener o_Listener : getLiveDBSocketServerListeners())
            o_Listener.eventServerVerbosedClientIP(p_ClientIP, false);
    }

    public static void clearVerbosedClientIPs() {
        String[] o_ClientIPs;
        synchronized (m_VerbosedClientIPs) {
            // The IPs are copied first, then removed one by one, so each raises its own event
            // outside the lock.
            o_ClientIPs = m_VerbosedClientIPs.toArray(new String[0]);
        } // synchronized
        for (String stringClientIP : o_ClientIPs)
            removeVerbosedClientIP(stringClientIP);
    }

    public static int getVerbosedClientIPsCount() {
        synchronized (m_VerbosedClientIPs) {
            return m_VerbosedClientIPs.size();
        } // synchronized
    }

    public static String getVerbosedClientIP(int p_Index) {
        synchronized (m_VerbosedClientIPs) {
            return (p_Index >= 0 && p_Index < m_VerbosedClientIPs.size()) ? m_VerbosedClientIPs.get(p_Index) : null;
        } // synchronized
    }

    public static boolean isVerbosedClientIP(String p_ClientIP) {
        synchronized (m_VerbosedClientIPs) {
            return p_ClientIP != null && m_VerbosedClientIPs.contains(p_ClientIP);
        } // synchronized
    }

    //
    // Rare bytes
    //
    /**
     * Loads the interpreter of bytes that arrive without the precode from a jar.
     * 
     * @param p_JarPathName the path of the jar file
     * @param p_ClassName the class, which must implement LiveDBRareByteInterpreter
     * @return true if it was loaded
     */
    public static boolean loadRareByteInterpreter(String p_JarPathName, String p_ClassName) {
        if (p_JarPathName == null || p_ClassName == null || !new File(p_JarPathName).isFile())
            return false;
        try {
            // The parent loader is this class's loader, so the jar's class resolves
            // LiveDBRareByteInterpreter to the same interface and the instanceof check can
            // succeed.
            URLClassLoader o_URLClassLoader = new URLClassLoader(new URL[] { new File(p_JarPathName).toURI().toURL() },
                    LiveDBSocketChannelManagement.class.getClassLoader());
            // The class needs an accessible no-argument constructor. Any failure while loading or
            // instantiating it returns false.
            Object o_Interpreter = o_URLClassLoader.loadClass(p_ClassName).getDeclaredConstructor().newInstance();
            if (!(o_Interpreter instanceof LiveDBRareByteInterpreter))
                return false;
            // A successful load replaces any earlier interpreter.
            m_LiveDBRareByteInterpreter = (LiveDBRareByteInterpreter) o_Interpreter;
            return true;
        } catch (Exception o_Exception) {
            return false;
        }
    }

    /**
     * @return the message the interpreter makes of the bytes, or null
     */
    public static Serializable interpretRareBytes(byte[] p_RareBytes) {
        LiveDBRareByteInterpreter o_LiveDBRareByteInterpreter = m_LiveDBRareByteInterpreter;
        return (o_LiveDBRareByteInterpreter == null) ? null : o_LiveDBRareByteInterpreter.interpretRareBytes(p_RareBytes);
    }

    //
    // Settings
    //
    public static void setMessagePrecode(byte[] p_MessagePrecode) {
        // Null becomes an empty array. The clone keeps later changes to the caller's array from
        // reaching the precode in use.
        m_MessagePrecode = (p_MessagePrecode == null) ? new byte[0] : p_MessagePrecode.clone();
    }

    public static byte[] getMessagePrecode() {
        return m_MessagePrecode.clone();
    }

    public static void setSocketReceiveBufferSize(int p_SocketReceiveBufferSize) {
        m_SocketReceiveBufferSize = p_SocketReceiveBufferSize;
    }

    public static int getSocketReceiveBufferSize() {
        return m_SocketReceiveBufferSize;
    }

    public static void setSocketSendBufferSize(int p_SocketSendBufferSize) {
        m_SocketSendBufferSize = p_SocketSendBufferSize;
    }

    public static int getSocketSendBufferSize() {
        return m_SocketSendBufferSize;
    }

    public static void setWatchdogConnection_Time(long p_Milliseconds) {
        m_WatchdogConnection_Time = p_Milliseconds;
    }

    public static long getWatchdogConnection_Time() {
        return m_WatchdogConnection_Time;
    }

    public static void setWatchdogConnectionLost_Time(long p_Milliseconds) {
        m_WatchdogConnectionLost_Time = p_Milliseconds;
    }

    public static long getWatchdogConnectionLost_Time() {
        return m_WatchdogConnectionLost_Time;
    }

    //
    // Memory
    //
    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getMaximalMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static void setGarbageCollectionRatio(double p_Ratio) {
        m_GarbageCollectionRatio = p_Ratio;
    }

    public static double getGarbageCollectionRatio() {
        return m_GarbageCollectionRatio;
    }

    /**
     * Runs the garbage collection when more than the set ratio of the maximal memory is used.
     * 
     * @return true if it ran
     */
    public static boolean checkGarbageCollection() {
        double doubleRatio = m_GarbageCollectionRatio;
        // Used memory is total minus free, divided by the maximum. Example: ratio 0.8, maximum
        // 1000 MB, total 900 MB, free 50 MB gives 850 / 1000 = 0.85 > 0.8, so System.gc runs; at
        // 0.8 or below, or with a ratio of 0 or less, nothing runs.
        if (doubleRatio <= 0.0 || (double) (getTotalMemory() - getFreeMemory()) / getMaximalMemory() <= doubleRatio)
            return false;
        System.gc();
        return true;
    }
}
