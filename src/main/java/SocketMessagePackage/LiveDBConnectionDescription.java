/*
 * Two static factories fill separate sets of fields: the server side sets its ID, listening
 * address and names, and the client side sets the server's address and its own credentials,
 * leaving the ID null. After creation only the ID and the client's remote address change, through
 * the two setters. Both ends deserialize the other's object, so the fixed serialVersionUID and the
 * field layout must match on server and client.
 */
package SocketMessagePackage;

import java.io.Serializable;

//
// Message::ConnectionDescription
//

/**
 * Describes one end of a connection: a server with its address, port and names, or a client with
 * the server it connects to, its own address and its credentials. Client and server send their
 * descriptions to each other as the handshake.
 */
public class LiveDBConnectionDescription implements Serializable {
    //
    // Attributes
    //
    static final long serialVersionUID = -3468881137527294100L;
    /**
     * Server side: the server's own ID. Client side: null from the factory until the socket calls
     * setID with its random UUID; the server then adopts it as its socket ID.
     */
    private String m_ID;
    /**
     * Server side: the local address to listen at (null: all); client side: the server's address.
     */
    private String m_ServerURL;
    private int m_ServerPort;
    private String m_ServerTaskID;
    private String m_ServerName;
    private String m_ServerLongName;
    private String m_ServerVersion;
    private String m_ClientIP;
    private int m_ClientLocalPort;
    private boolean m_ClientTryAllInterfaces;
    private String m_ClientVersion;
    private String m_ClientLicense;
    private String m_ClientMacAddress;
    private String m_ClientUserName;
    private int m_ClientUserStatus;
    /**
     * The client's address as the server sees it, set by the server.
     */
    private String m_ClientRemoteIP;

    //
    // Create
    //
    public static LiveDBConnectionDescription createConnectionDescription_ServerSide(String p_ServerLocalURL,
            int p_ServerPort, String p_ServerID, String p_ServerTaskID, String p_ServerName, String p_ServerLongName,
            String p_ServerVersion) {
        // Fields the server never fills keep Java defaults: null for the client strings, 0 for
        // status and port, false for the interface flag.
        LiveDBConnectionDescription o_LiveDBConnectionDescription = new LiveDBConnectionDescription();
        o_LiveDBConnectionDescription.m_ID = p_ServerID;
        o_LiveDBConnectionDescription.m_ServerURL = p_ServerLocalURL;
        o_LiveDBConnectionDescription.m_ServerPort = p_ServerPort;
        o_LiveDBConnectionDescription.m_ServerTaskID = p_ServerTaskID;
        o_LiveDBConnectionDescription.m_ServerName = p_ServerName;
        o_LiveDBConnectionDescription.m_ServerLongName = p_ServerLongName;
        o_LiveDBConnectionDescription.m_ServerVersion = p_ServerVersion;
        return o_LiveDBConnectionDescription;
    }

    /**
     * The ID and the remote IP stay null here and are set later by the two setters.
     */
    public static LiveDBConnectionDescription createConnectionDescription_ClientSide(String p_ServerURL,
            int p_ServerPort, String p_ClientIP, boolean p_ClientTryAllInterfaces, String p_ClientVersion,
            String p_ClientLicense, String p_ClientMacAddress, String p_ClientUserName, int p_ClientUserStatus) {
        LiveDBConnectionDescription o_LiveDBConnectionDescription = new LiveDBConnectionDescription();
        o_LiveDBConnectionDescription.m_ServerURL = p_ServerURL;
        o_LiveDBConnectionDescription.m_ServerPort = p_ServerPort;
        // A null client IP makes the socket bind to no particular address, and only binds at all
        // if a local port above 0 is given.
        o_LiveDBConnectionDescription.m_ClientIP = p_ClientIP;
        // True makes connect also try every other local interface address in turn after the client
        // IP fails.
        o_LiveDBConnectionDescription.m_ClientTryAllInterfaces = p_ClientTryAllInterfaces;
        o_LiveDBConnectionDescription.m_ClientVersion = p_ClientVersion;
        o_LiveDBConnectionDescription.m_ClientLicense = p_ClientLicense;
        o_LiveDBConnectionDescription.m_ClientMacAddress = p_ClientMacAddress;
        o_LiveDBConnectionDescription.m_ClientUserName = p_ClientUserName;
        o_LiveDBConnectionDescription.m_ClientUserStatus = p_ClientUserStatus;
        return o_LiveDBConnectionDescription;
    }

    //
    // Set attributes
    //
    public void setID(String p_ID) {
        m_ID = p_ID;
    }

    /**
     * The server sets this from the accepted channel's remote address before verifying the client;
     * logging compares it against the verbose client IPs.
     */
    public void setClientRemoteIP(String p_ClientRemoteIP) {
        m_ClientRemoteIP = p_ClientRemoteIP;
    }

    //
    // Get attributes
    //
    public String getID() {
        return m_ID;
    }

    public String getServerURL() {
        return m_ServerURL;
    }

    public int getServerPort() {
        return m_ServerPort;
    }

    public String getClientIP() {
        return m_ClientIP;
    }

    public int getClientLocalPort() {
        return m_ClientLocalPort;
    }

    public boolean getClientTryAllInterfaces() {
        return m_ClientTryAllInterfaces;
    }

    public String getClientVersion() {
        return m_ClientVersion;
    }

    public String getClientLicense() {
        return m_ClientLicense;
    }

    public String getClientUserName() {
        return m_ClientUserName;
    }

    public String getClientRemoteIP() {
        return m_ClientRemoteIP;
    }
}
