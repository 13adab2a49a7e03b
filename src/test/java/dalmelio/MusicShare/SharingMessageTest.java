/*
 * Checks how the peer's user messages, UDP request code 1000 sent straight to the app's port 9996,
 * show as dialogs and how a reply gets back to the peer. Message reads the latest Robolectric
 * dialog, so the test closes each dialog before sending the next one, and the next one then
 * becomes the latest. A message that arrives while the player activity is resumed waits in
 * Global's queue until the list resumes, and queued messages then show one after another. The
 * reply is checked by taking port 9996 with Peer.Listen and reading the packet the app sends.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.StringUtility;

@RunWith(RobolectricTestRunner.class)
public class SharingMessageTest extends SharingTest
{
	static String Message()
	{
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so the isShowing check is what turns a closed
		// or absent message into null.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void MessagePopsUpAndTheReplyReachesThePeerWhole() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		Share(list, true);
		Peer peer = new Peer();
		try
		{
			// An empty text, PARAM "1000,<host>,", shows, and so does the message after it.
			peer.Send(false, "1000,127.0.0.1,");
			// Await keeps the main looper running while it polls; an empty body counts only once a
			// dialog is actually showing, since Message gives null otherwise.
			App.Await("the empty message", () -> "".equals(Message()), 3000);
			((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			App.Idle();
			// The text goes through EncodeUDPString, and the reply below is read back through
			// DecodeUDPString, so both directions carry encoded text.
			peer.Send(false, "1000,127.0.0.1," + StringUtility.EncodeUDPString("after the empty one"));
			App.Await("the message after it", () -> "after the empty one".equals(Message()), 3000);
			((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			App.Idle();

			// A message that comes while the player is in front waits for the list.
			App.Tap(list.get().getWindow().getDecorView(), "Song 1");
			// Robolectric records the started activity but does not run it, so the test takes the
			// intent, pauses the list and builds the player from it to make the player the resumed
			// screen.
			Intent intent = shadowOf(list.get()).getNextStartedActivity();
			list.pause();
			ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
			peer.Send(false, "1000,127.0.0.1," + StringUtility.EncodeUDPString("first, before you looked"));
			// Once the packet is queued, the sleep and Idle give the app time to show it if it
			// were going to, so the null that follows shows the message was held back.
			App.Await("the message queued", () -> Global.HasUserMessage(), 3000);
			Thread.sleep(300);
			App.Idle();
			assertNull(Message());

			player.pause();
			list.resume();
			// This one is sent while the first is due to show, and it must wait behind it.
			peer.Send(false, "1000,127.0.0.1," + StringUtility.EncodeUDPString("second"));
			App.Await("the first message", () -> "first, before you looked".equals(Message()), 3000);
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			// The title carries the sender's nick, "Peer", from the layout Send writes.
			assertTrue(shadowOf(dialog).getTitle().toString(), shadowOf(dialog).getTitle().toString().contains("Peer"));

			// The peer takes port 9996 before the reply is sent, so the reply lands on the test's
			// socket.
			peer.Listen(PEER);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.Idle();
			AlertDialog reply = (AlertDialog)ShadowDialog.getLatestDialog();
			((EditText)reply.findViewById(R.id.popup_edittext)).setText("fine, thanks; and you?");
			reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.Idle();

			UDPPacket sent = peer.Expect();
			assertEquals("127.0.0.1", sent.mHost);
			assertEquals(1000, sent.mProtocolID);
			// Index 1 is the recipient's address and index 2 the encoded text; the comma and
			// semicolon in it must survive the trip.
			assertEquals(PEER, sent.mParamArray[1]);
			assertEquals("fine, thanks; and you?", StringUtility.DecodeUDPString(sent.mParamArray[2]));
			// The queued second message shows only after the first dialog and the reply dialog
			// have closed.
			App.Await("the second message", () -> "second".equals(Message()), 3000);
		}
		finally
		{
			peer.Close();
		}
	}
}
