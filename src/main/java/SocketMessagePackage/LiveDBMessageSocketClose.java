package SocketMessagePackage;

import java.io.Serializable;

//
// Message::SocketClose
//

/**
 * The goodbye of a connection: the end that reads it finishes its socket. Sent before the
 * handshake is complete, it refuses the client.
 */
public class LiveDBMessageSocketClose implements Serializable {
    //
    // Attributes
    //
    static final long serialVersionUID = -3468881137527294101L;
}
