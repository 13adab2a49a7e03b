/*
 * Holds the one process-wide WebServer on port 9998 and the thread running it, and forwards client
 * queries to it. StopServer and ResumeServer toggle a flag that WebServer checks before handing a
 * read to its WebChannel, so requests are read but ignored while stopped. Queries copy mWebServer
 * into a local first, so a concurrent CloseServer that clears the field cannot null it between the
 * check and the call.
 */
package dalmelio.MusicShare.ServerModule;

import java.util.ArrayList;

import dalmelio.MusicShare.Utility.DBG;

public class WebServerManager {
    ///////////////////////////////////////////////////////////////
    // Members definitions
    public static final int mPort = 9998;

    // Singleton design pattern
    private static WebServerManager mSingleServer = null;
    private WebServer mWebServer = null;
    private Thread mServerThread = null;
    /**
     * Neither CloseServer nor StartServer resets this flag, so a stop survives a restart.
     */
    private boolean mIsServerStopped = false;

    ///////////////////////////////////////////////////////////////
    // Private function definitions
    private WebServerManager() {
    }

    public static void Log(String msg) {
        DBG.Log("[WebServerManager]" + msg);
    }

    public static WebServerManager GetManager() {
        if(mSingleServer == null) {
            mSingleServer = new WebServerManager();
        }
        return mSingleServer;
    }

    ///////////////////////////////////////////////////////////////
    // Public function definitions
    public void StartServer() {
        if(mWebServer == null) {
            mWebServer = new WebServer(mPort);
            mServerThread = new Thread(mWebServer);
            mServerThread.start();
        } else {
            Log("Web Server is already running on port " + mPort);
        }
    }

    // With no server started, or after it was closed, there are no clients.
    public int GetClientCount() {
        WebServer server = mWebServer;
        return server != null ? server.GetClientCount() : 0;
    }

    public void RemoveClient(WebChannel channel) {
        WebServer server = mWebServer;
        if(server != null) {
            server.RemoveClient(channel);
        }
    }

    public void RemoveAllClients() {
        WebServer server = mWebServer;
        if(server != null) {
            server.RemoveAllClients();
        }
    }

    public boolean HasThisClient(String strIP) {
        WebServer server = mWebServer;
        return server != null && server.HasThisClient(strIP);
    }

    public ArrayList<WebChannel> GetClientChannels() {
        WebServer server = mWebServer;
        // Without a server, callers get a fresh empty list instead of null.
        return server != null ? server.GetWebChannels() : new ArrayList<WebChannel>(0);
    }

    public void StopServer() {
        mIsServerStopped = true;
    }

    public void ResumeServer() {
        mIsServerStopped = false;
    }

    public boolean IsServerStopped() {
        return mIsServerStopped;
    }

    public void CloseServer() {
        if(mWebServer != null) {
            // Finish returns without waiting. The thread exits on its own within one select
            // timeout and then closes the server socket.
            mWebServer.Finish();
            mWebServer = null;
            mServerThread = null;
        } else {
            Log("Web Server is already destroyed!");
        }
    }

}
