package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import host.HomeScreen;
import host.Host;

/**
 * The home-screen widget on its own, the app never started: the provider is the
 * start. The widget's timer pushes its views from a thread of its own about once a second, so what
 * it shows is awaited (bounded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetTest
{
	private Application	mApp;
	private int			mId;

	@Test
	public void WidgetPlaysTheLibraryAndTearsDownWhenRemoved() throws Exception
	{
		Host.Setup(App.MusicFolder(3));
		mApp = RuntimeEnvironment.getApplication();
		mId = Add();
		App.Await("empty list shown", () -> Shown().equals("|" + Locale.TEXT_EMPTY_LIST[1] + "|"), 5000);

		Press(R.id.widget_playview);
		App.Await("first song shown", () -> Shown().equals("Song 1|Artist 1|Album 1"), 5000);
		assertTrue(Global.mPlayer.IsPlaying());
		App.Await("pause button shown", () -> Visible(R.id.widget_pauseview) && !Visible(R.id.widget_playview), 5000);

		// the library starts shuffled: SHUFFLE turns it sequential, so NEXT and BACK are foreseeable
		Press(R.id.widget_shuffleview);
		assertEquals(AudioPlayer.AudioPlayer.PLAY_SEQUENTIAL, MSEnvironment.GetPlayType());
		assertEquals(R.drawable.wg_shuffle_n, Image(R.id.widget_shuffleview));
		Press(R.id.widget_nextview);
		App.Await("next song shown", () -> Shown().equals("Song 2|Artist 1|Album 1"), 5000);
		// a turned phone rebuilds the widget from its last views: they keep pause and repeat
		App.Await("buttons kept", () ->
		{
			Home().reconstructWidgetViewAsIfPhoneWasRotated(mId);
			return Visible(R.id.widget_pauseview) && !Visible(R.id.widget_playview) && Image(R.id.widget_repeatview) == R.drawable.wg_replay_on;
		}, 5000);
		Press(R.id.widget_backview);
		App.Await("previous song shown", () -> Shown().equals("Song 1|Artist 1|Album 1"), 5000);
		assertTrue(Global.mPlayer.IsPlaying());
		Press(R.id.widget_shuffleview);
		assertEquals(AudioPlayer.AudioPlayer.PLAY_SHUFFLE, MSEnvironment.GetPlayType());
		assertEquals(R.drawable.wg_shuffle_on, Image(R.id.widget_shuffleview));

		// repeat cycles loop -> one song -> once -> loop; one song plays the same song again
		Press(R.id.widget_repeatview);
		assertEquals(AudioPlayer.AudioPlayer.REPEAT_ONE_SONG, MSEnvironment.GetRepeatType());
		assertEquals(R.drawable.wg_replay_one_on, Image(R.id.widget_repeatview));
		App.Idle(Global.mPlayer.GetDuration() + 500);
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals("Song 1", Global.mPlayer.GetCurrentSong().mTitle);
		Press(R.id.widget_repeatview);
		assertEquals(AudioPlayer.AudioPlayer.REPEAT_ONCE, MSEnvironment.GetRepeatType());
		assertEquals(R.drawable.wg_replay_n, Image(R.id.widget_repeatview));
		Press(R.id.widget_repeatview);
		assertEquals(AudioPlayer.AudioPlayer.REPEAT_LOOP, MSEnvironment.GetRepeatType());
		assertEquals(R.drawable.wg_replay_on, Image(R.id.widget_repeatview));

		Press(R.id.widget_pauseview);
		assertFalse(Global.mPlayer.IsPlaying());
		App.Await("play button shown", () -> Visible(R.id.widget_playview) && !Visible(R.id.widget_pauseview), 5000);
		Press(R.id.widget_playview);
		assertTrue(Global.mPlayer.IsPlaying());

		Press(R.id.widget_albumview);
		Intent main = shadowOf(mApp).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// the app that opens may report a headset unplug by mistake: one is let pass
		Unplug();
		assertTrue(Global.mPlayer.IsPlaying());
		Unplug();
		assertFalse(Global.mPlayer.IsPlaying());
		Press(R.id.widget_playview);
		assertEquals(1, Notifications().size());

		// removing the last widget, the app not running: music, notification and listeners go
		Remove(mId);
		assertNull(Global.mPlayer);
		assertEquals(0, Notifications().size());
		assertFalse(shadowOf(mApp).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
		// a call now reaches no listener (one left would find no player and throw)
		shadowOf((TelephonyManager)mApp.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	/** The user puts the widget on the home screen. */
	static int Add()
	{
		return Home().createWidget(MusicShareWidgetProvider.class, R.layout.widgetmain);
	}

	/** The user takes it off: the system tells the provider. */
	static void Remove(int id)
	{
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		new MusicShareWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), deleted);
		App.Idle();
	}

	static ShadowAppWidgetManager Home()
	{
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	/** A tap on a widget button, as the home screen passes it on. */
	static void Press(int id, int viewId)
	{
		Home().getViewFor(id).findViewById(viewId).performClick();
		App.Idle();
	}

	private void Press(int viewId)
	{
		Press(mId, viewId);
	}

	private void Unplug()
	{
		mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		App.Idle();
	}

	private List<Notification> Notifications()
	{
		return shadowOf((NotificationManager)mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Song, artist and album as the widget shows them. */
	static String Shown(int id)
	{
		return String.join("|", App.Texts(Home().getViewFor(id)));
	}

	private String Shown()
	{
		return Shown(mId);
	}

	private boolean Visible(int viewId)
	{
		return Home().getViewFor(mId).findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private int Image(int viewId)
	{
		return App.Image(Home().getViewFor(mId).findViewById(viewId));
	}
}
