/*
 * Serializable request to shut a client down, naming the target client's ID and the acting
 * client's ID; both are fixed in the constructor and only read through the two getters.
 */
package MessagePackage;

import java.io.Serializable;

//
// Message::LiveDBMessageLiveDBShutDown
//

public class LiveDBMessageLiveDBShutDown implements Serializable {
	//
	// Attributes
	//
	static final long serialVersionUID = -3468881137527294099L;
	private String m_ClientIDToClose;
	private String m_ClientIDActor;
	
	//
	// Constuctor
	//
	public LiveDBMessageLiveDBShutDown(String p_ClientIDToClose, String p_ClientIDActor) {
		m_ClientIDToClose = p_ClientIDToClose;
		m_ClientIDActor = p_ClientIDActor;
	}
	
	//
	// Get attributes
	//
	public String getClientIDToClose() {
		return m_ClientIDToClose;
	}
	
	public String getClientIDActor() {
		return m_ClientIDActor;
	}
}
