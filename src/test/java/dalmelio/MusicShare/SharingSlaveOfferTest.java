/*
 * The first test taps the peer in the long-press dialog and expects a 1002 lock request naming
 * this device, the peer and the song's id. The second shows and dismisses both device list dialogs
 * twice, then checks that ViewListAdapter.SetViewList shrinks the rows a ListView lays out.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.Control.ListDialogManager;
import dalmelio.MusicShare.Control.SlaveListDialogManager;
import dalmelio.MusicShare.Control.ViewListAdapter;
import dalmelio.MusicShare.ServerModule.UDPPacket;

@RunWith(RobolectricTestRunner.class)
public class SharingSlaveOfferTest extends SharingTest
{
	@Test
	public void LongPressOffersThePeerAndSendsItTheLockRequest() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Peer peer = ShareWithPeer(list);
		try
		{
			View offer = OfferedDevices(list, "Song 2");
			// The peer takes port 9996 before the tap, so the request lands on the test's socket.
			peer.Listen(PEER);
			App.Tap(offer, "PeerPhone (5678)");

			UDPPacket sent = peer.Expect();
			assertEquals("127.0.0.1", sent.mHost);
			assertEquals(1002, sent.mProtocolID);
			// The fields are the code, this device as the song's owner, the peer as the player and
			// Song 2's id from the library.
			assertEquals("[1002, 127.0.0.1, 127.0.0.2, " + Id("Song 2") + "]", java.util.Arrays.toString(sent.mParamArray));
		}
		finally
		{
			peer.Close();
		}
	}

	@Test
	public void TheDeviceListDialogsShowAgainAndTheirRowsShrink() throws Exception
	{
		ListActivity activity = App.Start(App.MusicFolder(1)).get();
		SlaveListDialogManager slaves = new SlaveListDialogManager(activity, "Devices", null);
		ListDialogManager sharers = new ListDialogManager(activity, "Devices", null);
		// Two rounds make each dialog show again after it has been dismissed, through the same
		// manager's GetDialog.
		for(int i = 0; i < 2; i++)
		{
			for(AlertDialog dialog : new AlertDialog[] { slaves.GetDialog(), sharers.GetDialog() })
			{
				dialog.show();
				App.Idle();
				dialog.dismiss();
			}
		}

		// The rows of a list view give way to fewer.
		ArrayList<View> rows = new ArrayList<View>();
		for(int i = 0; i < 3; i++)
			rows.add(new TextView(activity));
		ViewListAdapter adapter = new ViewListAdapter(activity, 0, rows);
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		// The replacement is a one-row copy, made after the adapter was attached to the list view.
		adapter.SetViewList(new ArrayList<View>(rows.subList(0, 1)));
		// The list view is in no window, so it is measured and laid out by hand; one child then
		// shows it laid out the new count, not the old three.
		listView.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
		assertEquals(1, listView.getChildCount());
	}
}
