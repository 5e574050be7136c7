/*
 * A wrapper hands out the client it wraps and is told when that client moves to a new wrapper or
 * will close.
 */
package ClientPackage;

//
// Wrapper::Client::Interface
//

public interface LiveDBClientWrapperInterface {
	//
	// Get influenced client
	//
	LiveDBClient getLiveDBClient();
	
	//
	// Events
	//
	void eventClientChangeWrapper(LiveDBClient p_LiveDBClientOldWrapper, LiveDBClientWrapperInterface p_LiveDBClientWrapperInterfaceNewWrapper);
	void eventClientWillClose(LiveDBClient p_LiveDBClient);
}
