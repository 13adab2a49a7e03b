/*
 * Shows an alert dialog listing the servers found on the network and keeps it current while it is
 * open. GetDialog builds the dialog and starts a Timer that calls OnTimerCallback. Each pass
 * compares Global.mServerPacket with the share flags it last saw and rebuilds the row views when
 * needed. SetViewList posts them to the handler, so the list is swapped on the handler's thread.
 * Dismissing the dialog cancels the timer. A click on a row passes the dialog, the row view, its
 * slot index and that slot's packet to the OnItemClickListener.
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

public class ListDialogManager
{
	private	Timer				mTimerCbTimer = null;
	private	TimerTask			mTimerCbTask = null;
	private	Activity			mParent = null;
	private	Handler				mHandler = null;
	private	AlertDialog.Builder	mBuilder = null;
	private	View				mBodyView = null;
	private	FrameLayout			mFrameLayout = null;
	private	ListView			mListView = null;
	private	ArrayList<View>		mViewList = null;
	private	ViewListAdapter		mAdapter = null;
	private	AlertDialog			mDialog = null;
	private	OnItemClickListener	mListener = null;
	/**
	 * Last share flag seen for each server slot, indexed like Global.mServerPacket; only slots 1
	 * to 254 are read.
	 */
	private	boolean[]			mServerAvailable = new boolean[255];

	private	static void	Log(String msg)
	{
		DBG.Log("[ListDialogManager] " + msg);
	}

	public	ListDialogManager(Activity activity, String title, OnItemClickListener listener)
	{
		// Created in the constructor, so it posts to the looper of the thread that built this
		// manager.
		mHandler = new Handler();
		
		mParent = activity;
		
		mBodyView = mParent.getLayoutInflater().inflate(R.layout.dynamic_list_dialog, null);
		
		mFrameLayout = (FrameLayout)mBodyView.findViewById(R.id.dynamic_list_dialog_frame);

		mBuilder = new AlertDialog.Builder(mParent);
		mBuilder.setTitle(title);
		mBuilder.setView(mBodyView);

		mListener = listener;
	}

	public void	SetViewList(final ArrayList<View> viewList)
	{
		// Posted because the timer thread calls this, so the frame is edited on the handler's
		// thread rather than the timer's.
		mHandler.post(
			new Runnable()
			{
				public void run()
				{
					mViewList = viewList;

					View	lvBody = null;

					lvBody = mParent.getLayoutInflater().inflate(R.layout.dynamic_list_dialog_serverlistview, null);
	
					ListView	listView = (ListView)lvBody.findViewById(R.id.dynamic_list_dialog_listview);

					mAdapter = new ViewListAdapter(mParent, 0, mViewList);
					listView.setAdapter(mAdapter);
	
					if ( mListView != null )
						mFrameLayout.removeView(mListView);
	
					mListView = listView;
					mFrameLayout.addView(lvBody);
				}
			}
		);
	}

	public AlertDialog GetDialog()
	{
		// Each call makes a new dialog and starts refreshing: first run at once, then every 1000
		// ms. The body view is taken from the earlier dialog, which can hold it no more.
		if (mBodyView.getParent() != null)
			((ViewGroup)mBodyView.getParent()).removeView(mBodyView);
		mDialog = mBuilder.create();
		
		StartTimerCallback(1000);

		mDialog.setOnDismissListener
		(
			new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					FinishTimerCallback();
				}
			}
		);

		return mDialog;
	}
	
	public void		OnTimerCallback()
	{
		synchronized(Global.mServerListLock)
		{
			// The shared flag marks a pass in progress. It is set here and cleared at the end, so
			// a pass that finds it already true does nothing.
			if (!Global.mServerListLock)
			{
				Global.mServerListLock = true;
				
				if (mDialog.isShowing())
				{
					final ArrayList<View> serverViewList = new ArrayList<View>(0);

					boolean isChanged = false;

					/// Check if the content of server list has been changed.
					/// Scanning stops at the first changed entry.
					for(int i = 0x01; i < 0xFF; i++)
					{
						final	UDPPacket packet = Global.mServerPacket[i];
						if (packet != null)
						{
							// Only the first changed slot is recorded in a pass; later changes are
							// caught on the following ticks, while the rebuild below reads every
							// slot anyway.
							if (mServerAvailable[i] != packet.mShareFlag)
							{
								mServerAvailable[i] = packet.mShareFlag;

								Log("packet.mShareFlag: " + packet.mShareFlag);

								isChanged = true;
								break;
							}
						}
						else
						{
							if (mServerAvailable[i])
							{
								mServerAvailable[i] = false;

								isChanged = true;
								break;
							}
						}
					}

					if (isChanged)
					{
						Log("Server list on popup has been changed!");
					}

					// The first pass after creation has no list view yet, so it builds one even if
					// nothing changed.
					if (mListView == null || isChanged)
					{
						for(int i = 0x01; i < 0xFF; i++)
						{
							final	UDPPacket packet = Global.mServerPacket[i];
							if (packet != null && packet.mShareFlag)
							{
								String MIN = packet.mMIN;
								String modelString = packet.mModelString;
								// A MIN longer than ten characters is cut to its last four, so
								// "ABCDEFGHIJK" becomes "HIJK" and is shown as " (HIJK)" after the
								// model; an empty MIN adds nothing.
								if (MIN.length() > 10)
									MIN = MIN.substring(MIN.length() - 4, MIN.length());
								if (MIN.length() > 0)
									MIN = " (" + MIN + ")";
			
								serverViewList.add(
									ControlFactory.CreateSimpleListViewItemOld
									(
										mParent,
										i,
										modelString + MIN,
										false,
										new ControlFactory.OnSimpleItemClickListenerOld()
										{
											public void OnClickItem(View v, int index)
											{
												// packet is the final local for this slot, so each
												// row reports its own server even after later
												// passes.
												if ( null != mListener )
													mListener.OnClickItem(mDialog, v, index, packet);
											}

											public void OnLongClickItem(View v, int index)
											{
											}
										}
									)
								);
							}
						}

						SetViewList(serverViewList);
						Log("Recreated server list view!");
					}
				}
				
				Global.mServerListLock = false;
			}
		}
	}

	/**
	 * Start a timer that periodically refreshes the server list.
	 */
	public void StartTimerCallback(int nTime)
	{
		// Cancels any running timer first. A cancelled Timer or TimerTask cannot be scheduled
		// again, so a new pair is made here.
		FinishTimerCallback();

		if(mTimerCbTimer == null && mTimerCbTask == null)
		{
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask()
			{
				public void run()
				{
					OnTimerCallback();
				}
			};
		}

		mTimerCbTimer.schedule(mTimerCbTask, 0, nTime);
	}

	/**
	 * Stop the refresh timer.
	 */
	public void FinishTimerCallback()
	{
		try
		{
			// Each cancel sits in its own try, so a failure on the timer still lets the task be
			// cleared.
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
	
	public interface OnItemClickListener
	{
		void OnClickItem(AlertDialog dialog, View view, int position, Object data);
	}
}
