package dalmelio.MusicShare.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.R;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.ImageUtility;

/**
 * Volume bar
 * 
 * @brief Vertical volume control bar
 */
public class VolumeBar extends View {
	
	/** UI callback timer value */
	private static int mTimerInterval = 500;
	/** Auto dismiss interval */
	private static int mAutoDismissLimit = 2000;
	
	/** UI callback timer */
	private Timer mTimerCbTimer = null;
	/** UI callback timer task */
	private TimerTask mTimerCbTask = null;
	/** Auto dismiss counter */
	private int mAutoDismissTimer = 0;
	
	/** Main thread handler */
	private Handler mHandler = null;
	
	/** Background bitmap */
	private Bitmap mBmpBG = null;
	/** Current volume filling bitmap */
	private Bitmap mBmpCurFiller = null;
	/** Button bitmap */ 
	private Bitmap mBmpButton = null;
	/** Button bitmap height */
	private int mBtnHeight = 0;
	
	/** Volume value (0.0 ~ 1.0) */
	private double mCurValue = 0.0;
	/** Touch enable flag */
	private boolean mTouchEnable = true;
	/** Touching flag */
	private boolean mIsTouching = false;
	/** Auto dismiss flag */
	private boolean mAutoDismiss = false;
	
	/** Volume bar controller */
	private IVolumeBar mVolumeBarController = null;
	
	private static void Log(String message) {
		DBG.Log("[VolumeBar]" + message);
	}
	
	/**
	 * Public constructor
	 * 
	 * @param context view context
	 * @param controller controller interface
	 */
	public VolumeBar(Context context, IVolumeBar controller) {
		
		super(context);
		
		mHandler = new Handler();
		mVolumeBarController = controller;
		
		setBackgroundResource(R.drawable.bg_img);
		StartTimerCallback(mTimerInterval);
	}
	
	/**
	 * Set background, filler and button images
	 * 
	 * @param bg background image resource id
	 * @param currentFiller filler image resource id
	 * @param button button image resource id
	 */
	public void SetResources(int bg, int currentFiller, int button) {
		
		try {
			
			setBackgroundResource(bg);
			mBmpBG = BitmapFactory.decodeResource(this.getResources(), bg);
			mBmpCurFiller = BitmapFactory.decodeResource(this.getResources(), currentFiller);
			mBmpButton = BitmapFactory.decodeResource(this.getResources(), button);
			mBtnHeight = mBmpButton.getHeight();
		} catch (Exception e) {
			Log("Exception from setResources(): " + e.getMessage());
		}
	}
	
	/**
	 * Enable/Disable touch event
	 * 
	 * @param enable enable flag
	 */
	public void SetTouchEnable(boolean enable) {
		
		mTouchEnable = enable;
	}
	
	public boolean IsTouching() {
		
		return mIsTouching;
	}
	
	/**
	 * Set value
	 * 
	 * @param value volume value (0.0 ~ 1.0)
	 */
	public void SetValue(double value) {
		
		if (value > 1) {
			value = 1;
		}
		mCurValue = value < 0 ? 0 : value;
		invalidate();
	}
	
	/**
	 * Get value directly
	 * 
	 * @return current value (0.0 ~ 1.0)
	 */
	public double GetValue() {
		
		Log("GetValue: " + mCurValue);
		return mCurValue;
	}
	
	/**
	 * Get view area width
	 * 
	 * @return width pixel
	 */
	public int GetWidth() {
		
		return this.mBmpBG.getWidth();
	}
	
	/**
	 * Get view area height
	 * 
	 * @return height pixel
	 */
	public int GetHeight() {
		
		return this.mBmpBG.getHeight();
	}
	
	/**
	 * Set button image
	 * 
	 * @param buttonResourceId
	 */
	public void SetButtonImage(int buttonResourceId) {
		
		this.mBmpButton = BitmapFactory.decodeResource(this.getResources(), buttonResourceId);
		invalidate();
	}
	
	public void SetAutoDismiss() {
		
		mAutoDismiss = true;
		mAutoDismissTimer = 0;
	}
	
	/**
	 *  Volume bar control interface
	 */
	public interface IVolumeBar {
		
		/**
		 * Notify touch down event
		 * 
		 * @param value current value
		 */
		public void OnTouchDown(double value);
		
		/**
		 * Notify touch up event
		 * 
		 * @param value selected value
		 */
		public void OnTouchUp(double value);
		
		/**
		 * Notify moving event
		 * 
		 * @param value current value
		 */
		public void OnMoving(double value);
		
		/**
		 * Notify auto dismiss stat
		 */
		public void OnAutoDismiss();
	}
	
	/**
	 * Override touch event method
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		super.onTouchEvent(event);
		if (mTouchEnable) {
			
			int yStartLoc = mBtnHeight / 2;
			int yEndLoc = GetHeight() - mBtnHeight / 2;
			
			int y = (int)event.getY();
			if (yStartLoc > y) {
				if (y < 0) {
					y = 0;
				}
			} else if (yEndLoc < y) {
				y = yEndLoc;
			}
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				mIsTouching = true;
				mAutoDismiss = false;
				mAutoDismissTimer = 0;
				SetValue(1 - ((float)y / (yEndLoc - yStartLoc)));
				if (mVolumeBarController != null) {
					mVolumeBarController.OnTouchDown(GetValue());
				}
				break;
				
			case MotionEvent.ACTION_UP:
				
				SetValue(1 - ((float)y / (yEndLoc - yStartLoc)));
				if (mVolumeBarController != null) {
					mVolumeBarController.OnTouchUp(GetValue());
				}
				
				mIsTouching = false;
				mAutoDismiss = true;
				mAutoDismissTimer = 0;
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				SetValue(1 - ((float)y / (yEndLoc - yStartLoc)));
				if (mVolumeBarController != null) {
					mVolumeBarController.OnMoving(GetValue());
				}
				
				mAutoDismiss = false;
				mAutoDismissTimer = 0;
				break;
			}
			
			invalidate();
			
			Log(event.toString());
		}
		return true;
	}
	
	/**
	 * Override draw method
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		Log("onDraw()");
		
		int yFiller = GetHeight() - mBmpButton.getHeight();
		double currentValue = GetValue();
		
		if ( currentValue > 0) {
			
			int fillerSize = (int)((GetHeight() - mBmpButton.getHeight()) * currentValue);
			Bitmap filler = ImageUtility.ResizeBitmap(mBmpCurFiller, mBmpCurFiller.getWidth(), fillerSize);
			
			canvas.drawBitmap(filler,
					(GetWidth() - filler.getWidth()) / 2 - 1,
					(GetHeight() - mBmpButton.getHeight() / 2 - filler.getHeight()),
					null
				);
			yFiller = GetHeight() - filler.getHeight() - mBmpButton.getHeight();
		}
		
		if (yFiller < 0) {
			yFiller = 0;
		}
		// draw current value button
		canvas.drawBitmap(mBmpButton, 0, yFiller, null);
	}
	
	protected void OnTimerCallback() {
		
		if (mAutoDismiss) {
			mAutoDismissTimer += mTimerInterval;
			if (mAutoDismissTimer > mAutoDismissLimit) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mVolumeBarController != null) {
							mVolumeBarController.OnAutoDismiss();
						}
						setVisibility(View.GONE);
						mAutoDismissTimer = 0;
						mAutoDismiss = false;
					}
				});
			}
		}
	}
	
	/**
	 * Restart the periodic UI callback timer.
	 * Any running timer is finished first.
	 * 
	 * @param milliseconds timer period
	 **/
	protected void StartTimerCallback(int milliseconds) {
		
		FinishTimerCallback();
		
		if (mTimerCbTimer == null && mTimerCbTask == null) {
			
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask() {
				
				@Override
				public void run() {
					OnTimerCallback();
				}
			};
		}
		mTimerCbTimer.schedule(mTimerCbTask, 0, milliseconds);
	}
	
	public void FinishTimerCallback() {
		
		try {
			if (mTimerCbTimer != null) {
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		} catch (Exception e) {
			Log("Error on canceling mTimerCbTimer!");
		}
		
		try {
			if (mTimerCbTask != null) {
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		} catch (Exception e) {
			Log("Error on canceling mTimerCbTask");
		}
	}
	
	@Override
	protected void finalize() {
		
		FinishTimerCallback();
		
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
