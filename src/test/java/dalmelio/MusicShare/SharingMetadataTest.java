/*
 * Drives the app's TCP song server on port 9997 with a thumbnail request and a current-metadata
 * request. The first NetManager gets a lambda listener that queues the thumbnail response, so the
 * test reads the response directly. The second uses the ListActivity as its listener, so the
 * response runs the app's own handling: a toast, Global.mSharingSong set and the player started.
 * Song 1 is tapped before sharing so there is a playing song to report.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dalmelio.MusicShare.ClientModule.NetManager;
import dalmelio.MusicShare.ServerModule.RequestPacket;
import dalmelio.MusicShare.ServerModule.ResponsePacket.ResponseThumbnail;
import dalmelio.MusicShare.Utility.Global;
import host.Host;

/** The two TCP requests with no UI start, NetManager.RequestThumbnail and RequestCurrentMetadata. */
@RunWith(RobolectricTestRunner.class)
public class SharingMetadataTest extends SharingTest
{
	@Test
	public void ThumbnailAndPlayingSongAreServed() throws Exception
	{
		File folder = App.MusicFolder(2);
		ActivityController<ListActivity> list = App.Start(folder);
		App.Tap(list.get().getWindow().getDecorView(), "Song 1");
		Share(list, true);
		File cover = new File(folder, "cover.png");
		Files.write(cover.toPath(), Host.MakePicture(0x3366cc));

		// ListActivity.OnResponse only takes thumbnails in ("Just receive file"): they reach the notifier.
		LinkedBlockingQueue<ResponseThumbnail> thumbs = new LinkedBlockingQueue<ResponseThumbnail>();
		// The listener casts every response to ResponseThumbnail; that holds because this manager
		// sends only the thumbnail request.
		NetManager net = new NetManager((host, response, id, success, fail) -> thumbs.add((ResponseThumbnail)response), "127.0.0.1", 9997, true, 5000);
		net.Connect(connected -> assertTrue(connected));
		net.RequestThumbnail(new String[] { cover.getPath() });
		// Waits up to 5 s; a null here fails in the assertion below, after the connection is
		// destroyed.
		ResponseThumbnail answer = thumbs.poll(5, TimeUnit.SECONDS);
		net.Destroy();
		assertNotNull("no thumbnails", answer);
		assertArrayEquals(new String[] { cover.getPath() }, answer.mImageFiles);
		// The image comes back byte for byte as it was written to the file.
		assertArrayEquals(Files.readAllBytes(cover.toPath()), answer.mImageDatas[0]);

		// The playing song's metadata, handled by ListActivity: it streams that song and opens the player.
		ShadowToast.reset();
		shadowOf(list.get()).clearNextStartedActivities();
		net = new NetManager(list.get(), "127.0.0.1", 9997, true, 5000);
		net.Connect(connected -> assertTrue(connected));
		// The call's return value is expected to equal one RequestPacket's size.
		assertEquals(RequestPacket.SIZE, net.RequestCurrentMetadata());
		App.Await("the metadata toast", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		net.Destroy();
		assertEquals("Receiving... Song 1 by Artist 1", ShadowToast.getTextOfLatestToast());
		assertEquals("Song 1", Global.mSharingSong.mTitle);
		assertEquals(PlayerActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
