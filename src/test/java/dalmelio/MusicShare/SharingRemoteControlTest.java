/*
 * The peer is tapped in the dialog that a long press offers, and once its presence names this
 * device as master, the app opens RemoteControlActivity. Each of the six buttons then sends the
 * peer a 1001 packet whose last field is the command, -1 to -6 in button order.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.ServerModule.UDPPacket;

@RunWith(RobolectricTestRunner.class)
public class SharingRemoteControlTest extends SharingTest
{
	@Test
	public void RemoteControlButtonsSendTheirSixCommands() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Peer peer = ShareWithPeer(list);
		try
		{
			App.Tap(OfferedDevices(list, "Song 1"), "PeerPhone (5678)");
			// The peer takes the lock: its presence now names this device as its master.
			peer.mMaster = "127.0.0.1";
			// The remote control is expected only after the peer's presence carries the master set
			// above.
			App.Await("the remote control", () -> shadowOf(list.get()).peekNextStartedActivity() != null, 3000);
			Intent intent = shadowOf(list.get()).getNextStartedActivity();
			assertEquals(RemoteControlActivity.class.getName(), intent.getComponent().getClassName());
			list.pause();
			Activity remote = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup().get();

			// Presence stops and the peer takes port 9996, so Expect reads only the packets the
			// buttons send.
			peer.StopPresence();
			peer.Listen(PEER);
			int[] buttons = { R.id.remote_panel_volumeup, R.id.remote_panel_volumedown, R.id.remote_panel_prev,
					R.id.remote_panel_play, R.id.remote_panel_pause, R.id.remote_panel_next };
			for(int i = 0; i < buttons.length; i++)
			{
				remote.findViewById(buttons[i]).performClick();
				UDPPacket sent = peer.Expect();
				assertEquals("127.0.0.1", sent.mHost);
				// The fields are 1001, 0, the peer's address and the command: i = 0 (volume up)
				// gives -1, and i = 5 (next) gives -6.
				assertEquals("[1001, 0, 127.0.0.2, " + -(i + 1) + "]", Arrays.toString(sent.mParamArray));
			}
		}
		finally
		{
			peer.Close();
		}
	}
}
