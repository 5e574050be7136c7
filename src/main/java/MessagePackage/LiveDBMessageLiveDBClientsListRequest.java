package MessagePackage;

import java.io.Serializable;

//
// Message::ClientsListRequest
//

public class LiveDBMessageLiveDBClientsListRequest implements Serializable {
	//
	// Attributes
	//
	static final long serialVersionUID = -3468881137527294001L;
}
