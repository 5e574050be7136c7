package LogEventPackage;

import java.io.PrintStream;

/**
 * Writes the log lines of the transport, i.e. the messages of verbosed clients, to one PrintStream.
 */
public class LogEvent {
    //
    // Attributes
    //
    /**
     * Where the lines go, System.out by default; null writes none.
     */
    private static PrintStream m_PrintStream = System.out;

    //
    // Set attributes
    //
    public static synchronized void setPrintStream(PrintStream p_PrintStream) {
        m_PrintStream = p_PrintStream;
    }

    //
    // Log
    //
    /**
     * Writes one line to the current PrintStream.
     * 
     * @param p_Line the line
     */
    public static synchronized void print(String p_Line) {
        if (m_PrintStream != null)
            m_PrintStream.println(p_Line);
    }
}
