package dalmelio.MusicShare.ClientModule;

import java.net.InetAddress;

/**
 * Interface to notify to upper class after UDPClient received data
 * @see dalmelio.MusicShare.ClientModule.UDPClient
 */
public interface IUDPNotifier {
	
	public void OnReceive(byte[] buffer, int count, InetAddress sender, int senderPort);
	
}
