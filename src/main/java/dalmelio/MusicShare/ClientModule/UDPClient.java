/*
 * Sends UDP datagrams from one socket to addresses given as dotted strings, four-element octet
 * arrays or packed ints, and receives datagrams on the same socket. A background ReceiverThread
 * blocks on receive and passes each datagram, with its sender address and port, to the
 * IUDPNotifier. The send methods share one outgoing DatagramPacket and are synchronized around it.
 * Destroy sets the finish flag and closes the socket so the blocked receive ends.
 */
package dalmelio.MusicShare.ClientModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import dalmelio.MusicShare.Utility.DBG;

public class UDPClient
{
	// constants
	public static final int RECEIVE_BUFFER = 65536;
	
	// fields
	private IUDPNotifier mNotifier = null;
	
	private DatagramSocket mSocket = null;
	
	/**
	 * One outgoing packet is reused by every send; the synchronized methods keep the address, port
	 * and data of concurrent sends from mixing.
	 */
	private DatagramPacket mPacket = null;
	
	// thread for doing asynchronous data receiving
	private ReceiverThread mReceiverThread = null;
	
	/**
	 * The no-argument DatagramSocket binds to a free local port, so replies to sends come back to
	 * that port and reach the receiver thread. If creation fails, the thread exits at once and
	 * each send logs the resulting exception.
	 */
	public UDPClient(IUDPNotifier notifier)
	{
		mNotifier = notifier;
		
		try
		{
			mSocket = new DatagramSocket();
		} catch (SocketException e)
		{
			Log("Exception from creating DatagramSocket object: " + e.getMessage());
		}
		
		mReceiverThread = new ReceiverThread(this, mSocket);
		mReceiverThread.start();
	}
	
	private static void Log(String str)
	{
		DBG.Log("UDPSender" + str);
	}

	public IUDPNotifier GetNotifier()
	{
		return mNotifier;
	}
	
	/**
	 * The buffer must not be null, because its length is read before the null check in the full
	 * overload.
	 */
	public void Send(byte[] buffer, String ip, int port)
	{
		Send(buffer, 0, buffer.length, ip, port);
	}
	
	public void Send(byte[] buffer, int[] ip, int port)
	{
		if (ip != null)
		{
			// The first four elements become the octets in order, so {a, b, c, d} gives "a.b.c.d".
			String ipStr = ip[0]
						+ "."
						+ ip[1]
						+ "."
						+ ip[2]
						+ "."
						+ ip[3];
			Send(buffer, 0, buffer.length, ipStr, port);
		}
	}
	
	/**
	 * The ip may be a literal address or a host name for InetAddress.getByName to resolve; errors
	 * are only logged.
	 */
	public synchronized void Send(byte[] buffer, int offset, int count, String ip, int port)
	{
		if (buffer != null)
		{
			try
			{
				if (mPacket == null)
				{
					mPacket = new DatagramPacket(buffer, offset, count, InetAddress.getByName(ip), port);
				} else
				{
					mPacket.setAddress(InetAddress.getByName(ip));
					mPacket.setPort(port);
					mPacket.setData(buffer, offset, count);
				}
				
				mSocket.send(mPacket);
			} catch (Exception e)
			{
				Log("Exception from Send: " + e.getMessage());
			}
		}
	}
	
	public synchronized void LoopSend(byte[] buffer, int offset, int count, int[] sIps, int sPort)
	{
		if (buffer != null)
		{
			try
			{
				// One try wraps the whole loop, so a failure on one address stops the sends to the
				// addresses after it.
				for (int i = 0; i < sIps.length; ++i)
				{
					// The first octet sits in the top byte. The mask is needed because >> keeps
					// the sign: a top byte of 200 makes the int negative, so >> 24 gives -56, and
					// & 0xFF turns it back into 200.
					int ip1 = (sIps[i] >> 24) & 0xFF;
					int ip2 = (sIps[i] >> 16) & 0xFF;
					int ip3 = (sIps[i] >> 8) & 0xFF;
					int ip4 = (sIps[i] & 0xFF);
					
					String ip = ip1 + "." + ip2 + "." +  ip3 + "." + ip4;
					
					if (mPacket == null)
					{
						mPacket = new DatagramPacket(buffer, offset, count, InetAddress.getByName(ip), sPort);
					} else
					{
						mPacket.setAddress(InetAddress.getByName(ip));
						mPacket.setPort(sPort);
						mPacket.setData(buffer, offset, count);
					}
					
					mSocket.send(mPacket);
					
					Log("Sent " + mPacket.getLength() + " bytes to " + ip + ":" + sPort);
				}
			} catch (Exception e)
			{
				Log("Exception from LoopSend: " + e.getMessage());
			}
		}
	}
	
	public void Destroy()
	{
		mReceiverThread.SetFinish(true);
		mReceiverThread = null;
		// The flag is set before the close, so the exception from the interrupted receive is
		// followed by a flag check that ends the loop.
		if (mSocket != null)
		{
			mSocket.close();
		}
	}
	
	/**
	 * inner class for asynchronous data receiving
	 * 
	 */
	class ReceiverThread extends Thread
	{
		// reserved UDPClient object for callback method
		private UDPClient mUDPClient = null;
		
		private DatagramSocket mSocket = null;
		
		private volatile boolean mWillFinish = false;
		
		private byte[] mBuffer = null;
		
		private DatagramPacket mPacket = null;
		
		public ReceiverThread(UDPClient client, DatagramSocket socket)
		{
			if (socket != null)
			{
				mSocket = socket;
				mBuffer = new byte[RECEIVE_BUFFER];
				mPacket = new DatagramPacket(mBuffer, mBuffer.length);
			} else
			{
				Log("Received null socket!");
			}
			
			if (client != null)
			{
				mUDPClient = client;
			} else
			{
				Log("Received null client!");
			}
		}
		
		public void SetFinish(boolean willFinish)
		{
			mWillFinish = willFinish;
		}
		
		@Override
		public void run()
		{
			if (mSocket != null)
			{
				Log("Asynchronous loop is running...");
				// Do-while means at least one receive is attempted, and the flag is looked at only
				// after receive returns or throws.
				do
				{
					try
					{
						mSocket.receive(mPacket);
						
						IUDPNotifier notifier = mUDPClient.GetNotifier();
						
						if (notifier != null)
						{
							// getData returns the shared mBuffer that the next receive overwrites,
							// and only the first readedSize bytes are valid, so the notifier must
							// copy what it keeps.
							byte[] currentBuffer = mPacket.getData();
							int readedSize = mPacket.getLength();
							InetAddress sender = mPacket.getAddress();
							int sPort = mPacket.getPort();
							
							notifier.OnReceive(currentBuffer, readedSize, sender, sPort);
						}
					} catch (Exception e)
					{
						// Receive errors do not end the loop; only the finish flag does.
						Log("Exception from receiving packet: " + e.getMessage());
					}
				} while (mWillFinish == false);
				Log("End of ReceiverThread loop.");
			} else
			{
				Log("Nothing to be done with null connector!");
			}
		}
	}
}
