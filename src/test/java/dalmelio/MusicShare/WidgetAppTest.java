package dalmelio.MusicShare;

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
import org.robolectric.annotation.Config;

import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import host.HomeScreen;

/**
 * The widget beside the running app: it shows what the app plays; the app closing leaves the
 * player to the widget, and removing the widget then tears down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetAppTest
{
	@Test
	public void WidgetFollowsTheAppAndOutlivesIt() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(2)).get();
		View screen = list.getWindow().getDecorView();
		App.Tap(screen, "Song 2");
		int id = WidgetTest.Add();
		App.Await("playing song shown", () -> WidgetTest.Shown(id).equals("Song 2|Artist 1|Album 1"), 5000);

		App.Tap(screen, "Song 2");
		App.Await("empty list shown", () -> WidgetTest.Shown(id).equals("|" + Locale.TEXT_EMPTY_LIST[1] + "|"), 5000);
		App.Tap(screen, "Song 2");
		App.Await("song shown again", () -> WidgetTest.Shown(id).equals("Song 2|Artist 1|Album 1"), 5000);

		// stopped and closed: the player stays for the widget
		App.Tap(screen, "Song 2");
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertFalse(Global.mIsAppRunning);
		WidgetTest.Press(id, R.id.widget_playview);
		assertTrue(Global.mPlayer.IsPlaying());
		App.Await("first song shown", () -> WidgetTest.Shown(id).equals("Song 1|Artist 1|Album 1"), 5000);

		WidgetTest.Remove(id);
		assertNull(Global.mPlayer);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
	}
}
