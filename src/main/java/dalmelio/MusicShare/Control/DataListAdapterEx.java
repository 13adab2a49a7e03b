/*
 * Works like DataListAdapter but holds plain Objects, so the listener must cast each item to the
 * type it expects. The list is kept by reference and is never null. getItems returns that same
 * list, and items can be removed only by position.
 */
package dalmelio.MusicShare.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class DataListAdapterEx extends BaseAdapter
{
	private	ArrayList<Object>	mDataList = null;
	private	OnRefreshListener		mRefreshListener = null;

	public	DataListAdapterEx(Context context, int textViewResourceId, ArrayList<Object> lsDataList)
	{
		// A null list is swapped for an empty one, so getCount, clear and add can use it at once.
		if (null == lsDataList)
		{
			mDataList = new ArrayList<Object>(0);
		}
		else
		{
			mDataList = lsDataList;
		}
	}

	private static void Log(String msg)
	{
	}

	public void SetDataList(ArrayList<Object> lsDataList)
	{
		if (null == lsDataList)
			mDataList = new ArrayList<Object>(0);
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

	public void add(Object data)
	{
		mDataList.add(data);
	}

	public void remove(int position)
	{
		// Only negative positions are skipped; a position past the end still throws from
		// ArrayList.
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
		return mDataList.get(position) ;
	}

	public ArrayList<Object>	getItems()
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
			// Without a listener, getView returns null for every row.
			v = mRefreshListener.OnRefreshView(position, mDataList.get(position), convertView);
		}

		return v;
	}
	
	public interface OnRefreshListener
	{
		public View OnRefreshView(int position, Object objCurrentItem, View convertView);
	}
}
