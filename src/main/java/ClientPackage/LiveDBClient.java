/*
 * Wraps one LiveDBSocket as a client connection. The connecting side builds the socket from a
 * connection description; the accepting side passes in a socket that already exists. The client
 * registers itself as the socket's listener, and each socket callback except a status of 0, which
 * triggers close, is passed to a notify helper. That helper copies the listener list under
 * m_SyncClientListeners and calls each LiveDBClientListener outside the lock. Outgoing calls and
 * events are gated by the worker section of LiveDBCloseSemaphore, while handleClose takes the
 * close section to tell the wrapper, close the socket, report status 0 and drop the listener list.
 */
package ClientPackage;

import SocketManagementPackage.LiveDBAdminThread;
import SocketManagementPackage.LiveDBSocketChannelManagement;
import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageSocketClose;
import SocketMessagePackage.LiveDBMessageStreamCancel;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import SocketPackage.LiveDBSocket;
import SocketPackage.LiveDBSocketListener;

import SynchronizationPackage.LiveDBCloseSemaphore;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class LiveDBClient implements LiveDBSocketListener
{
/**
 * Copied from the socket at construction and never cleared, so getID still answers after
 * handleClose has set m_LiveDBSocket to null.
 */
private String                      m_ID;
/**
 * Taken from the socket rather than the constructor argument and kept after close; connect reads
 * the client local port from it.
 */
private LiveDBConnectionDescription m_LiveDBConnectionDescription;
/**
 * Set to null at the end of handleClose. Readers copy it into a local first, so a close on another
 * thread between their null check and their call cannot change the reference they use.
 */
private LiveDBSocket                m_LiveDBSocket;
/**
 * Listeners in registration order without duplicates, guarded by m_SyncClientListeners. Set to
 * null in handleClose, after which adds do nothing, removes and lookups find nothing, and the
 * notify helpers return early.
 */
private ArrayList<LiveDBClientListener>   m_LiveDBClientListeners;
/**
 * Told of the close by eventClientWillClose and of its replacement by eventClientChangeWrapper;
 * null means no wrapper is attached.
 */
private LiveDBClientWrapperInterface m_LiveDBClientWrapper;
/**
 * Gates almost every public entry point: methods enter the worker section and do nothing when it
 * is refused, while handleClose uses the close section for its teardown.
 */
private LiveDBCloseSemaphore       m_LiveDBCloseSemaphore;
/**
 * Final lock object that covers both the contents of m_LiveDBClientListeners and whether that
 * field is null.
 */
private final Object               m_SyncClientListeners = new Object();
/**
 * Client-side factory; same result as calling the description constructor directly.
 */
public static LiveDBClient createLiveDBClient_ClientSide (LiveDBConnectionDescription p_ClientConnectionDescription)
   {
   return new LiveDBClient(p_ClientConnectionDescription);
   }
/**
 * Creates the socket from the description, then reads the ID and description back from the socket,
 * so the socket's values win over the argument's. The client registers as listener last, after
 * those fields are set.
 */
public LiveDBClient (LiveDBConnectionDescription p_ClientConnectionDescription)
   {
   // Must run before anything else, because every later method uses the semaphore and the list.
   initMembers();
   m_LiveDBSocket = new LiveDBSocket(p_ClientConnectionDescription);
   m_ID = m_LiveDBSocket.getID();
   m_LiveDBConnectionDescription = m_LiveDBSocket.getLiveDBConnectionDescription();
   m_LiveDBSocket.addLiveDBSocketListener(this);
   }
/**
 * Server-side factory for a socket that was accepted and built elsewhere.
 */
public static LiveDBClient createLiveDBClient_ServerSide (LiveDBSocket p_ClientLiveDBSocket)
   {
   return new LiveDBClient(p_ClientLiveDBSocket);
   }
/**
 * p_LiveDBSocket must not be null: getID and getLiveDBConnectionDescription are called on it
 * before the null check further down.
 */
public LiveDBClient (LiveDBSocket p_LiveDBSocket)
   {
   initMembers();
   m_LiveDBSocket = p_LiveDBSocket;
   m_ID = p_LiveDBSocket.getID();
   m_LiveDBConnectionDescription = p_LiveDBSocket.getLiveDBConnectionDescription();
   if(m_LiveDBSocket != null)
      {
      m_LiveDBSocket.addLiveDBSocketListener(this);
      }
   // No wrapper until setLiveDBClientWrapper is called.
   m_LiveDBClientWrapper = null;
   }
/**
 * Shared by both constructors; the semaphore is named after the runtime class name.
 */
private void initMembers ()
   {
   m_LiveDBCloseSemaphore      = new LiveDBCloseSemaphore(this.getClass().getName());
   m_LiveDBClientListeners  = new ArrayList<LiveDBClientListener>();
   }
/**
 * Runs handleClose inline when already on the admin thread and queues it when on any other thread.
 * In that case close returns before teardown has happened. It runs on the caller directly when
 * getLiveDBAdminThread returns null.
 */
public void close ()
   {
   Runnable o_Runnable = new Runnable() {public void run() { handleClose(); }};
   LiveDBAdminThread o_LiveDBAdminThread = LiveDBSocketChannelManagement.getLiveDBAdminThread();
   if(o_LiveDBAdminThread != null)
      {
      if(Thread.currentThread() == o_LiveDBAdminThread.getThread())
         {
         o_Runnable.run();
         }
      else
         {
         o_LiveDBAdminThread.addRunnable(o_Runnable);
         }
      }
   else
      {
      o_Runnable.run();
      }
   }
/**
 * Checks the status inside the worker section, then does the full teardown inside the close
 * section. It returns early and does nothing when either section is refused.
 */
public void handleClose ()
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   // For statuses 2 and 3, only asks the socket management to close the socket and returns; the
   // wrapper, listeners and socket field are left as they are. For example, status 3 leaves the
   // worker section, calls actionCloseLiveDBSocket and returns. Any other status, including the 0
   // returned when the socket is already null, falls through to the full teardown.
   switch(getConnectionStatus())
      {
      case 2:
      case 3:
         {
         m_LiveDBCloseSemaphore.leaveWorkerSection();
         LiveDBSocketChannelManagement.actionCloseLiveDBSocket(m_LiveDBSocket);
         return;
         }
      default:
         {
         break;
         }
      }
   // The worker section is left before the close section is entered. If enterCloseSection returns
   // false, nothing below runs.
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   if(m_LiveDBCloseSemaphore.enterCloseSection() == false)
      {
      return;
      }
   // The wrapper is told before the socket is closed, then cleared so a later teardown cannot tell
   // it twice.
   if(m_LiveDBClientWrapper != null)
      {
      m_LiveDBClientWrapper.eventClientWillClose(this);
      m_LiveDBClientWrapper = null;
      }
   if(m_LiveDBSocket != null)
      {
      LiveDBSocketChannelManagement.actionCloseLiveDBSocket(m_LiveDBSocket);
      }
   // Status 0 is reported while the list still exists; once the list is nulled below, every notify
   // helper returns without calling anyone.
   notifyClientListener_ConnectionStatus(0);
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners != null)
         {
         m_LiveDBClientListeners.clear();
         m_LiveDBClientListeners = null;
         }
      }
   // Cleared last, so afterwards getConnectionStatus returns 0, isConnected returns false, and the
   // send and connect methods return without acting.
   m_LiveDBSocket = null;
   m_LiveDBCloseSemaphore.leaveCloseSection();
   }
/**
 * Uses the same thread routing as close, but runs handleCloseSuddenly instead.
 */
public void closeSuddenly ()
   {
   Runnable o_Runnable = new Runnable() { public void run() { handleCloseSuddenly(); }};
   LiveDBAdminThread o_LiveDBAdminThread = LiveDBSocketChannelManagement.getLiveDBAdminThread();
   if(o_LiveDBAdminThread != null)
      {
      if(Thread.currentThread() == o_LiveDBAdminThread.getThread())
         {
         o_Runnable.run();
         }
      else
         {
         o_LiveDBAdminThread.addRunnable(o_Runnable);
         }
      }
   else
      {
      o_Runnable.run();
      }
   }
/**
 * Sets status 9 on the socket and requests its close, with no semaphore, wrapper or listener
 * teardown here. If the socket field is already null, setConnectionStatus does nothing and null is
 * passed on to actionCloseLiveDBSocket.
 */
public void handleCloseSuddenly ()
   {
   setConnectionStatus(9);
   LiveDBSocketChannelManagement.actionCloseLiveDBSocket(m_LiveDBSocket);
   }
public LiveDBSocket getLiveDBSocket ()
   {
   return m_LiveDBSocket;
   }
public String getID ()
   {
   return m_ID;
   }
public LiveDBConnectionDescription getLiveDBConnectionDescription ()
   {
   return m_LiveDBConnectionDescription;
   }
/**
 * Returns 0 when there is no socket, the same value handleClose reports and
 * eventSocketConnectionStatus treats as the trigger for close.
 */
public int getConnectionStatus ()
   {
   // Read once into a local, so a concurrent handleClose nulling the field cannot affect this
   // call.
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(o_LiveDBSocket == null)
      {
      return 0;
      }
   return o_LiveDBSocket.getConnectionStatus();
   }
/**
 * Does nothing once the socket has been released.
 */
public void setConnectionStatus (int p_ConnectionStatus)
   {
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(o_LiveDBSocket == null)
      {
      return;
      }
   o_LiveDBSocket.setConnectionStatus(p_ConnectionStatus);
   }
/**
 * False when no socket is held; otherwise the socket decides.
 */
public boolean isConnected ()
   {
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(o_LiveDBSocket == null)
      {
      return false;
      }
   return o_LiveDBSocket.isConnected();
   }
/**
 * The worker section is entered and left at once, only as a check; the connect call itself runs
 * outside it.
 */
public void connect ()
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(o_LiveDBSocket != null)
      {
      // Passes the client local port from the stored description to the socket's connect.
      o_LiveDBSocket.connect(m_LiveDBConnectionDescription.getClientLocalPort());
      }
   }
/**
 * Null messages are ignored. Otherwise the message is queued on the socket inside the worker
 * section. Nothing is returned, so when the gate is refused or no socket is held, the message is
 * dropped without any signal to the caller.
 */
public void sendMessage (Serializable p_MessageObject)
   {
   if(p_MessageObject == null)
      {
      return;
      }
   // The socket reference is read before the worker section is entered and then used under it.
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   if(o_LiveDBSocket == null)
      {
      m_LiveDBCloseSemaphore.leaveWorkerSection();
      return;
      }
   o_LiveDBSocket.addOutgoingMessage(p_MessageObject);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Returns the stream the socket creates for the message, or null for a null message, a refused
 * worker section or a missing socket. The caller cannot tell these null cases apart.
 */
public LiveDBStream sendMessageAsStream (Serializable p_MessageObject, int p_Priority)
   {
   if(p_MessageObject == null)
      {
      return null;
      }
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return null;
      }
   if(o_LiveDBSocket == null)
      {
      m_LiveDBCloseSemaphore.leaveWorkerSection();
      return null;
      }
   LiveDBStream o_LiveDBStream = o_LiveDBSocket.addOutgoingMessageAsStream(p_MessageObject, p_Priority);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return o_LiveDBStream;
   }
/**
 * Same gating as the object variant; the data type, priority, byte count and remark go to the
 * socket unchanged.
 */
public LiveDBStream sendMessageAsStream (InputStream p_InputStream, int p_DataType, int p_Priority, long p_DataBytesCount, String p_Remark)
   {
   if(p_InputStream == null)
      {
      return null;
      }
   LiveDBSocket o_LiveDBSocket = m_LiveDBSocket;
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return null;
      }
   if(o_LiveDBSocket == null)
      {
      m_LiveDBCloseSemaphore.leaveWorkerSection();
      return null;
      }
   LiveDBStream o_LiveDBStream = o_LiveDBSocket.addOutgoingMessageAsStream(p_InputStream, p_DataType, p_Priority, p_DataBytesCount, p_Remark);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return o_LiveDBStream;
   }
/**
 * Passes errors reported to this client to the listeners' eventClientError, under the worker
 * section.
 */
public void eventError (Exception p_Exception, String p_Remark)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_Error(p_Exception, p_Remark);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Socket status callback: status 0 starts close, and any other value is reported to the listeners
 * unchanged.
 */
public void eventSocketConnectionStatus (LiveDBSocket p_LiveDBSocket, int p_ConnectionStatus)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   switch(p_ConnectionStatus)
      {
      case 0:
         {
         // This call happens while the worker section is still held. On the admin thread, close
         // runs handleClose inline right here; on other threads it only queues it.
         close();
         break;
         }
      default:
         {
         notifyClientListener_ConnectionStatus(p_ConnectionStatus);
         break;
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * An incoming message the socket could not read is reported to listeners with no payload.
 */
public void eventSocketMessageReadUnknown (LiveDBSocket p_LiveDBSocket)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_MessageReadUnknown();
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Listeners hear about every written message first. A written LiveDBMessageSocketClose then also
 * finishes closing the socket.
 */
public void eventSocketMessageWritten (LiveDBSocket p_LiveDBSocket, Object p_MessageObject)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_MessageWritten(p_MessageObject);
   if(p_MessageObject instanceof LiveDBMessageSocketClose)
      {
      // short pause after the close message was written, then finish closing the socket
      Object o_SyncWaitClose = new Object();
      // The wait uses a fresh local monitor that nothing else can notify, so it normally lasts the
      // full 20 milliseconds. Any exception, including an interrupt, is ignored.
      synchronized(o_SyncWaitClose)
         {
         try
            {
            o_SyncWaitClose.wait(20);
            }
         catch(Exception o_Exception) {}
         }
      // Finishes the socket close only after the listeners were notified and the pause ended.
      LiveDBSocketChannelManagement.finishCloseLiveDBSocket(p_LiveDBSocket);
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
public void eventSocketError (LiveDBSocket p_LiveDBSocket, Exception p_Exception, String p_Remark)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_Error(p_Exception, p_Remark);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Unlike the other callbacks, this leaves the worker section before notifying, so listeners'
 * parseMessage runs outside the section.
 */
public void parseMessage (LiveDBSocket p_LiveDBSocket, Serializable p_MessageObject)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   notifyClientListener_ParseMessage(p_MessageObject);
   }
/**
 * Called when an incoming stream begins; the stream and its info go to the listeners unchanged.
 */
public void parseMessageIncomingStreamStart (LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageIncomingStreamStart(p_IncomingStream, p_StreamInfo);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * The end flags and cancel remark are forwarded unchanged; this class gives them no meaning of its
 * own.
 */
public void parseMessageIncomingStreamEnd (LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageIncomingStreamEnd(p_IncomingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * The received byte count is forwarded unchanged to each listener's
 * parseMessageIncomingStreamPackage.
 */
public void parseMessageIncomingStreamPackage (LiveDBSocket p_LiveDBSocket, LiveDBStream p_IncomingStream, long p_ReceivedBytes)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageIncomingStreamPackage(p_IncomingStream, p_ReceivedBytes);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Called when an outgoing stream begins; the stream and its info go to the listeners unchanged.
 */
public void parseMessageOutgoingStreamStart (LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageOutgoingStreamStart(p_OutgoingStream, p_StreamInfo);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * The end flags and cancel remark for an outgoing stream are forwarded unchanged.
 */
public void parseMessageOutgoingStreamEnd (LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageOutgoingStreamEnd(p_OutgoingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Forwarded through notifyClientListener_ParseMessageStreamConfirmed to each listener's
 * parseMessageOutgoingStreamConfirmed.
 */
public void parseMessageOutgoingStreamConfirmed (LiveDBSocket p_LiveDBSocket, LiveDBStream p_OutgoingStream, long p_ReceivedBytes)
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   notifyClientListener_ParseMessageStreamConfirmed(p_OutgoingStream, p_ReceivedBytes);
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Null info is ignored; otherwise the call is delegated to the string overload using the info's
 * stream ID.
 */
public void cancelIncomingStream (LiveDBMessageStreamInfo p_StreamInfo, String p_CancelRemark)
   {
   if(p_StreamInfo == null)
      {
      return;
      }
   cancelIncomingStream(p_StreamInfo.getStreamID(), p_CancelRemark);
   }
public void cancelIncomingStream (String p_StreamID, String p_CancelRemark)
   {
   if(p_StreamID == null)
      {
      return;
      }
   // The cancel request is sent as an ordinary message through sendMessage, so it is dropped the
   // same way when the gate is refused or no socket is held.
   LiveDBMessageStreamCancel o_LiveDBMessageStreamCancel = new LiveDBMessageStreamCancel(p_StreamID, p_CancelRemark);
   sendMessage(o_LiveDBMessageStreamCancel);
   }
/**
 * All notify helpers follow this pattern. The list is copied to an array under the lock, and
 * listeners are called outside it. A listener can therefore add or remove listeners during
 * dispatch without a ConcurrentModificationException, and it does not run while holding
 * m_SyncClientListeners.
 */
private void notifyClientListener_ConnectionStatus (int p_ConnectionStatus)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      // Snapshot: listeners added or removed during this dispatch do not change who is called this
      // time.
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      // Calls run in registration order on the calling thread; an exception from one listener
      // stops the rest.
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.eventClientConnectionStatus(this, p_ConnectionStatus);
            }
         }
      }
   }
/**
 * Same snapshot-and-dispatch pattern, calling eventClientMessageReadUnknown.
 */
private void notifyClientListener_MessageReadUnknown ()
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.eventClientMessageReadUnknown(this);
            }
         }
      }
   }
/**
 * Same pattern; the written object is passed as-is, including close messages.
 */
private void notifyClientListener_MessageWritten (Object p_MessageObject)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.eventClientMessageWritten(this, p_MessageObject);
            }
         }
      }
   }
/**
 * Same pattern, used by both eventError and eventSocketError.
 */
private void notifyClientListener_Error (Exception p_Exception, String p_Remark)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.eventClientError(this, p_Exception, p_Remark);
            }
         }
      }
   }
/**
 * Same pattern, delivering the received message to each listener's parseMessage.
 */
private void notifyClientListener_ParseMessage (Serializable p_Message)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessage(this, p_Message);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageIncomingStreamStart (LiveDBStream p_LiveDBStream, LiveDBMessageStreamInfo p_StreamInfo)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageIncomingStreamStart(this, p_LiveDBStream, p_StreamInfo);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageIncomingStreamEnd (LiveDBStream p_LiveDBStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageIncomingStreamEnd(this, p_LiveDBStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageIncomingStreamPackage (LiveDBStream p_LiveDBStream, long p_ValidBytesCount)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageIncomingStreamPackage(this, p_LiveDBStream, p_ValidBytesCount);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageOutgoingStreamStart (LiveDBStream p_LiveDBStream, LiveDBMessageStreamInfo p_StreamInfo)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageOutgoingStreamStart(this, p_LiveDBStream, p_StreamInfo);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageOutgoingStreamEnd (LiveDBStream p_LiveDBStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageOutgoingStreamEnd(this, p_LiveDBStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
            }
         }
      }
   }
private void notifyClientListener_ParseMessageStreamConfirmed (LiveDBStream p_LiveDBStream, long p_ReceivedBytesCount)
   {
   Object[] o_Listeners = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         return;
         }
      o_Listeners = m_LiveDBClientListeners.toArray();
      }
   if(o_Listeners != null)
      {
      int intListenerSize = o_Listeners.length;
      for(int intListener = 0; intListener < intListenerSize; intListener++)
         {
         LiveDBClientListener o_LiveDBClientListener = (LiveDBClientListener) o_Listeners[intListener];
         if(o_LiveDBClientListener != null)
            {
            o_LiveDBClientListener.parseMessageOutgoingStreamConfirmed(this, p_LiveDBStream, p_ReceivedBytesCount);
            }
         }
      }
   }
/**
 * Null listeners and listeners already present, by equals, are ignored. After handleClose has
 * nulled the list, nothing is added.
 */
public void addLiveDBClientListener(LiveDBClientListener p_LiveDBClientListener)
   {
   if(p_LiveDBClientListener == null)
      {
      return;
      }
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return;
      }
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners != null)
         {
         if(!m_LiveDBClientListeners.contains(p_LiveDBClientListener))
            {
            m_LiveDBClientListeners.add(p_LiveDBClientListener);
            }
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
/**
 * Indexes follow registration order and shift down after a removal. A negative or too-large index,
 * a refused gate, or a released list all return null.
 */
public LiveDBClientListener removeLiveDBClientListener(int p_Index)
   {
   if(p_Index < 0)
      {
      return null;
      }
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return null;
      }
   LiveDBClientListener o_LiveDBClientListener = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners != null)
         {
         if((p_Index >= 0) && (p_Index < m_LiveDBClientListeners.size()))
            {
            o_LiveDBClientListener = m_LiveDBClientListeners.remove(p_Index);
            }
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return o_LiveDBClientListener;
   }
/**
 * Returns true only when the listener was found and removed; false for null, a refused gate or a
 * released list.
 */
public boolean removeLiveDBClientListener(LiveDBClientListener p_LiveDBClientListener)
   {
   if(p_LiveDBClientListener == null)
      {
      return false;
      }
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return false;
      }
   boolean boolRemoved = false;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         boolRemoved = false;
         }
      else
         {
         boolRemoved = m_LiveDBClientListeners.remove(p_LiveDBClientListener);
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return boolRemoved;
   }
/**
 * Returns 0 both for an empty or released list and when the worker section is refused.
 */
public int getLiveDBClientListenersCount()
   {
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return 0;
      }
   int intLiveDBClientListenersCount = 0;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners == null)
         {
         intLiveDBClientListenersCount = 0;
         }
      else
         {
         intLiveDBClientListenersCount = m_LiveDBClientListeners.size();
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return intLiveDBClientListenersCount;
   }
/**
 * Returns null for an out-of-range index, a refused gate or a released list, without removing
 * anything.
 */
public LiveDBClientListener  getLiveDBClientListener(int p_Index)
   {
   if(p_Index < 0)
      {
      return null;
      }
   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false)
      {
      return null;
      }
   LiveDBClientListener o_LiveDBClientListener = null;
   synchronized(m_SyncClientListeners)
      {
      if(m_LiveDBClientListeners != null)
         {
         if((p_Index >= 0) && (p_Index < m_LiveDBClientListeners.size()))
            {
            o_LiveDBClientListener = m_LiveDBClientListeners.get(p_Index);
            }
         }
      }
   m_LiveDBCloseSemaphore.leaveWorkerSection();
   return o_LiveDBClientListener;
   }
/**
 * Not gated by the semaphore. The current wrapper is told of its replacement before the field
 * changes. Passing null detaches the wrapper, so handleClose will not call eventClientWillClose.
 */
public void setLiveDBClientWrapper(LiveDBClientWrapperInterface p_LiveDBClientWrapper)
   {
   LiveDBClientWrapperInterface o_LiveDBClientWrapper = m_LiveDBClientWrapper;
   if(o_LiveDBClientWrapper != null)
      {
      o_LiveDBClientWrapper.eventClientChangeWrapper(this, p_LiveDBClientWrapper);
      }
   m_LiveDBClientWrapper = p_LiveDBClientWrapper;
   }
/**
 * Returns null after handleClose has run or before any wrapper was set.
 */
public LiveDBClientWrapperInterface getLiveDBClientWrapper()
   {
   return m_LiveDBClientWrapper;
   }
}
