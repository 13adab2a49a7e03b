/*
 * Runs the app's main list screen. One frame layout holds two pairs of bars, a credits overlay and
 * a single scene view that SwitchScene swaps between songs, albums, artists, playlists, shared
 * songs, share selection and settings. Each scene's Refresh method builds or reuses its list view
 * and fills a new adapter from the music database on a worker thread, posting every item back
 * through mHandler. Earlier scenes sit on two parallel stacks that onBackPressed pops. Broadcast
 * receivers registered in onCreate, and OnResponse for TCP answers, read and reset shared state in
 * Global, such as the music list, per-server song lists, the player and the share mode.
 */
package dalmelio.MusicShare;

import AudioPlayer.AudioPlayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

import dalmelio.MusicShare.ClientModule.INetNotifier;
import dalmelio.MusicShare.ClientModule.NetManager;
import dalmelio.MusicShare.ClientModule.TCPClient.OnConnectResultListener;
import dalmelio.MusicShare.Control.AlbumViewData;
import dalmelio.MusicShare.Control.ControlFactory;
import dalmelio.MusicShare.Control.ControlFactory.OnAlbumItemClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnAlbumItemClickListenerEx;
import dalmelio.MusicShare.Control.ControlFactory.OnAlbumSongItemClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnBottomBarClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnBottomShareBarClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnClickAlbumDetailViewListener;
import dalmelio.MusicShare.Control.ControlFactory.OnPlayListItemClickListenerEx;
import dalmelio.MusicShare.Control.ControlFactory.OnPlayListSelectItemClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnPlayListShareItemClickListenerEx;
import dalmelio.MusicShare.Control.ControlFactory.OnSettingsAppsClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnSettingsClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnSimpleItemClickListener;
import dalmelio.MusicShare.Control.ControlFactory.OnTopBarClickListener;
import dalmelio.MusicShare.Control.DataListAdapter;
import dalmelio.MusicShare.Control.DataListAdapterEx;
import dalmelio.MusicShare.Control.DialogFactory;
import dalmelio.MusicShare.Control.DialogFactory.OnClickCheckListDialog;
import dalmelio.MusicShare.Control.DialogFactory.OnClickListDialog;
import dalmelio.MusicShare.Control.DialogFactory.OnClickOKDialog;
import dalmelio.MusicShare.Control.DialogFactory.OnClickTextEditDialog;
import dalmelio.MusicShare.Control.DialogFactory.OnClickTwoButtonDialog;
import dalmelio.MusicShare.Control.DialogFactory.OnClickYesNoDialog;
import dalmelio.MusicShare.Control.ScrollViewAnimator;
import dalmelio.MusicShare.Control.SlaveListDialogManager;
import dalmelio.MusicShare.Control.SlaveListDialogManager.OnItemClickListener;
import dalmelio.MusicShare.DBManager.MusicCategory;
import dalmelio.MusicShare.DBManager.MusicDB;
import dalmelio.MusicShare.DBManager.MusicDB.OnLoadListener;
import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.DBManager.UserFolder;
import dalmelio.MusicShare.ServerModule.PacketError;
import dalmelio.MusicShare.ServerModule.ProtocolID;
import dalmelio.MusicShare.ServerModule.ResponsePacket.ResponseBase;
import dalmelio.MusicShare.ServerModule.ResponsePacket.ResponseCurrentMetadata;
import dalmelio.MusicShare.ServerModule.ResponsePacket.ResponseSongList;
import dalmelio.MusicShare.ServerModule.TCPServerManager;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;
import dalmelio.MusicShare.Utility.Locale;
import dalmelio.MusicShare.Utility.NetUtility;
import dalmelio.MusicShare.Utility.StringUtility;

/**
 * Implements INetNotifier so that OnResponse can take server answers. Scene views, adapters and
 * listeners are kept as fields so that a scene built once can be attached again without rebuilding
 * its view.
 */
public class ListActivity extends NeoBaseActivity implements INetNotifier
{
	/**
	 * Prefixes each log line from this class with a fixed tag, then hands it to DBG.Log.
	 */
	private static void Log(String log)
	{
		DBG.Log("[ListActivity]" + log);
	}

	/**
	 * Created on the UI thread in onCreate; worker threads and network callbacks post through it,
	 * so adapters and views change only on that thread.
	 */
	private Handler mHandler;
	/**
	 * Root container: the bars and the credits view are added once in InitializeLayout, and
	 * SwitchScene inserts the current scene at index 0 so it stays beneath them.
	 */
	private FrameLayout mFrameLayout;
	
	// Top and bottom bars
	private boolean mIsShareMode;
	/**
	 * mTopBar and mBottomBar are the normal-mode bars, and the share pair replaces them in select
	 * mode; SetSelectMode keeps exactly one bar of each pair visible.
	 */
	private View mTopBar;
	private View mTopShareBar;
	private View mBottomBar;
	private View mBottomShareBar;
	
	// Scene stack functionality
	private Stack<Integer> mSceneModeStack;
	/**
	 * Parallel to mSceneModeStack: SwitchScene pushes a flag and its parameter together,
	 * onBackPressed pops both, and ClearSceneHistory clears both, so the two stacks stay in step.
	 */
	private Stack<Object> mSceneParamStack;
	
	// Flag of scenes that need refreshing
	private boolean mRemakeSongList;
	/**
	 * Remake flags are read by the matching Refresh method: true makes it drop its list and
	 * adapter and reload from the database, false reuses what is there. DeleteFileScenario,
	 * InitializeLayout and ChangeLanguage set them.
	 */
	private boolean mRemakeAlbumList;
	private boolean mRemakeAlbumListEx;
	private boolean mRemakeArtistList;
	/**
	 * Starts true so the first RefreshFavorite pass syncs the stars on cached rows; SetFavorite
	 * and removal from the favorite category set it again.
	 */
	private boolean mFavoriteChanged = true;
	
	// Current scene data
	private View mCurrentScene;
	/**
	 * Parameter the current scene was built with: an album item, an artist name string or a
	 * category item, depending on the scene; pushed along with mCurrentSceneFlag.
	 */
	private Object mCurrentSceneParam;
	/**
	 * Zero until the first SwitchScene; while it is zero, nothing is pushed on the history, and a
	 * request equal to its current value is ignored.
	 */
	private int mCurrentSceneFlag;
	
	// Adapter view cache
	private ArrayList<View> mCachedView;
	
	/*
	 * Creators view DATAs
	 */
	private View mCreatorsScene;
	private ScrollView mCreatorsScrollView;
	private TextView mCreatorsScrollText;
	/**
	 * Drives the automatic scroll of the credits text; EnableCredit starts it and DisableCredit
	 * stops it.
	 */
	private ScrollViewAnimator mCreatorsAnimator;
	
	/*
	 * Songlist view DATAs
	 */
	private View mSceneSongs;
	private ListView mSceneSongListView;
	private ArrayList<View> mSceneSongViewArray;
	private DataListAdapter mSceneSongListViewAdapter;
	private OnPlayListItemClickListenerEx mSceneSongsListener;
	
	
	/*
	 * Artist song list view DATAs
	 */
	private View mSceneArtistSongs;
	private ListView mSceneArtistSongListView;
	private ArrayList<MusicItem> mSceneArtistSongArrayList;
	private DataListAdapter mSceneArtistSongListViewAdapter;
	private OnPlayListItemClickListenerEx mSceneArtistSongsListener;
	
	/*
	 * Album view DATAs
	 */
	private View mSceneAlbum;
	/**
	 * Row whose thumbnail SetAlbumPlay last switched to the pause image, so the next album play or
	 * song click can clear it.
	 */
	private View mSceneAlbumLastPlayedView;
	private ListView mSceneAlbumListView;
	private ArrayList<MusicItem> mSceneAlbumArrayList;
	private DataListAdapter mSceneAlbumListViewAdapter;
	private OnAlbumItemClickListener mSceneAlbumListener;

	private View mSceneAlbumEx;
	private ListView mSceneAlbumListViewEx;
	private ArrayList<MusicItem> mSceneAlbumArrayListEx;
	/**
	 * Backing list of the two-per-row album adapter; each element is an AlbumViewData holding one
	 * or two albums, while mSceneAlbumArrayListEx holds the albums singly.
	 */
	private ArrayList<Object> mSceneAlbumAdapterDataListEx;
	/**
	 * Half-filled row waiting for its second album during loading; OnLoadFinished adds it on its
	 * own when the album count is odd.
	 */
	private AlbumViewData mSceneAlbumAdapterDataTemp;
	private DataListAdapterEx mSceneAlbumListViewAdapterEx;
	private OnAlbumItemClickListenerEx mSceneAlbumListenerEx;
	
	/*
	 * Album detail view (Album - Song) DATAs
	 */
	private View mSceneAlbumSongs;
	private ListView mSceneAlbumSongListView;
	private View mSceneAlbumSongsSummary;
	private ArrayList<MusicItem> mSceneAlbumSongArrayList;
	private DataListAdapter mSceneAlbumSongListViewAdapter;
	private OnAlbumSongItemClickListener mSceneAlbumSongsListener;


	/*
	 * Artist view DATAs
	 */
	private View mSceneArtist;
	private ListView mSceneArtistListView;
	private ArrayList<MusicItem> mSceneArtistArrayList;
	private DataListAdapter mSceneArtistListViewAdapter;
	private OnSimpleItemClickListener mSceneArtistListener;
	
	/*
	 * Play category view DATAs
	 */
	private View mScenePlayCategory;
	private ListView mScenePlayCategoryListView;
	/**
	 * Categories as returned by the database; filled on the loader thread in
	 * RefreshPlayCategoryListView.
	 */
	private ArrayList<MusicCategory> mScenePlayCategoryCategories;
	private ArrayList<MusicItem> mScenePlayCategoryArrayList;
	private DataListAdapter mScenePlayCategoryListViewAdapter;
	private OnSimpleItemClickListener mScenePlayCategoryListener;
	
	
	/*
	 * Categorized song view DATAs
	 */
	private MusicItem mSceneCatParam;
	
	private View mSceneCatSongs;
	private ListView mSceneCatSongListView;
	private ArrayList<MusicItem> mSceneCatSongArrayList;
	private DataListAdapter mSceneCatSongListViewAdapter;
	private OnPlayListItemClickListenerEx mSceneCatSongsListener;
	
	/*
	 * Select song view DATAs
	 */
	private View mSceneSelectSongs;
	private ListView mSceneSelectSongListView;
	private DataListAdapter mSceneSelectSongListViewAdapter;
	private OnPlayListSelectItemClickListener mSceneSelectSongListener;

	/*
	 * Shared song view DATAs
	 */
	private View mSceneSharedSongs;
	private ListView mSceneSharedSongListView;
	private ArrayList<MusicItem> mSceneSharedSongArrayList;
	private DataListAdapter mSceneSharedSongListViewAdapter;
	private OnPlayListShareItemClickListenerEx mSceneSharedSongListener;
	
	/*
	 * Settings view DATAs
	 */
	private View mSceneSettings;

	/*
	 * Settings-desc view DATAs
	 */
	private View mSceneSettingsDesc;

	/*
	 * Settings-apps view DATAs
	 */
	private View mSceneSettingsApps;
	
	/*
	 * For replaying after credit end.
	 */
	private boolean mWasPlayingBeforeCredit;

	/*
	 * For activating credit view.
	 * Steps: info -> folder -> apps -> languages, then settings shows credits.
	 */
	private int mSecretCreditViewCondition;
	
	
	/**************************************************************
	* Handlers for system callback
	**************************************************************/
	// Server state changed (Connected / Disconnected)
	private BroadcastReceiver mServerChangedReceiver;
	// Network state changed (Wi-Fi on / off)
	private BroadcastReceiver mNetworkChangedReceiver;
	// Server nickname changed
	private BroadcastReceiver mServerNickChangedReceiver;
	// Share message received
	private BroadcastReceiver mSharerMessageReceiver;
	// Lock request from master
	private BroadcastReceiver mRemoteLockReceiver;
	// Accept request from master
	private BroadcastReceiver mRemoteLockAcceptReceiver;
	// Battery capacity changed
	private BroadcastReceiver mBatteryChangedReceiver;
	// Song changed
	private BroadcastReceiver mSongChangedReceiver;
	// Music list create needed
	private BroadcastReceiver mListChangedReceiver;
	// Show current playing list
	private BroadcastReceiver mShowCurrentReceiver;
	// SD Card unmounted
	private BroadcastReceiver mSDcardMountReceiver;

	/**
	 * Finishes the activity when a FinishApplication broadcast arrives.
	 */
	private BroadcastReceiver mFinishAppReceiver;


	/**
	 * Each receiver is registered only when its field is null. Listeners are then built before the
	 * layout: InitializeLayout ends in ChangeLanguage, which switches to the song scene, and the
	 * adapter created there hands mSceneSongsListener to every row it makes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log("ListActivity onCreate called!");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listactivity);
		
		// Marked true here; the Back teardown at the song scene root sets it false again.
		Global.mIsAppRunning = true;
		mHandler = new Handler();

		/*
		 * Server changes
		 */
		if(mServerChangedReceiver == null)
		{
			mServerChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// state is 0 for disconnected, 1 for connected, 2 for modified, and -1 when
					// the extra is absent; serverString is a semicolon-separated record whose
					// first field is the server's dotted IPv4 address.
					int state = intent.getIntExtra("state", -1);
					String serverString = intent.getStringExtra("serverString");
					String[] splitArray = null;
					
					if(serverString != null)
					{
						splitArray = serverString.split(";");
					}
						
					// Without a server string nothing happens, whatever the state.
					if(splitArray != null && splitArray.length > 0)
					{
						// First element of the split data array is the IP address.
						final String ip = splitArray[0];
						String[] ipArray = ip.split("\\.");
						
						// The last octet of the address is the slot index into the Global
						// per-server arrays, so a host a.b.c.7 uses slot 7; a dotted address has
						// four parts, so ipArray[3] is that octet.
						int lastInt = Integer.valueOf(ipArray[3]);
						
						// 0: disconnected
						if(state == 0)
						{
							// Forgets the server: clears its responded mark, drops its song list
							// and rebuilds the shared list so its songs leave the screen.
							Global.mServerRespondedList[lastInt] = false;
							
							if(Global.mServerSongs[lastInt] != null)
							{
								Global.mServerSongs[lastInt].clear();
								Global.mServerSongs[lastInt] = null;
							}
							
							RefreshSharedList();

							Log("Marked " + ip + " as disconnected server!");
							
							boolean hostDisc = false;
							
							// The playlist handling below runs only if the player has a current
							// song; with none, only the lists above change.
							MusicItem item = Global.mPlayer.GetCurrentSong();
							if(item != null)
							{
								if(item.mIsWebFile)
								{
									// Playing song has been from web server.
									String playingSourceIP = item.mSourceIP;
									
									// A web item whose source has the same last octet came from
									// the lost server, so playback stops and hostDisc records that
									// a new playlist must be set.
									String[] sourceIpArray = playingSourceIP.split("\\.");
									int playingHostLastInt = Integer.valueOf(sourceIpArray[3]);
									
									if(playingHostLastInt == lastInt)
									{
										Global.mPlayer.Stop();
										hostDisc = true;
										Log("Connected server has been disconnected.");
									}
								}
								
								// Look for another server with songs
								boolean hasNextServer = false;
								int nextServer = 0;
								
								// Scans slots from the lost server's index up to 254; that slot
								// was just nulled, so nextServer ends as the highest-numbered slot
								// above it that still holds a list, or hasNextServer stays false.
								for(int i = lastInt ; i < 255 ; i++)
								{
									if(Global.mServerSongs[i] != null)
									{
										hasNextServer = true;
										nextServer = i;
									}
								}
								
								if(hasNextServer)
								{
									ArrayList<MusicItem> nextServerList = Global.mServerSongs[nextServer];
									
									// A server slot may hold an empty list; then the shared list's
									// own first song is used instead, or the playlist is emptied
									// if there is none.
									if(nextServerList != null && nextServerList.size() > 0)
									{
										MusicItem nextAutoPlayItem = nextServerList.get(0);

										// Get index of the next item in the shared list
										int fullIndex = 0;
										// Finds where that server's first song sits in the shared
										// list; if it is not there, fullIndex ends equal to the
										// list size.
										for(MusicItem target : mSceneSharedSongArrayList)
										{
											if(target.equals(nextAutoPlayItem))
											{
												break;
											}
											fullIndex++;
										}
										
										// When the playing host was lost, the shared list restarts
										// at the chosen song; otherwise playback goes on and the
										// player only drops the lost server's songs through
										// RemoveServerSource.
										if(hostDisc)
										{
											Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, fullIndex, Global.SCENE_SHARED_SONGS, null);
										}
										else
										{
											Global.mPlayer.RemoveServerSource(ip);
										}
										Log("Autoplay server: " + nextAutoPlayItem.mSourceIP + " index: " + fullIndex);
									}
									else
									{
										if(mSceneSharedSongArrayList != null && mSceneSharedSongArrayList.size() > 0)
										{
											if(hostDisc)
											{
												Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, 0, Global.SCENE_SHARED_SONGS, null);
											}
											else
											{
												Global.mPlayer.RemoveServerSource(ip);
											}
											
											Log("Local autoplay: " + mSceneSharedSongArrayList.get(0).mTitle);
										}
										else
										{
											Global.mPlayer.SetPlayList(null, -1);
										}
									}
								}
								else
								{
									// No other server has songs: the shared list, which may still
									// hold local songs, restarts from its first entry if the host
									// was lost.
									if(mSceneSharedSongArrayList != null && mSceneSharedSongArrayList.size() > 0)
									{
										if(hostDisc)
										{
											Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, 0, Global.SCENE_SHARED_SONGS, null);
										}
										else
										{
											Global.mPlayer.RemoveServerSource(ip);
										}
										
										Log("Local autoplay: " + mSceneSharedSongArrayList.get(0).mSourceIP);
									}
									else
									{
										Global.mPlayer.SetPlayList(null, -1);
									}
								}
							
								// Sent whenever a current song existed, after any playlist change
								// above, so cover-flow views can redraw.
								Intent i = new Intent();
								i.setAction("dalmelio.MusicShare.Broadcast.RefreshCoverFlow");
								getBaseContext().sendBroadcast(i);
							}
						}
						// 1: connected
						else if(state == 1)
						{
							// We got a new friend! Let's get some metadata
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// A new NetManager per event connects to the server's TCP port
									// with 5000 as its timeout argument and auto-disconnect on; on
									// success it asks for the song list, and on failure a toast is
									// shown. This activity, an INetNotifier, is passed in, and
									// OnResponse's PID_SONG_LIST branch stores song lists.
									final NetManager netMgr = new NetManager(ListActivity.this, ip, TCPServerManager.mPort, true, 5000);
									netMgr.SetAutoDisconnect(true);
									netMgr.Connect(new OnConnectResultListener()
									{
										@Override
										public void OnConnectResult(boolean connOK)
										{
											if(connOK)
											{
												netMgr.RequestSongList();
												Log("Just requested song list!");
											}
											else
											{
												Toast.makeText(ListActivity.this, Locale.SHARE_SERVER_CONNECTION_FAILED[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							});
							
							// Rebuilt now with the lists already known; the new server's songs
							// show after its answer leads OnResponse to rebuild the list again.
							RefreshSharedList();
						}
						// 2: modified
						else if(state == 2)
						{
							// Server changed. Let's get some metadata again
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Same request as for a newly connected server.
									final NetManager netMgr = new NetManager(ListActivity.this, ip, TCPServerManager.mPort, true, 5000);
									netMgr.SetAutoDisconnect(true);
									netMgr.Connect(new OnConnectResultListener()
									{
										@Override
										public void OnConnectResult(boolean connOK)
										{
											if(connOK)
											{
												netMgr.RequestSongList();
												Log("Just requested song list!");
											}
											else
											{
												Toast.makeText(ListActivity.this, Locale.SHARE_SERVER_CONNECTION_FAILED[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							});
							
							RefreshSharedList();
						}
						else
						{
							Log("Unknown server state: " + state);
						}
					}
				}
			};
			IntentFilter serverFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.ServersChanged");
			registerReceiver(mServerChangedReceiver, serverFilter);
		}
		
		/*
		 * Network changes
		 */
		if(mNetworkChangedReceiver == null)
		{
			mNetworkChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Missing extras count as unavailable.
					boolean bAvailable = intent.getBooleanExtra("available", false);
					
					Log("NETWORK CHANGED: " + bAvailable);
					
					if(bAvailable == false)
					{
						// Network lost on share scenes: return to default mode and clear server lists.
						if(mCurrentSceneFlag == Global.SCENE_SHARED_SONGS ||
						   mCurrentSceneFlag == Global.SCENE_SELECT_SONGS)
						{
							Global.mShareMode = Global.SHARE_MODE_DISABLE;
							
							// The loop starts at 1, so slot 0 is kept; the share bar handlers put
							// the local music list there.
							for(int i = 1 ; i < 255 ; i++)
							{
								if(Global.mServerSongs[i] != null)
								{
									Global.mServerSongs[i].clear();
									Global.mServerSongs[i] = null;
								}
							}
							
							// The switch also turns off select mode, bringing the normal bars
							// back, and ChangeBottomMode lights the songs tab.
							SwitchScene(Global.SCENE_SONGS, null, false, null);
							Log("MOVE TO DEFAULT MAIN!");
							ChangeBottomMode(Global.SCENE_SONGS);
						}
					}
				}
			};
			
			IntentFilter networkFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.NetworkChanged");
			registerReceiver(mNetworkChangedReceiver, networkFilter);
		}
		
		/*
		 * Server nickname changes
		 */
		if(mServerNickChangedReceiver == null)
		{
			mServerNickChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, final Intent intent)
				{
					// Nothing to redraw until the shared list has been built once.
					if(mSceneSharedSongListViewAdapter == null)
					{
						return;
					}
					
					// The nickname extra is only logged; notifyDataSetChanged makes the shared
					// rows rebuild.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							String newNick = intent.getStringExtra("nick");
							Log("New Nick: " + newNick);
							mSceneSharedSongListViewAdapter.notifyDataSetChanged();
						}
					});
				}
			};
			
			IntentFilter serverNickFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.ServerNickChanged");
			registerReceiver(mServerNickChangedReceiver, serverNickFilter);
		}
		
		/*
		 * Sharer messages
		 */
		if(mSharerMessageReceiver == null)
		{
			mSharerMessageReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Messages wait in a queue in Global; this broadcast is only a prompt to show
					// the next one.
					if(!Global.HasUserMessage())
					{
						Log("Logic error on MSB_SHARER_MESSAGE.onReceive");
						return;
					}

					// A message that comes while the list is not in front stays queued for the next one.
					if(Global.mShowingMessage || Global.mCurrentActivity != Global.ACTIVITY_LIST)
					{
						return;
					}
					
					// Takes one message off the queue and sets mShowingMessage, so only one
					// message dialog is open until a button or Back clears the flag.
					final UDPPacket packet = Global.GetUserMessage();
					Global.mShowingMessage = true;
					
					final String host = packet.mHost;
					String nick = packet.mNickName;
					// The message text is the third UDP parameter and is decoded before display.
					String msg = packet.mParamArray[2];
					String model = packet.mModelString;
					String MIN = packet.mMIN;
					
					// The sender's name falls back from the nickname to the MIN field, then to the
					// device model, when each is null or empty.
					if(nick == null || nick.length() == 0)
					{
						nick = MIN;
					}
					if(nick == null || nick.length() == 0)
					{
						nick = model; // Last, device model
					}
					
					msg = StringUtility.DecodeUDPString(msg);

					if(Global.mCurrentActivity == Global.ACTIVITY_LIST)
					{
						ShowDialog(
							DialogFactory.CreateTwoButtonDialog(
								ListActivity.this,
								Locale.GetMessageReceivedTitle(nick),
								msg,
								Locale.SHARE_MESSAGE_REPLY[Locale.LOCALE_ID],
								Locale.TEXT_CLOSE[Locale.LOCALE_ID],
									new OnClickTwoButtonDialog()
									{
										@Override
										public void OnClickOne(DialogInterface dlg)
										{
											// Reply opens a text editor; the text entered goes
											// back to the sender's host as a UDP text message.
											ShowDialog(
												DialogFactory.CreateTextEditDialog(
													ListActivity.this,
													Locale.SHARE_WRITE_MESSAGE[Locale.LOCALE_ID],
													"",
													new OnClickTextEditDialog()
													{
														@Override
														public void OnClickTextYes(DialogInterface dlg, String text)
														{
															Global.mUDPBroadcaster.SendTextMessage(host, text);
															Global.mShowingMessage = false;
															
															// Every way of closing either dialog clears
															// mShowingMessage and, if more messages wait,
															// rebroadcasts SharerMessage, so queued messages
															// show one after another.
															if(Global.HasUserMessage())
															{
																Intent i = new Intent();
																i.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
																Global.mBaseContext.sendBroadcast(i);
															}
														}
														
														@Override
														public void OnClickTextNo(DialogInterface dlg)
														{
															Global.mShowingMessage = false;
															
															if(Global.HasUserMessage())
															{
																Intent i = new Intent();
																i.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
																Global.mBaseContext.sendBroadcast(i);
															}
														}
														
														@Override
														public void OnClickTextBack(DialogInterface dlg)
														{
															Global.mShowingMessage = false;
														
															if(Global.HasUserMessage())
															{
																Intent i = new Intent();
																i.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
																Global.mBaseContext.sendBroadcast(i);
															}
														}
													}
												)
											);
										}
										
										@Override
										public void OnClickTwo(DialogInterface dlg)
										{
											Global.mShowingMessage = false;
										
											if(Global.HasUserMessage())
											{
												Intent i = new Intent();
												i.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
												Global.mBaseContext.sendBroadcast(i);
											}
										}
										
										@Override
										public void OnClickBack(DialogInterface dlg)
										{
											Global.mShowingMessage = false;
										
											if(Global.HasUserMessage())
											{
												Intent i = new Intent();
												i.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
												Global.mBaseContext.sendBroadcast(i);
											}
										}
									}
								)
							);
						}
					}
				};
			
			IntentFilter messageFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.SharerMessage");
			registerReceiver(mSharerMessageReceiver, messageFilter);
		}
		
		/*
		 * Remote lock & unlock
		 */
		if(mRemoteLockReceiver == null)
		{
			mRemoteLockReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Remote requests are ignored unless this list screen is the current activity.
					if(Global.mCurrentActivity != Global.ACTIVITY_LIST)
					{
						return;
					}
					
					// lock 1 starts remote control by the sender and any other value ends it;
					// sourceHost and musicId name the song the controller wants played.
					final int lock = intent.getIntExtra("lock", 0);
					final String sender = intent.getStringExtra("host");
					final String sourceHost = intent.getStringExtra("sourceHost");
					final int musicID = intent.getIntExtra("musicId", -1);
					
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(lock == 1)
							{
								/**************************************************
								 * Mark slave as locked on media player Activity
								 **************************************************/
								Toast.makeText(ListActivity.this, "이 기기는 " + sender + "에 의해 제어받습니다.", Toast.LENGTH_SHORT).show();
								
								/*******************************************
								 * Show player Activity
								 *******************************************/
								Global.mRCBackupActivity = Global.ACTIVITY_LIST;
								// Remembers the controlling host, and that the list was the screen
								// shown before control began.
								Global.mRCMasterHost = sender;
								
								// If sourceHost is one of this device's own addresses the song is
								// local and is matched by id among non-web items; otherwise it
								// must be a web item with the same id and source address from a
								// known server.
								if(NetUtility.IsMyIP(sourceHost))
								{
									Log("Requested song is local song!");
									
									int i = 0;
									
									for(MusicItem item : mSceneSharedSongArrayList)
									{
										// The shared list plays from the matching position and the
										// player screen opens; the method returns at the first
										// match, so only that match is used.
										if(!item.mIsWebFile && item.mId == musicID)
										{
											// Move to appropriate place
											Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, i, Global.SCENE_SHARED_SONGS, null);
											
											// Send intent to player
											Intent playerIntent = new Intent(ListActivity.this, PlayerActivity.class);
											startActivity(playerIntent);
											
											return;
										}
										
										i++;
									}
									
									// Reached only when no local item matched; nothing is played.
									Log("Cannot find local song with ID: " + musicID);
								}
								else
								{
									Log("Requested song is remote song!");
									if(Global.IsRemoteServerExist(sourceHost))
									{
										int i = 0;
										
										for(MusicItem item : mSceneSharedSongArrayList)
										{
											if(item.mIsWebFile && item.mId == musicID && item.mSourceIP.compareTo(sourceHost) == 0)
											{
												// Move to appropriate place
												Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, i, Global.SCENE_SHARED_SONGS, null);
												
												// Send intent to player
												Intent playerIntent = new Intent(ListActivity.this, PlayerActivity.class);
												startActivity(playerIntent);
												
												return;
											}
											
											i++;
										}
									}
									else
									{
										Log("Cannot find remote server: " + sourceHost);
									}
								}
							}
							else
							{
								/**************************************************
								 * All's right now but master's control gone!
								 **************************************************/
								Toast.makeText(ListActivity.this, "이 기기에 대한 " + sender + "의 제어가 종료되었습니다.", Toast.LENGTH_SHORT).show();
								
								// Control ended: only the master host is forgotten, and playback
								// is left as it is.
								Global.mRCMasterHost = null;
							}
						}
					});
				}
			};
			IntentFilter lockFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.RemoteRequest");
			registerReceiver(mRemoteLockReceiver, lockFilter);
		}
		
		/*
		 * Remote lock accepted!
		 */
		if(mRemoteLockAcceptReceiver == null)
		{
			mRemoteLockAcceptReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					Log("Slave accepted my R.C. request!");
					
					// The requested slave accepted control, so this device opens the
					// remote-control screen.
					Intent remoteIntent = new Intent(ListActivity.this, RemoteControlActivity.class);
					startActivity(remoteIntent);
				}
			};
			IntentFilter lockAcceptFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.RemoteAccepted");
			registerReceiver(mRemoteLockAcceptReceiver, lockAcceptFilter);
		}
		
		/*
		 * Battery status
		 */
		if(mBatteryChangedReceiver == null)
		{
			mBatteryChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Caches the battery level extra, 0 if missing, in Global.
					int level = intent.getIntExtra("level", 0);
					Global.mBatteryRemain = level;
					Log("Battery changed: " + level);
				}
			};
			
			IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(mBatteryChangedReceiver, batteryIntentFilter);
		}
		
		/*
		 * Song changed
		 */
		if(mSongChangedReceiver == null)
		{
			mSongChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Updates the now-playing marks on cached rows, then the notification.
					RefreshPlayMark();
					
					Global.SetNotify();
				}
			};
			
			IntentFilter songChangeFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.MediaFileChanged");
			registerReceiver(mSongChangedReceiver, songChangeFilter);
		}
		
		/*
		 * List changed
		 */
		if(mListChangedReceiver == null)
		{
			mListChangedReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// History is cleared before switching, so Back from the new scene reaches the
					// root handling rather than an older scene.
					ClearSceneHistory();
					int sceneMode = intent.getIntExtra("sceneMode", Global.SCENE_SONGS);
					ChangeBottomMode(sceneMode);
					SwitchScene(sceneMode, null, false, null);
				}
			};
			
			IntentFilter showMainFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.ChangeList");
			registerReceiver(mListChangedReceiver, showMainFilter);
		}
		
		/*
		 * Show current playing list
		 */
		if(mShowCurrentReceiver == null)
		{
			mShowCurrentReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Just go to the latest playing list!
					int sceneMode = Global.mPlayer.GetPlayListMode();
					
					ClearSceneHistory();
					
					// A positive play-list mode is itself a scene flag; the scene reopens with the
					// player's parameter so it shows the list that is playing. History was just
					// cleared, so only the scene on screen gets pushed.
					if(sceneMode > 0)
					{
						SwitchScene(sceneMode, Locale.TEXT_CURRENT_LIST[Locale.LOCALE_ID], true, Global.mPlayer.GetPlayListParam());
					}
					else
					{
						Log("LOGICAL EXCEPTION ON SHOWING CURRENT LIST!");
						SwitchScene(Global.SCENE_CURRENT_SONGS, Locale.TEXT_CURRENT_LIST[Locale.LOCALE_ID], false, null);
					}
				}
			};
			
			IntentFilter showCurrentFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.ShowCurrentList");
			registerReceiver(mShowCurrentReceiver, showCurrentFilter);
		}
		
		if(mSDcardMountReceiver == null)
		{
			mSDcardMountReceiver = new BroadcastReceiver()
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							String action = intent.getAction();
							
							// Both unmount and eject broadcasts arrive here, but only eject clears
							// the notification and finishes the activity.
							if(action.equals(Intent.ACTION_MEDIA_EJECT))
							{
								Global.ClearNotify();
								
								finish();
							}
						} 
					};
			
			IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file: URI, so the filter needs this data scheme to match
			// them.
			mediaFilter.addDataScheme("file");
			registerReceiver(mSDcardMountReceiver, mediaFilter);
		}
		
		if(mFinishAppReceiver == null)
		{
			mFinishAppReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					finish();
				}
			};
			
			IntentFilter finishFilter = new IntentFilter("dalmelio.MusicShare.Broadcast.FinishApplication");
			registerReceiver(mFinishAppReceiver, finishFilter);
		}
		
		InitializeListeners();
		InitializeLayout();
	}
	
	/**************************************************************
	* For global bottom bar status.
	**************************************************************/
	private void ChangeBottomMode(int mode)
	{
		// Resets all five tabs to a hidden flag, plain icon and gray text, then lights the tab
		// whose group includes mode; any other mode leaves all five plain.
		ImageView songFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_songflag);
		ImageView albumFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_albumflag);
		ImageView artistFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_artistflag);
		ImageView playListFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_playlistflag);
		ImageView shareFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_shareflag);
		
		ImageView songButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_songview);
		ImageView albumButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_albumview);
		ImageView artistButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_artistview);
		ImageView playListButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_playlistview);
		ImageView shareButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_shareview);

		TextView songText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_songtext);
		TextView albumText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_albumtext);
		TextView artistText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_artisttext);
		TextView playListText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_playlisttext);
		TextView shareText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_sharetext);

		
		songFlag.setVisibility(View.GONE);
		albumFlag.setVisibility(View.GONE);
		artistFlag.setVisibility(View.GONE);
		playListFlag.setVisibility(View.GONE);
		shareFlag.setVisibility(View.GONE);
		
		songButton.setImageResource(R.drawable.song_n);
		albumButton.setImageResource(R.drawable.album_n);
		artistButton.setImageResource(R.drawable.singer_n);
		playListButton.setImageResource(R.drawable.list_01_n);
		shareButton.setImageResource(R.drawable.share_01_n);

		songText.setTextColor(Color.GRAY);
		albumText.setTextColor(Color.GRAY);
		artistText.setTextColor(Color.GRAY);
		playListText.setTextColor(Color.GRAY);
		shareText.setTextColor(Color.GRAY);
		
		// Detail scenes light their parent tab: album songs the album tab, artist songs the artist
		// tab, categorized songs the playlist tab.
		switch(mode)
		{
		case Global.SCENE_SONGS:
			songFlag.setVisibility(View.VISIBLE);
			songButton.setImageResource(R.drawable.song_s);
			songText.setTextColor(Color.WHITE);
			break;
		case Global.SCENE_ALBUM_SONGS:
		case Global.SCENE_ALBUM:
			albumFlag.setVisibility(View.VISIBLE);
			albumButton.setImageResource(R.drawable.album_s);
			albumText.setTextColor(Color.WHITE);
			break;
		case Global.SCENE_ARTIST_SONGS:
		case Global.SCENE_ARTIST:
			artistFlag.setVisibility(View.VISIBLE);
			artistButton.setImageResource(R.drawable.singer_s);
			artistText.setTextColor(Color.WHITE);
			break;
		case Global.SCENE_PLAYLIST_CATEGORY:
		case Global.SCENE_CATEGORIZED_SONGS:
			playListFlag.setVisibility(View.VISIBLE);
			playListButton.setImageResource(R.drawable.list_01_s);
			playListText.setTextColor(Color.WHITE);
			break;
		case Global.SCENE_SHARED_SONGS:
			shareFlag.setVisibility(View.VISIBLE);
			shareButton.setImageResource(R.drawable.share_01_s);
			shareText.setTextColor(Color.WHITE);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Shows or hides a row's now-playing icon; a null row, or a row without that icon, is left as
	 * it is.
	 */
	private void SetPlayMark(View item, boolean show)
	{
		if(item != null)
		{
			ImageView image = (ImageView)item.findViewById(R.id.listitem_currentplay);
			if(image != null)
			{
				if(show)
				{
					image.setVisibility(View.VISIBLE);
				}
				else
				{
					image.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Picks the filled or the empty star image; a null mark is skipped.
	 */
	private void SetFavoriteMark(ImageView mark, boolean isActive)
	{
		if(mark != null)
		{
			if(isActive)
			{
				mark.setImageResource(R.drawable.favorites_s);
			}
			else
			{
				mark.setImageResource(R.drawable.favorites_n);
			}
		}
	}
	
	/**
	 * The icon changes only when the song's file still exists, but mFavoriteChanged is set in
	 * every case, so RefreshFavorite resyncs cached rows at the next song-scene visit.
	 */
	private void SetFavorite(ImageView mark, MusicItem item, boolean isActive)
	{
		if(IOUtility.IsFileExist(item.mFilePath))
		{
			if(isActive == false)
			{
				SetFavoriteMark(mark, false);
			}
			else
			{
				SetFavoriteMark(mark, true);
			}
		}
		
		mFavoriteChanged = true;
	}
	
	/**
	 * Show puts the pause image on the album thumbnail and records the row in
	 * mSceneAlbumLastPlayedView; hide clears the image. A null row is ignored, but a non-null row
	 * must contain the thumbnail view.
	 */
	private void SetAlbumPlay(View item, boolean show)
	{
		if(item != null)
		{
			ImageView thumbs = (ImageView)item.findViewById(R.id.listitem_album_thumbnail);
			
			if(show)
			{
				thumbs.setImageResource(R.drawable.alb_pause);
				
				mSceneAlbumLastPlayedView = item;
			}
			else
			{
				thumbs.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Same song means same file path and same id, so two items with the same id but different
	 * paths differ; the result is false when nothing is current or item is null.
	 */
	private boolean IsCurrentSong(MusicItem item)
	{
		MusicItem current = Global.mPlayer.GetCurrentSong();
		
		if(current != null && item != null)
		{
			return ((current.mFilePath.compareTo(item.mFilePath) == 0) && (current.mId == item.mId));
		}
		
		return false;
	}
	
	/*
	 * Handle options wrt. playing lists.
	 */
	private void PlaylistScenario(final View view, final MusicItem itemToAdd)
	{
		// Construct playlist
		final ArrayList<MusicCategory> userCategories = Global.mMusicDB.GetCategoryList();
		// Dialog entries: 0 is create-new, 1 is favorite, then every category after the first,
		// which the code treats as favorites. The array is one longer than the category list, so
		// with [Favorite, Rock, Jazz] it holds [New, Favorite, Rock, Jazz], and entry which maps
		// back to userCategories.get(which - 1).
		String[] userCategoryArray = new String[userCategories.size() + 1];
		// Set default suffix
		userCategoryArray[0] = Locale.CATEGORY_CREATE_NEW[Locale.LOCALE_ID];
		userCategoryArray[1] = Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID]; // Favorite
		
		Iterator<MusicCategory> iter = userCategories.iterator();
		
		int idx = 2;
		if(iter.hasNext())
		{
			// Skip favorites
			iter.next();
			
			while(iter.hasNext())
			{
				MusicCategory category = iter.next();
				userCategoryArray[idx++] = category.mCategoryTitle;
			}
		}
		
		ShowDialog(DialogFactory.CreateListDialog(this, itemToAdd.mTitle, userCategoryArray, new OnClickListDialog()
		{
			@Override
			public void OnClickBack(DialogInterface dlg)
			{
			}
			
			@Override
			public void OnClick(DialogInterface dlg, int which)
			{
				if(which == 0)
				{
					// Create new category!
					ShowDialog(DialogFactory.CreateTextEditDialog(ListActivity.this,
					Locale.CATEGORY_CREATE_NEW[Locale.LOCALE_ID],
					"",
					new OnClickTextEditDialog()
					{
						@Override
						public void OnClickTextYes(DialogInterface dlg, String text)
						{
							// In case of same category exists
							Iterator<MusicCategory> iter = userCategories.iterator();
							// A new title equal to any category after the first is refused with
							// the duplicate dialog; the first category is skipped, so its stored
							// title is not compared.
							boolean canCreate = true;
							
							// Skip favorites
							if(iter.hasNext())
							{
								iter.next();
								while(iter.hasNext())
								{
									MusicCategory category = iter.next();
									if(category.mCategoryTitle.compareTo(text) == 0)
									{
										canCreate = false;
										break;
									}
								}
							}
							
							if(canCreate)
							{
								// A negative result means the category was not added: -1 shows the
								// duplicate dialog, and any other negative code shows nothing. On
								// success the song goes into the new category by title.
								int result = Global.mMusicDB.AddCategory(text);
								if(result < 0)
								{
									if(result == -1)
									{
										ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
											Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
											Locale.CATEGORY_DUPLICATED_TITLE[Locale.LOCALE_ID],
											new OnClickOKDialog()
											{
												@Override
												public void OnClickOK(DialogInterface dlg)
												{
												}
												
												@Override
												public void OnClickBack(DialogInterface dlg)
												{
												}
											}
										));
									}
								}
								else
								{
									Global.mMusicDB.AddItemToCategory(itemToAdd, text);
								}
							}
							else
							{
								ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
									Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
									Locale.CATEGORY_DUPLICATED_TITLE[Locale.LOCALE_ID],
									new OnClickOKDialog()
									{
										@Override
										public void OnClickOK(DialogInterface dlg)
										{
										}
											
										@Override
										public void OnClickBack(DialogInterface dlg)
										{
										}
									}
								));
							}
						}
							
						@Override
						public void OnClickTextNo(DialogInterface dlg)
						{
						}
							
						@Override
						public void OnClickTextBack(DialogInterface dlg)
						{
						}
					}));
				}
				else if(which == 1)
				{
					// Clicked favorite!
					ImageView favoriteView = (ImageView)view.findViewById(R.id.listitem_favorite);
					// which 1 maps to userCategories.get(0), the favorite category: the row's star
					// turns on and the song is added to favorites.
					SetFavorite(favoriteView, itemToAdd, true);
					Global.mMusicDB.AddItemToFavorite(itemToAdd);
					
					// If the player is running a category list with the same category id, the song
					// is also appended to the live playlist, so it plays without reopening the
					// list.
					if(Global.mPlayer.GetPlayListMode() == Global.SCENE_CATEGORIZED_SONGS)
					{
						MusicItem categoryItem = (MusicItem)Global.mPlayer.GetPlayListParam();
						MusicCategory addedCategory = userCategories.get(which - 1);
						
						if(categoryItem.mCategoryId == addedCategory.mCategoryId)
						{
							Global.mPlayer.AddSong(itemToAdd);
						}
					}
				}
				else
				{
					// Clicked one of the categories
					Global.mMusicDB.AddItemToCategory(itemToAdd, userCategories.get(which - 1));
					
					// Same live-playlist update for a user category chosen at position which.
					if(Global.mPlayer.GetPlayListMode() == Global.SCENE_CATEGORIZED_SONGS)
					{
						MusicItem categoryItem = (MusicItem)Global.mPlayer.GetPlayListParam();
						MusicCategory addedCategory = userCategories.get(which - 1);
						
						if(categoryItem.mCategoryId == addedCategory.mCategoryId)
						{
							Global.mPlayer.AddSong(itemToAdd);
						}
					}
				}
			}
		}));
	}
	
	/**
	 * Returns 0 on success, -1 when the library is empty or lacks the song, -4 when its file is
	 * gone, -3 when it is the local song now playing, and -2 when deletion fails; each failure
	 * also shows a dialog.
	 */
	private int DeleteFileScenario(final MusicItem itemToDelete)
	{
		int errorCode = 0;
		
		if(Global.mMusicList.size() <= 0)
		{
			ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
				Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
				Locale.NOT_FOUND_ON_DELETE[Locale.LOCALE_ID],
				new OnClickOKDialog()
				{
					@Override
					public void OnClickOK(DialogInterface dlg)
					{
					}
						
					@Override
					public void OnClickBack(DialogInterface dlg)
					{
					}
				}
			));
			
			errorCode = -1;
		}
		else
		{
			MusicItem currentItem = Global.mPlayer.GetCurrentSong();
			
			int songId = itemToDelete.mId;
			
			// The song is looked up in the global list; the entry found there, not the argument,
			// gives the file path to check and delete.
			int idx = Global.mMusicDB.GetIndexOfList(Global.mMusicList, itemToDelete);
			
			if(idx < 0)
			{
				ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
					Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
					Locale.NOT_FOUND_ON_DELETE[Locale.LOCALE_ID],
					new OnClickOKDialog()
					{
						@Override
						public void OnClickOK(DialogInterface dlg)
						{
						}
							
						@Override
						public void OnClickBack(DialogInterface dlg)
						{
						}
					}
				));
				
				errorCode = -1;
			}
			else
			{
				MusicItem target = Global.mMusicList.get(idx);
				
				File file = new File(target.mFilePath);
				if(!file.exists())
				{
					ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
						Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
						Locale.NOT_FOUND_ON_DELETE[Locale.LOCALE_ID],
						new OnClickOKDialog()
						{
							@Override
							public void OnClickOK(DialogInterface dlg)
							{
							}
								
							@Override
							public void OnClickBack(DialogInterface dlg)
							{
							}
						}
					));
					
					errorCode = -4;
				}
				else if((currentItem != null && !currentItem.mIsWebFile) && (target.mId == currentItem.mId))
				{
					// Only a local current song blocks deletion; a playing web item with the same
					// id does not.
					ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
						Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
						Locale.PLAYING_FILE_DELETE_ERROR[Locale.LOCALE_ID],
						new OnClickOKDialog()
						{
							@Override
							public void OnClickOK(DialogInterface dlg)
							{
							}
								
							@Override
							public void OnClickBack(DialogInterface dlg)
							{
							}
						}
					));
					
					errorCode = -3;
				}
				else
				{
					// Once the file is deleted the song is removed in turn from the global list,
					// the player's list, the cover-flow adapter, the database and the song scene
					// adapter.
					if(IOUtility.DeleteFile(target.mFilePath) == false)
					{
						ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
							Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
							Locale.FAILED_TO_DELETE_FILE[Locale.LOCALE_ID],
							new OnClickOKDialog()
							{
								@Override
								public void OnClickOK(DialogInterface dlg)
								{
								}
									
								@Override
								public void OnClickBack(DialogInterface dlg)
								{
								}
							}
						));
						
						errorCode = -2;
					}
					else
					{
						// Remove from music list
						Global.mMusicList.remove(idx);
						
						// Remove from current play list if exists
						int idxInCur = Global.mMusicDB.GetIndexOfList(Global.mPlayer.GetPlayList(), itemToDelete);
						// The player removes by id, and is only asked when the song is in its
						// list.
						if(idxInCur >= 0)
						{
							Global.mPlayer.RemoveSong(songId);
						}

						// The cover-flow adapter may not exist yet, so it is updated only when
						// present.
						if(Global.mCoverDataAdapter != null)
						{
							Global.mCoverDataAdapter.remove(itemToDelete);
							Global.mCoverDataAdapter.notifyDataSetChanged();
						}
						
						Global.mMusicDB.DeleteItem(itemToDelete);
						// Remove from song list view
						mSceneSongListViewAdapter.remove(itemToDelete);
						mSceneSongListViewAdapter.notifyDataSetChanged();
						
						// If the song was the last of its album or artist, that list is marked to
						// rebuild the next time its scene opens.
						int count = Global.mMusicDB.GetSongCountOfAlbum(Global.mMusicList, itemToDelete);
						if(count == 0)
						{
							// Got to refresh albumlist.
							mRemakeAlbumList = true;
						}
						
						count = Global.mMusicDB.GetSongCountOfArtist(Global.mMusicList, itemToDelete);
						if(count == 0)
						{
							mRemakeArtistList = true;
						}
						
						// If current list(detail view) already has source song, reset.
						DataListAdapter detailAdapter = null;
						
						// Only the three detail scenes hold a per-scene list that must lose the
						// song; other scenes leave detailAdapter null.
						switch(mCurrentSceneFlag)
						{
						case Global.SCENE_ALBUM_SONGS:
							detailAdapter = mSceneAlbumSongListViewAdapter;
							break;
						case Global.SCENE_ARTIST_SONGS:
							detailAdapter = mSceneArtistSongListViewAdapter;
							break;
						case Global.SCENE_CATEGORIZED_SONGS:
							detailAdapter = mSceneCatSongListViewAdapter;
							break;
						}
						
						if(detailAdapter != null)
						{
							detailAdapter.remove(itemToDelete);
							detailAdapter.notifyDataSetChanged();
							// An emptied detail list marks its parent list for rebuild, and Back
							// then pops to the scene before it.
							if(detailAdapter.getCount() == 0)
							{
								// Got to refresh albumlist & artistlist.
								if(mCurrentSceneFlag == Global.SCENE_ALBUM_SONGS)
								{
									// Got to refresh. Set flags.
									mRemakeAlbumList = true;
									mRemakeAlbumListEx = true;
								}
								else if(mCurrentSceneFlag == Global.SCENE_ARTIST_SONGS)
								{
									// Got to refresh. Set flags.
									mRemakeArtistList = true;
								}
								onBackPressed();
							}
						}
						
						errorCode = 0;
					}
				}
			}
		}
		
		return errorCode;
	}
	
	/**
	 * Builds the permanent parts of the screen: history stacks, row cache, both bar pairs and the
	 * credits overlay. All remake flags are set, and ChangeLanguage runs last because it needs the
	 * bars and credits text to exist; it ends by switching to the song scene, which starts the
	 * first library load.
	 */
	private void InitializeLayout()
	{
		mSceneModeStack = new Stack<Integer>();
		mSceneParamStack = new Stack<Object>();
		

		// Grows with every distinct row view the song-type adapters hand out, so the play and
		// favorite marks can be refreshed in place without rebuilding adapters.
		mCachedView = new ArrayList<View>(0);
		
		mFrameLayout = (FrameLayout)findViewById(R.id.listactivity_framelayout);
		
		// The share top bar shows the selection title; the normal top bar carries the play and
		// settings buttons.
		mTopShareBar = ControlFactory.CreateTopShareBar(this, Locale.TEXT_SELECT_SONG[Locale.LOCALE_ID]);
		mTopBar = ControlFactory.CreateTopBar(this, new OnTopBarClickListener()
		{
			@Override
			public void OnClickPlay(ImageButton button)
			{
				// The player screen opens only when a song is loaded; otherwise a dialog says
				// nothing is playing.
				MusicItem current = Global.mPlayer.GetCurrentSong();
				
				if(current == null)
				{
					ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
						Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
						Locale.NOT_PLAYING_SONG[Locale.LOCALE_ID],
						null
					));
				}
				else
				{
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
				
				// Every bar tap resets the credits sequence counter to 0.
				mSecretCreditViewCondition = 0;
			}
			
			@Override
			public void OnClickSettings(ImageButton button)
			{
				SwitchScene(Global.SCENE_SETTINGS, null, true, null);
				
				// A counter of 4 means info, folder, apps and languages were tapped in that order
				// since the last bar tap; this settings tap then starts the credits. The check
				// follows SwitchScene, so it works even when settings is already on screen.
				if(mSecretCreditViewCondition == 4)
				{
					EnableCredit();
				}
				
				mSecretCreditViewCondition = 0;
			}
		});
		mBottomBar = ControlFactory.CreateBottomBar(this, new OnBottomBarClickListener()
		{
			@Override
			public void OnClickSong(ImageView view)
			{
				// Bottom tabs start a fresh history, so Back from a tab's root goes to the song
				// scene.
				ClearSceneHistory();
				
				SwitchScene(Global.SCENE_SONGS, null, false, null);
				
				mSecretCreditViewCondition = 0;
			}
			
			@Override
			public void OnClickAlbum(ImageView view)
			{
				ClearSceneHistory();
				// The album tab opens the two-per-row album scene.
				SwitchScene(Global.SCENE_ALBUM_EX, null, false, null);
				
				mSecretCreditViewCondition = 0;
			}
			
			@Override
			public void OnClickArtist(ImageView view)
			{
				ClearSceneHistory();
				
				SwitchScene(Global.SCENE_ARTIST, null, false, null);
				
				mSecretCreditViewCondition = 0;
			}
			
			@Override
			public void OnClickPlayList(ImageView view)
			{
				ClearSceneHistory();
				
				SwitchScene(Global.SCENE_PLAYLIST_CATEGORY, null, false, null);
				
				mSecretCreditViewCondition = 0;
			}

			@Override
			public void OnClickShare(ImageView view)
			{
				// Sharing needs Wi-Fi or a mobile hotspot; with neither, a dialog offers to turn
				// one on. Either choice enters server share mode with a reserved server launch and
				// opens song selection.
				if(NetUtility.IsWifiConnected(getBaseContext()) == false && NetUtility.IsMobileAPOn(getBaseContext()) == false)
				{
					// Show dialog and ask which to open
					ShowDialog(
						DialogFactory.CreateTwoButtonDialog(
							ListActivity.this,
							Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
							Locale.SHARE_SELECT_NETWORK[Locale.LOCALE_ID],
							"Wi-Fi",
							"Mobile AP",
							new OnClickTwoButtonDialog()
							{
								@Override
								public void OnClickOne(DialogInterface dlg)
								{
									// Open Wi-Fi
									NetUtility.SetWiFi(getBaseContext(), true);
									
									// Go to settings & show toast
									Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
									// The Wi-Fi settings screen opens once Wi-Fi is switched on,
									// with a long toast guiding the user to connect.
									startActivity(i);
									
									Toast.makeText(ListActivity.this, Locale.SETTINGS_WIFI_GUIDE[Locale.LOCALE_ID], Toast.LENGTH_LONG).show();
									Global.mShareMode = Global.SHARE_MODE_SERVER;
									Global.mLaunchServerReserveFlag = true;
									
									SwitchScene(Global.SCENE_SELECT_SONGS, null, false, null);
								}
								
								@Override
								public void OnClickTwo(DialogInterface dlg)
								{
									NetUtility.SetMobileAP(getBaseContext(), true);
									
									Global.mShareMode = Global.SHARE_MODE_SERVER;
									Global.mLaunchServerReserveFlag = true;
									// Records that this app turned the hotspot on, so stopping the
									// share can turn it off again.
									Global.mMobileAPTurnedOnByMS = true;
									
									SwitchScene(Global.SCENE_SELECT_SONGS, null, false, null);
								}
								
								@Override
								public void OnClickBack(DialogInterface dlg)
								{
									// Restore previous scene & top share bar type
									SwitchScene(mCurrentSceneFlag, null, false, mCurrentSceneParam);
									// SwitchScene returns at once for the unchanged flag, so the
									// scene stays; ChangeBottomMode restores the tab highlight for
									// it.
									ChangeBottomMode(mCurrentSceneFlag);
								}
							}
						)
					);
				}
				else
				{
					// Let's get into action!
					if(Global.mShareMode == Global.SHARE_MODE_SERVER)
					{
						// In server mode, tapping the share tab in the shared scene asks whether
						// to stop sharing; from any other scene it returns to the shared scene.
						if(mCurrentSceneFlag == Global.SCENE_SHARED_SONGS)
						{
							// Give a dialog to ask disable share mode!
							ShowDialog(DialogFactory.CreateYesNoDialog(
								ListActivity.this,
								Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
								Locale.SHARE_DISABLE[Locale.LOCALE_ID],
								new OnClickYesNoDialog()
								{
									@Override
									public void OnClickYes(DialogInterface dlg)
									{
										// Stopping the share: a shared-list playlist is stopped
										// and emptied, remote server data in slots 1 to 254 is
										// reset, the reserved launch and all remote-control hosts
										// are cleared, and a hotspot started by this app is turned
										// off before the mode returns to disabled.
										if(Global.mPlayer.GetPlayListMode() == Global.SCENE_SHARED_SONGS)
										{
											Global.mPlayer.Stop();
											Global.mPlayer.SetPlayList(null, -1);
										}
										Global.ClearServers();
										
										for(int i = 1 ; i < 255 ; i++)
										{
											Global.mServerPingTimeList[i] = 0;
											Global.mServerSongs[i] = null;
											Global.mServerRespondedList[i] = false;
										}
										
										Global.mLaunchServerReserveFlag = false;
										Global.mRCMasterHost = null;
										Global.mRCSlaveHost = null;
										Global.mRCRequestedSlaveHost = null;
										
										Intent i = new Intent();
										i.setAction("dalmelio.MusicShare.Broadcast.ChangeList");
										i.putExtra("sceneMode", Global.SCENE_SONGS);
										
										if(Global.mMobileAPTurnedOnByMS)
										{
											NetUtility.SetMobileAP(Global.mBaseContext, false);
											Global.mMobileAPTurnedOnByMS = false;
										}
										
										Global.mShareMode = Global.SHARE_MODE_DISABLE;
										
										SwitchScene(Global.SCENE_SONGS, null, false, null);
										ChangeBottomMode(Global.SCENE_SONGS);
									}
			
									@Override
									public void OnClickNo(DialogInterface dlg)
									{
									}
			
									@Override
									public void OnClickBack(DialogInterface dlg)
									{
									}
								}
							));
						}
						else
						{
							// Launch list
							SwitchScene(Global.SCENE_SHARED_SONGS, null, false, null);
						}
					}
					else
					{
						// While the library is still loading, selection cannot start; a toast
						// explains and the share tab is drawn plain again.
						if(Global.mIsLoading)
						{
							Toast.makeText(ListActivity.this, Locale.SHARE_WHEN_LOADING[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
							
							
							ImageButton shareFlag = (ImageButton)mBottomBar.findViewById(R.id.bottom_bar_shareflag);
							TextView shareText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_sharetext);
							shareFlag.setVisibility(View.GONE);
							view.setImageResource(R.drawable.share_01_n);
							shareText.setTextColor(Color.GRAY);
						}
						else
						{
							// Selection is pushed on the history, so Back returns to the scene it
							// came from.
							SwitchScene(Global.SCENE_SELECT_SONGS, null, true, null);
						}
					}
				}
				
				mSecretCreditViewCondition = 0;
			}
		});
		
		mBottomShareBar = ControlFactory.CreateBottomShareBar(this,
				Locale.TEXT_SHARE_ALL[Locale.LOCALE_ID],
				Locale.TEXT_SHARE_PARTIAL[Locale.LOCALE_ID],
				new OnBottomShareBarClickListener()
				{
					@Override
					public void OnClickPartialShare(FrameLayout partialShare)
					{
						// Both buttons share the local list by putting Global.mMusicList in slot
						// 0, stamp the share with the current time in milliseconds, reserve a
						// server launch and enter server mode; they differ only in mShareAll.
						Global.mServerSongs[0] = Global.mMusicList;
						Global.mShareAll = false;
						Global.mSharingListTimestamp = String.valueOf(new Date().getTime());
						Global.mLaunchServerReserveFlag = true;
						Global.mShareMode = Global.SHARE_MODE_SERVER;
						// History is cleared so the shared scene becomes the root.
						ClearSceneHistory();
						SwitchScene(Global.SCENE_SHARED_SONGS, null, false, null);
					}
					
					@Override
					public void OnClickAllShare(FrameLayout allShare)
					{
						Global.mServerSongs[0] = Global.mMusicList;
						Global.mShareAll = true;
						Global.mSharingListTimestamp = String.valueOf(new Date().getTime());
						Global.mLaunchServerReserveFlag = true;
						Global.mShareMode = Global.SHARE_MODE_SERVER;
						ClearSceneHistory();
						SwitchScene(Global.SCENE_SHARED_SONGS, null, false, null);
					}
				}
			);
		
		// Credits overlay: a scroll view whose text follows the locale, with its scroll bar hidden
		// and its content background transparent.
		mCreatorsScene = ControlFactory.CreateDevelopersView(this);
		mCreatorsScrollView = (ScrollView)mCreatorsScene.findViewById(R.id.developers_scrollview);
		mCreatorsScrollText = (TextView)mCreatorsScrollView.findViewById(R.id.developers_text);
		
		mCreatorsScrollView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				DisableCredit();
				
				// Returning true consumes the touch, so any touch closes the credits and none
				// scrolls them by hand.
				return true;
			}
		});
		
		mCreatorsScrollText.setText(Locale.TEXT_CREDITS[Locale.LOCALE_ID]);
		
		mCreatorsScrollView.setVerticalScrollBarEnabled(false);
		
		LinearLayout scrollContentFrame = (LinearLayout)mCreatorsScrollView.findViewById(R.id.developers_contentframe);
		scrollContentFrame.setBackgroundColor(Color.TRANSPARENT);
		
		// Bars and credits are added first, and scenes are later inserted at index 0 beneath them;
		// the credits view, added last, draws over everything when visible.
		mFrameLayout.addView(mTopBar);
		mFrameLayout.addView(mTopShareBar);
		mFrameLayout.addView(mBottomBar);
		mFrameLayout.addView(mBottomShareBar);
		mFrameLayout.addView(mCreatorsScene);
		mCreatorsAnimator = new ScrollViewAnimator(mCreatorsScrollView);
		mCreatorsScene.setVisibility(View.GONE);
		
		// All lists start marked for building, so each scene loads from the database on its first
		// visit.
		mRemakeSongList = true;
		mRemakeAlbumList = true;
		mRemakeAlbumListEx = true;
		mRemakeArtistList = true;
		
		ChangeLanguage(Locale.LOCALE_ID);
	}
	
	/**
	 * Creates one listener per scene kind; adapters pass them to every row they create or reset,
	 * and the handlers receive the row view and its MusicItem.
	 */
	private void InitializeListeners()
	{
		mSceneSongsListener = null;
		mSceneAlbumListener = null;
		mSceneAlbumListenerEx = null;
		mSceneAlbumSongsListener = null;
		mSceneArtistListener = null;
		mSceneArtistSongsListener = null;
		mScenePlayCategoryListener = null;
		mSceneCatSongsListener = null;
		mSceneSharedSongListener = null;
		mSceneSelectSongListener = null;
		
		mSceneSongsListener = new OnPlayListItemClickListenerEx()
		{
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				// Each song action first checks that the file is still on storage; a missing file
				// only gets a toast.
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Clicking the playing song stops and clears the player; any other song starts the
				// whole library from its position and opens the player screen.
				if(IsCurrentSong(data))
				{
					// Stop now!
					Global.mPlayer.Stop();
					SetPlayMark(view, false);
					Global.mPlayer.Clear();
				}
				else
				{
					// Play other song on active view
					int idx = Global.mMusicDB.GetIndexOfList(Global.mMusicList, data);
					
					Global.mPlayer.SetPlayListWithMode(Global.mMusicList, idx, Global.SCENE_SONGS, null);
					
					SetPlayMark(view, true);
					
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
			}
			
			@Override
			public void OnLongClickItem(final View view, final MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				ShowDialog(
					DialogFactory.CreateListDialog(
					ListActivity.this,
					data.mTitle,
					Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID],
					new OnClickListDialog()
					{
						@Override
						public void OnClickBack(DialogInterface dlg)
						{
						}
						
						@Override
						public void OnClick(DialogInterface dlg, int which)
						{
							// Long-click menu positions: 0 sets the song as ringtone, 1 adds it to
							// a playlist, 2 deletes it after a confirmation.
							switch(which)
							{
							// Set as ringtone!
							case 0:
								Global.mMusicDB.SetRingtone(ListActivity.this, data);
								break;
							// Add to playlist
							case 1:
								PlaylistScenario(view, data);
								break;
							// Delete file
							case 2:
								ShowDialog(DialogFactory.CreateYesNoDialog(ListActivity.this,
								Locale.FILE_DELETE_TITLE[Locale.LOCALE_ID],
								Locale.FILE_DELETE_CONFIRM[Locale.LOCALE_ID],
								new OnClickYesNoDialog()
								{
									@Override
									public void OnClickYes(DialogInterface dlg)
									{
										DeleteFileScenario(data);
									}
										
									@Override
									public void OnClickNo(DialogInterface dlg)
									{
									}

									@Override
									public void OnClickBack(DialogInterface dlg)
									{
									}
								}));
								break;
							}
						}
					}
				));
			}
			
			@Override
			public void OnClickFavorite(ImageView mark, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Favorite toggles: a song already a favorite is removed, any other song is added,
				// and the star follows the new state.
				boolean isFavorite = true;
				
				if(Global.mMusicDB.IsFavorite(data))
				{
					isFavorite = false;
				}
				
				if(isFavorite)
				{
					Global.mMusicDB.AddItemToFavorite(data);
				}
				else
				{
					Global.mMusicDB.RemoveItemFromFavorite(data);
				}
				
				SetFavorite(mark, data, isFavorite);
			}
		};
		
		// Listener for the one-album-per-row scene: a thumbnail tap plays or pauses the whole
		// album, and a row tap opens its songs.
		mSceneAlbumListener = new OnAlbumItemClickListener()
		{
			@Override
			public void OnLongClickItem(View view, ImageView imageView, MusicItem data)
			{
				Log("OnAlbumItemClickListener.OnLongClickItem");
			}
			
			@Override
			public void OnClickThumbnail(View view, ImageView imageView, MusicItem data)
			{
				Log("OnAlbumItemClickListener.OnClickThumbnail");
				// Play all of the songs in the album.
				int playMode = Global.mPlayer.GetPlayListMode();
				// An album play is recognised by the player being in album mode with a parameter
				// item whose album title matches.
				boolean isPlaying = Global.mPlayer.IsPlaying();
				
				if(playMode == Global.SCENE_ALBUM_SONGS)
				{
					MusicItem param = (MusicItem)Global.mPlayer.GetPlayListParam();
					
					if(param != null && param.mAlbumTitle != null)
					{
						// Tapping the album that is playing pauses it and empties the playlist;
						// any other album replaces the play, moving the pause image from the last
						// played row to this one.
						if(isPlaying && param.mAlbumTitle.compareTo(data.mAlbumTitle) == 0)
						{
							// Stop album play
							SetAlbumPlay(view, false);
							Global.mPlayer.Pause();
							Global.mPlayer.SetPlayList(null, -1);
						}
						else
						{
							// Modify current view and change current album play now!
							ArrayList<MusicItem> songsOfAlbum =  Global.mMusicDB.GetSongsOfAlbum(data);
							// Reset lastly played album view
							if(mSceneAlbumLastPlayedView != null)
							{
								ImageView lastThumbsView = (ImageView)mSceneAlbumLastPlayedView.findViewById(R.id.listitem_album_thumbnail);
								if(lastThumbsView != null)
								{
									lastThumbsView.setImageDrawable(null);
								}
							}
							
							SetAlbumPlay(view, true);
							
							// Set to player.
							if(songsOfAlbum != null)
							{
								// The album's songs play from the first, with the album item as
								// the list parameter so the album scenes can recognise the play
								// later.
								Global.mPlayer.SetPlayListWithMode(songsOfAlbum, 0, Global.SCENE_ALBUM_SONGS, data);
							}
							else
							{
								Log("Unknown error! Song list of given album is null!");
							}
						}
					}
					else
					{
						Log("Unknown error! Album name is null in the album-play mode!");
					}
				}
				else
				{
					// Then, change current play state to the object currently clicked.
					SetAlbumPlay(view, true);
					
					// Set play list
					ArrayList<MusicItem> songsOfAlbum =  Global.mMusicDB.GetSongsOfAlbum(data);
					
					// Set to player.
					if(songsOfAlbum != null)
					{
						Global.mPlayer.SetPlayListWithMode(songsOfAlbum, 0, Global.SCENE_ALBUM_SONGS, data);
					}
					else
					{
						Log("Unknown error! Song list of given album is null!");
					}
				}
			}
			
			@Override
			public void OnClickItem(View view, ImageView imageView, MusicItem data)
			{
				Log("OnAlbumItemClickListener.OnClickItem");
				// Show songs
				SwitchScene(Global.SCENE_ALBUM_SONGS, data.mAlbumTitle, true, data);
			}
		};
		
		// The two-per-row album scene only opens albums; playing is left to the song rows.
		mSceneAlbumListenerEx = new OnAlbumItemClickListenerEx()
		{
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				Log("OnAlbumItemClickListener.OnClickItem");
				// Show songs
				SwitchScene(Global.SCENE_ALBUM_SONGS, data.mAlbumTitle, true, data);
			}
		};
		
		// Album song rows offer the same ringtone, playlist and delete menu as the song scene, but
		// playback runs over the album's own list.
		mSceneAlbumSongsListener = new OnAlbumSongItemClickListener()
		{
			@Override
			public void OnLongClickItem(final View view, final MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				ShowDialog(
					DialogFactory.CreateListDialog(
					ListActivity.this,
					data.mTitle,
					Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID],
					new OnClickListDialog()
					{
						@Override
						public void OnClickBack(DialogInterface dlg)
						{
						}
						
						@Override
						public void OnClick(DialogInterface dlg, int which)
						{
							switch(which)
							{
							// Set as ringtone!
							case 0:
								Global.mMusicDB.SetRingtone(ListActivity.this, data);
								break;
							// Add to playlist
							case 1:
								PlaylistScenario(view, data);
								break;
							// Delete file
							case 2:
								ShowDialog(DialogFactory.CreateYesNoDialog(ListActivity.this,
								Locale.FILE_DELETE_TITLE[Locale.LOCALE_ID],
								Locale.FILE_DELETE_CONFIRM[Locale.LOCALE_ID],
								new OnClickYesNoDialog()
								{
									@Override
									public void OnClickYes(DialogInterface dlg)
									{
										DeleteFileScenario(data);
									}
										
									@Override
									public void OnClickNo(DialogInterface dlg)
									{
									}

									@Override
									public void OnClickBack(DialogInterface dlg)
									{
									}
								}));
								break;
							}
						}
					}
				));
			}
			
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				// After either branch, the pause image on the last played album row is cleared;
				// SetAlbumPlay ignores a null row.
				if(IsCurrentSong(data))
				{
					// Stop now!
					Global.mPlayer.Stop();
					SetPlayMark(view, false);
					Global.mPlayer.Clear();
				}
				else
				{
					// Play other song on active view
					int idx = Global.mMusicDB.GetIndexOfList(mSceneAlbumSongArrayList, data);
					
					// mSceneAlbumSongArrayList is the list this album scene was loaded into, so
					// idx indexes it directly.
					Global.mPlayer.SetPlayListWithMode(mSceneAlbumSongArrayList, idx, Global.SCENE_ALBUM_SONGS, data);
					
					SetPlayMark(view, true);
					
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
				
				// Currently playing album's view has to be reset.
				SetAlbumPlay(mSceneAlbumLastPlayedView, false);
			}
			
			@Override
			public void OnClickFavorite(ImageView mark, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isFavorite = true;
				
				if(Global.mMusicDB.IsFavorite(data))
				{
					isFavorite = false;
				}
				
				if(isFavorite)
				{
					Global.mMusicDB.AddItemToFavorite(data);
				}
				else
				{
					Global.mMusicDB.RemoveItemFromFavorite(data);
				}
				
				SetFavorite(mark, data, isFavorite);
			}
		};
		
		mSceneArtistListener = new OnSimpleItemClickListener()
		{
			@Override
			public void OnLongClickItem(View view, MusicItem data)
			{
			}
			
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				// The artist name is both the title and the scene parameter;
				// RefreshArtistSongListView casts it to String.
				SwitchScene(Global.SCENE_ARTIST_SONGS, data.mArtist, true, data.mArtist);
			}
		};
		
		// Artist song rows behave like song rows, with the artist's list and the artist name as
		// play-list parameter.
		mSceneArtistSongsListener = new OnPlayListItemClickListenerEx()
		{
			@Override
			public void OnLongClickItem(final View view, final MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				ShowDialog(
					DialogFactory.CreateListDialog(
					ListActivity.this,
					data.mTitle,
					Locale.POPUP_LONG_CLICK_MENU[Locale.LOCALE_ID],
					new OnClickListDialog()
					{
						@Override
						public void OnClickBack(DialogInterface dlg)
						{
						}
						
						@Override
						public void OnClick(DialogInterface dlg, int which)
						{
							switch(which)
							{
							// Set as ringtone!
							case 0:
								Global.mMusicDB.SetRingtone(ListActivity.this, data);
								break;
							// Add to playlist
							case 1:
								PlaylistScenario(view, data);
								break;
							// Delete file
							case 2:
								ShowDialog(DialogFactory.CreateYesNoDialog(ListActivity.this,
								Locale.FILE_DELETE_TITLE[Locale.LOCALE_ID],
								Locale.FILE_DELETE_CONFIRM[Locale.LOCALE_ID],
								new OnClickYesNoDialog()
								{
									@Override
									public void OnClickYes(DialogInterface dlg)
									{
										DeleteFileScenario(data);
									}
										
									@Override
									public void OnClickNo(DialogInterface dlg)
									{
									}

									@Override
									public void OnClickBack(DialogInterface dlg)
									{
									}
								}));
								break;
							}
						}
					}
				));
			}
			
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(IsCurrentSong(data))
				{
					// Stop now!
					Global.mPlayer.Stop();
					SetPlayMark(view, false);
					Global.mPlayer.Clear();
				}
				else
				{
					// Play other song on active view
					int idx = Global.mMusicDB.GetIndexOfList(mSceneArtistSongArrayList, data);
					
					Global.mPlayer.SetPlayListWithMode(mSceneArtistSongArrayList, idx, Global.SCENE_ARTIST_SONGS, data.mArtist);
					
					SetPlayMark(view, true);
					
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
			}
			
			@Override
			public void OnClickFavorite(ImageView mark, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isFavorite = true;
				
				if(Global.mMusicDB.IsFavorite(data))
				{
					isFavorite = false;
				}
				
				if(isFavorite)
				{
					Global.mMusicDB.AddItemToFavorite(data);
				}
				else
				{
					Global.mMusicDB.RemoveItemFromFavorite(data);
				}
				
				SetFavorite(mark, data, isFavorite);
			}
		};
		
		// Category rows: a click opens the category's songs; a long click on a user category
		// offers delete or rename, while on the favorite category it just opens it.
		mScenePlayCategoryListener = new OnSimpleItemClickListener()
		{
			@Override
			public void OnLongClickItem(View view, final MusicItem data)
			{
				Log("Long-clicked a category: " + data.mCategoryTitle);
				
				// mSceneCatParam must be set before switching, because the category song listener
				// reads it.
				if(data.mCategoryId == MusicDB.DEFAULT_FAVORITE_ID)
				{
					// View favorite! NOT DELETABLE
					mSceneCatParam = data;
					SwitchScene(Global.SCENE_CATEGORIZED_SONGS, data.mCategoryTitle, true, data);
					return;
				}
				else
				{
					ShowDialog(
						DialogFactory.CreateListDialog(
							ListActivity.this,
							Locale.CATEGORY_POPUP_TITLE[Locale.LOCALE_ID],
							Locale.CATEGORY_LONG_CLICK_MENU[Locale.LOCALE_ID],
							new OnClickListDialog()
							{
								@Override
								public void OnClickBack(DialogInterface dlg)
								{
								}
								
								@Override
								public void OnClick(DialogInterface dlg, int which)
								{
									switch(which)
									{
									case 0: // Delete
										ShowDialog(
											DialogFactory.CreateYesNoDialog(
												ListActivity.this,
												Locale.CATEGORY_DELETE_TITLE[Locale.LOCALE_ID],
												Locale.CATEGORY_DELETE_CONFIRM[Locale.LOCALE_ID],
												new OnClickYesNoDialog()
												{
													@Override
													public void OnClickBack(DialogInterface dlg)
													{
													}
																						
													@Override
													public void OnClickYes(DialogInterface dlg)
													{
														// Remove from listview
														int idx = 0;
														// Finds the row by category id; if no row matches,
														// idx ends equal to the list size.
														Iterator<MusicItem> iter = mScenePlayCategoryArrayList.iterator();
														while(iter.hasNext())
														{
															MusicItem item = iter.next();
															if(item.mCategoryId == data.mCategoryId)
															{
																break;
															}
															idx++;
														}

														mScenePlayCategoryListViewAdapter.remove(idx);
														mScenePlayCategoryListViewAdapter.notifyDataSetChanged();
														
														// The database deletes the category by title after
														// its row is gone from the screen.
														Global.mMusicDB.RemoveCategory(data.mCategoryTitle);
													}
													
													@Override
													public void OnClickNo(DialogInterface dlg)
													{
													}
												}
											)
										);
										break;
									case 1: // Modify
										ShowDialog(
											DialogFactory.CreateTextEditDialog(
												ListActivity.this,
												Locale.CATEGORY_MODIFY_TITLE[Locale.LOCALE_ID],
												data.mCategoryTitle,
												new OnClickTextEditDialog()
												{
													@Override
													public void OnClickTextBack(DialogInterface dlg)
													{
													}
													
													@Override
													public void OnClickTextNo(DialogInterface dlg)
													{
													}
													
													@Override
													public void OnClickTextYes(DialogInterface dlg, String text)
													{
														// A negative result leaves everything unchanged;
														// otherwise the row text and the item's title take
														// the new name, so a later rename starts from it.
														int result = Global.mMusicDB.ModifyCategory(data.mCategoryTitle, text);
														
														if(result < 0)
														{
															// DO NOTHING
														}
														else
														{
															// Modification went through. Change data.
															TextView tv = (TextView)view.findViewById(R.id.listitem_simple_title);
															tv.setText(text);
															data.mCategoryTitle = text;
														}
													}
												}
											)
										);
										break;
										
									default:
										break;
									}
								}
							}
						)
					);
				}
			}
			
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				// Stored so the category song listener knows which category it acts on.
				mSceneCatParam = data;
				
				SwitchScene(Global.SCENE_CATEGORIZED_SONGS, data.mCategoryTitle, true, data);
			}
		};
		
		// Rows in a category scene; their menu offers ringtone, removal from this category, or
		// file deletion.
		mSceneCatSongsListener = new OnPlayListItemClickListenerEx()
		{
			@Override
			public void OnLongClickItem(final View view, final MusicItem data)
			{
				ShowDialog(
					DialogFactory.CreateListDialog(
						ListActivity.this,
						Locale.CATEGORY_POPUP_TITLE[Locale.LOCALE_ID],
						Locale.CATEGORY_SONG_LONG_CLICK_MENU[Locale.LOCALE_ID],
						new OnClickListDialog()
						{
							@Override
							public void OnClickBack(DialogInterface dlg)
							{
							}
							
							@Override
							public void OnClick(DialogInterface dlg, int which)
							{
								switch(which)
								{
								// Set as ringtone!
								case 0:
									Global.mMusicDB.SetRingtone(ListActivity.this, data);
									break;
								// Remove from category
								case 1:
									// Get instance
									MusicCategory category = new MusicCategory(mSceneCatParam.mCategoryId,
																			   mSceneCatParam.mCategoryTitle,
																			   mSceneCatParam.mCatAddedTime);
									
									// Remove from list
									int idx = 0;
									// The row is found by song id and dropped from the adapter; if
									// no song matches, idx ends equal to the list size.
									Iterator<MusicItem> iter = mSceneCatSongArrayList.iterator();
									while(iter.hasNext())
									{
										MusicItem iterItem = iter.next();
										if(iterItem.mId == data.mId)
										{
											break;
										}
										idx++;
									}
									mSceneCatSongListViewAdapter.remove(idx);
									mSceneCatSongListViewAdapter.notifyDataSetChanged();
									
									// If the player runs this same category and the song is not
									// the current one, it also leaves the player's list and the
									// cover-flow adapter.
									if(Global.mPlayer.GetPlayListMode() == Global.SCENE_CATEGORIZED_SONGS && (!IsCurrentSong(data)))
									{
										MusicItem playingCategory = (MusicItem)Global.mPlayer.GetPlayListParam();
										
										if(playingCategory.mCategoryId == mSceneCatParam.mCategoryId)
										{
											idx = Global.mMusicDB.GetIndexOfList(Global.mPlayer.GetPlayList(), data);
											if(idx >= 0)
											{
												Global.mPlayer.RemoveSong(data.mId);
											}
											
											if(Global.mCoverDataAdapter != null)
											{
												Global.mCoverDataAdapter.remove(data);
												Global.mCoverDataAdapter.notifyDataSetChanged();
											}
										}
									}
									
									// The favorite category uses the favorite removal call and
									// flags the stars for resync; other categories use the
									// category call.
									if(mSceneCatParam.mCategoryId == MusicDB.DEFAULT_FAVORITE_ID)
									{
										Global.mMusicDB.RemoveItemFromFavorite(data);
										mFavoriteChanged = true;
									}
									else
									{
										Global.mMusicDB.RemoveItemFromCategory(data, category);
									}
									
									// An emptied category returns to the category list.
									if(mSceneCatSongListViewAdapter.getCount() == 0)
									{
										onBackPressed();
									}
									
									break;
									// Delete file
								case 2:
									ShowDialog(DialogFactory.CreateYesNoDialog(ListActivity.this,
									Locale.FILE_DELETE_TITLE[Locale.LOCALE_ID],
									Locale.FILE_DELETE_CONFIRM[Locale.LOCALE_ID],
									new OnClickYesNoDialog()
									{
										@Override
										public void OnClickYes(DialogInterface dlg)
										{
											DeleteFileScenario(data);
										}
										
										@Override
										public void OnClickNo(DialogInterface dlg)
										{
										}
										
										@Override
										public void OnClickBack(DialogInterface dlg)
										{
										}
									}));
									break;
								}
							}
						}
					)
				);
			}
			
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				if(IOUtility.IsFileExist(data.mFilePath) == false)
				{
					Toast.makeText(ListActivity.this, Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID], Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(IsCurrentSong(data))
				{
					// Stop now!
					Global.mPlayer.Stop();
					SetPlayMark(view, false);
					Global.mPlayer.Clear();
				}
				else
				{
					// Play other song on active view
					int idx = Global.mMusicDB.GetIndexOfList(mSceneCatSongArrayList, data);
					
					Global.mPlayer.SetPlayListWithMode(mSceneCatSongArrayList, idx, Global.SCENE_CATEGORIZED_SONGS, mSceneCatParam);
					
					SetPlayMark(view, true);
					
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
				
			}
			
			@Override
			public void OnClickFavorite(ImageView mark, MusicItem data)
			{
				boolean isFavorite = true;
				
				if(Global.mMusicDB.IsFavorite(data))
				{
					isFavorite = false;
				}
				
				if(isFavorite)
				{
					Global.mMusicDB.AddItemToFavorite(data);
				}
				else
				{
					Global.mMusicDB.RemoveItemFromFavorite(data);
				}
				
				SetFavorite(mark, data, isFavorite);
			}
		};
		
		// Shared rows may be remote web items, so no file check is made; a long click offers the
		// song to a remote-control slave.
		mSceneSharedSongListener = new OnPlayListShareItemClickListenerEx()
		{
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				if(IsCurrentSong(data))
				{
					// Stop now!
					Global.mPlayer.Stop();
					SetPlayMark(view, false);
					Global.mPlayer.Clear();
				}
				else
				{
					// Play other song on active view
					int idx = Global.mMusicDB.GetIndexOfList(mSceneSharedSongArrayList, data);
					
					Global.mPlayer.SetPlayListWithMode(mSceneSharedSongArrayList, idx, Global.SCENE_SHARED_SONGS, null);
					
					SetPlayMark(view, true);
					
					Intent i = new Intent(ListActivity.this, PlayerActivity.class);
					startActivity(i);
				}
			}
			
			@Override
			public void OnLongClickItem(View view, MusicItem data)
			{
				RemoteSlaveSelectPopup(data);
			}
		};
		
		mSceneSelectSongListener = new OnPlayListSelectItemClickListener()
		{
			@Override
			public void OnClickItem(View view, MusicItem data)
			{
				Log("mSceneSelectSongListener.OnClickItem called!");
				
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.listitem_checkbox);
				
				// Flips the sharing choice on the item itself and mirrors it in the row's
				// checkbox; RefreshSelectSongListView resets all choices each time the scene
				// opens.
				data.mIsSharing = !data.mIsSharing;
				checkBox.setChecked(data.mIsSharing);
			}
		};
	}
	
	/**
	 * Select mode swaps the normal bars for the share bars; SwitchScene passes true only for the
	 * select scene.
	 */
	public void SetSelectMode(boolean isShareMode)
	{
		mIsShareMode = isShareMode;
		
		if(mIsShareMode)
		{
			mTopBar.setVisibility(View.GONE);
			mTopShareBar.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.GONE);
			mBottomShareBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mTopBar.setVisibility(View.VISIBLE);
			mTopShareBar.setVisibility(View.GONE);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomShareBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists slave devices; picking one sends a remote-control lock request naming the song's
	 * source host and id.
	 */
	public void RemoteSlaveSelectPopup(final MusicItem data)
	{
		SlaveListDialogManager slaveListMgr = new SlaveListDialogManager(this, "제어할 단말을 선택하세요", new OnItemClickListener()
		{
			@Override
			public void OnClickItem(AlertDialog dialog, View view, int position, Object param)
			{
				final UDPPacket packet = (UDPPacket)param;
				
				// A web item is requested from its own source address; a local item is requested
				// once for each address of this device, and the chosen host is remembered as the
				// requested slave.
				if(data.mIsWebFile)
				{
					Global.mUDPBroadcaster.RequestRemoteControlLock(data.mSourceIP, packet.mHost, String.valueOf(data.mId), true);
					Global.mRCRequestedSlaveHost = packet.mHost;
				}
				else
				{
					String[] ipList = NetUtility.GetIPAddressStrings();
					
					for(String myIp : ipList)
					{
						Global.mUDPBroadcaster.RequestRemoteControlLock(myIp, packet.mHost, String.valueOf(data.mId), true);
						Global.mRCRequestedSlaveHost = packet.mHost;
					}
				}
				
				dialog.dismiss();
			}
		});
		
		// The dialog is shown first, then OnTimerCallback is called once.
		ShowDialog(slaveListMgr.GetDialog());
		slaveListMgr.OnTimerCallback();
	}
	
	/**
	 * Builds the song scene view once. When mRemakeSongList is set it replaces the global music
	 * list with a new empty list, binds a fresh adapter to it and fills it from the database on a
	 * worker thread; otherwise it only resyncs favorite stars on cached rows.
	 */
	private View RefreshSongListView()
	{
		if(mSceneSongs == null)
		{
			mSceneSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneSongListView = (ListView)mSceneSongs.findViewById(R.id.listview_common);
		}
		
		if(mRemakeSongList)
		{
			mRemakeSongList = false;
			
			// mIsLoading blocks folder settings and share selection until OnLoadFinished clears
			// it.
			Global.mIsLoading = true;
			
			if(Global.mMusicList != null)
			{
				Global.mMusicList.clear();
				Global.mMusicList = null;
			}
			
			// A new list object replaces the old one; any holder of the old reference keeps the
			// emptied list.
			Global.mMusicList = new ArrayList<MusicItem>(0);
			mSceneSongListViewAdapter = new DataListAdapter(this, 0, Global.mMusicList);
			mSceneSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
			{
				@Override
				public View OnRefreshView(int position, MusicItem data, View recycledView)
				{
					View refreshed;
					
					if(recycledView == null)
					{
						refreshed = ControlFactory.CreatePlayListViewItemEx(ListActivity.this, data, mSceneSongsListener);
					}
					else
					{
						ControlFactory.ResetPlayListViewItemEx(recycledView, data, mSceneSongsListener);
						refreshed = recycledView;
					}
					
					// View value setting.
					
					if(IsCurrentSong(data))
					{
						SetPlayMark(refreshed, true);
					}
					else
					{
						SetPlayMark(refreshed, false);
					}
					
					// Each row is remembered once so RefreshPlayMark and RefreshFavorite can reach
					// it.
					if(!mCachedView.contains(refreshed))
					{
						mCachedView.add(refreshed);
					}
					
					return refreshed;
				}
			});
			
			mSceneSongListView.setAdapter(mSceneSongListViewAdapter);
			
			// The load runs off the UI thread; every item and the finish are posted to mHandler,
			// so the adapter changes only on the UI thread and items arrive in load order.
			Thread asyncList = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(Global.mMusicDB == null)
					{
						Log("Unknown exception logic!");
						return;
					}
					
					Global.mMusicDB.Load(new OnLoadListener()
					{
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneSongListViewAdapter.add(loaded);
									
									// Redraws for the first ten items and then every 300th, so the
									// first screen fills at once while long loads avoid a redraw
									// per item; counts 0 to 9, 300 and 600 redraw, 10 to 299 do
									// not.
									if((currentCount < 10) || (currentCount % 300 == 0))
									{
										Log("List refreshed with count: " + currentCount);
										mSceneSongListViewAdapter.notifyDataSetChanged();
									}
								}
							});
						}
						
						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneSongListViewAdapter.notifyDataSetChanged();
									Global.mIsLoading = false;
									
									// Once the whole library is in, the broadcaster is launched.
									Global.LaunchBroadcaster();
									
									Log("Total song count: " + totalCount);
								}
							});
						}
					});
				}
			});
			asyncList.start();
		}
		else
		{
			// Global refresh on changes
			RefreshFavorite();
		}
		
		return mSceneSongs;
	}
	
	/**
	 * One-album-per-row scene, rebuilt only when mRemakeAlbumList is set.
	 */
	private View RefreshAlbumListView()
	{
		if(mSceneAlbum == null)
		{
			mSceneAlbum = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneAlbumListView = (ListView)mSceneAlbum.findViewById(R.id.listview_common);
		}
		
		if(mRemakeAlbumList)
		{
			mRemakeAlbumList = false;
			
			mSceneAlbumArrayList = new ArrayList<MusicItem>(0);
			mSceneAlbumListViewAdapter = new DataListAdapter(this, 0, mSceneAlbumArrayList);
			mSceneAlbumListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
			{
				@Override
				public View OnRefreshView(int position, MusicItem data, View recycledView)
				{
					View refreshed;
					
					if(recycledView == null)
					{
						refreshed = ControlFactory.CreateAlbumListViewItem(ListActivity.this, data, mSceneAlbumListener);
					}
					else
					{
						ControlFactory.ResetAlbumListViewItem(recycledView, data, mSceneAlbumListener);
						refreshed = recycledView;
					}
					
					// Set appropriate state to album.
					if(Global.mPlayer != null && Global.mPlayer.GetPlayListMode() == Global.SCENE_ALBUM_SONGS)
					{
						// In album play mode a row shows the pause image when its album id matches
						// the current song's; outside that mode the recycled thumbnail stays as
						// the reset left it.
						MusicItem current = Global.mPlayer.GetCurrentSong();
						
						if(current != null && current.mAlbumId == data.mAlbumId)
						{
							SetAlbumPlay(refreshed, true);
							Log("SHOW - OnRefreshView: " + data.mArtist);
						}
						else
						{
							SetAlbumPlay(refreshed, false);
							Log("HIDE - OnRefreshView: " + data.mArtist);
						}
					}

					return refreshed;
				}
			});
			mSceneAlbumListView.setAdapter(mSceneAlbumListViewAdapter);
			
			Thread asyncList = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Global.mMusicDB.LoadAlbum(new OnLoadListener()
					{
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneAlbumListViewAdapter.add(loaded);
									
									if(currentCount < 10 || currentCount % 300 == 0)
									{
										Log("Album List refreshed with count: " + currentCount);
										mSceneAlbumListViewAdapter.notifyDataSetChanged();
									}
								}
							});
						}
						
						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneAlbumListViewAdapter.notifyDataSetChanged();
									Log("Total album count: " + totalCount);
								}
							});
						}
					});
				}
			});
			asyncList.start();
		}

		return mSceneAlbum;
	}
	
	/**
	 * Two albums per row: albums load one by one into pairs that become adapter items, and an odd
	 * last album is added alone when loading ends.
	 */
	private View RefreshAlbumListViewEx()
	{
		if(mSceneAlbumEx == null)
		{
			mSceneAlbumEx = ControlFactory.CreateAlbumListView(this);
			
			mSceneAlbumListViewEx = (ListView)mSceneAlbumEx.findViewById(R.id.listview_common);
			// Black dividers 8 pixels high separate the rows.
			Drawable divider = new ColorDrawable(Color.BLACK);
			mSceneAlbumListViewEx.setDivider(divider);
			mSceneAlbumListViewEx.setDividerHeight(8);
		}
		
		if(mRemakeAlbumListEx)
		{
			mRemakeAlbumListEx = false;
			
			mSceneAlbumArrayListEx = new ArrayList<MusicItem>(0);
			mSceneAlbumAdapterDataListEx = new ArrayList<Object>(0);
			mSceneAlbumListViewAdapterEx = new DataListAdapterEx(this, 0, mSceneAlbumAdapterDataListEx);
			mSceneAlbumListViewAdapterEx.SetOnRefreshListener(new DataListAdapterEx.OnRefreshListener()
			{
				@Override
				public View OnRefreshView(int position, Object data, View recycledView)
				{
					View refreshed;
					
					AlbumViewData dataPack = (AlbumViewData)data;
					
					if(recycledView == null)
					{
						refreshed = ControlFactory.CreateAlbumListViewItemEx(ListActivity.this, dataPack.mItem1, dataPack.mItem2, mSceneAlbumListenerEx);
					}
					else
					{
						ControlFactory.ResetAlbumListViewItemEx(recycledView, dataPack.mItem1, dataPack.mItem2, mSceneAlbumListenerEx);
						refreshed = recycledView;
					}

					return refreshed;
				}
			});
			
			mSceneAlbumListViewEx.setAdapter(mSceneAlbumListViewAdapterEx);
			
			Thread asyncList = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Global.mMusicDB.LoadAlbum(new OnLoadListener()
					{
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, final int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneAlbumArrayListEx.add(loaded);
									// Two albums per row: pair items before adding to adapter.
									if(currentCount % 2 == 1)
									{
										// Odd counts open a row and even counts complete it, so
										// counts 1 to 5 give rows (1,2) and (3,4), with 5 left
										// pending for OnLoadFinished.
										mSceneAlbumAdapterDataTemp = new AlbumViewData();
										mSceneAlbumAdapterDataTemp.mItem1 = loaded;
									}
									else
									{
										mSceneAlbumAdapterDataTemp.mItem2 = loaded;
											
										mSceneAlbumListViewAdapterEx.add(mSceneAlbumAdapterDataTemp);
										
										mSceneAlbumAdapterDataTemp = null;
									}

									Log("currentCount: " + currentCount);									
									if(currentCount < 10 || currentCount % 300 == 0)
									{
										Log("Album List refreshed with count: " + currentCount);
										mSceneAlbumListViewAdapterEx.notifyDataSetChanged();
									}
								}
							});
						}
						
						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// A pending half row holds the odd last album; it is added
									// with only mItem1 set.
									if(mSceneAlbumAdapterDataTemp != null)
									{
										mSceneAlbumListViewAdapterEx.add(mSceneAlbumAdapterDataTemp);
										Log("Added odd item: " + mSceneAlbumAdapterDataTemp.mItem1.mAlbumTitle);
										mSceneAlbumAdapterDataTemp = null;
									}
									
									mSceneAlbumListViewAdapterEx.notifyDataSetChanged();
									Log("Total album count: " + totalCount);
								}
							});
						}
					});
				}
			});
			asyncList.start();
		}
		
		return mSceneAlbumEx;
	}
	
	/**
	 * Hides the credits, rewinds and stops the scroll; the credit player is stopped and emptied
	 * only if no music was playing when the credits began and it has a list.
	 */
	private void DisableCredit()
	{
		mCreatorsScene.setVisibility(View.GONE);
		mCreatorsScene.scrollTo(0, 0);
		mCreatorsAnimator.StopAnimation();
		
		if(mWasPlayingBeforeCredit == false)
		{
			ArrayList<MusicItem> tempList = Global.mCreditPlayer.GetPlayList();
			if(tempList != null && tempList.size() > 0)
			{
				Global.mCreditPlayer.Stop();
				Global.mCreditPlayer.SetPlayList(null, -1);
			}
		}
	}
	
	/**
	 * Shows the credits and starts the auto-scroll with 22500. If the main player is idle, one
	 * library song chosen from the current time plays on the credit player; otherwise the user's
	 * music goes on.
	 */
	private void EnableCredit()
	{
		mCreatorsScene.setVisibility(View.VISIBLE);
		mCreatorsAnimator.AutoScroll(true, 22500);
		
		if(Global.mPlayer.IsPlaying())
		{
			mWasPlayingBeforeCredit = true;
		}
		else
		{
			mWasPlayingBeforeCredit = false;
			
			// Play a song picked by current time during credits
			if(Global.mMusicList != null && Global.mMusicList.size() > 0)
			{
				ArrayList<MusicItem> tempList = new ArrayList<MusicItem>(0);
				long now = new Date().getTime();
				// The time modulo the list size gives an index in range: with 50 songs, any time
				// ending in 123 picks index 23.
				tempList.add(Global.mMusicList.get((int)(now % Global.mMusicList.size())));
				Global.mCreditPlayer.SetPlayList(tempList, 0);
			}
		}
	}
	
	/**
	 * Rebuilt every time with a new list and adapter for the album in param; the header with
	 * cover, title and totals is created once and reused.
	 */
	private View RefreshAlbumSongListView(Object param)
	{
		Log("RefreshAlbumSongListView");
		if(mSceneAlbumSongs == null)
		{
			mSceneAlbumSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneAlbumSongListView = (ListView)mSceneAlbumSongs.findViewById(R.id.listview_common);
		}
		
		mSceneAlbumSongArrayList = new ArrayList<MusicItem>(0);
		mSceneAlbumSongListViewAdapter = new DataListAdapter(this, 0, mSceneAlbumSongArrayList);
		// The summary header is added before any adapter is attached to this ListView, which older
		// ListView versions require.
		if(mSceneAlbumSongsSummary == null)
		{
			mSceneAlbumSongsSummary = ControlFactory.CreateAlbumDetailView(this,
					"",
					"",
					"",
					0,
					0,
					0, new OnClickAlbumDetailViewListener()
					{
						@Override
						public void OnClickShuffle(ImageView shuffleView)
						{
							Log("Clicked shuffle!");
							// Kept in Global so the player screen can update this icon as well.
							Global.mShuffleIconAlbum = shuffleView;
							
							// Toggle play type between 1 and 0
							int playType = MSEnvironment.GetPlayType();
							// Toggles the stored play type between sequential and shuffle, and
							// updates the album icon and, if present, the player screen's icon.
							if(playType == AudioPlayer.PLAY_SEQUENTIAL)
							{
								MSEnvironment.SetPlayType(AudioPlayer.PLAY_SHUFFLE);
								Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle_on);
								
								if(Global.mShuffleIconPlayer != null)
								{
									Global.mShuffleIconPlayer.setImageResource(R.drawable.shuffle_s);
								}
							}
							else if(playType == AudioPlayer.PLAY_SHUFFLE)
							{
								MSEnvironment.SetPlayType(AudioPlayer.PLAY_SEQUENTIAL);
								Global.mShuffleIconAlbum.setImageResource(R.drawable.alb_shuffle);
								
								if(Global.mShuffleIconPlayer != null)
								{
									Global.mShuffleIconPlayer.setImageResource(R.drawable.shuffle_n);
								}
							}
						}
					});
			mSceneAlbumSongListView.addHeaderView(mSceneAlbumSongsSummary);
		}
		
		mSceneAlbumSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem data, View recycledView)
			{
				View refreshed;
				
				if(recycledView == null)
				{
					refreshed = ControlFactory.CreateAlbumSongListViewItem(ListActivity.this, position + 1, data, mSceneAlbumSongsListener);
				}
				else
				{
					ControlFactory.ResetAlbumSongListViewItem(recycledView, position + 1, data, mSceneAlbumSongsListener);
					refreshed = recycledView;
				}
				
				// View setting.
				if(IsCurrentSong(data))
				{
					SetPlayMark(refreshed, true);
				}
				else
				{
					SetPlayMark(refreshed, false);
				}
				
				if(!mCachedView.contains(refreshed))
				{
					mCachedView.add(refreshed);
				}
				
				return refreshed;
			}
		});
		
		Thread asyncList = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null param loads nothing and the scene stays empty.
				if(param != null)
				{
					// Album from selection
					MusicItem album = (MusicItem)param;
					
					Global.mMusicDB.LoadSongsOfAlbum(album, new OnLoadListener()
					{
						// Listener-local state, touched only inside runnables posted to the UI
						// thread.
						private boolean mIsFirstLoad = true;
						private int mTotalDuration = 0;
						
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// The first song attaches the adapter and fills the header
									// from its album data, with -1 as the duration until the total
									// is known.
									if(mIsFirstLoad)
									{
										mSceneAlbumSongListView.setAdapter(mSceneAlbumSongListViewAdapter);
										
										// Set summary view data
										mSceneAlbumSongsSummary.setTag(loaded);
										ControlFactory.ResetAlbumDetailView(mSceneAlbumSongsSummary,
												loaded.mThumbsPath,
												loaded.mAlbumTitle,
												loaded.mArtist,
												loaded.mYear,
												totalCount,
												-1);
										mIsFirstLoad = false;
									}
									
									mSceneAlbumSongListViewAdapter.add(loaded);
									
									if(currentCount < 10 || currentCount % 300 == 0)
									{
										Log("Album List refreshed with count: " + currentCount);
										mSceneAlbumSongListViewAdapter.notifyDataSetChanged();
									}
									
									// Durations add up for the header's total.
									mTotalDuration += loaded.mDuration;
								}
							});
						}

						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									MusicItem data = (MusicItem)mSceneAlbumSongsSummary.getTag();
									// Final header: integer division by 60000 turns a total of
									// 600000 into 10, and 659999 into 10 as well.
									ControlFactory.ResetAlbumDetailView(
											mSceneAlbumSongsSummary,
											data.mThumbsPath,
											data.mAlbumTitle,
											data.mArtist,
											data.mYear,
											totalCount,
											mTotalDuration / 60000);

									mSceneAlbumSongListViewAdapter.notifyDataSetChanged();
									
									Log("All songs of the album: " + totalCount);
								}
							});
						}
					});
				}
			}
		});
		asyncList.start();
		
		return mSceneAlbumSongs;
	}
	
	/**
	 * Artist scene, rebuilt only when mRemakeArtistList is set; each row shows the artist name and
	 * opens that artist's songs.
	 */
	private View RefreshArtistListView()
	{
		if(mSceneArtist == null)
		{
			mSceneArtist = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneArtistListView = (ListView)mSceneArtist.findViewById(R.id.listview_common);
		}
		
		if(mRemakeArtistList)
		{
			mRemakeArtistList = false;
	
			mSceneArtistArrayList = new ArrayList<MusicItem>(0);
			mSceneArtistListViewAdapter = new DataListAdapter(this, 0, mSceneArtistArrayList);
			mSceneArtistListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
			{
				@Override
				public View OnRefreshView(int position, MusicItem data, View recycledView)
				{
					View refreshed;
					
					if(recycledView == null)
					{
						refreshed = ControlFactory.CreateSimpleListViewItem(ListActivity.this, data, data.mArtist, true, mSceneArtistListener);
					}
					else
					{
						ControlFactory.ResetSimpleListViewItem(recycledView, data, data.mArtist, true, mSceneArtistListener);
						refreshed = recycledView;
					}
					
					return refreshed;
				}
			});
			mSceneArtistListView.setAdapter(mSceneArtistListViewAdapter);
			
			Thread asyncList = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Global.mMusicDB.LoadArtist(new OnLoadListener()
					{
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneArtistListViewAdapter.add(loaded);
									
									if(currentCount < 10 || currentCount % 300 == 0)
									{
										Log("Album List refreshed with count: " + currentCount);
										mSceneArtistListViewAdapter.notifyDataSetChanged();
									}
								}
							});
						}

						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneArtistListViewAdapter.notifyDataSetChanged();
									Log("All artists: " + totalCount);
								}
							});
						}
					});
				}
			});
			asyncList.start();
		}
		
		return mSceneArtist;
	}
	
	/**
	 * Rebuilt every time for the artist name in param; a null param leaves it empty.
	 */
	private View RefreshArtistSongListView(Object param)
	{
		Log("RefreshArtistSongListView: " + param);
		
		if(mSceneArtistSongs == null)
		{
			mSceneArtistSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneArtistSongListView = (ListView)mSceneArtistSongs.findViewById(R.id.listview_common);
		}
		
		mSceneArtistSongArrayList = new ArrayList<MusicItem>(0);
		mSceneArtistSongListViewAdapter = new DataListAdapter(this, 0, mSceneArtistSongArrayList);
		mSceneArtistSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem data, View recycledView)
			{
				View refreshed;
				
				if(recycledView == null)
				{
					refreshed = ControlFactory.CreatePlayListViewItemEx(ListActivity.this, data, mSceneArtistSongsListener);
				}
				else
				{
					ControlFactory.ResetPlayListViewItemEx(recycledView, data, mSceneArtistSongsListener);
					refreshed = recycledView;
				}
				
				if(IsCurrentSong(data))
				{
					SetPlayMark(refreshed, true);
				}
				else
				{
					SetPlayMark(refreshed, false);
				}
				
				if(!mCachedView.contains(refreshed))
				{
					mCachedView.add(refreshed);
				}
				
				return refreshed;
			}
		});
		mSceneArtistSongListView.setAdapter(mSceneArtistSongListViewAdapter);
		
		Thread asyncList = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(param != null)
				{
					// Artist from selection
					String artist = (String)param;
					
					Global.mMusicDB.LoadSongsOfArtist(artist, new OnLoadListener()
					{
						@Override
						public void OnMusicLoad(final MusicItem loaded, int totalCount, int currentCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneArtistSongListViewAdapter.add(loaded);
									
									if(currentCount < 10 || currentCount % 300 == 0)
									{
										Log("Album List refreshed with count: " + currentCount);
										mSceneArtistSongListViewAdapter.notifyDataSetChanged();
									}
								}
							});
						}

						@Override
						public void OnLoadFinished(int totalCount)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneArtistSongListViewAdapter.notifyDataSetChanged();
									Log("All songs of the artist: " + totalCount);
								}
							});
						}
					});
				}
			}
		});
		asyncList.start();
		
		return mSceneArtistSongs;
	}
	
	/**
	 * Category scene, rebuilt each time it opens so new, renamed and deleted categories show.
	 */
	private View RefreshPlayCategoryListView()
	{
		if(mScenePlayCategory == null)
		{
			mScenePlayCategory = ControlFactory.CreateCommonListViewEx(this);
			
			mScenePlayCategoryListView = (ListView)mScenePlayCategory.findViewById(R.id.listview_common);
		}
		
		mScenePlayCategoryArrayList = new ArrayList<MusicItem>(0);
		mScenePlayCategoryListViewAdapter = new DataListAdapter(this, 0, mScenePlayCategoryArrayList);
		mScenePlayCategoryListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem data, View recycledView)
			{
				View refreshed;
				
				if(recycledView == null)
				{
					refreshed = ControlFactory.CreateSimpleListViewItem(ListActivity.this, data, data.mCategoryTitle, true, mScenePlayCategoryListener);
				}
				else
				{
					ControlFactory.ResetSimpleListViewItem(recycledView, data, data.mCategoryTitle, true, mScenePlayCategoryListener);
					refreshed = recycledView;
				}
				
				return refreshed;
			}
		});
		mScenePlayCategoryListView.setAdapter(mScenePlayCategoryListViewAdapter);
		
		Thread asyncList = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Built here and handed to the adapter's list on the UI thread, which reads it.
				final ArrayList<MusicItem> categoryItems = new ArrayList<MusicItem>(0);
				
				// Build category items; the first one is the favorite category
				mScenePlayCategoryCategories = Global.mMusicDB.GetCategoryList();
				
				// The first category gets the localized favorite title instead of its stored one;
				// id and added time are copied as stored.
				int idx = 0;
				for(MusicCategory category : mScenePlayCategoryCategories)
				{
					MusicItem tempCategory = new MusicItem();
					
					if(idx == 0)
					{
						tempCategory.mCategoryTitle = Locale.CATEGORY_FAVORITE_TITLE[Locale.LOCALE_ID];
					}
					else
					{
						tempCategory.mCategoryTitle = category.mCategoryTitle;
					}
					
					tempCategory.mCategoryId = category.mCategoryId;
					tempCategory.mCatAddedTime = category.mAddedTime;
					
					categoryItems.add(tempCategory);
					
					idx++;
				}
				
				// Handing the items over on the UI thread replaces the adapter's contents in one
				// step.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mScenePlayCategoryArrayList.clear();
						mScenePlayCategoryArrayList.addAll(categoryItems);
						mScenePlayCategoryListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		asyncList.start();
		
		return mScenePlayCategory;
	}
	
	/**
	 * Songs of the category in param, which must be a non-null MusicItem, since the log line
	 * already reads its title.
	 */
	private View RefreshCategorizedSongListView(Object param)
	{
		Log("RefreshCategorizedSongListView: " + ((MusicItem)param).mCategoryTitle);
		final MusicItem categoryItem = (MusicItem)param;
		
		if(mSceneCatSongs == null)
		{
			mSceneCatSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneCatSongListView = (ListView)mSceneCatSongs.findViewById(R.id.listview_common);
		}
		
		mSceneCatSongArrayList = new ArrayList<MusicItem>(0);
		mSceneCatSongListViewAdapter = new DataListAdapter(this, 0, mSceneCatSongArrayList);
		mSceneCatSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem data, View recycledView)
			{
				View refreshed;
				
				if(recycledView == null)
				{
					refreshed = ControlFactory.CreatePlayListViewItemEx(ListActivity.this, data, mSceneCatSongsListener);
				}
				else
				{
					ControlFactory.ResetPlayListViewItemEx(recycledView, data, mSceneCatSongsListener);
					refreshed = recycledView;
				}
				
				if(IsCurrentSong(data))
				{
					SetPlayMark(refreshed, true);
				}
				else
				{
					SetPlayMark(refreshed, false);
				}
				
				if(!mCachedView.contains(refreshed))
				{
					mCachedView.add(refreshed);
				}
				
				return refreshed;
			}
		});
		
		mSceneCatSongListView.setAdapter(mSceneCatSongListViewAdapter);
		
		Thread asyncList = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(param != null)
				{
					ArrayList<MusicItem> categorizedSongs;
					
					// The favorite category is recognised by comparing ids with the one stored
					// under its internal name; its songs come from the favorite list, others from
					// their category.
					if(Global.mMusicDB.GetCategoryID("__musicshare__default__name__of__favorite__category__") == categoryItem.mCategoryId)
					{
						categorizedSongs = Global.mMusicDB.GetFavoriteList();
					}
					else
					{
						MusicCategory category = new MusicCategory(categoryItem.mCategoryId,
																   categoryItem.mCategoryTitle,
																   categoryItem.mCatAddedTime);
						categorizedSongs = Global.mMusicDB.GetItemsOfCategory(category);
					}
					
					if(categorizedSongs != null)
					{
						// One post per song and then a final post that redraws; the Handler runs
						// posts in order, so the redraw follows every add.
						for(final MusicItem item : categorizedSongs)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mSceneCatSongListViewAdapter.add(item);
								}
							});
						}
						
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mSceneCatSongListViewAdapter.notifyDataSetChanged();
								Log("All songs of the category: " + mSceneCatSongListViewAdapter.getCount());
							}
						});
					}
				}
			}
		});
		asyncList.start();
		
		return mSceneCatSongs;
	}
	
	private View RefreshSharedSongListView()
	{
		Log("RefreshSharedSongListView called!");
		
		RefreshSharedList();
		
		return mSceneSharedSongs;
	}
	
	/**
	 * Rebuilds the shared list from Global.GetNetworkSongs with a new adapter; called when the
	 * shared scene opens, on server changes and after a song list arrives.
	 */
	public void RefreshSharedList()
	{
		if(mSceneSharedSongs == null)
		{
			mSceneSharedSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneSharedSongListView = (ListView)mSceneSharedSongs.findViewById(R.id.listview_common);
		}
		
		// The previous list is emptied before the new one replaces it.
		if(mSceneSharedSongArrayList != null)
		{
			mSceneSharedSongArrayList.clear();
			mSceneSharedSongArrayList = null;
		}
		
		mSceneSharedSongArrayList = Global.GetNetworkSongs();
		
		mSceneSharedSongListViewAdapter = new DataListAdapter(this, 0, mSceneSharedSongArrayList);
		mSceneSharedSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
		{
			@Override
			public View OnRefreshView(int position, MusicItem data, View recycledView)
			{
				View refreshed;
				
				if(recycledView == null)
				{
					refreshed = ControlFactory.CreatePlayListShareViewItemEx(ListActivity.this, data, mSceneSharedSongListener);
				}
				else
				{
					ControlFactory.ResetPlayListShareViewItemEx(recycledView, data, mSceneSharedSongListener);
					refreshed = recycledView;
				}
				
				if(IsCurrentSong(data))
				{
					SetPlayMark(refreshed, true);
				}
				else
				{
					SetPlayMark(refreshed, false);
				}
				
				if(!mCachedView.contains(refreshed))
				{
					mCachedView.add(refreshed);
				}
				
				return refreshed;
			}
		});
		
		mSceneSharedSongListView.setAdapter(mSceneSharedSongListViewAdapter);
	}
	
	/**
	 * Selection scene for sharing: every song starts unselected, and the adapter is made once and
	 * later pointed at the current global list.
	 */
	private View RefreshSelectSongListView()
	{
		if(mSceneSelectSongs == null)
		{
			mSceneSelectSongs = ControlFactory.CreateCommonListViewEx(this);
			
			mSceneSelectSongListView = (ListView)mSceneSelectSongs.findViewById(R.id.listview_common);
		}
		
		// Set all songs as "non-selected"
		for(MusicItem item : Global.mMusicList)
		{
			item.mIsSharing = false;
		}
		
		if(mSceneSelectSongListViewAdapter == null)
		{
			mSceneSelectSongListViewAdapter = new DataListAdapter(this, 0, Global.mMusicList);
			mSceneSelectSongListViewAdapter.SetOnRefreshListener(new DataListAdapter.OnRefreshListener()
			{
				@Override
				public View OnRefreshView(int position, MusicItem data, View recycledView)
				{
					View refreshed; 
					
					if(recycledView == null)
					{
						refreshed = ControlFactory.CreatePlayListSelectViewItem(ListActivity.this, data, mSceneSelectSongListener);
					}
					else
					{
						ControlFactory.ResetPlayListSelectViewItem(recycledView, data, mSceneSelectSongListener);
						refreshed = recycledView;
					}
					
					if(refreshed != null)
					{
						CheckBox checkBox = (CheckBox)refreshed.findViewById(R.id.listitem_checkbox);
						checkBox.setChecked(data.mIsSharing);
					}
					
					return refreshed;
				}
			});
		}
		else
		{
			// In case DB Refreshed before.
			// Needless to check length.
			mSceneSelectSongListViewAdapter.SetDataList(Global.mMusicList);
		}
		
		mSceneSelectSongListView.setAdapter(mSceneSelectSongListViewAdapter);
		
		return mSceneSelectSongs;
	}
	
	/**
	 * Settings view, built once and cached; the language handler nulls it so the next visit
	 * rebuilds it with new strings.
	 */
	private View RefreshSettingsView()
	{
		// Version header for this view
		String appInfo = "MusicShare v" + Global.APP_VERSION;
		
		if(mSceneSettings == null)
		{
			mSceneSettings = ControlFactory.CreateSettingsView(this, appInfo, new OnSettingsClickListener()
			{
				@Override
				public void OnClickInfo(ImageView button)
				{
					SwitchScene(Global.SCENE_SETTINGS_DESC, Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID], true, null);
					// Credits sequence step 1: info, counted only from the start state.
					if(mSecretCreditViewCondition == 0)
					{
						mSecretCreditViewCondition = 1;
					}
				}
				
				@Override
				public void OnClickFolder(ImageView button)
				{
					// Notify loading
					if(Global.mIsLoading)
					{
						// Folder settings are refused while the library is loading.
						ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this, Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
								Locale.SETTINGS_LOADING_MESSAGE[Locale.LOCALE_ID], new OnClickOKDialog()
						{
							@Override
							public void OnClickOK(DialogInterface dlg)
							{
							}
							
							@Override
							public void OnClickBack(DialogInterface dlg)
							{
							}
						}));
						
						return;
					}
					
					// Construct folder list
					final ArrayList<UserFolder> folderList = Global.mMusicDB.GetFolders();
					if(folderList != null)
					{
						// Parallel arrays of folder paths and selected flags feed the check
						// dialog; on Yes the flags are written back in the same order.
						String[] folderArray = new String[folderList.size()];
						boolean[] checkArray = new boolean[folderList.size()];
						
						int idx = 0;
						Iterator<UserFolder> iter = folderList.iterator();
						while(iter.hasNext())
						{
							UserFolder folder = iter.next();
							folderArray[idx] = folder.mFolderPath;
							checkArray[idx] = folder.mIsSelected;
							idx++;
						}
						
						ShowDialog(
							DialogFactory.CreateCheckListDialog(
								ListActivity.this,
								Locale.SETTINGS_FOLDER_TITLE[Locale.LOCALE_ID],
								folderArray,
								checkArray,
								new OnClickCheckListDialog()
								{
									@Override
									public void OnClickYes(DialogInterface dlg, boolean[] checkList)
									{
										int innerIdx = 0;
										Iterator<UserFolder> iter = folderList.iterator();
										while(iter.hasNext())
										{
											UserFolder folder = iter.next();
											folder.mIsSelected = checkList[innerIdx];
											innerIdx++;
										}
										Global.mMusicDB.SetFolderList(folderList);
										Toast.makeText(ListActivity.this, Locale.SETTINGS_FOLDER_RESET[Locale.LOCALE_ID], Toast.LENGTH_LONG).show();
										// ChangeLanguage with the current locale sets every remake
										// flag and returns to the song scene, so the library
										// reloads from the chosen folders.
										ChangeLanguage(Locale.LOCALE_ID); // Refresh all!
									}
			
									@Override
									public void OnClickNo(DialogInterface dlg)
									{
									}
									
									@Override
									public void OnClickBack(DialogInterface dlg)
									{
									}
								}
							)
						);
					
						// Credits step 2 counts only when a folder list existed.
						if(mSecretCreditViewCondition == 1)
						{
							mSecretCreditViewCondition = 2;
						}
					}
					else
					{
						// No folder in SDcard.
						ShowDialog(DialogFactory.CreateOKDialog
						(ListActivity.this,
						Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
						Locale.CANNOT_FIND_IN_SDCARD[Locale.LOCALE_ID],
						new OnClickOKDialog()
						{
							@Override
							public void OnClickOK(DialogInterface dlg)
							{
							}
							
							@Override
							public void OnClickBack(DialogInterface dlg)
							{
							}
						}
						));
					}
				}
				
				@Override
				public void OnClickApps(ImageView button)
				{
					SwitchScene(Global.SCENE_SETTINGS_APPS, Locale.TEXT_MUSIC_SHARE_FAMILY[Locale.LOCALE_ID], true, null);
				
					if(mSecretCreditViewCondition == 2)
					{
						mSecretCreditViewCondition = 3;
					}
				}
				
				@Override
				public void OnClickLanguages(ImageView button)
				{
					ShowDialog(
							DialogFactory.CreateListDialog(
									ListActivity.this,
									Locale.SETTINGS_MENU_MULTI_LANGUAGE[Locale.LOCALE_ID],
									Locale.SETTINGS_MENU_LANGUAGES,
									new OnClickListDialog()
									{
										@Override
										public void OnClickBack(DialogInterface dlg)
										{
										}

										@Override
										public void OnClick(DialogInterface dlg, int which)
										{
											// The chosen language is stored, the cached settings
											// view dropped and the whole screen relabelled;
											// ChangeLanguage ends on the song scene.
											MSEnvironment.SetLanguage(which);
											mSceneSettings = null;
											ChangeLanguage(which);
										}
									}
									));
					
					// Credits step 4: the next settings tap on the top bar shows the credits.
					if(mSecretCreditViewCondition == 3)
					{
						mSecretCreditViewCondition = 4;
					}
				}
				
				@Override
				public void OnClickChangeNick(ImageView button)
				{
					String oldNick = Global.mServerNick;
					
					ShowDialog(DialogFactory.CreateTextEditDialog(ListActivity.this,
							Locale.SETTINGS_MENU_CHANGE_NICK[Locale.LOCALE_ID],
							oldNick, new OnClickTextEditDialog()
							{
								@Override
								public void OnClickTextBack(DialogInterface dlg)
								{
								}
								
								@Override
								public void OnClickTextNo(DialogInterface dlg)
								{
								}
								
								@Override
								public void OnClickTextYes(DialogInterface dlg, String text)
								{
									// The new nickname is stored and takes effect at once for
									// sharing.
									MSEnvironment.SetShareNickName(text);
									Global.mServerNick = text;
								}
							}));
				}
				
				@Override
				public void OnClickRCDecline(ImageView button)
				{
					ShowDialog(
						DialogFactory.CreateTwoButtonDialog(
							ListActivity.this,
							Locale.SETTINGS_MENU_RC_DECLINE[Locale.LOCALE_ID],
							Locale.SETTINGS_MENU_RC_DECLINE_ASK[Locale.LOCALE_ID],
							Locale.TEXT_ACCEPT[Locale.LOCALE_ID],
							Locale.TEXT_DECLINE[Locale.LOCALE_ID],
							new OnClickTwoButtonDialog()
							{
								@Override
								public void OnClickOne(DialogInterface dlg)
								{
									// The first button accepts remote control (decline false); the
									// second declines it.
									MSEnvironment.SetShareDecline(false);
								}
								
								@Override
								public void OnClickTwo(DialogInterface dlg)
								{
									MSEnvironment.SetShareDecline(true);
								}
								
								@Override
								public void OnClickBack(DialogInterface dlg)
								{
								}
							}
						)
					);
				}
			});
		}
		
		return mSceneSettings;
	}
	
	/**
	 * Rebuilt on every visit, so it shows the current locale's guide and the date text
	 * ChangeLanguage computed.
	 */
	private View RefreshSettingsDescView()
	{
		mSceneSettingsDesc = ControlFactory.CreateSettingsDescView(
								this,
								"Music Share v" + Global.APP_VERSION + "\n",
								Global.APP_LAST_MODIFIED_TEXT + "\n",
								Global.APP_CONTACT + "\n",
								Locale.SETTINGS_GUIDE_TEXT[Locale.LOCALE_ID]);
		
		return mSceneSettingsDesc;
	}
	
	private View RefreshSettingsAppsView()
	{
		// Each entry launches an installed app or, when it is not installed, searches the market
		// for it; one entry opens a web page instead.
		mSceneSettingsApps = ControlFactory.CreateSettingsAppsView(this, new OnSettingsAppsClickListener()
		{
			@Override
			public void OnClickApps(LinearLayout app, int appID)
			{
				Intent launchIntent = null;
				
				try
				{
					// Launch installed app, or search it on market when not installed.
					switch(appID)
					{
					case R.id.settings_apps_01:
						try
						{
							// getLaunchIntentForPackage returns null for an app that is not
							// installed, so addFlags throws and the catch builds the market search
							// intent.
							launchIntent = getPackageManager().getLaunchIntentForPackage("com.mns.kawbubawuibo");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						catch(Exception e)
						{
							launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse("market://search?q=pname:com.mns.kawbubawuibo"));
							Log("Launching market for Rock-paper-scissors!");
						}
						break;
					case R.id.settings_apps_02:
						try
						{
							launchIntent = getPackageManager().getLaunchIntentForPackage("com.mns.app");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						catch(Exception e)
						{
							launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse("market://search?q=pname:com.mns.app"));
							Log("Launching market for Ringcoco!");
						}
						break;
					case R.id.settings_apps_03:
						launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
						launchIntent.setData(Uri.parse("http://www.partner-site.example"));
						Log("Launching web site for Beedoo!");
						break;
					case R.id.settings_apps_04:
						try
						{
							launchIntent = getPackageManager().getLaunchIntentForPackage("com.dalmelio.ohzool");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						catch(Exception e)
						{
							launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse("market://search?q=pname:com.dalmelio.ohzool"));
							Log("Launching market for Oh!Zool!");
						}
						break;
					case R.id.settings_apps_05:
						try
						{
							launchIntent = getPackageManager().getLaunchIntentForPackage("dalmelio.hudlite");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						catch(Exception e)
						{
							launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse("market://search?q=pname:dalmelio.hudlite"));
							Log("Launching market for HUD lite!");
						}
						break;
					case R.id.settings_apps_06:
						try
						{
							launchIntent = getPackageManager().getLaunchIntentForPackage("com.smaps");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						catch(Exception e)
						{
							launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse("market://search?q=pname:com.smaps"));
							Log("Launching market for SMAPS!");
						}
						break;
					}
					
					// An unknown appID leaves launchIntent null and only logs.
					if(launchIntent != null)
					{
						startActivity(launchIntent);
					}
					else
					{
						Log("Unknown error occurred while launching application.");
					}
				}
				catch(Exception e)
				{
					// Any failure to start the activity, such as no app able to handle a market
					// link, ends in this dialog.
					ShowDialog(DialogFactory.CreateOKDialog(ListActivity.this,
							Locale.TEXT_DEFAULT_POPUP_TITLE[Locale.LOCALE_ID],
							Locale.TEXT_EMPTY_USIMCARD[Locale.LOCALE_ID],
							new OnClickOKDialog()
							{
								@Override
								public void OnClickBack(DialogInterface dlg)
								{
								}

								@Override
								public void OnClickOK(DialogInterface dlg)
								{
								}
							}
							));
				}			
			}
		});
		
		return mSceneSettingsApps;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Marks this screen as current, which the message and remote-control receivers check.
		Global.mCurrentActivity = Global.ACTIVITY_LIST;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// The base class has closed a message dialog without its callbacks, which free the slot.
		Global.mShowingMessage = false;
	}
	
	/**
	 * Empties both history stacks together, keeping them in step.
	 */
	private void ClearSceneHistory()
	{
		mSceneModeStack.clear();
		mSceneParamStack.clear();
	}
	
	/**
	 * Switches the single scene on screen. A flag equal to the current one is ignored; with
	 * pushFlag the current flag and parameter go on the history, unless no scene was shown yet.
	 * The old view is removed, the bars switch mode, the scene's Refresh method builds or reuses
	 * its view, and the title comes from title or a default.
	 */
	private void SwitchScene(int sceneFlag, String title, boolean pushFlag, Object param)
	{
		if(sceneFlag == mCurrentSceneFlag)
		{
			return;
		}
		
		if(pushFlag	&& mCurrentSceneFlag > 0)
		{
			mSceneModeStack.add(mCurrentSceneFlag);
			mSceneParamStack.add(mCurrentSceneParam);
		}
		
		if(mCurrentScene != null)
		{
			mFrameLayout.removeView(mCurrentScene);
			mCurrentScene = null;
		}
		
		// Set top, bottom bar states.
		if(sceneFlag == Global.SCENE_SELECT_SONGS)
		{
			SetSelectMode(true);
		}
		else
		{
			SetSelectMode(false);
		}
		
		TextView titleView = (TextView)mTopBar.findViewById(R.id.topbar_titleview);
		
		switch(sceneFlag)
		{
		case Global.SCENE_SONGS: // Songs
			mCurrentScene = RefreshSongListView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_SONGS[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
			
		case Global.SCENE_ALBUM_SONGS: // Songs of album
			mCurrentScene = RefreshAlbumSongListView(param);
			if(title == null)
			{
				titleView.setText(Locale.TEXT_ALBUM_SONG[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
			
		case Global.SCENE_ALBUM: // Albums
			mCurrentScene = RefreshAlbumListView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_ALBUM[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
			
		case Global.SCENE_ALBUM_EX: // Albums, two per row
			mCurrentScene = RefreshAlbumListViewEx();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_ALBUM[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_ARTIST_SONGS: // Songs of artist
			mCurrentScene = RefreshArtistSongListView(param);
			if(title == null)
			{
				titleView.setText(Locale.TEXT_ARTIST_SONG[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_ARTIST: // Artists
			mCurrentScene = RefreshArtistListView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_ARTIST[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_PLAYLIST_CATEGORY: // Categories
			mCurrentScene = RefreshPlayCategoryListView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_CATEGORY_LIST[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_CATEGORIZED_SONGS: // Songs of category
			mCurrentScene = RefreshCategorizedSongListView(param);
			if(title == null)
			{
				titleView.setText(Locale.TEXT_CATEGORY_SONG[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_SHARED_SONGS: // Shared songs
			mCurrentScene = RefreshSharedSongListView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_SHARE_SONG[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_SELECT_SONGS: // Select songs to share
			mCurrentScene = RefreshSelectSongListView();
			// The select scene hides the top bar, so its title goes on the share bar instead.
			TextView selectTitleView = (TextView)mTopShareBar.findViewById(R.id.topsharebar_titleview);
			if(title == null)
			{
				selectTitleView.setText(Locale.TEXT_SELECT_SONG[Locale.LOCALE_ID]);
			}
			else
			{
				selectTitleView.setText(title);
			}
			break;
		case Global.SCENE_SETTINGS: // Settings
			mCurrentScene = RefreshSettingsView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_SETTINGS[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_SETTINGS_DESC: // Settings description
			mCurrentScene = RefreshSettingsDescView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_SETTINGS[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
		case Global.SCENE_SETTINGS_APPS: // Settings apps
			mCurrentScene = RefreshSettingsAppsView();
			if(title == null)
			{
				titleView.setText(Locale.TEXT_SETTINGS[Locale.LOCALE_ID]);
			}
			else
			{
				titleView.setText(title);
			}
			break;
			
		default:
			Log("Unknown scene ID! Register new scene ID!");
			break;
		}
		
		// Flag and parameter are recorded even for an unknown flag, whose scene is null and is not
		// added.
		mCurrentSceneFlag = sceneFlag;
		mCurrentSceneParam = param;

		if(mCurrentScene != null)
		{
			mFrameLayout.addView(mCurrentScene, 0); // Add to back.
		}
		else
		{
			Log("mCurrentScene is null!");
		}
	}
	
	/**
	 * Back closes the credits first; with history it pops the previous scene; at another tab's
	 * root it goes to the song scene; at the song scene root it sends the app home if music plays,
	 * otherwise it tears down shared state and finishes.
	 */
	@Override
	public void onBackPressed()
	{
		if(mCreatorsScene.getVisibility() == View.VISIBLE)
		{
			DisableCredit();
		}
		else if(mSceneModeStack.empty())
		{
			// No previous mode left.
			if(mCurrentSceneFlag == Global.SCENE_SONGS)
			{
				// Music keeps playing behind the home screen instead of the app closing.
				if(Global.mPlayer != null && Global.mPlayer.IsPlaying())
				{
					Intent i = new Intent();
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					return;
				}
				
				// Teardown releases the network parts first: the net manager, the broadcaster, the
				// server list and all 255 per-server slots.
				if(Global.mNetManager != null)
				{
					Global.mNetManager.Destroy();
					Global.mNetManager = null;
					Log("Destroyed mNetManager!");
				}
				
				Global.ClearBroadcaster();
				Global.ClearServers();
				for(int i = 0 ; i < 255 ; i++)
				{
					Global.mServerPacket[i] = null;
					Global.mServerRespondedList[i] = false;
				}
				
				// While home-screen widgets are counted, the notification, global receivers,
				// player, music list and database are kept for them.
				if(Global.mWidgetCount == 0)
				{
					Global.ClearNotify();
					Global.UninstallGlobalReceivers();
				}
				
				// Each receiver is unregistered and nulled here, so onDestroy finds none left to
				// unregister.
				if(mServerChangedReceiver != null)
				{
					unregisterReceiver(mServerChangedReceiver);
					mServerChangedReceiver = null;
					Log("Cleared mServerChangedReceiver!");
				}
				
				if(mNetworkChangedReceiver != null)
				{
					unregisterReceiver(mNetworkChangedReceiver);
					mNetworkChangedReceiver = null;
					Log("Cleared mNetworkChangedReceiver!");
				}
				
				if(mServerNickChangedReceiver != null)
				{
					unregisterReceiver(mServerNickChangedReceiver);
					mServerNickChangedReceiver = null;
					Log("Cleared mServerNickChangedReceiver!");
				}
				
				if(mSharerMessageReceiver != null)
				{
					unregisterReceiver(mSharerMessageReceiver);
					mSharerMessageReceiver = null;
					Log("Cleared mSharerMessageReceiver!");
				}
				
				if(mRemoteLockReceiver != null)
				{
					unregisterReceiver(mRemoteLockReceiver);
					mRemoteLockReceiver = null;
					Log("Cleared mRemoteLockReceiver!");
				}
				
				if(mRemoteLockAcceptReceiver != null)
				{
					unregisterReceiver(mRemoteLockAcceptReceiver);
					mRemoteLockAcceptReceiver = null;
					Log("Cleared mRemoteLockAcceptReceiver!");
				}
				
				if(mBatteryChangedReceiver != null)
				{
					unregisterReceiver(mBatteryChangedReceiver);
					mBatteryChangedReceiver = null;
					Log("Cleared mBatteryChangedReceiver!");
				}
				
				if(mListChangedReceiver != null)
				{
					unregisterReceiver(mListChangedReceiver);
					mListChangedReceiver = null;
					Log("Cleared mShowMainReceiver!");
				}
				
				if(mSongChangedReceiver != null)
				{
					unregisterReceiver(mSongChangedReceiver);
					mSongChangedReceiver = null;
					Log("Cleared mSongChangeReceiver!");
				}
				
				if(mListChangedReceiver != null)
				{
					unregisterReceiver(mListChangedReceiver);
					mListChangedReceiver = null;
					Log("Cleared mShowMainReceiver!");
				}
				
				if(mShowCurrentReceiver != null)
				{
					unregisterReceiver(mShowCurrentReceiver);
					mShowCurrentReceiver = null;
					Log("Cleared mShowCurrentReceiver!");
				}
				
				if(mSDcardMountReceiver != null)
				{
					unregisterReceiver(mSDcardMountReceiver);
					mSDcardMountReceiver = null;
					Log("Cleared mSDcardMountReceiver!");
				}
				
				if(mFinishAppReceiver != null)
				{
					unregisterReceiver(mFinishAppReceiver);
					mFinishAppReceiver = null;
					Log("Cleared mFinishAppReceiver!");
				}

				if(Global.mPlayer != null)
				{
					if(Global.mWidgetCount == 0)
					{
						Global.mPlayer.Destroy();
						Global.mPlayer = null;
						Log("Destroyed mPlayer!");
					}
					else
					{
						// With widgets kept, the player stays, but a web item is dropped by
						// emptying the playlist.
						MusicItem item = Global.mPlayer.GetCurrentSong();
						if(item != null && item.mIsWebFile)
						{
							Global.mPlayer.SetPlayList(null, -1);
							Log("Return to local song list!");
						}
					}
				}

				if(Global.mBackupSongList != null)
				{
					Global.mBackupSongList.clear();
					Global.mBackupSongList = null;
					Log("Destroyed mBackupSongList!");
				}
				
				if(Global.mMusicList != null)
				{
					if(Global.mWidgetCount == 0)
					{
						Global.mMusicList.clear();
						Global.mMusicList = null;
						Log("Destroyed mSongList!");
					}
				}
				
				if(Global.mMusicDB != null)
				{
					if(Global.mWidgetCount == 0)
					{
						Global.mMusicDB.Destroy();
						Global.mMusicDB = null;
						Log("Destroyed mMusicDB!");
					}
				}
				
				if(mSceneSongViewArray != null)
				{
					mSceneSongViewArray.clear();
					mSceneSongViewArray = null;
					Log("Destroyed mSceneSongViewArray!");
				}
				
				if(mSceneAlbumArrayList != null)
				{
					mSceneAlbumArrayList.clear();
					mSceneAlbumArrayList = null;
					Log("Destroyed mSceneAlbumArrayList!");
				}
				
				if(mSceneAlbumSongArrayList != null)
				{
					mSceneAlbumSongArrayList.clear();
					mSceneAlbumSongArrayList = null;
					Log("Destroyed mSceneAlbumSongArrayList!");
				}
				
				if(mSceneArtistArrayList != null)
				{
					mSceneArtistArrayList.clear();
					mSceneArtistArrayList = null;
					Log("Destroyed mSceneArtistArrayList!");
				}
				
				if(mSceneArtistSongArrayList != null)
				{
					mSceneArtistSongArrayList.clear();
					mSceneArtistSongArrayList = null;
					Log("Destroyed mSceneArtistSongArrayList!");
				}
				
				if(mSceneSharedSongArrayList != null)
				{
					mSceneSharedSongArrayList.clear();
					mSceneSharedSongArrayList = null;
					Log("Destroyed mSceneSharedSongArrayList!");
				}
				
				Log("Widget count on onDestroy: " + Global.mWidgetCount);
				
				// Sharing ends and the app is marked not running before the activity finishes.
				Global.mShareMode = Global.SHARE_MODE_DISABLE;
				
				Global.mIsAppRunning = false;
				
				finish();
			}
			else
			{
				// Leaving another tab's root: the songs tab is lit directly and the song scene
				// opens.
				ImageView songFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_songflag);
				ImageView albumFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_albumflag);
				ImageView artistFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_artistflag);
				ImageView playListFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_playlistflag);
				ImageView shareFlag = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_shareflag);
				
				ImageView songButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_songview);
				ImageView albumButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_albumview);
				ImageView artistButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_artistview);
				ImageView playListButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_playlistview);
				ImageView shareButton = (ImageView)mBottomBar.findViewById(R.id.bottom_bar_shareview);

				TextView songText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_songtext);
				TextView albumText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_albumtext);
				TextView artistText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_artisttext);
				TextView playListText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_playlisttext);
				TextView shareText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_sharetext);

				
				songFlag.setVisibility(View.VISIBLE);
				albumFlag.setVisibility(View.GONE);
				artistFlag.setVisibility(View.GONE);
				playListFlag.setVisibility(View.GONE);
				shareFlag.setVisibility(View.GONE);
				
				songButton.setImageResource(R.drawable.song_s);
				albumButton.setImageResource(R.drawable.album_n);
				artistButton.setImageResource(R.drawable.singer_n);
				playListButton.setImageResource(R.drawable.list_01_n);
				shareButton.setImageResource(R.drawable.share_01_n);

				songText.setTextColor(Color.WHITE);
				albumText.setTextColor(Color.GRAY);
				artistText.setTextColor(Color.GRAY);
				playListText.setTextColor(Color.GRAY);
				shareText.setTextColor(Color.GRAY);
				
				SwitchScene(Global.SCENE_SONGS, null, false, null);
			}
		}
		else
		{
			// Pops flag and parameter together without pushing, so repeated Back walks the history
			// down.
			SwitchScene(mSceneModeStack.pop(), null, false, mSceneParamStack.pop());
		}
	}
	
	/**
	 * Treats each cached row's tag as its MusicItem; a row without a tag is unmarked, since
	 * IsCurrentSong returns false for null.
	 */
	public void RefreshPlayMark()
	{
		for(View songItemView : mCachedView)
		{
			if(IsCurrentSong((MusicItem)songItemView.getTag()))
			{
				SetPlayMark(songItemView, true);
			}
			else
			{
				SetPlayMark(songItemView, false);
			}
		}
	}
	
	/**
	 * Runs only after a favorite change: each cached row's star is resynced with the database,
	 * then the flag is cleared.
	 */
	public void RefreshFavorite()
	{
		if(mFavoriteChanged)
		{
			for(View songItemView : mCachedView)
			{
				ImageView favoriteMark = (ImageView)songItemView.findViewById(R.id.listitem_favorite);
				MusicItem target = (MusicItem)songItemView.getTag();
				boolean isFav = Global.mMusicDB.IsFavorite(target);
				
				if(favoriteMark != null && target != null)
				{
					SetFavorite(favoriteMark, target, isFav);
				}
			}
			
			mFavoriteChanged = false;
		}
	}
	
	/**
	 * Takes a server's answer; the host's last octet picks the Global slot, and changes to views
	 * are posted to mHandler.
	 */
	@Override
	public void OnResponse(final String host, ResponseBase response, int protocolID, final boolean success, final int errorFlag)
	{
		Log("OnResponse called: " + host + ", Protocol ID: " + protocolID);
		
		String[] ipArray = host.split("\\.");
		int lastInt = Integer.valueOf(ipArray[3]);
		
		switch(protocolID)
		{
		// Song list
		case ProtocolID.PID_SONG_LIST:
			
			// A failed answer, or one without a list, leaves the server unanswered: its list is asked again.
			if(Global.mServerRespondedList[lastInt] == false && success && response != null && ((ResponseSongList)response).mSongList != null)
			{
				// An accepted answer marks the server as responded, stamps each song with the host
				// as its source IP and replaces the slot's list; the shared list is then rebuilt.
				Global.mServerRespondedList[lastInt] = true;
				Log("################ Marked " + host + " as responded server!");
				
				ResponseSongList songList = (ResponseSongList)response;
				
				for(MusicItem item : songList.mSongList)
				{
					item.mSourceIP = host;
				}
				
				if(songList != null)
				{
					Log("songList.mSongList size: " + songList.mSongList.size());
				}
				
				if(Global.mServerSongs[lastInt] != null)
				{
					Global.mServerSongs[lastInt].clear();
					Global.mServerSongs[lastInt] = null;
				}
				
				Global.mServerSongs[lastInt] = songList.mSongList;
				
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						RefreshSharedList();
					}
				});
			}
			break;
			
		// Current music information
		case ProtocolID.PID_CURRENT_METADATA:
			// A failed metadata answer shows a toast for a full server or for a file error. On
			// success the share tab turns green, the server's current song becomes a one-item web
			// playlist, the server list is cleared and the player opens.
			final ResponseCurrentMetadata currentData = (ResponseCurrentMetadata)response;
			
			if(currentData != null)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!success)
						{
							// The server already shares with as many clients as it takes
							if(errorFlag == PacketError.ERROR_ALREADY_SHARING)
							{
								Toast.makeText(ListActivity.this, Locale.SHARE_SERVER_FULL[Locale.LOCALE_ID], Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(ListActivity.this, Locale.SHARE_FILE_ERROR[Locale.LOCALE_ID], Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							ImageButton shareButton = (ImageButton)mBottomBar.findViewById(R.id.bottom_bar_shareview);
							TextView shareText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_sharetext);
							shareButton.setImageResource(R.drawable.share_01_t);
							shareText.setTextColor(Color.GREEN);
							
							Toast.makeText(ListActivity.this,
									Locale.SHARE_SHARING[Locale.LOCALE_ID] + currentData.mCurrentSong.mTitle + " by " + currentData.mCurrentSong.mArtist,
									Toast.LENGTH_LONG).show();
							
							Global.mSharingSong = currentData.mCurrentSong;
							Global.mSharingSong.mIsWebFile = true;
							
							ArrayList<MusicItem> webFileList = new ArrayList<MusicItem>(0);
							webFileList.add(Global.mSharingSong);
							
							Global.mPlayer.SetPlayList(webFileList, 0);

							Global.ClearServers();
							
							Intent i = new Intent(ListActivity.this, PlayerActivity.class);
							startActivity(i);
						}
					}
				});
			}
			
			break;
			
		// Album art
		case ProtocolID.PID_THUMBNAIL_IMAGE:
			
			// Just receive file.
			
			break;

		default:
			Log("Unknown TCP response!");
			break;
		}
	}
	
	/**
	 * Sets the locale, clamped to 0 through 4 so that 7 becomes 0, relabels the bars, credits and
	 * share bar, recomputes the date text, marks all lists for rebuild and returns to a fresh song
	 * scene.
	 */
	private void ChangeLanguage(int newLocale)
	{
		Locale.LOCALE_ID = newLocale;
		
		if(Locale.LOCALE_ID < 0 || Locale.LOCALE_ID > 4)
		{
			Locale.LOCALE_ID = 0;
		}
		
		mRemakeSongList = true;
		mRemakeAlbumList = true;
		mRemakeAlbumListEx = true;
		mRemakeArtistList = true;
		mCreatorsScrollText.setText(Locale.TEXT_CREDITS[Locale.LOCALE_ID]);
		
		TextView songText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_songtext);
		TextView albumText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_albumtext);
		TextView artistText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_artisttext);
		TextView playListText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_playlisttext);
		TextView shareText = (TextView)mBottomBar.findViewById(R.id.bottom_bar_sharetext);
		
		songText.setText(Locale.TEXT_SONGS[Locale.LOCALE_ID]);
		albumText.setText(Locale.TEXT_ALBUM[Locale.LOCALE_ID]);
		artistText.setText(Locale.TEXT_ARTIST[Locale.LOCALE_ID]);
		playListText.setText(Locale.TEXT_CATEGORY_LIST[Locale.LOCALE_ID]);
		shareText.setText(Locale.TEXT_SHARE[Locale.LOCALE_ID]);
		
		songText.setTextColor(Color.WHITE);
		albumText.setTextColor(Color.GRAY);
		artistText.setTextColor(Color.GRAY);
		playListText.setTextColor(Color.GRAY);
		
		// Change all date texts: last modified, share texts & et cetera
		Date modifiedDate = new Date(Global.APP_LAST_MODIFIED);
		
		// Date.getYear counts from 1900 and getMonth from 0, so adding 19000000, year times 10000,
		// (month + 1) times 100 and the day gives a yyyyMMdd number.
		int dateValue = 0;
		dateValue += 19000000;
		dateValue += (modifiedDate.getYear() * 10000);
		dateValue += ((modifiedDate.getMonth() + 1) * 100);
		dateValue += modifiedDate.getDate();
		
		Global.APP_LAST_MODIFIED_TEXT = StringUtility.GetUpdatedDateString(dateValue);
		
		TextView allShareText = (TextView)mBottomShareBar.findViewById(R.id.bottom_share_bar_alltext);
		TextView partialShareText = (TextView)mBottomShareBar.findViewById(R.id.bottom_share_bar_partialtext);
		allShareText.setText(Locale.TEXT_SHARE_ALL[Locale.LOCALE_ID]);
		partialShareText.setText(Locale.TEXT_SHARE_PARTIAL[Locale.LOCALE_ID]);
		
		// Smaller bottom bar text for Japanese
		if(Locale.LOCALE_ID == Locale.LOCALE_JAPANESE)
		{
			// Japanese labels get text size 9 instead of 11, in scaled pixels.
			songText.setTextSize(9f);
			albumText.setTextSize(9f);
			artistText.setTextSize(9f);
			playListText.setTextSize(9f);
			shareText.setTextSize(9f);
		}
		else
		{
			songText.setTextSize(11f);
			albumText.setTextSize(11f);
			artistText.setTextSize(11f);
			playListText.setTextSize(11f);
			shareText.setTextSize(11f);
		}
		
		// History is cleared and the songs tab lit, so the rebuilt song scene becomes the root.
		ClearSceneHistory();
		
		ChangeBottomMode(Global.SCENE_SONGS);
		
		// SwitchScene ignores the call if the song scene is already shown; the remake flags then
		// wait for its next visit.
		SwitchScene(Global.SCENE_SONGS, null, false, null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Receivers that Back at the root has not cleared: the activity finished another way.
		for(BroadcastReceiver receiver : new BroadcastReceiver[] { mServerChangedReceiver, mNetworkChangedReceiver, mServerNickChangedReceiver,
				mSharerMessageReceiver, mRemoteLockReceiver, mRemoteLockAcceptReceiver, mBatteryChangedReceiver, mSongChangedReceiver,
				mListChangedReceiver, mShowCurrentReceiver, mSDcardMountReceiver, mFinishAppReceiver })
		{
			// Back at the song scene root nulls each field after unregistering, so only receivers
			// left by other ways of finishing are unregistered here.
			if(receiver != null)
			{
				unregisterReceiver(receiver);
			}
		}
		
		Log("onDestroy called!");
	}
}
