/*
 * Two Robolectric checks of the app's start. With a music library, ListActivity lists the titles,
 * and a tap on one opens PlayerActivity with that song playing. With the SD card removed,
 * MainActivity shows only an error dialog and finishes once it is confirmed. The second test calls
 * Host.Setup itself and then overrides its storage state.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void StartListsTheSongsAndATapPlaysOne() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		ArrayList<String> texts = App.Texts(list.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Song 1") && texts.contains("Song 2") && texts.contains("Song 3"));

		App.Tap(list.get().getWindow().getDecorView(), "Song 2");
		Intent player = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals("Song 2", Global.mPlayer.GetCurrentSong().mTitle);
	}

	@Test
	public void WithoutSDCardOnlyADialogShows() throws Exception
	{
		Host.Setup(App.MusicFolder(1));
		// This must follow Host.Setup, which sets the card to mounted and would undo this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The expected message is the app's own localised text for the current LOCALE_ID, not a
		// literal string.
		assertEquals(Locale.POPUP_SDCARD_EXCEPTION[Locale.LOCALE_ID], shadowOf(dialog).getMessage().toString());
		// No activity is started, so the app goes no further than the dialog.
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.Idle();
		assertTrue(main.get().isFinishing());
	}
}
