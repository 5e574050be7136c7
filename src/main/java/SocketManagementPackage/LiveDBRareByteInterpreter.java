package SocketManagementPackage;

import java.io.Serializable;

//
// Interpreter::RareBytes
//

/**
 * Makes a message of bytes that arrived without the message precode; loaded from a jar by
 * LiveDBSocketChannelManagement.loadRareByteInterpreter.
 */
public interface LiveDBRareByteInterpreter {
    /**
     * @param p_RareBytes the bytes that arrived without the precode
     * @return the message they carry, or null
     */
    Serializable interpretRareBytes(byte[] p_RareBytes);
}
