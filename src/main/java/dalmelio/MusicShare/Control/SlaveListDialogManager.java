/*
 * Shows an AlertDialog listing the servers found in the shared Global.mServerPacket table and
 * keeps that list current while the dialog is on screen. GetDialog creates the dialog and starts a
 * one-second Timer that runs OnTimerCallback on the timer thread; dismissing the dialog cancels
 * the timer. OnTimerCallback compares each slot with mServerAvailable and, when something changed
 * or no list exists yet, builds one row per sharing server and passes the rows to SetViewList,
 * which posts the view swap to the Handler's thread. Row clicks go to the OnItemClickListener with
 * the dialog and that slot's packet.
 */
package dalmelio.MusicShare.Control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.R;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;

public class SlaveListDialogManager {
	private static void Log(String aMsg) { DBG.Log("[ListDialogManager] " + aMsg); }
	private Timer mTimerCbTimer = null; 
	private TimerTask mTimerCbTask = null;
	
	public interface OnItemClickListener {
		public void OnClickItem(AlertDialog aDialog, View aView, int aItemId, Object aRelatedObject);
	}

	private Activity mParent = null;
	private Handler mHandler = null;
	private AlertDialog.Builder mBuilder = null;
	private View mBodyView = null;
	private FrameLayout mFrameLayout = null;
	private ListView mListView = null;
	private ArrayList<View> mViewList = null;
	private ViewListAdapter mAdapter = null; 
	private AlertDialog mDialog = null;
	private OnItemClickListener mListener = null;
	/**
	 * One flag per slot of Global.mServerPacket; only slots 1 to 254 are read, so index 0 stays
	 * false.
	 */
	private boolean[] mServerAvailable = new boolean[255];
	
	public SlaveListDialogManager(Activity aParent, String aTitle, OnItemClickListener aListener) {
		// Bound to the constructing thread's looper; SetViewList posts through it because the
		// timer thread calls it.
		mHandler = new Handler();
		mParent = aParent;
		
		mBodyView = mParent.getLayoutInflater().inflate(R.layout.dynamic_list_dialog, null);
		mFrameLayout = (FrameLayout)mBodyView.findViewById(R.id.dynamic_list_dialog_frame);
		
		mBuilder = new AlertDialog.Builder(mParent);
		mBuilder.setTitle(aTitle);
		mBuilder.setView(mBodyView);

		mListener = aListener;
	}
	
	/**
	 * Inflates a new body with a new ListView and adapter each time, adds that body to the frame,
	 * and keeps the ListView in mListView, which OnTimerCallback checks for null.
	 */
	public void SetViewList(final ArrayList<View> aViewList) {
		mHandler.post(new Runnable() {
			public void run() {
				mViewList = aViewList;
				
				View iBodyView = mParent.getLayoutInflater().inflate(R.layout.dynamic_list_dialog_serverlistview, null);				
				ListView iListView = (ListView)iBodyView.findViewById(R.id.dynamic_list_dialog_listview);
				
				mAdapter = new ViewListAdapter(mParent, 0, mViewList);
				iListView.setAdapter(mAdapter);
				
				if(mListView != null) {
					mFrameLayout.removeView(mListView);
				}
				mListView = iListView;
				mFrameLayout.addView(iBodyView);
			}
		});
		
	}

	public AlertDialog GetDialog() { 
		// Each call builds a new dialog and restarts the timer; dismissing the dialog stops the
		// timer. The body view is taken from the earlier dialog, which can hold it no more.
		if(mBodyView.getParent() != null) {
			((ViewGroup)mBodyView.getParent()).removeView(mBodyView);
		}
		mDialog = mBuilder.create(); 		
		
		// timertask
		{
			// Delay 0, so the first check runs at once, then every 1000 ms.
			StartTimerCallback(1000);
			// append interface for receiving dialog dismiss event
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface aDialog) {
					FinishTimerCallback();
				}
			});
		}
		return mDialog;
	}
	
	/**
	 * The pass runs only if the shared flag is false; it is set for the pass and cleared at the
	 * end, and a pass that finds it true does nothing.
	 */
	public void OnTimerCallback() {
		synchronized (Global.mServerListLock) {
			if(Global.mServerListLock != true) {
				Global.mServerListLock = true;
				
				// update if necessary
				ArrayList<View> iServerViewList;
				
				// While the dialog is hidden, mServerAvailable is not updated, so changes are
				// found at the next pass after it shows.
				if(mDialog.isShowing()) { 	// only when list is on display, save resources, increase performance
					iServerViewList = new ArrayList<View>(0);
					
					// check whether there were any change since last check
					boolean iServerListChanged = false;
					// First pass only records changes. A slot counts as a sharing server when its
					// packet is non-null and both mShareFlag and mSlaveAgreement are true.
					for( int i = 1; i < 255; ++i) {
						UDPPacket packet = Global.mServerPacket[i];						
						if(packet!=null && packet.mShareFlag && packet.mSlaveAgreement) {			// currently sharing server
							if(mServerAvailable[i] != true) {
								mServerAvailable[i] = true;
								iServerListChanged = true;
							}
							Log("packet.mShareFlag: " + packet.mShareFlag + ", packet.mSlaveAgreement: " + packet.mSlaveAgreement);
						}
						else {
							if(mServerAvailable[i] == true) {
								mServerAvailable[i] = false;
								iServerListChanged = true;
							}
						}
					}
					if(iServerListChanged) { Log("Server list on popup has been changed!"); }
					
					// create list view if necessary
					if(mListView==null || iServerListChanged == true) {
						for( int i = 1; i < 255; ++i) {
							final UDPPacket packet = Global.mServerPacket[i];						
							if(packet!=null && packet.mShareFlag && packet.mSlaveAgreement) {			// currently sharing server
								String MIN = packet.mMIN;
								String modelString = packet.mModelString;								
								
								// A MIN longer than 10 characters keeps its last 4: an
								// 11-character value ending in "7890" becomes "7890". Any
								// non-empty result is appended as " (7890)"; an empty one leaves
								// just the model string.
								if(MIN.length() > 10) {
									MIN = MIN.substring(MIN.length()-4, MIN.length());
								}
								
								if(MIN.length() > 0) {
									MIN = " (" + MIN + ")";
								}
								
								// The row id is the slot index, and the final packet captured here
								// is what a click reports, even if the table changes later.
								iServerViewList.add(ControlFactory.CreateSimpleListViewItemOld(mParent, i, modelString + MIN, false, 
										new ControlFactory.OnSimpleItemClickListenerOld() {
									
									public void OnLongClickItem(View aView, int aItemID) {
										// nothing
									}
									
									public void OnClickItem(View aView, int aItemID) {
										if(mListener != null) {
											mListener.OnClickItem(mDialog, aView, aItemID, packet);
										}
									}
								}));
							}
						}
						// The swap itself happens later on the Handler's thread.
						SetViewList(iServerViewList);
						Log("Recreated server list view!");					
					}
				}
				
				Global.mServerListLock = false;
			}
		}
	}

	/**
	 * Both fields are cancelled and nulled first, so a fresh Timer and TimerTask are made each
	 * time; java.util.Timer cannot schedule after cancel, and a TimerTask cannot be scheduled
	 * twice.
	 */
	public void StartTimerCallback(int aMsForTimerCallback) {
		FinishTimerCallback();
		
		/// create timer and task if necessary
		if(mTimerCbTimer==null && mTimerCbTask==null) {
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask() {
				public void run() {
					OnTimerCallback();
				}
			};
		}
		/// start timer
		mTimerCbTimer.schedule(mTimerCbTask, 0, aMsForTimerCallback);
	}

	/**
	 * Each cancel has its own try, so a failure in one does not skip the other.
	 */
	public void FinishTimerCallback() {
		try {
			if(mTimerCbTimer != null) {
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		}
		catch(Exception e) {
			Log("Error on canceling mTimerCbTimer!");
		}
		try {
			if(mTimerCbTask != null) {
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		}
		catch(Exception e) {
			Log("Error on canceling mTimerCbTask");
		}
	}
}
