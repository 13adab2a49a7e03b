/*
 * Checks how the player reacts to the phone's call state. A ringing call pauses a playing song and
 * the return to idle resumes it. A song the user stopped stays off through a call. The shadow
 * telephony manager sets each call state, which the app observes, and App.Idle lets the resulting
 * work run before each check.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import dalmelio.MusicShare.Utility.Global;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest
{
	@Test
	public void RingingCallPausesAndIdleResumesOnlyWhatItPaused() throws Exception
	{
		ActivityController<ListActivity> list = App.Start(App.MusicFolder(2));
		View screen = list.get().getWindow().getDecorView();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		App.Tap(screen, "Song 1");
		assertTrue(Global.mPlayer.IsPlaying());

		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		App.Idle();
		assertFalse(Global.mPlayer.IsPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.Idle();
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals("Song 1", Global.mPlayer.GetCurrentSong().mTitle);

		// stopped by the user (a tap on the playing song): a call comes and goes, the music stays off
		App.Tap(screen, "Song 1");
		assertFalse(Global.mPlayer.IsPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		// Both states are set back to back with one idle after them; the pause was the user's, so
		// idle must not resume it.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.Idle();
		assertFalse(Global.mPlayer.IsPlaying());
	}
}
