/*
 * Checks that a headset broadcast pauses a playing song only when it reports the plug pulled: the
 * song started from the list plays on at state 1, then stops at state 0 and stays the current
 * song, and no status-bar notice is left. Headset sends the broadcast through the application and
 * then calls App.Idle, so the receiver has acted before the next assertion.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest
{
	@Test
	public void UnpluggingTheHeadsetPauses() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		App.Tap(list.get().getWindow().getDecorView(), "Song 1");
		assertTrue(Global.mPlayer.IsPlaying());

		// The plug-in event comes first, so the test also shows that state 1 alone never stops the
		// music.
		Headset(1);
		assertTrue(Global.mPlayer.IsPlaying());
		Headset(0);
		assertFalse(Global.mPlayer.IsPlaying());
		assertEquals("Song 1", Global.mPlayer.GetCurrentSong().mTitle);
		NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A count of zero means pausing took away the notice that playback had put up.
		assertEquals(0, shadowOf(manager).size());
	}

	/** The system's broadcast: state 1 plugged in, 0 unplugged. */
	private static void Headset(int state)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		App.Idle();
	}
}
