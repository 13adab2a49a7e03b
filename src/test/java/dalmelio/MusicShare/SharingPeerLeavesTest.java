package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class SharingPeerLeavesTest extends SharingTest
{
	@Test
	public void DisconnectPacketRemovesThePeerSongs() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Peer peer = ShareWithPeer(list);
		try
		{
			// The peer leaves while it controls this device, the case whose end of control once threw
			// and left the server list locked, so that no device was ever added again.
			peer.Send(false, "1002,127.0.0.1,127.0.0.1," + Id("Song 1"));
			App.Await("Song 1 played for the peer", () -> Global.mPlayer.IsPlaying(), 3000);

			peer.StopPresence();
			peer.Send(true, "0");
			App.Await("peer songs gone", () -> !Shown(list).contains("[Peer] Peer Song A"), 2000);
			assertFalse(Shown(list).contains("[Peer] Peer Song B"));
			assertEquals("이 기기에 대한 127.0.0.2의 제어가 종료되었습니다.", ShadowToast.getTextOfLatestToast());

			peer.StartPresence();
			App.Await("peer songs back", () -> Shown(list).contains("[Peer] Peer Song A"), 8000);

			// The peer controls this device again, then goes silent: its presence times out.
			peer.Send(false, "1002,127.0.0.1,127.0.0.1," + Id("Song 2"));
			App.Await("the peer named as master", () -> PEER.equals(Global.mRCMasterHost), 3000);
			peer.StopPresence();
			App.Await("peer songs gone again", () -> !Shown(list).contains("[Peer] Peer Song A"), 10000);
			assertEquals("이 기기에 대한 127.0.0.2의 제어가 종료되었습니다.", ShadowToast.getTextOfLatestToast());
			peer.Listen("127.0.0.255");
			UDPPacket presence = peer.Expect();
			assertEquals("127.0.0.1", presence.mHost);
			assertEquals("", presence.mCurrentMaster);
		}
		finally
		{
			peer.Close();
		}
	}
}
