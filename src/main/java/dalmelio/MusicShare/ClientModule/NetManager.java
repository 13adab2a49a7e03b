/*
 * Builds client requests, sends them through a TCPClient, and reassembles each response so it can
 * be parsed and reported to an INetNotifier. Each response arrives as a fixed header of
 * ResponsePacket.SIZE bytes, which carries the body length, followed by that many body bytes.
 * OnReceive is a two-state machine driven by mResolved: it asks TCPClient for the header size,
 * then for the body size, then goes back to the header size. It runs on TCPClient's receiver
 * thread, so OnResponse and any auto-disconnect also run there. Connect must succeed before any
 * Request method sends anything, and Destroy ends all use.
 */
package dalmelio.MusicShare.ClientModule;

import dalmelio.MusicShare.ServerModule.PacketResult;
import dalmelio.MusicShare.ServerModule.RequestPacket;
import dalmelio.MusicShare.ServerModule.ResponsePacket;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.IOUtility;

/**
 * Class for building and request packet and getting and handling response packet
 * 
 * @see dalmelio.MusicShare.ClientModule.TCPClient
 * 
 */
public class NetManager implements ITCPNotifier
{
	/**
	 * Null after Destroy; every public method checks it and then only logs or returns a default.
	 */
	private TCPClient mConnector = null;

	private INetNotifier mNotifier = null;

	/**
	 * True while the next expected read is a header, false while a body of mBodySize bytes is
	 * expected.
	 */
	private boolean mResolved = true;

	private int mBodySize = 0;

	/**
	 * Full packet length, header plus body, used to size the assembled buffer.
	 */
	private int mTargetSize = 0;

	private int mCurrentSize = 0;

	/**
	 * Holds a private copy of the header between the header read and the body read.
	 */
	private byte[] mFullData = null;
	
	// disconnect after each parsed response
	private boolean mAutoDisconnect = false;
	
	// private constructor for preventing wrong default constructor usage
	@SuppressWarnings("unused")
	private NetManager()
	{
		// do nothing
	}

	/**
	 * The TCPClient starts its receiver thread at once, and the first read size is set to the
	 * header size so the first delivered chunk is exactly one header; connecting is a separate
	 * call.
	 */
	public NetManager(INetNotifier notifier, String ip, int port,
			boolean hasTimeout, int millisec)
	{
		mConnector = new TCPClient(this, ip, port, hasTimeout, millisec);
		mNotifier = notifier;

		// header size
		mConnector.SetNextReadSize(ResponsePacket.SIZE);
	}

	private static void Log(String str)
	{
		DBG.Log("[NetManager] " + str);
	}

	public void SetNotifier(INetNotifier notifier)
	{
		mNotifier = notifier;
	}

	public boolean IsConnected()
	{
		boolean isConnected = false;
		if (mConnector != null)
		{
			isConnected = mConnector.IsConnected();
		} else
		{
			Log("NetManager is already destroyed!");
		}

		return isConnected;
	}

	public String GetHost()
	{
		return (mConnector != null) ? mConnector.GetHost() : null;
	}

	public int GetPort()
	{
		return (mConnector != null) ? mConnector.GetPort() : -1;
	}

	public void Connect(TCPClient.OnConnectResultListener listener)
	{
		if (mConnector != null)
		{
			mConnector.Connect(listener);
		} else
		{
			Log("NetManager is already destroyed!");
		}
	}

	public void Disconnect()
	{
		if (mConnector != null)
		{
			mConnector.Disconnect();
		} else
		{
			Log("NetManager is already destroyed!");
		}
	}
	
	public void SetAutoDisconnect(boolean value)
	{
		mAutoDisconnect = value;
	}

	/**
	 * Reconnect is disabled before disconnecting so the timer cannot reopen the socket in between;
	 * afterwards every method takes its destroyed branch.
	 */
	public void Destroy()
	{
		if (mConnector != null)
		{
			mConnector.DisableReconnect();
			mConnector.Disconnect();
			mConnector.Destroy();
			mConnector = null;
		} else
		{
			Log("NetManager is already destroyed!");
		}
	}

	/**
	 * Returns -1 if destroyed or not connected, otherwise the result of TCPClient.Send: the full
	 * length on success, 0 on a write failure. The response arrives later through OnResponse.
	 */
	public int RequestSongList()
	{
		int sentBytes = -1;
		if (mConnector == null)
		{
			Log("NetManager is already destroyed!");
			return sentBytes;
		} else if (mConnector.IsConnected() == false)
		{
			Log("Network is not connected!");
			return sentBytes;
		}

		RequestPacket req = new RequestPacket();
		RequestPacket.RequestSongList reqSongList = req.new RequestSongList();
		byte[] reqBuff = req.GetByBuffer(reqSongList);
		Log("Request buffer size: " + reqBuff.length);
		sentBytes = mConnector.Send(reqBuff, 0, reqBuff.length);

		return sentBytes;
	}

	public int RequestCurrentMetadata()
	{
		int sentBytes = -1;
		if (mConnector == null)
		{
			Log("NetManager is already destroyed!");
			return sentBytes;
		} else if (mConnector.IsConnected() == false)
		{
			Log("Network is not connected!");
			return sentBytes;
		}

		RequestPacket req = new RequestPacket();
		RequestPacket.RequestCurrentMetadata reqCurrent = req.new RequestCurrentMetadata();
		byte[] reqBuff = req.GetByBuffer(reqCurrent);
		Log("Request buffer size: " + reqBuff.length);
		sentBytes = mConnector.Send(reqBuff, 0, reqBuff.length);

		return sentBytes;
	}
	
	public int RequestThumbnail(String[] fileList)
	{
		int sentBytes = -1;
		// A null or empty list is rejected before the connection state is looked at.
		if ((fileList == null) || (fileList.length == 0))
		{
			Log("Parameter error: file list error!");
			return -1;
		}
		if (mConnector == null)
		{
			Log("NetManager is already destroyed!");
			return sentBytes;
		} else if (mConnector.IsConnected() == false)
		{
			Log("Network is not connected!");
			return sentBytes;
		}

		RequestPacket req = new RequestPacket();
		RequestPacket.RequestThumbnail reqBody = req.new RequestThumbnail();
		reqBody.mImageFiles = fileList;
		byte[] reqBuff = req.GetByBuffer(reqBody);
		Log("Request buffer size: " + reqBuff.length);
		sentBytes = mConnector.Send(reqBuff, 0, reqBuff.length);

		return sentBytes;
	}

	/**
	 * Only called with a complete header-plus-body buffer; an mIsSuccess of 1 is reported as true,
	 * and any other value as false.
	 */
	private void ParsePacket(byte[] packet)
	{
		Log("ParsePacket received buffer with size: " + packet.length);
		ResponsePacket resp = new ResponsePacket();
		PacketResult ret = resp.ParsePacket(packet);

		if (mNotifier != null)
		{
			mNotifier.OnResponse(mConnector.GetHost(), ret.mResponseData, ret.mResponseData.mProtocolID, resp.mIsSuccess == 1,
					resp.mCauseOfFail);
		}
		
		// With auto-disconnect on, the socket is closed only after the notifier has returned.
		if (mAutoDisconnect == true)
			mConnector.Disconnect();
	}

	/**
	 * Example: a header whose body length is 500 gives mTargetSize = SIZE + 500 and next read size
	 * 500; the next call gets count 500, copies the header and body into one SIZE + 500 array,
	 * parses it, and goes back to header mode. With no notifier set, chunks are dropped and the
	 * state is not changed.
	 */
	@Override
	public void OnReceive(byte[] buffer, int count)
	{
		if ((buffer == null) || (count <= 0))
		{
			Log("OnReceive logic error! Buffer: " + buffer + ", size: " + count);
			return;
		}

		if (mNotifier != null)
		{
			if (mResolved == true)
			{
				Log("Header buffer from server: [" + count + "]");
				// TCPClient reads exactly the size requested, so a header chunk of any other
				// length means the two sides disagree about the framing.
				if (count != ResponsePacket.SIZE)
				{
					Log("Critical - Connector logic error!");
					return;
				}
				// we got header packet, body size is stored at offset 73
				mBodySize = IOUtility
						.BytesToInteger(buffer, 73);
				// The upper bound keeps SIZE + mBodySize from overflowing int.
				if ((mBodySize < 0) || (mBodySize > Integer.MAX_VALUE - ResponsePacket.SIZE))
				{
					Log("Invalid body size in header: " + mBodySize);
					return;
				}
				mCurrentSize = count;
				mTargetSize = ResponsePacket.SIZE + mBodySize;
				// Copied because TCPClient may reuse the same buffer for its next read.
				mFullData = new byte[count];
				// now update mFullData with valid header data
				System.arraycopy(buffer, 0, mFullData, 0, count);
				// A body length of 0 is parsed at once; the read size stays at SIZE and the
				// manager stays in header mode.
				if (mBodySize == 0)
				{
					// header only packet
					ParsePacket(mFullData);
				} else
				{
					// next will receive the rest of the packet
					mConnector.SetNextReadSize(mBodySize);

					mResolved = false;
				}
			} else
			{
				Log("Body buffer from server: [" + count + "]");
				// A mismatched body chunk is dropped and the manager keeps waiting in body mode.
				if (count != mBodySize)
				{
					Log("Critical - Connector logic error!");
					return;
				}
				// we got body packet
				mCurrentSize += count;
				if (mCurrentSize != mTargetSize)
				{
					Log("Receiving logic error!");
					// wait for a new header packet
					mConnector
							.SetNextReadSize(ResponsePacket.SIZE);
					mResolved = true;
					return;
				}
				// now, concat(append) received data to current valid header data
				byte[] packet = new byte[mTargetSize];
				System.arraycopy(mFullData, 0, packet, 0, ResponsePacket.SIZE);
				System.arraycopy(buffer, 0, packet,
						ResponsePacket.SIZE, count);
				mFullData = packet;
				// and make this packet with remained data and parsing
				ParsePacket(mFullData);
				// retry receiving new header packet
				mConnector.SetNextReadSize(ResponsePacket.SIZE);
				mResolved = true;
			}
		}
	}
}
