/*
 * Turns taps on six panel buttons into remote-control requests sent through the shared UDP
 * broadcaster to the host in Global.mRCSlaveHost, with a different code string for each button. A
 * receiver for the remote-finished broadcast shows a toast and leaves through onBackPressed. That
 * path sends a lock-release request from every local IP to the host and then clears it. The
 * receiver is registered in onCreate and unregistered in onDestroy, which also stops the 1000 ms
 * timer started at the end of onCreate.
 */
package dalmelio.MusicShare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.NetUtility;

public class RemoteControlActivity extends NeoBaseActivity {
	
	/**
	 * Adds the class tag to each message before passing it to DBG.Log.
	 */
	public static void Log(String msg){
		DBG.Log("[RemoteControlActivity] "+msg);
	}
	
	private ImageView mPanelVolumeUp = null;
	private ImageView mPanelVolumeDown = null;
	private ImageView mPanelPrev = null;
	private ImageView mPanelPlay = null;
	private ImageView mPanelPause = null;
	private ImageView mPanelNext = null;
	private BroadcastReceiver mRemoteLockFinishReceiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotecontrolactivity);
		
		mPanelVolumeUp = (ImageView)findViewById(R.id.remote_panel_volumeup);
		mPanelVolumeDown = (ImageView)findViewById(R.id.remote_panel_volumedown);
		mPanelPrev = (ImageView)findViewById(R.id.remote_panel_prev);
		mPanelPlay = (ImageView)findViewById(R.id.remote_panel_play);
		mPanelPause = (ImageView)findViewById(R.id.remote_panel_pause);
		mPanelNext = (ImageView)findViewById(R.id.remote_panel_next);
		
		// Every handler sends "0" first and reads Global.mRCSlaveHost at tap time, not at
		// creation, so each request goes to whatever host is current when tapped.
		mPanelVolumeUp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-1");
			}
		});
		
		mPanelVolumeDown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-2");
			}
		});
		
		mPanelPrev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-3");
			}
		});
		
		mPanelPlay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-4");
			}
		});
		
		mPanelPause.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-5");
			}
		});
		
		mPanelNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.mUDPBroadcaster.RequestRemoteControl("0", 
						Global.mRCSlaveHost, 
						"-6");
			}
		});
		
		// Leaves by calling onBackPressed rather than finishing directly, so the same lock-release
		// path runs as for a user's back press.
		mRemoteLockFinishReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Toast.makeText(RemoteControlActivity.this, 
						"원격 제어가 종료되었습니다.", 
						Toast.LENGTH_SHORT).show();
				RemoteControlActivity.this.onBackPressed();
			}
		};
		IntentFilter remoteLockFinishFilter = 
				new IntentFilter("dalmelio.MusicShare.Broadcast.RemoteFinished");
		// The receiver is registered against this activity, so onDestroy must unregister it or it
		// would outlive the screen.
		registerReceiver(mRemoteLockFinishReceiver, remoteLockFinishFilter);
		
		// OnTimerCallback below is empty, so the timer only ticks until onDestroy stops it.
		StartTimerCallback(1000);
	}
	
	@Override
	protected void OnTimerCallback() {
	}
	
	@Override
	protected void LayoutView(boolean isVertical) {
		
		// Both volume buttons use LAYOUT_RIGHT in the third argument and differ in the second
		// (0.1, 0.3). The three middle controls below share LAYOUT_CENTER and differ only in the
		// first argument (0, 0.3, 0.6).
		MoveView(R.id.remote_panel_volumeup, 
    			0, 0.1, LAYOUT_RIGHT, 0);
    	
    	MoveView(R.id.remote_panel_volumedown, 
    			0, 0.3, LAYOUT_RIGHT, 0);

        MoveView(R.id.remote_panel_prev, 
        	0, LAYOUT_CENTER, 0, 0);

        MoveView(R.id.remote_panel_play, 
        	0.3, LAYOUT_CENTER, 0, 0);

        MoveView(R.id.remote_panel_pause, 
        	0.6, LAYOUT_CENTER, 0, 0);

        MoveView(R.id.remote_panel_next, 
        	0, LAYOUT_CENTER, LAYOUT_RIGHT, 0);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, not just the first start, so Global always names this
		// screen while it is shown.
		Global.mCurrentActivity = Global.ACTIVITY_REMOTE_CONTROL;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// With no host there is no session to release, so this only logs. Because the host is set
		// to null after the loop, a second back press, or the receiver firing after one, sends
		// nothing more.
		if(Global.mRCSlaveHost != null){
			String[] myIPArray = NetUtility.GetIPAddressStrings();
			// Sends one release request per address returned, each with "0" and false.
			for(String myIP : myIPArray)
				Global.mUDPBroadcaster.RequestRemoteControlLock(myIP, 
					Global.mRCSlaveHost, "0", false);
			Global.mRCSlaveHost = null;
		}else
			Log("Global.mRCSlaveHost is null!");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		FinishTimerCallback();
		
		// The null check and reset make sure unregisterReceiver runs at most once for this
		// receiver.
		if(mRemoteLockFinishReceiver != null){
			unregisterReceiver(mRemoteLockFinishReceiver);
			mRemoteLockFinishReceiver = null;
			Log("Cleared mRemoteLockFinishReceiver!");
		}
	}
}
