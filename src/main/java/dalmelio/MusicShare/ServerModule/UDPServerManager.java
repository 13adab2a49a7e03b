/*
 * Keeps one process-wide UDPServer on port 9996 and runs it on a dedicated thread. GetManager
 * lazily creates the singleton. StartServer starts a server only when none is held, and
 * CloseServer finishes it and drops both references so that a later StartServer builds a fresh
 * one.
 */
package dalmelio.MusicShare.ServerModule;

import android.util.Log;

import java.util.ArrayList;

public class UDPServerManager {
    ///////////////////////////////////////////////////////////////
    // Members definitions
    public static final int mPort = 9996;

    // Singleton design pattern
    private static UDPServerManager mSingleServer = null;
    private UDPServer mUDPServer = null;
    private Thread mServerThread = null;

    ///////////////////////////////////////////////////////////////
    // Private function definitions
    private UDPServerManager() {
    }

    public static void Log(String msg) {
        Log.e("UDPServerManager", msg);
    }

    public static UDPServerManager GetManager() {
        if(mSingleServer == null) {
            mSingleServer = new UDPServerManager();
        }
        return mSingleServer;
    }

    ///////////////////////////////////////////////////////////////
    // Public function definitions
    public void StartServer() {
        if(mUDPServer == null) {
            // A socket that fails to open still yields a server object and a thread, and that
            // server's loop exits after its first pass.
            mUDPServer = new UDPServer(mPort);
            mServerThread = new Thread(mUDPServer);
            mServerThread.start();
        } else {
            Log("UDP Server is already running on port " + mPort);
        }
    }

    public ArrayList<String> GetAliveClientList() {
        return null;
    }


    public void CloseServer() {
        if(mUDPServer != null) {
            mUDPServer.Finish();
            mUDPServer = null;
            mServerThread = null;
        } else {
            Log("TCP Server is already destroyed!");
        }
    }

}
