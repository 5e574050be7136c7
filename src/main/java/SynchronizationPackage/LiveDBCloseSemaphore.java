package SynchronizationPackage;

import java.util.HashMap;

/**
 * Guards an object against use while and after it is closed. Worker sections may run side by side
 * and nest; the one close section waits for the worker sections of all other threads, and once it
 * has been entered no worker section is let in again.
 */
public class LiveDBCloseSemaphore {
    //
    // Attributes
    //
    private String m_Name;
    /**
     * Worker sections held, counted per thread, so the close section does not wait for its own
     * thread.
     */
    private HashMap<Thread, Integer> m_WorkerSections = new HashMap<Thread, Integer>();
    private boolean m_CloseEntered = false;
    private boolean m_Closed = false;

    //
    // Constructor
    //
    public LiveDBCloseSemaphore(String p_Name) {
        m_Name = p_Name;
    }

    //
    // Worker section
    //
    /**
     * Counts the calling thread in.
     * 
     * @return false once a close section has been entered, otherwise true
     */
    public synchronized boolean enterWorkerSection() {
        if (m_CloseEntered)
            return false;

        Integer o_Count = m_WorkerSections.get(Thread.currentThread());
        m_WorkerSections.put(Thread.currentThread(), (o_Count == null) ? 1 : o_Count + 1);
        return true;
    }

    public synchronized void leaveWorkerSection() {
        Integer o_Count = m_WorkerSections.get(Thread.currentThread());
        if (o_Count == null)
            return;

        if (o_Count <= 1)
            m_WorkerSections.remove(Thread.currentThread());
        else
            m_WorkerSections.put(Thread.currentThread(), o_Count - 1);
        notifyAll();
    }

    //
    // Close section
    //
    /**
     * Stops new worker sections and waits until no other thread is inside one.
     * 
     * @return false if a close section was entered before, otherwise true
     */
    public synchronized boolean enterCloseSection() {
        if (m_CloseEntered)
            return false;

        m_CloseEntered = true;
        while (m_WorkerSections.size() > (m_WorkerSections.containsKey(Thread.currentThread()) ? 1 : 0)) {
            try {
                wait();
            } catch (InterruptedException o_InterruptedException) {
                Thread.currentThread().interrupt();
                break;
            }
        } // while
        return true;
    }

    /**
     * Marks the guarded object closed for good.
     */
    public synchronized void leaveCloseSection() {
        m_Closed = true;
    }
}
