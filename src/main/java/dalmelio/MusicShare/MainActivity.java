/*
 * The launch activity fills the shared Global state, then hands over to ListActivity and finishes.
 * onCreate records the screen size and the forced-log flag and loads the settings through
 * MSEnvironment, choosing a language from the device locale on first run. If the SD card is not
 * ready, it only shows a dialog that closes the app. Otherwise it reads the package version and
 * install-file time and checks whether the sharing database exists. It creates the music DB, the
 * players and the audio manager once per process and derives a server nickname. It then installs
 * the global receivers and starts ListActivity.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import dalmelio.MusicShare.Control.DialogFactory;
import dalmelio.MusicShare.DBManager.MusicDB;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;
import dalmelio.MusicShare.Utility.Locale;
import dalmelio.MusicShare.Utility.NetUtility;
import dalmelio.MusicShare.Utility.StringUtility;

public class MainActivity extends BaseActivity {
    
	private static void Log(String log) 
	{
		DBG.Log("[MainActivity] "+log);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so Global always names the activity in front.
		Global.mCurrentActivity = Global.ACTIVITY_MAIN;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        
        // The sharing-list timestamp is reset to "0" on every create.
        Global.mSharingListTimestamp = "0";
        
        // An application context set earlier in the process is kept and not replaced.
        if(Global.mBaseContext == null)
        {
        	Global.mBaseContext = getApplicationContext();
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Global.SCREEN_WIDTH = dm.widthPixels;
        Global.SCREEN_HEIGHT = dm.heightPixels;
        
        // The mere presence of this file turns forced logging on; it is checked again on every
        // create.
        if(IOUtility.IsFileExist("/sdcard/musicshare_forced_log.txt"))
        {
        	Global.USE_FORCED_LOG = true;
        }
        else
        {
        	Global.USE_FORCED_LOG = false;
        }
        
        Global.mMessageList = new ArrayList<>(0);
        
        // The context must be set before any MSEnvironment read below. Reading and writing back
        // the play and repeat types fills MSEnvironment's cache and stores the default on first
        // run. For example, a missing PLAY_TYPE key reads as PLAY_SHUFFLE, which is then written
        // to the file.
        MSEnvironment.SetContext(this.getBaseContext());
        MSEnvironment.SetPlayType(MSEnvironment.GetPlayType());
        MSEnvironment.SetRepeatType(MSEnvironment.GetRepeatType());
        
        // Increments on every create, so the first launch after installation logs 1.
        Global.RUN_COUNT = MSEnvironment.PlusCount();
        Log("Total execution count since installation: "+ Global.RUN_COUNT);
        
        Locale.LOCALE_ID = MSEnvironment.GetLanguage();
        // A negative value means no language was stored yet; a read that threw returns 0 and skips
        // this choice. Only the device language code is compared, the first matching branch wins,
        // and any unmatched language falls back to English, which is stored so the choice
        // persists.
        if(Locale.LOCALE_ID < 0)
        {
        	String sCurLang = java.util.Locale.getDefault().getLanguage();
        	if(sCurLang.compareTo(java.util.Locale.KOREAN.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_KOREAN);
        		Locale.LOCALE_ID = Locale.LOCALE_KOREAN;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.ENGLISH.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_ENGLISH);
        		Locale.LOCALE_ID = Locale.LOCALE_ENGLISH;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.CANADA.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_ENGLISH);
        		Locale.LOCALE_ID = Locale.LOCALE_ENGLISH;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.JAPANESE.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_JAPANESE);
        		Locale.LOCALE_ID = Locale.LOCALE_JAPANESE;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.CHINESE.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_CHINESE_SIMPLIFIED);
        		Locale.LOCALE_ID = Locale.LOCALE_CHINESE_SIMPLIFIED;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.SIMPLIFIED_CHINESE.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_CHINESE_SIMPLIFIED);
        		Locale.LOCALE_ID = Locale.LOCALE_CHINESE_SIMPLIFIED;
        	}
        	else if(sCurLang.compareTo(java.util.Locale.TRADITIONAL_CHINESE.getLanguage()) == 0)
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_CHINESE_TRADITIONAL);
        		Locale.LOCALE_ID = Locale.LOCALE_CHINESE_TRADITIONAL;
        	}
        	else
        	{
        		MSEnvironment.SetLanguage(Locale.LOCALE_ENGLISH);
        		Locale.LOCALE_ID = Locale.LOCALE_ENGLISH;
        	}
        }
        
        // With no SD card, only this non-cancellable dialog is shown; its OK finishes the activity
        // and all setup below is skipped.
        if(IOUtility.IsSDCardReady() == false)
        {
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		
    		dialog.setTitle(Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID]);
    		dialog.setIcon(R.drawable.icon);
    		dialog.setCancelable(false);
    		dialog.setMessage(Locale.POPUP_SDCARD_EXCEPTION[Locale.LOCALE_ID]);
    		
    		dialog.setPositiveButton(Locale.TEXT_OK[Locale.LOCALE_ID],
    			new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    			
    		dialog.show();
        }
        else
        {
        	try
        	{
        		// Version and modification time are optional: any failure is only logged and
        		// startup continues.
        		PackageManager pm = getBaseContext().getPackageManager();
        		PackageInfo pi = pm.getPackageInfo(getBaseContext().getPackageName(), 0);
        	
        		if(pi != null)
        		{
        			Global.APP_VERSION = pi.versionName;
        		}
        		
            	if(pi != null)
            	{
            		ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), 0);
            		Global.APP_LAST_MODIFIED = new File(appInfo.sourceDir).lastModified();
            		Date modifiedDate = new Date(Global.APP_LAST_MODIFIED);
            		// Date.getYear counts from 1900 and getMonth is zero-based. Adding 19000000 to
            		// year*10000, (month+1)*100 and the day therefore yields a yyyyMMdd integer.
            		int UpdateDate = 19000000;
            		UpdateDate += (modifiedDate.getYear() * 10000); 
            		UpdateDate += (modifiedDate.getMonth() + 1) * 100; 
            		UpdateDate += modifiedDate.getDate(); 
            		Global.APP_LAST_MODIFIED_TEXT = StringUtility.GetUpdatedDateString(UpdateDate);
            	}
            }
        	catch(Exception e)
        	{
        		Log("Failed to fetch PackageInfo!");
        	}
        	
            // The sharing DB counts as existing only if "musicsharedb.dat" appears in the database
            // list, compared case-insensitively; an absent file or a null list marks the initial
            // state.
            String[] sDatabases = databaseList();
            if(sDatabases != null)
            {
            	boolean bExistSharingDB = false;
	            for(int i = 0 ; i < sDatabases.length ; i++)
	            {
	            	if(sDatabases[i].compareToIgnoreCase("musicsharedb.dat") == 0)
	            	{
	            		bExistSharingDB = true;
	            		break;
	            	}
	            }
	            if(bExistSharingDB == true)
	            {
	            	Global.mIsDBInitialState = false;
	            }
            	else
	            {
	            	Global.mIsDBInitialState = true;
	            }
            }
            else
            {
            	Global.mIsDBInitialState = true;
            }
            
            // Created and initialised once per process; it must exist before GetPhoneNumber is
            // called below.
            if(Global.mMusicDB == null)
            {
            	Global.mMusicDB = MusicDB.GetMusicDB(getBaseContext());
            	Global.mMusicDB.Initialize();
            	Log("Initialized mMusicDB");
            }
            
            // Set to 2 directly, without reading the stored COVER_TYPE setting.
            Global.mCoverMode = 2;
            
            Global.mModelString = Build.MODEL;
            Global.mPhoneNumber = Global.mMusicDB.GetPhoneNumber();
            // A null phone number becomes empty, so the length check below is safe.
            if(Global.mPhoneNumber == null)
            {
            	Global.mPhoneNumber = "";
            }
            Global.mServerNick = MSEnvironment.GetShareNickName();
            // With no stored nickname, the last four characters of a phone number longer than four
            // characters are used, e.g. "5551234" gives "1234". Shorter or empty numbers fall back
            // to the device model.
            if(Global.mServerNick == null || Global.mServerNick.length() == 0)
            {
            	String sPhoneNum = Global.mPhoneNumber;
            	int nPhoneLength = sPhoneNum.length();
            	if(nPhoneLength > 4)
            	{
            		Global.mServerNick = sPhoneNum.substring(sPhoneNum.length()-4, sPhoneNum.length());
            	}
            	else
            	{
            		Global.mServerNick = Global.mModelString;
            	}
            }
            
        	// The players and the audio manager are created only when absent, so a recreated
        	// activity reuses the existing objects.
        	if(Global.mPlayer == null)
        	{
        		Global.mPlayer = new AudioPlayer(getBaseContext());
        		Log("Initialized mPlayer");
        	}
        	
        	if(Global.mCreditPlayer == null)
        	{
        		Global.mCreditPlayer = new AudioPlayer(getBaseContext());
        		Log("Initialized mCreditPlayer");
        	}
        	
        	if(Global.mAudioManager == null)
        	{
        		Global.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        		Log("Initialized mAudioManager");
        	}
        	
        	// If either is missing, a dialog is shown whose OK and back actions both destroy the
        	// music DB and finish.
        	if(Global.mPlayer == null || Global.mAudioManager == null)
        	{
        		ShowDialog(DialogFactory.CreateOKDialog(this,
    				Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
    				Locale.PLAYER_INITIALIZATION_ERROR[Locale.LOCALE_ID], 
    				new DialogFactory.OnClickOKDialog() {
    					@Override
    					public void OnClickOK(DialogInterface dlg) {
    						Global.mMusicDB.Destroy();
    						finish();
    					}
    					@Override
    					public void OnClickBack(DialogInterface dlg) {
    						Global.mMusicDB.Destroy();
    						finish();
    					} }));
        	}
            
        	if(Global.mMyIPList == null)
        	{
        		Global.mMyIPList = NetUtility.GetIPAddressIntegers();
        	}
            
        	Global.InstallGlobalReceivers();
        	
    		// ListActivity opens without a transition animation, and finish() removes this
    		// activity from the back stack.
    		Intent listIntent = new Intent(this, ListActivity.class);
    		listIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		startActivity(listIntent);
    		finish();
        }
    }
}
