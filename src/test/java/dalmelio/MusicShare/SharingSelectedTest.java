/*
 * "Selected" sharing with Song 1 and Song 3 checked must serve only those two songs over TCP and
 * must leave Song 2 out of the shown list.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharingSelectedTest extends SharingTest
{
	@Test
	public void SharingSelectedServesOnlyTheCheckedSongs() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		Share(list, false, "Song 1", "Song 3");

		// Comparing the list's text checks the count and the order as well as the titles.
		assertEquals("[Song 1, Song 3]", RequestSongList().toString());
		ArrayList<String> shown = Shown(list);
		assertTrue(shown.toString(), shown.contains("Song 1") && shown.contains("Song 3"));
		assertFalse(shown.toString(), shown.contains("Song 2"));
	}
}
