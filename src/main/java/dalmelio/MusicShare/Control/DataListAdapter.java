/*
 * Adapts a list of music items to an Android list view, letting an OnRefreshListener build each
 * row from its position, item and any recycled view. The list is held by reference and is never
 * null. getItems hands out that same list, so changes made through either side show on the next
 * refresh.
 */
package dalmelio.MusicShare.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.Global;

public class DataListAdapter extends BaseAdapter
{
	private	ArrayList<MusicItem>	mDataList = null;
	private	OnRefreshListener		mRefreshListener = null;

	public	DataListAdapter(Context context, int textViewResourceId, ArrayList<MusicItem> lsDataList)
	{
		// A null list becomes an empty one, so getCount and clear work before any data arrives.
		if (null == lsDataList)
		{
			mDataList = new ArrayList<MusicItem>(0);
		}
		else
		{
			mDataList = lsDataList;
		}
	}

	/**
	 * Has an empty body, so the calls to it below only build their message strings.
	 */
	private static void Log(String msg)
	{
	}

	public void SetDataList(ArrayList<MusicItem> lsDataList)
	{
		if (null == lsDataList)
			mDataList = new ArrayList<MusicItem>(0);
		else
			mDataList = lsDataList;
	}

	public void SetOnRefreshListener(OnRefreshListener listener)
	{
		mRefreshListener = listener;
	}

	public void clear()
	{
		Log("clear()");
		mDataList.clear();
	}

	public void add(MusicItem data)
	{
		mDataList.add(data);
	}

	public void remove(MusicItem data)
	{
		int	idx = Global.mMusicDB.GetIndexOfList(mDataList, data);
		if ( idx > -1 )
			mDataList.remove(idx);
	}

	public void remove(int position)
	{
		if ( position > -1 )
			mDataList.remove(position);
	}

	public int getCount()
	{
		Log("getCount()");
		return mDataList.size() ;
	}

	public Object getItem(int position)
	{
		Log("getItem position: " + position + ", song: " + mDataList.get(position).mTitle);
		return mDataList.get(position) ;
	}

	public ArrayList<MusicItem>	getItems()
	{
		return mDataList;
	}

	public long getItemId(int position)
	{
		Log("getItemId()");
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		
		if ( mRefreshListener != null )
		{
			v = mRefreshListener.OnRefreshView(position, mDataList.get(position), convertView);
		}

		// Runs after the listener and reads mTitle of the item at position, whether or not a
		// listener is set.
		Log("getView position: " + position + ", song: " + mDataList.get(position).mTitle + ", convertView: " + convertView);
		
		return v;
	}
	
	public interface OnRefreshListener
	{
		public View OnRefreshView(int position, MusicItem objCurrentItem, View convertView);
	}
}
