/*
 * Holds one song's metadata as public fields that callers read and write directly, with no checks
 * or copying. The long constructor fills the media fields plus the thumbnail path and play count;
 * every other field keeps its default until it is set by hand.
 */
package dalmelio.MusicShare.DBManager;

/**
 * Music information
 * 
 * @brief Music information data container
 */
public class MusicItem {
	
	public int mId = 0;
	public String mAlbumTitle = null;
	public int mAlbumId = 0;
	public String mArtist = null;
	public int mArtistId = 0;
	public String mComposer = null;
	public String mFilePath = null;
	public String mDateAdded = null;
	public String mDateModified = null;
	public String mDisplayName = null;
	public int mDuration = 0;
	public int mIsRingtone = 0;
	public String mMimeType = null;
	public int mSize = 0;
	public String mTitle = null;
	public String mTrack = null;
	public int mYear = 0;
	/**
	 * Raw thumbnail bytes; the long constructor leaves this null and sets only mThumbsPath.
	 */
	public byte[] mThumbsData = null;
	
	/**
	 * Neither constructor sets the sharing fields, so a new item starts with both flags false and
	 * a null source address.
	 */
	public boolean mIsWebFile = false;
	public boolean mIsSharing = false;
	public String mSourceIP = null;
	
	public int mPlaySequence = 0;
	public int mPlayCount = 0;
	
	public String mThumbsPath = null;
	
	/**
	 * Category fields likewise stay at their defaults from both constructors and must be filled in
	 * separately.
	 */
	public String mCategoryTitle = null;
	public long mCatAddedTime = 0;
	public int mCategoryId = 0;
	
	public MusicItem() {
		/* Do nothing. */
	}
	
	public MusicItem(int id, String albumTitle, int albumId, String artist, int artistId,
			String composer, String filePath, String dateAdded, String dateModified,
			String displayName, int duration, int isRingtone, String mimeType,
			int size, String title, String track, int year, String thumbsPath, int playCount) {
		
		mId = id;
		this.mAlbumTitle = albumTitle;
		this.mAlbumId = albumId;
		this.mArtist = artist;
		this.mArtistId = artistId;
		this.mComposer = composer;
		this.mFilePath = filePath;
		this.mDateAdded = dateAdded;
		this.mDateModified = dateModified;
		this.mDisplayName = displayName;
		this.mDuration = duration;
		this.mIsRingtone = isRingtone;
		this.mMimeType = mimeType;
		this.mSize = size;
		this.mTitle = title;
		this.mTrack = track;
		this.mYear = year;
		this.mThumbsPath = thumbsPath;
		this.mPlayCount = playCount;
	}
}
