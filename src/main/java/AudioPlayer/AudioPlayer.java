/*
 * Plays a playlist of MusicItem entries through one Android MediaPlayer, loading each local item
 * through a file descriptor and streaming each web item over HTTP from its source address on port
 * 9998. Playlist setup, the skip methods and the completion callback each choose an index, set
 * mCurrentItem and then call SetFile or SetWebFile, which reset the player and prepare it
 * asynchronously. onPrepared starts playback only if the caller asked for it. In shuffle mode a
 * RandomPot holds the indices not yet played this round, and mPlayedList keeps the shuffle picks
 * so PlayBack can step back through them. Play type and repeat mode are read from MSEnvironment at
 * every completion or skip.
 */
package AudioPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.MSEnvironment;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;

public class AudioPlayer {

	/**
	 * Play type values, compared with MSEnvironment.GetPlayType() in PlayNext, PlayBack and the
	 * completion callback.
	 */
	public static final int PLAY_SEQUENTIAL = 1;
	public static final int PLAY_SHUFFLE = 0;

	/**
	 * Repeat modes, compared with MSEnvironment.GetRepeatType() when a song completes; REPEAT_LOOP
	 * has no branch of its own, so it falls through to PlayNext.
	 */
	public static final int REPEAT_ONCE = 1;
	public static final int REPEAT_LOOP = 0;

	public static final int REPEAT_ONE_SONG = 2;
	
	// PLAYER VARS
	private MediaPlayer mPlayer = null;
	private MediaPlayerListener mErrorListener = null;
	private Context mContext = null;
	private boolean mIsWebFile = false;
	/**
	 * Reset by a successful prepare, by Stop and by ResetPlayer, so only failures in a row add up.
	 */
	private int mInternalErrorCount = 0;
	/**
	 * Set when a web stream is stopped; Play then loads the stream again instead of calling
	 * start().
	 */
	private boolean mStopFlag = true;
	/**
	 * Copied from the caller's startIfReady just before prepareAsync and read later in onPrepared.
	 */
	private boolean mStartIfReady = true;
	private boolean mIsReady = false;
	/**
	 * Kept by this class rather than asked of MediaPlayer; IsPlaying returns it.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Last web URL loaded; Play reuses it to reload a stopped stream.
	 */
	private String mUri = null;
	
	// LIST VARS
	private int mThemePlayListMode = -1;
	private Object mThemePlayListParam = null;
	
	private ArrayList<MusicItem> mPlayList = null;
	/**
	 * Position of mCurrentItem in mPlayList, or -1 when there is no list.
	 */
	private int mCurrentPlayIndex = -1;
	private MusicItem mCurrentItem = null;
	/**
	 * Indices left in the current shuffle round; null until the first SetPlayList, so list methods
	 * need that call first.
	 */
	private RandomPot mRandomPot = null;
	/**
	 * Shuffle history with the newest pick last; cleared whenever the list changes because its
	 * indices would be stale.
	 */
	private ArrayList<Integer> mPlayedList = null;

	/**
	 * Buffering percent reported for web streams; local files leave it at 0.
	 */
	private int mDownPercent = 0;
	
	
	private AudioPlayer()
	{
	}
	
	public AudioPlayer(Context cxt)
	{
		// Runs before mContext is set, which is fine because InitializePlayer never reads the
		// context.
		InitializePlayer();

		mContext = cxt;
		mPlayedList = new ArrayList<Integer>(0);

		mInternalErrorCount = 0;
	}

	private static void Log(String msg)
	{
		DBG.Log("[AudioPlayer] " + msg);
	}

	public void SetErrorListener(MediaPlayerListener errorListener)
	{
		mErrorListener = errorListener;
	}
	
	/**
	 * Stop comes before reset() so mIsPlaying and the notification are cleared; reset() returns
	 * MediaPlayer to idle so a new data source can be set.
	 */
	private void ResetPlayer()
	{
		if (mPlayer != null)
		{
			Stop();
			mPlayer.reset();
		}
		
		mInternalErrorCount = 0;
	}
	
	/**
	 * Releases any earlier player and builds a new one with all listeners attached; SetWebFile
	 * calls this for every stream, so each web item gets a fresh MediaPlayer with no buffering
	 * listener yet.
	 */
	public void InitializePlayer()
	{
		if (mPlayer != null)
		{
			ResetPlayer();
			mPlayer.release();
			mPlayer = null;
		}
		mInternalErrorCount = 0;

        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1f, 1f);
        mPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mInternalErrorCount = 0;
				mIsReady = true;
				if (mp != null)
				{
					mDownPercent = 0;
					// When startIfReady was false the prepared player waits for Play or Resume.
					if (mStartIfReady)
					{
						mp.start();
						mIsPlaying = true;
						Global.SetNotify();
					}
					else
					{
						if (mCurrentItem != null)
						{
							if (mCurrentItem.mIsWebFile)
							{
								Log("Player is ready! Web File: " + mCurrentItem.mFilePath);
							}
							else
							{
								Log("Player is ready! Local File: " + mCurrentItem.mFilePath);
							}
						}
					}
				}
				else
				{
					Log("Player is null!");
				}
			}
		});
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log("onCompletion!");
				// With a three-song list in sequential REPEAT_ONCE, finishing index 2 stops and
				// finishing index 1 moves on to 2. For REPEAT_ONE_SONG, Stop rewinds a local file
				// to 0 or flags a web stream for reload, so Play restarts the same song.
				int type = MSEnvironment.GetPlayType();
				int repeatType = MSEnvironment.GetRepeatType();
				if (type == PLAY_SEQUENTIAL)
				{
					if (repeatType == REPEAT_ONCE && mCurrentPlayIndex == mPlayList.size() - 1)
					{
						Log("Play finished!");
						Stop();
					}
					else if (repeatType == REPEAT_ONE_SONG)
					{
						Stop();
						Play();
					}
					else
					{
						PlayNext();
					}
				}
				else if (type == PLAY_SHUFFLE)
				{
					if (repeatType == REPEAT_ONCE && mRandomPot.GetRemainCount() == 0)
					{
						Log("Play finished!");
						Stop();
					}
					else if (repeatType == REPEAT_ONE_SONG)
					{
						Stop();
						Play();
					}
					else
					{
						PlayNext();
					}
				}
			}
		});
        mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The what code goes to the external listener on every error, before the skip
				// check below.
				mInternalErrorCount++;
				mIsReady = false;
				switch (what)
				{
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log("MediaPlayer error: MEDIA_ERROR_SERVER_DIED");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log("MediaPlayer error: MEDIA_ERROR_UNKNOWN");
					break;
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					Log("MediaPlayer error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				default:
					Log("MediaPlayer error: MEDIA_ERROR_UNKNOWN");
					break;
				}
				
				if (mErrorListener != null)
					mErrorListener.OnMediaPlayerError(what);
				
				if (mInternalErrorCount >= 7)	// Error 7번 연속 발생시 후속곡 재생 시도
					PlayNext();
				
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
	}
	
	public void SetVolume(float value)
	{
		// Sets the system music stream index, not this player's own volume; the fraction is
		// dropped, so 7.9 sets 7.
		Global.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)value, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public void SetPlayList(ArrayList<MusicItem> sourceList, int currentIndex)
	{
		SetPlayList(sourceList, currentIndex, true);
	}
	
	public void Play(int listIndex)
	{
		// Index and item are updated even when a local file is missing and nothing was loaded; the
		// shuffle pot and history are left untouched.
		Stop();

		if (mPlayList != null)
		{
			MusicItem item = mPlayList.get(listIndex);

			String filePath = null;
			if (!item.mIsWebFile)
			{
				filePath = item.mFilePath;

				if (IOUtility.IsFileExist(filePath))
					SetFile(filePath, true);
			}
			else
			{
				String uri = "http://" + item.mSourceIP + ":9998/" + item.mId;
				SetWebFile(uri, true);
			}
			mCurrentItem = item;
			mCurrentPlayIndex = listIndex;
		}
	}
	
	private int GetNextRandomIndex()
	{
		// On an empty pot this writes -1 into mCurrentPlayIndex, which is why PlayNext saves the
		// old index first.
		mCurrentPlayIndex = mRandomPot.Select();
		if (mCurrentPlayIndex >= 0)
			mPlayedList.add(mCurrentPlayIndex);
		
		return mCurrentPlayIndex;
	}
	
	private int GetNextRandomIndex(int position)
	{
		mCurrentPlayIndex = mRandomPot.Select(position);
		if (mCurrentPlayIndex >= 0)
			mPlayedList.add(mCurrentPlayIndex);
		
		return mCurrentPlayIndex;
	}
	
	/**
	 * The items are copied into a new list, so later changes to sourceList do not reach it.
	 * sourceList must be non-empty and currentIndex in range, since the chosen index is passed
	 * straight to get().
	 */
	public void SetPlayList(ArrayList<MusicItem> sourceList, int currentIndex, boolean startIfReady)
	{
		ResetPlayer();
		mPlayer.setOnBufferingUpdateListener(null);
		
		mPlayList = new ArrayList<MusicItem>(0);
		if (sourceList != null)
		{
			Iterator<MusicItem> iter = sourceList.iterator();
			MusicItem tempItem;
			while (iter.hasNext() == true)
			{
				tempItem = iter.next();
				mPlayList.add(tempItem);
			}
			
			// In a fresh pot each position holds its own value, so Select(currentIndex) removes
			// exactly that index: with 5 songs and index 3 the pot becomes {0,1,2,4}.
			mRandomPot = new RandomPot(0, sourceList.size());
			mPlayedList.clear();
			mCurrentPlayIndex = currentIndex;

			MusicItem item = mPlayList.get(GetNextRandomIndex(mCurrentPlayIndex));
			mCurrentItem = item;
			if (item.mIsWebFile == true)
			{
				String uri = "http://" + item.mSourceIP + ":9998/" + item.mId;
				SetWebFile(uri, startIfReady);
			}
			else
			{
				SetFile(item.mFilePath, startIfReady);
			}
			
			// Cleared here so a plain SetPlayList drops any old mode; SetPlayListWithMode sets it
			// again afterwards.
			mThemePlayListMode = -1;
			mThemePlayListParam = null;
			
			mDownPercent = 0;
			
			return;
		}
		else
		{
			mCurrentItem = null;
			mCurrentPlayIndex = -1;
		}
	}
	
	public void SetPlayListWithMode(ArrayList<MusicItem> sourceList, int currentIndex, int mode, Object extra)
	{
		SetPlayList(sourceList, currentIndex);
		
		// Must come after SetPlayList, which resets both fields to -1 and null.
		mThemePlayListMode = mode;
		mThemePlayListParam = extra;
	}
	
	public void SetPlayListWithMode(ArrayList<MusicItem> sourceList, int currentIndex, int mode, Object extra, boolean startIfReady)
	{
		SetPlayList(sourceList, currentIndex, startIfReady);
		
		mThemePlayListMode = mode;
		mThemePlayListParam = extra;
	}

	/**
	 * Leaves mRandomPot and mPlayedList as they were; a new SetPlayList rebuilds them.
	 */
	public void Clear()
	{
		ResetPlayer();

		mThemePlayListMode = -1;
		mThemePlayListParam = null;

		mPlayList = null;
		mCurrentItem = null;
		mCurrentPlayIndex = -1;
	}
	
	public int GetPlayListMode()
	{
		return mThemePlayListMode;
	}
	
	public Object GetPlayListParam()
	{
		return mThemePlayListParam;
	}
	
	public ArrayList<MusicItem> GetPlayList()
	{
		return mPlayList;
	}
	
	/**
	 * Removes only the first item with a matching mId, then tells the pot about that item's
	 * position so the indices above it shift down in step with the list.
	 */
	public void RemoveSong(int targetId)
	{
		int idx = 0;
		MusicItem item = null;
		Iterator<MusicItem> iter = mPlayList.iterator();
		while (iter.hasNext())
		{
			item = iter.next();
			if (item.mId == targetId)
			{
				iter.remove();
				if (mRandomPot.GetRemainCount() > 0)
				{
					// For example, a pot of {1,3,4} and a removed position of 3 becomes {1,3}.
					mRandomPot.Remove(idx);
					Log("Deleted a song from current play list: " +
							item.mTitle);
				}
				break;
			}
			idx++;
		}
		
		mPlayedList.clear();
		mPlayedList = new ArrayList<Integer>(0);
		
		// Finds the playing item again by reference; if that item was the one removed,
		// mCurrentPlayIndex stays as it was.
		RefreshCurrentIndex();
	}
	
	public void RemoveServerSource(String targetAddr)
	{
		Log("RemoveServerSource called: " + targetAddr);
	
		if (targetAddr == null)
			return;
		
		int itemCount = 0;
		MusicItem item = null;
		Iterator<MusicItem> iter = mPlayList.iterator();
		while (iter.hasNext())
		{
			item = iter.next();
			if (item.mIsWebFile)
			{
				if (targetAddr.compareTo(item.mSourceIP) == 0)
				{
					iter.remove();
					itemCount++;
				}
			}
		}
		
		// Removing several items would shift indices unevenly, so the pot is rebuilt with every
		// index and the shuffle round starts over.
		mRandomPot = new RandomPot(0, mPlayList.size());
		mPlayedList.clear();
		mPlayedList = new ArrayList<Integer>(0);
		
		Log("Removed server sources: " + Integer.toString(itemCount));
		
		RefreshCurrentIndex();
	}
	
	public void AddSong(MusicItem item)
	{
		if (item != null)
		{
			// The new index is the old size, added before the item, so the new song can be drawn
			// in the current shuffle round.
			mRandomPot.Add(mPlayList.size());
			mPlayList.add(item);
		}

		mPlayedList.clear();
		mPlayedList = new ArrayList<Integer>(0);
		
		RefreshCurrentIndex();
	}
	
	/**
	 * Compares by reference, not by mId; if the item is not found the index is left unchanged.
	 */
	private void RefreshCurrentIndex()
	{
		int idx = 0;
		MusicItem item = null;
		Iterator<MusicItem> iter = mPlayList.iterator();
		while (iter.hasNext())
		{
			item = iter.next();
			if (item == mCurrentItem)
			{
				mCurrentPlayIndex = idx;
				break;
			}
			idx++;
		}
	}
	
	public void PlayNext()
	{
		int type = MSEnvironment.GetPlayType();
		try
		{
			if (type == PLAY_SEQUENTIAL)
			{
				// Wraps past the end: with 4 songs, index 3 moves to 0.
				mCurrentPlayIndex = (++mCurrentPlayIndex) % mPlayList.size();
				mCurrentItem = mPlayList.get(mCurrentPlayIndex);
				
				if (mCurrentItem.mIsWebFile == false)
				{
					SetFile(mCurrentItem.mFilePath, true);
				}
				else
				{
					String uri = "http://" + mCurrentItem.mSourceIP + ":9998/" + mCurrentItem.mId;
					SetWebFile(uri, true);
				}
			}
			else if (type == PLAY_SHUFFLE)
			{
				// Kept because an empty pot makes GetNextRandomIndex overwrite mCurrentPlayIndex
				// with -1.
				int oldIdx = mCurrentPlayIndex;
				int nextIdx = GetNextRandomIndex();
				if (nextIdx < 0)
				{
					// Every song in this shuffle round has been played. Refill the pool and take
					// out the song that just finished so the new round does not start with it,
					// unless it is the only song. Positions equal values in a fresh pot.
					mRandomPot = new RandomPot(0, mPlayList.size());
					if (mPlayList.size() > 1)
						mRandomPot.Select(oldIdx);

					mCurrentItem = mPlayList.get(GetNextRandomIndex());
					if (mCurrentItem.mIsWebFile == false)
					{
						SetFile(mCurrentItem.mFilePath, true);
					}
					else
					{
						String uri = "http://" + mCurrentItem.mSourceIP + ":9998/" + mCurrentItem.mId;
						SetWebFile(uri, true);
					}
				}
				else
				{
					mCurrentItem = mPlayList.get(nextIdx);
					if (mCurrentItem.mIsWebFile == false)
					{
						SetFile(mPlayList.get(nextIdx).mFilePath, true);
					}
					else
					{
						String uri = "http://" + mCurrentItem.mSourceIP + ":9998/" + mCurrentItem.mId;
						SetWebFile(uri, true);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log("Exception from PlayNext: " + e.getMessage());
		}
	}
	
	public void PlayBack()
	{
		int type = MSEnvironment.GetPlayType();
		
		try
		{
			if (type == PLAY_SEQUENTIAL)
			{
				// Wraps past the start: index 0 moves to the last song.
				if (mCurrentPlayIndex == 0)
					mCurrentPlayIndex = mPlayList.size() - 1;
				else
					mCurrentPlayIndex--;
				
				mCurrentItem = mPlayList.get(mCurrentPlayIndex);
				
				if (mCurrentItem.mIsWebFile == false)
				{
					SetFile(mCurrentItem.mFilePath, true);
				}
				else
				{
					String uri = "http://" + mCurrentItem.mSourceIP + ":9998/" + mCurrentItem.mId;
					SetWebFile(uri, true);
				}
			}
			else if (type == PLAY_SHUFFLE)
			{
				// With one song there is nothing to go back to, so it restarts.
				if (mPlayList.size() == 1)
				{
					Stop();
					Play();
				}
				else
				{
					// Drop the current track from the history, so the last entry that remains is
					// the previous track. Adding or removing a song leaves the history empty.
					if (mPlayedList.size() > 0)
						mPlayedList.remove(mPlayedList.size() - 1);
					
					// With no history left, all indices except the current one are placed in
					// random order; for 4 songs at index 2 that is some order of {0,1,3}, and the
					// last entry is played.
					if (mPlayedList.size() == 0)
					{
						int temp = 0;
						RandomPot rPot = new RandomPot(0, mPlayList.size());
						
						do
						{
							temp = rPot.Select();
							if ((temp != mCurrentPlayIndex) && (temp >= 0))
							{
								mPlayedList.add(temp);
								Log("added: " + Integer.toString(temp));
							}
						} while (temp >= 0);
					}
					
					// The chosen index stays in the history, so the next PlayBack removes it first
					// and moves one step further back; the pot is not refilled.
					mCurrentPlayIndex = mPlayedList.get(mPlayedList.size() - 1);
					mCurrentItem = mPlayList.get(mCurrentPlayIndex);
					if (mCurrentItem.mIsWebFile == false)
					{
						SetFile(mCurrentItem.mFilePath, true);
					}
					else
					{
						String uri = "http://" + mCurrentItem.mSourceIP + ":9998/" + mCurrentItem.mId;
						SetWebFile(uri, true);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log("Exception from PlayForward: " + e.getMessage());
		}
	}
	
	public MusicItem GetCurrentSong()
	{
		return mCurrentItem;
	}
	
	public int GetCurrentIndex()
	{
		return mCurrentPlayIndex;
	}
	
	/**
	 * mRandomPot must already exist, because its status is logged before loading.
	 */
	private void SetFile(String filePath, boolean startIfReady)
	{
		if ((mPlayer != null) && (mContext != null))
		{
			FileInputStream inStream = null;
			File file;
			FileDescriptor fd;
			
			ResetPlayer();
			mInternalErrorCount = 0;
			mIsReady = false;

			mRandomPot.StatusLog();
			Log("Current Index: " + GetCurrentIndex());

			String tempStr = "";
			Iterator<Integer> iter = mPlayedList.iterator();
			while (iter.hasNext())
				tempStr += iter.next() + " ";
			Log("mPlayedList: " + tempStr);
			
			try
			{
				if (mPlayer.isPlaying())
				{
					mPlayer.stop();
				}
				
				// A missing file returns after the reset, leaving the player idle with no source
				// and sending no broadcast.
				if (IOUtility.IsFileExist(filePath) == false)
					return;
				
				file = new File(filePath);
				inStream = new FileInputStream(file);
				fd = inStream.getFD();
				
				ResetPlayer();
				
				mPlayer.setOnBufferingUpdateListener(null);
				
				mPlayer.setDataSource(fd);
				// The descriptor can be closed once setDataSource returns, since MediaPlayer no
				// longer depends on the caller's copy.
				inStream.close();
				
				mStartIfReady = startIfReady;
				mPlayer.prepareAsync();
				mIsWebFile = false;
				mDownPercent = 0;
				
				NotifyChanged();
			}
			catch (Exception e)
			{
				Log("Exception from MediaPlayer.setDataSource: " + e.getMessage());
				try
				{
					if (inStream != null)
						inStream.close();
				}
				catch (Exception closeError)
				{
				}
				return;
			}
		}
	}
	
	public void SetWebFile(String filePath, boolean startIfReady)
	{
		Log("Web File URL: " + filePath);
		if ((mPlayer != null) && (mContext != null) && (filePath != null))
		{
			// Recreates the player rather than resetting it, and the buffering listener is
			// attached to the new instance.
			InitializePlayer();

			mInternalErrorCount = 0;
			mIsReady = false;
			mUri = filePath;

			try
			{
				mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
					
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						mDownPercent = percent;
					}
				});
				mPlayer.setDataSource(mContext, Uri.parse(mUri));
				mStartIfReady = startIfReady;
				mPlayer.prepareAsync();
				mIsWebFile = true;
				// Cleared so Play treats the newly loaded stream as startable and does not reload
				// it again.
				mStopFlag = false;
				
				NotifyChanged();
			}
			catch (Exception e)
			{
				Log("Exception from MediaPlayer.setDataSource: " + e.getMessage());
				return;
			}
		}
	}
	
	public void Play()
	{
		if (mPlayer != null)
		{
			try
			{
				// Does nothing when already playing. A local file after Stop is paused at 0, so
				// start() plays it from the beginning.
				if (mPlayer.isPlaying() == false)
				{
					if (mIsWebFile)
					{
						// A web stream is ended with stop(), which leaves MediaPlayer unable to
						// start() again until it is prepared. After Stop it must be loaded again,
						// and onPrepared starts it, while a paused stream or a local file can
						// start directly.
						if (mStopFlag == true)
						{
							SetWebFile(mUri, true);
							mStopFlag = false;
							return;
						}
						mPlayer.start();
						mIsPlaying = true;
						Global.SetNotify();
					}
					else
					{
						mPlayer.start();
						mIsPlaying = true;
						Global.SetNotify();
					}
				}
			}
			catch (Exception e)
			{
				Log("Exception from mPlayer.Play: " + e.getMessage());
				mIsPlaying = false;
			}
		}
	}
	
	/**
	 * Web streams use stop() and need a new prepare; local files are paused and rewound so they
	 * can start again without one.
	 */
	public void Stop()
	{
		try
		{
			if (mPlayer != null)
			{
				mInternalErrorCount = 0;
				if (mIsWebFile)
				{
					mStopFlag = true;
					if (this.mPlayer.isPlaying())
					{
						this.mPlayer.stop();
					}
				}
				else
				{
					if (this.mPlayer.isPlaying())
					{
						this.mPlayer.pause();
					}
					this.mPlayer.seekTo(0);
				}
				mIsPlaying = false;
				Global.ClearNotify();
			}
		}
		catch (Exception e)
		{
			Log("Exception from mPlayer.Stop: " + e.getMessage());
			mIsPlaying = false;
		}
	}

	/**
	 * Pause and Resume check no state beyond a non-null player and update mIsPlaying and the
	 * notification.
	 */
	public void Pause()
	{
		if (mPlayer != null)
		{
			mPlayer.pause();
			mIsPlaying = false;
			Global.ClearNotify();
		}
	}

	public void Resume()
	{
		if (mPlayer != null)
		{
			mPlayer.start();
			mIsPlaying = true;
			Global.SetNotify();
		}
	}
	
	public void SetPosition(int msec)
	{
		if (mPlayer != null)
			mPlayer.seekTo(msec);
	}
	
	public int GetPosition()
	{
		int result = 0;
		if (mPlayer != null)
		{
			int msec = mPlayer.getCurrentPosition();
			// Negative or zero positions are reported as 0; GetDuration applies the same clamp.
			result = (msec > 0) ? msec : 0;
		}
		return result;
	}
	
	public int GetDuration()
	{
		int result = 0;
		if (mPlayer != null)
		{
			int msec = mPlayer.getDuration();
			result = (msec > 0) ? msec : 0;
		}
		return result;
	}
	
	public int GetDownPercent()
	{
		return mDownPercent;
	}
	
	public boolean IsPlaying()
	{
		boolean result = false;
		if (mPlayer != null)
		{
			try
			{
				// Returns the cached flag, not MediaPlayer.isPlaying().
				result = mIsPlaying;
			}
			catch (Exception e) 
			{
				Log("Exception from mPlayer.isPlaying: " + e.getMessage());
			}
		}
		return result;
	}
	
	public boolean IsReady()
	{
		return mIsReady;
	}
	
	/**
	 * After this mPlayer is null, so the methods that check for null do nothing; mPlayedList is
	 * kept.
	 */
	public void Destroy()
	{
		mInternalErrorCount = 0;
		Stop();
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}

		if (mPlayList != null)
		{
			mPlayList.clear();
			mPlayList = null;
		}
		
		if (mRandomPot != null)
		{
			mRandomPot.Destroy();
			mRandomPot = null;
		}
	}
	
	public void NotifyChanged()
	{
        // The broadcast has no extras; receivers read the new song through GetCurrentSong.
        Intent i = new Intent();
        i.setAction("dalmelio.MusicShare.Broadcast.MediaFileChanged");
        mContext.sendBroadcast(i);
	}
	
	/**
	 * Receives the what code from MediaPlayer on every error.
	 */
	public interface MediaPlayerListener
	{
		void OnMediaPlayerError(int errorCode);
	}
}
