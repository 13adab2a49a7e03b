/*
 * Open builds the player screen the way a user reaches it, and keeps the list's controller in
 * mList, which PlayerLinksTest reads after calling Open. TapSong2 must run first, because it makes
 * that controller and sets the play and repeat types the tests rely on. The tests press the
 * screen's buttons and bars with App.Touch, then check the player, the MSEnvironment settings, and
 * the images and texts on screen. Where the screen's 500 ms timer or a scroll that posts itself
 * again updates the views, the tests poll or step the main looper by hand, since one idle call is
 * not enough.
 */
package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import AudioPlayer.AudioPlayer;
import dalmelio.MusicShare.Control.CoverFlow;
import dalmelio.MusicShare.Control.PlayBar;
import dalmelio.MusicShare.Control.VolumeBar;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.StringUtility;

/**
 * The now-playing screen's own controls. Each test opens it as the songs list does: a tap on
 * "Song 2" (of four), in sequential play with repeat type 1, then PlayerActivity built from the
 * intent ListActivity started (also used by PlayerLinksTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	/**
	 * Static and shared with PlayerLinksTest; each TapSong2 sets it again, so it always holds the
	 * latest start's list.
	 */
	static ActivityController<ListActivity> mList;

	/** The intent started by a tap on "Song 2" in the songs list of a new start. */
	static Intent TapSong2() throws Exception
	{
		mList = App.Start(App.MusicFolder(4));
		// Sequential play with repeat once makes the order fixed: next goes from "Song 2" to 3 and
		// then 4, and nothing follows the last song.
		MSEnvironment.SetPlayType(AudioPlayer.PLAY_SEQUENTIAL);
		MSEnvironment.SetRepeatType(AudioPlayer.REPEAT_ONCE);
		App.Tap(mList.get().getWindow().getDecorView(), "Song 2");
		// The tap started PlayerActivity; the shadow hands back that started intent.
		return shadowOf(mList.get()).getNextStartedActivity();
	}

	static PlayerActivity Open(Intent intent)
	{
		// The component is checked first, so a tap that opened some other screen fails here and
		// not in the build.
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the whole create, start, resume and visible sequence in one call.
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	static PlayerActivity Open() throws Exception
	{
		return Open(TapSong2());
	}

	static String Title(PlayerActivity player)
	{
		return ((TextView)player.findViewById(R.id.play_panel_top_titleview)).getText().toString();
	}

	@Test
	public void PlayPauseNextBackDriveThePlayer() throws Exception
	{
		Intent intent = TapSong2();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Only create() here, so the buttons can be checked as they are at creation, before the
		// rest of the lifecycle runs.
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).create();
		PlayerActivity player = controller.get();
		View play = player.findViewById(R.id.play_panel_playview);
		View pause = player.findViewById(R.id.play_panel_pauseview);
		// made while playing: pause shown (ControlFactory:818 hid it), before the timer redraws
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(View.GONE, play.getVisibility());
		// The rest of the lifecycle, after which the screen's title and artist are filled in.
		controller.start().resume().visible();
		assertEquals("Song 2", Title(player));
		assertEquals("Artist 1", ((TextView)player.findViewById(R.id.play_panel_top_artistview)).getText().toString());

		App.Touch(pause);
		assertFalse(Global.mPlayer.IsPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());
		App.Touch(play);
		assertTrue(Global.mPlayer.IsPlaying());
		assertEquals(View.VISIBLE, pause.getVisibility());

		App.Touch(player.findViewById(R.id.play_panel_nextview));
		assertEquals("Song 3", Title(player));
		assertEquals("Song 3", Global.mPlayer.GetCurrentSong().mTitle);
		App.Touch(player.findViewById(R.id.play_panel_backview));
		App.Touch(player.findViewById(R.id.play_panel_backview));
		// In sequential order each back steps one song earlier, so from "Song 3" two presses give
		// 2 and then 1.
		assertEquals("Song 1", Title(player));
		assertTrue(Global.mPlayer.IsPlaying());
	}

	@Test
	public void TheLastSongEndingWithRepeatOnceStopsThePlayer() throws Exception
	{
		PlayerActivity player = Open();
		App.Touch(player.findViewById(R.id.play_panel_nextview));
		App.Touch(player.findViewById(R.id.play_panel_nextview));
		// Two next presses from "Song 2" reach "Song 4", the last of the four.
		assertEquals("Song 4", Title(player));
		// Idling past the song's length plus 1 s lets it end, and with repeat once no song
		// follows.
		App.Idle(Global.mPlayer.GetDuration() + 1000);
		assertFalse(Global.mPlayer.IsPlaying());
		// the screen's 500 ms timer redraws the buttons
		View play = player.findViewById(R.id.play_panel_playview);
		// Await polls for up to 3 s, until the timer has shown the play button.
		App.Await("the play button", () -> play.getVisibility() == View.VISIBLE, 3000);
	}

	/** Shuffle with loop repeat: a one-song list plays on, and back keeps to the list now playing. */
	@Test
	public void ShuffleKeepsToTheListNowPlaying() throws Exception
	{
		ListActivity list = App.Start(App.MusicFolder(3)).get();
		View root = list.getWindow().getDecorView();
		MSEnvironment.SetPlayType(AudioPlayer.PLAY_SHUFFLE);
		// Loop repeat with a one-song list is the case that must keep playing after the song ends.
		MSEnvironment.SetRepeatType(AudioPlayer.REPEAT_LOOP);
		// "Artist 2" has "Song 3" alone
		App.Touch(list.findViewById(R.id.bottom_bar_artistview));
		LibraryTest.Tap(root, "Artist 2");
		LibraryTest.Tap(root, "Song 3");
		App.Idle(Global.mPlayer.GetDuration() + 1000);
		// The check reads the MediaPlayer held in the player's mPlayer field and asks its shadow,
		// so it tests the media player itself.
		assertTrue(shadowOf((MediaPlayer)ReflectionHelpers.getField(Global.mPlayer, "mPlayer")).isReallyPlaying());

		// Back leaves the artist's songs for the artists list.
		list.onBackPressed();
		LibraryTest.Tap(root, "Artist 1");
		LibraryTest.Tap(root, "Song 1");
		PlayerActivity player = Open(shadowOf(list).getNextStartedActivity());
		App.Touch(player.findViewById(R.id.play_panel_backview));
		// Back from "Song 1" gives "Song 2", the other song of "Artist 1", and not "Song 3" from
		// the list played before.
		assertEquals("Song 2", Title(player));
	}

	@Test
	public void RepeatAndShuffleCycleTheirModeAndImage() throws Exception
	{
		PlayerActivity player = Open();
		View repeat = player.findViewById(R.id.play_panel_repeatview);
		// Each step pairs the repeat type a touch must give with its image. From repeat type 1,
		// set by TapSong2, the touches give 0 (repeat_s), then 2 (repeat_s_1_1), then 1 (repeat_n)
		// again.
		int[][] cycle = {{0, R.drawable.repeat_s}, {2, R.drawable.repeat_s_1_1}, {1, R.drawable.repeat_n}};
		for(int[] step : cycle)
		{
			App.Touch(repeat);
			assertEquals(step[0], MSEnvironment.GetRepeatType());
			assertEquals(step[1], App.Image(repeat));
		}

		View shuffle = player.findViewById(R.id.play_panel_shuffleview);
		// The screen's shuffle view is the one kept in Global.mShuffleIconPlayer, so updates made
		// through that global reach it.
		assertSame(shuffle, Global.mShuffleIconPlayer);
		App.Touch(shuffle);
		assertEquals(AudioPlayer.PLAY_SHUFFLE, MSEnvironment.GetPlayType());
		assertEquals(R.drawable.shuffle_s, App.Image(shuffle));
		App.Touch(shuffle);
		assertEquals(AudioPlayer.PLAY_SEQUENTIAL, MSEnvironment.GetPlayType());
		assertEquals(R.drawable.shuffle_n, App.Image(shuffle));
	}

	@Test
	public void TouchingThePlayBarSeeksAndTheTimesFollow() throws Exception
	{
		PlayerActivity player = Open();
		PlayBar bar = (PlayBar)((ViewGroup)player.findViewById(R.id.play_panel_playbarspace)).getChildAt(0);
		int duration = Global.mPlayer.GetDuration();
		// The song must be longer than 4 s, so a touch a third of the way is more than 1333 ms in.
		// For example, with 6000 ms the bar value is about 0.33 and the position about 2000, well
		// past before + 1000.
		assertTrue(duration > 4000);
		int before = Global.mPlayer.GetPosition();
		App.Touch(bar, bar.getWidth() / 3, bar.getHeight() / 2);
		assertTrue(bar.GetValue() > 0 && bar.GetValue() < 1);
		int position = Global.mPlayer.GetPosition();
		// The player's position is the bar value times the duration, cut to an int.
		assertEquals((int)(bar.GetValue() * duration), position);
		assertTrue(before + " to " + position, position > before + 1000);

		// the screen's 500 ms timer shows the new times
		TextView elapsed = (TextView)player.findViewById(R.id.play_panel_elapsedtime);
		TextView remained = (TextView)player.findViewById(R.id.play_panel_remainedtime);
		// Up to 60 polls of 50 ms, 3 s in all, for the timer to redraw the elapsed time.
		for(int i = 0; i < 60 && !elapsed.getText().toString().equals(StringUtility.GetTimeString(position)); i++)
		{
			Thread.sleep(50);
			App.Idle();
		}
		assertEquals(StringUtility.GetTimeString(position), elapsed.getText().toString());
		// The remaining time is the duration minus the position: with 6000 and 2000 it is the time
		// string of 4000 ms.
		assertEquals(StringUtility.GetTimeString(duration - position), remained.getText().toString());
	}

	@Test
	public void TheVolumeBarSetsTheStreamVolume() throws Exception
	{
		PlayerActivity player = Open();
		AudioManager audio = Global.mAudioManager;
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		View button = ((ViewGroup)player.findViewById(R.id.playeractivity_volumebuttonframe)).getChildAt(0);
		VolumeBar bar = (VolumeBar)((ViewGroup)player.findViewById(R.id.playeractivity_volumebarframe)).getChildAt(0);
		// The bar is hidden until the volume button is clicked.
		assertEquals(View.GONE, bar.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Volume grows upward: a touch at the bar's full height gives 0 and the small_vol0 image,
		// and a touch at y 0 gives the stream's maximum and small_vol15.
		App.Touch(bar, 5, bar.GetHeight());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.small_vol0, App.Image(button));
		App.Touch(bar, 5, 0);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.small_vol15, App.Image(button));
	}

	@Test
	public void ACoverTapPlaysThatSong() throws Exception
	{
		PlayerActivity player = Open();
		CoverFlow covers = (CoverFlow)((ViewGroup)player.findViewById(R.id.playeractivity_coverflowframe)).getChildAt(0);
		assertEquals(4, covers.getCount());
		// Four covers with index 1, "Song 2", in the middle.
		assertEquals(1, covers.getSelectedItemPosition());
		// Child indexes count from the first visible cover, so position 2 is found by subtracting
		// it.
		View right = covers.getChildAt(2 - covers.getFirstVisiblePosition());
		float x = right.getLeft() + right.getWidth() / 2, y = right.getTop() + right.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the cover's centre make one tap.
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// the tap's scroll posts itself again at once, past which idle() never gets: a due task each 10 ms
		for(int i = 0; i < 200; i++)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			if(!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Song 3", Title(player));
		assertTrue(Global.mPlayer.IsPlaying());
		// the tapped cover ends in the middle once its scroll is over
		assertEquals(2, covers.getSelectedItemPosition());
		View middle = covers.getSelectedView();
		// The cover's centre must be within 1 pixel of the gallery's centre, which allows for the
		// integer halving on both sides.
		assertEquals(covers.getWidth() / 2, (middle.getLeft() + middle.getRight()) / 2, 1);
	}
}
