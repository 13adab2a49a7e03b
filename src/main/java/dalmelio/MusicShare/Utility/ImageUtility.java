package dalmelio.MusicShare.Utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Static bitmap and drawable helpers.
 */
public class ImageUtility
{
	/**
	 * A new dark grey drawable on every call, for album cells with no art.
	 */
	public static Drawable GetEmptyDrawable()
	{
		return new ColorDrawable(Color.DKGRAY);
	}

	/**
	 * Scaled copy of src; a size below 1 is taken as 1. src is left as it is.
	 */
	public static Bitmap ResizeBitmap(Bitmap src, int width, int height)
	{
		return Bitmap.createScaledBitmap(src, Math.max(width, 1), Math.max(height, 1), true);
	}
}
