package dalmelio.MusicShare.ServerModule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;

/**
 * TCP channel for individual client
 * 
 * @brief TCP channel container
 */
public class TCPChannel {
	
	/** Reader buffer */
	private ByteBuffer mReaderBuffer = null;
	
	/** Socket channel */
	private SocketChannel mSocketChannel = null;
	/** Remote IP */
	private String mRemoteIP = null;
	
	private TCPChannel() {
		//Do nothing on default constructor
	}
	
	/**
	 * Public constructor
	 * 
	 * @param socketChannel
	 */
	public TCPChannel(SocketChannel socketChannel) {
		
		mReaderBuffer = ByteBuffer.allocate(TCPServer.NETWORK_BUFFER_SIZE);
		this.mSocketChannel = socketChannel;
		Socket socket = mSocketChannel.socket();
		if (socket != null) {
			InetAddress inetAddress = socket.getInetAddress();
			if (inetAddress != null) {
				mRemoteIP = inetAddress.getHostAddress();
			}
		}
	}

	private static void Log(String message) {
		
		DBG.Log("[TCPChannel]" + message);
	}
	
	/**
	 * Get reader buffer
	 * 
	 * @return reader buffer
	 */
	public ByteBuffer GetReaderBuffer() {
		
		return mReaderBuffer;
	}
	
	/**
	 * Get remote IP
	 * 
	 * @return remote IP of client
	 */
	public String GetIP() {
		
		return mRemoteIP;
	}
	
	/** Finish connection with client */
	public void CloseChannel() {
		
		try {
			mSocketChannel.finishConnect();
			mSocketChannel.close();
		} catch (IOException e) {
			Log("IOException from CloseChannel: " + e.getMessage());
		}
	}
	
	/**
	 * Handle request packet from client
	 * 
	 * @param recvBytes byte stream from client
	 * @param recvCount buffer count, all bytes received since the last request
	 */
	public void OnReceive(byte[] recvBytes, int recvCount) {
		
		Log("[TCPServer] Bytes from client " + mRemoteIP + ": " + recvCount);
		byte[] respBuff = null;
		
		// a request may come over several reads: keep what came until its header and body are in
		if (recvCount < RequestPacket.SIZE
				|| recvCount < RequestPacket.SIZE + IOUtility.BytesToInteger(recvBytes, RequestPacket.SIZE - 4)) {
			mReaderBuffer.position(recvCount);
			return;
		}
				
		if (recvCount >= RequestPacket.SIZE) {
			
			byte[] reqBuff = new byte[recvCount];
			System.arraycopy(recvBytes, 0, reqBuff, 0, recvCount);
			
			RequestPacket req = new RequestPacket();
			PacketResult result = req.ParsePacket(reqBuff);
			
			Log("Request protocol is " + Integer.toHexString(req.mProtocolID));
			
			if (result == null) {
				Log("Parse result(header) is null!");
				return;
			}
			if (result.mRequestData == null) {
				Log("Parse result(body) is null!");
				return;
			}
			if (result.mErrorType != PacketError.SUCCESS) {
				Log("Header packet error: " + Integer.toHexString(result.mErrorType));
				return;
			}
			if (result.mRequestData.mState != PacketError.SUCCESS) {
				Log("Body packet error: " + Integer.toHexString(result.mRequestData.mState));
				return;
			}
			
			// build response packet
			ResponsePacket resp = new ResponsePacket();
			switch (result.mRequestData.mProtocolID) {
			case ProtocolID.PID_SONG_LIST:
			{
				ResponsePacket.ResponseSongList respBody = resp.new ResponseSongList();
				respBody.mSongList = Global.mMusicList;
				resp.mIsSuccess = 1;
				respBuff = resp.GetByBuffer(respBody);
				break;
			}
			case ProtocolID.PID_CURRENT_METADATA:
			{
				ResponsePacket.ResponseCurrentMetadata respBody = resp.new ResponseCurrentMetadata();
				respBody.mCurrentSong = Global.mPlayer.GetCurrentSong();
				resp.mIsSuccess = 1;
				respBuff = resp.GetByBuffer(respBody);
				break;
			}
			case ProtocolID.PID_THUMBNAIL_IMAGE:
			{
				RequestPacket.RequestThumbnail parsedReqBody = (RequestPacket.RequestThumbnail)result.mRequestData;
				ResponsePacket.ResponseThumbnail respBody = resp.new ResponseThumbnail();
				
				respBody.mImageFiles = parsedReqBody.mImageFiles;
				
				resp.mIsSuccess = 1;
				respBuff = resp.GetByBuffer(respBody);
				break;
			}
			default:
			{
				Log("Unknown protocol ID!");
				return;
			}
			}
		}

		if (respBuff != null) {
			OnResponse(respBuff, respBuff.length);
		} else {
			Log("Error responding to client!");
		}
	}
	
	/**
	 * Send response packet to client (Wrapper)
	 * 
	 * @param buffer body buffer
	 * @param length buffer length
	 */
	private void OnResponse(byte[] buffer, int length) {
		
		OnResponse(buffer, 0, length);
	}
	
	/**
	 * Send response packet to client
	 * 
	 * @param buffer byte stream of response
	 * @param start start offset of buffer
	 * @param length length of buffer
	 */
	private void OnResponse(byte[] buffer, int start, int length) {
		
		ByteBuffer response = ByteBuffer.wrap(buffer, start, length);
		int total = 0;
		try {
			while (response.hasRemaining()) {
				int written = mSocketChannel.write(response);
				if (0 > written) {
					Log("Error on sending buffer to client: " + mRemoteIP);
					CloseChannel();
				}
				else {
					total += written;
					if (total == length) {
						Log("Sent " + total + " bytes to " + mRemoteIP);
						break;
					}
					else if (total > length) {
						Log("Total size error!");
						break;
					}
				}
			}
		} catch (Exception e) {
			Log("Exception on sending buffer to client: " + e.getMessage());
		}
	}
}
