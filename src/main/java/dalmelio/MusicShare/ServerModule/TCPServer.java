/*
 * Runs a non-blocking TCP server on a single selector thread. The constructor binds the port and
 * registers for accepts, and run() walks the ready keys, wraps each accepted socket in a
 * TCPChannel and passes each read to that channel's OnReceive. The client list is shared with
 * other threads through GetTCPChannels, GetClientCount and RemoveAllClients, and every change to
 * it is made while holding this server's monitor. Finish, called from another thread, sets a
 * volatile flag and closes the clients. The loop sees that flag only after an idle select or an
 * exception, and then closes any remaining clients, the server socket and the selector.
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

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/// TCP Server using Java NIO feature                                                         //
//////////////////////////////////////////////////////////////////////////////////////////////
public class TCPServer implements Runnable {

	public static final int NETWORK_BUFFER_SIZE = 4096;
	
	/**
	 * Guards RemoveAllClients against a nested call on the same thread, which the reentrant
	 * monitor alone would let through.
	 */
	private Boolean mClientListLock = false;	
	
	/**
	 * Written by the selector thread and read or cleared by other threads, so changes are made
	 * inside synchronized(this).
	 */
	private ArrayList<TCPChannel> mClientChannelList = null;
	private ServerSocketChannel mServerSocket = null;    
    private Selector mSelector = null;
    /**
     * Written by Finish on another thread and read by run's loop condition, so it must stay
     * volatile.
     */
    private volatile boolean mWillFinish = false;
    private int mPort = 0;
    
    private static void Log(String msg) {
        DBG.Log("[TCPServer]" + msg);
    }    

    /**
     * Any failure here is only logged; mSelector can then stay null, and run() returns at once.
     */
    public TCPServer(int port) {
        mPort = port;
       
        try {            	
        	// create client channel list and server channel
            mClientChannelList = new ArrayList<TCPChannel>(0);             
            mServerSocket = ServerSocketChannel.open(); 
            if(mServerSocket == null) {
            	Log("Cannot generate ServerSocketChannel object from calling open()");
            	return;
            }
            
            // A channel must be non-blocking before it is registered with a selector, or register
            // throws.
            mServerSocket.configureBlocking(false);
            mServerSocket.socket().bind(new InetSocketAddress(port));
            mSelector = Selector.open();            
            mServerSocket.register(mSelector, SelectionKey.OP_ACCEPT);
            
            if(mServerSocket.isOpen()){
            	Log("Server is running normally on port: " + mPort);
            }
        }        
        catch(Exception ex) {
        	Log("Exception from constructor: " + ex.getMessage());
        }
    }
        
    public int GetClientCount() { return mClientChannelList.size(); }
    /**
     * Returns the live list rather than a copy, so a caller walking it should hold this server's
     * monitor while the selector thread adds and removes entries.
     */
    public ArrayList<TCPChannel> GetTCPChannels() { return mClientChannelList; }
    
    @Override
    public void run() {
       
    	// A failed constructor leaves no selector, so there is nothing to serve.
    	if(mSelector == null) { return; /* NIO selector is not available! */ }
    	
    	outer_while :     	
        do {
            
        	Thread.yield();                        
            
        	while (true) {
	            try {
	                // if selector is closed or no key has IO, fall into sleeping
	                if (mSelector.isOpen() == false || mSelector.select(500) <= 0) {
	                	try {
	                		Thread.sleep(100);
	                	}
	                	catch(Exception e) {
	                		Log("Exception on calling sleep method: " + e.getMessage());
	                	}
	                	// In a do-while, this jumps to the mWillFinish test, the only place the
	                	// loop can end. Under steady traffic the loop keeps running until a 500 ms
	                	// select finds nothing ready.
	                	continue outer_while;
	                }
	                
	                Set<SelectionKey> readyKeys = mSelector.selectedKeys();
	                Iterator<SelectionKey> iterator = readyKeys.iterator();
	                while (iterator.hasNext()) {
	                    
	                	SelectionKey key = iterator.next();
	                    // The selector never clears its selected set itself, so a key left here
	                    // would be handled again after the next select.
	                    iterator.remove();                    
	                    SelectableChannel channel = key.channel();
	                    
	                    // A key whose channel was closed is cancelled and is skipped here.
	                    if(channel == null || !key.isValid()) { Log("channel is null or selection key is invalid!"); continue; }
	                    
	                    if (channel instanceof ServerSocketChannel) {
	                    	if( key.isAcceptable() ) {
	                    		
	                    		SocketChannel client = null;
	                    		
	                    		try {
	                    			client = mServerSocket.accept();
	                    			Socket clientSocket = client.socket();
	                    			if(clientSocket != null) { Log("Accepted a client: " + clientSocket.getInetAddress().getHostAddress()); }
	                    		}
	                    		catch(Exception e) {
	                    			Log("Exception on acception client: " + e.getMessage());
	                    		}
	
	                    		// accept() returns null on a non-blocking channel when no
	                    		// connection is actually pending.
	                    		if(client == null) { Log("Accepted client is null, continue..."); continue; }
	                                                                                                          
	                            try {
	                            	// If this fails, the accepted socket is neither tracked nor
	                            	// registered.
	                            	client.configureBlocking(false);                                
	                            }
	                            catch(Exception e) {
	                            	Log("Exception on configuring blocking as false: " + e.getMessage());
	                            	continue;
	                            }
	                            
	                            try {
	                            	TCPChannel clientChannel = new TCPChannel(client);                            
	                                // The channel is listed before registration, so a failed
	                                // register still leaves it in the list for RemoveAllClients to
	                                // close.
	                                synchronized(this) { mClientChannelList.add(clientChannel); }
	                                // The attachment is how the read branch below finds this
	                                // client's TCPChannel and buffer.
	                                client.register(mSelector, SelectionKey.OP_READ).attach(clientChannel);
	                            }
	                            catch(Exception e) {
	                            	Log("Exception on registering OP_READ: " + e.getMessage());
	                            }
	                    	}
	                    }
	                    else {   
	                    	SocketChannel socketChannel = (SocketChannel) channel;
	                    	InetAddress clientAddress = socketChannel.socket().getInetAddress();
	                    	
	                    	TCPChannel clientChannel = (TCPChannel)key.attachment();
	                    	
	                    	if(key.isConnectable()) {
	                    		if(socketChannel.isConnectionPending()) {
	                    			Log("Closing pending connection with IP: " + clientAddress.getHostAddress());
	                    			clientChannel.CloseChannel();
	                    			synchronized(this) { mClientChannelList.remove(clientChannel); }
	                    		}
	                    		else {
	                    			Log("Establishing connection with IP: " + clientAddress.getHostAddress());
	                    		}
	                    	}
	                    	else if (key.isReadable()) {
	                    		int len = 0;
	                    		
	                    		try {
	                    			// Appends at the buffer's current position. An exception
	                    			// leaves len at 0, which the else branch treats as a dropped
	                    			// connection.
	                    			len = socketChannel.read(clientChannel.GetReaderBuffer());
	                    		}
	                    		catch(Exception e) {
	                    			Log("Exception on reading buffer: " + e.getMessage());
	                    		}
	                            
	                    		// For example, 60 bytes read into an empty buffer leave the
	                    		// position at 60, and OnReceive gets the backing array with length
	                    		// 60. While the server is stopped, the position is still reset, so
	                    		// those bytes are discarded.
	                    		if(len > 0) {  
	                            	// all bytes received so far, as a request may come over several reads
	                            	len = clientChannel.GetReaderBuffer().position();
	                            	// reset position of receive buffer; OnReceive keeps a request not complete yet
	                            	clientChannel.GetReaderBuffer().position(0);
	                            	// if server stopped, it will ignore all the network IO event
	                            	if(TCPServerManager.GetManager().IsServerStopped() == false)
	                            		clientChannel.OnReceive( clientChannel.GetReaderBuffer().array(), len);
	                    		}
	                    		else {
	                    			// A read of -1 means the peer closed the stream; it and 0 both
	                    			// close and unlist the client.
	                    			Log("Socket connection error with IP: " + clientAddress.getHostAddress()); 
	                    			clientChannel.CloseChannel();                    			
	                    			synchronized(this) { mClientChannelList.remove(clientChannel); }
	                    		}
	                    	}
	                    	else if (key.isWritable()) { Log("Irrespected key flag with selection key."); }
	                    	// Irrespected selection key event, continue to next event
	                    	else { Log("Invalid client with selection key."); }
	                    }
	                }
	            }
	            catch(Exception e) {
	            	Log("Exception on selecting keys: " + e.getMessage());
	            	// Returns to the loop condition, so a pending Finish is still honoured after
	            	// an exception.
	            	continue outer_while;
	            }
        	}
        // when server is destroyed, stop the outer loop
        } while (mWillFinish == false);
        
        // close server socket
        try {
        	// clients accepted while finishing are closed too
        	RemoveAllClients();
            // The null check is needed because the constructor can fail before or at open().
            if(mServerSocket != null) { mServerSocket.socket().close(); mServerSocket.close(); }        
        	// the port is released only when the selector lets go of the channel
        	mSelector.close();
        	mServerSocket = null;
        	Log("Server is successfully destroyed on port: " + mPort);
        }
        catch(Exception ex) {
        	Log("Exception from closing server socket: " + ex.getMessage());
        }
        
        Log("Quit from outer while loop...");
    }
    
    /**
     * Closes the clients on the caller's thread; the server socket and selector are closed later
     * by the run thread when it next checks the flag. Any exception from Destroy is dropped.
     */
    public void Finish() { 
    	mWillFinish = true; 
    	try {
    		Destroy();
    	}
    	catch(Exception e) {
    		
    	}
    }

    public void RemoveAllClients() { 
    	synchronized(this) {
	    	// A nested call returns without closing anything, and the outer call finishes the
	    	// work.
	    	if(mClientListLock == true) return;
	    	mClientListLock = true;
	    	try {                	    	              	
	        	if(mClientChannelList != null) {                	
	            	Iterator<TCPChannel> iterator = mClientChannelList.iterator();
	                while(iterator.hasNext()) {                	
	                	TCPChannel ch = iterator.next();
	                	// Removing through the iterator avoids a ConcurrentModificationException
	                	// while walking the same list.
	                	iterator.remove();
	                	if(ch instanceof TCPChannel) {
	                		ch.CloseChannel();
	                	}                	
	                }
	                mClientChannelList.clear();
	        	}
	    	}
	    	catch(Exception ex) {
	    		Log("Exception from RemoveAllClients: " + ex.getMessage());
	    	}
	    	finally {
	    		// Resetting the flag in finally means an exception from CloseChannel cannot leave
	    		// later calls blocked forever.
	    		mClientListLock = false;
	    	}
    	}
    }

    private void Destroy() {
    	RemoveAllClients();
    }
    
}
