/*
 * Receives UDP datagrams on a fixed port and passes each one to a UDPChannel built on the same
 * socket. The constructor opens the socket and creates one reusable receive packet. run then loops
 * on the blocking receive on its own thread, handing the packet with the sender's address and port
 * to the channel and pausing 100 ms after each one. Finish raises the volatile stop flag and
 * closes the socket, which makes a blocked receive throw so the loop can see the flag and exit.
 */
package dalmelio.MusicShare.ServerModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import dalmelio.MusicShare.Utility.DBG;

public class UDPServer implements Runnable {
    ///////////////////////////////////////////////////////////////
    // Members definitions
    private static void Log(String msg) {
        DBG.Log("[UDPServer] " + msg);
    }

    public static final int NETWORK_BUFFER_SIZE = 65536;
    public static final int VIRTUAL_CONNECTION_KEEP_TIME = 5000;

    private DatagramSocket mServerSocket = null;
    /**
     * One packet and its buffer are reused for every receive, so the contents handed to the
     * channel are valid only until the next receive overwrites them.
     */
    private DatagramPacket mPacket = null;
    private UDPChannel mChannel = null;
    private volatile boolean mWillFinish = false;
    private int mPort = 0;

    /**
     * Counts failed loop passes, and past 100 the server finishes itself. It is never reset, so
     * the failures need not be consecutive.
     */
    private int mErrorCount = 0;

    ///////////////////////////////////////////////////////////////
	/* Constructor
	   Initialize some data structures and server data */
    public UDPServer(int port) {
        mPort = port;
        try {
            mServerSocket = new DatagramSocket(mPort);
            mChannel = new UDPChannel(mServerSocket);

            byte[] buffer = new byte[NETWORK_BUFFER_SIZE];
            if (buffer == null) {
                Log("Critical error: Could not allocate memory for receive buffer!");
                return;
            }
            mPacket = new DatagramPacket(buffer, buffer.length);

            if (mServerSocket.isBound()) {
                Log("Server is running normally on port: " + mPort);
            } else {
                Log("Failed to start server on port: " + mPort);
                Finish();
            }
        } catch (Exception e) {
            Log("Exception from constructor: " + e.getMessage());
            // After a failed constructor the socket may be null. run's first receive then throws,
            // and because the stop flag is already set, the loop exits after that pass.
            Finish();
        }
    }


	/* run
	   THIS METHOD is the core function of this class,
	   which receives datagrams and hands them to the UDP channel
	*/

    public void run() {
        Log("Asynchronous server thread is running now...");

        while (true) {
            Thread.yield();
            try {
                mServerSocket.receive(mPacket);
                mChannel.OnReceive(mPacket, mPacket.getAddress().getHostAddress(), mPacket.getPort());
                try {
                    // Each handled datagram is followed by a 100 ms pause, so this thread handles
                    // at most about ten per second. Datagrams arriving in between wait in the
                    // socket's receive queue.
                    Thread.sleep(100);
                } catch (Exception e) {
                    Log("Exception on calling sleep method: " + e.getMessage());
                }
            } catch (Exception e) {
                mErrorCount++;
                Log("Exception on selecting keys: " + e.getMessage());
                if (mErrorCount > 100)
                    Finish();
            }

            // The flag is checked after the receive returns or throws, so a stop takes effect only
            // once a datagram arrives or the socket is closed.
            if (mWillFinish)
                break;
        }
        Log("Quit from outer while loop...");
    }

	/* Finish
	   TERMINATES and FINISHES the server,
	   usually called from app layer when quitting
	   the working app
	*/

    public void Finish() {
        mWillFinish = true;
        try {
            Destroy();
        } catch (Exception e) {
            Log("Exception from Destroy: " + e.getMessage());
        }
    }

	/* Destroy
	   CLOSES the working DatagramSocket,
	   which is called by Finish method
	*/

    private void Destroy() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
            mServerSocket = null;
            Log("Server is successfully destroyed on port: " + mPort);
        } catch (Exception e) {
            Log("Exception from closing server channel: " + e.getMessage());
        }
    }
}
