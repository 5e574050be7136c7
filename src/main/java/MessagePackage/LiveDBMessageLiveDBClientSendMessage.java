/*
 * Serializable message carrying a text from one client ID to another, with the sender's connection
 * description attached. All four fields are set once in the constructor and only read back through
 * getters, since the class has no setters.
 */
package MessagePackage;

import SocketMessagePackage.LiveDBConnectionDescription;

import java.io.Serializable;

//
// Message::ClientSendMessage
//

public class LiveDBMessageLiveDBClientSendMessage implements Serializable {
	//
	// Attributes
	//
	static final long serialVersionUID = -3468881137527294010L;
	private String m_ClientIDSender;
	private LiveDBConnectionDescription m_LiveDBConnectionDescriptionSender;
	private String m_ClientIDReceiver;
	private String m_Message;
	
	//
	// Constuctor
	//
	public LiveDBMessageLiveDBClientSendMessage(String p_Message, String p_ClientIDReceiver, String p_ClientIDSender, LiveDBConnectionDescription p_LiveDBConnectionDescriptionSender) {
		// The constructor takes message, receiver ID, sender ID, then sender description, an order
		// unlike the field order, so callers must pass the receiver before the sender.
		m_ClientIDSender = p_ClientIDSender;
		m_LiveDBConnectionDescriptionSender = p_LiveDBConnectionDescriptionSender;
		m_ClientIDReceiver = p_ClientIDReceiver;
		m_Message = p_Message;
	}
	
	//
	// Get attributes
	//
	public String getClientIDSender() {
		return m_ClientIDSender;
	}
	
	public LiveDBConnectionDescription getLiveDBConnectionDescriptionSender() {
		return m_LiveDBConnectionDescriptionSender;
	}
	
	public String getClientIDReceiver() {
		return m_ClientIDReceiver;
	}
	
	public String getMessage() {
		return m_Message;
	}
}
