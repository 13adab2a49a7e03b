package dalmelio.MusicShare.ServerModule;

/**
 * Protocol ID
 * 
 * @brief Protocol ID definition class
 */
public class ProtocolID {
	
	/** Song list protocol ID */
	public static final int PID_SONG_LIST = 0x10000000;
	/** Current playing song protocol ID */
	public static final int PID_CURRENT_METADATA = 0x10000001;
	/** Thumbnail image of song protocol ID */
	public static final int PID_THUMBNAIL_IMAGE = 0x10000002;
}
