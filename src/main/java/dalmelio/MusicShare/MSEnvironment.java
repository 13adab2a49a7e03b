/*
 * Stores the player's settings in the private SharedPreferences file "MS_PLAYER" through static
 * setters and getters. SetContext must run before anything else. Without a context, setters only
 * log; most getters catch the failure and return a default, but GetCoverMode and GetShareDecline
 * do not. Play type, repeat type and the share-decline flag are also cached in static fields, so
 * after a setter runs its getter answers from memory instead of the file.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.content.Context;
import android.content.SharedPreferences;

import dalmelio.MusicShare.Utility.DBG;

public class MSEnvironment {
	private static Context mContext = null;
	/**
	 * -1 means nothing is cached yet; only a negative value makes GetPlayType read the file.
	 */
	private static int mPlayType = -1;
	private static int mRepeatType = -1;
	/**
	 * Set by SetContext once mShareDecline is loaded; from then on GetShareDecline returns the
	 * cached value.
	 */
	private static boolean mInitShareDecline = false;
	private static boolean mShareDecline = false;
	
	public static void Log(String log)
	{
		DBG.Log("[MSEnvironment] " + log);
	}
	
	public static void SetContext(Context context)
	{
		if(context == null)
		{
			Log("Null context");
		}
		else
		{
			mContext = context;
			// The order matters: GetShareDecline reads the file only while mInitShareDecline is
			// still false. Setting the flag afterwards makes every later read, including a second
			// SetContext, use the cache.
			mShareDecline = GetShareDecline();
			mInitShareDecline = true;
		}
	}
	
	/**
	 * Reads the stored count (0 if absent), adds one and commits it synchronously. The first call
	 * after installation returns 1; without a context it returns -1 and stores nothing.
	 */
	public static int PlusCount()
	{
		int ExecuteCount = -1;
		
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			ExecuteCount = pref.getInt("EXECUTE_COUNT", 0);
			SharedPreferences.Editor edit = pref.edit();
			ExecuteCount ++;
			edit.putInt("EXECUTE_COUNT", ExecuteCount);
			edit.commit();
		}
		return ExecuteCount;
	}
	
	public static void SetLanguage(int nLanguage)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("LANGUAGE", nLanguage);
			edit.commit();
			Log("SetLanguage: "+nLanguage);
		}
	}
	
	/**
	 * Returns -1 when no language was ever stored and 0 when the read throws, for example when no
	 * context is set. Callers can therefore treat only a negative value as "not chosen yet".
	 */
	public static int GetLanguage()
	{
		int nVal = 0;
		try
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			if(pref != null)
			{
				nVal = pref.getInt("LANGUAGE", -1);
				Log("GetLanguage: "+nVal);
			}
		}
		catch(Exception e)
		{
			Log("Exception from GetLanguage: "+e.getMessage());
		}
		return nVal;
	}
	
	public static void SetUpdatedDate(String strVal)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("UPDATED_DATE", strVal);
			edit.commit();
			Log("SetUpdatedDate: "+strVal);
		}
	}
	
	/**
	 * "Unknown" is returned both for a missing key and when the read throws.
	 */
	public static String GetUpdatedDate()
	{
		String strVal = "Unknown";
		try
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			if(pref != null)
			{
				strVal = pref.getString("UPDATED_DATE", "Unknown");
				Log("GetUpdatedDate: "+strVal);
			}
		}
		catch(Exception e)
		{
			Log("Exception from GetUpdatedDate: "+e.getMessage());
		}
		
		return strVal;
	}
	
	/**
	 * Updates the cache as well as the file; values other than the two known types are stored but
	 * not logged.
	 */
	public static void SetPlayType(int nVal)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			
			mPlayType = nVal;
			edit.putInt("PLAY_TYPE", nVal);
			edit.commit();
			switch(nVal)
			{
			case AudioPlayer.PLAY_SHUFFLE:
				Log("SetPlayType: PLAY_SHUFFLE");
				break;
			case AudioPlayer.PLAY_SEQUENTIAL:
				Log("SetPlayType: PLAY_SEQUENTIAL");
				break;
			}
		}
	}
	
	/**
	 * A non-negative cached value is returned as is; otherwise the file is read without filling
	 * the cache. A missing key gives PLAY_SHUFFLE, a null preferences object stores and returns
	 * PLAY_SEQUENTIAL, and a thrown read returns PLAY_SEQUENTIAL.
	 */
	public static int GetPlayType()
	{
		int nVal = AudioPlayer.PLAY_SEQUENTIAL;
		if(mPlayType >= 0)
		{
			nVal = mPlayType;
		}
		else
		{
			try
			{
				SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
				if(pref == null)
				{
					SetPlayType(AudioPlayer.PLAY_SEQUENTIAL);
					nVal = AudioPlayer.PLAY_SEQUENTIAL;
				}
				else
				{
					nVal = pref.getInt("PLAY_TYPE", AudioPlayer.PLAY_SHUFFLE);
					switch(nVal)
					{
					case AudioPlayer.PLAY_SHUFFLE:
						Log("GetPlayType: PLAY_SHUFFLE");
						break;
					case AudioPlayer.PLAY_SEQUENTIAL:
						Log("GetPlayType: PLAY_SEQUENTIAL");
						break;
					}
				}
			}
			catch(Exception e)
			{
				Log("Exception from GetPlayType: "+e.getMessage());
			}
		}
		
		
		return nVal;
	}
	
	
	
	public static void SetRepeatType(int nVal)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("REPEAT_TYPE", nVal);
			mRepeatType = nVal;
			edit.commit();
			switch(nVal)
			{
			case AudioPlayer.REPEAT_LOOP:
				Log("SetRepeatType: REPEAT_LOOP");
				break;
			case AudioPlayer.REPEAT_ONCE:
				Log("SetRepeatType: REPEAT_ONCE");
				break;
			}
		}
	}
	
	/**
	 * Mirrors GetPlayType: cached value first, then the file without filling the cache. A missing
	 * key gives REPEAT_LOOP, null preferences store and return REPEAT_ONCE, and a thrown read
	 * returns REPEAT_LOOP.
	 */
	public static int GetRepeatType()
	{
		int nVal = AudioPlayer.REPEAT_LOOP;
		if(mRepeatType >= 0)
		{
			nVal = mRepeatType;
		}
		else
		{
			try
			{
				SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
				if(pref == null)
				{
					SetRepeatType(AudioPlayer.REPEAT_ONCE);
					nVal = AudioPlayer.REPEAT_ONCE;
				}
				else
				{
					nVal = pref.getInt("REPEAT_TYPE", AudioPlayer.REPEAT_LOOP);
					switch(nVal)
					{
					case AudioPlayer.REPEAT_LOOP:
						Log("GetRepeatType: REPEAT_LOOP");
						break;
					case AudioPlayer.REPEAT_ONCE:
						Log("GetRepeatType: REPEAT_ONCE");
						break;
					}
				}
			}
			catch(Exception e)
			{
				Log("Exception from GetRepeatType: "+e.getMessage());
			}
		}
		
		return nVal;
	}
	
	/**
	 * Cover mode is only persisted, not cached, so each GetCoverMode reads the file.
	 */
	public static void SetCoverMode(int nMode)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("COVER_TYPE", nMode);
			edit.commit();
			switch(nMode)
			{
			case 1://Off
				Log("SetCoverMode: 1");
				break;
			case 2://On Listyle
				Log("SetCoverMode: 2");
				break;
			case 3://On Thmbnail view
				Log("SetCoverMode: 3");
				break;
			}
		}
	}
	
	/**
	 * Has no null-context check and no catch, so calling it before SetContext throws; a missing
	 * key gives 1.
	 */
	public static int GetCoverMode()
	{
		int nMode = 1;		
		SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
		nMode = pref.getInt("COVER_TYPE", 1);
		switch(nMode)
		{
		case 1://Off
			Log("GetCoverMode: 1");
			break;
		case 2://On Listyle
			Log("GetCoverMode: 2");
			break;
		case 3://On Thmbnail view
			Log("GetCoverMode: 3");
			break;
		}
		
		return nMode;
	}
	
	/**
	 * Commits first and then updates the cache, so GetShareDecline returns the new value even
	 * after initialisation.
	 */
	public static void SetShareDecline(boolean isDecline)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("SHARE_DECLINE", isDecline);
			edit.commit();
			mShareDecline = isDecline;
		}
	}
	
	/**
	 * Reads the file only until SetContext has marked the value as loaded; it does not set that
	 * flag itself. It needs a context and does not catch failures.
	 */
	public static boolean GetShareDecline()
	{
		if(mInitShareDecline == false)
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			if(pref == null)
			{
				return false;
			}
			else
			{
				mShareDecline = pref.getBoolean("SHARE_DECLINE", false);
			}
		}
		return mShareDecline;
	}
	
	public static void SetShareNickName(String sNick)
	{
		if(mContext == null)
		{
			Log("Null context");
		}
		else
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("NICK_NAME", sNick);
			edit.commit();
		}
	}
	
	/**
	 * Returns an empty string when no nickname is stored, when preferences are null or when the
	 * read throws.
	 */
	public static String GetShareNickName()
	{
		String sNick = "";
		try
		{
			SharedPreferences pref = mContext.getSharedPreferences("MS_PLAYER", Context.MODE_PRIVATE);
			if(pref == null)
			{
				sNick = "";
			}
			else
			{
				sNick = pref.getString("NICK_NAME", "");
			}
		}
		catch(Exception e)
		{
			Log("Exception from GetPlayType: "+e.getMessage());
		}
		return sNick;
	}
}
