package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import host.Host;

/**
 * The jobs done through the app's dialogs, driven as a user does: long-press and tap the real
 * views, pick list items, type and press the dialog buttons or Back. The helpers below serve the
 * other DialogJobs*Test classes too.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest
{
	@Test
	public void UncheckedFolderLeavesTheLibrary() throws Exception
	{
		File root = Files.createTempDirectory("music").toFile();
		Host.MakeMusicFolder(new File(root, "a"), 2);
		new File(root, "b").mkdirs();
		Host.MakeSong(new File(root, "b/01.mp3"), "Other 1", "Artist 9", "Album 9", 2009, 1, 4, null);
		ListActivity a = App.Start(root).get();
		assertTrue(Shows(a, "Other 1"));

		App.Touch(a.findViewById(R.id.topbar_settingsview));
		App.Touch(a.findViewById(R.id.settings_folder));
		ClickItem(new File(root, "b").getAbsolutePath() + "/");
		Press(DialogInterface.BUTTON_POSITIVE);
		App.Await("reload", () -> !Global.mIsLoading, 10000);
		App.Idle(500);
		assertTrue(Shows(a, "Song 1") && Shows(a, "Song 2"));
		assertFalse(Shows(a, "Other 1"));
	}

	@Test
	public void LanguageChangesBarLabels() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(1)).get();
		App.Touch(a.findViewById(R.id.topbar_settingsview));
		App.Touch(a.findViewById(R.id.settings_languages));
		ClickItem(Locale.SETTINGS_MENU_LANGUAGES[2]);
		App.Await("reload", () -> !Global.mIsLoading, 10000);

		assertEquals(Arrays.asList(Locale.TEXT_SONGS[2], Locale.TEXT_ALBUM[2], Locale.TEXT_ARTIST[2], Locale.TEXT_CATEGORY_LIST[2], Locale.TEXT_SHARE[2]),
				Arrays.asList(Text(a, R.id.bottom_bar_songtext), Text(a, R.id.bottom_bar_albumtext), Text(a, R.id.bottom_bar_artisttext),
						Text(a, R.id.bottom_bar_playlisttext), Text(a, R.id.bottom_bar_sharetext)));
		assertEquals(Locale.TEXT_SONGS[2], Text(a, R.id.topbar_titleview));
	}

	@Test
	public void NicknameIsKept() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(1)).get();
		String old = Global.mServerNick;
		App.Touch(a.findViewById(R.id.topbar_settingsview));
		App.Touch(a.findViewById(R.id.settings_change_nick));
		assertEquals(old, ((EditText)Dialog().findViewById(R.id.popup_edittext)).getText().toString());
		Type("Lounge");
		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Lounge", MSEnvironment.GetShareNickName());
	}

	@Test
	public void PlayWithNothingPlayingSaysSo() throws Exception
	{
		ListActivity a = App.Start(App.MusicFolder(1)).get();
		App.Touch(a.findViewById(R.id.topbar_playview));
		AlertDialog dialog = Dialog();
		assertEquals(Locale.NOT_PLAYING_SONG[Locale.LOCALE_ID], shadowOf(dialog).getMessage().toString());
		Press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Two messages from another device: the first shows; the second waits behind it; a touch
	 * outside leaves the first; Back runs its OnClickBack, which frees the message slot, so the
	 * second one shows. A third takes the place of another dialog and closes when the list stops;
	 * the list back, a fourth shows.
	 */
	@Test
	public void BackOnMessageShowsTheNext() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(1));
		Message("First");
		App.Await("first message", () -> ShadowDialog.getLatestDialog() != null, 10000);
		AlertDialog first = Dialog();
		assertEquals("First", shadowOf(first).getMessage().toString());
		Message("Second");
		// Queued by the server thread while the main looper stands still
		for(int i = 0; i < 500 && !Global.HasUserMessage(); i++)
			Thread.sleep(10);
		App.Idle();
		assertTrue(first == ShadowDialog.getLatestDialog());

		first.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		App.Idle();
		assertTrue(first.isShowing());

		LibraryTest.BackKey(first);
		App.Await("second message", () -> ShadowDialog.getLatestDialog() != first, 10000);
		assertFalse(first.isShowing());
		assertEquals("Second", shadowOf(Dialog()).getMessage().toString());

		Press(DialogInterface.BUTTON_NEGATIVE);
		App.Touch(list.get().findViewById(R.id.topbar_playview));
		AlertDialog notPlaying = Dialog();
		Message("Third");
		App.Await("third message", () -> ShadowDialog.getLatestDialog() != notPlaying, 10000);
		AlertDialog third = Dialog();
		list.pause().stop();
		assertFalse(third.isShowing() || notPlaying.isShowing());
		list.restart().resume();
		Message("Fourth");
		App.Await("fourth message", () -> ShadowDialog.getLatestDialog() != third, 10000);
		assertEquals("Fourth", shadowOf(Dialog()).getMessage().toString());
	}

	/** A text message (protocol 1000) to 127.0.0.1 as the device at 127.0.0.2 sends it. */
	private static void Message(String text) throws Exception
	{
		SharingTest.Peer peer = new SharingTest.Peer();
		peer.Send(false, "1000,127.0.0.1," + text);
		peer.Close();
	}

	static AlertDialog Dialog()
	{
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", dialog != null && dialog.isShowing());
		return dialog;
	}

	/** Taps the list item of the showing dialog that reads label. */
	static void ClickItem(String label)
	{
		AlertDialog dialog = Dialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		int index = Arrays.asList(items).indexOf(label);
		assertTrue(label + " not in " + Arrays.toString(items), index >= 0);
		shadowOf(dialog).clickOnItem(index);
		App.Idle();
	}

	static void Type(String text)
	{
		((EditText)Dialog().findViewById(R.id.popup_edittext)).setText(text);
	}

	static void Press(int button)
	{
		Dialog().getButton(button).performClick();
		App.Idle();
	}

	/** The list row that shows text, once it shows. */
	static View Row(ListActivity a, String text) throws Exception
	{
		App.Await(text, () -> Shows(a, text), 10000);
		View v = App.Find(a.getWindow().getDecorView(), text);
		while(!(v.getParent() instanceof ListView))
			v = (View)v.getParent();
		return v;
	}

	static boolean Shows(ListActivity a, String text)
	{
		return App.Texts(a.getWindow().getDecorView()).contains(text);
	}

	private static String Text(ListActivity a, int id)
	{
		return ((TextView)a.findViewById(id)).getText().toString();
	}
}
