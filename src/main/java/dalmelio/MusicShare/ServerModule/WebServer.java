/*
 * Runs an HTTP server on one thread with a non-blocking selector. The server channel accepts
 * connections, each accepted client is registered for reads with a WebChannel attached, and each
 * read is passed to that WebChannel. The same channels are kept in mWebChannelList, which other
 * threads reach through RemoveClient, HasThisClient and RemoveAllClients under synchronized(this),
 * so sending threads can drop a finished client. Only one channel per remote IP is kept, because a
 * new connection from a known IP closes the older ones first. Finish sets the stop flag and closes
 * the clients, and run then leaves its loop within one select timeout and closes the server socket
 * and selector.
 */
package dalmelio.MusicShare.ServerModule;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import dalmelio.MusicShare.Utility.DBG;

public class WebServer implements Runnable {
    ///////////////////////////////////////////////////////////////
    // Members definitions
    private static void Log(String msg) {
        DBG.Log("[WebServer]" + msg);
    }

    /**
     * Sets the size of each client's receive buffer, which WebChannel allocates.
     */
    public static final int NETWORK_BUFFER_SIZE = 4096;
    /**
     * Set during a list walk and reset before each synchronized block exits. A walk starts only
     * when the flag is false.
     */
    private Boolean mClientListLock = false;

    /**
     * Holds the accepted clients, which are added and removed only under synchronized(this).
     */
    private ArrayList<WebChannel> mWebChannelList = null;

    private ServerSocketChannel mServerSocket = null;
    private Selector mSelector = null;
    private volatile boolean mWillFinish = false;
    private int mPort = 0;
    ///////////////////////////////////////////////////////////////
    /* Constructor
       Initialize some data structures and server data */
    public WebServer(int port) {
        mPort = port;
        try {
            mWebChannelList = new ArrayList<WebChannel>(0);

            mServerSocket = ServerSocketChannel.open();
            if(mServerSocket == null) {
                Log("Cannot generate ServerSocketChannel object from calling open()");
                return;
            }
            // The server channel must be non-blocking before it can be registered with a selector.
            mServerSocket.configureBlocking(false);
            mServerSocket.socket().bind(new InetSocketAddress(port));

            mSelector = Selector.open();
            mServerSocket.register(mSelector, SelectionKey.OP_ACCEPT);

            if(mServerSocket.isOpen()) {
                Log("Server is running normally on port: " + mPort);
            }
        } catch (Exception e) {
            // On failure mSelector may stay null, and run then returns at once.
            Log("Exception from constructor: " + e.getMessage());
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (Exception e2) {
                Log("Exception from closing server socket: " + e2.getMessage());
            }
        }


    }


    public int GetClientCount() {
        return mWebChannelList.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<WebChannel> GetWebChannels() {
        return mWebChannelList;
    }

    /**
     * Closes and drops every listed channel whose IP equals the given channel's, so the given
     * object itself need not be in the list.
     */
    public void RemoveClient(WebChannel channel) {
        synchronized(this) {
            if (!mClientListLock) {
                mClientListLock = true;
                try {
                    Iterator<WebChannel> iterator = mWebChannelList.iterator();
                    while(iterator.hasNext()) {
                        WebChannel item = iterator.next();
                        if (item.GetIP().compareTo(channel.GetIP()) == 0) {
                            item.CloseChannel();
                            iterator.remove();
                        }
                    }
                } catch (Exception e) {
                    Log("Exception from RemoveClient: " + e.getMessage());
                }
            }
            mClientListLock = false;
        }
    }

    /**
     * Returns true when any listed channel has this IP.
     */
    public boolean HasThisClient(String strIP) {
        synchronized(this) {
            if(!mClientListLock) {
                mClientListLock = true;
                try {
                    Iterator<WebChannel> iterator = mWebChannelList.iterator();
                    while (iterator.hasNext()) {
                        WebChannel item = iterator.next();
                        if (item.GetIP().compareTo(strIP) == 0) {
                            mClientListLock = false;
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log("Exception from RemoveClient: " + e.getMessage());
                }
            }
            mClientListLock = false;
        }
        return false;
    }
    ///////////////////////////////////////////////////////////////
    /* run
       THIS METHOD is the core function of this class,
       which handles ALL activities of sockets(client and server) with select()
    */

    public void run() {
        // A constructor that failed before opening the selector leaves nothing to serve.
        if(mSelector == null) {
            return;
        }

        do {
            Thread.yield();
            try {
                int readySize = 0;
                if(mSelector.isOpen()) {
                    // The 500 ms timeout bounds how long the loop takes to notice mWillFinish.
                    readySize = mSelector.select(500L);
                }
                // select counts only keys newly ready: keys left by a pass that threw are still selected
                if (readySize > 0 || !mSelector.selectedKeys().isEmpty()) {
                    Set readyKeys = mSelector.selectedKeys();
                    Iterator it = readyKeys.iterator();
                    while(it.hasNext()){
                        SelectionKey key = (SelectionKey)it.next();
                        // Removing the key from the selected set is required, because the selector
                        // never clears it and a handled key would otherwise be seen again.
                        it.remove();

                        SelectableChannel channel = key.channel();
                        if(channel == null || !key.isValid()) {
                            Log("channel is null or selection key is invalid!");
                            continue;
                        }

                        if(channel instanceof ServerSocketChannel) {
                            if(key.isAcceptable()) {
                                SocketChannel client = null;

                                try {
                                    // accept on a non-blocking channel may return null when no
                                    // connection is waiting, and that case is skipped below.
                                    client = mServerSocket.accept();
                                    Socket socket = client.socket();
                                    if(socket != null) {
                                        InetAddress addr = null;
                                        addr = socket.getInetAddress();
                                        Log("Accepted a client: " + addr.getHostAddress());
                                    }
                                } catch (Exception e) {
                                    Log("Exception on acceptor client: " + e.getMessage());
                                }

                                if(client == null) {
                                    Log("Accepted client is null, continue...");
                                    continue;
                                }

                                try {
                                    // The channel must be non-blocking before it is registered; if
                                    // configuring fails, this client is skipped.
                                    client.configureBlocking(false);
                                } catch (Exception e) {
                                    Log("Exception on configuring blocking as false: " + e.getMessage());
                                    continue;
                                }

                                try {
                                    WebChannel webChannel = new WebChannel(client);
                                    // A second connection from the same IP replaces the first.
                                    // Older channels from that address are closed and removed
                                    // before this one is added.
                                    if(HasThisClient(webChannel.GetIP())) {
                                        RemoveClient(webChannel);
                                    }

                                    synchronized(this) {
                                        mWebChannelList.add(webChannel);
                                    }
                                    // The WebChannel is attached to the key so that read events
                                    // can find it.
                                    SelectionKey nextKey = client.register(mSelector, SelectionKey.OP_READ);
                                    nextKey.attach(webChannel);
                                } catch (Exception e) {
                                    Log("Exception on registering OP_READ: " + e.getMessage());
                                }
                            }
                        } else {
                            // Any other key belongs to a client that was registered with an
                            // attached WebChannel.
                            SocketChannel clientChannel = (SocketChannel)channel;
                            Socket remoteSocket = clientChannel.socket();
                            InetAddress address = remoteSocket.getInetAddress();
                            WebChannel webChannel = (WebChannel) key.attachment();

                            // A connection that is still pending is closed and dropped; otherwise
                            // the event is only logged.
                            if(key.isConnectable()) {
                                if(clientChannel.isConnectionPending()) {
                                    Log("Closing pending connection with IP: " + address.getHostAddress());
                                    webChannel.CloseChannel();
                                    synchronized(this) {
                                        mWebChannelList.remove(webChannel);
                                    }
                                    continue;
                                }

                                Log("Establishing connection with IP: " + address.getHostAddress());
                                continue;
                            }

                            if(key.isReadable()) {
                                int readSize = -1;
                                try {
                                    // An exception leaves readSize at -1, so it is handled like a
                                    // closed connection.
                                    readSize = clientChannel.read(webChannel.GetReaderBuffer());
                                } catch (Exception e) {
                                    Log("Exception on reading buffer: " + e.getMessage());
                                }

                                // A count of -1 means end of stream, and 0 bytes read is also
                                // treated as a lost connection.
                                if(readSize <= 0) {
                                    Log("Socket connection error with IP: " + address.getHostAddress());
                                    webChannel.CloseChannel();
                                    synchronized(this) {
                                        mWebChannelList.remove(webChannel);
                                    }
                                    continue;
                                }

                                // Rewinding lets the next read refill the buffer from the start.
                                // The array is passed whole along with readSize. While the manager
                                // is stopped no response is produced, but the bytes are still
                                // consumed.
                                webChannel.GetReaderBuffer().position(0);
                                if(!WebServerManager.GetManager().IsServerStopped()) {
                                    webChannel.OnReceive(webChannel.GetReaderBuffer().array(), readSize);
                                }

                                continue;
                            } // end of key.isReadable()

                            // Clients are registered only for OP_READ, so a writable key is logged
                            // and skipped.
                            if(key.isWritable()) {
                                Log("Irrespected key flag with selection key.");
                                continue;
                            }

                            Log("Invalid client with selection key.");
                            continue;
                        }
                    } // end of while for selection keys
                } // end of if for valid selected keys
                else {
                    try {
                        // An empty pass pauses 100 ms on top of the select timeout.
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Log("Exception on calling sleep method: " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                Log("Exception on selecting keys: " + e.getMessage());
                try {
                    // After an exception the loop pauses before retrying, so a repeating failure
                    // does not spin.
                    Thread.sleep(100);
                } catch (Exception e2) {
                    Log("Exception on calling sleep method: " + e2.getMessage());
                }
            }

        } while(!mWillFinish);

        try {
            // Clients accepted while finishing are closed too.
            RemoveAllClients();
            if (mServerSocket != null) {
                mServerSocket.socket().close();
                mServerSocket.close();
            }
            // The port is released only when the selector lets go of the channel.
            mSelector.close();
            mServerSocket = null;
            Log("Server is successfully destroyed on port: " + mPort);
        } catch (Exception e) {
            Log("Exception from closing server socket: " + e.getMessage());
        }
        Log("Quit from outer while loop...");
    }

    ///////////////////////////////////////////////////////////////
    /* Finish
       TERMINATES and FINISHES the server,
       usually called from app layer when quitting
       the working app
    */

    public void Finish() {
        // Only the flag and the client channels change here. run's thread closes the server socket
        // and selector once it sees the flag.
        mWillFinish = true;
        try {
            Destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Closes each channel before removing it, then clears the list. The lock flag is reset in
     * finally even if a close throws.
     */
    public void RemoveAllClients() {
        synchronized(this) {
            if(!mClientListLock) {
                mClientListLock = true;
                try {
                    if (mWebChannelList != null) {
                        Iterator<WebChannel> iterator = mWebChannelList.iterator();
                        while (iterator.hasNext()) {
                            WebChannel webChannel = iterator.next();
                            if (webChannel instanceof WebChannel) {
                                webChannel.CloseChannel();
                            }
                            iterator.remove();
                        }

                        mWebChannelList.clear();
                    }
                    mClientListLock = false;
                } catch (Exception e) {
                    Log("Exception from RemoveAllClients: " + e.getMessage());
                } finally {
                    mClientListLock = false;
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    /* Destroy
       CLOSES all client channels,
       which is called by Finish method
    */

    private void Destroy() {
        // Closes client channels only; the server socket is left for run to close.
        RemoveAllClients();
    }
}
