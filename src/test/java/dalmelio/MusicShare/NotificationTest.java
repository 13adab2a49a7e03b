/*
 * Follows the status-bar notice through playback. There is none before anything plays; a song
 * tapped in the list gets a notice whose title, text and tap intent name the song, its album and
 * PlayerActivity. The player screen is then built from the intent the list started, and its next,
 * pause and play buttons show that the notice follows the current song, goes away on pause and
 * comes back on play. Shown reads the notice posted under Global.STATUS_BAR_ID from the shadow
 * notification manager, and is null when none is posted.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	@Test
	public void StatusBarShowsThePlayingSongUntilPause() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		assertNull(Shown());

		App.Tap(list.get().getWindow().getDecorView(), "Song 2");
		Notification shown = Shown();
		assertEquals("Song 2", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Album 1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// The tap on the notice must start an activity, and that activity is the player screen.
		assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
		assertEquals(PlayerActivity.class.getName(), tap.getComponent().getClassName());

		// the player screen: the next song replaces the notice, pause takes it away, play brings it back
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		App.Touch(player.findViewById(R.id.play_panel_nextview));
		String next = Global.mPlayer.GetCurrentSong().mTitle;
		assertNotEquals("Song 2", next);
		assertEquals(next, Shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		App.Touch(player.findViewById(R.id.play_panel_pauseview));
		assertFalse(Global.mPlayer.IsPlaying());
		assertNull(Shown());
		App.Touch(player.findViewById(R.id.play_panel_playview));
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals(next, Shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	private static Notification Shown()
	{
		NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(Global.STATUS_BAR_ID);
	}
}
