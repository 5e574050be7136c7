package ServerPackage;

import SocketMessagePackage.LiveDBConnectionDescription;

import SocketPackage.LiveDBSocket;

//
// Listener::Socket::Server
//

/**
 * What the transport asks and tells the server: admission of new clients, closing the server, its
 * status and its client sockets.
 */
public interface LiveDBSocketServerListener {
    //
    // Security related verifications to check
    //
    boolean verifyClientSoftwareVersion(LiveDBSocket p_LiveDBSocket, String p_ClientSoftwareVersion, LiveDBConnectionDescription p_LiveDBConnectionDescription);
    boolean verifyClientLicense(LiveDBSocket p_LiveDBSocket, String p_ClientLicense, LiveDBConnectionDescription p_LiveDBConnectionDescription);
    /**
     * Asked before the server closes: the socket of the requesting client or null, and the close
     * type.
     */
    boolean verifyCloseServer(LiveDBSocket p_LiveDBSocket, int p_CloseType);

    //
    // Server events
    //
    void eventServerConnectionStatus(int p_ConnectionStatus);
    void eventServerError(Exception p_Exception, String p_Remark);
    void eventServerLiveDBSocketAdded(LiveDBSocket p_LiveDBSocket);
    void eventServerLiveDBSocketRemoved(LiveDBSocket p_LiveDBSocket);
    void eventServerVerbosedClientIP(String p_VerbosedIP, boolean p_Added);
}
