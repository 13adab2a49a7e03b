/*
 * Drives a shared audio player from home-screen widget buttons. onUpdate sets up process-wide
 * state in Global (application context, global receivers, player, audio manager, widget list) and
 * keeps one WidgetReference per widget id. onReceive turns each button action into a player call,
 * and loads the music database through InitialLoader first whenever the player has no playlist.
 * onDeleted drops the references for removed widgets; once none are left and the app is not
 * running, it tears down the player, the song list, the database and the network managers. All of
 * these methods share state only through static Global fields, so Initialize has to run before the
 * player or the widget list is touched.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Iterator;

import dalmelio.MusicShare.DBManager.MusicDB;
import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;
import dalmelio.MusicShare.Utility.Locale;

public class MusicShareWidgetProvider extends AppWidgetProvider {
	public static final String WIDGET_ACTION_BACK = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_BACK";
	public static final String WIDGET_ACTION_PLAY = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_PLAY";
	public static final String WIDGET_ACTION_PAUSE = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_PAUSE";
	public static final String WIDGET_ACTION_NEXT = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_NEXT";
	public static final String WIDGET_ACTION_SHUFFLE = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_SHUFFLE";
	public static final String WIDGET_ACTION_REPEAT = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_REPEAT";
	public static final String WIDGET_ACTION_SHARE = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_SHARE";
	public static final String WIDGET_ACTION_ALBUM = "dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_ALBUM";
	public static final String WIDGET_ID = "WIDGET_ID";
	public static final int WIDGET_INTERVAL = 1000;

	/**
	 * Set to true just before the album button launches the main activity; nothing in this class
	 * sets it back to false.
	 */
	public static boolean GALAXY_BUG_HEADSET_CANCELER = false;

	// For debug log
	public static void Log(String str) {
		DBG.Log("[MusicShareWidgetProvider]" + str);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Forced logging depends on whether a marker file exists on external storage. onUpdate
		// repeats this check because onEnabled only runs when the first widget instance is added.
		if (IOUtility.IsFileExist("/sdcard/musicshare_forced_log.txt"))
			Global.USE_FORCED_LOG = true;
		else
			Global.USE_FORCED_LOG = false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Only the first update after mBaseContext is cleared stores the application context and
		// installs the global receivers, so later updates do not install them again. onDeleted
		// clears mBaseContext during full teardown, so the next update reinstalls them.
		if (Global.mBaseContext == null) {
			Global.mBaseContext = context.getApplicationContext();
			Global.InstallGlobalReceivers();
		}

		if (IOUtility.IsFileExist("/sdcard/musicshare_forced_log.txt"))
			Global.USE_FORCED_LOG = true;
		else
			Global.USE_FORCED_LOG = false;
		Initialize(context);
		// Each id is matched by a linear scan of the shared list, and a new WidgetReference is
		// created only when none matches. Repeated onUpdate calls for the same widget therefore
		// reuse its reference instead of adding a duplicate.
		for (int i = 0; i < appWidgetIds.length; i++) {
			WidgetReference widget = null;
			Iterator<WidgetReference> iter = Global.mWidgetList.iterator();
			while (iter.hasNext()) {
				WidgetReference w = iter.next();
				if (w.mWidgetId == appWidgetIds[i]) {
					widget = w;
				}
			}
			if (widget == null) {
				widget = new WidgetReference(context, appWidgetManager, appWidgetIds[i]);
				Log("Creating new Widget: " + appWidgetIds[i]);
				Global.mWidgetList.add(widget);
			}
			Global.mWidgetCount = Global.mWidgetList.size();
			Log("Updated Widget: " + appWidgetIds[i]);
			Log("Total widgets count: " + Global.mWidgetCount);
		}
	}

	/**
	 * The stored play and repeat types are written back through their setters, and a negative
	 * stored language falls back to English. The player, audio manager and widget list are created
	 * only when they are null, so this method can be called repeatedly without replacing live
	 * objects.
	 */
	private void Initialize(Context context) {
		MSEnvironment.SetContext(context);

		MSEnvironment.SetPlayType(MSEnvironment.GetPlayType());
		MSEnvironment.SetRepeatType(MSEnvironment.GetRepeatType());
		Locale.LOCALE_ID = MSEnvironment.GetLanguage();
		if (Locale.LOCALE_ID < 0)
			Locale.LOCALE_ID = Locale.LOCALE_ENGLISH;

		if (Global.mPlayer == null) {
			Log("mPlayer is null! Creating new one...");
			Global.mPlayer = new AudioPlayer(context);
		}
		if (Global.mAudioManager == null) {
			Log("mAudioManager is null! Creating new one...");
			Global.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		if (Global.mWidgetList == null) {
			Log("mWidgetList is null! Creating new one...");
			Global.mWidgetList = new ArrayList<WidgetReference>(0);
		}
	}

	/**
	 * Requires Initialize to have run, because it iterates Global.mWidgetList. Every widget shows
	 * the loading text, Global.mMusicList is replaced by an empty list that OnMusicLoad fills item
	 * by item, and OnLoadFinished clears the loading flag. It then hands the list to the player
	 * starting at index 0, and startAfterLoaded decides whether playback begins.
	 */
	public void InitialLoader(Context context, final boolean startAfterLoaded) {
		if (Global.mMusicDB == null) {
			Log("mMusicDB is null! Creating new one...");
			Global.mMusicDB = MusicDB.GetMusicDB(context);
			Global.mMusicDB.Initialize();
		}
		Global.mIsLoading = true;
		Iterator<WidgetReference> iter = Global.mWidgetList.iterator();
		while (iter.hasNext()) {
			WidgetReference w = iter.next();
			w.SetArtistName(Locale.TEXT_LOADING[Locale.LOCALE_ID]);
			w.RefreshUI();
		}
		// The list is replaced before Load is called, so the listener appends to this list rather
		// than to any earlier one.
		Global.mMusicList = new ArrayList<MusicItem>(0);
		Global.mMusicDB.Load(new MusicDB.OnLoadListener() {
			@Override
			public void OnLoadFinished(int result) {
				Global.mIsLoading = false;
				// If nothing was loaded, the player is given no playlist. The next transport
				// button press then finds the playlist empty and starts InitialLoader again.
				if (Global.mMusicList.size() > 0)
					Global.mPlayer.SetPlayList(Global.mMusicList, 0, startAfterLoaded);
				Log("OnLoadFinished..." + result);
			}

			@Override
			public void OnMusicLoad(MusicItem item, int total, int currentCount) {
				Global.mMusicList.add(item);
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without a WIDGET_ID extra, such as the system update and delete broadcasts,
		// go straight to the base class, which routes them to onUpdate and onDeleted.
		int widgetId = intent.getIntExtra(WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		int reservedRepeatType = -1;
		int reservedShuffleType = -1;
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			super.onReceive(context, intent);
			return;
		}

		// If any shared object is missing, Initialize runs so that Global.mPlayer is non-null
		// before GetPlayList is called.
		if (Global.mPlayer == null || Global.mAudioManager == null || Global.mWidgetList == null)
			Initialize(context);
		ArrayList<MusicItem> playerList = Global.mPlayer.GetPlayList();

		// For the four transport buttons, an empty or missing playlist means nothing has been
		// loaded yet, so the press loads the library instead of acting on the player. Back, Play
		// and Next begin playback once loading finishes; Pause loads without starting.
		if (intent.getAction().equals(WIDGET_ACTION_BACK)) {
			if (playerList == null || playerList.size() == 0) {
				InitialLoader(context, true);
				Log("Started InitialLoader...");
			} else {
				Global.mPlayer.PlayBack();
				Log("Tried PlayForward()...");
			}
		} else if (intent.getAction().equals(WIDGET_ACTION_PLAY)) {
			if (playerList == null || playerList.size() == 0) {
				InitialLoader(context, true);
				Log("Started InitialLoader...");
			} else {
				Global.mPlayer.Resume();
				Log("Tried Resume()...");
			}
		} else if (intent.getAction().equals(WIDGET_ACTION_PAUSE)) {
			if (playerList == null || playerList.size() == 0) {
				InitialLoader(context, false);
				Log("Started InitialLoader...");
			} else {
				Global.mPlayer.Pause();
				Log("Tried Pause()...");
			}
		} else if (intent.getAction().equals(WIDGET_ACTION_NEXT)) {
			if (playerList == null || playerList.size() == 0) {
				InitialLoader(context, true);
				Log("Started InitialLoader...");
			} else {
				Global.mPlayer.PlayNext();
				Log("Tried PlayNext()...");
			}
		} else if (intent.getAction().equals(WIDGET_ACTION_REPEAT)) {
			// Cycle repeat type: 1 -> 0 -> 2 -> 1
			int repeatType = MSEnvironment.GetRepeatType();
			if (repeatType == AudioPlayer.REPEAT_ONCE) {
				reservedRepeatType = AudioPlayer.REPEAT_LOOP;
			} else if (repeatType == AudioPlayer.REPEAT_LOOP) {
				reservedRepeatType = AudioPlayer.REPEAT_ONE_SONG;
			} else if (repeatType == AudioPlayer.REPEAT_ONE_SONG) {
				reservedRepeatType = AudioPlayer.REPEAT_ONCE;
			}

			// Every widget is redrawn with the new repeat type before it is saved, so the icons
			// already show the choice while MSEnvironment still holds the old value.
			Iterator<WidgetReference> iter = Global.mWidgetList.iterator();
			while (iter.hasNext()) {
				WidgetReference widget = iter.next();
				if (widget != null)
					widget.RefreshRepeat(reservedRepeatType);
			}
			MSEnvironment.SetRepeatType(reservedRepeatType);
		} else if (intent.getAction().equals(WIDGET_ACTION_SHUFFLE)) {
			// Shuffle toggles between sequential and shuffle play. It also switches the album
			// screen's shuffle icon when that view is registered in Global.
			int playType = MSEnvironment.GetPlayType();
			if (playType == AudioPlayer.PLAY_SEQUENTIAL) {
				reservedShuffleType = AudioPlayer.PLAY_SHUFFLE;
				if (Global.mShuffleIconAlbum != null)
					Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle_on);
			} else if (playType == AudioPlayer.PLAY_SHUFFLE) {
				reservedShuffleType = AudioPlayer.PLAY_SEQUENTIAL;
				if (Global.mShuffleIconAlbum != null)
					Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle);
			}

			Iterator<WidgetReference> iter = Global.mWidgetList.iterator();
			while (iter.hasNext()) {
				WidgetReference widget = iter.next();
				if (widget != null)
					widget.RefreshShuffle(reservedShuffleType);
			}
			MSEnvironment.SetPlayType(reservedShuffleType);
		} else if (intent.getAction().equals(WIDGET_ACTION_ALBUM)) {
			// Opens the main activity unless WidgetReference.mShowingDisabled is set.
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
			// context rather than from an activity.
			if (WidgetReference.mShowingDisabled == false) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.setComponent(new ComponentName("dalmelio.MusicShare", "dalmelio.MusicShare.MainActivity"));

				GALAXY_BUG_HEADSET_CANCELER = true;
				context.startActivity(mainIntent);
			}
		} else {
			Log("onReceive called: " + intent.getAction());
		}
		// The base class is still called after a button action, but it reacts only to the standard
		// widget broadcasts.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		try {
			// Matching references have their timers stopped and are then removed through the
			// iterator, which lets the list shrink during the scan. Any exception in this method
			// is logged and swallowed, so teardown stops at the first failure.
			Iterator<WidgetReference> iter = Global.mWidgetList.iterator();
			while (iter.hasNext()) {
				WidgetReference widget = iter.next();
				if (widget == null) {
					Log("Widget object null error!");
				} else {
					for (int i = 0; i < appWidgetIds.length; i++) {
						if (widget.mWidgetId == appWidgetIds[i]) {
							widget.FinishTimerCallback();
							iter.remove();
							Log("Deleted Widget: " + widget.mWidgetId);
						}
					}
				}
				Global.mWidgetCount = Global.mWidgetList.size();
			}

			Log("Total widgets count: " + Global.mWidgetCount);
			// Shared objects are released only when no widgets remain and the app is not running.
			// Each one is destroyed or closed and then set to null, so the next onUpdate or
			// Initialize creates fresh instances.
			if (Global.mWidgetCount == 0) {
				if (Global.mIsAppRunning == false)
					Global.UninstallGlobalReceivers();
				if (Global.mWidgetCount == 0 && Global.mIsAppRunning == false) {
					Global.ClearNotify();
					Global.mWidgetList.clear();
				}

				if (Global.mPlayer != null && Global.mIsAppRunning == false) {
					Log("Destroying Player!");
					Global.mPlayer.Destroy();
					Global.mPlayer = null;
				}
				if (Global.mMusicList != null && Global.mIsAppRunning == false) {
					Log("Destroying SongList!");
					Global.mMusicList.clear();
					Global.mMusicList = null;
				}
				if (Global.mMusicDB != null && Global.mIsAppRunning == false) {
					Log("Destroying MusicDB!");
					Global.mMusicDB.Destroy();
					Global.mMusicDB = null;
				}
				if (Global.mUDPBroadcaster != null && Global.mIsAppRunning == false) {
					Log("Destroying UDPBroadcaster!");
					Global.mUDPBroadcaster.Destroy();
					Global.mUDPBroadcaster = null;
				}
				if (Global.mNetManager != null && Global.mIsAppRunning == false) {
					Log("Destroying Player!");
					Global.mNetManager.Destroy();
					Global.mNetManager = null;
				}
				if (Global.mWebServerManager != null && Global.mIsAppRunning == false) {
					Log("Destroying WebServerManager!");
					Global.mWebServerManager.CloseServer();
					Global.mWebServerManager = null;
				}
				if (Global.mTCPServerManager != null && Global.mIsAppRunning == false) {
					Log("Destroying TCPServerManager!");
					Global.mTCPServerManager.CloseServer();
					Global.mTCPServerManager = null;
				}
				if (Global.mUDPServerManager != null && Global.mIsAppRunning == false) {
					Log("Destroying UDPServerManager!");
					Global.mUDPServerManager.CloseServer();
					Global.mUDPServerManager = null;
				}
				// The context is cleared last, and this is what lets the next onUpdate reinstall
				// the global receivers.
				if (Global.mIsAppRunning == false) {
					Global.mBaseContext = null;
				}
			}
		} catch (Exception e) {
			Log("Exception from onDeleted: " + e.getMessage());
		}
	}
}
