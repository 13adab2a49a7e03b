package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharingAllTest extends SharingTest
{
	@Test
	public void SharingAllServesEverySong() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		Share(list, true);

		assertEquals("[Song 1, Song 2, Song 3]", RequestSongList().toString());
		ArrayList<String> shown = Shown(list);
		assertTrue(shown.toString(), shown.contains("Song 1") && shown.contains("Song 2") && shown.contains("Song 3"));
	}
}
