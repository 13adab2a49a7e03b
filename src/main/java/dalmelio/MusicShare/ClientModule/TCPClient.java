/*
 * Keeps one TCP connection to a host and port fixed at construction, with a background
 * ReceiverThread that polls the socket and hands incoming bytes to an ITCPNotifier. When a
 * next-read size is set, the thread delivers exactly that many bytes per callback; otherwise it
 * delivers whatever arrived, up to RECEIVE_BUFFER. Connect blocks on the caller's thread, while
 * reads and callbacks happen on the receiver thread. An optional Timer calls OnReconnectCallback
 * to reopen a dropped socket, or one that has read nothing for longer than the latency limit. A
 * second Timer drives OnTimerCallback for subclasses, and Destroy stops the thread, both timers
 * and the socket.
 */
package dalmelio.MusicShare.ClientModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.Utility.DBG;

public class TCPClient
{
	// constants
	public static final int RECEIVE_BUFFER = 4096;

	// member variables
	// preventing wrong filling of connect timeout option
	private boolean mHasConnectTimeout = false;

	// saving connect timeout value
	private int mConnectTimeout = 0;

	// valid reading latency limit
	private long mReadingLatencyLimit = 0L;

	// Timer and TimerTask object for automatic reconnection
	private Timer mReconnectCbTimer = null;

	/**
	 * Both reconnect fields are nulled on disable, because a cancelled Timer cannot be scheduled
	 * again; enabling always builds a fresh pair.
	 */
	private TimerTask mReconnectCbTask = null;

	// timer and timertask object for time checking callbacks
	private Timer mTimerCbTimer = null;

	private TimerTask mTimerCbTask = null;

	// socket connection objects
	private SocketAddress mSocketAddress = null;

	private String mHost = null;

	private int mPort = -1;

	/**
	 * Null before Connect and after Disconnect, so IsConnected and Send treat it as not connected.
	 */
	private Socket mSocket = null;

	private InputStream mInputStream = null;

	private OutputStream mOutputStream = null;

	// thread for asynchronous data receiving
	private ReceiverThread mReceiverThread = null;

	// ITCPNotifier interface object for callback after socket receives data
	private ITCPNotifier mNotifier = null;

	/**
	 * Set by each successful read and by Disconnect; OnReconnectCallback measures read latency
	 * from it.
	 */
	private long mLastReadTime = 0L;

	// without default Connector constructor
	@SuppressWarnings("unused")
	private TCPClient()
	{

	}

	// constructor with listener
	public TCPClient(ITCPNotifier notifier, String host, int port,
			boolean hasConnectTimeout, int connectTimeout)
	{
		mHasConnectTimeout = hasConnectTimeout;
		mConnectTimeout = connectTimeout;
		mLastReadTime = new Date().getTime();

		mNotifier = notifier;
		mHost = host;
		mPort = port;

		// A negative timeout is turned into a connect with no timeout.
		if (mConnectTimeout < 0)
		{
			mHasConnectTimeout = false;
			mConnectTimeout = 0;
		}

		// Built once and reused by every Connect and reconnect.
		mSocketAddress = new InetSocketAddress(host, port);

		// The thread starts before any connection exists and sleeps in 250 ms steps until there is
		// one.
		mReceiverThread = new ReceiverThread(this);
		mReceiverThread.start();
	}

	private static void Log(String str)
	{
		DBG.Log("[Connector] " + str);
	}

	/**
	 * 
	 * Connect to remote with connectTimeout milliseconds
	 * 
	 */
	public void Connect(OnConnectResultListener listener)
	{
		// Any IOException, including a connect timeout, is reported to the listener as false, and
		// the listener runs on the calling thread before Connect returns.
		try
		{
			mSocket = new Socket();

			boolean connected = false;
			Log("[Connect] Trying to connect " + mHost + ":" + mPort);
			// Both conditions are needed; a zero or disabled timeout falls back to the untimed
			// connect.
			if ((mHasConnectTimeout == true) && (mConnectTimeout > 0))
			{
				// connect with timeout value
				mSocket.connect(mSocketAddress, mConnectTimeout);
			} else
			{
				// connect without timeout
				mSocket.connect(mSocketAddress);
			}

			connected = mSocket.isConnected();
			if (connected == true)
			{
				// The streams are cached so the receiver thread can fetch the input stream through
				// GetInputStream.
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();

				Log("[Connect] Connected to " + mHost + ":" + mPort);
				if (listener != null)
				{
					listener.OnConnectResult(true);
				}
			} else
			{
				Log("[Connect] Cannot connect to remote host");
				if (listener != null)
				{
					listener.OnConnectResult(false);
				}
			}
		} catch (IOException e)
		{
			Log("[Connect] IOException from Connect: " + e.getMessage());
			if (listener != null)
			{
				listener.OnConnectResult(false);
			}
		}
	}

	/**
	 * 
	 * Disconnect the TCPClient
	 * 
	 */
	public void Disconnect()
	{
		// Each close sits in its own try so that one failure does not leave the later resources
		// open; nulling them makes IsConnected false and puts the receiver thread to sleep.
		try
		{
			if (mInputStream != null)
			{
				mInputStream.close();
				mInputStream = null;
			}
		} catch (IOException e)
		{
			Log("[Disconnect] IOException from InputStream.close: "
					+ e.getMessage());
		}

		try
		{
			if (mOutputStream != null)
			{
				mOutputStream.close();
				mOutputStream = null;
			}
		} catch (IOException e)
		{
			Log("[Disconnect] IOException from OutputStream.close: "
					+ e.getMessage());
		}

		try
		{
			if (mSocket != null)
			{
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e)
		{
			Log("[Disconnect] IOException from Socket.close: " + e.getMessage());
		}

		// Resetting the read time starts a fresh latency window, so a reconnect is not triggered
		// again at once by the old timestamp.
		mLastReadTime = new Date().getTime();
		Log("[Disconnect] Disconnected!");
	}

	/**
	 * Returns the full length on success and 0 when not connected or when the write throws; a
	 * partial count is never returned.
	 */
	public int Send(byte[] packet, int offset, int length)
	{
		int writtenBytes = 0;
		if ((mSocket != null) && (mSocket.isConnected() == true))
		{
			try
			{
				mOutputStream.write(packet, offset, length);
				mOutputStream.flush();
				writtenBytes = length;

				Log("[Send] Success: " + length);
			} catch (IOException e)
			{
				Log("[Send] Failed to send buffer: " + e.getMessage());
			}
		}

		return writtenBytes;
	}

	/**
	 * 
	 * Set next buffer read size for current thread
	 * 
	 */
	public void SetNextReadSize(int readSize)
	{
		// The receiver thread picks up the new size on its next cycle; a value of 0 or less
		// switches it to free-size reads.
		mReceiverThread.SetNextReadSize(readSize);
	}

	/**
	 * 
	 * Enable periodic reconnect check callback, with interval milliseconds
	 * 
	 */
	public void EnableReconnect(int millisec)
	{
		// The first check runs immediately on the timer thread and then every millisec; a
		// non-positive value leaves reconnect off, because it was just disabled.
		DisableReconnect();

		if (millisec > 0)
		{
			if ((mReconnectCbTimer == null) && (mReconnectCbTask == null))
			{
				mReconnectCbTimer = new Timer();
				mReconnectCbTask = new TimerTask()
				{
					@Override
					public void run()
					{
						OnReconnectCallback();
					}
				};
			}

			mReconnectCbTimer.schedule(mReconnectCbTask, 0, millisec);
		} else
		{
			Log("[EnableReconnect] Signed milliseconds parameter detected.");
		}
	}

	// protected callback handler for mReconnectCb.
	protected void OnReconnectCallback()
	{
		// Example: with a limit of 10000 and the last read 12000 ms ago, the socket is closed and
		// reopened.
		if ((mSocket == null) || (mSocket.isConnected() == false))
		{
			Disconnect();
			Connect(null);
		} 
		else if (mReadingLatencyLimit > 0L)
		{
			long currentTime = new Date().getTime();
			long readLatency = currentTime - mLastReadTime;
			// nothing has been read for longer than the configured limit
			if (readLatency > mReadingLatencyLimit)
			{
				Log("Reading latency exceeded its limit: " + readLatency + " (limit: " + mReadingLatencyLimit + ")");
				Disconnect();
				Connect(null);
			}
		}
	}

	public void DisableReconnect()
	{
		try
		{
			if (mReconnectCbTimer != null)
			{
				mReconnectCbTimer.cancel();
				mReconnectCbTimer = null;
			}

		} catch (Exception e)
		{
			Log("Error on canceling mReconnectCbTimer!");
		}

		try
		{
			if (mReconnectCbTask != null)
			{
				mReconnectCbTask.cancel();
				mReconnectCbTask = null;
			}
			
		} catch (Exception e)
		{
			Log("Error on canceling mReconnectCbTask!");
		}
	}
	
	public void SetPingIntervalLimit(int value)
	{
		// A negative value is clamped to 0, which turns off the latency check.
		mReadingLatencyLimit = value;
		if (mReadingLatencyLimit < 0)
			mReadingLatencyLimit = 0;
	}
	public void RenewLastReadTime()
	{
		mLastReadTime = new Date().getTime();
	}

	// callback for handling callback setted from StartTimerCallback
	protected void OnTimerCallback()
	{

	}

	/**
	 * Start periodic timer callback, with millisecond parameter
	 * 
	 */
	protected void StartTimerCallback(int millisec)
	{
		// The millisec value must be positive, since Timer.schedule rejects a period of 0 or less.
		FinishTimerCallback();
		if ((mTimerCbTimer == null) && (mTimerCbTask == null))
		{
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask()
			{
				@Override
				public void run()
				{
					OnTimerCallback();
				}
			};
		}

		mTimerCbTimer.schedule(mTimerCbTask, 0, millisec);
	}

	public void FinishTimerCallback()
	{
		try
		{
			if (mTimerCbTimer != null)
			{
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		} catch (Exception e)
		{
			Log("Error on canceling mTimerCbTimer!");
		}

		try
		{
			if (mTimerCbTask != null)
			{
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		} catch (Exception e)
		{
			Log("Error on canceling mTimerCbTask");
		}
	}

	public void SetNotifier(ITCPNotifier notifier)
	{
		mNotifier = notifier;
	}

	public ITCPNotifier GetNotifier()
	{
		return mNotifier;
	}

	public String GetHost()
	{
		return mHost;
	}

	public int GetPort()
	{
		return mPort;
	}

	public boolean IsConnected()
	{
		return (mSocket != null) ? mSocket.isConnected() : false;
	}

	public InputStream GetInputStream()
	{
		return mInputStream;
	}

	public void Destroy()
	{
		// The thread exits at its next check of the finish flag, not immediately.
		mReceiverThread.SetFinish(true);
		mReceiverThread = null;

		DisableReconnect();
		FinishTimerCallback();
		Disconnect();
	}

	/**
	 * inner listener class for connect result
	 * 
	 */
	public interface OnConnectResultListener
	{
		public void OnConnectResult(boolean connected);
	}

	/**
	 * inner class for asynchronous data receiving
	 * 
	 */
	class ReceiverThread extends Thread
	{
		// reserved Connector object for callback method
		private TCPClient mConnector = null;

		/**
		 * Volatile so that a flag set from another thread is seen by the loop.
		 */
		private volatile boolean mWillFinish = false;

		private byte[] mBuffer = null;

		/**
		 * Starts at -1, so reads are free-size until SetNextReadSize is called.
		 */
		private int mNextReadSize = -1;

		public ReceiverThread(TCPClient connector)
		{
			if (connector != null)
			{
				mConnector = connector;
				mBuffer = new byte[RECEIVE_BUFFER];
			} else
			{
				Log("Received null connector!");
			}
		}

		public void SetFinish(boolean willFinish)
		{
			mWillFinish = willFinish;
		}

		public void SetNextReadSize(int readSize)
		{
			mNextReadSize = readSize;
		}

		@Override
		public void run()
		{
			if (mConnector != null)
			{
				Log("Asynchronous loop is running...");
				while (mWillFinish == false)
				{
					if (mConnector.IsConnected() == true)
					{
						InputStream in = mConnector.GetInputStream();
						if (in != null)
						{
							try
							{
								// Checking available() before reading keeps the loop from
								// blocking, so the finish flag and the connection state are looked
								// at again at least every 250 ms.
								if (in.available() > 0)
								{
									if (mNextReadSize <= 0)
									{
										int read = in.read(mBuffer, 0,
												RECEIVE_BUFFER);
										if (read > 0)
										{
											ITCPNotifier notifier = mConnector.GetNotifier();
											
											// update last read time
											mConnector.RenewLastReadTime();
											
											if (notifier != null)
											{
												// no fixed read size, pass whatever fits in the default buffer
												notifier.OnReceive(mBuffer, read);
											}
										} else
										{
											continue;
										}
									} else
									{
										int read = 0;
										int currentRead = 0;
										byte[] readBuffer = null;
										// if the next read size is large than
										// RECEIVE_BUFFER size
										if (mNextReadSize > RECEIVE_BUFFER)
										{
											// collect chunks as they arrive
											ByteArrayOutputStream collected = new ByteArrayOutputStream(RECEIVE_BUFFER);
											do
											{
												currentRead = in.read(mBuffer, 0,
														Math.min(RECEIVE_BUFFER, mNextReadSize - read));
												if (currentRead > 0)
												{
													mConnector.RenewLastReadTime();
													collected.write(mBuffer, 0, currentRead);
													read += currentRead;
												} else if (currentRead < 0)
												{
													throw new IOException("Connection closed before " + mNextReadSize + " bytes");
												}
											} while (read < mNextReadSize);
											readBuffer = collected.toByteArray();
										} else
										{
											// Sizes up to RECEIVE_BUFFER are read into the shared
											// mBuffer; the notifier must copy the data before
											// returning, because the next cycle overwrites it.
											readBuffer = mBuffer;

											// read exactly mNextReadSize bytes
											// before notifying
											do
											{
												currentRead = in.read(readBuffer,
														read, mNextReadSize - read);
												// if buffer is readed, increase read
												// property
												if (currentRead > 0)
												{
													mConnector.RenewLastReadTime();
													read += currentRead;
												} else if (currentRead < 0)
												{
													throw new IOException("Connection closed before " + mNextReadSize + " bytes");
												}
											} while (read < mNextReadSize);
										}

										ITCPNotifier notifier = mConnector.GetNotifier();

										if (notifier != null)
										{
											notifier.OnReceive(readBuffer, read);
										}
									}
								} else
								{
									try
									{
										Thread.sleep(250);
									} catch (InterruptedException e)
									{
										Log("InterruptedException from Thread.sleep: "
												+ e.getMessage());
									}
								}
							} catch (IOException e)
							{
								// Any read failure, including the stream ending before the
								// requested size, drops the bytes read so far and disconnects; a
								// reconnect happens only if the reconnect timer is enabled.
								Log("IOException from InputStream.available: "
										+ e.getMessage());
								mConnector.Disconnect();
							}
						} else
						{
							Log("InputStream is null!");
						}
					} else
					{
						// sleep whenever disconnected, for preventing raising exception and consuming cpu
						try
						{
							Thread.sleep(250);
						} catch (InterruptedException e)
						{
							Log("InterruptedException from Thread.sleep: "
									+ e.getMessage());
						}
					}
				}
				Log("End of ReceiverThread loop.");
			} else
			{
				Log("Nothing to be done with null connector!");
			}
		}
	}
}
