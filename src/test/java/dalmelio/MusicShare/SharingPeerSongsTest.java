package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class SharingPeerSongsTest extends SharingTest
{
	@Test
	public void PeerSongsShowAndATapStreamsOneFromThePeer() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Peer peer = ShareWithPeer(list);
		try
		{
			ArrayList<String> shown = Shown(list);
			assertTrue(shown.toString(), shown.contains("[Peer] Peer Song B") && shown.contains("Song 1") && shown.contains("Song 2"));

			App.Tap(list.get().getWindow().getDecorView(), "[Peer] Peer Song B");
			Intent player = shadowOf(list.get()).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
			ShadowMediaPlayer device = shadowOf((MediaPlayer)ReflectionHelpers.getField(Global.mPlayer, "mPlayer"));
			assertEquals("http://127.0.0.2:9998/102", device.getSourceUri().toString());
			assertTrue(device.isReallyPlaying());
		}
		finally
		{
			peer.Close();
		}
	}
}
