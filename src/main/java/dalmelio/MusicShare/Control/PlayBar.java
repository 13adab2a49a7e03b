package dalmelio.MusicShare.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.ImageUtility;

/**
 * Horizontal bar drawn in three layers: background, shade and current. Each layer is a left cap, a
 * stretched filler and a right cap, with a button on top. Values are fractions kept in [0, 1].
 */
public class PlayBar extends View {
	/**creates debug log*/
	private static void Log(String aMsg) {
		DBG.Log("[PlayBar]" + aMsg);
	}
	
	/**checks whether every resource has been set successfully*/
	public boolean IsResourcesReady() {
		// SetBarWidth and onDraw dereference every bitmap listed here. Either one does nothing
		// until all of them are loaded.
		if(mBmpBGLeft  == null || mBmpBGRight  == null || mBmpBGFiller  == null ||
		   mBmpShadeLeft  == null || mBmpShadeRight  == null || mBmpShadeFiller  == null ||
		   mBmpCurLeft  == null || mBmpCurRight  == null || mBmpCurFiller  == null || mBmpButton  == null) {
			
			Log("Check whether every resources had been set properly!");			
			return false;
		}
		return true;
	}
	
	private Bitmap mBmpBGLeft = null, mBmpBGRight = null, mBmpBGFiller = null;
	private Bitmap mBmpShadeLeft = null, mBmpShadeRight = null, mBmpShadeFiller = null;
	private Bitmap mBmpCurLeft = null, mBmpCurRight = null, mBmpCurFiller = null;
	private Bitmap mBmpButton = null, mBmpPushedButton = null, mBmpNormalButton = null;
	private double mCurValue = 0.0, mShadeValue = 0.0;
	private int mMinWidth = 0;
	private int mPadLeft = 0, mPadTop = 0;
	private boolean mShowButton = true;
	private boolean mTouchEnable = true;
	private boolean mIsTouching = false;
	
	public interface IPlayBar {
		public void OnTouchUp(double aValue);
	}
	/**reference to controller*/
	private IPlayBar mPlayBarController = null;
	
	
//////////////////////////////////////////
/// interfaces
	
	/**instantiate PlayBar with given controller*/
	public PlayBar(Context aContext, IPlayBar aPlayBarController) {
		super(aContext);
		
		mPlayBarController = aPlayBarController;
	}
	
	/**sets essential resources
	 * @param aBgLeft id of left background image
	 * @param aBgRight id of right background image
	 * @param aBgFiller id of fill background image
	 * @param aShadeLeft id of left shade image
	 * @param aShadeRight id of right shade image
	 * @param aShadeFiller id of fill shade image
	 * @param aCurLeft	id of left current image
	 * @param aCurRight id of right current image
	 * @param aCurFiller id of fill current image
	 * @param aButton id of button image
	 * @param aPushedButton id of pushed button image
	 */
	public void SetResources(int aBgLeft, int aBgRight, int aBgFiller, 
						int aShadeLeft, int aShadeRight, int aShadeFiller, 
						int aCurLeft, int aCurRight, int aCurFiller,
						int aButton, int aPushedButton) {
		try {
			mBmpBGLeft  = BitmapFactory.decodeResource(getResources(), aBgLeft);
			mBmpBGRight  = BitmapFactory.decodeResource(getResources(), aBgRight);
			mBmpBGFiller = BitmapFactory.decodeResource(getResources(), aBgFiller);
			
			mBmpShadeLeft = BitmapFactory.decodeResource(getResources(), aShadeLeft);
			mBmpShadeRight = BitmapFactory.decodeResource(getResources(), aShadeRight);
			mBmpShadeFiller = BitmapFactory.decodeResource(getResources(), aShadeFiller);

			mBmpCurLeft = BitmapFactory.decodeResource(getResources(), aCurLeft);
			mBmpCurRight = BitmapFactory.decodeResource(getResources(), aCurRight);
			mBmpCurFiller = BitmapFactory.decodeResource(getResources(), aCurFiller);

			mBmpButton = BitmapFactory.decodeResource(getResources(), aButton);
			mBmpPushedButton = BitmapFactory.decodeResource(getResources(), aPushedButton);
		
			// button is little longer in Y coord that current
			mPadLeft = mBmpButton.getWidth()/2;
			if(mBmpButton.getHeight()>mBmpCurFiller.getHeight()) {
				// Centres the bar on the taller button. For example, a button 30 high and a filler
				// 20 high give mPadTop 5, and the button itself is drawn at y 0.
				mPadTop = (mBmpButton.getHeight() - mBmpCurFiller.getHeight())/2;
			}
			// Width 0 gives the smallest width the caps allow, and the fillers are resized to
			// match the new bitmaps.
			SetBarWidth(0);		// to proportion every resource according to new resources
		}
		catch(Exception e) { Log("Exception from setResources(): " + e.getMessage()); }
	}
	/**shows and hides button*/
	public void ShowButton() { mShowButton = true; }
	public void HideButton() { mShowButton = false; }
	
	/**enables or disables users' touch*/
	public void SetTouchEnable(boolean aEnable) { mTouchEnable = aEnable; }
	
	/**user is touching this control*/
	public boolean IsTouching() { return mIsTouching; }
	/**set value*/
	public void SetValue(double aValue) { 
		// Clamps to [0, 1], so callers may pass out-of-range ratios such as the raw touch ratio.
		aValue = aValue > 1.0 ? 1.0 : aValue;
		aValue = aValue < 0.0 ? 0.0 : aValue;
		mCurValue = aValue;
	}
	/**get current value*/
	public double GetValue() {
		return mCurValue;
	}
	/**set shade value*/
	public void SetShadeValue(double aValue) {
		aValue = aValue > 1.0 ? 1.0 : aValue;
		aValue = aValue < 0.0 ? 0.0 : aValue;
		mShadeValue = aValue;
	}
	/**get current shade value*/
	public double GetShadeValue() {
		return mShadeValue;
	}
	
	/**set bar width, min width is proportional to largest resource*/
	public void SetBarWidth(int aWidth) {
		// The bar is never narrower than the widest pair of caps. For example, with caps 10+10,
		// 12+12 and 8+8, aWidth 0 gives 24 and aWidth 200 gives 200.
		if(IsResourcesReady()) {
			// find minimum barwidth
			int iBGLength = mBmpBGLeft.getWidth() + mBmpBGRight.getWidth();
			int iShadeLength = mBmpShadeLeft.getWidth() + mBmpShadeRight.getWidth();
			int iCurLength = mBmpCurLeft.getWidth() + mBmpCurRight.getWidth();
			iBGLength = iBGLength>iShadeLength ? iBGLength : iShadeLength;
			iCurLength = iBGLength<iCurLength ? iCurLength : iBGLength;
			mMinWidth = aWidth>iCurLength ? aWidth : iCurLength;

			int iWidth;
			iWidth = mMinWidth - mBmpBGLeft.getWidth() - mBmpBGRight.getWidth();
			// A filler is resized only when the caps leave a positive width; otherwise the old
			// filler bitmap is kept.
			if(iWidth > 0)
				mBmpBGFiller = ImageUtility.ResizeBitmap(mBmpBGFiller, iWidth, mBmpBGFiller.getHeight());
			iWidth = mMinWidth - mBmpShadeLeft.getWidth() - mBmpShadeRight.getWidth();
			if(iWidth > 0)
				mBmpShadeFiller = ImageUtility.ResizeBitmap(mBmpShadeFiller, iWidth, mBmpShadeFiller.getHeight());
			iWidth = mMinWidth - mBmpCurLeft.getWidth() - mBmpCurRight.getWidth();
			if(iWidth > 0)
				mBmpCurFiller = ImageUtility.ResizeBitmap(mBmpCurFiller, iWidth, mBmpCurFiller.getHeight());
		}
	}
	/**get currently set barwidth*/
	public int GetBarWidth() { return mMinWidth; }
	/**get actual width*/
	public int GetWidth() { return mMinWidth + mPadLeft*2; }
	/**get actual height*/
	public int GetHeight() { return mBmpButton.getHeight() > mBmpCurFiller.getHeight() ? 
								mBmpButton.getHeight() : 
								mBmpCurFiller.getHeight(); }
	

	@Override public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(mTouchEnable) {
			int iCurMinX = mPadLeft;
			// The touch range ends where the current layer's right cap would start at full width.
			int iCurMaxX = GetWidth()-mPadLeft-mBmpCurRight.getWidth();
			int iCurX = (int)event.getX();
			// An x left of the pad is only clamped to 0, not raised to iCurMinX.
			if(iCurMinX>iCurX) {			// lower than min
				iCurX = iCurX<0 ? 0 : iCurX;
			}
			else if(iCurMaxX<iCurX) {		// bigger than max
				iCurX = iCurMaxX;
			}
			
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// The normal button is kept in mBmpNormalButton and restored on ACTION_UP or
				// ACTION_CANCEL, so every DOWN must be followed by one of them.
				mBmpNormalButton = mBmpButton;
				mBmpButton = mBmpPushedButton;
				mIsTouching = true;
				// Value is x's distance from the range start divided by the range width. For
				// example, with mPadLeft 10, bar 200 and right cap 8, the range is 10..202, so x
				// 106 gives 96/192, that is 0.5. SetValue clamps the result.
				SetValue((float)(iCurX-iCurMinX)/(iCurMaxX-iCurMinX));
				break;
				
			case MotionEvent.ACTION_MOVE :
				SetValue((float)(iCurX-iCurMinX)/(iCurMaxX-iCurMinX));
				break;
				
			case MotionEvent.ACTION_UP :
				SetValue((float)(iCurX-iCurMinX)/(iCurMaxX-iCurMinX));
				if(mPlayBarController != null) {
					// The controller hears only the final value on release, not the intermediate
					// MOVE values.
					mPlayBarController.OnTouchUp(GetValue());
				}
				mIsTouching = false;
				mBmpButton = mBmpNormalButton;
				
				break;
				
			case MotionEvent.ACTION_CANCEL :
				// A parent took the gesture: no value is reported.
				mIsTouching = false;
				mBmpButton = mBmpNormalButton;
				break;
			}
			invalidate();
		
			Log(event.toString());
		}
		// Always returns true so that this view keeps receiving the rest of the gesture, even
		// while touch is disabled.
		return true;
	}

	/**draws background, shade, current bar and button*/
	@Override protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
		
		if(IsResourcesReady()) {
			int iXOffset = 0, iYOffset = 0;

			canvas.drawBitmap(mBmpBGLeft, mPadLeft, mPadTop, null);
			canvas.drawBitmap(mBmpBGFiller, mPadLeft + mBmpBGLeft.getWidth(), mPadTop, null);
			canvas.drawBitmap(mBmpBGRight, mPadLeft + mBmpBGLeft.getWidth() + mBmpBGFiller.getWidth(), mPadTop, null);

			// The shade is never drawn behind the current value; it is raised to match before
			// drawing.
			if(GetShadeValue() < GetValue()) {
				SetShadeValue(GetValue());
			}
			canvas.drawBitmap(mBmpShadeLeft, mPadLeft, mPadTop, null);
			if(mShadeValue > 0) {
				// A layer's drawn length is mMinWidth × value. For example, 200 × 0.5 = 100, and
				// with caps 10+10 the filler is 80. If the length does not exceed the caps, the
				// right cap follows the left cap directly.
				if(((int)(mMinWidth * mShadeValue))>(mBmpShadeLeft.getWidth()+mBmpShadeRight.getWidth())) {
					int iFiller = ((int)(mMinWidth * mShadeValue)) - (mBmpShadeLeft.getWidth()+mBmpShadeRight.getWidth());
					
					// A resized copy of the filler is drawn; the filler set by SetBarWidth stays as
					// it is.
					Bitmap iShadeFiller = ImageUtility.ResizeBitmap(mBmpShadeFiller, iFiller, mBmpShadeFiller.getHeight());
					canvas.drawBitmap(iShadeFiller, mPadLeft + mBmpShadeLeft.getWidth(), mPadTop, null);
					canvas.drawBitmap(mBmpShadeRight, mPadLeft + iShadeFiller.getWidth() + mBmpShadeLeft.getWidth(), mPadTop, null);				
				}
				else {
					canvas.drawBitmap(mBmpShadeRight, mPadLeft + mBmpShadeLeft.getWidth(), mPadTop, null);
				}
			}
			
			canvas.drawBitmap(mBmpCurLeft, mPadLeft, mPadTop, null);
			if(mCurValue > 0) {
				if(((int)(mMinWidth * mCurValue))>(mBmpCurLeft.getWidth()+mBmpCurRight.getWidth())) {
					int iFiller = ((int)(mMinWidth * mCurValue)) - (mBmpCurLeft.getWidth()+mBmpCurRight.getWidth());
					Bitmap iCurFiller = ImageUtility.ResizeBitmap(mBmpCurFiller, iFiller, mBmpCurFiller.getHeight());
					canvas.drawBitmap(iCurFiller, mPadLeft + mBmpCurLeft.getWidth(), mPadTop, null);
					canvas.drawBitmap(mBmpCurRight, mPadLeft + iCurFiller.getWidth() + mBmpCurLeft.getWidth(), mPadTop, null);				
					
					// iXOffset is where the right cap starts, measured from the bar's left edge.
					iXOffset = iCurFiller.getWidth() + mBmpCurLeft.getWidth();
				}
				else {
					canvas.drawBitmap(mBmpCurRight, mPadLeft + mBmpCurLeft.getWidth(), mPadTop, null);
					
					iXOffset = mBmpCurLeft.getWidth();
				}
			}
			if(mShowButton) {
				// The button is drawn without mPadLeft, so its centre, half a button width further
				// right, falls about over the start of the right cap. At value 0, iXOffset stays
				// 0.
				canvas.drawBitmap(mBmpButton, iXOffset+1, iYOffset, null);
			}
		}
		else {			
			Log("Check whether every resources had been set properly!");
		}
	}
}
