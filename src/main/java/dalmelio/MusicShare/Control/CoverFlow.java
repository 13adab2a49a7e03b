package dalmelio.MusicShare.Control;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Date;

import dalmelio.MusicShare.Utility.DBG;

/**
 * This class shows a coverflow listview in 3d. It also has 
 * prebuilt animateLeft and animateRight capabilities
 */

public class CoverFlow extends Gallery
{
	/**
	 * One camera is shared by all children. Its save/restore pair in transformImageBitmap stops
	 * one child's moves from carrying over to the next.
	 */
	private	Camera		m_Camera = new Camera();
	
	//the Maximum angle we wish to rotate our bitmap to
	private	int			m_nMaxRotationAngle = 60;
	
	// This will determine how far to zoom the bitmap as it gets 
	// closer to the center of the screen.  The futher from the 
	// center, the more we shrink it
	private	int			m_nMaxZoom = -260;

	// Maintain the center of this Gallery
	private	int			m_nCoverFlowCenter = 0;

	/**
	 * constructor
	 * @param context
	 */
	public CoverFlow(Context context)
	{
		super(context);

		// set to true so that transformations apply to children
		setStaticTransformationsEnabled(true);
		// set to true so that getTransformation called during fling
		setCallbackDuringFling(true);
	}

	private static void Log(String msg)
	{
		DBG.Log("[CoverFlow] " + msg);
	}

	/**
	 * This will simulate a single motion leading to left translation.
	 */
	public void animateLeft()
	{
		try
		{
			Log("Animate to left!");
			int count = 5;
			// 480 / 5 = 96 px per step. The three moves land at 384, 288 and 192, and the up event
			// lands at 0.
			int	moveDist = 480 / count;

			int nTimeIntervalMS = 1;					// 1ms

			// All events share this down time so the gallery reads them as one gesture.
			long now = new Date().getTime();			// Get current time in miliseconds

			MotionEvent[] fakeEventArray = new MotionEvent[count];

			//The down event
			fakeEventArray[0] = MotionEvent.obtain(now,now,MotionEvent.ACTION_DOWN,480, 150,0);

			//The move event.  Pretty much the same except decreased by moveDist
			for(int i = 1;i< count -1; i++)
			{
				// Each move is placed relative to the previous event, so the positions chain 96 px
				// apart, 1 ms apart.
				fakeEventArray[i] = MotionEvent.obtain(now,fakeEventArray[i-1].getEventTime()+nTimeIntervalMS,MotionEvent.ACTION_MOVE,(fakeEventArray[i-1].getX() - moveDist),150,0);
			}

			//The up event
			fakeEventArray[count - 1] = MotionEvent.obtain(now,fakeEventArray[count - 2].getEventTime() + nTimeIntervalMS ,MotionEvent.ACTION_UP,0,150,0);

			// Dispatch the fake touch events
			for(int i = 0; i < count ; i++) {
			    onTouchEvent(fakeEventArray[i]);
			}
		}
		catch(Exception ex)
		{
			Log("Exception from animateLeft:" + ex.getMessage());
		}
	}

	/**
	 * This will simulate a single motion leading to right translation.
	 */
	public void animateRight()
	{
		try
		{
			Log("Animate to Right!");
			int nCount = 5;
			// 480 / 5 = 96 px per step. The moves land at 96, 192 and 288, and the up event lands
			// at 480.
			int	moveDist = 480 / nCount;

			int nTimeIntervalMS = 1;					// 1ms

			long now = new Date().getTime();			// Get current time in miliseconds

			MotionEvent[] fakeEventArray = new MotionEvent[nCount];

			//The down event
			fakeEventArray[0] = MotionEvent.obtain(now,now,MotionEvent.ACTION_DOWN,0,150,0);

			//The move event.  Pretty much the same except increased by moveDist
			for(int i = 1; i < nCount -1; i++)
			{
				fakeEventArray[i] = MotionEvent.obtain(now,fakeEventArray[i-1].getEventTime()+nTimeIntervalMS,MotionEvent.ACTION_MOVE,(fakeEventArray[i-1].getX() + moveDist),150,0);
			}

			//The up event
			fakeEventArray[nCount - 1] = MotionEvent.obtain(now,fakeEventArray[nCount - 2].getEventTime() + nTimeIntervalMS ,MotionEvent.ACTION_UP,480,150,0);

			// Dispatch the fake touch events
			for(int i = 0; i < nCount ; i++)
			{
			    onTouchEvent(fakeEventArray[i]);
			}
		}
		catch(Exception ex)
		{
			Log("Exception from animateRight:" + ex.getMessage());
		}
	}

	/**
	 * @return the maxRotationAngle
	 */
	public int getMaxRotationAngle()
	{
		return m_nMaxRotationAngle;
	}

	/**
	 * @param maxRotationAngle the maxRotationAngle to set
	 */
	public void setMaxRotationAngle(int maxRotationAngle)
	{
		m_nMaxRotationAngle = maxRotationAngle;
	}

	/**
	 * @return the maxZoom
	 */
	public int getMaxZoom()
	{
		return m_nMaxZoom;
	}

	/**
	 * @param maxZoom the maxZoom to set
	 */
	public void setMaxZoom(int maxZoom)
	{
		m_nMaxZoom = maxZoom;
	}

	/**
	 * Get the center of the Gallery
	 * 
	 * @return The center of the gallery
	 */
	private int getCenterOfCoverflow()
	{
		// Centre of the padded area. For example, width 480 with padding 20 on each side gives
		// 440/2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
	}

	/**
	 * Get the center of the View child
	 *  
	 * @param child the View
	 * @return the horizontal center of the child
	 */
	private static int getCenterOfView(View child)
	{
		return child.getLeft() + child.getWidth() / 2;
	}

	/**
	 * Override getChildStaticTransformation
	 * making sure the bitmap we draw is the transformed one we need.
	 */
	protected boolean getChildStaticTransformation(View child,Transformation transform)
	{
		try
		{
			// Get the center of the current child
			int	nChildCenter = getCenterOfView(child);
			// Get the width of the child
			int	nChildWidth = child.getWidth();

			// Reset the transformation
			transform.clear();

			// Set the type of this transformation to matrix
			transform.setTransformationType(Transformation.TYPE_MATRIX);

			// If we came to the center of the gallery, the image is focused
			// and is not rotated
			if (nChildCenter == m_nCoverFlowCenter)
			{
				// Children must be ImageViews. A failed cast is caught and logged, which leaves
				// the cleared matrix in place.
				transformImageBitmap((ImageView)child, transform, 0);
			}
			else
			{
				// The angle grows with distance from the centre, measured in child widths. A child
				// 50 px off centre with width 100 and a maximum of 60 gets 30 degrees. Past one
				// full width, the angle is clamped below.
				int	nRotationAngle = (int)(((float)(m_nCoverFlowCenter - nChildCenter)/ nChildWidth ) * m_nMaxRotationAngle);

				// Make sure we don't go above the maxRotation Angle
				if (Math.abs(nRotationAngle) > m_nMaxRotationAngle)
				{
					nRotationAngle = (nRotationAngle < 0) ? -m_nMaxRotationAngle : m_nMaxRotationAngle;
				}

				transformImageBitmap((ImageView)child, transform, nRotationAngle);
			}
		}
		catch(Exception ex)
		{
			Log("Exception from getChildStaticTransformation:" + ex.getMessage());
		}
		// Always true, so the cleared or filled matrix is applied even after an exception.
		return true;
	}

	/**
	 * This is called during layout when the size of this view has changed. If
	 * you were just added to the view hierarchy, you're called with the old
	 * values of 0.
	 * 
	 * @param nW Current width of this view.
	 * @param nH Current height of this view.
	 * @param nOldW Old width of this view.
	 * @param nOldH Old height of this view.
	 */
	protected void onSizeChanged(int nW, int nH, int nOldW, int nOldH)
	{
		try
		{
			// getChildStaticTransformation reads this value. It stays 0 until the first size
			// change.
			m_nCoverFlowCenter = getCenterOfCoverflow();
			super.onSizeChanged(nW, nH, nOldW, nOldH);
		}
		catch(Exception ex)
		{
			Log("Exception from onSizeChanged:" + ex.getMessage());
		}
	}

	/**
	 * Transform the Image Bitmap by the Angle passed
	 *  
	 * @param pChild the ImageView whose bitmap we want to rotate
	 * @param t the transformation to fill
	 * @param nRotationAngle the Angle by which to rotate the Bitmap
	 */
	private void transformImageBitmap(ImageView pChild, Transformation t, int nRotationAngle)
	{
		try
		{
			m_Camera.save();
			final	Matrix imageMatrix = t.getMatrix();
			// The pivot comes from the layout params rather than the measured size.
			final	int nImageHeight = pChild.getLayoutParams().height;
			final	int nImageWidth = pChild.getLayoutParams().width;
			final	int	nRotation = Math.abs(nRotationAngle);

			// Every child is first pushed back 100 units.
			m_Camera.translate(0.0f, 0.0f, 100.0f);

			// As the angle of the view gets less, zoom in
			if (nRotation < m_nMaxRotationAngle)
			{
				// With the defaults, an angle of 0 gives -260 and an angle of 40 gives -200, so
				// flatter children come closer. At the maximum angle no zoom is added.
				float zoomAmount = (float) (m_nMaxZoom + (nRotation * 1.5));
				m_Camera.translate(0.0f, 0.0f, zoomAmount);
			}

			m_Camera.rotateY(nRotationAngle);
			m_Camera.getMatrix(imageMatrix);
			// Shifting to the image centre before the camera matrix and back after makes the
			// rotation turn about the centre instead of the top-left corner.
			imageMatrix.preTranslate(-(nImageWidth/2), -(nImageHeight/2));
			imageMatrix.postTranslate((nImageWidth/2), (nImageHeight/2));
			m_Camera.restore();
		}
		catch(Exception ex)
		{
			Log("Exception from transformImageBitmap:" + ex.getMessage());
		}
	}
}
