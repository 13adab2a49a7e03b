/*
 * Scrolls a ScrollView one pixel per frame from a worker thread, posting every scroll to a Handler
 * made in the constructor so the ScrollView is only touched on that Handler's thread. AutoScroll
 * sets the start position, waits for any running animation to stop, then starts a worker that
 * loops until a stop request. Each time aPeriod milliseconds of frames have passed, the worker
 * jumps back to the start position. The two volatile flags are a handshake between StopAnimation
 * and the worker.
 */
package dalmelio.MusicShare.Control;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import dalmelio.MusicShare.R;
import dalmelio.MusicShare.Utility.DBG;

public class ScrollViewAnimator {
	private Handler mHandler = null;
	private LinearLayout mContentFrame = null;
	private ScrollView mScrollView = null;
	private volatile boolean mStopRequest = false;
	private volatile boolean mStopped = true;
	/**
	 * Milliseconds slept per frame; StopAnimation also polls at this interval.
	 */
	private int mFrameInterval = 10;
	private int mFinishPoint = 0;
	private int mMovingPixel = 0;
	private int mContentHeight = 0;
	private int mElapsed = 0;
	
	private static void Log(String aMsg) {
		DBG.Log("[ScrollViewAnimator] " + aMsg);
	}

	
	private ScrollViewAnimator() {}
	public ScrollViewAnimator(ScrollView aScrollView) {
		mHandler = new Handler();			// as constructors are usually called from the main thread, 
											// this constructor implicitly tells it is from the main thread
		
		mScrollView = aScrollView;
		mContentFrame = (LinearLayout)mScrollView.findViewById(R.id.developers_contentframe);
		
		// Read once here; it is the far end for both scroll directions.
		mContentHeight = mContentFrame.getHeight();
	}
	
	/**
	 * Values of zero or below become 1, so each frame still sleeps and adds to mElapsed.
	 */
	public void SetFrameInterval(int aFrameInterval) {
		mFrameInterval = aFrameInterval;
		if(mFrameInterval <=0) {
			mFrameInterval = 1;
		}
	}
	
	/**
	 * True starts at 0 and moves +1 per frame; false starts at mContentHeight and moves -1.
	 * mFinishPoint is only logged.
	 */
	public void AutoScroll(final boolean aUpOrDown, final int aPeriod) {		// false for down to up, true for up to down
		mElapsed = 0;
		if(aUpOrDown) {
			mFinishPoint = mContentHeight;
			mMovingPixel = 1;
			mScrollView.scrollTo(0, 0);
		}
		else {
			mFinishPoint = 0;
			mMovingPixel = -1;
			mScrollView.scrollTo(0, mContentHeight);
		}
		Log("Finish point is: " + mFinishPoint + ", moving pixel: " + mMovingPixel);
		
		StopAnimation();

		Thread scrollAnimator = new Thread(new Runnable() {
			
			public void run() {
				Log("Started animation!");
				
				boolean iFinishCondition = false;
				try {
					// iFinishCondition is never set, so the loop ends only through the stop
					// request or an exception.
					do{
						if(mStopRequest) {
							Log("Stopped former animation successfully!");
							mStopped = true;
							return;
						}
						
						// scrolling is done on the main thread through the handler
						mHandler.post(new Runnable() {
							public void run() {
								mScrollView.scrollBy(0, mMovingPixel);
							}
						});
						
						Thread.sleep(mFrameInterval);	// wait one frame
						
						// Elapsed time counts sleeps, not wall time: with interval 10 and period
						// 5000 the position resets after 500 frames.
						mElapsed += mFrameInterval;
						if(mElapsed >= aPeriod) {
							mElapsed = 0;
							if(aUpOrDown) {
								mHandler.post(new Runnable() {
									public void run() {
										mScrollView.scrollTo(0, 0);
									}
								});
							}
							else {
								mHandler.post(new Runnable() {
									public void run() {
										mScrollView.scrollTo(0, mContentHeight);
									}
								});
							}
						}
					} while(!iFinishCondition);
					mStopped = true;
					Log("Finished animation!");
				}
				catch(Exception e) {
					Log("Unknown exception: " + e.getMessage());
				}
			}
		});
		// Set before the worker runs, so that a StopAnimation right after this call waits for it.
		mStopped = false;
		scrollAnimator.start();
	}
	
	public void StopAnimation() {
		if(mStopped != true) {
			Log("Requested to stop animation!");
			try {
				// The worker sees this at its next frame, sets mStopped and returns; the request
				// is then cleared so the next worker is not stopped at once.
				mStopRequest = true;
				while(mStopped != true) {
					Thread.sleep(mFrameInterval);
				}
				mStopRequest = false;
				mScrollView.scrollTo(0, 0);
				mElapsed = 0;
			}
			catch(Exception e) {
				
			}
		}
	}
	
	public boolean IsAnimating() { return !mStopped; }
}
