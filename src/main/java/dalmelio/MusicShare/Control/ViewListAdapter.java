package dalmelio.MusicShare.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import dalmelio.MusicShare.Utility.DBG;

/**ListAdapter whose rows are the views of the given view list*/
public class ViewListAdapter extends ArrayAdapter<View> {
	private static void Log(String aMsg) { DBG.Log("[ViewListAdapter] " + aMsg); }

	private ArrayList<View> mViewList = null;	/// reference to inserted view(row) list
	private OnRefreshListener mRefreshListener = null;	/// reference to interface


	public interface OnRefreshListener {	/// interface for informing project to recreate the content of rows on refreshing list view
		public void OnRefreshView(View aView, int aPosition);
	}
	
	public ViewListAdapter(Context context, int textViewResourceId, ArrayList<View> aViewList) {
		super(context, textViewResourceId, aViewList);
		mViewList = aViewList;
	}
	
	/**
	 * Returns the stored view itself and ignores aConvertView, so each row keeps its own view. A
	 * position past the list end returns null.
	 */
	@Override public View getView(int aPosition, View aConvertView, ViewGroup parent) {
		
		View v = null;
		if(aPosition < mViewList.size()) {
			v = mViewList.get(aPosition);
			if(mRefreshListener != null) {
				mRefreshListener.OnRefreshView(v, aPosition);
			}
		}
		return v;
	}
	
	/**the number of rows: that of the current view list*/
	@Override public int getCount() {
		return mViewList.size();
	}
	
	/**sets the view list of this adapter*/
	public void SetViewList(ArrayList<View> aViewList) {
		// getView and getCount read the new list, while the base ArrayAdapter keeps the list given
		// to the constructor.
		mViewList = aViewList;
		notifyDataSetChanged();
	}
	
	/**sets refresh listener to the adater*/
	public void SetOnRefreshListener(OnRefreshListener aRefreshListener) {
		mRefreshListener = aRefreshListener;
	}
	
	/**clears the view list*/
	@Override public void clear() {
		Log("clear()");
		
		// Empties the shared list in place, so the caller's list is emptied too. The base clear(),
		// which notifies observers, is not called.
		mViewList.clear();
	}
}
