package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class SharingBackTest extends SharingTest
{
	@Test
	public void BackFromSongsWhileSharingSendsTheDisconnectAndClosesTheServers() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Share(list, true);
		App.Touch(list.get().getWindow().getDecorView().findViewById(R.id.bottom_bar_songview));
		Peer peer = new Peer();
		try
		{
			// The app announces itself to the broadcast address of its subnet, as a peer there hears it,
			// also once its broadcaster is destroyed and started again.
			Global.mUDPBroadcaster.Destroy();
			peer.Listen("127.0.0.255");
			Global.mUDPBroadcaster.StartBroadcast();
			assertEquals("127.0.0.1", peer.Expect().mHost);
			list.get().onBackPressed();
			App.Idle();

			// Presence sent before Back may come first.
			UDPPacket sent = peer.Expect();
			for(int i = 0; i < 3 && !sent.mDisconnectFlag; i++)
				sent = peer.Expect();
			assertEquals("127.0.0.1", sent.mHost);
			assertTrue(sent.mDisconnectFlag);
			// The broadcaster has stopped, and by now the servers' threads have let their ports go.
			assertNull("presence after the disconnect", peer.Receive(2500));
			assertFalse("song server still up", Accepts(9997));
			assertFalse("web server still up", Accepts(9998));
			assertTrue(list.get().isFinishing());
			for(Thread t : Thread.getAllStackTraces().keySet())
				assertFalse("the broadcaster's receiver still waits", t.getClass().getName().endsWith("UDPClient$ReceiverThread"));
		}
		finally
		{
			peer.Close();
		}
	}
}
