package dalmelio.MusicShare.ServerModule;

/**
 * Packet parsing result
 * 
 * @brief Result container
 */
public class PacketResult {
	
	/** Error type */
	public int mErrorType = 0;
	/** Request packet data */
	public RequestPacket.RequestBase mRequestData = null;
	/** Response packet data */
	public ResponsePacket.ResponseBase mResponseData = null;
}
