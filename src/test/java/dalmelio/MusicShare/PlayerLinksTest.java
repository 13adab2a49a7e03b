package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import AudioPlayer.AudioPlayer_2;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;

/**
 * The now-playing screen and the rest of the program: the list, the notification, a remote
 * controller and the play list it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLinksTest
{
	static View Row(View screen, String title)
	{
		View v = App.Find(screen, title);
		while(v.findViewById(R.id.listitem_favorite_base) == null)
			v = (View)v.getParent();
		return v;
	}

	/** Lets the list's loading thread hand over its rows, for at most 5 s. */
	static void Await(View screen, String text) throws InterruptedException
	{
		for(int i = 0; i < 250 && App.Find(screen, text) == null; i++)
		{
			Thread.sleep(20);
			App.Idle();
		}
	}

	static void ChooseItem(int which)
	{
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(which);
		App.Idle();
	}

	@Test
	public void TheListButtonShowsThePlayingList() throws Exception
	{
		PlayerActivity player = PlayerTest.Open();
		ListActivity list = PlayerTest.mList.get();
		View screen = list.getWindow().getDecorView();
		PlayerTest.Touch(list.findViewById(R.id.bottom_bar_playlistview));
		assertNull(App.Find(screen, "Song 3"));

		PlayerTest.Touch(player.findViewById(R.id.play_panel_top_listview));
		assertTrue(player.isFinishing());
		TextView title = (TextView)list.findViewById(R.id.topbar_titleview);
		assertEquals(Locale.TEXT_CURRENT_LIST[Locale.LOCALE_ID], title.getText().toString());
		Await(screen, "Song 3");
		assertTrue(App.Texts(screen).containsAll(Arrays.asList("Song 1", "Song 2", "Song 3")));
	}

	@Test
	public void TheNotificationOfAPlayingSongOpensThePlayer() throws Exception
	{
		PlayerTest.Open().finish();
		// the manager of the context the program keeps, as Global.SetNotify takes it
		NotificationManager manager = (NotificationManager)Global.mBaseContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(Global.mStatusBarID);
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
		MSEnvironment.SetPlayType(AudioPlayer_2.PLAY_SHUFFLE);
		View screen = list.getWindow().getDecorView();
		Row(screen, "Song 1").findViewById(R.id.listitem_favorite_base).performClick();
		Row(screen, "Song 2").findViewById(R.id.listitem_favorite_base).performClick();

		// play lists tab, Favorites, "Song 1"
		PlayerTest.Touch(list.findViewById(R.id.bottom_bar_playlistview));
		Await(screen, Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID]);
		App.Tap(screen, Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID]);
		Await(screen, "Song 1");
		App.Tap(screen, "Song 1");
		PlayerActivity player = PlayerTest.Open(shadowOf(list).getNextStartedActivity());

		// songs tab: "Song 3", add to play list, Favorites
		PlayerTest.Touch(list.findViewById(R.id.bottom_bar_songview));
		Await(screen, "Song 3");
		Row(screen, "Song 3").performLongClick();
		ChooseItem(1);
		ChooseItem(1);

		HashSet<String> round = new HashSet<String>();
		round.add(PlayerTest.Title(player));
		for(int i = 0; i < 2; i++)
		{
			PlayerTest.Touch(player.findViewById(R.id.play_panel_nextview));
			round.add(PlayerTest.Title(player));
		}
		assertEquals(new HashSet<String>(Arrays.asList("Song 1", "Song 2", "Song 3")), round);
	}
}
