/*
 * Feeds a list of music items to an Android adapter view and hands each row's view building to an
 * OnRefreshListener. The list is kept by reference, so SetData and both remove methods change the
 * caller's list directly. getView yields null until a listener is set.
 */
package dalmelio.MusicShare.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.Global;

public class CoverDataAdapter extends BaseAdapter {
	private	ArrayList<MusicItem>	mDataList = null;
	private	OnRefreshListener		mRefreshListener = null;

	public CoverDataAdapter(Context context, ArrayList<MusicItem> lsDataList)
	{
		mDataList = lsDataList;
	}

	public void	SetData(ArrayList<MusicItem> dataList)
	{
		mDataList = dataList;
	}
	
	public void	remove(MusicItem data)
	{
		// The index comes from the music database helper; a result of -1 leaves the list
		// unchanged.
		int	idx = Global.mMusicDB.GetIndexOfList(mDataList, data);
		if ( idx > -1 )
			mDataList.remove(idx);
	}

	public void	remove(int position)
	{
		// Only negative positions are skipped; a position past the end still throws from
		// ArrayList.
		if ( position > -1 )
			mDataList.remove(position);
	}

	public int getCount()
	{
		return mDataList.size() ;
	}

	public Object getItem(int position)
	{
		return mDataList.get(position) ;
	}

	public long getItemId(int position)
	{
		return position;
	}

	// The view is supplied by the refresh listener, which may reuse convertView.
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View	v = null;
		
		if ( mRefreshListener != null )
		{
			v = mRefreshListener.OnRefreshView(position, mDataList.get(position), convertView);
		}

		return v;
	}
	
	public float getScale(boolean focused, int offset)
	{
		// Halves per step away from the centre: offset 0 gives 1, and offset 3 or -3 gives 0.125;
		// focused plays no part.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	
	// Builds or refreshes the view for a cover item, like getView.
	public interface OnRefreshListener
	{
		public View OnRefreshView(int position, MusicItem objCurrentItem, View convertView);
	}
	
	public void SetOnRefreshListener(OnRefreshListener listener)
	{
		mRefreshListener = listener;
	}
	
}
