/*
 * Holds the app's process-wide state as static fields, with the helpers that change it: the server
 * managers, a table of discovered remote servers, a queue of user messages, the audio players and
 * the status bar notification. LaunchServers, ClearServers, LaunchBroadcaster and ClearBroadcaster
 * start and stop the managers under the shared mServerInitializeLock busy flag. The two Clear
 * methods close managers only while mWidgetCount is 0. Remote servers are stored in slots keyed by
 * the last octet of their host IP; AddRemoteServer and RemoveRemoteServer fill and empty a slot,
 * adjust mServerCount and broadcast MSB_SERVER_CHANGED through mBaseContext. That context must be
 * set before the broadcast, receiver and notification helpers run.
 */
package dalmelio.MusicShare.Utility;

import AudioPlayer.AudioPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import dalmelio.MusicShare.ClientModule.NetManager;
import dalmelio.MusicShare.ClientModule.UDPBroadcaster;
import dalmelio.MusicShare.Control.CoverDataAdapter;
import dalmelio.MusicShare.DBManager.MusicDB;
import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.MusicShareWidgetProvider;
import dalmelio.MusicShare.R;
import dalmelio.MusicShare.ServerModule.TCPServerManager;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.ServerModule.UDPServerManager;
import dalmelio.MusicShare.ServerModule.WebServerManager;
import dalmelio.MusicShare.WidgetReference;

public class Global {
	public final static boolean USE_LOG = false;
	public final static boolean USE_FILE_LOG = false;
	public final static String USE_FORCED_LOG_CONDITION = "/sdcard/musicshare_forced_log.txt";
	/**
	 * Read by DBG.Log on every call; while it is false, every message from DBG.Log and Global.Log
	 * is dropped.
	 */
	public static boolean USE_FORCED_LOG = false;
	/**
	 * The prefix lets lines from this class be told apart in the shared log.
	 */
	public static void Log(String text) {
		DBG.Log("[Global] " + text);
	}
	
	public final static String MSB_CHANGE_LIST = "dalmelio.MusicShare.Broadcast.ChangeList";
	public final static String MSB_FINISH_APPLICATION = "dalmelio.MusicShare.Broadcast.FinishApplication";
	public final static String MSB_MEDIA_FILE_CHANGED = "dalmelio.MusicShare.Broadcast.MediaFileChanged";
	public final static String MSB_NETWORK_CHANGED = "dalmelio.MusicShare.Broadcast.NetworkChanged";
	public final static String MSB_REFRESH_COVERFLOW = "dalmelio.MusicShare.Broadcast.RefreshCoverFlow";
	public final static String MSB_REMOTE_CONTROL = "dalmelio.MusicShare.Broadcast.RemoteControl";
	public final static String MSB_REMOTE_CONTROL_ACCEPTED = "dalmelio.MusicShare.Broadcast.RemoteAccepted";
	public final static String MSB_REMOTE_CONTROL_FINISHED = "dalmelio.MusicShare.Broadcast.RemoteFinished";
	public final static String MSB_REMOTE_CONTROL_REQUEST = "dalmelio.MusicShare.Broadcast.RemoteRequest";
	public final static String MSB_SERVER_CHANGED = "dalmelio.MusicShare.Broadcast.ServersChanged";
	public final static String MSB_SERVER_NICK_CHANGED = "dalmelio.MusicShare.Broadcast.ServerNickChanged";
	public final static String MSB_SHARER_MESSAGE = "dalmelio.MusicShare.Broadcast.SharerMessage";
	public final static String MSB_SHOW_CURRENT_LIST = "dalmelio.MusicShare.Broadcast.ShowCurrentList";
	
	/**
	 * Every broadcast sent here and every notification lookup goes through this context;
	 * AddRemoteServer and RemoveRemoteServer call sendBroadcast on it directly, so it must be set
	 * before they run.
	 */
	public static Context mBaseContext = null;
	
	public static int RUN_COUNT = 0;
	
	public static Notification mNotification = null;
	
	public static String APP_VERSION = "1.2.0";
	public static long APP_LAST_MODIFIED = 0;
	public static String APP_LAST_MODIFIED_TEXT = "";
	public static String APP_CONTACT = "support@app-contact.example";
	
	/**
	 * Values of mShareMode: LaunchServers sets SERVER after both managers start, and ClearServers
	 * sets DISABLE.
	 */
	public final static int SHARE_MODE_DISABLE = 0;
	public final static int SHARE_MODE_SERVER = 1;
	
	public static int mBatteryRemain = 0;
	
	public static int SCREEN_WIDTH = -1;
	public static int SCREEN_HEIGHT = -1;
	
	public static ImageView mShuffleIconAlbum = null;

	public static ImageView mShuffleIconPlayer = null;

	public static AudioManager mAudioManager = null;
	
	public static int MAXIMUM_CONCURRENT_SHARING = 20;
	
	/**
	 * Starts the web server manager and then the TCP server manager, each only while its field is
	 * still null, so repeated calls leave running managers alone. A call that finds
	 * mServerInitializeLock already true does nothing. Because mShareMode is set after both
	 * starts, an exception from either start is logged and leaves the mode unchanged; finally
	 * always releases the flag.
	 */
	public static void LaunchServers() {
		synchronized (mServerInitializeLock) {
			if(mServerInitializeLock == false) {
				mServerInitializeLock = true;
				
				try {
					if(mWebServerManager == null) {
						mWebServerManager = WebServerManager.GetManager();
						mWebServerManager.StartServer();
					}
					
					if(mTCPServerManager == null) {
						mTCPServerManager = TCPServerManager.GetManager();
						mTCPServerManager.StartServer();
					}
					
					mShareMode = SHARE_MODE_SERVER;

				} catch(Exception e) {
					DBG.Log("[Global] Exception initializing servers: " + e.getMessage());
				} finally {
					mServerInitializeLock = false;
				}
			}
		}
	}
	
	/**
	 * Closes the TCP and web managers only when mWidgetCount is 0, yet empties the remote server
	 * table and sets mShareMode to DISABLE in either case. Example: with one widget placed, both
	 * managers keep running while mServerCount drops to 0.
	 */
	public static void ClearServers() {
		synchronized (mServerInitializeLock) {
			if(mServerInitializeLock == false) {
				mServerInitializeLock = true;
				
				try {
					if(mTCPServerManager != null && Global.mWidgetCount == 0) {
						mTCPServerManager.CloseServer();
						// Nulling the field lets a later LaunchServers create and start a fresh
						// manager.
						mTCPServerManager = null;
					}
					
					if(mWebServerManager != null && Global.mWidgetCount == 0) {
						mWebServerManager.CloseServer();
						mWebServerManager = null;
					}
					
					// Empties every server slot, its ping time and responded flag, and the count.
					for(int i=0; i<255; i++) {
						mServerPacket[i] = null;
						mServerPingTimeList[i] = 0; 
						mServerRespondedList[i] = false;
					}
					mServerCount = 0;
					
					mShareMode = SHARE_MODE_DISABLE;
				} catch(Exception e) {
					DBG.Log("[Global] Exception initializing servers: " + e.getMessage());
				}
				finally {
					mServerInitializeLock = false;
				}
			}
		}
	}
	
	/**
	 * Starts the UDP server manager and then a new UDPBroadcaster, each only when its field is
	 * null. It shares the busy flag with the server methods, so a call made while any of them
	 * holds it returns without acting.
	 */
	public static void LaunchBroadcaster() {
		synchronized (mServerInitializeLock) {
			if(mServerInitializeLock == false) {
				mServerInitializeLock = true;
				
				try {
					if(mUDPServerManager == null) {
						mUDPServerManager = UDPServerManager.GetManager();
						mUDPServerManager.StartServer();
					}
					
					if(mUDPBroadcaster == null) {
						mUDPBroadcaster = new UDPBroadcaster();
						mUDPBroadcaster.StartBroadcast();
					}
				} catch(Exception e) {
					DBG.Log("[Global] Exception initializing servers: " + e.getMessage());
				} finally {
					mServerInitializeLock = false;
				}
			}
		}
	}
	
	/**
	 * Tears down UDP only while no widget is counted; the broadcaster sends its disconnect before
	 * Destroy, and the nulled field makes the next LaunchBroadcaster build a new one.
	 */
	public static void ClearBroadcaster() {
		synchronized (mServerInitializeLock) {
			if(mServerInitializeLock == false) {
				mServerInitializeLock = true;
				
				try {
					if(mUDPServerManager != null && Global.mWidgetCount == 0) {
						mUDPServerManager.CloseServer();
						mUDPServerManager = null;
					}
					
					if(mUDPBroadcaster != null && Global.mWidgetCount == 0) {
						mUDPBroadcaster.BroadcastDisconnect();
						mUDPBroadcaster.Destroy();
						mUDPBroadcaster = null;
					}
				} catch(Exception e) {
					DBG.Log("[Global] Exception initializing servers: " + e.getMessage());
				} finally {
					mServerInitializeLock = false;
				}
			}
		}
	}
	
	/**
	 * Busy flag for the four launch and clear methods: each sets it true while working and clears
	 * it in finally.
	 */
	public static Boolean mServerInitializeLock = false;
	public static int[][] mMyIPList = null;
	public static TCPServerManager mTCPServerManager = null;
	
	public static UDPServerManager mUDPServerManager = null;
	public static WebServerManager mWebServerManager = null;
	public static NetManager mNetManager = null;
	public static UDPBroadcaster mUDPBroadcaster = null;
	
	public static String mDefaultKey = "DEFAULT_KEY_PLACEHOLDER";
	
	public static String mServerNick = "";

	public static boolean mMobileAPTurnedOnByMS = false;

	public static boolean mIsNetworkAvailable = false;
	
	public static int mShareMode = SHARE_MODE_DISABLE;
	public static boolean mShareAll = false;
	
	/**
	 * Busy flag for AddRemoteServer, RemoveRemoteServer and IsRemoteServerRefreshed; each skips
	 * its work when it finds the flag already true.
	 */
	public static Boolean mServerListLock = false;
	/**
	 * Raised by AddRemoteServer, lowered by RemoveRemoteServer and reset to 0 by ClearServers.
	 */
	public static int mServerCount = 0;
	/**
	 * Slot i of this and the next three arrays describes the remote server whose host IP ends in
	 * i.
	 */
	public static UDPPacket[] mServerPacket = new UDPPacket[255];
	public static boolean[] mServerRespondedList = new boolean[255];
	/**
	 * GetNetworkSongs treats slot 0 differently from the other slots.
	 */
	public static ArrayList<MusicItem>[] mServerSongs = new ArrayList[255];
	public static long[] mServerPingTimeList = new long[255];
	
	public static MusicItem mSharingSong = null;
	public static ArrayList<MusicItem> mBackupSongList = null;
	public static int mBackupSongListIndex = 0;

	public static boolean mLaunchServerReserveFlag = false;
	
	public static String mSharingListTimestamp = null;
	
	public static ArrayList<UDPPacket> mMessageList = null;
	/**
	 * Busy flag for the message queue methods; while mMessageList is null, AddUserMessage drops
	 * the packet and the readers report nothing.
	 */
	public static Boolean mMessageListLock = false;
	public static boolean mShowingMessage = false;
	
	public static String mRCSlaveHost = null;
	/**
	 * RemoveRemoteServer compares this with the lost packet's mHost to detect the master's
	 * disconnect.
	 */
	public static String mRCMasterHost = null;
	public static String mRCRequestedSlaveHost = null;
	public static int mRCBackupActivity = Global.ACTIVITY_LIST;
	
	public static boolean mIsDBInitialState = false;
	
	public static Boolean mIsLoading = true;
	
	public static MusicDB mMusicDB = null;
	public static ArrayList<MusicItem> mMusicList = null;
	
	public static String mPhoneNumber = null;
	public static String mModelString = "";
	public static String mCustomerID = null;

	public static int STREAMING_WAIT_SECONDS = 20;

	public static AudioPlayer mPlayer = null;
	public static AudioPlayer mCreditPlayer = null;
	
	public static int mPlayListMode = Global.SCENE_SONGS;
	
	public static int mCoverMode = 1;
	public static CoverDataAdapter mCoverDataAdapter = null;
	
	public static ArrayList<WidgetReference> mWidgetList = null;
	/**
	 * While non-zero, ClearServers and ClearBroadcaster leave their managers running.
	 */
	public static int mWidgetCount = 0;
	
	public static boolean mIsAppRunning = false;
	
	public final static int ACTIVITY_MAIN = 7770001;
	public final static int ACTIVITY_LIST = 7770002;
	public final static int ACTIVITY_PLAYER = 7770003;
	public final static int ACTIVITY_REMOTE_CONTROL = 7770004;
	
	public static int mCurrentActivity = 0;
	
	public final static int SCENE_SONGS = 1000;
	public final static int SCENE_CURRENT_SONGS = 1001;
	public final static int SCENE_ARTIST_SONGS = 1003;
	public final static int SCENE_ALBUM_SONGS = 1004;
	
	public final static int SCENE_ALBUM = 2000;
	public final static int SCENE_ALBUM_EX = 2001;
	
	public final static int SCENE_ARTIST = 3000;
	
	public final static int SCENE_PLAYLIST_CATEGORY = 4000;
	public final static int SCENE_SHARED_SONGS = 5500;
	public final static int SCENE_CATEGORIZED_SONGS = 5000;
	public final static int SCENE_SELECT_SONGS = 5400;
	
	public final static int SCENE_SETTINGS = 6000;
	public final static int SCENE_SETTINGS_DESC = 6001;
	public final static int SCENE_SETTINGS_APPS = 6002;
	
	/**
	 * Merges every non-null server song list, in slot order, into a new list. Items from slot 0
	 * are kept only when mShareAll is true or the item's mIsSharing is set; items from every other
	 * slot are always kept. Example: slot 0 with A (sharing) and B (not) plus slot 5 with C gives
	 * [A, C] when mShareAll is false and [A, B, C] when it is true.
	 */
	public static ArrayList<MusicItem> GetNetworkSongs() {
		ArrayList<MusicItem> songs = new ArrayList<MusicItem>(0);
		
		for(int i=0; i<255; i++) {
			if(mServerSongs[i] == null) continue;
			
			Iterator<MusicItem> iter = mServerSongs[i].iterator();
			
			while(iter.hasNext()) {
				MusicItem item = iter.next();
				if(i != 0 || mShareAll == true || item.mIsSharing == true)
					songs.add(item);
			}
		}
		
		return songs;
	}
	
	/**
	 * True when the slot picked by the packet's last host IP octet holds a packet; reads the table
	 * without taking mServerListLock.
	 */
	public static boolean IsRemoteServerExist(UDPPacket packet) {
		int index = packet.mHostIP[3];
		
		if(mServerPacket[index] == null) 
			return false;
		else 
			return true;
	}
	
	/**
	 * Same check from a dotted host string: the fourth token picks the slot, so a host ending in
	 * .17 checks slot 17. A null host returns false.
	 */
	public static boolean IsRemoteServerExist(String host) {
		int index;
		
		if(host == null) 
			return false;
		
		// The dot is escaped because split takes a regular expression.
		String ipToken[] = host.split("\\.");
		
		index = Integer.valueOf(ipToken[3]);
		
		if(mServerPacket[index] == null) 
			return false;
		else 
			return true;
	}
	
	
	/**
	 * Returns true for an empty slot, or when the packet's timestamp differs from the stored one;
	 * the new timestamp is then stored, so the same timestamp on a later call gives false. It
	 * returns false when the busy flag is already held or the comparison throws.
	 */
	public static boolean IsRemoteServerRefreshed(UDPPacket packet) {
		boolean ret = false;
		
		synchronized (mServerListLock) {
			if(mServerListLock == false) {
				mServerListLock = true;
				
				try {
					
					int index = packet.mHostIP[3];
					
					if(mServerPacket[index] == null) {
						ret = true;
					} else {
						if(packet.mTimestamp.compareTo(mServerPacket[index].mTimestamp) == 0) {
							ret = false;
						} else {
							mServerPacket[index].mTimestamp = packet.mTimestamp;
							ret = true;
						}
					}
				} catch(Exception e) {
					Log("Exception from IsRemoteServerRefreshed: " + e.getMessage());
				} finally {
					mServerListLock = false;
				}
				
			} else {
				Log("Logic error in IsRemoteServerRefreshed!");
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts the server, broadcasts MSB_SERVER_CHANGED with state 1 and the server string, then
	 * stores the packet and the current time as its ping time. If the busy flag is already held,
	 * nothing happens.
	 */
	public static void AddRemoteServer(UDPPacket packet) {
		synchronized (mServerListLock) {
			if(mServerListLock == false) {
				mServerListLock = true;
				
				Log("New MusicShare server detected: " + packet.mServerString);
				
				mServerCount ++;

				Intent intent = new Intent();  
				intent.setAction(Global.MSB_SERVER_CHANGED);
				intent.putExtra("state", 1);
				intent.putExtra("serverString", packet.mServerString);
				mBaseContext.sendBroadcast(intent);

				// Keyed by the last host IP octet, the same key every lookup here uses.
				mServerPacket[packet.mHostIP[3]] = packet;
				mServerPingTimeList[packet.mHostIP[3]] = new Date().getTime(); 
				
				mServerListLock = false;
			}
		}
	}
	
	/**
	 * Empties the slot's packet, ping time and responded flag, lowers mServerCount and broadcasts
	 * MSB_SERVER_CHANGED with state 0; if the busy flag is already held, nothing happens.
	 */
	public static void RemoveRemoteServer(UDPPacket packet) {
		synchronized (mServerListLock) {
			if(mServerListLock == false) {
				mServerListLock = true;
				
				mServerPacket[packet.mHostIP[3]] = null;
				mServerPingTimeList[packet.mHostIP[3]] = 0; 
				mServerRespondedList[packet.mHostIP[3]] = false;
				mServerCount --;

				Intent intent = new Intent();  
				intent.setAction(Global.MSB_SERVER_CHANGED);
				intent.putExtra("state", 0);
				intent.putExtra("serverString", packet.mServerString);
				mBaseContext.sendBroadcast(intent);
				
				// If the lost host was the remote-control master, a RemoteRequest with lock 0
				// signals the disconnect.
				if(Global.mRCMasterHost != null && Global.mRCMasterHost.equals(packet.mHost) == true) {
					Intent itnt = new Intent();
			        itnt.setAction(dalmelio.MusicShare.Utility.Global.MSB_REMOTE_CONTROL_REQUEST);
			        itnt.putExtra("lock", 0); // disconnected state have no lock value
			        itnt.putExtra("host", packet.mHost);
			        itnt.putExtra("nick", packet.mNickName);
			        itnt.putExtra("device", packet.mModelString);
			        itnt.putExtra("min", packet.mMIN);
			        
			        mBaseContext.sendBroadcast(itnt);
			        
			        Log("Master controller has been disconnected!");
				}
				
				mServerListLock = false;
			}
		}
	}
	
	/**
	 * Each receiver is installed only once, so repeated calls do not register twice. The context
	 * of the first call is kept until UninstallGlobalReceivers, which unregisters against it.
	 * mPlayer must be set before any event arrives, since both handlers use it.
	 */
	public static void InstallGlobalReceivers() {
		if(mReceiverContext == null)
			mReceiverContext = mBaseContext;
		
		if(mHeadSetReceiver == null) {
			mHeadSetReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                // A headset event with state 0 means unplugged: a playing song is paused,
	                // unless the widget provider's flag is set, in which case that one event is
	                // absorbed and the flag cleared.
	                if (intent.hasExtra("state")) {
	                    if (intent.getIntExtra("state", 0) == 0) {
	                        MusicItem currentItem = mPlayer.GetCurrentSong();
	                        if (currentItem != null && mPlayer.IsPlaying()) {
	                    		if(MusicShareWidgetProvider.GALAXY_BUG_HEADSET_CANCELER != true) {
		                            mPlayer.Pause();
	                    		} else {
	                    			MusicShareWidgetProvider.GALAXY_BUG_HEADSET_CANCELER = false;
	                    			DBG.Log("Took care of Galaxy S' headset bug exception!");
	                    		}
	                        }
	                    }
	                }
	            }
	        };
	        
	        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	        
	        mReceiverContext.registerReceiver(mHeadSetReceiver, intentFilter);
		}
		
		if(mPhoneStateListener == null) {
			mPhoneStateListener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {  
					// mWasPlayingBeforeCall links the two states: ringing records whether playback
					// was paused for the call, and idle resumes only in that case, then resets it.
					// Off-hook is not handled, so an answered call still resumes when it ends.
					if(state == TelephonyManager.CALL_STATE_IDLE) {
						Log("TelephonyManager.CALL_STATE_IDLE");
						
						if (mWasPlayingBeforeCall == true) {
							mPlayer.Play();
							mWasPlayingBeforeCall = false;
						} else {
							mWasPlayingBeforeCall = false;
						}
					} else if (state == TelephonyManager.CALL_STATE_RINGING) {
						Log("TelephonyManager.CALL_STATE_RINGING");
						
						if(mPlayer.IsPlaying()) {
							mWasPlayingBeforeCall = true;
							mPlayer.Pause();
						} else
							mWasPlayingBeforeCall = false;
					}
				}
			};
			
			TelephonyManager telephonyManager =
                    (TelephonyManager)mReceiverContext.
                            getSystemService(Context.TELEPHONY_SERVICE );
			
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	private static boolean mWasPlayingBeforeCall = false;
	
	/**
	 * Stops the call listener with LISTEN_NONE and unregisters the headset receiver against
	 * mReceiverContext, the context that registered them, then drops that context so the next
	 * install takes the current mBaseContext.
	 */
	public static void UninstallGlobalReceivers() {
		if(mPhoneStateListener != null) {
			TelephonyManager telephonyManager =
                    (TelephonyManager)mReceiverContext.
                            getSystemService(Context.TELEPHONY_SERVICE );
		
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		
		
		if(mHeadSetReceiver != null) {
			mReceiverContext.unregisterReceiver(mHeadSetReceiver);
			mHeadSetReceiver = null;
		}
		
    	mReceiverContext = null;
	}
	
	  private static PhoneStateListener mPhoneStateListener = null;
	  private static BroadcastReceiver mHeadSetReceiver = null;
	  private static Context mReceiverContext = null;
	  
	/**
	 * The same id goes to notify and cancel, so SetNotify replaces any earlier notification and
	 * ClearNotify removes it.
	 */
	public final static int STATUS_BAR_ID = 305428343;
	/**
	 * Does nothing without a player or current song; otherwise posts a notification with the song
	 * title and album title whose tap opens PlayerActivity.
	 */
	public static void SetNotify() {
		if(mPlayer == null) return;
		if(mPlayer.GetCurrentSong() == null) return;
		
		int icon = R.drawable.app_icon_72;        // 아이콘
		CharSequence tickerText = "Music Share";  // 알림 바에 표시됩니다.
		long when = System.currentTimeMillis();   // 알림을 생성할 현재 시간
		if(mBaseContext != null) {
			NotificationManager notiManager =
				(NotificationManager)mBaseContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(icon, tickerText, when);
			
			// 다음 변수들을 이용하여 Context 알림창을 꾸밀수 있습니다.
			CharSequence contentTitle = mPlayer.GetCurrentSong().mTitle; // 알림 제목
			CharSequence contentText = mPlayer.GetCurrentSong().mAlbumTitle; // 알림창 내용

			Intent notificationIntent = new Intent(mBaseContext, dalmelio.MusicShare.PlayerActivity.class);
			
			PendingIntent contentIntent = 
				PendingIntent.getActivity(mBaseContext, 0, notificationIntent, 0);
			
			notification.setLatestEventInfo(mBaseContext, contentTitle, contentText, contentIntent);
			notiManager.notify(STATUS_BAR_ID, notification);
		} else {
			Global.Log("SetNotify: mBaseContext is null! Check logic!");
		}
	}
	
	/**
	 * Any exception from the notification service is caught and logged, so callers never see it.
	 */
	public static void ClearNotify() {
		try {
		
			if(mBaseContext != null) {
				NotificationManager notificationManager =
						(NotificationManager)mBaseContext.getSystemService(Context.NOTIFICATION_SERVICE);

				if(notificationManager != null)
					notificationManager.cancel(STATUS_BAR_ID);
			
			} else {
				Global.Log("ClearNotify: mBaseContext is null! Check logic!");
			}
		} catch(Exception e) {
			DBG.Log("Exception from ClearNotify: " + e.getMessage());
		}
	}
	
	/**
	 * Removes and returns the oldest queued message; returns null when the queue is unset or empty
	 * or the busy flag is already held.
	 */
	public static UDPPacket GetUserMessage() {
		UDPPacket ret = null;
		
		synchronized (mMessageListLock) {
			if(mMessageListLock == false) {
				mMessageListLock = true;

				if(mMessageList != null && mMessageList.size() > 0) {
					ret = mMessageList.get(0);
					mMessageList.remove(0);
				}
				
				mMessageListLock = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Appends at the end, so GetUserMessage hands messages back in arrival order.
	 */
	public static void AddUserMessage(UDPPacket packet) {
		synchronized (mMessageListLock) {
			if(mMessageListLock == false) {
				if(mMessageList != null) {
					mMessageList.add(packet);
				}
				
				mMessageListLock = false;
			}
		}
	}
	
	/**
	 * Returns false when the queue is unset or empty, and also when the busy flag is already held.
	 */
	public static boolean HasUserMessage() {
		boolean ret = false;
	
		synchronized (mMessageListLock) {
			if(mMessageListLock == false) {
				mMessageListLock = true;
				
				if(mMessageList != null && mMessageList.size() > 0) {
					ret = true;
				} else {
					ret = false;
				}
				
				mMessageListLock = false;
			}
		}
		
		return ret;
	}
	
}
