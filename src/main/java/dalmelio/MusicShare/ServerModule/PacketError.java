package dalmelio.MusicShare.ServerModule;

/**
 * Packet error
 * 
 * @brief Packet error definition class
 */
public class PacketError {
	
	/** Default success type */
	public static final int SUCCESS = 0x00000000;
	/** Packet error type */
	public static final int ERROR_FIELD = 0x20000000;
	/** Packet format error */
	public static final int ERROR_FORMAT = 0x10000000;
	/** Key error */
	public static final int ERROR_KEY = 0x10000001;
	/** Length error */
	public static final int ERROR_LENGTH = 0x10000002;
	/** Value below minimum */
	public static final int ERROR_MIN = 0x20000001;
	/** Customer ID format error */
	public static final int ERROR_CUSTOMER_ID = 0x20000002;
	/** Already sharing */
	public static final int ERROR_ALREADY_SHARING = 0x40000001;
	/** Unknown type error */
	public static final int ERROR_UNKNOWN_TYPE = 0x90000000;
}
