package SocketMessagePackage;

import java.io.Serializable;

//
// Message::StreamInfo
//

/**
 * Announces a stream to its receiver; its packages follow.
 */
public class LiveDBMessageStreamInfo implements Serializable {
    //
    // Attributes
    //
    static final long serialVersionUID = -3468881137527294103L;
    private String m_StreamID;
    private int m_DataType;
    private long m_DataBytesCount;
    private String m_Remark;
    /**
     * True for a serialized object, which the receiver reassembles and parses itself.
     */
    private boolean m_InternalHandled;

    //
    // Constuctor
    //
    public LiveDBMessageStreamInfo(String p_StreamID, int p_DataType, long p_DataBytesCount, String p_Remark,
            boolean p_InternalHandled) {
        m_StreamID = p_StreamID;
        m_DataType = p_DataType;
        m_DataBytesCount = p_DataBytesCount;
        m_Remark = p_Remark;
        m_InternalHandled = p_InternalHandled;
    }

    //
    // Get attributes
    //
    public String getStreamID() {
        return m_StreamID;
    }

    public int getDataType() {
        return m_DataType;
    }

    public long getDataBytesCount() {
        return m_DataBytesCount;
    }

    public String getRemark() {
        return m_Remark;
    }

    public boolean getInternalHandled() {
        return m_InternalHandled;
    }
}
