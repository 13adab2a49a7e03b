/*
 * Keeps the home-screen widget in step with the player. A Timer fires every WIDGET_INTERVAL ms and
 * compares player, SD card, locale, repeat and shuffle state with the values last drawn. Those
 * values live in static fields shared by all instances, and only the single static RemoteViews is
 * changed where they differ. Changes set mUIChanged, and the tick pushes the views once at the end
 * to every widget of MusicShareWidgetProvider, while the repeat and shuffle refreshes push on
 * their own. InitializeWidget builds or reuses the views and binds each button to a broadcast
 * carrying the widget id; the constructor calls it before anything else uses mRemoteViews.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;
import dalmelio.MusicShare.Utility.ImageUtility;
import dalmelio.MusicShare.Utility.Locale;

public class WidgetReference {
	
	public static void Log(String msg){
		DBG.Log("[WidgetReference]"+msg);
	}
	
	/**
	 * Shared by every instance; InitializeWidget(true) replaces it with fresh views that lose all
	 * images and texts set before.
	 */
	public static RemoteViews mRemoteViews = null;
	/**
	 * Dirty flag: set when the views change and cleared only after a push in OnTimerCallback
	 * succeeds.
	 */
	public static boolean mUIChanged = true;
	/**
	 * 1 means the pause button is shown, 0 means the play button, and -1 means nothing drawn yet,
	 * so the next comparison always differs.
	 */
	public static int mShowingPlayState = -1;
	public static int mShowingRepeatType = -1;
	public static int mShowingShuffleType = -1;
	public static boolean mShowingEmpty = false;
	/**
	 * Starts true so that the first tick with the SD card ready takes the enabling branch of
	 * RefreshItemUI.
	 */
	public static boolean mShowingDisabled = true;
	/**
	 * Starts at -1 so the first tick always counts a locale change.
	 */
	public static int mShowingLocale = -1;
	/**
	 * Compared by reference with the player's current song, so a different object counts as a new
	 * song even if it holds equal data.
	 */
	public static MusicItem mShowingItem = null;

	public Handler mHandler = null;
	public Context mContext = null;
	public int mWidgetId = -1;
	
	public Timer mTimerCbTimer = null;
	public TimerTask mTimerCbTask = null;
	public AppWidgetManager mAppWidgetManager = null;
	public ComponentName mThisWidget = null;
	
	public String mAlbumImagePath = "";
	
	/**
	 * Setup order matters: the views must exist before the repeat, shuffle and play images are
	 * set, and the timer starts last.
	 */
	public WidgetReference(Context context, AppWidgetManager apw, int id){
		mContext = context;
		mWidgetId = id;
		mAppWidgetManager = apw;
		mThisWidget = new ComponentName(mContext, MusicShareWidgetProvider.class);
		
		InitializeWidget(false);
		
		// If the stored type differs from -1, it is replaced by -1 and the views are pushed, so
		// the first tick's no-argument refreshes see a difference and draw the real images.
		RefreshRepeat(-1);
		RefreshShuffle(-1);
		
		if(mShowingDisabled != true){
			if(mShowingPlayState == 1){
				SetPlayingUI();
			}else{
				SetPausedUI();
			}
		}else{
			// While disabled, both play and pause are hidden, and the play-state field stays as it
			// was.
			mRemoteViews.setViewVisibility(R.id.widget_playview, View.GONE);
			mRemoteViews.setViewVisibility(R.id.widget_pauseview, View.GONE);
		}
		
		// A failed push is only logged, and the timer still starts below.
		try{
			mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			Log("Refreshed Widget UI!");
		}catch(Exception e){
			Log("Exception from updateAppWidget: "+e.getMessage());
		}
		
		// The timer runs from construction on; only FinishTimerCallback stops it.
		StartTimerCallback(MusicShareWidgetProvider.WIDGET_INTERVAL);
	}
	
	/**
	 * While playing, the pause button is shown. This and SetPausedUI only change the views and the
	 * state field; the caller pushes.
	 */
	public void SetPlayingUI(){
		mRemoteViews.setViewVisibility(R.id.widget_playview, View.GONE);
		mRemoteViews.setViewVisibility(R.id.widget_pauseview, View.VISIBLE);
		mShowingPlayState = 1;
		Log("SetPlayingUI");
	}
	
	public void SetPausedUI(){
		mRemoteViews.setViewVisibility(R.id.widget_playview, View.VISIBLE);
		mRemoteViews.setViewVisibility(R.id.widget_pauseview, View.GONE);
		mShowingPlayState = 0;
		Log("SetPausedUI");
	}
	
	/**
	 * Album art from the database is scaled to 95 by 95. Without art, local files get no_img and
	 * web files get sharingmusic_250; a null item also gets no_img.
	 */
	public void SetAlbumImage(MusicItem item){
		if(item != null){
			Bitmap bitmap = Global.mMusicDB.GetAlbumBitmap(item.mAlbumId);
			if(bitmap != null){
				bitmap = ImageUtility.ResizeBitmap(bitmap, 95, 95);
				mRemoteViews.setImageViewBitmap(R.id.widget_albumview, bitmap);
			}else{
				if(!item.mIsWebFile){
					SetAlbumImage(R.drawable.no_img);
				}else{
					SetAlbumImage(R.drawable.sharingmusic_250);
				}
			}
		}else{
			SetAlbumImage(R.drawable.no_img);
		}
	}
	
	public void SetAlbumImage(int rid){
		mRemoteViews.setImageViewResource(R.id.widget_albumview, rid);
	}
	
	public void SetRepeatImage(int rid){
		mRemoteViews.setImageViewResource(R.id.widget_repeatview, rid);
	}
	
	public void SetShuffleImage(int rid){
		mRemoteViews.setImageViewResource(R.id.widget_shuffleview, rid);
	}
	
	public void SetArtistName(String artistName){
		mRemoteViews.setTextViewText(R.id.widget_artist, artistName);
	}
	
	public void SetTitle(String title){
		mRemoteViews.setTextViewText(R.id.widget_song, title);
	}
	
	public void SetAlbumTitle(String albumTitle){
		mRemoteViews.setTextViewText(R.id.widget_album, albumTitle);
	}
	
	/**
	 * Runs on the Timer's thread. The play check runs after RefreshItemUI because that call may
	 * change mShowingDisabled or reset mShowingPlayState to -1, which forces the check to redraw.
	 */
	public void OnTimerCallback(){
		// A null here is only logged; the refreshes below still run.
		if(WidgetReference.mRemoteViews == null){
			Log("NULL VIEWS");
		}
		
		// A locale change only forces a push; the texts are not set again here.
		if(WidgetReference.mShowingLocale != Locale.LOCALE_ID){
			WidgetReference.mShowingLocale = Locale.LOCALE_ID;
			WidgetReference.mUIChanged = true;
		}
		
		RefreshItemUI();
		RefreshRepeat();
		RefreshShuffle();
		
		if(Global.mPlayer != null && WidgetReference.mShowingDisabled != true)
		{
			// Example: the player is playing and mShowingPlayState is 0, so playing is 1,
			// SetPlayingUI swaps the buttons, and mUIChanged makes the push below run.
			int playing = (Global.mPlayer.IsPlaying())?1:0;
			if(playing != mShowingPlayState){
				mShowingPlayState = playing;
				if(playing == 1){
					SetPlayingUI();
				}else{
					SetPausedUI();
				}
				mUIChanged = true;
			}
		}

		try{
			// If updateAppWidget throws, mUIChanged stays true, so the next tick tries the push
			// again.
			if(WidgetReference.mUIChanged){
				mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
				mUIChanged = false;
				Log("Refreshed Widget UI!");
			}
		}catch(Exception e){
			Log("Exception from updateAppWidget: "+e.getMessage());
		}
	}
	
	/**
	 * Pushes unconditionally, catches nothing and leaves mUIChanged as it is.
	 */
	public void RefreshUI(){
		mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
		Log("Refreshed Widget UI!");
	}
	
	/**
	 * FinishTimerCallback nulls both fields, so a new Timer and task are always made; a cancelled
	 * Timer cannot take new tasks. The first run is immediate, then one every milliseconds.
	 */
	public void StartTimerCallback(int milliseconds){
		Log("StartTimerCallback called!");
		FinishTimerCallback();
		
		if(mTimerCbTimer == null && mTimerCbTask == null){
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask(){
				@Override
				public void run() {
					OnTimerCallback();
				}
			};
		}
		mTimerCbTimer.schedule(mTimerCbTask, 0, milliseconds);
	}
	
	/**
	 * Each cancel has its own try, so a failure in one still lets the other run. Calling this when
	 * nothing is running does nothing.
	 */
	public void FinishTimerCallback(){
		Log("FinishTimerCallback called!");
		try{
			if(mTimerCbTimer != null){
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		}catch(Exception e){
			Log("Error on canceling mTimerCbTimer!");
		}
		
		
		try{
			if(mTimerCbTask != null){
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		}catch(Exception e){
			Log("Error on canceling mTimerCbTask");
		}
	}
	
	/**
	 * Does nothing without a player. With the SD card ready it enables a disabled widget, redraws
	 * only when the current song changes, or shows the empty-list text. Without the card it
	 * disables the widget once.
	 */
	public void RefreshItemUI(){
		if(Global.mPlayer != null)
		{
			ArrayList<MusicItem> playList = Global.mPlayer.GetPlayList();
			MusicItem current = Global.mPlayer.GetCurrentSong();
			
			if(IOUtility.IsSDCardReady()){
				// A tick that takes this branch shows only the empty-list text. Example: the card
				// becomes ready, tick 1 enables the widget and tick 2 draws the current song.
				if(mShowingDisabled == true){

					mShowingDisabled = false;
					
					mRemoteViews.setViewVisibility(R.id.widget_blockview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_albumview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_repeatview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_backview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_playview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_nextview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_shuffleview, View.VISIBLE);
					
					SetTitle("");
					SetArtistName(Locale.TEXT_EMPTY_LIST[Locale.LOCALE_ID]);
					SetAlbumTitle("");
					
					Log("Showing Enabled widget...");
					mUIChanged = true;
				}else if((Global.mPlayer != null && playList != null && playList.size() != 0 && current != null)
						|| mShowingEmpty){
					
					// When mShowingEmpty is true and there is still no song, nothing changes here,
					// so the empty text stays without being set again each tick.
					if(mShowingItem != current && current != null){
						mShowingItem = current;
						Log("Showing current song..."+mShowingItem.mTitle+" by "+mShowingItem.mArtist);
						
						InitializeWidget(true);
						// The new views hold none of the repeat, shuffle and play images, so the
						// checks after this one set them again.
						mShowingRepeatType = -1;
						mShowingShuffleType = -1;
						mShowingPlayState = -1;

						// The rebuilt views hold no texts or album image, so all of them are set
						// again from the new song.
						SetTitle(mShowingItem.mTitle);
						SetArtistName(mShowingItem.mArtist);
						SetAlbumTitle(mShowingItem.mAlbumTitle);
						
						SetAlbumImage(mShowingItem);
						
						mUIChanged = true;
						
						mShowingEmpty = false;
					}
				}else{
					// Sets mShowingEmpty so that later ticks take the branch above and leave the
					// views alone until a song appears.
					Log("Showing empty list...");
					SetTitle("");
					SetArtistName(Locale.TEXT_EMPTY_LIST[Locale.LOCALE_ID]);
					SetAlbumTitle("");
					SetAlbumImage(R.drawable.no_img);
					
					mShowingItem = null;
					mShowingEmpty = true;
					mUIChanged = true;
				}
			}else{
				// Done once per loss of the card: clears the notification, empties the player's
				// play list, shows the block view, hides every control and shows the SD-card
				// message.
				if(mShowingDisabled != true){
					mShowingDisabled = true;
					
					Global.ClearNotify();
					// Stored directly instead of calling SetPausedUI, because both play and pause
					// are hidden below.
					mShowingPlayState = 0;
					
					Global.mPlayer.SetPlayList(null, -1);
					
					mRemoteViews.setViewVisibility(R.id.widget_blockview, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.widget_albumview, View.GONE);
					SetAlbumImage(R.drawable.no_img);
					mRemoteViews.setViewVisibility(R.id.widget_repeatview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_backview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_playview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_pauseview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_nextview, View.GONE);
					mRemoteViews.setViewVisibility(R.id.widget_shuffleview, View.GONE);
					
					SetTitle("");
					SetArtistName(Locale.TEXT_EMPTY_SDCARD[Locale.LOCALE_ID]);
					SetAlbumTitle("");
					
					Log("Showing disabled widget...");
					mUIChanged = true;
				}
			}
		}
	}
	
	/**
	 * Reads the type from MSEnvironment. A value matching none of the three constants is still
	 * stored, and the image is left as it was. Pushes at once, whatever mUIChanged says.
	 */
	public void RefreshRepeat(){
		int repeatType = MSEnvironment.GetRepeatType();
		
		if(mShowingRepeatType != repeatType){
			if(repeatType == AudioPlayer.REPEAT_ONCE){
				SetRepeatImage(R.drawable.wg_replay_n);
			}else if(repeatType == AudioPlayer.REPEAT_LOOP){
				SetRepeatImage(R.drawable.wg_replay_on);
			}else if(repeatType == AudioPlayer.REPEAT_ONE_SONG){
				SetRepeatImage(R.drawable.wg_replay_one_on);
			}
			mShowingRepeatType = repeatType;
			
			mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			
			Log("Refreshed Repeat Image!");
		}
	}

	/**
	 * Same as above with the type passed in; the constructor calls it with -1.
	 */
	public void RefreshRepeat(int repeatType){
		if(mShowingRepeatType != repeatType){
			if(repeatType == AudioPlayer.REPEAT_ONCE){
				SetRepeatImage(R.drawable.wg_replay_n);
			}else if(repeatType == AudioPlayer.REPEAT_LOOP){
				SetRepeatImage(R.drawable.wg_replay_on);
			}else if(repeatType == AudioPlayer.REPEAT_ONE_SONG){
				SetRepeatImage(R.drawable.wg_replay_one_on);
			}
			mShowingRepeatType = repeatType;
			
			mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			
			Log("Refreshed Repeat Image!");
		}
	}
	
	/**
	 * Pushes at once, whatever mUIChanged says. A type matching neither constant is stored without
	 * changing any image.
	 */
	public void RefreshShuffle(){
		int playType = MSEnvironment.GetPlayType();
		
		if(mShowingShuffleType != playType){
			// This runs on the timer thread: the album screen's view is changed on its own thread.
			if(playType == AudioPlayer.PLAY_SEQUENTIAL){
				if(Global.mShuffleIconAlbum != null){
					Global.mShuffleIconAlbum.post(new Runnable(){
						@Override
						public void run() {
							Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle);
						}
					});
				}
				SetShuffleImage(R.drawable.wg_shuffle_n);
			}else if(playType == AudioPlayer.PLAY_SHUFFLE){
				if(Global.mShuffleIconAlbum != null){
					Global.mShuffleIconAlbum.post(new Runnable(){
						@Override
						public void run() {
							Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle_on);
						}
					});
				}
				SetShuffleImage(R.drawable.wg_shuffle_on);
			}
			
			mShowingShuffleType = playType;
			
			mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			Log("Refreshed Shuffle Image!");
		}
	}
	
	/**
	 * Unlike the no-argument version, changes Global.mShuffleIconAlbum directly on the calling
	 * thread instead of posting to it.
	 */
	public void RefreshShuffle(int playType){
		
		if(mShowingShuffleType != playType){
			if(playType == AudioPlayer.PLAY_SEQUENTIAL){
				if(Global.mShuffleIconAlbum != null){
					Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle);
				}
				SetShuffleImage(R.drawable.wg_shuffle_n);
			}else if(playType == AudioPlayer.PLAY_SHUFFLE){
				if(Global.mShuffleIconAlbum != null){
					Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle_on);
				}
				SetShuffleImage(R.drawable.wg_shuffle_on);
			}
			
			mShowingShuffleType = playType;
			
			mAppWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			Log("Refreshed Shuffle Image!");
		}
	}
	
	/**
	 * With remake false, existing views are reused. Click intents are bound again every time,
	 * because fresh views come without them.
	 */
	public void InitializeWidget(boolean remake){
		
		Log("InitializeWidget(remake:"+remake+")");
		
		if(mRemoteViews == null || remake == true){
			mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widgetmain);
		}
		
		Intent backIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_BACK");
		backIntent.putExtra("WIDGET_ID", mWidgetId);
		// Each action string makes a separate PendingIntent despite the shared request code 0.
		// FLAG_UPDATE_CURRENT replaces the extras, so the WIDGET_ID from the latest call is the
		// one delivered.
		PendingIntent backPendingIntent = PendingIntent.getBroadcast(mContext, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_backview, backPendingIntent);
		
		Intent playIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_PLAY");
		playIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(mContext, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_playview, playPendingIntent);
		
		Intent pauseIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_PAUSE");
		pauseIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(mContext, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_pauseview, pausePendingIntent);
		
		Intent forwardIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_NEXT");
		forwardIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent forwardPendingIntent = PendingIntent.getBroadcast(mContext, 0, forwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_nextview, forwardPendingIntent);
		
		Intent repeatIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_REPEAT");
		repeatIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(mContext, 0, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_repeatview, repeatPendingIntent);
		
		Intent shuffleIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_SHUFFLE");
		shuffleIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent shufflePendingIntent = PendingIntent.getBroadcast(mContext, 0, shuffleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_shuffleview, shufflePendingIntent);
		
		Intent albumIntent = new Intent("dalmelio.MusicShare.MusicShareWidgetProvider.WIDGET_ACTION_ALBUM");
		albumIntent.putExtra("WIDGET_ID", mWidgetId);
		PendingIntent albumPendingIntent = PendingIntent.getBroadcast(mContext, 0, albumIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.widget_albumview, albumPendingIntent);
		
		// Only ever hidden here; while disabled, the block view keeps the visibility it already
		// has.
		if(mShowingDisabled != true){
			mRemoteViews.setViewVisibility(R.id.widget_blockview, View.GONE);
		}
	}
}
