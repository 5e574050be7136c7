/*
 * Serializable snapshot of one client's state: its ID, its connection description and an int
 * connection status. All three are set in the constructor and only read back through getters.
 */
package MessagePackage;

import SocketMessagePackage.LiveDBConnectionDescription;

import java.io.Serializable;

//
// Message::LiveDBMessageLiveDBClientStatus
//

public class LiveDBMessageLiveDBClientStatus implements Serializable {
	//
	// Attributes
	//
	static final long serialVersionUID = -3468881137527294002L;
	private String m_ClientID;
	private LiveDBConnectionDescription m_LiveDBConnectionDescription;
	/**
	 * A plain int taken as given; this class applies no range check, so its meaning is set by
	 * whoever builds the message.
	 */
	private int m_ConnectionStatus;
	
	//
	// Constuctor
	//
	public LiveDBMessageLiveDBClientStatus(String p_ClientID, LiveDBConnectionDescription p_LiveDBConnectionDescription, int p_ConnectionStatus) {
		m_ClientID = p_ClientID;
		m_LiveDBConnectionDescription = p_LiveDBConnectionDescription;
		m_ConnectionStatus = p_ConnectionStatus;
	}
	
	//
	// Get attributes
	//
	public String getClientID() {
		return m_ClientID;
	}
	
	public LiveDBConnectionDescription getLiveDBConnectionDescription() {
		return m_LiveDBConnectionDescription;
	}
	
	public int getConnectionStatus() {
		return m_ConnectionStatus;
	}
}
