package SocketManagementPackage;

import java.util.LinkedList;

/**
 * A thread that runs queued Runnables one after the other, in the order they were added.
 */
public class LiveDBAdminThread implements Runnable {
    //
    // Attributes
    //
    private Thread m_Thread;
    private LinkedList<Runnable> m_Runnables = new LinkedList<Runnable>();
    private boolean m_Running = true;

    //
    // Constructor
    //
    public LiveDBAdminThread() {
        m_Thread = new Thread(this, LiveDBAdminThread.class.getSimpleName());
        m_Thread.setDaemon(true);
        m_Thread.start();
    }

    //
    // Get attributes
    //
    public Thread getThread() {
        return m_Thread;
    }

    //
    // Work
    //
    public synchronized void addRunnable(Runnable p_Runnable) {
        if (p_Runnable == null)
            return;
        m_Runnables.add(p_Runnable);
        notifyAll();
    }

    /**
     * Ends the thread once the Runnables queued so far have run.
     */
    public synchronized void end() {
        m_Running = false;
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable o_Runnable;
            synchronized (this) {
                while (m_Runnables.isEmpty() && m_Running) {
                    try {
                        wait();
                    } catch (InterruptedException o_InterruptedException) {
                        return;
                    }
                } // while
                if (m_Runnables.isEmpty())
                    return;
                o_Runnable = m_Runnables.removeFirst();
            } // synchronized
            try {
                o_Runnable.run();
            } catch (Exception o_Exception) {
            }
        } // while
    }
}
