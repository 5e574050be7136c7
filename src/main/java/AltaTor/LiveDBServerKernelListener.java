package AltaTor;

import ClientPackage.LiveDBClient;
import ClientPackage.LiveDBClientListener;

import SocketMessagePackage.LiveDBConnectionDescription;

//
// Listener::Server::Kernel
//

public interface LiveDBServerKernelListener extends LiveDBClientListener {
	//
	// Server events
	//
	void eventServerConnectionStatus(int p_Status);
	/**
	 * Server-level events carry no LiveDBClient; client events come through the inherited
	 * LiveDBClientListener methods.
	 */
	void eventServerError(Exception p_Exception, String p_Remark);
	void eventServerLiveDBClientAdded(LiveDBClient p_LiveDBClient);
	void eventServerLiveDBClientRemoved(LiveDBClient p_LiveDBClient);
	/**
	 * Takes a plain IP string and a verbose flag, not a client object.
	 */
	void eventServerVerbosedClientIP(String p_ClientIP, boolean p_Verbose);
	
	//
	// Security related verifications to check
	//
	boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_LiveDBConnectionDescription, String p_Version);
	boolean verifyClientLicense(LiveDBConnectionDescription p_LiveDBConnectionDescription, String p_License);
	/**
	 * Gets both the requesting client (null when the server itself closes) and the close type,
	 * see LiveDBServerKernel.CLOSESERVER_SUDDENLY and CLOSESERVER_WAITFORCLIENTS.
	 */
	boolean verifyCloseServer(LiveDBClient p_LiveDBClient, int p_CloseType);
	
	//
	// Verify shut down certain LiveDBClient
	//
	boolean verifyShutDownLiveDBClient(LiveDBClient p_LiveDBClientToClose, LiveDBClient p_LiveDBClientActor);
}
