package SocketMessagePackage;

import java.io.Serializable;

//
// Message::StreamPackage
//

/**
 * A package of a stream's data from its sender, or, without data, the receiver's confirmation of
 * the bytes received so far.
 */
public class LiveDBMessageStreamPackage implements Serializable {
    //
    // Attributes
    //
    static final long serialVersionUID = -3468881137527294104L;
    private String m_StreamID;
    private byte[] m_Data;
    /**
     * The total of bytes the receiver confirms; unused in a data package.
     */
    private long m_BytesCount;
    private boolean m_EndOfStream;

    //
    // Constuctor
    //
    public LiveDBMessageStreamPackage(String p_StreamID, byte[] p_Data, long p_BytesCount, boolean p_EndOfStream) {
        m_StreamID = p_StreamID;
        m_Data = p_Data;
        m_BytesCount = p_BytesCount;
        m_EndOfStream = p_EndOfStream;
    }

    //
    // Get attributes
    //
    public String getStreamID() {
        return m_StreamID;
    }

    public byte[] getData() {
        return m_Data;
    }

    public long getBytesCount() {
        return m_BytesCount;
    }

    public boolean getEndOfStream() {
        return m_EndOfStream;
    }
}
