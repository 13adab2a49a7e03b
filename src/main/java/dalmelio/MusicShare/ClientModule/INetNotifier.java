package dalmelio.MusicShare.ClientModule;

import dalmelio.MusicShare.ServerModule.ResponsePacket;

/**
 * Interface to notify to upper class after received response data
 *
 *	Warning: 	Since it is always called in non-UI thread,
 *				switch to the UI thread before any UI operation!
 *
 */
public interface INetNotifier {
	
	public void OnResponse(String host, ResponsePacket.ResponseBase responseData, int protocolID, boolean isSuccess, int causeOfFail);

}
