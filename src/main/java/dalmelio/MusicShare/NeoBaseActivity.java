/*
 * Base activity that records the screen size when it is created and positions views with absolute
 * margins, computed either from fractions of the screen or from one-shot pixel offsets. It keeps
 * at most one dialog tracked at a time and offers a repeating timer hook. Subclasses override
 * LayoutView, which onWindowFocusChanged calls with the orientation inferred from the root
 * layout's height against the stored width, and OnTimerCallback, which runs on the java.util.Timer
 * background thread. The tracked dialog is dismissed in onStop and the timer is cancelled in
 * onDestroy.
 */
package dalmelio.MusicShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.Utility.DBG;

public class NeoBaseActivity extends Activity {
	/**
	 * These are sentinel coordinates for MoveView. Because they are negative, they route it into
	 * the reserved-value branch.
	 */
	public static int LAYOUT_CENTER = -100;
	public static int LAYOUT_RIGHT = -200;
	public static int LAYOUT_BOTTOM = -300;

	private int mScreenWidth = -1;
	private int mScreenHeight = -1;

	/**
	 * FixPixel offsets override the fractional arguments of MoveView. Once FixPixel has been
	 * called even once, every later MoveView zeroes the offsets after use, so each FixPixel
	 * affects only the next move.
	 */
	private boolean mUsedFixedPixel = false;
	private int mReservedPixelLeft = 0;
	private int mReservedPixelTop = 0;
	private int mReservedPixelRight = 0;
	private int mReservedPixelBottom = 0;

	private Boolean mIsShowingPopup = false;
	private Dialog mSingleDialog = null;

	private Timer mTimerCbTimer = null;
	private TimerTask mTimerCbTask = null;

	private static void Log(String str) {
		DBG.Log("[NeoBaseActivity] " + str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		Log("SCREEN SIZE: " + mScreenWidth + " x " + mScreenHeight);
	}

	public int GetScreenWidth() {
		Log("GetScreenWidth returns: " + mScreenWidth);
		return mScreenWidth;
	}

	public int GetScreenHeight() {
		Log("GetScreenHeight returns: " + mScreenHeight);
		return mScreenHeight;
	};

	protected void FixPixel(int left, int top, int right, int bottom) {
		mUsedFixedPixel = true;
		mReservedPixelLeft = left;
		mReservedPixelTop = top;
		mReservedPixelRight = right;
		mReservedPixelBottom = bottom;
	}

	/**
	 * Arguments are fractions of the screen size. For example, left 0.25 on an 800-pixel-wide
	 * screen gives a left margin of 200. A positive right or bottom anchors the view to that edge
	 * instead: an 800-pixel screen with a 100-pixel view and right 0.1 gives 800 - (100 + 80) =
	 * 620. The edge cases read getWidth and getHeight, so the view must already be laid out.
	 */
	protected void MoveView(int id, double left, double top, double right, double bottom) {
		View v = findViewById(id);
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
		int leftMargin, topMargin;

		// A negative argument selects reserved handling. LAYOUT_CENTER centres the view using its
		// measured size; for example, an 800-pixel screen and a 200-pixel view give 300. A left of
		// 0 with right LAYOUT_RIGHT places the view flush against the right edge. In this branch
		// only the vertical fallback consults the FixPixel offsets.
		if (left < 0.0 || top < 0.0 || right < 0.0 || bottom < 0.0) {
			// Reserved value
			if (left == LAYOUT_CENTER)
				leftMargin = (GetScreenWidth() - v.getMeasuredWidth()) / 2;
			else if (left == 0.0 && right == LAYOUT_RIGHT)
				leftMargin = GetScreenWidth() - v.getWidth();
			else
				leftMargin = (int) (GetScreenWidth() * left);

			if (top == LAYOUT_CENTER)
				topMargin = (GetScreenHeight() - v.getMeasuredHeight()) / 2;
			else if (top == 0.0 && bottom == LAYOUT_BOTTOM)
				topMargin = GetScreenHeight() - v.getHeight();
			else {
				if (mReservedPixelTop != 0)
					topMargin = mReservedPixelTop;
				else if (mReservedPixelBottom != 0)
					topMargin = GetScreenHeight() - v.getHeight() - mReservedPixelBottom;
				else
					topMargin = (int) (GetScreenHeight() * top);
			}
		} else {
			// A pixel offset takes precedence over the matching fraction, and a right offset
			// forces right-edge anchoring even when the right fraction is zero.
			if (!(right > 0.0) && mReservedPixelRight == 0) {
				if (mReservedPixelLeft != 0)
					leftMargin = mReservedPixelLeft;
				else
					leftMargin = (int) (GetScreenWidth() * left);
			} else {
				leftMargin = GetScreenWidth();

				if (mReservedPixelRight != 0)
					leftMargin = leftMargin - (v.getWidth() + mReservedPixelRight);
				else
					leftMargin = (int) (leftMargin - (v.getWidth() + (GetScreenWidth() * right)));
			}

			if (!(bottom > 0.0) && mReservedPixelBottom == 0) {
				if (mReservedPixelTop != 0)
					topMargin = mReservedPixelTop;
				else
					topMargin = (int) (GetScreenHeight() * top);
			} else {
				topMargin = GetScreenHeight();
				if (mReservedPixelBottom != 0)
					topMargin = topMargin - (v.getHeight() + mReservedPixelBottom);
				else
					topMargin = (int) (topMargin - (v.getHeight() + (GetScreenHeight() * bottom)));
			}
		}

		margin.setMargins(leftMargin, topMargin, 0, 0);
		if (mUsedFixedPixel) {
			mReservedPixelLeft = 0;
			mReservedPixelTop = 0;
			mReservedPixelRight = 0;
			mReservedPixelBottom = 0;
		}
		Log("view width: " + v.getMeasuredWidth() + ", view height: " + v.getMeasuredHeight() + ", leftMargin: "
				+ leftMargin + ", topMargin: " + topMargin);
		// The margins are wrapped in RelativeLayout parameters whose width and height stay
		// WRAP_CONTENT.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(margin);

		v.setLayoutParams(param);
	}

	/**
	 * Takes pixel sizes; a negative value leaves that dimension unchanged.
	 */
	protected void ResizeView(int id, int width, int height) {
		View v = findViewById(id);
		ViewGroup.LayoutParams param = v.getLayoutParams();

		if (width >= 0)
			param.width = width;
		if (height >= 0)
			param.height = height;

		v.setLayoutParams(param);
	}

	/**
	 * Scales the current laid-out size. For example, width 0.5 on a 300-pixel-wide view sets 150.
	 * Passing double rather than int arguments selects this overload.
	 */
	protected void ResizeView(int id, double width, double height) {
		View v = findViewById(id);
		ViewGroup.LayoutParams param = v.getLayoutParams();

		if (width >= 0)
			param.width = (int) (v.getWidth() * width);
		if (height >= 0)
			param.height = (int) (v.getHeight() * height);

		v.setLayoutParams(param);
	}

	/**
	 * Any dialog still showing is dismissed before the new one takes its place. The listeners
	 * clear the showing flag only if the closing dialog is still the current one, so a late
	 * dismiss of an old dialog cannot clear the flag for its replacement. Returns true once the
	 * dialog has been shown.
	 */
	public boolean ShowDialog(Dialog dlg) {
		boolean result = false;
		synchronized (mIsShowingPopup) {
			if (mIsShowingPopup && mSingleDialog != null) {
				mSingleDialog.dismiss();
				mSingleDialog = null;
			}
			mSingleDialog = dlg;
			mSingleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog == mSingleDialog)
						mIsShowingPopup = false;
				}
			});

			mSingleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialog == mSingleDialog)
						mIsShowingPopup = false;
				}
			});

			if (mSingleDialog != null) {
				mSingleDialog.show();
				mIsShowingPopup = true;
				result = true;
			} else
				mIsShowingPopup = false;
		}
		return result;
	}

	@Override
	public void onStop() {
		super.onStop();
		synchronized (mIsShowingPopup) {
			if (mIsShowingPopup && mSingleDialog != null) {
				mSingleDialog.dismiss();
				mSingleDialog = null;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the height is replaced, by the root layout's height; the width stays as recorded in
		// onCreate. Subclass layouts must contain a view with id baseLayout.
		View rootLayout = findViewById(R.id.baseLayout);
		mScreenHeight = rootLayout.getHeight();
		if (mScreenHeight > mScreenWidth)
			LayoutView(true);
		else
			LayoutView(false);
	}

	protected void LayoutView(boolean isPortrait) {
	}

	protected void OnTimerCallback() {
	}

	/**
	 * Any running timer is cancelled first, because a cancelled Timer or TimerTask cannot be
	 * scheduled again. The first callback comes after interval milliseconds and then repeats every
	 * interval milliseconds.
	 */
	protected void StartTimerCallback(int interval) {
		FinishTimerCallback();
		if (mTimerCbTimer == null && mTimerCbTask == null) {
			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask() {
				public void run() {
					OnTimerCallback();
				}
			};
		}
		mTimerCbTimer.schedule(mTimerCbTask, interval, interval);
	}

	/**
	 * Each cancel sits in its own try block, so a failure in one still lets the other run. Null
	 * fields are skipped, which allows repeated calls.
	 */
	public void FinishTimerCallback() {
		try {
			if (mTimerCbTimer != null) {
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		} catch (Exception e) {
		}

		try {
			if (mTimerCbTask != null) {
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FinishTimerCallback();
	}
}
