/*
 * A 1002 lock request from the peer makes the app open the player on the requested song. Then 1001
 * commands change the stream volume, pause, play and step through the songs. Finally a 1003
 * release finishes the player, shows the release toast and clears Global.mRCMasterHost. Playing
 * reports the current title only while the player plays.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class SharingRemoteLockTest extends SharingTest
{
	static String Playing()
	{
		// A paused player keeps its current song, so without the IsPlaying check a pause would
		// still read as the song's title.
		return Global.mPlayer.IsPlaying() ? Global.mPlayer.GetCurrentSong().mTitle : "nothing";
	}

	@Test
	public void LockRequestOpensThePlayerAndRemoteCommandsDriveIt() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Share(list, true);
		Peer peer = new Peer();
		try
		{
			// 1002: lock, the song's device, the device to play it, the song's id. Then 1001 commands,
			// -1 to -6: volume up, volume down, previous, play, pause, next.
			peer.Send(false, "1002,127.0.0.1,127.0.0.1," + Id("Song 1"));
			App.Await("the player", () -> shadowOf(list.get()).peekNextStartedActivity() != null, 3000);
			Intent intent = shadowOf(list.get()).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
			list.pause();
			ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
			assertEquals("Song 1", Playing());

			AudioManager audio = Global.mAudioManager;
			// The volume starts at 5 so that up and down have known targets, 6 and then 5 again.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
			peer.Send(false, "1001,0,127.0.0.1,-1");
			App.Await("volume up", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6, 3000);
			peer.Send(false, "1001,0,127.0.0.1,-2");
			App.Await("volume down", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5, 3000);
			peer.Send(false, "1001,0,127.0.0.1,-5");
			App.Await("pause", () -> Playing().equals("nothing"), 3000);
			peer.Send(false, "1001,0,127.0.0.1,-4");
			App.Await("play", () -> Playing().equals("Song 1"), 3000);
			peer.Send(false, "1001,0,127.0.0.1,-6");
			// Next from Song 1 reaches Song 2 and previous goes back to Song 1, which rests on the
			// library's order of the two songs.
			App.Await("next", () -> Playing().equals("Song 2"), 3000);
			peer.Send(false, "1001,0,127.0.0.1,-3");
			App.Await("previous", () -> Playing().equals("Song 1"), 3000);

			// 1003: the master lets go while the player is in front; the player goes back to the list.
			peer.Send(false, "1003,127.0.0.1,127.0.0.1," + Id("Song 1"));
			// The release finishes the player while it is in front; isFinishing shows the finish
			// was requested.
			App.Await("the release", () -> player.get().isFinishing(), 3000);
			assertEquals("이 기기에 대한 127.0.0.2의 제어가 종료되었습니다.", ShadowToast.getTextOfLatestToast());
			// The release also clears the master host that the lock request set.
			assertNull(Global.mRCMasterHost);
		}
		finally
		{
			peer.Close();
		}
	}
}
