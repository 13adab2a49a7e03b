package dalmelio.MusicShare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this machine (README): MainActivity in Robolectric as the Android host on
 * the music folder -Dmusic names, on into ListActivity once the library has loaded; prints the
 * texts the screen shows and saves it as the PNG -Dscreenshot names (screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void Run() throws Exception
	{
		View screen = App.Start(new File(System.getProperty("music"))).get().getWindow().getDecorView();
		for(String text : App.Texts(screen))
			System.out.println(text);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screenshot", "screen.png")).getAbsoluteFile();
		try(FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
