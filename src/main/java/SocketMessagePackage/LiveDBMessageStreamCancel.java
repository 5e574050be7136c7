package SocketMessagePackage;

import java.io.Serializable;

//
// Message::StreamCancel
//

/**
 * Cancels a stream at the other end: sent by a receiver that stops a stream, or by a sender that
 * cannot read on.
 */
public class LiveDBMessageStreamCancel implements Serializable {
    //
    // Attributes
    //
    static final long serialVersionUID = -3468881137527294102L;
    private String m_StreamID;
    private String m_Remark;

    //
    // Constuctor
    //
    public LiveDBMessageStreamCancel(String p_StreamID, String p_Remark) {
        m_StreamID = p_StreamID;
        m_Remark = p_Remark;
    }

    //
    // Get attributes
    //
    public String getStreamID() {
        return m_StreamID;
    }

    public String getRemark() {
        return m_Remark;
    }
}
