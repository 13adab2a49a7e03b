package dalmelio.MusicShare;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void StartListsTheSongs() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		ArrayList<String> texts = App.Texts(list.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Song 1") && texts.contains("Song 2") && texts.contains("Song 3"));
	}
}
