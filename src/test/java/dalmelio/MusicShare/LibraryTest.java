/*
 * Drives the library tabs through their real views. Each test starts the app on a generated music
 * folder, switches tabs by touching the bottom bar and finds views by the text they show. It then
 * checks the player, the music database and the system settings. The helpers work as one chain:
 * WaitFor polls the screen until a text is shown; Row and Tap climb from that view to its list row
 * or to the nearest clickable ancestor; Choose answers the dialog a long press opens. Every helper
 * that acts ends with App.Idle, so the app has reacted before the next step.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import host.Host;

/**
 * The library tabs as a user meets them after MainActivity: albums, artists, play lists, the
 * favourite star and set as ringtone. The helpers are shared with the other Library*Test classes.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	@Test
	public void AlbumOpensWithHeaderShuffleAndPlays() throws Exception
	{
		// Three albums: the grid pairs them, the last one alone in its row.
		File folder = App.MusicFolder(4);
		// Two extra songs share one artist, album and year, so that album becomes one more grid
		// entry with two tracks of its own.
		Host.MakeSong(new File(folder, "l1.mp3"), "Long 1", "Artist L", "Album L", 1999, 1, 61, null);
		Host.MakeSong(new File(folder, "l2.mp3"), "Long 2", "Artist L", "Album L", 1999, 2, 62, null);
		ListActivity list = App.Start(folder).get();
		View root = Root(list);

		App.Touch(list.findViewById(R.id.bottom_bar_albumview));
		WaitFor(root, "Album L");
		ArrayList<String> texts = App.Texts(root);
		// The grid shows the generated albums next to the new one, with the artist name under it.
		assertTrue(texts.toString(), texts.contains("Album 1") && texts.contains("Album 2") && texts.contains("Artist L"));

		Tap(root, "Album L");
		WaitFor(root, "2 Songs, total 2 minutes");
		texts = App.Texts(root);
		// The album's detail holds only its own tracks: "Long 1" is there and the folder's "Song
		// 1" is not.
		assertTrue(texts.toString(), texts.contains("Artist L") && texts.contains("Published in 1999")
				&& texts.contains("Long 1") && !texts.contains("Song 1"));

		// The button flips the play type between 0 and 1, so the starting value is read first.
		// Starting at 0, one click gives type 1 with the alb_shuffle image; starting at 1, it
		// gives 0 with alb_shuffle_on. The second click restores the type for the steps after it.
		int playType = MSEnvironment.GetPlayType();
		ImageView shuffle = (ImageView)list.findViewById(R.id.listitem_album_detail_shuffle);
		shuffle.performClick();
		assertEquals(1 - playType, MSEnvironment.GetPlayType());
		assertEquals(playType == 0 ? R.drawable.alb_shuffle : R.drawable.alb_shuffle_on, App.Image(shuffle));
		shuffle.performClick();
		assertEquals(playType, MSEnvironment.GetPlayType());

		Tap(root, "Long 2");
		App.Idle(100);
		assertEquals(1004, Global.mPlayer.GetPlayListMode());
		// A tap on one track loads the whole album, in track order, as the play list, and starts
		// at the tapped track.
		assertEquals("[Long 1, Long 2]", Titles(Global.mPlayer.GetPlayList()));
		assertEquals("Long 2", Global.mPlayer.GetCurrentSong().mTitle);
		assertTrue(Global.mPlayer.IsPlaying());
	}

	@Test
	public void ArtistOpensItsSongsAndPlaysThem() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(4)).get();
		View root = Root(list);

		App.Touch(list.findViewById(R.id.bottom_bar_artistview));
		WaitFor(root, "Artist 2");
		assertNotNull(App.Find(root, "Artist 1"));

		Tap(root, "Artist 2");
		WaitFor(root, "Song 4");
		ArrayList<String> texts = App.Texts(root);
		assertTrue(texts.toString(), texts.contains("Song 3") && !texts.contains("Song 1"));

		Tap(root, "Song 4");
		App.Idle(100);
		assertEquals(1003, Global.mPlayer.GetPlayListMode());
		// From an artist's page the play list is that artist's songs only, here the two of "Artist
		// 2".
		assertEquals("[Song 3, Song 4]", Titles(Global.mPlayer.GetPlayList()));
		assertEquals("Song 4", Global.mPlayer.GetCurrentSong().mTitle);
		assertTrue(Global.mPlayer.IsPlaying());
	}

	@Test
	public void FavouriteStarAndPlayListRemoval() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(3)).get();
		View root = Root(list);
		// A play list of the user's, made as the play list dialogs make it.
		Global.mMusicDB.AddCategory("Road");
		Global.mMusicDB.AddItemToCategory(Global.mMusicList.get(0), "Road");
		Global.mMusicDB.AddItemToCategory(Global.mMusicList.get(2), "Road");

		// Row climbs to the view tagged with a MusicItem, so the star and the item whose favourite
		// flag is checked come from the same row.
		View row = Row(WaitFor(root, "Song 2"));
		row.findViewById(R.id.listitem_favorite_base).performClick();
		assertEquals(R.drawable.favorites_s, App.Image(row.findViewById(R.id.listitem_favorite)));
		assertTrue(Global.mMusicDB.IsFavorite((MusicItem)row.getTag()));
		// The songs tab shown again before the removal below, whose star must then go off.
		App.Touch(list.findViewById(R.id.bottom_bar_artistview));
		App.Touch(list.findViewById(R.id.bottom_bar_songview));
		WaitFor(root, "Song 2");

		App.Touch(list.findViewById(R.id.bottom_bar_playlistview));
		WaitFor(root, "Road");
		ArrayList<String> texts = App.Texts(root);
		// The Favorite list must come before the user's "Road" in the play lists tab.
		assertTrue(texts.toString(), texts.indexOf("Favorite") >= 0 && texts.indexOf("Favorite") < texts.indexOf("Road"));

		Tap(root, "Favorite");
		WaitFor(root, "Song 2");
		// Only the starred song is in the Favorite list.
		assertNull(App.Find(root, "Song 1"));
		LongPress(root, "Song 2");
		// The second item of the long-press dialog removes the song from the open play list.
		Choose(1);
		// The list is empty now: back to the play lists.
		WaitFor(root, "Road");
		// Removing a song from the Favorite list also clears its favourite flag in the database,
		// not only the row.
		assertFalse(Global.mMusicDB.IsFavorite((MusicItem)row.getTag()));

		Tap(root, "Road");
		WaitFor(root, "Song 3");
		LongPress(root, "Song 1");
		Choose(1);
		assertNull(App.Find(root, "Song 1"));
		// The removal reaches the database: "Road" keeps only "Song 3".
		assertEquals("[Song 3]", Titles(Global.mMusicDB.GetItemsOfCategory("Road")));

		App.Touch(list.findViewById(R.id.bottom_bar_songview));
		row = Row(WaitFor(root, "Song 2"));
		// The songs tab draws the star off again after the song left the Favorite list.
		assertEquals(R.drawable.favorites_n, App.Image(row.findViewById(R.id.listitem_favorite)));
	}

	@Test
	public void LongPressSetsTheRingtone() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(3)).get();
		View root = Root(list);

		LongPress(root, "Song 2");
		// The first item of the long-press dialog sets the song as ringtone.
		Choose(0);

		// The song's _ID is looked up by its title in the media store, because the ringtone
		// setting must hold the content URI built from that id.
		Cursor cursor = list.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.TITLE + "=?", new String[] { "Song 2" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("content://media/external/audio/media/" + cursor.getInt(0),
				Settings.System.getString(list.getContentResolver(), Settings.System.RINGTONE));
		cursor.close();
	}

	@Test
	public void SettingsStepsShowTheCreditsAndATouchHidesThem() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(1)).get();
		View root = Root(list);
		// The credits text in the current locale, which is what the screen shows.
		String credits = Locale.TEXT_CREDITS[Locale.LOCALE_ID];
		// The credits bring their own song when nothing plays (a song of an earlier test may).
		Global.mPlayer.Stop();

		// Info, apps, languages without the folders step: no credits.
		App.Touch(list.findViewById(R.id.topbar_settingsview));
		App.Touch(list.findViewById(R.id.settings_info));
		list.onBackPressed();
		App.Touch(list.findViewById(R.id.settings_apps));
		list.onBackPressed();
		App.Touch(list.findViewById(R.id.settings_languages));
		BackKey(ShadowAlertDialog.getLatestAlertDialog());
		App.Touch(list.findViewById(R.id.topbar_settingsview));
		assertNull(App.Find(root, credits));

		// The second pass adds the folder step, cancelled with its negative button, between info
		// and apps; only with that step does reopening settings show the credits.
		App.Touch(list.findViewById(R.id.settings_info));
		list.onBackPressed();
		App.Touch(list.findViewById(R.id.settings_folder));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.Idle();
		App.Touch(list.findViewById(R.id.settings_apps));
		list.onBackPressed();
		App.Touch(list.findViewById(R.id.settings_languages));
		BackKey(ShadowAlertDialog.getLatestAlertDialog());
		App.Touch(list.findViewById(R.id.topbar_settingsview));
		App.Idle(100);
		assertNotNull(App.Find(root, credits));
		// The credits play through their own player, Global.mCreditPlayer, and not through the
		// main player.
		assertTrue(Global.mCreditPlayer.IsPlaying());

		// One touch on the credits view both hides the text and stops the credit player.
		App.Touch(list.findViewById(R.id.developers_scrollview));
		assertNull(App.Find(root, credits));
		assertFalse(Global.mCreditPlayer.IsPlaying());
	}

	static View Root(Activity activity)
	{
		return activity.getWindow().getDecorView();
	}

	/** Lets the main looper run (its clock in steps of 20 ms, for layout) until text shows; at most 10 s. */
	static View WaitFor(View root, String text) throws InterruptedException
	{
		// The deadline is in wall-clock time. Each pass advances the looper by 20 ms and also
		// sleeps 10 ms of real time, so work done off the main looper can progress. When the text
		// never shows, the assertion fails and lists the texts that were on screen.
		long end = System.currentTimeMillis() + 10000;
		View found;
		while((found = App.Find(root, text)) == null && System.currentTimeMillis() < end)
		{
			App.Idle(20);
			Thread.sleep(10);
		}
		assertNotNull("\"" + text + "\" not shown in " + App.Texts(root), found);
		return found;
	}

	/** The list row holding view (the row carries its MusicItem as tag). */
	static View Row(View view)
	{
		// A view outside any tagged row climbs past the list and fails there instead of returning.
		while(!(view.getTag() instanceof MusicItem))
			view = (View)view.getParent();
		return view;
	}

	/** A click on the nearest clickable view around the text. */
	static void Tap(View root, String text) throws InterruptedException
	{
		View view = WaitFor(root, text);
		// The text itself is often not clickable, so the click goes to the first ancestor that has
		// a listener.
		while(!view.hasOnClickListeners())
			view = (View)view.getParent();
		view.performClick();
		App.Idle();
	}

	static void LongPress(View root, String text) throws InterruptedException
	{
		Row(WaitFor(root, text)).performLongClick();
		App.Idle();
	}

	static void BackKey(AlertDialog dialog)
	{
		// Back is sent as a down and then an up event, because the dialog acts on the key-up of a
		// back press it saw go down.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.Idle();
	}

	/** Taps item which of the list dialog on screen. */
	static void Choose(int which)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed earlier may still be the latest one, so it must be showing
		// before an item is clicked.
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(which);
		App.Idle();
	}

	static String Titles(ArrayList<MusicItem> items)
	{
		// The titles are joined into a list string such as "[Song 3]", so tests compare them with
		// one literal.
		ArrayList<String> titles = new ArrayList<String>();
		for(MusicItem item : items)
			titles.add(item.mTitle);
		return titles.toString();
	}
}
