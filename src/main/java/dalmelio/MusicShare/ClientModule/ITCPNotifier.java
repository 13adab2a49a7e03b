package dalmelio.MusicShare.ClientModule;

/**
 * Interface to notify to upper class(NetManager) after received response data
 * 
 * @see dalmelio.MusicShare.ClientModule.NetManager
 */
public interface ITCPNotifier {
	
	public void OnReceive(byte[] buffer, int count);
	
}
