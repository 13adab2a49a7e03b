package dalmelio.MusicShare.ServerModule;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;

/**
 * Builds and parses a 77-byte response header followed by a protocol-specific body. The inner
 * response classes are non-static and need an instance of this class.
 */
public class ResponsePacket {
	/* Public constants */
	public static final int SIZE = 77;
	
	/* Packet split: Starts from index 0 */
	public byte[] mDefaultKey 						= null;		// 20
	public byte[] mPhoneNumber 						= null;		// 12
	public byte[] mCustomerID						= null;		// 32
	public byte mIsSuccess 							= 1;		// 1 : 0:failed, 1:success
	public int mCauseOfFail 						= 0;		// 4 : Available only when mIsSuccess is false
	public int mProtocolID 							= 0;		// 4 : Protocol ID
	public int mBodySize 							= 0;		// 4
															// 77 Bytes for header size
	public int mBodyStart 							= SIZE;		
	

	public static void Log(String p_message) {
		DBG.Log("[ResponsePacket] " + p_message);
	}
	
	// Packet constructor(for writing)
	public ResponsePacket() {
		mDefaultKey = new byte[20];
		// The key fills the 20-byte field, as in RequestPacket.
		System.arraycopy(Global.mDefaultKey.getBytes(), 0, mDefaultKey, 0, mDefaultKey.length);
		mPhoneNumber = new byte[12];
		// A phone number longer than 12 bytes is not copied, and the field stays all zero.
		if(Global.mPhoneNumber != null && Global.mPhoneNumber.getBytes().length <= 12)
			System.arraycopy(Global.mPhoneNumber.getBytes(), 0, mPhoneNumber, 0, Global.mPhoneNumber.length());
		mCustomerID = new byte[32];
		// A non-null customer ID is copied with a fixed 32-byte length, so it must encode to at
		// least 32 bytes.
		if(Global.mCustomerID != null)
			System.arraycopy(Global.mCustomerID.getBytes(), 0, mCustomerID, 0, mCustomerID.length);
	}

	// Struct base
	public class ResponseBase {
		public int mProtocolID 		= 0;
		/**
		 * Set from Parse: 0 on success, 0x10000000 on a structural error.
		 */
		public int mState 			= 0; // 0-based error state;
		public byte[] mBuffer		= null;
		
		public ResponseBase() {
		}
	}
	
	/*******************************************************************************
	 * Protocol specifications with data structures
	 *******************************************************************************/
	// Response protocol for request 0x10000000
	public class ResponseSongList extends ResponseBase {
		// struct
		public ArrayList<MusicItem> mSongList = null;
		
		public ResponseSongList() {
			super();
			
			mProtocolID = ProtocolID.PID_SONG_LIST;
		}

		public ResponseSongList(byte[] p_buffer) {
			super();

			mProtocolID = ProtocolID.PID_SONG_LIST;
			mState = Parse(p_buffer);
		}
		
		/**
		 * The item count is only used to detect an empty list. Items are read until the buffer is
		 * exhausted.
		 */
		private int Parse(byte[] p_buffer) {
			int i = 0;
			int stringLen = 0;	// Strings are prefixed with their length
			int numMusics = 0;
			MusicItem item = null;
			
			try {
				// Fewer than 4 bytes cannot hold the item count.
				if(p_buffer == null || p_buffer.length < 0x04)
					return PacketError.ERROR_FORMAT;	// Structural error
				
				// Parse number of song information
				numMusics = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;

				// The list is created before the zero check, so an empty response yields an empty
				// list rather than null.
				mSongList = new ArrayList<MusicItem>(0);
				if(numMusics == 0) {
					// No items available...
					return PacketError.SUCCESS;
				}
				
				while(i < p_buffer.length) {
					// Parse song binary
					item = new MusicItem();
					item.mId = IOUtility.BytesToInteger(p_buffer, i);
					i += 4;
					// Title string
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mTitle = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Composer string
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mComposer = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Artist string
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mArtist = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Album title string
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mAlbumTitle = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Original release year
					item.mYear = IOUtility.BytesToInteger(p_buffer, i);
					i += 4;
					// Track number
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mTrack = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// File path
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mFilePath = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Playing duration
					item.mDuration = IOUtility.BytesToInteger(p_buffer, i);
					i += 4;
					// File Type - client has no necessity
					i++;
					// File size
					item.mSize = IOUtility.BytesToInteger(p_buffer, i);
					i += 4;
					// Image path
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					if(stringLen > 0) {
						item.mThumbsPath = new String(p_buffer, i, stringLen);
					}
					i += stringLen;
					// Image type and size follow only a non-empty image path, matching the writer,
					// which adds them only when a thumbnail path exists.
					if(stringLen > 0) {
						// Go over the image type and size
						// Image type
						i++;
						// Image size
						i += 4;
					}
					// It's a streamable file
					item.mIsWebFile = true;
					
					// Set result
					mSongList.add(item);
				}
			} catch(Exception e) {
				Log("Exception from ResponseSongList.Parse: " + e.getMessage());
				return PacketError.ERROR_FORMAT;
			}
			
			return PacketError.SUCCESS;
		}
		
		/**
		 * 	Response body packing structure
		 *  4 		- Number of music items
		 *  ================( Loop () )================
		 *  4   	- Music index on the list(ID) 		// Integer endian
		 *  2		- Title string length   			// Short endian
		 *  L1 		- Title string
		 *  2		- Composer string length  			// Short endian
		 *  L2 		- Composer string
		 *  2		- Artist string length 				// Short endian
		 *  L3 		- Artist string
		 *  2		- Album title string length  		// Short endian
		 *  L4 		- Album title string
		 *  4 		- Original release year
		 *  2		- Track number string length 		// Short endian
		 *  L5 		- Track number
		 *  2		- File path string length			// Short endian
		 *  L6 		- File path string
		 *  4   	- Duration in seconds 				// Integer endian
		 *  1   	- File type
		 *  4   	- File Size 						// Integer endian
		 *  2 		- Image path string length 			// Short endian
		 *  L7		- Image path string
		 *  1		- Image type (only when an image path exists)
		 *  4 		- Image data size (only when an image path exists)	// Integer endian
		 *  ===========================================
		 */
		public byte[] GetByBuffer() {
			// Builds the body in two passes: first sizing the buffer, then writing into it. Both
			// passes must count every field the same way.
			int i = 0;
			byte[] buffer = null;

			// Check if the music list is ready
			if(Global.mMusicList == null) {
				// With no list, four zero bytes are returned, which encodes an item count of 0.
				buffer = new byte[4];
				return buffer;
			}

			// Sizing and writing both walk the list under this lock, so the list cannot change
			// between the two passes. This only holds against code that locks on the same list
			// object.
			synchronized(Global.mMusicList) {
				// Determine buffer size first
				int buffSize = 4;	// Include a integer for number of songs in the list
				int numMusics = 0;	// Number of songs written, the shared ones
				Iterator<MusicItem> iter = Global.mMusicList.iterator(); 
				while(iter.hasNext()) {
					MusicItem item = iter.next();
					
					// This sharing filter must match the one in the writing pass exactly;
					// otherwise the final size check fails and null is returned.
					if(!Global.mShareAll && !item.mIsSharing)
						continue;
					numMusics++;

					// Music ID
					buffSize += 4;
					// Title length
					buffSize += 2;
					if(item.mTitle != null)
						buffSize += item.mTitle.getBytes().length;
					// Composer length 
					buffSize += 2;
					if(item.mComposer != null)
						buffSize += item.mComposer.getBytes().length;
					// Artist length 
					buffSize += 2;
					if(item.mArtist != null)
						buffSize += item.mArtist.getBytes().length;
					// Album title length
					buffSize += 2;
					if(item.mAlbumTitle != null)
						buffSize += item.mAlbumTitle.getBytes().length;
					// Year
					buffSize += 4;
					// Track number length
					buffSize += 2;
					if(item.mTrack != null)
						buffSize += item.mTrack.getBytes().length;
					// File path
					buffSize += 2;
					if(item.mFilePath != null)
						buffSize += item.mFilePath.getBytes().length;
					// Duration
					buffSize += 4;
					// File type(1) and file size(4)
					buffSize += 1 + 4;
					// Image path 
					buffSize += 2;	
					if(item.mThumbsPath != null) {
						buffSize += item.mThumbsPath.getBytes().length;					
						// Image type(1) and image size(4);
						buffSize += 1 + 4;	
					}
				}
				Log("Determined response body size: " + buffSize);
				if(buffSize == 4)
					Log("################# what the fuck");
				
				// Allocate determined buffer
				buffer = new byte[buffSize];
				if(buffer == null) {
					Log("Critical error: Memory couldn't be allocated!");
					return null;
				}

				// A fresh iterator starts the writing pass; the sizing pass consumed the first
				// one.
				iter = Global.mMusicList.iterator();
				// Number of musics
				IOUtility.IntegerToBytes(numMusics, buffer, i);
				i += 4;
				while(iter.hasNext()) {
					// Music ID
					MusicItem item = iter.next();
					
					if(!Global.mShareAll && !item.mIsSharing)
						continue;
					
					IOUtility.IntegerToBytes(item.mId, buffer, i);
					i += 4;

					// String length and string. If there no string, write 0(null pointe)
					if(item.mTitle != null) {
						// The length is the byte count from getBytes(), the same measure used in
						// the sizing pass. A five-byte title writes a length of 5, then 5 bytes.
						IOUtility.ShortToBytes((short) item.mTitle.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mTitle.getBytes(), 0, buffer, i, item.mTitle.getBytes().length);
						i += item.mTitle.getBytes().length;
					}
					else
						i += 2;	// Default is 0
					if(item.mComposer != null) {
						IOUtility.ShortToBytes((short) item.mComposer.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mComposer.getBytes(), 0, buffer, i, item.mComposer.getBytes().length);
						i += item.mComposer.getBytes().length;
					}
					else
						i += 2;	// Default is 0
					if(item.mArtist != null) {
						IOUtility.ShortToBytes((short) item.mArtist.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mArtist.getBytes(), 0, buffer, i, item.mArtist.getBytes().length);
						i += item.mArtist.getBytes().length;
					}
					else
						i += 2;	// Default is 0
					if(item.mAlbumTitle != null) {
						IOUtility.ShortToBytes((short) item.mAlbumTitle.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mAlbumTitle.getBytes(), 0, buffer, i, item.mAlbumTitle.getBytes().length);
						i += item.mAlbumTitle.getBytes().length;
					}
					else
						i += 2;	// Default is 0
					// Original release year
					IOUtility.IntegerToBytes(item.mYear, buffer, i);
					i += 4;
					if(item.mTrack != null) {
						IOUtility.ShortToBytes((short) item.mTrack.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mTrack.getBytes(), 0, buffer, i, item.mTrack.getBytes().length);
						i += item.mTrack.getBytes().length;
					}
					else
						i += 2;	// Default is 0
					if(item.mFilePath != null) {
						IOUtility.ShortToBytes((short) item.mFilePath.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mFilePath.getBytes(), 0, buffer, i, item.mFilePath.getBytes().length);
						i += item.mFilePath.getBytes().length;
					}
					else
						i += 2;	// Default is 0
						
					// Duration
					IOUtility.IntegerToBytes(item.mDuration, buffer, i);
					i += 4;
					
					// File type
					buffer[i] = ContentType.TYPE_MP3;
					i++;
					// File size
					IOUtility.IntegerToBytes(item.mSize, buffer, i);
					i += 4;
					// Whether we have album cover data
					if(item.mThumbsPath != null) {
						IOUtility.ShortToBytes((short) item.mThumbsPath.getBytes().length, buffer, i);
						i += 2;
						System.arraycopy(item.mThumbsPath.getBytes(), 0, buffer, i, item.mThumbsPath.getBytes().length);
						i += item.mThumbsPath.getBytes().length;
						// Record image type and size
						buffer[i] = ContentType.TYPE_JPG;	// Image type
						i++;
						// The song list carries only the image size, truncated to int, not the
						// image data itself.
						long imageSize = IOUtility.GetFileLength(item.mThumbsPath);
						IOUtility.IntegerToBytes((int) imageSize, buffer, i);	// Image size
						i += 4;
					}
					else
						i += 2;
				}

				// The writing pass must land exactly on the size computed earlier; any mismatch
				// discards the buffer and returns null.
				if(i != buffSize) {
					Log("Buffer size checksum error!");
					return null;
				}
				
				return buffer;
			}
		}
	}

	// Response protocol for request 0x10000001
	public class ResponseCurrentMetadata extends ResponseBase {
		// struct
		public MusicItem mCurrentSong = new MusicItem();
		
		
		public ResponseCurrentMetadata() {
			super();
			
			mProtocolID = ProtocolID.PID_CURRENT_METADATA;
		}

		public ResponseCurrentMetadata(byte[] p_buffer) {
			super();

			mProtocolID = ProtocolID.PID_CURRENT_METADATA;
			mState = Parse(p_buffer);
		}
		
		/**
		 * Unlike the song list layout, this layout has no duration field after the file path.
		 */
		private int Parse(byte[] p_buffer) {
			int i = 0;
			int stringLen = 0;	// Strings are prefixed with their length
			
			try {
				if(p_buffer == null || p_buffer.length < 0x04)
					return PacketError.ERROR_FORMAT;	// Structural error
				
				// A fresh item replaces the default one, so no fields carry over from before.
				mCurrentSong = new MusicItem();

				// Parse song binary
				mCurrentSong.mId = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;
				// Title string
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mTitle = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// Composer string
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mComposer = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// Artist string
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mArtist = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// Album title string
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mAlbumTitle = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// Original release year
				mCurrentSong.mYear = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;
				// Track number
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mTrack = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// File path
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mFilePath = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// File type
				i++;
				// File size
				mCurrentSong.mSize = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;
				// Image path
				stringLen = IOUtility.BytesToShort(p_buffer, i);
				i += 2;
				if(stringLen > 0) {
					mCurrentSong.mThumbsPath = new String(p_buffer, i, stringLen);
				}
				i += stringLen;
				// Image data size and image data
				int imageLen = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;
				// The size is checked against the remaining bytes before allocating, so a bogus
				// large value fails cleanly. A negative value passes this check but is then
				// skipped by the > 0 test.
				if(imageLen > p_buffer.length - i)
					return PacketError.ERROR_FORMAT;	// Structural error
				if(imageLen > 0) {
					mCurrentSong.mThumbsData = new byte[imageLen];
					System.arraycopy(p_buffer, i, mCurrentSong.mThumbsData, 0, imageLen);
					i += imageLen;
				}
			} catch(Exception e) {
				Log("Exception from ResponseSongList.Parse: " + e.getMessage());
				return PacketError.ERROR_FORMAT;
			}
			
			return PacketError.SUCCESS;
		}
		
		/**
		 * 	Response body packing structure
		 * 	4   - Music index on the list(ID) 	// Integer endian 				
		 *  2   - Title length 					// Short endian 
		 *  length to L0 - Title data
		 *  L0:
		 *  2   - Composer string length 		// Short endian 
		 *  length to L1 - Composer string
		 *  L1:
		 *  2   - Artist string length 			// Short endian 
		 *  length to L2 - Artist string
		 *  L2:
		 *  2   - Album title string length 	// Short endian 
		 *  length to L3 - Album title string
		 *  L3:
		 *  4   - Original release year			// Integer endian 
		 *  2   - Track number string length 	// Short endian 
		 *  length to L4 - Track number string
		 *  L4:
		 *  2   - File path string length 		// Short endian 
		 *  length to L5 - File path string
		 *  L5:
		 *  1   - File type
		 *  4   - File Size 					// Integer endian 
		 *  2   - Image path string length 		// Short endian 
		 *  length to L6 - Image path string
		 *  L6:
		 *  4   - Image data size 				// Integer endian 
		 *  Size to L7 - Image data
		 *  L7: 
		 */
		public byte[] GetByBuffer() {
			int buffSize = 0;
			int i = 0;
			byte[] buffer = null;

			// Check if the current song is set
			if(mCurrentSong == null)
				return null;
			
			// Determine buffer size first
			buffSize = 4;
			buffSize += 2;	// Title length
			if(mCurrentSong.mTitle != null)
				buffSize += mCurrentSong.mTitle.getBytes().length;
			buffSize += 2;	// Composer length 
			if(mCurrentSong.mComposer != null)
				buffSize += mCurrentSong.mComposer.getBytes().length;
			buffSize += 2;	// Artist length 
			if(mCurrentSong.mArtist != null)
				buffSize += mCurrentSong.mArtist.getBytes().length;
			buffSize += 2;	// Album title length
			if(mCurrentSong.mAlbumTitle != null)
				buffSize += mCurrentSong.mAlbumTitle.getBytes().length;
			buffSize += 4;	// Year
			buffSize += 2;	// Track number length
			if(mCurrentSong.mTrack != null)
				buffSize += mCurrentSong.mTrack.getBytes().length;
			buffSize += 2;	// File path length
			if(mCurrentSong.mFilePath != null)
				buffSize += mCurrentSong.mFilePath.getBytes().length;
			buffSize++;		// File type
			buffSize += 4;	// File size
			buffSize += 2;	// Image path length
			if(mCurrentSong.mThumbsPath != null)
				buffSize += mCurrentSong.mThumbsPath.getBytes().length;
			buffSize += 4;	// Image data size
			// Image bytes are counted from the file length here but read again below. If the read
			// returns null, the final check fails and null is returned; e.g. a 1000-byte image
			// whose read fails leaves i 1000 short.
			if(mCurrentSong.mThumbsPath != null) {
				long fileLength = IOUtility.GetFileLength(mCurrentSong.mThumbsPath);
				if(fileLength > 0)
					buffSize += fileLength;	// Image data
			}
			Log("Determined response body size: " + buffSize);
			
			// Allocate determined buffer
			buffer = new byte[buffSize];
			if(buffer == null) {
				Log("Critical error: Memory couldn't be allocated!");
				return null;
			}

			// Music ID
			IOUtility.IntegerToBytes(mCurrentSong.mId, buffer, i);
			i += 4;

			// String length and string. If there no string, write 0(null pointe)
			if(mCurrentSong.mTitle != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mTitle.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mTitle.getBytes(), 0, buffer, i, mCurrentSong.mTitle.getBytes().length);
				i += mCurrentSong.mTitle.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			if(mCurrentSong.mComposer != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mComposer.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mComposer.getBytes(), 0, buffer, i, mCurrentSong.mComposer.getBytes().length);
				i += mCurrentSong.mComposer.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			if(mCurrentSong.mArtist != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mArtist.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mArtist.getBytes(), 0, buffer, i, mCurrentSong.mArtist.getBytes().length);
				i += mCurrentSong.mArtist.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			if(mCurrentSong.mAlbumTitle != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mAlbumTitle.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mAlbumTitle.getBytes(), 0, buffer, i, mCurrentSong.mAlbumTitle.getBytes().length);
				i += mCurrentSong.mAlbumTitle.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			// Original release year
			IOUtility.IntegerToBytes(mCurrentSong.mYear, buffer, i);
			i += 4;
			if(mCurrentSong.mTrack != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mTrack.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mTrack.getBytes(), 0, buffer, i, mCurrentSong.mTrack.getBytes().length);
				i += mCurrentSong.mTrack.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			if(mCurrentSong.mFilePath != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mFilePath.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mFilePath.getBytes(), 0, buffer, i, mCurrentSong.mFilePath.getBytes().length);
				i += mCurrentSong.mFilePath.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			// File type
			buffer[i] = ContentType.TYPE_MP3;
			i++;
			// File size
			IOUtility.IntegerToBytes(mCurrentSong.mSize, buffer, i);
			i += 4;
			if(mCurrentSong.mThumbsPath != null) {
				IOUtility.ShortToBytes((short) mCurrentSong.mThumbsPath.getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mCurrentSong.mThumbsPath.getBytes(), 0, buffer, i, mCurrentSong.mThumbsPath.getBytes().length);
				i += mCurrentSong.mThumbsPath.getBytes().length;
			}
			else
				i += 2;	// Default is 0
			if(mCurrentSong.mThumbsPath != null) {
				long imageSize = IOUtility.GetFileLength(mCurrentSong.mThumbsPath);
				if(imageSize > 0) {
					byte[] imageData = IOUtility.ReadFile(mCurrentSong.mThumbsPath);
					if(imageData != null) {
						// Record image size and data
						IOUtility.IntegerToBytes(imageData.length, buffer, i);
						i += 4;
						System.arraycopy(imageData, 0, buffer, i, imageData.length);
						i += imageData.length;
					}
					else
						i += 4;
				}
				else
					i += 4;	// Leave it to null(0x00000000)
			}
			else
				i += 4;	// Leave it to null(0x00000000)

			if(i != buffSize) {
				Log("Buffer size checksum error!");
				return null;
			}
			
			return buffer;
		}
	}

	// Response protocol for request 0x10000002
	public class ResponseThumbnail extends ResponseBase {
		// Struct
		public String[] mImageFiles 	= null;
		/**
		 * Parallel to mImageFiles. An entry stays null when its image size is 0.
		 */
		public byte[][] mImageDatas		= null;

		
		public ResponseThumbnail() {
			super();

			mProtocolID = ProtocolID.PID_THUMBNAIL_IMAGE;
		}
		
		public ResponseThumbnail(byte[] p_buffer) {
			super();
			
			mProtocolID = ProtocolID.PID_THUMBNAIL_IMAGE;
			mState = Parse(p_buffer);
		}

		public int Parse(byte[] p_buffer) {
			int numFile = 0;
			int stringLen = 0;
			int imageLen = 0;
			int i = 0;

			try {
				if(p_buffer == null || p_buffer.length < 4)
					return PacketError.ERROR_FORMAT;
	
				numFile = IOUtility.BytesToInteger(p_buffer, i);
				i += 4;
				// Each entry holds at least a 2 byte path length and a 4 byte image size
				if(numFile < 0 || numFile > (p_buffer.length - i) / 6)
					return PacketError.ERROR_FORMAT;
				
				mImageFiles = new String[numFile];
				mImageDatas = new byte[numFile][];
				for(int cnt = 0; cnt < numFile; cnt++) {
					// File path
					stringLen = IOUtility.BytesToShort(p_buffer, i);
					i += 2;
					// A zero length gives an empty string here, not null as in the other parsers.
					mImageFiles[cnt] = new String(p_buffer, i, stringLen);
					i += stringLen;
					// Image data
					imageLen = IOUtility.BytesToInteger(p_buffer, i);
					i += 4;
					// The declared image size may not exceed the bytes left, which keeps the
					// allocation bounded by the buffer.
					if(imageLen > p_buffer.length - i)
						return PacketError.ERROR_FORMAT;
					if(imageLen > 0) {
						mImageDatas[cnt] = new byte[imageLen];
						System.arraycopy(p_buffer, i, mImageDatas[cnt], 0, imageLen);
					}
					i += imageLen;
				}
			} catch(Exception e) {
				Log("Exception from RequestThumbnail.Parse: " + e.getMessage());
				return PacketError.ERROR_FORMAT;
			}
			
			return PacketError.SUCCESS;
		}

		/**
		 * 	Thumbnail response body structure
		 *  4   - Number of file names 					// Integer endian 
		 *  2   - File path string length 				// Short endian 
		 *  length to L0 - Image path string
		 *  L0:
		 *  4   - Image size(at the file system level)	// Integer endian 
		 *  size to L1 - Image data
		 *  L1:
		 *  .
		 *  .
		 */
		public byte[] GetByBuffer() {
			int i = 0;
			byte[] buffer = null;
			
			if(mImageFiles == null)
				return null;

			int buffSize = 4;	// No. of files
			// Sizes stay 0 for missing or empty files. The expected read length is then 0 and no
			// data is reserved.
			long[] imageSizes = new long[mImageFiles.length];
			for(i = 0; i < mImageFiles.length; i++) {
				buffSize += 2;	// string size
				buffSize += mImageFiles[i].getBytes().length;
				buffSize += 4;	// File size
				long size = IOUtility.GetFileLength(mImageFiles[i]);
				if(size > 0) {
					imageSizes[i] = size;
					buffSize += size;
				}
			}
			
			// Allocate determined buffer
			buffer = new byte[buffSize];
			
			i = 0;
			IOUtility.IntegerToBytes(mImageFiles.length, buffer, i);
			i += 4;

			for(int cnt = 0; cnt < mImageFiles.length; cnt++) {
				IOUtility.ShortToBytes((short) mImageFiles[cnt].getBytes().length, buffer, i);
				i += 2;
				System.arraycopy(mImageFiles[cnt].getBytes(), 0, buffer, i, mImageFiles[cnt].getBytes().length);
				i += mImageFiles[cnt].getBytes().length;
				
				// Image data goes right after its 4 byte size field
				int readSize = IOUtility.ReadFile(mImageFiles[cnt], 0, (int) (imageSizes[cnt]), buffer, i + 4);
				if(readSize != (int) imageSizes[cnt]) {
					Log("File IO error during reading image file: " + mImageFiles[cnt]);
					// On a short or failed read the size field is written as 0, so the reader sees
					// no image for this entry.
					IOUtility.IntegerToBytes(0, buffer, i);
					i += 4;
					continue;
				}
				// Leave it with new file size
				IOUtility.IntegerToBytes((int) imageSizes[cnt], buffer, i);
				i += 4;
				// Adapt the buffer offset to skip written data space
				i += imageSizes[cnt];
			}

			return buffer;
		}
	}
	
	/*******************************************************************************
	 * Basic Packet generation or parse functions
	 *******************************************************************************/

	/**
	 * Packing structure
	 * 1. response header - 77
	 * 2. response body - (body size from the response header)
	 * 
	 * Response header( 77 Bytes )
	 * 	 	20: (String) default key 							// As it is
	 * 		12: (String) phone number 							// Variable
	 * 		32: (String) customer ID 							// As it is
	 * 		1 : (Byte) 0:failed, 1:success
	 * 		4 : (Integer) cause of fail(when error) 			// Integer endian
	 * 		4 : (Integer) protocol ID 							// Integer endian
	 * 		4 :	(Integer) content size 							// Integer endian
	 */
	public byte[] GetByBuffer(ResponseBase p_response) { 	
		byte[] buffer = null;
		byte[] subBuffer = null;
		
		int i = 0;

		// Header arrays must have their exact wire sizes, because they are copied with fixed
		// lengths below.
		if(mDefaultKey == null || mDefaultKey.length != 20
				|| mPhoneNumber == null || mPhoneNumber.length != 12
				|| mCustomerID == null || mCustomerID.length != 32)
			return null;

		try {
			switch(p_response.mProtocolID) {
				// 0x10000002: Thumbnails
				case ProtocolID.PID_THUMBNAIL_IMAGE:
					// Do protocol-specific operation
					ResponseThumbnail thumbs = (ResponseThumbnail) p_response;
					subBuffer = thumbs.GetByBuffer();
					break;
				// 0x10000000: Song list
				case ProtocolID.PID_SONG_LIST:
					ResponseSongList songlist = (ResponseSongList) p_response;
					subBuffer = songlist.GetByBuffer();
					break;
				// 0x10000001: Client player current metadata
				case ProtocolID.PID_CURRENT_METADATA:
					ResponseCurrentMetadata metadata = (ResponseCurrentMetadata) p_response;
					subBuffer = metadata.GetByBuffer();

					// Check how many clients are now connected
					int tcpClients = Global.mTCPServerManager.GetClientCount();
					int webClients = Global.mWebServerManager.GetClientCount();
					if(tcpClients + webClients > Global.MAXIMUM_CONCURRENT_SHARING) {
						ArrayList<TCPChannel> tcpClient = Global.mTCPServerManager.GetClientChannels();
						TCPChannel client = tcpClient.get(tcpClient.size() - 1);
						if(!Global.mWebServerManager.HasThisClient(client.GetIP())) {
							// These are fields of this packet object, so once set they stay set
							// for any later GetByBuffer call on it.
							mIsSuccess = 0;
							mCauseOfFail = PacketError.ERROR_ALREADY_SHARING;
							Log("##### Rejected new client!");
						}
						else
							Log("##### Streaming refreshed from client!");
					}
					break;
				default:
					Log("Unknown protocol ID: 0x" + Integer.toHexString(p_response.mProtocolID));
					return null;
			}
		} catch(ConcurrentModificationException e) {
			Log("ConcurrentModificationException from GetByBuffer: " + e.getMessage());
			return null;
		} catch(Exception e) {
			Log("Exception from GetByBuffer: " + e.getMessage());
			return null;
		}
		// With no body, the body size keeps its current value, which is 0 on a new packet, and a
		// header-only packet is built.
		if(subBuffer != null)
			mBodySize = subBuffer.length;
			
		// Create response header buffer
		buffer = new byte[SIZE + mBodySize];
		
		i = 0;
		System.arraycopy(mDefaultKey, 0, buffer, i, 20);
		i += 20;
		System.arraycopy(mPhoneNumber, 0, buffer, i, 12);
		i += 12;
		System.arraycopy(mCustomerID, 0, buffer, i, 32);
		i += 32;
		buffer[i] = mIsSuccess;
		i++;
		IOUtility.IntegerToBytes(mCauseOfFail, buffer, i);
		i += 4;
		IOUtility.IntegerToBytes(p_response.mProtocolID, buffer, i);
		i += 4;
		IOUtility.IntegerToBytes(mBodySize, buffer, i);
		i += 4;
		if(subBuffer != null) {
			System.arraycopy(subBuffer, 0, buffer, i, subBuffer.length);			
			// Jumps to the end of the body copy, so the length check below compares against header
			// plus body.
			i = SIZE + subBuffer.length;
		}
		// A mismatch is only logged; the buffer is still returned.
		if(buffer.length != i)
			Log("Buffer size logic error! buffer length: " + buffer.length + ", i: " + i);
		
		return buffer;
	}
	
	/**
	 * Fills this packet's header fields from the buffer, relying on the arrays allocated by the
	 * constructor. The error type is -1 for null input and 0x10000002 for short or mis-sized
	 * buffers.
	 */
	public PacketResult ParsePacket(byte[] p_buffer) {
		PacketResult result = new PacketResult();
		
		int i = 0;

		if(p_buffer == null)
			result.mErrorType = -1;
		else if(p_buffer.length < SIZE)
			result.mErrorType = PacketError.ERROR_LENGTH;
		else {
			// Get response header data , 77 Bytes for header
			System.arraycopy(p_buffer, i, mDefaultKey, 0, 20);
			i += 20;
			System.arraycopy(p_buffer, i, mPhoneNumber, 0, 12);
			i += 12;
			System.arraycopy(p_buffer, i, mCustomerID, 0, 32);
			i += 32;
			mIsSuccess = p_buffer[i];
			i++;
			mCauseOfFail = IOUtility.BytesToInteger(p_buffer, i);
			i += 4;
			mProtocolID = IOUtility.BytesToInteger(p_buffer, i);
			i += 4;
			mBodySize = IOUtility.BytesToInteger(p_buffer, i);
			i += 4;

			// Body data
			mBodyStart = i;
			// The whole buffer must be exactly the 77-byte header plus the declared body, e.g. a
			// body size of 100 needs exactly 177 bytes. A negative body size can never pass,
			// because buffers shorter than 77 bytes were already rejected.
			if(mBodyStart + mBodySize != p_buffer.length) {
				// this is a structural error
				result.mErrorType = PacketError.ERROR_LENGTH;
				return result;
			}
			
			try {
				if(mBodySize > 0) {
					byte[] buff = new byte[mBodySize];
					System.arraycopy(p_buffer, mBodyStart, buff, 0, mBodySize);
					switch(mProtocolID) {
						case ProtocolID.PID_SONG_LIST:
							// Body parse failures do not change the error type; they show up in
							// the response object's mState.
							result.mResponseData = new ResponseSongList(buff);
							break;
						case ProtocolID.PID_CURRENT_METADATA:
							result.mResponseData = new ResponseCurrentMetadata(buff);
							break;
						case ProtocolID.PID_THUMBNAIL_IMAGE:
							result.mResponseData = new ResponseThumbnail(buff);
							break;
						default:
							Log("Unknown protocol ID: 0x" + Integer.toHexString(mProtocolID));
							result.mErrorType = PacketError.ERROR_UNKNOWN_TYPE;
							return result;
					}
				}
			} catch(Exception e) {
				Log("Object type error: " + e.getMessage());
				// An exception while building the body object returns null rather than a result
				// with an error type.
				return null;
			}
			
			result.mErrorType = PacketError.SUCCESS;
		}
		
		return result;
	}
	
}
