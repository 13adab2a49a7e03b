/*
 * Each test opens the player through PlayerTest's helpers, so it starts with "Song 2" playing, and
 * then crosses from the player to another part of the program and checks both sides. The list
 * button finishes the player and leaves the list showing the current play list. The notice's saved
 * intent, given to a new PlayerActivity, shows the song still playing. A broadcast carrying a
 * musicId extra drives the player. The last test adds a song to a shuffled Favorite list while it
 * plays.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import AudioPlayer.AudioPlayer;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;

/**
 * The now-playing screen and the rest of the program: the list, the notification, a remote
 * controller and the play list it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLinksTest
{
	@Test
	public void TheListButtonShowsThePlayingList() throws Exception
	{
		PlayerActivity player = PlayerTest.Open();
		ListActivity list = PlayerTest.mList.get();
		View screen = list.getWindow().getDecorView();
		App.Touch(list.findViewById(R.id.bottom_bar_playlistview));
		// Before the button is pressed the play lists tab does not show "Song 3", so seeing it
		// later comes from the button.
		assertNull(App.Find(screen, "Song 3"));

		App.Touch(player.findViewById(R.id.play_panel_top_listview));
		assertTrue(player.isFinishing());
		TextView title = (TextView)list.findViewById(R.id.topbar_titleview);
		// The list's top bar takes the current-list title in the current locale.
		assertEquals(Locale.TEXT_CURRENT_LIST[Locale.LOCALE_ID], title.getText().toString());
		// The list fills after the button, so Await polls for up to 5 s.
		App.Await("Song 3", () -> App.Find(screen, "Song 3") != null, 5000);
		assertTrue(App.Texts(screen).containsAll(Arrays.asList("Song 1", "Song 2", "Song 3")));
	}

	@Test
	public void TheNotificationOfAPlayingSongOpensThePlayer() throws Exception
	{
		// The first player screen is closed, so the notice's intent opens a new one while the song
		// plays on.
		PlayerTest.Open().finish();
		// the manager of the context the program keeps, as Global.SetNotify takes it
		NotificationManager manager = (NotificationManager)Global.mBaseContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(Global.STATUS_BAR_ID);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		PlayerActivity player = PlayerTest.Open(tap);
		assertEquals("Song 2", PlayerTest.Title(player));
		assertTrue(Global.mPlayer.IsPlaying());
	}

	@Test
	public void ARemoteControllerPausesAndPlaysTheNextSong() throws Exception
	{
		PlayerActivity player = PlayerTest.Open();
		Intent command = new Intent(Global.MSB_REMOTE_CONTROL);
		// The assertions give the effect of each id: -5 pauses and keeps "Song 2"; -6 plays again
		// from the next song, "Song 3".
		command.putExtra("musicId", -5);
		RuntimeEnvironment.getApplication().sendBroadcast(command);
		App.Idle();
		assertFalse(Global.mPlayer.IsPlaying());
		assertEquals("Song 2", PlayerTest.Title(player));

		command.putExtra("musicId", -6);
		RuntimeEnvironment.getApplication().sendBroadcast(command);
		App.Idle();
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals("Song 3", PlayerTest.Title(player));
	}

	@Test
	public void ASongAddedToThePlayingListInShufflePlaysWithinTheRound() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(3)).get();
		// Shuffle is set before any song is tapped, so the Favorite list starts playing in
		// shuffle.
		MSEnvironment.SetPlayType(AudioPlayer.PLAY_SHUFFLE);
		View screen = list.getWindow().getDecorView();
		// Starring two songs gives the Favorite list "Song 1" and "Song 2".
		LibraryTest.Row(App.Find(screen, "Song 1")).findViewById(R.id.listitem_favorite_base).performClick();
		LibraryTest.Row(App.Find(screen, "Song 2")).findViewById(R.id.listitem_favorite_base).performClick();

		// play lists tab, Favorites, "Song 1"
		App.Touch(list.findViewById(R.id.bottom_bar_playlistview));
		App.Await(Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID], () -> App.Find(screen, Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID]) != null, 5000);
		App.Tap(screen, Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID]);
		App.Await("Song 1", () -> App.Find(screen, "Song 1") != null, 5000);
		App.Tap(screen, "Song 1");
		PlayerActivity player = PlayerTest.Open(shadowOf(list).getNextStartedActivity());

		// songs tab: "Song 3", add to play list, Favorites
		App.Touch(list.findViewById(R.id.bottom_bar_songview));
		App.Await("Song 3", () -> App.Find(screen, "Song 3") != null, 5000);
		LibraryTest.Row(App.Find(screen, "Song 3")).performLongClick();
		// Two dialogs in turn, each answered with its second item.
		LibraryTest.Choose(1);
		LibraryTest.Choose(1);

		// back at once, with the history the addition emptied, plays another song of the list
		assertEquals("Song 1", PlayerTest.Title(player));
		App.Touch(player.findViewById(R.id.play_panel_backview));
		assertFalse("Song 1".equals(PlayerTest.Title(player)));

		// With three songs in the list, one round visits each song once. The two next presses
		// after "Song 1" must therefore reach both "Song 2" and "Song 3", which shows that the
		// song added mid-round is in the round.
		HashSet<String> round = new HashSet<String>();
		round.add("Song 1");
		for(int i = 0; i < 2; i++)
		{
			App.Touch(player.findViewById(R.id.play_panel_nextview));
			round.add(PlayerTest.Title(player));
		}
		assertEquals(new HashSet<String>(Arrays.asList("Song 1", "Song 2", "Song 3")), round);
	}
}
