/*
 * Tests for the song long-press menu and the play lists tab, driven through the real rows, menus
 * and dialogs of a ListActivity started by App.Start on a new song folder. Each test opens a menu
 * on a row, picks items with ClickItem, fills the popup with Type, and confirms with Press. It
 * then touches the play list bottom bar and waits for the expected rows. Lists a test needs up
 * front are added straight through Global.mMusicDB.AddCategory, before any menu reads them.
 */
package dalmelio.MusicShare;

import static dalmelio.MusicShare.DialogJobsTest.ClickItem;
import static dalmelio.MusicShare.DialogJobsTest.Dialog;
import static dalmelio.MusicShare.DialogJobsTest.Press;
import static dalmelio.MusicShare.DialogJobsTest.Row;
import static dalmelio.MusicShare.DialogJobsTest.Shows;
import static dalmelio.MusicShare.DialogJobsTest.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalmelio.MusicShare.DBManager.MusicDB;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;

/**
 * The song long-press menu and the play lists tab. The play lists live in MusicDB, which lasts
 * for the class, so each test names its own lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsSongTest
{
	@Test
	public void AddSongToNewPlayList() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(3)).get();
		Row(a, "Song 2").performLongClick();
		// Item 1 of the song menu opens the play list picker, where Create New then asks for a
		// name.
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][1]);
		ClickItem(Locale.CATEGORY_CREATE_NEW[Locale.LOCALE_ID]);
		Type("Road Trip");
		Press(DialogInterface.BUTTON_POSITIVE);

		App.Touch(a.findViewById(R.id.bottom_bar_playlistview));
		Row(a, "Road Trip").performClick();
		// The play list's songs appear only after the app has loaded them, so the test waits for
		// Song 2 before checking that the other two songs stayed out.
		App.Await("songs of the play list", () -> Shows(a, "Song 2"), 10000);
		assertFalse(Shows(a, "Song 1") || Shows(a, "Song 3"));
	}

	/** The menu lists Create New, Favorites, then the user's lists; a name in use is refused. */
	@Test
	public void AddSongToExistingPlayListOrRefuseSameName() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(2)).get();
		// Added before the long-press, so the picker built for it already lists Mix and Gym.
		Global.mMusicDB.AddCategory("Mix");
		Global.mMusicDB.AddCategory("Gym");
		Row(a, "Song 1").performLongClick();
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][1]);
		ClickItem("Gym");

		Row(a, "Song 2").performLongClick();
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][1]);
		ClickItem(Locale.CATEGORY_CREATE_NEW[Locale.LOCALE_ID]);
		Type("Mix");
		Press(DialogInterface.BUTTON_POSITIVE);
		// A name already in use brings up this message dialog instead of a new list, and its
		// positive button only closes it.
		assertEquals(Locale.CATEGORY_DUPLICATED_TITLE[Locale.LOCALE_ID], shadowOf(Dialog()).getMessage().toString());
		Press(DialogInterface.BUTTON_POSITIVE);

		App.Touch(a.findViewById(R.id.bottom_bar_playlistview));
		Row(a, "Gym").performClick();
		App.Await("songs of Gym", () -> Shows(a, "Song 1"), 10000);
		assertFalse(Shows(a, "Song 2"));
		// Back leaves Gym's songs for the list of play lists, which needs a moment of the looper
		// to redraw.
		a.onBackPressed();
		App.Idle(100);
		Row(a, "Mix").performClick();
		// Mix holds no songs, so there is no row to wait for; a fixed wait stands in before
		// checking that neither song shows.
		App.Idle(500);
		assertFalse(Shows(a, "Song 1") || Shows(a, "Song 2"));
	}

	@Test
	public void RenameAndDeletePlayList() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(2)).get();
		Global.mMusicDB.AddCategory("Chill");
		Global.mMusicDB.AddCategory("Old");
		App.Touch(a.findViewById(R.id.bottom_bar_playlistview));

		Row(a, "Chill").performLongClick();
		ClickItem(Locale.CATEGORY_LONG_CLICK_MENU[Locale.LOCALE_ID][1]);
		// The rename popup starts filled with the list's current name.
		EditText edit = (EditText)Dialog().findViewById(R.id.popup_edittext);
		assertEquals("Chill", edit.getText().toString());
		Type("Focus");
		Press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Shows(a, "Focus"));
		// a name in use is refused, and the lists keep their ids
		Row(a, "Focus").performLongClick();
		ClickItem(Locale.CATEGORY_LONG_CLICK_MENU[Locale.LOCALE_ID][1]);
		Type("Old");
		Press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Shows(a, "Focus"));
		// After both renames, Favorites still answers to its default id.
		assertEquals(MusicDB.DEFAULT_FAVORITE_ID, Global.mMusicDB.GetCategoryID(MusicDB.DEFAULT_FAVORITE));

		Row(a, "Old").performLongClick();
		ClickItem(Locale.CATEGORY_LONG_CLICK_MENU[Locale.LOCALE_ID][0]);
		Press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Shows(a, "Old"));

		// The tab read again from the database
		App.Touch(a.findViewById(R.id.bottom_bar_songview));
		App.Touch(a.findViewById(R.id.bottom_bar_playlistview));
		App.Await("play lists", () -> Shows(a, "Focus"), 10000);
		assertFalse(Shows(a, "Chill") || Shows(a, "Old"));
	}

	/** Cancel keeps the file, the playing song is refused, Yes deletes. */
	@Test
	public void DeleteFileAfterYes() throws Exception
	{
		File folder = App.MusicFolder(3);
		ListActivity a = App.Start(folder).get();
		// The test expects the second song of the folder to be stored as 02.mp3.
		File song = new File(folder, "02.mp3");

		Row(a, "Song 2").performLongClick();
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][2]);
		Press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(song.exists() && Shows(a, "Song 2"));

		// Playing Song 1 first makes the next delete hit the playing file, which is refused with
		// PLAYING_FILE_DELETE_ERROR.
		Row(a, "Song 1").performClick();
		App.Idle(100);
		Row(a, "Song 1").performLongClick();
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][2]);
		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Locale.PLAYING_FILE_DELETE_ERROR[Locale.LOCALE_ID], shadowOf(Dialog()).getMessage().toString());
		Press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(folder, "01.mp3").exists() && Shows(a, "Song 1"));

		Row(a, "Song 2").performLongClick();
		ClickItem(Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID][2]);
		Press(DialogInterface.BUTTON_POSITIVE);
		// The wait lets the delete and the list update finish before the file and the rows are
		// checked.
		App.Idle(100);
		assertFalse(song.exists());
		assertFalse(Shows(a, "Song 2"));
		assertTrue(Shows(a, "Song 1") && Shows(a, "Song 3"));
	}
}
