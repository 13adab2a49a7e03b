package dalmelio.MusicShare.ServerModule;

/**
 * Content type
 * 
 * @brief Content type definition class
 */
public class ContentType {
	
	/** WAV content type value */
	public static final byte TYPE_WAV = 0x01;
	/** MP3 content type value */
	public static final byte TYPE_MP3 = 0x02;
	/** BMP content type value */
	public static final byte TYPE_BMP = 0x01;
	/** PNG content type value */
	public static final byte TYPE_PNG = 0x03;
	/** JPG content type value */
	public static final byte TYPE_JPG = 0x02;
	/** GIF content type value */
	public static final byte TYPE_GIF = 0x04;
	/** MP4 content type value */
	public static final byte TYPE_MP4 = 0x04;
	/** MPG content type value */
	public static final byte TYPE_MPG = 0x03;
	/** WMV content type value */
	public static final byte TYPE_WMV = 0x05;
}
