package dalmelio.MusicShare.ServerModule;

import java.util.ArrayList;

import dalmelio.MusicShare.Utility.DBG;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/// TCP Server manager is single tone class with TCP server launcher                                              //
//////////////////////////////////////////////////////////////////////////////////////////////
public class TCPServerManager {
		
	public static final int mPort = 9997;
		
	// Single tone
	private static TCPServerManager mSingleServer = null;		
	// Runnable of TCP server 
    private TCPServer mTCPServer = null;    
    // Thread instance of TCP server
    private Thread mServerThread = null;
    // true while the server ignores network IO events
    private boolean mIsServerStopped = false;
    
    private TCPServerManager() { }
    
    public static void Log(String msg) {
        DBG.Log("[TCPServerManager]" + msg);
    } 
    
    //////////////////////////////////////////////////////////////////////////////////////
    /// Returns single tone instance of the manager, creating it on first call          //
    //////////////////////////////////////////////////////////////////////////////
    public static TCPServerManager GetManager() {
    	
    	if(mSingleServer == null) {
    		mSingleServer = new TCPServerManager();    		
    	}
    	
    	return mSingleServer;
    }   
    
    ///////////////////////////////////////////////////////////////////////////
    /// Start server if it is not running                                    //
    ////////////////////////////////////////////////////////////////////////// 
    public void StartServer() {
    	if(mTCPServer == null) {
	    	mTCPServer = new TCPServer(mPort);
	    	mServerThread = new Thread(mTCPServer);
	    	mServerThread.start();    
    	}
    	else {
    		Log("TCP Server is already running on port " + mPort);
    	}
    }
    
    // with no server started, or after it was closed, there are no clients
    public int GetClientCount() { TCPServer server = mTCPServer; return server != null ? server.GetClientCount() : 0; }
    public void RemoveAllClients() { TCPServer server = mTCPServer; if(server != null) server.RemoveAllClients(); }
    public ArrayList<TCPChannel> GetClientChannels() { TCPServer server = mTCPServer; return server != null ? server.GetTCPChannels() : new ArrayList<TCPChannel>(0); }
    
    ////////////////////////////////////////////////////////////////////////////////
    /// Stop and resume unit for recycling TCP server                             //
    //////////////////////////////////////////////////////////////////////////////    
    public void StopServer() { mIsServerStopped = true; }
    public void ResumeServer() { mIsServerStopped = false; }
    public boolean IsServerStopped() { return mIsServerStopped; }
    
    ///////////////////////////////////////////////////////////////////////////////////
    /// Close all of TCP sockets and flag the server is destroyed                   //
    ////////////////////////////////////////////////////////////////////////////
    public void CloseServer() {
    	
    	if(mTCPServer != null) {
    		mTCPServer.Finish();
    		mTCPServer = null;
    		mServerThread = null;
    	}
    	else {
    		Log("TCP Server is already destroyed!");
    	}
    	
    }
}
