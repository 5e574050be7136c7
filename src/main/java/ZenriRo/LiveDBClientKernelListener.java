/*
 * Client-side listener that adds notices for a LiveDBClient being added or removed to every
 * LiveDBClientListener event.
 */
package ZenriRo;

import ClientPackage.LiveDBClient;
import ClientPackage.LiveDBClientListener;

//
// Listener::Client::Kernel
//

public interface LiveDBClientKernelListener extends LiveDBClientListener {
	//
	// Events
	//
	void eventLiveDBClientAdded(LiveDBClient p_LiveDBClient);
	void eventLiveDBClientRemoved(LiveDBClient p_LiveDBClient);
}
