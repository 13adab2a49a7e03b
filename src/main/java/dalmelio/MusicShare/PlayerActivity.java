/*
 * Builds the now-playing screen in onCreate from ControlFactory panels, a play bar, a volume bar
 * and a cover flow, and wires each control to Global.mPlayer and to the MSEnvironment play and
 * repeat settings. The screen is updated in two ways. Broadcast receivers for song change, play
 * list change, remote commands and release of remote control are registered in onCreate and
 * unregistered in onDestroy. A 500 ms timer runs between onResume and onPause and refreshes the
 * position, the time texts and the play or pause button. The cover adapter and the shuffle icon
 * are published through Global, and onDestroy clears them only while they still belong to this
 * screen.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dalmelio.MusicShare.Control.ControlFactory;
import dalmelio.MusicShare.Control.ControlFactory.OnPlayPanelClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnPlayPanelTopClickListener;
import dalmelio.MusicShare.Control.CoverDataAdapter;
import dalmelio.MusicShare.Control.CoverFlow;
import dalmelio.MusicShare.Control.PlayBar;
import dalmelio.MusicShare.Control.VolumeBar;
import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.Locale;
import dalmelio.MusicShare.Utility.StringUtility;

/**
 * Now-playing screen. It keeps no state of its own: everything shown comes from Global.mPlayer,
 * and every control drives it.
 */
public class PlayerActivity extends NeoBaseActivity
{
	private static void Log(String log)
	{
		DBG.Log("[PlayerActivity]" + log);
	}

	// Level images for a music stream volume scaled to 0..15.
	private static final int[] VOLUME_IMAGES = {R.drawable.vol0, R.drawable.vol1, R.drawable.vol2, R.drawable.vol3, R.drawable.vol4, R.drawable.vol5, R.drawable.vol6, R.drawable.vol7, R.drawable.vol8, R.drawable.vol9, R.drawable.vol10, R.drawable.vol11, R.drawable.vol12, R.drawable.vol13, R.drawable.vol14, R.drawable.vol15};
	/**
	 * These match VOLUME_IMAGES level for level, and both arrays are indexed by the level from
	 * RefreshVolume. Both must keep 16 entries, because at maximum volume the level is 15.
	 */
	private static final int[] SMALL_VOLUME_IMAGES = {R.drawable.small_vol0, R.drawable.small_vol1, R.drawable.small_vol2, R.drawable.small_vol3, R.drawable.small_vol4, R.drawable.small_vol5, R.drawable.small_vol6, R.drawable.small_vol7, R.drawable.small_vol8, R.drawable.small_vol9, R.drawable.small_vol10, R.drawable.small_vol11, R.drawable.small_vol12, R.drawable.small_vol13, R.drawable.small_vol14, R.drawable.small_vol15};

	/**
	 * Created in onCreate on the UI thread, so runnables posted from the timer run where views may
	 * be changed.
	 */
	private Handler mHandler;

	private View mPlayPanelTop;
	private View mPlayPanel;
	/**
	 * null means the lyrics are hidden. The lyrics button and RefreshSong both test for null this
	 * way.
	 */
	private View mLyricsPanel;
	private PlayBar mPlayBar;
	private VolumeBar mVolumeBar;
	private ImageView mVolumeButton;
	private ImageView mVolumeIndex;
	private CoverFlow mCoverFlow;
	private CoverDataAdapter mCoverAdapter;
	// A tapped cover, which the cover flow scrolls to the middle by itself
	private int mTappedCover = -1;

	// Song changed
	private BroadcastReceiver mSongChangedReceiver;
	// Play list changed
	private BroadcastReceiver mRefreshCoverFlowReceiver;
	// Command from a remote controller
	private BroadcastReceiver mRemoteControlReceiver;
	// Remote-control master's release
	private BroadcastReceiver mRemoteLockReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playeractivity);

		mHandler = new Handler();

		/*
		 * Top panel: title, artist, list and lyrics
		 */
		mPlayPanelTop = ControlFactory.CreatePlayPanelTop(this, new OnPlayPanelTopClickListener()
		{
			@Override
			public void OnClickList(ImageButton button)
			{
				// The current list is shown by whichever receiver handles MSB_SHOW_CURRENT_LIST;
				// this screen only closes.
				Intent i = new Intent();
				i.setAction(Global.MSB_SHOW_CURRENT_LIST);
				sendBroadcast(i);

				finish();
			}

			@Override
			public void OnClickLyrics(ImageButton button)
			{
				// The lyrics button toggles: the first press shows the panel, the next removes it.
				if(mLyricsPanel == null)
				{
					ShowLyrics();
				}
				else
				{
					HideLyrics();
				}
			}
		});
		((FrameLayout)findViewById(R.id.baseFrameMain)).addView(mPlayPanelTop);

		/*
		 * Play panel: repeat, back, play, pause, next, shuffle
		 */
		mPlayPanel = ControlFactory.CreatePlayPanel(this, Global.mPlayer.IsPlaying(), MSEnvironment.GetRepeatType(), MSEnvironment.GetPlayType(), new OnPlayPanelClickListener()
		{
			@Override
			public void OnClickRepeat(ImageView button)
			{
				// Cycle repeat type: 1 -> 0 -> 2 -> 1
				int repeatType = MSEnvironment.GetRepeatType();
				// Only the setting and the icon change here. AudioPlayer reads the repeat type
				// again when a song completes, so the new choice applies from the end of the
				// current song without restarting playback.
				if(repeatType == AudioPlayer.REPEAT_ONCE)
				{
					MSEnvironment.SetRepeatType(AudioPlayer.REPEAT_LOOP);
					button.setImageResource(R.drawable.repeat_s);
				}
				else if(repeatType == AudioPlayer.REPEAT_LOOP)
				{
					MSEnvironment.SetRepeatType(AudioPlayer.REPEAT_ONE_SONG);
					button.setImageResource(R.drawable.repeat_s_1_1);
				}
				else if(repeatType == AudioPlayer.REPEAT_ONE_SONG)
				{
					MSEnvironment.SetRepeatType(AudioPlayer.REPEAT_ONCE);
					button.setImageResource(R.drawable.repeat_n);
				}
			}

			@Override
			public void OnClickBack(ImageView button)
			{
				// In shuffle mode this steps back through the played history, not through list
				// order.
				Global.mPlayer.PlayBack();
			}

			@Override
			public void OnClickPlay(ImageView button)
			{
				// For a stopped web stream this loads the stream again, and playback then starts
				// once it is prepared.
				Global.mPlayer.Play();
			}

			@Override
			public void OnClickPause(ImageView button)
			{
				Global.mPlayer.Pause();
			}

			@Override
			public void OnClickNext(ImageView button)
			{
				Global.mPlayer.PlayNext();
			}

			@Override
			public void OnClickShuffle(ImageView button)
			{
				// Toggle play type between 1 and 0
				int playType = MSEnvironment.GetPlayType();
				// PlayNext and PlayBack read the play type on each call, so the toggle takes
				// effect on the next skip. Global.mShuffleIconAlbum keeps the album screen's icon
				// in step when that screen has set it.
				if(playType == AudioPlayer.PLAY_SEQUENTIAL)
				{
					MSEnvironment.SetPlayType(AudioPlayer.PLAY_SHUFFLE);
					button.setImageResource(R.drawable.shuffle_s);

					if(Global.mShuffleIconAlbum != null)
					{
						Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle_on);
					}
				}
				else if(playType == AudioPlayer.PLAY_SHUFFLE)
				{
					MSEnvironment.SetPlayType(AudioPlayer.PLAY_SEQUENTIAL);
					button.setImageResource(R.drawable.shuffle_n);

					if(Global.mShuffleIconAlbum != null)
					{
						Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle);
					}
				}
			}
		});
		((FrameLayout)findViewById(R.id.baseFrameMain)).addView(mPlayPanel);
		// Published so that other code can update this icon; onDestroy clears it only while it
		// still points to this panel.
		Global.mShuffleIconPlayer = (ImageView)mPlayPanel.findViewById(R.id.play_panel_shuffleview);

		/*
		 * Play bar: position of the song, and the downloaded share of a stream
		 */
		mPlayBar = new PlayBar(this, new PlayBar.IPlayBar()
		{
			@Override
			public void OnTouchUp(double value)
			{
				// value is the touch point on the bar from 0 to 1. For example, 0.25 of a 200000
				// ms song seeks to 50000 ms. Before the song is prepared GetDuration gives 0, so
				// the seek goes to 0.
				Global.mPlayer.SetPosition((int)(value * Global.mPlayer.GetDuration()));
			}
		});
		mPlayBar.SetResources(R.drawable.progress_01_gray, R.drawable.progress_03_gray, R.drawable.progress_02_gray,
				R.drawable.progress_a_01, R.drawable.progress_a_03, R.drawable.progress_a_02,
				R.drawable.progress_01, R.drawable.progress_03, R.drawable.progress_02,
				R.drawable.playpoint_n, R.drawable.playpoint_s);
		// The play bar space is the screen width minus 220 px (ControlFactory.CreatePlayPanel),
		// and the bar leaves half a button on each side.
		mPlayBar.SetBarWidth(Global.SCREEN_WIDTH - 220 - (mPlayBar.GetWidth() - mPlayBar.GetBarWidth()));
		((FrameLayout)mPlayPanel.findViewById(R.id.play_panel_playbarspace)).addView(mPlayBar,
				new FrameLayout.LayoutParams(mPlayBar.GetWidth(), mPlayBar.GetHeight(), Gravity.CENTER));

		/*
		 * Volume bar with its button and level image
		 */
		mVolumeBar = new VolumeBar(this, new VolumeBar.IVolumeBar()
		{
			@Override
			public void OnTouchDown(double value)
			{
				// The touch-down, move and release events all set the volume, so the volume
				// follows the finger while dragging.
				SetVolume(value);
			}

			@Override
			public void OnTouchUp(double value)
			{
				SetVolume(value);
			}

			@Override
			public void OnMoving(double value)
			{
				SetVolume(value);
			}

			@Override
			public void OnAutoDismiss()
			{
				// When the bar times out, the large level image is hidden with it.
				mVolumeIndex.setVisibility(View.GONE);
			}
		});
		mVolumeBar.SetResources(R.drawable.bg_img, R.drawable.line, R.drawable.sel_point);
		// The bar and its level image stay hidden until the volume button is pressed.
		mVolumeBar.setVisibility(View.GONE);
		((FrameLayout)findViewById(R.id.playeractivity_volumebarframe)).addView(mVolumeBar,
				new FrameLayout.LayoutParams(mVolumeBar.GetWidth(), mVolumeBar.GetHeight()));

		mVolumeIndex = new ImageView(this);
		mVolumeIndex.setVisibility(View.GONE);
		((FrameLayout)findViewById(R.id.playeractivity_volumeindexframe)).addView(mVolumeIndex);

		mVolumeButton = new ImageView(this);
		mVolumeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mVolumeBar.getVisibility() == View.VISIBLE)
				{
					mVolumeBar.setVisibility(View.GONE);
					mVolumeIndex.setVisibility(View.GONE);
				}
				else
				{
					// The volume is read fresh before the bar is shown, because it may have
					// changed elsewhere since the bar was last visible.
					RefreshVolume();
					mVolumeBar.setVisibility(View.VISIBLE);
					mVolumeIndex.setVisibility(View.VISIBLE);
					mVolumeBar.SetAutoDismiss();
				}
			}
		});
		((FrameLayout)findViewById(R.id.playeractivity_volumebuttonframe)).addView(mVolumeButton);
		// The button has no image until this first call sets the icon for the current volume.
		RefreshVolume();

		/*
		 * Cover flow over the play list; a tap plays that song
		 */
		mCoverAdapter = new CoverDataAdapter(this, Global.mPlayer.GetPlayList());
		mCoverAdapter.SetOnRefreshListener(new CoverDataAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem item, View convertView)
			{
				// A recycled view is reused when the cover flow offers one. New views are square,
				// half the screen wide, and the image is stretched to fit.
				ImageView coverView = (ImageView)convertView;
				if(coverView == null)
				{
					coverView = new ImageView(PlayerActivity.this);
					coverView.setLayoutParams(new Gallery.LayoutParams(Global.SCREEN_WIDTH / 2, Global.SCREEN_WIDTH / 2));
					coverView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				// Album art comes from the local music database, so it is looked up only for local
				// songs. Streamed songs show the shared-music image, and local songs without art
				// show no_img.
				Bitmap bitmap = item.mIsWebFile ? null : Global.mMusicDB.GetAlbumBitmap(item.mAlbumId);
				if(bitmap != null)
				{
					coverView.setImageBitmap(bitmap);
				}
				else if(item.mIsWebFile)
				{
					coverView.setImageResource(R.drawable.sharingmusic_250);
				}
				else
				{
					coverView.setImageResource(R.drawable.no_img);
				}

				return coverView;
			}
		});
		// Published so other code can reach the adapter while this screen exists; onDestroy clears
		// it only if it is still this one.
		Global.mCoverDataAdapter = mCoverAdapter;

		mCoverFlow = new CoverFlow(this);
		mCoverFlow.setAdapter(mCoverAdapter);
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is remembered so that RefreshCoverFlow skips setSelection for it.
				// That refresh runs when Play loads the song and the song-changed broadcast
				// arrives.
				mTappedCover = position;
				Global.mPlayer.Play(position);
			}
		});
		((FrameLayout)findViewById(R.id.playeractivity_coverflowframe)).addView(mCoverFlow);

		// Fills in the title, artist and covers once at start, before any broadcast arrives.
		RefreshSong();

		/*
		 * Song changed
		 */
		mSongChangedReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				RefreshSong();
			}
		};
		registerReceiver(mSongChangedReceiver, new IntentFilter(Global.MSB_MEDIA_FILE_CHANGED));

		/*
		 * Play list changed
		 */
		mRefreshCoverFlowReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				RefreshCoverFlow();
			}
		};
		registerReceiver(mRefreshCoverFlowReceiver, new IntentFilter(Global.MSB_REFRESH_COVERFLOW));

		/*
		 * Remote control: -1 volume up, -2 volume down, -3 previous, -4 play, -5 pause, -6 next
		 */
		mRemoteControlReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only the negative codes below are commands. A missing extra gives 0, and 0 or
				// any positive value matches no case and is ignored.
				int musicID = intent.getIntExtra("musicId", 0);
				int volume = Global.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Log("Remote control: " + musicID);

				switch(musicID)
				{
				case -1:
					// The volume is clamped to the stream's range. At the maximum of 15, pressing
					// up stays at 15, and down stops at 0.
					Global.mPlayer.SetVolume(Math.min(volume + 1, Global.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
					RefreshVolume();
					break;
				case -2:
					Global.mPlayer.SetVolume(Math.max(volume - 1, 0));
					RefreshVolume();
					break;
				case -3:
					Global.mPlayer.PlayBack();
					break;
				case -4:
					Global.mPlayer.Play();
					break;
				case -5:
					Global.mPlayer.Pause();
					break;
				case -6:
					Global.mPlayer.PlayNext();
					break;
				}
			}
		};
		registerReceiver(mRemoteControlReceiver, new IntentFilter(Global.MSB_REMOTE_CONTROL));

		/*
		 * Master's control gone: back to the screen that the lock left
		 */
		mRemoteLockReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Acts only while this screen is the current one and the lock extra is 0, which
				// marks a release. Any other message is ignored.
				if(Global.mCurrentActivity != Global.ACTIVITY_PLAYER || intent.getIntExtra("lock", 0) != 0)
				{
					return;
				}

				// The host named in the message comes from the intent's host extra.
				Toast.makeText(PlayerActivity.this, "이 기기에 대한 " + intent.getStringExtra("host") + "의 제어가 종료되었습니다.", Toast.LENGTH_SHORT).show();

				Global.mRCMasterHost = null;
				// Returns to the list only if the list screen was showing when remote control took
				// over; otherwise this screen stays open.
				if(Global.mRCBackupActivity == Global.ACTIVITY_LIST)
				{
					finish();
				}
			}
		};
		registerReceiver(mRemoteLockReceiver, new IntentFilter(Global.MSB_REMOTE_CONTROL_REQUEST));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Marks this screen as current, which the remote-lock receiver checks.
		Global.mCurrentActivity = Global.ACTIVITY_PLAYER;

		// Paired with FinishTimerCallback in onPause, so the views are not refreshed while the
		// screen is hidden.
		StartTimerCallback(500);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		FinishTimerCallback();
	}

	/**
	 * Runs on the timer thread every 500 ms; the views are changed on the UI thread.
	 */
	@Override
	protected void OnTimerCallback()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				RefreshPosition();
			}
		});
	}

	private void RefreshPosition()
	{
		int position = Global.mPlayer.GetPosition();
		int duration = Global.mPlayer.GetDuration();
		MusicItem item = Global.mPlayer.GetCurrentSong();

		// While the user drags the bar, the timer leaves the thumb alone so it does not jump away
		// from the finger.
		if(!mPlayBar.IsTouching())
		{
			// Example: 30000 ms played of a 120000 ms song gives 0.25. A duration of 0 before the
			// song is prepared gives 0 rather than dividing by zero.
			mPlayBar.SetValue(duration > 0 ? (double)position / duration : 0.0);
			// The shade shows the buffered share of a web stream only, for example 40 percent
			// becomes 0.4. Local songs show none.
			mPlayBar.SetShadeValue((item != null && item.mIsWebFile) ? Global.mPlayer.GetDownPercent() / 100.0 : 0.0);
			mPlayBar.invalidate();
		}

		((TextView)mPlayPanel.findViewById(R.id.play_panel_elapsedtime)).setText(StringUtility.GetTimeString(position));
		((TextView)mPlayPanel.findViewById(R.id.play_panel_remainedtime)).setText(StringUtility.GetTimeString(duration - position));

		// This is the player's own flag, so exactly one of the play and pause buttons is visible
		// and it matches the last Play, Pause or Stop.
		boolean playing = Global.mPlayer.IsPlaying();
		mPlayPanel.findViewById(R.id.play_panel_playview).setVisibility(playing ? View.GONE : View.VISIBLE);
		mPlayPanel.findViewById(R.id.play_panel_pauseview).setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private void RefreshSong()
	{
		// With no current song the title and artist are cleared.
		MusicItem item = Global.mPlayer.GetCurrentSong();

		((TextView)mPlayPanelTop.findViewById(R.id.play_panel_top_titleview)).setText(item != null ? item.mTitle : "");
		((TextView)mPlayPanelTop.findViewById(R.id.play_panel_top_artistview)).setText(item != null ? item.mArtist : "");

		// The covers are refreshed on each song change as well, so the selection follows the song
		// that is now playing.
		RefreshCoverFlow();

		// Lyrics on screen follow the song.
		if(mLyricsPanel != null)
		{
			// Removing and re-adding the panel rebuilds it with the new song's lyrics.
			HideLyrics();
			ShowLyrics();
		}
	}

	private void RefreshCoverFlow()
	{
		// The list is handed over again each time, because SetPlayList in AudioPlayer replaces the
		// list with a new ArrayList and the adapter would otherwise keep the old one.
		mCoverAdapter.SetData(Global.mPlayer.GetPlayList());
		mCoverAdapter.notifyDataSetChanged();

		// A selection during the tap's scroll would carry that cover one further.
		if(Global.mPlayer.GetCurrentIndex() >= 0 && Global.mPlayer.GetCurrentIndex() != mTappedCover)
		{
			// GetCurrentIndex is -1 when there is no play list, and then the selection is left as
			// it is.
			mCoverFlow.setSelection(Global.mPlayer.GetCurrentIndex());
		}
		// Cleared so that a tap suppresses only one refresh.
		mTappedCover = -1;
	}

	private void ShowLyrics()
	{
		MusicItem item = Global.mPlayer.GetCurrentSong();
		// Lyrics are looked up by file path. When none are found, the localized not-found text is
		// shown in the panel instead.
		String lyrics = (item != null) ? Global.mMusicDB.GetLyrics(item.mFilePath) : null;

		if(lyrics == null)
		{
			lyrics = Locale.CANNOT_FOUND_LYRICS[Locale.LOCALE_ID];
		}

		mLyricsPanel = ControlFactory.CreateLyricsPanel(this, lyrics);
		((FrameLayout)findViewById(R.id.playeractivity_lyricsframe)).addView(mLyricsPanel);
	}

	private void HideLyrics()
	{
		((FrameLayout)findViewById(R.id.playeractivity_lyricsframe)).removeView(mLyricsPanel);
		// Setting null marks the lyrics as hidden for the toggle and for RefreshSong.
		mLyricsPanel = null;
	}

	/**
	 * value is the volume bar's 0..1, scaled to the music stream's steps.
	 */
	private void SetVolume(double value)
	{
		// Example: a bar value of 0.5 with a maximum of 15 rounds 7.5 to 8. AudioPlayer.SetVolume
		// then casts it to the int step.
		Global.mPlayer.SetVolume(Math.round(value * Global.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
		RefreshVolume();
	}

	private void RefreshVolume()
	{
		int volume = Global.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = Global.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Maps the stream volume onto the 16 images with integer division. For example, volume 20
		// of a maximum of 30 gives 20 * 15 / 30 = 10, and the maximum volume gives 15.
		int level = volume * 15 / maxVolume;

		if(!mVolumeBar.IsTouching())
		{
			// While the user drags the bar, its position is left to the finger, but both images
			// still update.
			mVolumeBar.SetValue((double)volume / maxVolume);
		}
		mVolumeButton.setImageResource(SMALL_VOLUME_IMAGES[level]);
		mVolumeIndex.setImageResource(VOLUME_IMAGES[level]);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The volume bar runs its own auto-dismiss timer, which onPause does not stop.
		mVolumeBar.FinishTimerCallback();

		// Each receiver registered in onCreate must be unregistered here, or Android reports it as
		// leaked from the activity.
		if(mSongChangedReceiver != null)
		{
			unregisterReceiver(mSongChangedReceiver);
			mSongChangedReceiver = null;
			Log("Cleared mSongChangedReceiver!");
		}

		if(mRefreshCoverFlowReceiver != null)
		{
			unregisterReceiver(mRefreshCoverFlowReceiver);
			mRefreshCoverFlowReceiver = null;
			Log("Cleared mRefreshCoverFlowReceiver!");
		}

		if(mRemoteControlReceiver != null)
		{
			unregisterReceiver(mRemoteControlReceiver);
			mRemoteControlReceiver = null;
			Log("Cleared mRemoteControlReceiver!");
		}

		if(mRemoteLockReceiver != null)
		{
			unregisterReceiver(mRemoteLockReceiver);
			mRemoteLockReceiver = null;
			Log("Cleared mRemoteLockReceiver!");
		}

		// Another screen may have replaced the global adapter since, so it is cleared only if it
		// is still this screen's own.
		if(Global.mCoverDataAdapter == mCoverAdapter)
		{
			Global.mCoverDataAdapter = null;
		}

		if(Global.mShuffleIconPlayer == mPlayPanel.findViewById(R.id.play_panel_shuffleview))
		{
			Global.mShuffleIconPlayer = null;
		}
	}
}
