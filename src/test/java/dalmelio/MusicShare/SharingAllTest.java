/*
 * Turns on sharing of every song through SharingTest's Share and checks the server from the
 * network side. A song-list request is answered with all three songs, which are also in the texts
 * Shown reads from the list. A request written in two pieces still gets a song-list response. A
 * client whose connection is reset drops out of the server's count. The raw-socket steps connect
 * to the local port the server listens on and read one response header of ResponsePacket.SIZE
 * bytes.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.ServerModule.ProtocolID;
import dalmelio.MusicShare.ServerModule.RequestPacket;
import dalmelio.MusicShare.ServerModule.ResponsePacket;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;

@RunWith(RobolectricTestRunner.class)
public class SharingAllTest extends SharingTest
{
	@Test
	public void SharingAllServesEverySongToEveryRequest() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(3));
		Share(list, true);

		assertEquals("[Song 1, Song 2, Song 3]", RequestSongList().toString());
		ArrayList<String> shown = Shown(list);
		assertTrue(shown.toString(), shown.contains("Song 1") && shown.contains("Song 2") && shown.contains("Song 3"));

		// A request that comes over two reads is answered all the same.
		RequestPacket request = new RequestPacket();
		byte[] bytes = request.GetByBuffer(request.new RequestSongList());
		try(Socket s = new Socket("127.0.0.1", 9997))
		{
			s.setSoTimeout(5000);
			// The first 30 bytes, a 300 ms pause and then the rest, so the server has to gather
			// one request across two reads.
			s.getOutputStream().write(bytes, 0, 30);
			Thread.sleep(300);
			s.getOutputStream().write(bytes, 30, bytes.length - 30);
			byte[] head = new byte[ResponsePacket.SIZE];
			new DataInputStream(s.getInputStream()).readFully(head);
			// The song-list protocol id read from the response header shows the split request was
			// understood.
			assertEquals(ProtocolID.PID_SONG_LIST, IOUtility.BytesToInteger(head, 69));
		}

		// A client whose connection resets is dropped.
		App.Await("the earlier clients gone", () -> Global.mTCPServerManager.GetClientCount() == 0, 3000);
		Socket reset = new Socket("127.0.0.1", 9997);
		App.Await("the client taken", () -> Global.mTCPServerManager.GetClientCount() == 1, 3000);
		// Linger on with a timeout of 0 makes close reset the connection instead of closing it in
		// order.
		reset.setSoLinger(true, 0);
		reset.close();
		App.Await("the reset client dropped", () -> Global.mTCPServerManager.GetClientCount() == 0, 3000);
	}
}
