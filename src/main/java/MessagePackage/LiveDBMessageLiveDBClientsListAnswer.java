/*
 * Serializable reply listing clients as three parallel lists, where index i in each list describes
 * the same client. Readers call getClientCount and then fetch each entry by index from zero. A
 * null list or an out-of-range index yields null, or 0 for status, instead of an exception.
 */
package MessagePackage;

import SocketMessagePackage.LiveDBConnectionDescription;

import java.io.Serializable;
import java.util.ArrayList;

//
// Message::ClientsListAnswer
//

public class LiveDBMessageLiveDBClientsListAnswer implements Serializable {
	//
	// Attributes
	//
	static final long serialVersionUID = -3468881137527294000L;
	private ArrayList<String> m_ListClientIDs;
	private ArrayList<LiveDBConnectionDescription> m_ListLiveDBConnectionDescriptions;
	private ArrayList<Integer> m_ListConnectionStatus;
	
	//
	// Constuctor
	//
	public LiveDBMessageLiveDBClientsListAnswer(ArrayList<String> p_ClientIDs, ArrayList<LiveDBConnectionDescription> p_LiveDBConnectionDescriptions, ArrayList<Integer> p_ListConnectionStatus) {
		m_ListClientIDs = p_ClientIDs;
		m_ListLiveDBConnectionDescriptions = p_LiveDBConnectionDescriptions;
		m_ListConnectionStatus = p_ListConnectionStatus;
	}
	
	//
	// Get attributes
	//
	public int getClientCount() {
		// The count comes from the ID list alone, so shorter description or status lists return
		// null or 0 at the tail; for example, three IDs with two statuses give
		// getConnectionStatus(2) = 0.
		if (m_ListClientIDs == null) {
			return 0;
		}
		return m_ListClientIDs.size();
	}
	
	public String getClientID(int p_Index) {
		if (m_ListClientIDs == null) {
			return null;
		}
		if (p_Index >= 0 && p_Index < m_ListClientIDs.size()) {
			return m_ListClientIDs.get(p_Index);
		}

		return null;
	}
	
	public LiveDBConnectionDescription getLiveDBConnectionDescription(int p_Index) {
		if (m_ListLiveDBConnectionDescriptions == null) {
			return null;
		}
		if (p_Index >= 0 && p_Index < m_ListLiveDBConnectionDescriptions.size()) {
			return m_ListLiveDBConnectionDescriptions.get(p_Index);
		}

		return null;
	}
	
	/**
	 * A missing list or entry returns 0, which a caller cannot tell apart from a status that
	 * really is 0.
	 */
	public int getConnectionStatus(int p_Index) {
		if (m_ListConnectionStatus == null) {
			return 0;
		}
		if (p_Index >= 0 && p_Index < m_ListConnectionStatus.size()) {
			return m_ListConnectionStatus.get(p_Index);
		}

		return 0;
	}
}
