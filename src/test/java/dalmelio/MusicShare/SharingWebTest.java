package dalmelio.MusicShare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.HTTPBuilder;

@RunWith(RobolectricTestRunner.class)
public class SharingWebTest extends SharingTest
{
	/** The whole answer of the app's web server to GET target (with a Range header when range is set), asked from 127.0.0.2. */
	static byte[] Get(String target, String range) throws Exception
	{
		try(Socket s = Connect(PEER))
		{
			return Get(s, target, range);
		}
	}

	/** A socket from the address from to the app's web server. */
	static Socket Connect(String from) throws Exception
	{
		Socket s = new Socket();
		s.bind(new InetSocketAddress(from, 0));
		s.connect(new InetSocketAddress("127.0.0.1", 9998), 2000);
		s.setSoTimeout(5000);
		return s;
	}

	/** The whole answer to GET target asked on s. */
	static byte[] Get(Socket s, String target, String range) throws Exception
	{
		HTTPBuilder request = new HTTPBuilder();
		request.SetHttpMethod("GET");
		request.SetHttpTarget(target);
		request.SetHttpVersion("1.1");
		request.AddHeader("Host", "127.0.0.1:9998");
		if(range != null)
			request.AddHeader("Range", range);
		s.getOutputStream().write(request.GetByBuffer());
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		InputStream in = s.getInputStream();
		byte[] buffer = new byte[8192];
		for(int n; (n = in.read(buffer)) > 0; )
			answer.write(buffer, 0, n);
		return answer.toByteArray();
	}

	/** The part after the blank line that ends the head; the head is checked to start with status. */
	static byte[] Body(byte[] answer, String status)
	{
		String text = new String(answer, java.nio.charset.StandardCharsets.ISO_8859_1);
		int end = text.indexOf("\r\n\r\n");
		assertTrue(text.substring(0, Math.max(end, 0)), end > 0 && text.startsWith(status));
		return Arrays.copyOfRange(answer, end + 4, answer.length);
	}

	@Test
	public void GetAnswersSongsRangesAndOtherPathsToEveryClient() throws Exception
	{
		File folder = App.MusicFolder(2);
		ActivityController<ListActivity> list = App.Start(folder);
		Share(list, true);
		byte[] song = Files.readAllBytes(new File(folder, "02.mp3").toPath());
		String target = "/" + Id("Song 2");

		assertArrayEquals(song, Body(Get(target, null), "HTTP/1.1 200"));
		assertArrayEquals(Arrays.copyOfRange(song, 1000, song.length), Body(Get(target, "bytes=1000-"), "HTTP/1.1 206"));
		assertArrayEquals(Arrays.copyOfRange(song, 1000, 2000), Body(Get(target, "bytes=1000-1999"), "HTTP/1.1 206"));
		assertArrayEquals(new byte[0], Body(Get("/favicon.ico", null), "HTTP/1.1 404"));

		// The peer comes back on new connections while another client waits: that one is still answered.
		try(Socket other = Connect("127.0.0.1"))
		{
			App.Await("the other client taken", () -> Global.mWebServerManager.HasThisClient("127.0.0.1"), 3000);
			Get(target, null);
			Get(target, null);
			assertArrayEquals(song, Body(Get(other, target, null), "HTTP/1.1 200"));
		}
	}
}
