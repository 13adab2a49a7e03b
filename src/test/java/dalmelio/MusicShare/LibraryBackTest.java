package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import dalmelio.MusicShare.Utility.Global;

/**
 * Back on the songs tab: while a song plays it only goes home; with nothing playing it closes the
 * app. Its own JVM, since closing the app destroys the player and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBackTest
{
	@Test
	public void BackGoesHomeWhilePlayingAndClosesTheAppWhenNot() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(2)).get();
		View root = LibraryTest.Root(list);
		assertTrue(Receivers() > 0);

		LibraryTest.Tap(root, "Song 1");
		assertTrue(Global.mPlayer.IsPlaying());
		shadowOf(list).getNextStartedActivity();	// the player screen the tap opened
		list.onBackPressed();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(list.isFinishing());

		LibraryTest.Tap(root, "Song 1");
		assertFalse(Global.mPlayer.IsPlaying());
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, Receivers());
		assertFalse(Global.mIsAppRunning);
		assertNull(Global.mPlayer);
	}

	/** Receivers the running app registered (the widget provider is the manifest's). */
	private static int Receivers()
	{
		int count = 0;
		for(ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
		{
			if(!(wrapper.getBroadcastReceiver() instanceof MusicShareWidgetProvider))
				count++;
		}
		return count;
	}
}
