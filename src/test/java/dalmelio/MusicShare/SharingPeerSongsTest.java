/*
 * The first test has the peer refuse one song list request, then has the app list the peer's
 * songs, stream one from the peer's web port and resume it after pause. It then checks that a peer
 * coming back without a song server gets a connection-failure toast. The second test checks that a
 * TCPClient connects again after its server hangs up partway through an answer.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dalmelio.MusicShare.ClientModule.TCPClient;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;

@RunWith(RobolectricTestRunner.class)
public class SharingPeerSongsTest extends SharingTest
{
	@Test
	public void PeerSongsShowAndATapStreamsOneFromThePeer() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		// The peer's first answer is a full server's: the app asks again and shows its songs.
		Peer peer = new Peer();
		// The first song list request gets a failed, empty answer; the 12 s wait leaves room for
		// the app to ask again.
		peer.mRefusals = 1;
		peer.ServeSongs();
		Share(list, true);
		peer.StartPresence();
		try
		{
			App.Await("peer songs shown", () -> Shown(list).contains("[Peer] Peer Song A"), 12000);
			ArrayList<String> shown = Shown(list);
			assertTrue(shown.toString(), shown.contains("[Peer] Peer Song B") && shown.contains("Song 1") && shown.contains("Song 2"));

			App.Tap(list.get().getWindow().getDecorView(), "[Peer] Peer Song B");
			Intent player = shadowOf(list.get()).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
			// The MediaPlayer inside the app's player is read by reflection from its field
			// "mPlayer" to get its shadow.
			ShadowMediaPlayer device = shadowOf((MediaPlayer)ReflectionHelpers.getField(Global.mPlayer, "mPlayer"));
			// The peer's address, port 9998 and 102, the id SONG_IDS gives Peer Song B.
			assertEquals("http://127.0.0.2:9998/102", device.getSourceUri().toString());
			assertTrue(device.isReallyPlaying());

			// pause and play go on where the stream was
			PlayerActivity screen = PlayerTest.Open(player);
			// About 1000 ms of playback pass before pause and play, so a position of at least 1000
			// shows the stream went on and did not start over.
			App.Idle(1000);
			App.Touch(screen.findViewById(R.id.play_panel_pauseview));
			App.Touch(screen.findViewById(R.id.play_panel_playview));
			assertTrue(device.isReallyPlaying());
			assertTrue(Global.mPlayer.GetPosition() >= 1000);

			// The peer leaves and comes back with its song server down: the app says it cannot connect.
			peer.StopPresence();
			peer.Send(true, "0");
			peer.Close();
			App.Await("peer songs gone", () -> !Shown(list).contains("[Peer] Peer Song A"), 2000);
			peer = new Peer();
			peer.StartPresence();
			App.Await("the connection failure shown", () -> Locale.SHARE_SERVER_CONNECTION_FAILED[Locale.LOCALE_ID].equals(ShadowToast.getTextOfLatestToast()), 5000);
		}
		finally
		{
			peer.Close();
		}
	}

	@Test
	public void AClientWhosePeerHangsUpMidAnswerConnectsAgain() throws Exception
	{
		// Port 0 takes any free port on the peer's address; the 3 s timeout makes accept throw,
		// and so fails the test, if the client never connects.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(PEER));
		server.setSoTimeout(3000);
		TCPClient client = new TCPClient(null, PEER, server.getLocalPort(), true, 1000);
		try
		{
			// The server writes only 10 bytes against the 77 set here before it hangs up, so the
			// client's read ends short.
			client.SetNextReadSize(77);
			client.Connect(null);
			client.EnableReconnect(200);
			try(Socket first = server.accept())
			{
				first.getOutputStream().write(new byte[10]);
			}
			// The client sees the hang-up and connects again.
			server.accept().close();
		}
		finally
		{
			// The client is destroyed before the server socket closes, so it is not left
			// reconnecting.
			client.Destroy();
			server.close();
		}
	}
}
