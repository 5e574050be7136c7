package AltaTor;

import ClientPackage.LiveDBClient;
import ClientPackage.LiveDBClientListener;

import LogEventPackage.LogEvent;

import MessagePackage.LiveDBMessageLiveDBClientsListAnswer;
import MessagePackage.LiveDBMessageLiveDBClientsListRequest;
import MessagePackage.LiveDBMessageLiveDBShutDown;

import ServerPackage.LiveDBSocketServerListener;

import SocketManagementPackage.LiveDBSocketChannelManagement;
import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import SocketPackage.LiveDBSocket;

import SynchronizationPackage.LiveDBCloseSemaphore;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The LiveDBServerKernel is the all important class to realize a LiveDBServer.
 */

public class LiveDBServerKernel implements LiveDBSocketServerListener, LiveDBClientListener	{
	
	/** The minimal wait time in milliseconds destruct waits for the server connection to close.
	 */ 
	public static long s_DestructWaitTime = 2000;
	
	
	/**
     * Signals i.e. for connect- or reconnecting-try.
     * <p>
     * Signals how to do.
     */ 
    public static final int CONNECTION_CLOSE = 0;
    public static final int CONNECTION_TRYCONNECTION = 1;
    
    /**
     * Commands send to server.
     * <p>
     */
    public static final int CONNECTION_CONNECT = 2;
    public static final int CONNECTION_RECONNECT = 3;
    
    /**
     * Returned messages/errors/warnings/progress.
     * <p>
     * Indicates connection-error (connecting/reconnecting failed or connection lost).
     */
    public static final int CONNECTION_FAILED = 6;
    public static final int CONNECTION_LOST = 8;
    public static final int CONNECTION_TRYCLOSE = 9;
    
    
   /**
    * The LiveDBServer should not be closed.
    */
    public static final int CLOSESERVER_NOEFFECT = 0;
   
   /**
    * The LiveDBServer receives an order to close suddenly.
    */
    public static final int CLOSESERVER_SUDDENLY = 1;
    
   /**
    * The LiveDBServer receives an order to wait with closing until all clients are disconnected.
    */
    public static final int CLOSESERVER_WAITFORCLIENTS = 2;
   
    
   /** Cancels the closing of the LiveDBServer.
    */
   public static final int CLOSESERVER_CANCEL = 9;
   
   /**
     * Error messages for this class.
     * <p>
     */
   public static String ERROR_SERVERKERNELDESTRUCTED = "LiveDBServerKernel was destructed prior and cannot be used again. The program must be restarted";
   public static String ERROR_STREAMHANDLEDINTERNAL = "The stream will be handled internal, there is no need to create an incoming stream!";
   
   /**
    * All listeners to LiveDBServerKernel which are informated about all server changes or messages.
    * <p>
    */
   private static ArrayList<LiveDBServerKernelListener> m_ServerKernelListeners = new ArrayList<LiveDBServerKernelListener>();

   /**
    * The list of all client mapped to ServerKernel if a client connected to this LiveDBServer.
    * <p>
    */
   private static ArrayList<LiveDBClient> m_ArrayListLiveDBClients = new ArrayList<LiveDBClient>();

	/**
	* The list of all IPs from all clients which have the verbose-property.
	*/
   private static ArrayList<String> m_ArrayListVerbosedIPs = getVerbosedClientIPs();
   
   
   /** The connection status of the server, see CONNECTION_CLOSE ... CONNECTION_TRYCLOSE.
     */
    private static int m_ConnectionStatus = CONNECTION_CLOSE;
   
    
   /**
    * The indicator that the LiveDBServerKernel is destructed.
    * <p>
    */
   private static LiveDBCloseSemaphore m_LiveDBCloseSemaphore = new LiveDBCloseSemaphore(LiveDBServerKernel.class.getSimpleName()); 
   
   /**
    * The synchronization of LiveDBClients.
    * <p>
    */
    private final static Object m_SyncLiveDBClients = new Object();
   /**
    * The synchronization of list of ServerKernel listeners.
    * <p>
    */
    private final static Object m_SyncServerKernelListeners = new Object();
    /**
     * The synchronization destruction of LiveDBServerKernel.
     * <p>
     */
     private final static Object m_SyncDestruct = new Object();
     
  /**
   * The one and all important LiveDBServerKernel.
   * <p>
   */
   private static LiveDBServerKernel m_LiveDBServerKernel = new LiveDBServerKernel();
      
   
	/**
	 * The constructor of LiveDBServerKernel
	*/   
	private LiveDBServerKernel(){
			
		// Call the method to initialize all members
		initMembers();
		
		// Add the LiveDBServerKernel to all LiveDBSocketServerListener
		LiveDBSocketChannelManagement.addLiveDBSocketServerListener(this);	
	}		
	/**
	 * initMembers intializes all members
	 */
	private void initMembers() {
	
	}

	/**
	* closes the LiveDBServer and destructs the LiveDBServerKernel, which cannot be used again afterwards.
	* <p>
	* @param p_WaitforServer - true to close the server first and wait for the closed connection
	* @param p_CloseType see closeServer
	* @param p_DestructWaitTime - the wait time in milliseconds for the closed connection, at least s_DestructWaitTime
	*/   
   public  static void destruct(boolean p_WaitforServer, int p_CloseType, long p_DestructWaitTime){

	   if(p_WaitforServer == true){
		   Thread o_DestructThread = null;
			// The longDestructWaitTime is the greatest time, either p_DestructWaitTime or s_DestructWaitTime.
			// The time is used at the internal destruct thread waiting for closed connection.
			final long longDestructWaitTime;
	
			if(p_DestructWaitTime < LiveDBServerKernel.s_DestructWaitTime){
				longDestructWaitTime = LiveDBServerKernel.s_DestructWaitTime;
			}
			else{
				longDestructWaitTime = p_DestructWaitTime;
			}
			
			Runnable o_DestructRunnable = new Runnable(){
				
				public void run(){
						// Return immediately if the connection is already closed
						if(m_ConnectionStatus == LiveDBServerKernel.CONNECTION_CLOSE){
							return;
						}	                  
						long longWaitTime = 0;
						long longWaitStart = 0;
	
						synchronized(m_SyncDestruct){		            		   
							   try{
								 longWaitTime = longDestructWaitTime;
								 while(longWaitTime > 0 && m_ConnectionStatus != LiveDBServerKernel.CONNECTION_CLOSE){
									 longWaitStart = System.nanoTime() / 1000000;
									 m_SyncDestruct.wait(longWaitTime);
									 // Compute the rest of time the thread wait yet
									 longWaitTime -= (System.nanoTime() / 1000000) - longWaitStart;
								 }
							   }
							   catch(Exception E2){ 							   
							   }
						 }
				}			
			};	   		

		   try{
			   o_DestructThread = new Thread(o_DestructRunnable, LiveDBServerKernel.class.getSimpleName() + "_destruct");
			   if(o_DestructThread == null){
				   return;
			   }
			   o_DestructThread.start();
		   }
		   catch(Exception E1){
			   
		   }
			 
		  try{
			  // Disconnect all clients forced or expected and stop the server
			   closeServer(p_CloseType);
	      }
	      catch(Exception E2){
	   
	      }	    
	      
		  try{
		 	   // Wait using a thread till the destruct method was notified or the wait time is over
			   if(o_DestructThread != null){
					   // Joins the destruction thread to have exactly one destruction time 
					   o_DestructThread.join(longDestructWaitTime);
	
					   if(o_DestructThread.isAlive()){
					   }
			   }
	      }
	      catch(Exception E2){
	   
	      }	    
		} // if(p_WaitforServer == true)
	   
      if(m_LiveDBCloseSemaphore.enterCloseSection() == false){
    	  return;
      }
	    
	  //======================================================================== 
	   // Clear the LiveDBServerKernel listeners and the list of clients
	   synchronized(m_SyncServerKernelListeners){ 
		   if(m_ServerKernelListeners != null){
			   m_ServerKernelListeners.clear();
			   m_ServerKernelListeners = null;
		   }
	   }	      	      

	   synchronized(m_SyncLiveDBClients){  	      
		   if(m_ArrayListLiveDBClients != null){
			   m_ArrayListLiveDBClients.clear();
			   m_ArrayListLiveDBClients = null;
		   }
	   }	      	      
	   
	   //========================================================================      
       // Remove the LiveDBServerKernel from all LiveDBSocketServerListener
       LiveDBSocketChannelManagement.removeLiveDBSocketServerListener(LiveDBServerKernel.m_LiveDBServerKernel);
       
       // Destruct the socket channel management
       LiveDBSocketChannelManagement.destruct();
       
       //========================================================================
       // Release the one and only LiveDBServerKernel
       m_LiveDBServerKernel = null;
	   m_LiveDBCloseSemaphore.leaveCloseSection();
     
      // Query the garbage collection ratio
      double doubleMemoryRatio = LiveDBSocketChannelManagement.getGarbageCollectionRatio();
      
      if(doubleMemoryRatio > 0.0){
      }
      
	}
   	   
   /**
    * Returns the local host name of the current server the JVM and LiveDBServer is running on.
    * <p> 
    * @return the host name of the local server (JVM)
    */
   public static String getServerHostName(){
	   return LiveDBSocketChannelManagement.getServerHostName();
   }
   
   /**
	* Create a connection description for server using the IP/host ServerLocalURL and ServerPort.
	* <p>
	* @param p_ServerLocalURL - the string representation of the servers address or null to listen at all local adresses
	* @param p_ServerPort - the servers socket port
	* @param p_ServerID - the user defined or automatic generated ID
	* @param p_ServerTaskID - the user defined ID of the task, using as in the whole application
	* @param p_ServerName - the user defined or application chosen server name
	* @param p_ServerLongName - the user defined long name, i.e. used for server description
	* @param p_ServerVersion - the user defined or application chosen server software version
	* @return - the connection description or null if the LiveDBServerKernel was destructed
	*/
   public static LiveDBConnectionDescription createConnectionDescription_ServerSide(String p_ServerLocalURL, int p_ServerPort, String p_ServerID, String p_ServerTaskID, String p_ServerName, String p_ServerLongName, String p_ServerVersion){
	   
	// There is no connection description by calling at already destructed LiveDBServerKernel   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return null;
	   }
	   LiveDBConnectionDescription o_LiveDBConnectionDescription = LiveDBConnectionDescription.createConnectionDescription_ServerSide(p_ServerLocalURL, p_ServerPort, p_ServerID, p_ServerTaskID, p_ServerName, p_ServerLongName, p_ServerVersion);
	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	   return o_LiveDBConnectionDescription;
   }
      
   
   /**
    * Connects the server using the given serverLocalURL and p_ServerPort.
    *  <p> 
    * @param p_ServerLocalURL - the string representation of the servers address or null to listen at all local adresses
    * @param p_ServerPort - the servers socket port
    * @param p_ServerID - the user defined or automatic generated ID
    * @param p_ServerTaskID - the user defined ID of the task, using as in the whole application
    * @param p_ServerName - the user defined or application chosen server name
    * @param p_ServerLongName - the user defined long name, i.e. used for server description
    * @param p_ServerVersion - the user defined or application chosen server software version
    */   
	public static void connectServer(String p_ServerLocalURL, int p_ServerPort, String p_ServerID, String p_ServerTaskID, String p_ServerName, String p_ServerLongName, String p_ServerVersion){
		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			LiveDBServerKernel.notifyServerKernelListeners_eventServerError(new Exception("Exception connectServer: ServerKernel was destructed prior"), LiveDBServerKernel.ERROR_SERVERKERNELDESTRUCTED);
			return;
		}
		LiveDBConnectionDescription o_LiveDBConnectionDescription = LiveDBConnectionDescription.createConnectionDescription_ServerSide(p_ServerLocalURL, p_ServerPort, p_ServerID, p_ServerTaskID, p_ServerName, p_ServerLongName, p_ServerVersion);
		LiveDBServerKernel.connectServer(o_LiveDBConnectionDescription);
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

	/**
	* Connects the server defined at the given LiveDBConnectionDescription
	*  <p> 
	* @param p_LiveDBConnectionDescription - connection description
	*/   
	public static void connectServer(LiveDBConnectionDescription p_LiveDBConnectionDescription){
		if(p_LiveDBConnectionDescription == null){
			return;
		}
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			LiveDBServerKernel.notifyServerKernelListeners_eventServerError(new Exception("Exception connectServer: ServerKernel was destructed prior"), LiveDBServerKernel.ERROR_SERVERKERNELDESTRUCTED);
			return;
		}
		
		LiveDBSocketChannelManagement.actionConnectServer(p_LiveDBConnectionDescription);
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	

	/**
	* Returns  the connection status which is close as the LiveDBServerKernel is created!
	* <p>
	* @return the state of connection
	*/ 
	public static int getConnectionStatus(){
		return m_ConnectionStatus;
	}
	
   /**
    * Closes the server using the given close type,
    * see CLOSESERVER_NOEFFECT, CLOSESERVER_SUDDENLY, CLOSESERVER_WAITFORCLIENTS and CLOSESERVER_CANCEL.
    * Does nothing if the LiveDBServerKernel was destructed.
    * <p> 
    * @param p_CloseType - the close type
	*/   
   public static void closeServer(int p_CloseType){

	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return;
	   }
	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	   LiveDBSocketChannelManagement.actionCloseServer(null, p_CloseType);
   }   

   /**
	 * The method sets the output stream which receive all log information.
	 * <p>
	 * @param p_PrintStream - the PrintStream
	 */
	public static void setLogEventOutput(PrintStream p_PrintStream){
		LogEvent.setPrintStream(p_PrintStream);
	}
   
   /**
	* Asks all listeners whether the client software version is allowed to connect.
	* <p>
	* @param p_LiveDBSocket - the socket of the client
	* @param p_ClientSoftwareVersion - the software version of the client
	* @param p_LiveDBConnectionDescription - the connection description of the client
	* @return  -  true if all listeners allow the client, otherwise false
   	*/
   
   public boolean verifyClientSoftwareVersion(LiveDBSocket p_LiveDBSocket, String p_ClientSoftwareVersion, LiveDBConnectionDescription p_LiveDBConnectionDescription){
	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return false;
	   }
	   
	   // Check the client-version by each listener
	   // and returning only true if all listeners dont return false
	   boolean boolAllowed = true;
	   Object[] o_Listeners = null;
	   
	   synchronized(m_SyncServerKernelListeners){ 
		   if(m_ServerKernelListeners != null){
			   o_Listeners = m_ServerKernelListeners.toArray();
		   }
	   }
	   
		 if(o_Listeners != null){
			 LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
		   
			 for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize && boolAllowed; intListener++){
				 o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				 if(o_LiveDBServerKernelListener != null){
					 if(o_LiveDBServerKernelListener.verifyClientSoftwareVersion(p_LiveDBConnectionDescription, p_ClientSoftwareVersion) == false){
						 boolAllowed = false;
					 }
				 }
			 }
		 }

	    m_LiveDBCloseSemaphore.leaveWorkerSection();		   
	    return boolAllowed;
   }
   
   /**
   	 * Asks all listeners whether the client license is allowed to connect.
   	 * <p>
   	 * @param p_LiveDBSocket - the socket of the client
   	 * @param p_ClientLicense - the license of the client
   	 * @param p_LiveDBConnectionDescription - the connection description of the client
   	 * @return  -  true if all listeners allow the client, otherwise false
   	 */
   	
   public boolean verifyClientLicense(LiveDBSocket p_LiveDBSocket, String p_ClientLicense, LiveDBConnectionDescription p_LiveDBConnectionDescription){
	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return false;
	   }
	   
	   // Check the client-license by each listener
	   // and returning only true if all listeners dont return false
	   boolean boolAllowed = true;
	   Object[] o_Listeners = null;
	   
	   synchronized(m_SyncServerKernelListeners){ 
		   if(m_ServerKernelListeners != null){
			   o_Listeners = m_ServerKernelListeners.toArray();
		   }
	   }
	   
		 if(o_Listeners != null){
			 LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
		   
			 for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize && boolAllowed; intListener++){
				 o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				 if(o_LiveDBServerKernelListener != null){
					 if(o_LiveDBServerKernelListener.verifyClientLicense(p_LiveDBConnectionDescription, p_ClientLicense) == false){
						 boolAllowed = false;
					 }
				 }
			 }
		 }

	    m_LiveDBCloseSemaphore.leaveWorkerSection();		   
	    return boolAllowed;
   }
   
   /**
    * Asks all listeners whether the server may be closed.
	* <p>
	* @param p_LiveDBSocket - the socket of the client requesting the close or null
    * @param p_CloseType - the close type passed to the listeners
    * @return - true if closing the server is allowed, otherwise false
    */
   public boolean verifyCloseServer(LiveDBSocket p_LiveDBSocket, int p_CloseType){ 
	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return false;
	   }

	   boolean boolAllowed = true;
	  
	   // Take a snapshot of all listeners and call safe for added or removed listeners
	   LiveDBClient o_LiveDBClient = null;
	   ArrayList<LiveDBServerKernelListener> o_LiveDBServerKernelListeners = null;
	   
	   if(p_LiveDBSocket != null){	
		   o_LiveDBClient = LiveDBServerKernel.getLiveDBClient(p_LiveDBSocket.getID());
	   }
	   
	   synchronized(m_SyncServerKernelListeners){ 
		   if(m_ServerKernelListeners != null){
			   o_LiveDBServerKernelListeners = new ArrayList<LiveDBServerKernelListener>();
			   
			   // Put all listeners into a clone list
			   for(int intListener = 0, intListenerSize = m_ServerKernelListeners.size(); intListener < intListenerSize; intListener++){
				   LiveDBServerKernelListener o_LiveDBServerKernelListener = m_ServerKernelListeners.get(intListener);
				   if(o_LiveDBServerKernelListener != null){
					   o_LiveDBServerKernelListeners.add(o_LiveDBServerKernelListener);
				   }
			   }
		   }
	   }
	   
	   // Ask all listeners allowing to close the server
	   if(o_LiveDBServerKernelListeners != null){
		   for(int intListener = 0; intListener < o_LiveDBServerKernelListeners.size() && boolAllowed; intListener++){
			   LiveDBServerKernelListener o_LiveDBServerKernelListener = o_LiveDBServerKernelListeners.get(intListener);
			   if(o_LiveDBServerKernelListener != null){
				   if(o_LiveDBServerKernelListener.verifyCloseServer(o_LiveDBClient, p_CloseType) == false){
						boolAllowed = false;
				   }
			   }	   
		   }
	   }

	   m_LiveDBCloseSemaphore.leaveWorkerSection();
   	   return boolAllowed;
   	}
   

   /**
   	 * Asks all listeners whether a client is allowed to shut down another client.
   	 * <p>
   	 * @param p_LiveDBClientActor - the client executing the shutdown of the other LiveDBClient
   	 * @param p_LiveDBClientToClose - the other client the actor tries to close
   	 *
   	 * @return - true if the shutdown is allowed, otherwise false
   	 */
   public boolean verifyShutDownLiveDBClient(LiveDBClient p_LiveDBClientActor, LiveDBClient p_LiveDBClientToClose){ 
	   
	   	 boolean boolAllowed = true;

	   	 // Both clients are required
		   if(p_LiveDBClientActor == null){
			   return false;
		   }
		   if(p_LiveDBClientToClose == null){
			   return false;
		   }

		   // Enter the worker section
		   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			   return false;
		   }

		   // Take a snapshot of all listeners and call safe for added or removed listeners
		   ArrayList<LiveDBServerKernelListener> o_LiveDBServerKernelListeners = null;
		   
		   synchronized(m_SyncServerKernelListeners){ 
			   if(m_ServerKernelListeners != null){
				   o_LiveDBServerKernelListeners = new ArrayList<LiveDBServerKernelListener>();
				   
				   // Put all listeners into a clone list
				   for(int intListener = 0, intListenerSize = m_ServerKernelListeners.size(); intListener < intListenerSize && boolAllowed; intListener++){
					   LiveDBServerKernelListener o_LiveDBServerKernelListener = m_ServerKernelListeners.get(intListener);
					   if(o_LiveDBServerKernelListener != null){
						   o_LiveDBServerKernelListeners.add(o_LiveDBServerKernelListener);
					   }
				   }
			   }
		   }
		  
		   if(o_LiveDBServerKernelListeners != null){
			   
			   // Ask all listeners allowing to close the other client
			   for(int intListener = 0; intListener < o_LiveDBServerKernelListeners.size() && boolAllowed; intListener++){
				   LiveDBServerKernelListener o_LiveDBServerKernelListener = o_LiveDBServerKernelListeners.get(intListener);
				   if(o_LiveDBServerKernelListener != null){
					   if(o_LiveDBServerKernelListener.verifyShutDownLiveDBClient(p_LiveDBClientToClose, p_LiveDBClientActor) == false){
							boolAllowed = false;
					   }
				   }	   
			   }
		   }
		  
		   m_LiveDBCloseSemaphore.leaveWorkerSection();
		   return boolAllowed;
	}

   
   /** called at changing the connection status of the server
	* <p>
	* @param p_ConnectionStatus - the new connection status, see CONNECTION_CLOSE ... CONNECTION_TRYCLOSE
    */
    public void eventServerConnectionStatus(int p_ConnectionStatus){

		m_ConnectionStatus = p_ConnectionStatus; // see also getConnectionStatus()
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		m_LiveDBCloseSemaphore.leaveWorkerSection();
		
		switch(p_ConnectionStatus){
			case CONNECTION_CLOSE:
				LiveDBServerKernel.finishCloseServer();
				break;
			case CONNECTION_CONNECT:
			case CONNECTION_FAILED:
			case CONNECTION_LOST:
			case CONNECTION_RECONNECT:
			default:
				break;
		}
		
		 // All ServerKernelListeners must be informated about the new status
		 LiveDBServerKernel.notifyServerKernelListeners_eventServerConnectionStatus(p_ConnectionStatus);
	}
   
   /** Called at a finishing server-close to wake up a waiting destruct
    */
    private static void finishCloseServer(){
		synchronized(LiveDBServerKernel.m_SyncDestruct){
		   	 m_SyncDestruct.notifyAll();
		 }
	}
   
   /** called at a serious error of the server
   * <p>
   * @param p_Exception Java exception
   * @param p_Remark remark for (better) understanding the exception
   */ 
   public void eventServerError(Exception p_Exception, String p_Remark){
	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return;
	   }
	   
       LiveDBServerKernel.notifyServerKernelListeners_eventServerError(p_Exception, p_Remark);
       
       m_LiveDBCloseSemaphore.leaveWorkerSection();	   
   }

   /** called at connecting a client connection
    * <p>
    * @param p_LiveDBSocket - the established Socket-connection of the client
    */ 
    public void eventServerLiveDBSocketAdded(LiveDBSocket p_LiveDBSocket){
    		    	
    	if(p_LiveDBSocket == null){
    		return;
    	}
    	
    	if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
	 			 return;
	 	}

    	// Create a LiveDBClient for the socket connected to the server
    	LiveDBClient o_LiveDBClient = LiveDBClient.createLiveDBClient_ServerSide(p_LiveDBSocket);
    	
		boolean boolAdded = false;
    	synchronized(LiveDBServerKernel.m_SyncLiveDBClients){    		
    		if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
    			boolAdded = LiveDBServerKernel.m_ArrayListLiveDBClients.add(o_LiveDBClient);
    		}
    	}

	   if(boolAdded){
			o_LiveDBClient.addLiveDBClientListener(LiveDBServerKernel.m_LiveDBServerKernel);
						
			// Notify all ServerKernelListeners about the new client
			LiveDBServerKernel.notifyServerKernelListeners_eventLiveDBClientAdded(o_LiveDBClient);
	   }
	   
 	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

	
   /** called at disconnecting the client connection
    * <p>
    * @param p_LiveDBSocket - the socket of the disconnecting connection
    */ 
	public void eventServerLiveDBSocketRemoved(LiveDBSocket p_LiveDBSocket){

		if(p_LiveDBSocket == null){
			return;
		}
		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		 	 return;
		}
		
		// Check if the client exists in the client list
		LiveDBClient o_LiveDBClient = LiveDBServerKernel.getLiveDBClient(p_LiveDBSocket.getID());
		if(o_LiveDBClient != null){
						         	  	        	  
			// Remove the client from the list 
			boolean boolRemoved = false;
	    	 synchronized(LiveDBServerKernel.m_SyncLiveDBClients){	         		 
	    		 if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
	    			 boolRemoved = LiveDBServerKernel.m_ArrayListLiveDBClients.remove(o_LiveDBClient);
	    		 }
	    	 }
	    	 
	         if(boolRemoved == true){
		  	   	 // Remove the LiveDBServerKernel itself as listener from the client
		  	   	 o_LiveDBClient.removeLiveDBClientListener(LiveDBServerKernel.m_LiveDBServerKernel);
		  
		     	 // Notify the listeners about losing a client
		         LiveDBServerKernel.notifyServerKernelListeners_eventLiveDBClientRemoved(o_LiveDBClient);
		     }
		  	   	 
	     }
	   	 
 	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

	/**
	* Add the clients IP to the list
	* <p>
	* @param p_LiveDBClient - the client
	*/
	public static void addVerbosedClientIP(LiveDBClient p_LiveDBClient){
		if(p_LiveDBClient == null){
			return; 
		}

		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}

		LiveDBConnectionDescription o_LiveDBConnectionDescription = p_LiveDBClient.getLiveDBConnectionDescription();
		if(o_LiveDBConnectionDescription != null){
			String stringClientIP = o_LiveDBConnectionDescription.getClientRemoteIP();
			LiveDBSocketChannelManagement.addVerbosedClientIP(stringClientIP);
		}
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	
	/**
	* Add the clients IP to the list
	* <p>
	* @param p_ClientIP - IP of the client
	*/
	public static void addVerbosedClientIP(String p_ClientIP){
		if(p_ClientIP == null){
			return; 
		}

		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}

		LiveDBSocketChannelManagement.addVerbosedClientIP(p_ClientIP);
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	
	/**
	* Remove the clients IP from the list
	* <p>
	* @param p_ClientIP - IP of the client
	*/
	public static void removeVerbosedClientIP(String p_ClientIP){

		if(p_ClientIP == null){
			return; 
		}

		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		
		LiveDBSocketChannelManagement.removeVerbosedClientIP(p_ClientIP);
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	/**
	* Remove the clients IP from the list
	* <p>
	* @param p_LiveDBClient - the client
	*/
	public static void removeVerbosedClientIP(LiveDBClient p_LiveDBClient){
		if(p_LiveDBClient == null){
			return; 
		}
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}

		LiveDBConnectionDescription o_LiveDBConnectionDescription = p_LiveDBClient.getLiveDBConnectionDescription();
		if(o_LiveDBConnectionDescription != null){
			String stringClientIP = o_LiveDBConnectionDescription.getClientRemoteIP();
			LiveDBSocketChannelManagement.removeVerbosedClientIP(stringClientIP);
		}
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	/**
	* Remove all verbosed client IPs
	*/
	public static void clearVerbosedClientIPs(){
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		LiveDBSocketChannelManagement.clearVerbosedClientIPs();
		m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	
	/**
	* Collects the verbosed client IPs of the socket channel management
	* <p>
	* @return - the ArrayList of all IPs
	*/
	private static ArrayList<String> getVerbosedClientIPs(){
		ArrayList<String> o_ArrayListVerbosedIPs = new ArrayList<String>();
		String stringVerbosedIP = null;
		
		int intVerbosedIPsCount = LiveDBSocketChannelManagement.getVerbosedClientIPsCount();
		for(int intIP = 0; intIP < intVerbosedIPsCount; intIP++){
			stringVerbosedIP = LiveDBSocketChannelManagement.getVerbosedClientIP(intIP);
			if(stringVerbosedIP != null){
				o_ArrayListVerbosedIPs.add(stringVerbosedIP);
			}
		}
		return  o_ArrayListVerbosedIPs;
	}
	

	/**
	* Event if a verbosed client was added or removed
	* <p>
	* @param p_VerbosedIP - the IP of the client
	* @param p_Added - true by adding a verbosed IP or false removing it
	*/
	public void eventServerVerbosedClientIP(String p_VerbosedIP, boolean p_Added){
	
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		
		if(p_Added){
			if(m_ArrayListVerbosedIPs != null){		
				if(m_ArrayListVerbosedIPs.contains(p_VerbosedIP) == false){
					m_ArrayListVerbosedIPs.add(p_VerbosedIP);
				}
			}
		}
		else{
			if(m_ArrayListVerbosedIPs != null){		
				m_ArrayListVerbosedIPs.remove(p_VerbosedIP);
			}
		}
		// Notify all ServerKernelListeners about the changed verbosed client IP
		LiveDBServerKernel.notifyServerKernelListeners_eventServerVerbosedClientIP(p_VerbosedIP, p_Added);
		
		m_LiveDBCloseSemaphore.leaveWorkerSection();

	}
   
   /**
    * Add a LiveDBServerKernelListener to the list of observing listeners
    * <p>
    * @param p_LiveDBServerKernelListener - the listener
    */
   public static void addLiveDBServerKernelListener(LiveDBServerKernelListener p_LiveDBServerKernelListener){
	   if(p_LiveDBServerKernelListener == null){
		   return;
	   }
	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return;
	   }
	   synchronized(LiveDBServerKernel.m_SyncServerKernelListeners){
		   if(LiveDBServerKernel.m_ServerKernelListeners != null){
			   if(LiveDBServerKernel.m_ServerKernelListeners.contains(p_LiveDBServerKernelListener) == false){
				   LiveDBServerKernel.m_ServerKernelListeners.add(p_LiveDBServerKernelListener);
			   }
		   }
	   }
	     
	   m_LiveDBCloseSemaphore.leaveWorkerSection();
   }
   
   /**
    * Remove a LiveDBServerKernelListener from the list of observing listeners
    * <p>
    * @param p_LiveDBServerKernelListener - the listener
    * @return - whether the listener could be removed
    */
   public static boolean removeLiveDBServerKernelListener(LiveDBServerKernelListener p_LiveDBServerKernelListener){
	   if(p_LiveDBServerKernelListener == null){
		   return false;
	   }	   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return false;
	   }
	   boolean boolRemoved = false;
	   synchronized(m_SyncServerKernelListeners){
		   if(m_ServerKernelListeners != null){
			   boolRemoved = m_ServerKernelListeners.remove(p_LiveDBServerKernelListener);
		   }
	   }
	   
	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	   
	   return boolRemoved;
   }


   private static void notifyServerKernelListeners_eventServerConnectionStatus(int p_ConnectionStatus){
	   		
	   		Object[] o_Listeners = null;
	   		
	   		synchronized(m_SyncServerKernelListeners){
	   			if(m_ServerKernelListeners == null){
	   				return;
	   			}
	   			o_Listeners = m_ServerKernelListeners.toArray();
	   		}
	   		
	   		if(o_Listeners != null){
	   			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
				for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
					o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
					if(o_LiveDBServerKernelListener != null){
						o_LiveDBServerKernelListener.eventServerConnectionStatus(p_ConnectionStatus);
					}
				}
	   		}
   }

   private static void notifyServerKernelListeners_eventServerError(Exception p_Exception, String p_Remark){
	   		
	   		Object[] o_Listeners = null;
	   		
	   		synchronized(m_SyncServerKernelListeners){
	   			if(m_ServerKernelListeners == null){
	   				return;
	   			}
	   			o_Listeners = m_ServerKernelListeners.toArray();
	   		}
	   		
	   		if(o_Listeners != null){
	   			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
				for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
					o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
					if(o_LiveDBServerKernelListener != null){
						o_LiveDBServerKernelListener.eventServerError(p_Exception, p_Remark);
					}
				}
	   		}
   }
   

   private static void notifyServerKernelListeners_eventLiveDBClientAdded(LiveDBClient p_LiveDBClient){
	   		
	   		Object[] o_Listeners = null;
		   
	   		synchronized(m_SyncServerKernelListeners){
	   			if(m_ServerKernelListeners == null){
	   				return;
	   			}
	   			o_Listeners = m_ServerKernelListeners.toArray();
	   		}
	   		
	   		if(o_Listeners != null){
	   			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
				for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
					o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
					if(o_LiveDBServerKernelListener != null){
						o_LiveDBServerKernelListener.eventServerLiveDBClientAdded(p_LiveDBClient);
					}
				}
	   		}
   }

   private static void notifyServerKernelListeners_eventLiveDBClientRemoved(LiveDBClient p_LiveDBClient){
	   		
	   		Object[] o_Listeners = null;
	   		
	   		synchronized(m_SyncServerKernelListeners){
	   			if(m_ServerKernelListeners == null){
	   				return;
	   			}
	   			o_Listeners = m_ServerKernelListeners.toArray();
	   		}

	   		if(o_Listeners != null){
	   			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
				for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
					o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
					if(o_LiveDBServerKernelListener != null){
						o_LiveDBServerKernelListener.eventServerLiveDBClientRemoved(p_LiveDBClient);
					}
				}
	   		}
  }
   
   private static void notifyServerKernelListeners_eventServerVerbosedClientIP(String p_ClientIP, boolean p_New){
	   
   		Object[] o_Listeners = null;
   		
	   	synchronized(LiveDBServerKernel.m_SyncServerKernelListeners){
	   		if(LiveDBServerKernel.m_ServerKernelListeners == null){
	   			return;
	   		}
	   		o_Listeners = LiveDBServerKernel.m_ServerKernelListeners.toArray();
	   	}

	   	if(o_Listeners != null){
	   		LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
	   		for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
	   			o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
	   			if(o_LiveDBServerKernelListener != null){
	   				o_LiveDBServerKernelListener.eventServerVerbosedClientIP(p_ClientIP, p_New);
	   			}
	   		}
	   	}
   }

@Override
	public void eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_ConnectionStatus) {
		if(p_LiveDBClient == null){
			return;
		}
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}

		LiveDBServerKernel.notifyServerKernelListeners_eventClientConnectionStatus(p_LiveDBClient, p_ConnectionStatus);
	    m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

@Override
	public void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient) {
		if(p_LiveDBClient == null){
			return;
		}
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		LiveDBServerKernel.notifyServerKernelListeners_eventClientMessageReadUnknown(p_LiveDBClient);
	    m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

@Override
	public void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject) {
		if(p_LiveDBClient == null){
			return;
		}
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
		}
		LiveDBServerKernel.notifyServerKernelListeners_eventMessageWritten(p_LiveDBClient, p_MessageObject);
	    m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	  
@Override
	public void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			  return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_eventClientError(p_LiveDBClient, p_Exception, p_Remark);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}

@Override
	public void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_MessageObject) {
		  if(p_LiveDBClient == null){
			  return;
		  }
		  
		  if(p_MessageObject == null){
			  return;
		  }
		  
		  if(p_MessageObject instanceof LiveDBMessageLiveDBShutDown){
			  
			  // Client requests to shut down another client
			  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
					return;
			  }
			  
			  boolean boolAllow = false;
			  LiveDBMessageLiveDBShutDown o_Message = (LiveDBMessageLiveDBShutDown)p_MessageObject;
			  LiveDBClient o_LiveDBClientToClose = getLiveDBClient(o_Message.getClientIDToClose());
			  if(o_LiveDBClientToClose != null){
				  boolAllow = verifyShutDownLiveDBClient(p_LiveDBClient, o_LiveDBClientToClose);
				  if(boolAllow){
					  LiveDBSocketChannelManagement.finishCloseLiveDBSocket(o_LiveDBClientToClose.getLiveDBSocket());
				  }
			  }
				  
			  m_LiveDBCloseSemaphore.leaveWorkerSection();
		  }
		  else if(p_MessageObject instanceof LiveDBMessageLiveDBClientsListRequest){
			  
			  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
					return;
			  }
				 
			  LiveDBMessageLiveDBClientsListAnswer o_MessageAnswer = null;			  			  
			  LiveDBClient o_LiveDBClient = null;
			  ArrayList<String> o_ListClientIDs = new ArrayList<String>();
			  ArrayList<LiveDBConnectionDescription> o_ListLiveDBConnectionDescriptions = new ArrayList<LiveDBConnectionDescription>();
			  ArrayList<Integer> o_ListConnectionStatus = new ArrayList<Integer>();
			  int intClient = 0;
			  
			  synchronized(m_SyncLiveDBClients){
				  if(m_ArrayListLiveDBClients != null){
					  while(intClient < m_ArrayListLiveDBClients.size()){
						  o_LiveDBClient = m_ArrayListLiveDBClients.get(intClient);
						  
						  o_ListClientIDs.add(o_LiveDBClient.getID());
						  o_ListLiveDBConnectionDescriptions.add(o_LiveDBClient.getLiveDBConnectionDescription());

						  o_ListConnectionStatus.add(o_LiveDBClient.getConnectionStatus());
						  
						  intClient++;
					  }
					  
					  o_MessageAnswer = new LiveDBMessageLiveDBClientsListAnswer(o_ListClientIDs, o_ListLiveDBConnectionDescriptions, o_ListConnectionStatus);
				  }
			  }
			  // Send the message outside the synchronization lock
			  if(o_MessageAnswer != null){
				  p_LiveDBClient.sendMessage(o_MessageAnswer);
			  }
			  
			  m_LiveDBCloseSemaphore.leaveWorkerSection();
		  }
		  else{
			  // Use the general listener by calling this message
			  LiveDBServerKernel.notifyServerKernelListeners_parseMessage(p_LiveDBClient, p_MessageObject);
		  }
	}
@Override
	public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream,LiveDBMessageStreamInfo p_StreamInfo) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageIncomingStreamStart(p_LiveDBClient, p_IncomingStream, p_StreamInfo);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
@Override
	public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageIncomingStreamEnd(p_LiveDBClient, p_IncomingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
@Override
	public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, long p_ReceivedBytes) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageIncomingStreamPackage(p_LiveDBClient, p_IncomingStream, p_ReceivedBytes);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	
@Override
	public void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageOutgoingStreamStart(p_LiveDBClient, p_OutgoingStream, p_StreamInfo);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();	
	}
@Override
	public void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageOutgoingStreamEnd(p_LiveDBClient, p_OutgoingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
@Override
	public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, long p_ReceivedBytes) {
		  if(p_LiveDBClient == null){
			 return;
		  }
		  if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
				return;
		  }
		  LiveDBServerKernel.notifyServerKernelListeners_parseMessageOutgoingStreamConfirmed(p_LiveDBClient, p_OutgoingStream, p_ReceivedBytes);
		  m_LiveDBCloseSemaphore.leaveWorkerSection();
	}
	
	private static void notifyServerKernelListeners_eventClientConnectionStatus(LiveDBClient p_LiveDBClient, int p_ConnectionStatus){
 		
 		Object[] o_Listeners = null;
 		
 		synchronized(m_SyncServerKernelListeners){
 			if(m_ServerKernelListeners == null){
 				return;
 			}
 			o_Listeners = m_ServerKernelListeners.toArray();
 		}
 		
 		if(o_Listeners != null){
 			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.eventClientConnectionStatus(p_LiveDBClient, p_ConnectionStatus);
				}
			}
 		}
	}
	
   private static void notifyServerKernelListeners_eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark){
		
		Object[] o_Listeners = null;
  		
  		synchronized(m_SyncServerKernelListeners){
  			if(m_ServerKernelListeners == null){
  				return;
  			}
  			o_Listeners = m_ServerKernelListeners.toArray();
  		}
  		
  		if(o_Listeners != null){
  			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
 			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
 				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
 				if(o_LiveDBServerKernelListener != null){
 					o_LiveDBServerKernelListener.eventClientError(p_LiveDBClient, p_Exception, p_Remark);
 				}
 			}
  		}   
   }
   
   private static void notifyServerKernelListeners_eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient){
  		
  		Object[] o_Listeners = null;
   		
 		synchronized(m_SyncServerKernelListeners){
 			if(m_ServerKernelListeners == null){
 				return;
 			}
 			o_Listeners = m_ServerKernelListeners.toArray();
 		}
 		
 		if(o_Listeners != null){
 			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
 				if(o_LiveDBServerKernelListener != null){
 					o_LiveDBServerKernelListener.eventClientMessageReadUnknown(p_LiveDBClient);
 				}
			}
 		}     
   }

   private static void notifyServerKernelListeners_eventMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject){
   		
 		Object[] o_Listeners = null;
    		
  		synchronized(m_SyncServerKernelListeners){
  			if(m_ServerKernelListeners == null){
  				return;
  			}
  			o_Listeners = m_ServerKernelListeners.toArray();
  		}
  		
  		if(o_Listeners != null){
  			LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
 			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
 				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
 				if(o_LiveDBServerKernelListener != null){
 					o_LiveDBServerKernelListener.eventClientMessageWritten(p_LiveDBClient, p_MessageObject);
 				}
 			}
  		}                
  }

   private static void notifyServerKernelListeners_parseMessage(LiveDBClient p_LiveDBClient, Serializable p_Message){
   		
 		Object[] o_Listeners = null;
    		
  		synchronized(m_SyncServerKernelListeners){
  			if(m_ServerKernelListeners == null){
  				return;
  			}
  			o_Listeners = m_ServerKernelListeners.toArray();
  		}
  		
  		if(o_Listeners != null){
  			LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
 			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
 				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
 				if(o_LiveDBServerKernelListener != null){
 					o_LiveDBServerKernelListener.parseMessage(p_LiveDBClient, p_Message);
 				}
 			}
  		}   
  }

private static void notifyServerKernelListeners_parseMessageIncomingStreamStart(LiveDBClient p_Client, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo){
	   
	   	Object[] o_Listeners = null;
		    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageIncomingStreamStart(p_Client, p_IncomingStream, p_StreamInfo);
				}
			}
	  	}   
  }

  private static void notifyServerKernelListeners_parseMessageIncomingStreamEnd(LiveDBClient p_Client, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark){
	  	
	   	Object[] o_Listeners = null;
	    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageIncomingStreamEnd(p_Client, p_IncomingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
				}
			}
	  	}   
  }

  private static void notifyServerKernelListeners_parseMessageIncomingStreamPackage(LiveDBClient p_Client, LiveDBStream p_IncomingStream, long p_ReceivedBytes){
	  	
	   	Object[] o_Listeners = null;
	    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageIncomingStreamPackage(p_Client, p_IncomingStream, p_ReceivedBytes);
				}
			}
	  	}   
 }

  private static void notifyServerKernelListeners_parseMessageOutgoingStreamStart(LiveDBClient p_Client, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo){
	   
	   	Object[] o_Listeners = null;
	    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageOutgoingStreamStart(p_Client, p_OutgoingStream, p_StreamInfo);
				}
			}
	  	}   
 }

  private static void notifyServerKernelListeners_parseMessageOutgoingStreamEnd(LiveDBClient p_Client, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_CancelRemark){
	  	
	   	Object[] o_Listeners = null;
	    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null;
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageOutgoingStreamEnd(p_Client, p_OutgoingStream, p_EndOfStream, p_Canceled, p_Error, p_CancelRemark);
				}
			}
	  	}   
 }
  
  private static void notifyServerKernelListeners_parseMessageOutgoingStreamConfirmed(LiveDBClient p_Client, LiveDBStream p_OutgoingStream, long p_ReceivedBytes){
	  
	   	Object[] o_Listeners = null;
	    		
	  	synchronized(m_SyncServerKernelListeners){
	  		if(m_ServerKernelListeners == null){
	  			return;
	  		}
	  		o_Listeners = m_ServerKernelListeners.toArray();
	  	}
	  		
	  	if(o_Listeners != null){
	  		LiveDBServerKernelListener o_LiveDBServerKernelListener = null; 
			for(int intListener = 0, intListenerSize = o_Listeners.length; intListener < intListenerSize; intListener++){
				o_LiveDBServerKernelListener = (LiveDBServerKernelListener)o_Listeners[intListener];
				if(o_LiveDBServerKernelListener != null){
					o_LiveDBServerKernelListener.parseMessageOutgoingStreamConfirmed(p_Client, p_OutgoingStream, p_ReceivedBytes);
				}
			}
	  	}   
  }

	/**
	* Returns the LiveDBClient at the ID p_ClientID
	* <p>
	* @param p_ClientID - the Client id searching for
	* @return - the LiveDBClient of the Client-id or null if the Client-id not exist in the list
	*/
	public static LiveDBClient getLiveDBClient(String p_ClientID){
	   if(p_ClientID == null){
		   return null;
	   }
		   
	   if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		   return null;
	   }
	   
	   LiveDBClient o_LiveDBClient = null;
	   
	   // Search in the list if the client exists
	   synchronized(LiveDBServerKernel.m_SyncLiveDBClients){
	  		if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
	  			for(int intClient = 0, intClientSize = LiveDBServerKernel.m_ArrayListLiveDBClients.size(); intClient < intClientSize; intClient++){
	  			   o_LiveDBClient = LiveDBServerKernel.m_ArrayListLiveDBClients.get(intClient);
				   if(p_ClientID.equals(o_LiveDBClient.getID()) == true){
					   break;
				   }
				   o_LiveDBClient = null;	 
				}
	  		}		
	   }
			 
 	   m_LiveDBCloseSemaphore.leaveWorkerSection();
	   return o_LiveDBClient; 
	}

	/**
	* Returns the count of clients connected.
	* <p>
	* @return - the count of clients connected at the server
	*/
	public static int getLiveDBClientsCount(){
		
		int intLiveDBClientsCount = 0;
		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return 0;
	    }
	    
		 synchronized(LiveDBServerKernel.m_SyncLiveDBClients){
		  	   if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
		  		   intLiveDBClientsCount = LiveDBServerKernel.m_ArrayListLiveDBClients.size();
		  	   }
		 }		
		 m_LiveDBCloseSemaphore.leaveWorkerSection();
	    
		 return intLiveDBClientsCount;
	}

	/**
	* Returns all LiveDBClients.
	* <p>
	* @return - ArrayList of LiveDBClient-objects, empty if no clients exist
	*/
	public static ArrayList<LiveDBClient> getLiveDBClients(){
		
		ArrayList<LiveDBClient> o_ArrayListLiveDBClients = new ArrayList<LiveDBClient>();
		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return o_ArrayListLiveDBClients;
		}
	    
		synchronized(LiveDBServerKernel.m_SyncLiveDBClients){
			if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
				for(int intClient = 0; intClient < LiveDBServerKernel.m_ArrayListLiveDBClients.size(); intClient++){
		  			 o_ArrayListLiveDBClients.add(LiveDBServerKernel.m_ArrayListLiveDBClients.get(intClient));
				}
			}		
	    }
		 
	    m_LiveDBCloseSemaphore.leaveWorkerSection();
		return o_ArrayListLiveDBClients;
	}

	/** 
	*  Closes the LiveDBClients connected to the server, without to check whether the client should really closed.
	*/
	public static void closeAllClients(){
   		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return;
	    }

		int intClient = 0;
		LiveDBClient o_LiveDBClient = null;
		Object[] o_LiveDBClients = null;
		
		synchronized(LiveDBServerKernel.m_SyncLiveDBClients){
	       
			if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
				 // Copy the list of clients to close them without synchronization
				if(LiveDBServerKernel.m_ArrayListLiveDBClients != null){
					o_LiveDBClients = LiveDBServerKernel.m_ArrayListLiveDBClients.toArray();
				}
			}				
	    }
		
		m_LiveDBCloseSemaphore.leaveWorkerSection();		

		// Close the clients from the last to the first
		if(o_LiveDBClients != null){
			intClient = o_LiveDBClients.length;
			
			while((intClient--) > 0){
				o_LiveDBClient = (LiveDBClient)o_LiveDBClients[intClient];
				o_LiveDBClient.close();
			}
		}
	   } // method end
	
   /** Creates an incoming stream writing the received bytes to the given output stream
    *  <p>
    * @param p_LiveDBClient - the client, who start the transfer on outgoing stream
    * @param p_StreamInfo - the information about the incoming stream
    * @param p_OutputStream - the outputstream where the LiveDBStream adds all received bytes
    * @return  - the LiveDBStream otherwise null, i.e. if the stream was marked as InternalHandled, see p_StreamInfo.getInternalHandled() 
    */
   public static LiveDBStream createIncomingStream(LiveDBClient p_LiveDBClient, LiveDBMessageStreamInfo p_StreamInfo, OutputStream p_OutputStream){
	if(p_LiveDBClient == null){
		return null;
	}
	if(p_StreamInfo == null){
		return null;
	}
	if(p_OutputStream == null){
		return null;
	}

	if(p_StreamInfo.getInternalHandled() == true){
		notifyServerKernelListeners_eventClientError(p_LiveDBClient, new Exception("Stream is handled internal, thers is no need to create an incoming stream"), ERROR_STREAMHANDLEDINTERNAL);
		return null;
	}

	if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
		return null;
	}

	LiveDBStream o_LiveDBStream = LiveDBStream.createIncomingStream(p_LiveDBClient.getLiveDBSocket(), p_StreamInfo, p_OutputStream);
	m_LiveDBCloseSemaphore.leaveWorkerSection();
	return o_LiveDBStream;
   }
	
	
	
	/**
    * Sets the precode bytes of the messages
    *  <p>
    * @param p_MessagePrecode - the message precode
    */
    public  static void setMessagePrecode(byte[] p_MessagePrecode){
		
		LiveDBSocketChannelManagement.setMessagePrecode(p_MessagePrecode);
	}
	
	/**
    * Returns the precode bytes of the messages
    * <p>
    * @return - the message precode
    */
    public  static byte[] getMessagePrecode(){
	    
	   return LiveDBSocketChannelManagement.getMessagePrecode();
    }

	/**
    * Sets the receive buffer size of the sockets
    *  <p>
    * @param p_ReadBufferSize - Set a new readbuffer size 
    */
    public  static void setSocketReceiveBufferSize(int p_ReadBufferSize){
		
    	LiveDBSocketChannelManagement.setSocketReceiveBufferSize(p_ReadBufferSize);
	}

	/**
    * Returns the receive buffer size of the sockets
    *  <p>
    * @return - the receive buffer size
    */
    public  static int getSocketReceiveBufferSize(){
		
    	return LiveDBSocketChannelManagement.getSocketReceiveBufferSize();
	}

    /**
     * Sets the send buffer size of the sockets
     * <P>IMPORTANT: BuffersSize of 1024 or less are rejected and has no effect to current configuration
     * <p>
     * @param p_SendBufferSize - Set a new send size for socket, by sending data  
     */
     public  static void setSocketSendBufferSize(int p_SendBufferSize){
    	 if(p_SendBufferSize <= 1024){
    		 return;
    	 }
    	 LiveDBSocketChannelManagement.setSocketSendBufferSize(p_SendBufferSize);
    }

    /**
     * Returns the send buffer size of the sockets
     *  <p>
     * @return - the send buffer size
     */
     public  static int getSocketSendBufferSize(){
 		
     	return LiveDBSocketChannelManagement.getSocketSendBufferSize();
 	}

	/**
	 * Sets the watchdog connection time in milliseconds
	 * 
	 * @param p_Milliseconds - the time in milliseconds
	 */
	public  static void setWatchdogConnection_Time(long p_Milliseconds){
		LiveDBSocketChannelManagement.setWatchdogConnection_Time(p_Milliseconds);
	}
	
	/** 
	 *  Set the time in milliseconds after the SocketChannel is detected to be connection lost
	 *  <p>
	 * @param p_Milliseconds - the time in milliseconds
	 */
	public static void setWatchdogConnectionLost_Time(long p_Milliseconds){
		LiveDBSocketChannelManagement.setWatchdogConnectionLost_Time(p_Milliseconds);
	}
	
	/** 
	 *  Get the time in milliseconds after the SocketChannel is detected to be connection lost
	 *  
	 *  @return - the time in milliseconds
	 */
	public static long getWatchdogConnectionLost_Time(){
		return LiveDBSocketChannelManagement.getWatchdogConnectionLost_Time();
	}
	
   
   	/** 
   	 * Loads the rare byte interpreter class from the given jar file.
   	 * <p>
   	 * @param p_JarPathName - path of the jar file
   	 * @param p_ClassName - name of the interpreter class
   	 * @return - true if the interpreter was loaded
   	 */
   	public static boolean loadRareByteInterpreter(String p_JarPathName, String p_ClassName){
		
		if(m_LiveDBCloseSemaphore.enterWorkerSection() == false){
			return false;
	    }
	    boolean boolOK = LiveDBSocketChannelManagement.loadRareByteInterpreter(p_JarPathName, p_ClassName);
		m_LiveDBCloseSemaphore.leaveWorkerSection();
		return boolOK;
	}
	
    /** gain the free memory in bytes
     * <p>
     * @return - the byte count of free memory
     */
    public static long getFreeMemory(){
    	return LiveDBSocketChannelManagement.getFreeMemory();
    }
    
    /** gain the maximal memory in bytes
     * <p>
     * @return - the byte count of maximal memory
     */
    public static long getMaximalMemory(){
    	return LiveDBSocketChannelManagement.getMaximalMemory();
    }

    /** gain the total memory in bytes
     * <p>
     * @return - the byte count of total memory
     */
    public static long getTotalMemory(){
    	return LiveDBSocketChannelManagement.getTotalMemory();
    }
    
    /**
     * Sets the ratio of used memory starting garbage collection.
     * <p>
     * @param p_Ratio - the ratio (0...1.0)
     */
    public static void setGarbageCollectionRatio(double p_Ratio){
    	LiveDBSocketChannelManagement.setGarbageCollectionRatio(p_Ratio);
    }
    
    /**
     * Checks the ratio of used memory and starts garbage collection if more memory is used than the set ratio.
     * <p>
     * @return - garbage collection done
     */
    public static boolean checkGarbageCollection(){
        return LiveDBSocketChannelManagement.checkGarbageCollection();
    }
}
