/*
 * Keeps at most one dialog on screen at a time and runs an optional repeating timer for
 * subclasses. ShowDialog dismisses a held dialog that is still flagged as showing, then shows the
 * new one and holds it. Listeners on the held dialog clear the flag when it closes, and onStop
 * dismisses whatever is still showing. StartTimerCallback restarts a Timer that calls
 * OnTimerCallback, and FinishTimerCallback stops it.
 */
package dalmelio.MusicShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.Utility.DBG;

public class BaseActivity extends Activity {
	
	/**
	 * True from a successful show until the held dialog is cancelled or dismissed; only while it
	 * is true do ShowDialog and onStop dismiss the held dialog.
	 */
	private Boolean mIsShowingPopup = false;
	private Dialog mSingleDialog = null;
	private Timer mTimerCbTimer = null;
	private TimerTask mTimerCbTask = null;
	
	private void Log(String log) 
	{
		DBG.Log("[BaseActivity]" + log);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	//returns whether dialog-show is succeeded or not
	public boolean ShowDialog(Dialog dlg)
	{
		synchronized (mIsShowingPopup) 
		{
			// A held dialog that the user already closed has cleared the flag, so it is simply
			// replaced and not dismissed twice.
			if (mIsShowingPopup) 
			{
				if (mSingleDialog != null) 
				{
					mSingleDialog.dismiss();
					mSingleDialog = null;
				}
			}
		
			mSingleDialog = dlg;
			// Cancel and dismiss of the held dialog clear the flag, so the next ShowDialog or onStop
			// does not dismiss a dialog that is already closed; a replaced dialog's leaves it set.
			mSingleDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					if(arg0 == mSingleDialog)
					{
						mIsShowingPopup = false;
					}
				}
				
			});
			mSingleDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					if(arg0 == mSingleDialog)
					{
						mIsShowingPopup = false;
					}
				}				
			});
			
			if(mSingleDialog != null)
			{
				// The flag is set after show(), so a dismiss of the new dialog during show() is
				// overwritten and the flag stays true.
				mSingleDialog.show();
				mIsShowingPopup = true;
				return true;
			}
			else
			{
				mIsShowingPopup = false;
				return false;
			}
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Dismissing here and dropping the reference leaves nothing held, so the next ShowDialog
		// starts fresh.
		synchronized (mIsShowingPopup) {
			if (mIsShowingPopup) {
				if (mSingleDialog != null) {
					mSingleDialog.dismiss();
					mSingleDialog = null;
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	// Event overriding
	////////////////////////////////////////////////////////////////////////
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	    Log("onConfigurationChanged called!");  
	}
	
	
	//Called on the Timer thread, not on the UI thread.
	protected void OnTimerCallback()
	{
		
	}
	
	
	/**
	 * The old timer is cancelled first, so both fields are null and a new Timer and TimerTask are
	 * always built. A fresh task is needed because a TimerTask cannot be scheduled twice. The task
	 * runs at once (delay 0) and then every milisTerm milliseconds, and Timer.schedule rejects a
	 * period of zero or less.
	 */
	protected void StartTimerCallback(int milisTerm)
	{
		FinishTimerCallback();
		
		if(mTimerCbTimer == null && mTimerCbTask == null)
		{
			mTimerCbTimer = new Timer();
			
			mTimerCbTask = new TimerTask() {
				@Override
				public void run() {
					OnTimerCallback();
				}
			};
		}
		
		mTimerCbTimer.schedule(mTimerCbTask, 0, milisTerm);
	}
	
	/**
	 * Each cancel has its own try, so a failure in one still lets the other run. The method may be
	 * called when no timer is running.
	 */
	public void FinishTimerCallback()
	{
		try
		{
			if(mTimerCbTimer != null)
			{
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		}
		catch(Exception e)
		{
			Log("Error on canceling mTimerCbTimer!");
		}
		
		try
		{
			if(mTimerCbTask != null)
			{
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		}
		catch(Exception e)
		{
			Log("Error on canceling mTimerCbTask");
		}
	}
}
