/*
 * Holds a pool of integers from start up to count minus one (count is an exclusive end, not a
 * length) and hands them out without replacement, either at random or by position in the pool.
 * AudioPlayer uses it as the indices still unplayed in a shuffle round; Add and Remove keep those
 * values in line as the list grows or shrinks.
 */
package AudioPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import dalmelio.MusicShare.Utility.DBG;

public class RandomPot {

	private ArrayList<Integer> mRandList = null;
	private Random mRandom = null;

	public RandomPot(int start, int count)
	{
		mRandList = new ArrayList<Integer>(0);
		for (int i = start; i < count; i++)
		{
			mRandList.add(i);
		}

		mRandom = new Random();
	}

	private static void Log(String msg)
	{
		DBG.Log("[RandomPot] " + msg);
	}

	/**
	 * Picks a random position, returns the value there and removes it; -1 on an empty pool marks
	 * the end of a round.
	 */
	public int Select()
	{
		int result = -1;

		if (mRandList.size() == 0)
			return -1;
		
		mRandom.setSeed(new Date().getTime());
		int keyIdx = mRandom.nextInt(mRandList.size());
		result = mRandList.get(keyIdx);
		mRandList.remove(keyIdx);

		return result;
	}

	public int Select(int position)
	{
		String tempStr = "";
		Iterator<Integer> iter = mRandList.iterator();
		while (iter.hasNext())
			tempStr += iter.next() + " ";
		Log("mRandList: " + tempStr);

		if (mRandList.size() == 0)
			return -1;
		
		// position is an index into the pool, not a value. In a fresh RandomPot(0, 5), Select(3)
		// returns 3.
		if (mRandList.size() <= position)
			return -1;
		
		int retValue = mRandList.get(position);
		mRandList.remove(position);
		
		// 모든 값이 소진된 경우 이 부분은 호출되지 않을 수 있음
		return retValue;
	}

	public int Add(int add)
	{
		mRandList.add(add);
		return mRandList.size();
	}

	/**
	 * Takes a value, not a position: matching entries are dropped and larger ones lowered by one,
	 * so {0,2,5} with Remove(2) becomes {0,4}.
	 */
	public void Remove(int removeIdx)
	{
		int temp = 0;
		for (int i = 0; i < mRandList.size(); i++)
		{
			temp = mRandList.get(i);
			if (temp == removeIdx)
			{
				mRandList.remove(i);
				// the next element has shifted into slot i
				i--;
			}
			else if (temp > removeIdx)
			{
				mRandList.set(i, (temp - 1));
			}
		}
	}

	public int GetRemainCount()
	{
		return mRandList.size();
	}
	
	public void StatusLog()
	{
		String tempStr = "";
		Iterator<Integer> iter = mRandList.iterator();
		while (iter.hasNext())
			tempStr += iter.next() + " ";
		Log("mRandList: " + tempStr);
	}
	
	public void Destroy()
	{
		if (mRandList != null)
		{
			mRandList.clear();
			mRandList = null;
		}
	}
}
