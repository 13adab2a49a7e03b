package dalmelio.MusicShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dalmelio.MusicShare.Utility.Global;
import host.Host;

/**
 * Starts the program as a device does: MainActivity on a music folder, then the ListActivity it
 * hands over to, once the library has loaded. Each test class runs in a JVM of its own.
 */
public class App
{
	/** A new folder of count songs made by Host.MakeMusicFolder ("Song 1" ...). */
	public static File MusicFolder(int count) throws Exception
	{
		File folder = Files.createTempDirectory("music").toFile();
		Host.MakeMusicFolder(folder, count);
		return folder;
	}

	/** MainActivity on the folder, then ListActivity as MainActivity starts it, library loaded. */
	public static ActivityController<ListActivity> Start(File folder) throws Exception
	{
		Host.Setup(folder);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertNotNull("MainActivity started nothing", next);
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class, next).setup();
		long end = System.currentTimeMillis() + 20000;
		do
		{
			Idle();
			Thread.sleep(20);
		}
		while(Global.mIsLoading && System.currentTimeMillis() < end);
		Idle(500);
		assertFalse("library still loading", Global.mIsLoading);
		return list;
	}

	public static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of the main looper's clock pass, running what falls due. */
	public static void Idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger down and up at (x, y) of v: the bars and panels act on touches, not on clicks. */
	public static void Touch(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Idle();
	}

	public static void Touch(View v)
	{
		Touch(v, 5, 5);
	}

	/** Runs the main looper every 50 ms, while the app's threads work, until done holds; fails after ms. */
	public static void Await(String what, BooleanSupplier done, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while(!done.getAsBoolean())
		{
			assertTrue("waited " + ms + " ms for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			Idle();
		}
	}

	/** The drawable resource an ImageView shows. */
	public static int Image(View v)
	{
		return shadowOf(((ImageView)v).getDrawable()).getCreatedFromResId();
	}

	/** The texts of the visible TextViews under root, in drawing order. */
	public static ArrayList<String> Texts(View root)
	{
		ArrayList<String> texts = new ArrayList<String>();
		Collect(root, texts, null);
		return texts;
	}

	/** The first visible TextView under root that shows text, or null. */
	public static View Find(View root, String text)
	{
		ArrayList<View> found = new ArrayList<View>();
		Collect(root, null, found);
		for(View v : found)
		{
			if(((TextView)v).getText().toString().equals(text))
				return v;
		}
		return null;
	}

	/** Clicks the text shown under root as a finger would: on the nearest view that takes clicks. */
	public static void Tap(View root, String text)
	{
		View v = Find(root, text);
		assertNotNull("no " + text + " shown", v);
		while(!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View)v.getParent();
		v.performClick();
		Idle();
	}

	private static void Collect(View v, ArrayList<String> texts, ArrayList<View> views)
	{
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof TextView)
		{
			if(texts != null) texts.add(((TextView)v).getText().toString());
			if(views != null) views.add(v);
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				Collect(((ViewGroup)v).getChildAt(i), texts, views);
		}
	}
}
