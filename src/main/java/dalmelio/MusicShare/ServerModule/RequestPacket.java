/*
 * Builds and reads the framed requests of the sharing protocol: a 72-byte header of key, phone
 * number, customer ID, protocol ID and body size, then a body laid out by protocol ID.
 * GetByBuffer(RequestBase) asks a typed request for its body and writes the header in front of it.
 * ParsePacket splits a received buffer, stores the header in this object's fields and hands the
 * body to the matching typed request, whose mState holds the body's parse result. The typed
 * requests are inner classes, so they are created through a RequestPacket instance.
 */
package dalmelio.MusicShare.ServerModule;

import java.util.ArrayList;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;

/**
 * Client request packet
 * 
 * @brief Packet from client
 */
public class RequestPacket {
	
	/** Packet header size */
	public static final int SIZE = 72;
	
	/** Default key - 20 bytes */
	public byte[] mDefaultKey = null;
	/** Phone number - 12 bytes */
	public byte[] mPhoneNumber = null;
	/** Customer ID - 32 bytes */
	public byte[] mCustomerID = null;
	/** Protocol ID - 4 bytes */
	public int mProtocolID = 0;
	/** Body size - 4 bytes */
	public int mBodySize = 0;
	/** Body start index */
	public int mBodyStart = RequestPacket.SIZE;
	
	/**
	 * Fills the outgoing header from Global: the key is copied as exactly 20 bytes, the phone
	 * number only when its bytes fit in 12, and the customer ID as 32 bytes; any part not copied
	 * stays zero.
	 */
	public RequestPacket() {
		
		mDefaultKey = new byte[20];
		System.arraycopy(Global.mDefaultKey.getBytes(), 0, this.mDefaultKey, 0, 20);
		
		mPhoneNumber = new byte[12];
		if (Global.mPhoneNumber != null && Global.mPhoneNumber.getBytes().length <= 12) {
			System.arraycopy(Global.mPhoneNumber.getBytes(), 0, this.mPhoneNumber, 0, Global.mPhoneNumber.length());
		}	
		
		mCustomerID = new byte[32];
		if (Global.mCustomerID != null) {
			System.arraycopy(Global.mCustomerID.getBytes(), 0, mCustomerID, 0, mCustomerID.length);
		}
	}

	public static void Log(String message) {
		
		android.util.Log.e("RequestPacket", message);
	}
	
	public class RequestBase {
		
		/** Protocol ID - 4 bytes */
		public int mProtocolID = 0;
		/** State */
		public int mState = 0;
		/** Encoded bytes. Just in case. */
		public byte[] mBuffer = null;
	}
	
	public class RequestSongList extends RequestBase {
		
		public ArrayList<MusicItem> mSongList = null;
		
		public RequestSongList() {
			mProtocolID = ProtocolID.PID_SONG_LIST;
		}
		
		public RequestSongList(byte[] bodyBuffer) {
			
			mProtocolID = ProtocolID.PID_SONG_LIST;
			mState = Parse(bodyBuffer);
		}
		
		private int Parse(byte[] bodyBuffer) {
			
			int parserResult = PacketError.SUCCESS;
			
			
			return parserResult;
		}
		
		public byte[] GetByBuffer() {
			byte[] buffer = null;
			return buffer;
		}
	}
	
	public class RequestCurrentMetadata extends RequestBase {
		
		public RequestCurrentMetadata() {
			mProtocolID = ProtocolID.PID_CURRENT_METADATA;
		}
		
		public RequestCurrentMetadata(byte[] bodyBuffer) {
			
			mProtocolID = ProtocolID.PID_CURRENT_METADATA;
			mState = Parse(bodyBuffer);
		}
		
		private int Parse(byte[] bodyBuffer) {
			
			int parserResult = PacketError.SUCCESS;
			
			return parserResult;
		}
		
		public byte[] GetByBuffer() {
			byte[] buffer = null;
			return buffer;
		}
		
	}
	
	public class RequestThumbnail extends RequestBase {
		
		public String[] mImageFiles = null;
		
		public RequestThumbnail() {
			mProtocolID = ProtocolID.PID_THUMBNAIL_IMAGE;
		}
		
		public RequestThumbnail(byte[] bodyBuffer) {
			
			mProtocolID = ProtocolID.PID_THUMBNAIL_IMAGE;
			mState = Parse(bodyBuffer);
		}
		
		/**
		 * Body layout is a 4-byte file count, then for each file a 2-byte name length and that
		 * many name bytes. A read past the end, a negative name length or a negative count throws
		 * and is reported as ERROR_FORMAT.
		 */
		public int Parse(byte[] bodyBuffer) {
			
			int parserResult = PacketError.SUCCESS;
			try {
				if (bodyBuffer != null && bodyBuffer.length >= 4) {
					int iStart = 0;
					
					int fileCount = IOUtility.BytesToInteger(bodyBuffer, iStart);
					iStart += 4;
					// every file name takes at least its 2-byte length
					if (fileCount > (bodyBuffer.length - iStart) / 2) {
						return PacketError.ERROR_FORMAT;
					}
					// Example: a 10-byte body leaves 6 bytes after the count, so a count above 3
					// fails the check above before any array is allocated.
					mImageFiles = new String[fileCount];
					
					for (int i = 0; i < fileCount; i++) {
						short nameLength = IOUtility.BytesToShort(bodyBuffer, iStart);
						iStart += 2;
						mImageFiles[i] = new String(bodyBuffer, iStart, nameLength);
						iStart += nameLength;
					}
				} else {
					parserResult = PacketError.ERROR_FORMAT;
				}
			} catch (Exception e) {
				Log("Exception from RequestThumbnail.Parse: " + e.getMessage());
				parserResult = PacketError.ERROR_FORMAT;
			}
			
			return parserResult;
		}
		
		/**
		 * Writes the layout Parse reads. Example: names "a.png" and "b" give 4 + (2+5) + (2+1) =
		 * 14 bytes. With no list, four zero bytes are produced, which Parse reads as zero files.
		 */
		public byte[] GetByBuffer() {
			
			byte[] buffer = null;
			
			if (mImageFiles != null) {
				int buffsize = 4;
				int iStart = 0;
				
				for (int i = 0; i < mImageFiles.length; i++) {
					buffsize += 2;
					buffsize += mImageFiles[i].getBytes().length;
				}
				buffer = new byte[buffsize];
				
				IOUtility.IntegerToBytes(mImageFiles.length, buffer, iStart);
				iStart += 4;
				
				for (int i = 0; i < mImageFiles.length; i++) {
					IOUtility.ShortToBytes((short)mImageFiles[i].getBytes().length, buffer, iStart);
					iStart += 2;
					System.arraycopy(mImageFiles[i].getBytes(), 0, buffer, iStart, mImageFiles[i].getBytes().length);
					iStart += mImageFiles[i].getBytes().length;
				}
			} else {
				buffer = new byte[4];
			}
			
			return buffer;
		}
		
	}
	
	/**
	 * Get encoded bytes of request body
	 * 
	 * @param request request object
	 * 
	 * @return encoded request body
	 */
	public byte[] GetByBuffer(RequestBase request) {
		
		byte[] buffer = null;
		byte[] bodyBuffer = null;
		int iStart = 0;

		// The header fields must have their fixed widths; otherwise nothing is built and null is
		// returned.
		if (mDefaultKey != null && mDefaultKey.length == 20
				&& mPhoneNumber != null && mPhoneNumber.length == 12
				&& mCustomerID != null && mCustomerID.length == 32) {
			
			try {
				mProtocolID = request.mProtocolID;
				switch (mProtocolID) {
				case ProtocolID.PID_SONG_LIST:
				case ProtocolID.PID_CURRENT_METADATA:
					// these requests carry no body
					break;
				case ProtocolID.PID_THUMBNAIL_IMAGE:
				{
					// A request whose protocol ID says thumbnail but which is another subclass
					// fails this cast, and the catch below turns that into a null result.
					RequestThumbnail typedReq = (RequestThumbnail)request;
					bodyBuffer = typedReq.GetByBuffer();
					break;
				}
				default:
					Log("Unknown protocol ID: 0x" + Integer.toHexString(mProtocolID));
					return buffer;
				}
			} catch (Exception e) {
				Log("Object type error: " + e.getMessage());
				return buffer;
			}
			
			if (bodyBuffer != null) {
				mBodySize = bodyBuffer.length;
			}
			// Total length is the 72-byte header plus the body, e.g. 72 + 14 = 86 for the two-name
			// thumbnail request.
			buffer = new byte[SIZE + mBodySize];
	
			System.arraycopy(mDefaultKey, 0, buffer, iStart, 20);
			iStart += 20;
			System.arraycopy(mPhoneNumber, 0, buffer, iStart, 12);
			iStart += 12;
			System.arraycopy(mCustomerID, 0, buffer, iStart, 32);
			iStart += 32;
			
			IOUtility.IntegerToBytes(mProtocolID, buffer, iStart);
			iStart += 4;
			IOUtility.IntegerToBytes(mBodySize, buffer, iStart);
			iStart += 4;
			
			if (bodyBuffer != null) {
				System.arraycopy(bodyBuffer, 0, buffer, iStart, bodyBuffer.length);
				iStart = SIZE + bodyBuffer.length;
			}
			
			// After the body, iStart must land exactly on the buffer's end; a mismatch is only
			// logged and the buffer is still returned.
			if (buffer.length != iStart) {
				Log("Buffer size logic error! buffer length: " + buffer.length + ", i: " + iStart);
			}
		}
		
		return buffer;
	}
	
	/**
	 * Parse request packet
	 * 
	 * @param recvBuffer bytes from client
	 * 
	 * @return typed request packet
	 */
	public PacketResult ParsePacket(byte[] recvBuffer) {
		
		PacketResult result = new PacketResult();
		int i = 0;
		
		// A null buffer is reported with -1, a value outside the PacketError codes.
		if (recvBuffer == null) {
			
			result.mErrorType = -1;
			return result;
		}
		
		if (recvBuffer.length < RequestPacket.SIZE) {
			
			result.mErrorType = PacketError.ERROR_LENGTH;
			
		} else {
			
			// Header fields are read into this object's own fields, replacing what the constructor
			// filled in, so one instance holds the header of the last parsed packet.
			System.arraycopy(recvBuffer, i, mDefaultKey, 0, 20);
			i += 20;
			System.arraycopy(recvBuffer, i, mPhoneNumber, 0, 12);
			i += 12;
			System.arraycopy(recvBuffer, i, mCustomerID, 0, 32);
			i += 32;
			mProtocolID = IOUtility.BytesToInteger(recvBuffer, i);
			i += 4;
			mBodySize = IOUtility.BytesToInteger(recvBuffer, i);
			i += 4;
			
			mBodyStart = i;
			// The body size must account for every remaining byte: a 72-byte header declaring 14
			// body bytes needs a buffer of exactly 86. Shorter or longer buffers give ERROR_LENGTH
			// with no request data.
			if (mBodyStart + mBodySize != recvBuffer.length) {
				result.mErrorType = PacketError.ERROR_LENGTH;
			} else {
				byte[] bodyBuffer = new byte[mBodySize];
				System.arraycopy(recvBuffer, mBodyStart, bodyBuffer, 0, mBodySize);
				try {
					switch (mProtocolID) {
					case ProtocolID.PID_SONG_LIST:
					{
						result.mRequestData = new RequestSongList(bodyBuffer);
						break;
					}
					case ProtocolID.PID_CURRENT_METADATA:
					{
						result.mRequestData = new RequestCurrentMetadata(bodyBuffer);
						break;
					}
					case ProtocolID.PID_THUMBNAIL_IMAGE:
					{
						result.mRequestData = new RequestThumbnail(bodyBuffer);
						break;
					}
					default:
						Log("Unknown protocol ID: 0x" + Integer.toHexString(mProtocolID));
						result.mErrorType = PacketError.ERROR_UNKNOWN_TYPE;
						return result;
					}
				} catch (Exception e) {
					Log("Object type error: " + e.getMessage());
					// Any exception while building the typed request makes the whole result null,
					// so callers must check for null before reading mErrorType.
					result = null;
					return result;
				}
				// SUCCESS here covers only the header; the body's own outcome is in
				// mRequestData.mState.
				result.mErrorType = PacketError.SUCCESS;
			}
		}
		
		return result;
	}
}
