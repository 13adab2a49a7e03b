package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.ServerModule.UDPPacket;

@RunWith(RobolectricTestRunner.class)
public class SharingSlaveOfferTest extends SharingTest
{
	@Test
	public void LongPressOffersThePeerAndSendsItTheLockRequest() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Peer peer = ShareWithPeer(list);
		try
		{
			View offer = OfferedDevices(list, "Song 2");
			peer.Listen(PEER);
			App.Tap(offer, "PeerPhone (5678)");

			UDPPacket sent = peer.Expect();
			assertEquals("127.0.0.1", sent.mHost);
			assertEquals(1002, sent.mProtocolID);
			assertEquals("[1002, 127.0.0.1, 127.0.0.2, " + Id("Song 2") + "]", java.util.Arrays.toString(sent.mParamArray));
		}
		finally
		{
			peer.Close();
		}
	}
}
