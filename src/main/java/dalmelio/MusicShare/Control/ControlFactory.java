/*
 * Builds the app's screen pieces from layout resources: the top and bottom bars, the share bar,
 * the player panels, the lyrics and settings pages, and the rows of album, song, play-list and
 * selection lists. Most methods inflate a layout with no parent, size children from
 * Global.SCREEN_WIDTH and Global.SCREEN_HEIGHT through ResizeView, fill text from Locale tables or
 * MusicItem fields, and wire handlers that forward to one of the nested listener interfaces; every
 * such call is guarded by a null check on the listener. Bar and panel buttons use OnTouchListeners
 * that show a pressed image on ACTION_DOWN, then restore it and notify on ACTION_UP, while list
 * rows use plain click and long-click listeners. Each Reset method takes a row built by its
 * matching Create method and rebinds it in place to another item, so it relies on the same child
 * ids being present. The class holds no fields; shared state is read from Global, MSEnvironment
 * and Locale when a view is built or touched.
 */
package dalmelio.MusicShare.Control;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.MSEnvironment;
import dalmelio.MusicShare.NeoBaseActivity;
import dalmelio.MusicShare.R;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.ImageUtility;
import dalmelio.MusicShare.Utility.Locale;
import dalmelio.MusicShare.Utility.StringUtility;

public class ControlFactory {
	
	/**
	 * Called by CreateTopBar's touch listener on ACTION_UP, after the touched button's image has
	 * been set back to its normal state, with that button as the argument.
	 */
	public interface OnTopBarClickListener
	{
		public void OnClickPlay(ImageButton button);
		public void OnClickSettings(ImageButton button);
	}
	
	/**
	 * Called by CreateBottomBar on ACTION_UP of a tab button, after the highlight, indicator flags
	 * and label colours have already moved to that tab, so an implementation sees the bar in its
	 * new state.
	 */
	public interface OnBottomBarClickListener
	{
		public void OnClickSong(ImageView button);
		public void OnClickAlbum(ImageView button);
		public void OnClickArtist(ImageView button);
		public void OnClickPlayList(ImageView button);
		public void OnClickShare(ImageView button);
	}
	
	/**
	 * Called by CreateBottomShareBar on ACTION_UP with the touched FrameLayout half, after its
	 * image and label colour are restored.
	 */
	public interface OnBottomShareBarClickListener
	{
		public void OnClickAllShare(FrameLayout button);
		public void OnClickPartialShare(FrameLayout button);
	}
	
	/**
	 * Called by CreatePlayPanelTop on ACTION_UP of the list or lyrics button, after the button's
	 * normal image is restored.
	 */
	public interface OnPlayPanelTopClickListener
	{
		public void OnClickList(ImageButton button);
		public void OnClickLyrics(ImageButton button);
	}
	
	/**
	 * Called by CreatePlayPanel on ACTION_UP; for play and pause the visible button has already
	 * been swapped before the call, and for repeat and shuffle the pressed preview image is still
	 * showing.
	 */
	public interface OnPlayPanelClickListener
	{
		public void OnClickRepeat(ImageView button);
		public void OnClickBack(ImageView button);
		public void OnClickPlay(ImageView button);
		public void OnClickPause(ImageView button);
		public void OnClickNext(ImageView button);
		public void OnClickShuffle(ImageView button);
	}
	
	/**
	 * Called from a plain click listener in CreateShareButton; unlike the bars, no pressed image
	 * is shown first.
	 */
	public interface OnShareClickListener
	{
		public void OnClickShare(ImageButton button);
	}
	
	/**
	 * Index-based row callbacks used by CreateSimpleListViewItemOld; the index is read back from
	 * the row's Integer tag when the event fires.
	 */
	public interface OnSimpleItemClickListenerOld
	{
		public void OnClickItem(View itemView, int index);
		public void OnLongClickItem(View itemView, int index);
	}
	
	/**
	 * Row callbacks used by the simple list Create and Reset methods; the MusicItem is the one
	 * captured when the handlers were attached.
	 */
	public interface OnSimpleItemClickListener
	{
		public void OnClickItem(View itemView, MusicItem item);
		public void OnLongClickItem(View itemView, MusicItem item);
	}
	
	/**
	 * Album row callbacks: the thumbnail and the text area are separate touch targets, and all
	 * three calls pass the row, its thumbnail and the item read from the row tag at event time.
	 */
	public interface OnAlbumItemClickListener
	{
		public void OnClickItem(View itemView, ImageView thumbnailView, MusicItem item);
		public void OnLongClickItem(View itemView, ImageView thumbnailView, MusicItem item);
		public void OnClickThumbnail(View itemView, ImageView thumbnailView, MusicItem item);
	}
	
	/**
	 * Used by the two-cell album grid rows; itemView is the whole row and item is the tag of the
	 * cell that was tapped.
	 */
	public interface OnAlbumItemClickListenerEx
	{
		public void OnClickItem(View itemView, MusicItem item);
	}
	
	/**
	 * Song-row callbacks for the numbered album song list; OnClickFavorite passes the star image
	 * so the receiver can change it.
	 */
	public interface OnAlbumSongItemClickListener
	{
		public void OnClickItem(View itemView, MusicItem item);
		public void OnLongClickItem(View itemView, MusicItem item);
		public void OnClickFavorite(ImageView favoriteView, MusicItem item);
	}
	
	/**
	 * Play-list row callbacks; OnClickFavorite passes the star image, and both item callbacks pass
	 * the row and its MusicItem.
	 */
	public interface OnPlayListItemClickListenerEx
	{
		public void OnClickItem(View itemView, MusicItem item);
		public void OnLongClickItem(View itemView, MusicItem item);
		public void OnClickFavorite(ImageView favoriteView, MusicItem item);
	}
	
	/**
	 * Shared play-list row callbacks; these rows have no favourite control, so only click and long
	 * click are reported.
	 */
	public interface OnPlayListShareItemClickListenerEx
	{
		public void OnClickItem(View itemView, MusicItem item);
		public void OnLongClickItem(View itemView, MusicItem item);
	}
	
	/**
	 * Called when either the selection row or its CheckBox is clicked.
	 */
	public interface OnPlayListSelectItemClickListener
	{
		public void OnClickItem(View itemView, MusicItem item);
	}
	
	/**
	 * Called when the shuffle image of the album detail header is clicked.
	 */
	public interface OnClickAlbumDetailViewListener
	{
		public void OnClickShuffle(ImageView shuffleView);
	}
	
	/**
	 * Called by CreateSettingsView on ACTION_UP of each settings icon, after its normal image is
	 * restored.
	 */
	public interface OnSettingsClickListener
	{
		public void OnClickInfo(ImageView button);
		public void OnClickFolder(ImageView button);
		public void OnClickApps(ImageView button);
		public void OnClickLanguages(ImageView button);
		public void OnClickChangeNick(ImageView button);
		public void OnClickRCDecline(ImageView button);
	}
	
	/**
	 * frameId is the view id of the tapped LinearLayout, which tells the receiver which of the six
	 * entries was chosen.
	 */
	public interface OnSettingsAppsClickListener
	{
		public void OnClickApps(LinearLayout frame, int frameId);
	}
	
	/**
	 * Sets width and/or height on the view's existing layout params; the view must already carry
	 * params, so it suits children of an inflated layout. A value of 0 or below leaves that
	 * dimension untouched, which is why callers pass -1 to keep the height from the layout.
	 */
	public static void ResizeView(View viewToResize, int newWidth, int newHeight)
	{
		ViewGroup.LayoutParams param = viewToResize.getLayoutParams();
		
		// Only positive sizes are written; for example ResizeView(v, 96, -1) sets the width to 96
		// and keeps whatever height the layout gave.
		if (newWidth > 0) param.width = newWidth;
		if (newHeight > 0) param.height = newHeight;
		
		// Setting the params object back on the view makes the view request a new layout, so the
		// new size takes effect.
		viewToResize.setLayoutParams(param);
	}
	
	/**
	 * Builds the top bar with a play button, a title and a settings button. Each button shows its
	 * pressed image on ACTION_DOWN, and on ACTION_UP returns to the normal image and calls the
	 * listener.
	 */
	public static View CreateTopBar(final NeoBaseActivity parent, final OnTopBarClickListener listener)
	{
		// Inflated without a parent, so the caller attaches the returned root wherever the bar
		// belongs.
		View topBar = parent.getLayoutInflater().inflate(R.layout.topbar, null);
		final ImageButton playButton = (ImageButton)topBar.findViewById(R.id.topbar_playview);
		final TextView titleView = (TextView)topBar.findViewById(R.id.topbar_titleview);
		final ImageButton settingsButton = (ImageButton)topBar.findViewById(R.id.topbar_settingsview);
		LinearLayout baseLayout = (LinearLayout)topBar.findViewById(R.id.topbar_base);
			
		// The base spans the full screen width and the title is 160 narrower; with a 480-wide
		// screen the title gets 320, in the same units as Global.SCREEN_WIDTH.
		ResizeView(baseLayout, Global.SCREEN_WIDTH, -1);
		ResizeView(titleView, Global.SCREEN_WIDTH - 160, -1);
		
		// Colour value 0 is fully transparent, which removes the ImageButton default background so
		// only the icon image shows.
		playButton.setBackgroundColor(0);
		settingsButton.setBackgroundColor(0);
		
		// One touch listener serves both buttons and picks its action by the id of the view that
		// was touched.
		OnTouchListener topBarListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
			
				// On press only the image changes; the listener is not called until the finger
				// lifts.
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					case R.id.topbar_playview: playButton.setImageResource(R.drawable.nowplay_t); break;
					case R.id.topbar_settingsview: settingsButton.setImageResource(R.drawable.setting_t); break;
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					// Lifting the finger restores the normal image first, then notifies, so the
					// callback sees the button in its resting state.
					case R.id.topbar_playview:
					{
						playButton.setImageResource(R.drawable.nowplay_n);
						if (listener != null) listener.OnClickPlay(playButton);
						break;
					}
					case R.id.topbar_settingsview:
					{
						settingsButton.setImageResource(R.drawable.setting_n);
						if (listener != null) listener.OnClickSettings(settingsButton);
						break;
					}
					}
				}
								
				// Returning false leaves the event unconsumed, so the platform's own press and
				// click handling still runs after these image swaps.
				return false;
			}
		};
			
		// The empty click listener has no body of its own, but registering it marks both buttons
		// clickable; a clickable view keeps the gesture after ACTION_DOWN and so also receives the
		// ACTION_UP the touch listener acts on.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				
			}
		};
			
		// Both buttons share the same listener instance; the id switch inside tells them apart.
		playButton.setOnTouchListener(topBarListener);
		settingsButton.setOnTouchListener(topBarListener);
			
		playButton.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
			
		return topBar;
	}
	
	/**
	 * Builds the title bar used on share screens: the base is stretched to the screen width and
	 * the title is set once from defaultTitle, with no touch handling.
	 */
	public static View CreateTopShareBar(Activity parent, String defaultTitle)
	{
		View topShareBar = parent.getLayoutInflater().inflate(R.layout.topsharebar, null);
		
		FrameLayout base = (FrameLayout)topShareBar.findViewById(R.id.topsharebar_base);
		TextView titleView = (TextView)topShareBar.findViewById(R.id.topsharebar_titleview);
		
		ResizeView(base, Global.SCREEN_WIDTH, -1);
		titleView.setText(defaultTitle);
		
		return topShareBar;
	}
	
	/**
	 * Builds the five-tab bar (song, album, artist, play list, share). The song tab starts
	 * selected; a press shows the tab's pressed look, and a release makes that tab the only
	 * selected one before calling the matching listener method.
	 */
	public static View CreateBottomBar(NeoBaseActivity parent, final OnBottomBarClickListener listener)
	{
		View bottomBar = parent.getLayoutInflater().inflate(R.layout.bottombar, null);
		
		LinearLayout bottomBase = (LinearLayout)bottomBar.findViewById(R.id.bottom_bar_base);
		
		FrameLayout bottomBase1 = (FrameLayout)bottomBar.findViewById(R.id.bottom_bar_base_item1);
		FrameLayout bottomBase2 = (FrameLayout)bottomBar.findViewById(R.id.bottom_bar_base_item2);
		FrameLayout bottomBase3 = (FrameLayout)bottomBar.findViewById(R.id.bottom_bar_base_item3);
		FrameLayout bottomBase4 = (FrameLayout)bottomBar.findViewById(R.id.bottom_bar_base_item4);
		FrameLayout bottomBase5 = (FrameLayout)bottomBar.findViewById(R.id.bottom_bar_base_item5);
		
		final ImageView songFlag = (ImageView)bottomBar.findViewById(R.id.bottom_bar_songflag);
		final ImageView albumFlag = (ImageView)bottomBar.findViewById(R.id.bottom_bar_albumflag);
		final ImageView artistFlag = (ImageView)bottomBar.findViewById(R.id.bottom_bar_artistflag);
		final ImageView playListFlag = (ImageView)bottomBar.findViewById(R.id.bottom_bar_playlistflag);
		final ImageView shareFlag = (ImageView)bottomBar.findViewById(R.id.bottom_bar_shareflag);
		
		final ImageView songButton = (ImageView)bottomBar.findViewById(R.id.bottom_bar_songview);
		final ImageView albumButton = (ImageView)bottomBar.findViewById(R.id.bottom_bar_albumview);
		final ImageView artistButton = (ImageView)bottomBar.findViewById(R.id.bottom_bar_artistview);
		final ImageView playListButton = (ImageView)bottomBar.findViewById(R.id.bottom_bar_playlistview);
		final ImageView shareButton = (ImageView)bottomBar.findViewById(R.id.bottom_bar_shareview);
		
		final TextView songText = (TextView)bottomBar.findViewById(R.id.bottom_bar_songtext);
		final TextView albumText = (TextView)bottomBar.findViewById(R.id.bottom_bar_albumtext);
		final TextView artistText = (TextView)bottomBar.findViewById(R.id.bottom_bar_artisttext);
		final TextView playListText = (TextView)bottomBar.findViewById(R.id.bottom_bar_playlisttext);
		final TextView shareText = (TextView)bottomBar.findViewById(R.id.bottom_bar_sharetext);
		
		// The base takes the full width and each of the five item frames a fifth of it; on a
		// 480-wide screen each frame is 96, with integer division dropping any remainder.
		ResizeView(bottomBase, Global.SCREEN_WIDTH, -1);
		ResizeView(bottomBase1, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(bottomBase2, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(bottomBase3, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(bottomBase4, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(bottomBase5, Global.SCREEN_WIDTH / 5, -1);
		
		// Starting state: the song tab shows its selected image and the only visible indicator
		// flag is the song one.
		songButton.setImageResource(R.drawable.song_s);
		
		songFlag.setVisibility(View.VISIBLE);
		
		albumFlag.setVisibility(View.GONE);
		artistFlag.setVisibility(View.GONE);
		playListFlag.setVisibility(View.GONE);
		shareFlag.setVisibility(View.GONE);
		
		// Colour 0 makes every flag and button background transparent so only their images show.
		songFlag.setBackgroundColor(0);
		albumFlag.setBackgroundColor(0);
		artistFlag.setBackgroundColor(0);
		playListFlag.setBackgroundColor(0);
		shareFlag.setBackgroundColor(0);
		
		songButton.setBackgroundColor(0);
		albumButton.setBackgroundColor(0);
		artistButton.setBackgroundColor(0);
		playListButton.setBackgroundColor(0);
		shareButton.setBackgroundColor(0);
		
		// Shared by the buttons and the labels; the switch acts only on the five button ids, so a
		// touch on any other view falls through both switches.
		OnTouchListener bottomBarListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					// While a tab is pressed its flag is hidden, its icon switches to the pressed
					// image and its label turns green; the other tabs are left as they are until
					// release.
					case R.id.bottom_bar_songview:
					{
						songButton.setImageResource(R.drawable.song_t);
						
						songFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.GREEN);
						break;
					}
					case R.id.bottom_bar_albumview:
					{
						albumButton.setImageResource(R.drawable.album_t);
						
						albumFlag.setVisibility(View.GONE);
						
						albumText.setTextColor(Color.GREEN);
						break;
					}
					case R.id.bottom_bar_artistview:
					{
						artistButton.setImageResource(R.drawable.singer_t);
						
						artistFlag.setVisibility(View.GONE);
						
						artistText.setTextColor(Color.GREEN);
						break;
					}
					case R.id.bottom_bar_playlistview:
					{
						playListButton.setImageResource(R.drawable.list_01_t);
						
						playListFlag.setVisibility(View.GONE);
						
						playListText.setTextColor(Color.GREEN);
						break;
					}
					case R.id.bottom_bar_shareview:
					{
						shareButton.setImageResource(R.drawable.share_01_t);
						
						shareFlag.setVisibility(View.GONE);
						
						shareText.setTextColor(Color.GREEN);
						break;
					}
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					// Release sets the whole bar, not just this tab: the chosen tab gets its
					// selected icon, visible flag and white label, and each other tab its normal
					// icon, hidden flag and grey label, so exactly one tab is marked however the
					// previous state looked.
					case R.id.bottom_bar_songview:
					{
						songButton.setImageResource(R.drawable.song_s);
						albumButton.setImageResource(R.drawable.album_n);
						artistButton.setImageResource(R.drawable.singer_n);
						playListButton.setImageResource(R.drawable.list_01_n);
						shareButton.setImageResource(R.drawable.share_01_n);
						
						songFlag.setVisibility(View.VISIBLE);
						
						albumFlag.setVisibility(View.GONE);
						artistFlag.setVisibility(View.GONE);
						playListFlag.setVisibility(View.GONE);
						shareFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.WHITE);
						albumText.setTextColor(Color.GRAY);
						artistText.setTextColor(Color.GRAY);
						playListText.setTextColor(Color.GRAY);
						shareText.setTextColor(Color.GRAY);
						
						// The listener is called only after the bar has been redrawn in its new
						// selection.
						if (listener != null) listener.OnClickSong(songButton);
						break;
					}
					case R.id.bottom_bar_albumview:
					{
						songButton.setImageResource(R.drawable.song_n);
						albumButton.setImageResource(R.drawable.album_s);
						artistButton.setImageResource(R.drawable.singer_n);
						playListButton.setImageResource(R.drawable.list_01_n);
						shareButton.setImageResource(R.drawable.share_01_n);
						
						albumFlag.setVisibility(View.VISIBLE);
						
						songFlag.setVisibility(View.GONE);
						artistFlag.setVisibility(View.GONE);
						playListFlag.setVisibility(View.GONE);
						shareFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.GRAY);
						albumText.setTextColor(Color.WHITE);
						artistText.setTextColor(Color.GRAY);
						playListText.setTextColor(Color.GRAY);
						shareText.setTextColor(Color.GRAY);
						
						if (listener != null) listener.OnClickAlbum(albumButton);
						break;
					}
					case R.id.bottom_bar_artistview:
					{
						songButton.setImageResource(R.drawable.song_n);
						albumButton.setImageResource(R.drawable.album_n);
						artistButton.setImageResource(R.drawable.singer_s);
						playListButton.setImageResource(R.drawable.list_01_n);
						shareButton.setImageResource(R.drawable.share_01_n);
						
						artistFlag.setVisibility(View.VISIBLE);
						
						songFlag.setVisibility(View.GONE);
						albumFlag.setVisibility(View.GONE);
						playListFlag.setVisibility(View.GONE);
						shareFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.GRAY);
						albumText.setTextColor(Color.GRAY);
						artistText.setTextColor(Color.WHITE);
						playListText.setTextColor(Color.GRAY);
						shareText.setTextColor(Color.GRAY);
						
						if (listener != null) listener.OnClickArtist(artistButton);
						break;
					}
					case R.id.bottom_bar_playlistview:
					{
						songButton.setImageResource(R.drawable.song_n);
						albumButton.setImageResource(R.drawable.album_n);
						artistButton.setImageResource(R.drawable.singer_n);
						playListButton.setImageResource(R.drawable.list_01_s);
						shareButton.setImageResource(R.drawable.share_01_n);
						
						playListFlag.setVisibility(View.VISIBLE);
						
						songFlag.setVisibility(View.GONE);
						albumFlag.setVisibility(View.GONE);
						artistFlag.setVisibility(View.GONE);
						shareFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.GRAY);
						albumText.setTextColor(Color.GRAY);
						artistText.setTextColor(Color.GRAY);
						playListText.setTextColor(Color.WHITE);
						shareText.setTextColor(Color.GRAY);
						
						if (listener != null) listener.OnClickPlayList(playListButton);
						break;
					}
					case R.id.bottom_bar_shareview:
					{
						songButton.setImageResource(R.drawable.song_n);
						albumButton.setImageResource(R.drawable.album_n);
						artistButton.setImageResource(R.drawable.singer_n);
						playListButton.setImageResource(R.drawable.list_01_n);
						shareButton.setImageResource(R.drawable.share_01_s);
						
						shareFlag.setVisibility(View.VISIBLE);
						
						songFlag.setVisibility(View.GONE);
						albumFlag.setVisibility(View.GONE);
						artistFlag.setVisibility(View.GONE);
						playListFlag.setVisibility(View.GONE);
						
						songText.setTextColor(Color.GRAY);
						albumText.setTextColor(Color.GRAY);
						artistText.setTextColor(Color.GRAY);
						playListText.setTextColor(Color.GRAY);
						shareText.setTextColor(Color.WHITE);
						
						if (listener != null) listener.OnClickShare(shareButton);
						break;
					}
					}
				}
				
				return false;
			}
		};
		
		// All five buttons use the same touch listener, which decides what to do from the touched
		// view's id.
		songButton.setOnTouchListener(bottomBarListener);
		albumButton.setOnTouchListener(bottomBarListener);
		artistButton.setOnTouchListener(bottomBarListener);
		playListButton.setOnTouchListener(bottomBarListener);
		shareButton.setOnTouchListener(bottomBarListener);
		
		// The labels are given the same listener; the id switch inside only matches button ids.
		songText.setOnTouchListener(bottomBarListener);
		albumText.setOnTouchListener(bottomBarListener);
		artistText.setOnTouchListener(bottomBarListener);
		playListText.setOnTouchListener(bottomBarListener);
		shareText.setOnTouchListener(bottomBarListener);
		
		// The empty click listener makes the five buttons clickable, so after ACTION_DOWN they
		// also receive the ACTION_UP that drives tab selection.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				
			}
		};
			
		songButton.setOnClickListener(clickListener);
		albumButton.setOnClickListener(clickListener);
		artistButton.setOnClickListener(clickListener);
		playListButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		
		return bottomBar;
	}
	
	/**
	 * Builds a two-button share bar, all-share and partial-share, whose labels come from the two
	 * string arguments; pressing shows a pressed image and green text, and releasing restores both
	 * and calls the listener.
	 */
	public static View CreateBottomShareBar(Activity parent, String allShareString, String partialShareString, final OnBottomShareBarClickListener listener)
	{
		View bottomShareBar = parent.getLayoutInflater().inflate(R.layout.bottomsharebar, null);
		final FrameLayout allShareButton = (FrameLayout)bottomShareBar.findViewById(R.id.bottom_share_bar_all);
		final FrameLayout partialShareButton = (FrameLayout)bottomShareBar.findViewById(R.id.bottom_share_bar_partial);
		final ImageView allShareImage = (ImageView)bottomShareBar.findViewById(R.id.bottom_share_bar_alltextimage);
		final ImageView partialShareImage = (ImageView)bottomShareBar.findViewById(R.id.bottom_share_bar_partialtextimage);
		
		// Each half takes half the screen width, e.g. 240 each on a 480-wide screen.
		ResizeView(allShareButton, Global.SCREEN_WIDTH / 2, -1);
		ResizeView(partialShareButton, Global.SCREEN_WIDTH / 2, -1);
		
		final TextView allShareText = (TextView)bottomShareBar.findViewById(R.id.bottom_share_bar_alltext);
		final TextView partialShareText = (TextView)bottomShareBar.findViewById(R.id.bottom_share_bar_partialtext);
		
		// Each label is 45 narrower than its half; with a 480-wide screen that is 240 - 45 = 195.
		ResizeView(allShareText, Global.SCREEN_WIDTH / 2 - 45, -1);
		ResizeView(partialShareText, Global.SCREEN_WIDTH / 2 - 45, -1);
		
		allShareText.setText(allShareString);
		partialShareText.setText(partialShareString);
		
		OnTouchListener bottomShareBarListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					// The touch targets are the two FrameLayouts, so these cases match the frame
					// ids; the pressed image is set as a background resource on the inner
					// ImageView.
					case R.id.bottom_share_bar_all:
					{
						allShareImage.setBackgroundResource(R.drawable.btshare_s);
						allShareText.setTextColor(Color.GREEN);
						break;
					}
					case R.id.bottom_share_bar_partial:
					{
						partialShareImage.setBackgroundResource(R.drawable.btchoice_s);
						partialShareText.setTextColor(Color.GREEN);
						break;
					}
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					// For the all-share case the background reset sits on the case line itself and
					// runs before the braced block, in the same order as the partial case: restore
					// image, then white text, then the callback.
					case R.id.bottom_share_bar_all: allShareImage.setBackgroundResource(R.drawable.btshare_n);
					{
						allShareText.setTextColor(Color.WHITE);
						if (listener != null) listener.OnClickAllShare(allShareButton);
						break;
					}
					case R.id.bottom_share_bar_partial:
					{
						partialShareImage.setBackgroundResource(R.drawable.btchoice_n);
						partialShareText.setTextColor(Color.WHITE);
						if (listener != null) listener.OnClickPartialShare(partialShareButton);
						break;
					}
					}
				}
				
				// Returning false keeps the frames' own click handling active after the image
				// changes.
				return false;
			}
		};
		
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
			
			}
		};
		
		// The frames are the targets the id switch recognises.
		allShareButton.setOnTouchListener(bottomShareBarListener);
		partialShareButton.setOnTouchListener(bottomShareBarListener);
		
		// The labels share the listener, but their ids are not among the switch cases.
		allShareText.setOnTouchListener(bottomShareBarListener);
		partialShareText.setOnTouchListener(bottomShareBarListener);
		
		// Registering a click listener makes both frames clickable, so they keep the gesture and
		// get ACTION_UP after ACTION_DOWN.
		allShareButton.setOnClickListener(clickListener);
		partialShareButton.setOnClickListener(clickListener);
		
		return bottomShareBar;
	}
	
	/**
	 * Builds the top of the player panel: a list button and a lyrics button on either side of
	 * title and artist areas, each button swapping to a pressed image while held and calling the
	 * listener on release.
	 */
	public static View CreatePlayPanelTop(Activity parent, final OnPlayPanelTopClickListener listener)
	{
		View playPanelTop = parent.getLayoutInflater().inflate(R.layout.playpanel_top, null);
		final ImageButton listButton = (ImageButton)playPanelTop.findViewById(R.id.play_panel_top_listview);
		final ImageButton songButton = (ImageButton)playPanelTop.findViewById(R.id.play_panel_top_songview);
		FrameLayout titleArea = (FrameLayout)playPanelTop.findViewById(R.id.play_panel_top_titlearea);
		FrameLayout artistArea = (FrameLayout)playPanelTop.findViewById(R.id.play_panel_top_artistarea);
		FrameLayout playPanelTopArea = (FrameLayout)playPanelTop.findViewById(R.id.play_panel_top_area);
		
		listButton.setBackgroundColor(0);
		songButton.setBackgroundColor(0);
		
		ResizeView(playPanelTopArea, Global.SCREEN_WIDTH, -1);
		
		// The title and artist areas are each 180 narrower than the screen, e.g. 300 on a 480-wide
		// screen.
		ResizeView(titleArea, Global.SCREEN_WIDTH - 180, -1);
		ResizeView(artistArea, Global.SCREEN_WIDTH - 180, -1);
		
		OnTouchListener playPanelTopListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					// On press v is the touched button itself, so casting it to ImageView sets the
					// same image as using the captured button variable.
					case R.id.play_panel_top_listview: ((ImageView)v).setImageResource(R.drawable.list_s); break;
					case R.id.play_panel_top_songview: ((ImageView)v).setImageResource(R.drawable.mword_s); break;
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					// Release restores the normal image and then notifies.
					case R.id.play_panel_top_listview:
					{
						listButton.setImageResource(R.drawable.list_n);
						if (listener != null) listener.OnClickList(listButton);
						break;
					}
					case R.id.play_panel_top_songview:
					{
						songButton.setImageResource(R.drawable.mword_n);
						if (listener != null) listener.OnClickLyrics(songButton);
						break;
					}
					}
				}
				return false;
			}
		};
		
		listButton.setOnTouchListener(playPanelTopListener);
		songButton.setOnTouchListener(playPanelTopListener);
		
		// The empty click listener makes both buttons clickable so the ACTION_UP branch is
		// reached.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
			
			}
		};
		
		listButton.setOnClickListener(clickListener);
		songButton.setOnClickListener(clickListener);
		
		return playPanelTop;
	}
	
	/**
	 * Builds the transport controls. playing chooses whether the play or the pause button is
	 * shown, and repeatType and playType pick the starting images; after that, touches on the
	 * repeat and shuffle buttons read MSEnvironment to preview the next mode, while the other
	 * buttons show pressed images and notify on release.
	 */
	public static View CreatePlayPanel(Activity parent, boolean playing, int repeatType, int playType, final OnPlayPanelClickListener listener)
	{
		View playPanel = parent.getLayoutInflater().inflate(R.layout.playpanel, null);
		final ImageView repeatButton = (ImageView)playPanel.findViewById(R.id.play_panel_repeatview);
		final ImageView backButton = (ImageView)playPanel.findViewById(R.id.play_panel_backview);
		final ImageView playButton = (ImageView)playPanel.findViewById(R.id.play_panel_playview);
		final ImageView pauseButton = (ImageView)playPanel.findViewById(R.id.play_panel_pauseview);
		final ImageView forwardButton = (ImageView)playPanel.findViewById(R.id.play_panel_nextview);
		final ImageView shuffleButton = (ImageView)playPanel.findViewById(R.id.play_panel_shuffleview);
		
		FrameLayout playPanelSpace = (FrameLayout)playPanel.findViewById(R.id.play_panel_playbarspace);
		
		FrameLayout repeatArea = (FrameLayout)playPanel.findViewById(R.id.play_panel_repeatarea);
		FrameLayout backArea = (FrameLayout)playPanel.findViewById(R.id.play_panel_backarea);
		FrameLayout playPauseArea = (FrameLayout)playPanel.findViewById(R.id.play_panel_playpausearea);
		FrameLayout forwardArea = (FrameLayout)playPanel.findViewById(R.id.play_panel_nextarea);
		FrameLayout shuffleArea = (FrameLayout)playPanel.findViewById(R.id.play_panel_shufflearea);
		
		// The play bar space is 220 narrower than the screen, e.g. 260 on a 480-wide screen.
		ResizeView(playPanelSpace, Global.SCREEN_WIDTH - 220, -1);
		
		// Each of the five control areas gets a fifth of the width, so on a 480-wide screen each
		// is 96.
		ResizeView(repeatArea, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(backArea, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(playPauseArea, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(forwardArea, Global.SCREEN_WIDTH / 5, -1);
		ResizeView(shuffleArea, Global.SCREEN_WIDTH / 5, -1);
		
		// Colour 0 is transparent, leaving only the control images visible.
		repeatButton.setBackgroundColor(0);
		backButton.setBackgroundColor(0);
		playButton.setBackgroundColor(0);
		pauseButton.setBackgroundColor(0);
		forwardButton.setBackgroundColor(0);
		shuffleButton.setBackgroundColor(0);
		
		repeatButton.setSoundEffectsEnabled(true);
		
		// Play and pause occupy the same slot, and exactly one of them is visible; true shows
		// pause, false shows play.
		if (playing)
		{
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}
		else
		{
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
		
		// Starting repeat image: 1 shows repeat_n, 0 shows repeat_s and 2 shows repeat_s_1_1; any
		// other value keeps the image from the layout.
		if (repeatType == 1)
		{
			repeatButton.setImageResource(R.drawable.repeat_n);
		}
		else if (repeatType == 0)
		{
			repeatButton.setImageResource(R.drawable.repeat_s);
		}
		else if (repeatType == 2)
		{
			repeatButton.setImageResource(R.drawable.repeat_s_1_1);
		}
		
		// Starting shuffle image: 1 shows shuffle_n and 0 shows shuffle_s; any other value keeps
		// the layout image.
		if (playType == 1)
		{
			shuffleButton.setImageResource(R.drawable.shuffle_n);
		}
		else if (playType == 0)
		{
			shuffleButton.setImageResource(R.drawable.shuffle_s);
		}
		
		// Repeat and shuffle read the current mode from MSEnvironment at touch time rather than
		// the constructor arguments, so the preview follows mode changes made after the panel was
		// built.
		OnTouchListener playPanelListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					case R.id.play_panel_repeatview:
					{
						// preview the next repeat mode while pressed
						int repeatType = MSEnvironment.GetRepeatType();
						// The preview walks the cycle 1 to 0 to 2 to 1: with repeat type 1 the
						// press shows repeat_s, which is the image type 0 gets at build time; with
						// 0 it shows repeat_s_1_1 (type 2's image); with 2 it shows repeat_n (type
						// 1's image).
						if (repeatType == 1)
						{
							repeatButton.setImageResource(R.drawable.repeat_s);
						}
						else if (repeatType == 0)
						{
							repeatButton.setImageResource(R.drawable.repeat_s_1_1);
						}
						else if (repeatType == 2)
						{
							repeatButton.setImageResource(R.drawable.repeat_n);
						}
						
						break;
					}
					case R.id.play_panel_backview: backButton.setImageResource(R.drawable.rw_s); break;
					case R.id.play_panel_playview: playButton.setImageResource(R.drawable.play_s); break;
					case R.id.play_panel_pauseview: pauseButton.setImageResource(R.drawable.pause_s); break;
					case R.id.play_panel_nextview: forwardButton.setImageResource(R.drawable.ff_s); break;
					case R.id.play_panel_shuffleview:
					{
						// Same preview idea for shuffle: play type 0 shows shuffle_n, the image
						// type 1 gets at build time, and type 1 shows shuffle_s; other values
						// leave the image unchanged.
						int playType = MSEnvironment.GetPlayType();
						if (playType == 0)
						{
							shuffleButton.setImageResource(R.drawable.shuffle_n);
						}
						else if (playType == 1)
						{
							shuffleButton.setImageResource(R.drawable.shuffle_s);
						}
						break;
					}
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					// No image is restored on release, so the previewed repeat image stays showing
					// when the listener is called.
					case R.id.play_panel_repeatview:
					{
						if (listener != null) listener.OnClickRepeat(repeatButton);
						break;
					}
					case R.id.play_panel_backview:
					{
						backButton.setImageResource(R.drawable.rw_n);
						if (listener != null) listener.OnClickBack(backButton);
						break;
					}
					// The button swap happens here, before the listener: play hides, pause shows,
					// so the panel already reads as playing during the callback.
					case R.id.play_panel_playview:
					{
						playButton.setImageResource(R.drawable.play_n);
						playButton.setVisibility(View.GONE);
						pauseButton.setVisibility(View.VISIBLE);
						if (listener != null) listener.OnClickPlay(playButton);
						break;
					}
					// The mirror swap: pause hides and play shows, after pause gets the image
					// named pause.
					case R.id.play_panel_pauseview:
					{
						pauseButton.setImageResource(R.drawable.pause);
						pauseButton.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						if (listener != null) listener.OnClickPause(pauseButton);
						break;
					}
					case R.id.play_panel_nextview:
					{
						forwardButton.setImageResource(R.drawable.ff_n);
						if (listener != null) listener.OnClickNext(forwardButton);
						break;
					}
					// As with repeat, the previewed shuffle image is left in place when the
					// listener is called.
					case R.id.play_panel_shuffleview:
					{
						if (listener != null) listener.OnClickShuffle(shuffleButton);
						break;
					}
					}
				}
				return false;
			}
		};
		
		// One listener handles all six buttons, dispatching on view id.
		repeatButton.setOnTouchListener(playPanelListener);
		backButton.setOnTouchListener(playPanelListener);
		playButton.setOnTouchListener(playPanelListener);
		pauseButton.setOnTouchListener(playPanelListener);
		forwardButton.setOnTouchListener(playPanelListener);
		shuffleButton.setOnTouchListener(playPanelListener);
		
		// The empty click listener makes all six image views clickable, which is what lets each of
		// them receive ACTION_UP after ACTION_DOWN.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
			
			}
		};
		
		repeatButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		pauseButton.setOnClickListener(clickListener);
		forwardButton.setOnClickListener(clickListener);
		shuffleButton.setOnClickListener(clickListener);
		
		return playPanel;
	}
	
	/**
	 * Builds a standalone share button with a transparent background whose plain click is
	 * forwarded to the listener; it has no pressed image.
	 */
	public static View CreateShareButton(Activity parent, final OnShareClickListener listener)
	{
		View shareButtonView = parent.getLayoutInflater().inflate(R.layout.sharebutton, null);
		final ImageButton shareButton = (ImageButton)shareButtonView.findViewById(R.id.player_shareview);
		
		shareButton.setBackgroundColor(0);		
		
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickShare(shareButton);
			}
		};
		
		shareButton.setOnClickListener(clickListener);
		
		return shareButtonView;
	}
	
	/**
	 * Builds a lyrics overlay: a frame of full screen width and three fifths of the screen height
	 * over a semi-transparent black background, with the lyrics text in white.
	 */
	public static View CreateLyricsPanel(Activity parent, String lyrics)
	{
		View lyricsPanel = parent.getLayoutInflater().inflate(R.layout.lyricspanel, null);
		
		TextView lyricsView = (TextView)lyricsPanel.findViewById(R.id.lyricspanel_text);
		FrameLayout frame = (FrameLayout)lyricsPanel.findViewById(R.id.lyricspanel_backframe);
		
		// The multiplication runs before the division, so a height of 800 gives 800 * 3 / 5 = 480
		// and a height of 799 gives 2397 / 5 = 479.
		ResizeView(frame, Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT * 3 / 5);
		
		Drawable background = new ColorDrawable(Color.BLACK);
		// Alpha 172 of 255 keeps the black about two thirds opaque, so what lies behind the panel
		// still shows through.
		background.setAlpha(172);
		
		frame.setBackgroundDrawable(background);
		
		// The whole lyrics string goes into one TextView as given.
		lyricsView.setText(lyrics);
		lyricsView.setTextColor(Color.WHITE);
		
		return lyricsPanel;
	}
	
	/**
	 * Builds the settings menu: a version line and six icon buttons whose labels come from Locale
	 * for the current LOCALE_ID. A press shows each icon's pressed image and a release restores it
	 * and calls the matching listener method; the last entry is built and wired but hidden.
	 */
	public static View CreateSettingsView(Activity parent, String versionText, final OnSettingsClickListener listener)
	{
		View settings = parent.getLayoutInflater().inflate(R.layout.bodyview_settings, null);
		
		TextView versionView = (TextView)settings.findViewById(R.id.settings_versiontext);
		
		// The version text is shown exactly as the caller formats it.
		versionView.setText(versionText);
		
		final ImageView infoButton = (ImageView)settings.findViewById(R.id.settings_info);
		final ImageView folderButton = (ImageView)settings.findViewById(R.id.settings_folder);
		final ImageView appsButton = (ImageView)settings.findViewById(R.id.settings_apps);
		final ImageView languageButton = (ImageView)settings.findViewById(R.id.settings_languages);
		final ImageView changeNickButton = (ImageView)settings.findViewById(R.id.settings_change_nick);
		final ImageView rcDeclineButton = (ImageView)settings.findViewById(R.id.settings_rc_decline);
		
		TextView infoText = (TextView)settings.findViewById(R.id.settings_info_text);
		TextView folderText = (TextView)settings.findViewById(R.id.settings_folder_text);
		TextView appsText = (TextView)settings.findViewById(R.id.settings_apps_text);
		TextView languageText = (TextView)settings.findViewById(R.id.settings_languages_text);
		TextView changeNickText = (TextView)settings.findViewById(R.id.settings_change_nick_text);
		TextView rcDeclineText = (TextView)settings.findViewById(R.id.settings_rc_decline_text);
		
		infoButton.setBackgroundColor(0);
		folderButton.setBackgroundColor(0);
		appsButton.setBackgroundColor(0);
		languageButton.setBackgroundColor(0);
		changeNickButton.setBackgroundColor(0);
		rcDeclineButton.setBackgroundColor(0);
		
		// Every label is chosen by indexing the per-language string array with Locale.LOCALE_ID,
		// so that id must be a valid index into each array.
		infoText.setText(Locale.SETTINGS_MENU_INTRODUCTION[Locale.LOCALE_ID]);
		folderText.setText(Locale.SETTINGS_MENU_FOLDER_SELECTION[Locale.LOCALE_ID]);
		appsText.setText(Locale.SETTINGS_MENU_MORE_APPS[Locale.LOCALE_ID]);
		languageText.setText(Locale.SETTINGS_MENU_MULTI_LANGUAGE[Locale.LOCALE_ID]);
		changeNickText.setText(Locale.SETTINGS_MENU_CHANGE_NICK[Locale.LOCALE_ID]);
		rcDeclineText.setText(Locale.SETTINGS_MENU_RC_DECLINE[Locale.LOCALE_ID]);
		
		// One touch listener covers all six icons, dispatching by the id of the touched view.
		OnTouchListener settingsListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int viewId = v.getId();
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					switch (viewId)
					{
					case R.id.settings_info:
					{
						infoButton.setImageResource(R.drawable.set_info_s);
						break;
					}
					case R.id.settings_folder:
					{
						folderButton.setImageResource(R.drawable.set_folder_s);
						break;
					}
					case R.id.settings_apps:
					{
						appsButton.setImageResource(R.drawable.set_app_s);
						break;
					}
					case R.id.settings_languages:
					{
						languageButton.setImageResource(R.drawable.multilan_s);
						break;
					}
					case R.id.settings_change_nick:
					{
						changeNickButton.setImageResource(R.drawable.rename_s_no);
						break;
					}
					// This entry uses the multilan_s and multilan_n images, the same pair as the
					// languages entry.
					case R.id.settings_rc_decline:
					{
						rcDeclineButton.setImageResource(R.drawable.multilan_s);
						break;
					}
					}
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					switch (viewId)
					{
					case R.id.settings_info:
					{
						infoButton.setImageResource(R.drawable.set_info_n);
						
						if (listener != null) listener.OnClickInfo(infoButton);
						break;
					}
					case R.id.settings_folder:
					{
						folderButton.setImageResource(R.drawable.set_folder_n);
						
						if (listener != null) listener.OnClickFolder(folderButton);
						break;
					}
					case R.id.settings_apps:
					{
						appsButton.setImageResource(R.drawable.set_app_n);
						
						if (listener != null) listener.OnClickApps(appsButton);
						break;
					}
					case R.id.settings_languages:
					{
						languageButton.setImageResource(R.drawable.multilan_n);
						
						if (listener != null) listener.OnClickLanguages(languageButton);
						break;
					}
					case R.id.settings_change_nick:
					{
						changeNickButton.setImageResource(R.drawable.rename_n_no);
						
						if (listener != null) listener.OnClickChangeNick(changeNickButton);
						break;
					}
					case R.id.settings_rc_decline:
					{
						rcDeclineButton.setImageResource(R.drawable.multilan_n);
						
						if (listener != null) listener.OnClickRCDecline(rcDeclineButton);
						break;
					}
					}
				}
				
				// Returning false keeps the platform's own click processing running after the
				// image change.
				return false;
			}
		};
				
		infoButton.setOnTouchListener(settingsListener);
		folderButton.setOnTouchListener(settingsListener);
		appsButton.setOnTouchListener(settingsListener);
		languageButton.setOnTouchListener(settingsListener);
		changeNickButton.setOnTouchListener(settingsListener);
		rcDeclineButton.setOnTouchListener(settingsListener);
		
		// Registering the empty click listener makes the six image views clickable, so each
		// receives ACTION_UP after it gets ACTION_DOWN.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				
			}
		};
		
		infoButton.setOnClickListener(clickListener);
		folderButton.setOnClickListener(clickListener);
		appsButton.setOnClickListener(clickListener);
		languageButton.setOnClickListener(clickListener);
		changeNickButton.setOnClickListener(clickListener);
		rcDeclineButton.setOnClickListener(clickListener);
		
		// Both the button and its label are set to GONE, so they take no space and receive no
		// touches even though the listener is attached.
		rcDeclineButton.setVisibility(View.GONE);
		rcDeclineText.setVisibility(View.GONE);
		
		return settings;
	}
	
	/**
	 * Builds the description page: four headings from Locale, each with a fixed prefix, followed
	 * by the version, update date, a tappable contact link and the description text.
	 */
	public static View CreateSettingsDescView(Activity parent, String version, String updateDate, String contact, String desc)
	{
		View settingsDesc = parent.getLayoutInflater().inflate(R.layout.bodyview_settings_desc, null);
		
		TextView tvVersionMark = (TextView)settingsDesc.findViewById(R.id.settings_versionmark_text);
		TextView tvVersion = (TextView)settingsDesc.findViewById(R.id.settings_version_text);
		TextView tvUpdateMark = (TextView)settingsDesc.findViewById(R.id.settings_updatemark_text);
		TextView tvUpdate = (TextView)settingsDesc.findViewById(R.id.settings_update_text);
		TextView tvContactMark = (TextView)settingsDesc.findViewById(R.id.settings_contactmark_text);
		TextView tvContact = (TextView)settingsDesc.findViewById(R.id.settings_contact_text);
		TextView tvDescMark = (TextView)settingsDesc.findViewById(R.id.settings_descmark_text);
		TextView tvDesc = (TextView)settingsDesc.findViewById(R.id.settings_desc_text);
		
		tvVersionMark.setText("\u25A0 " + Locale.TEXT_VERSION[Locale.LOCALE_ID]);
		tvUpdateMark.setText("\u25A0 " + Locale.TEXT_UPDATED_DATE[Locale.LOCALE_ID]);
		tvContactMark.setText("\u25A0 " + Locale.TEXT_CONTACT_AND_ASK[Locale.LOCALE_ID]);
		// The leading newline puts an empty line between the contact block and the guide heading.
		tvDescMark.setText("\n\u25A0 " + Locale.TEXT_GUIDE[Locale.LOCALE_ID]);
		
		tvVersion.setText(version);
		tvUpdate.setText(updateDate);
		// The contact string is placed both in a mailto link target and as the link's visible
		// text; Html.fromHtml turns the markup into a styled span.
		tvContact.setText(Html.fromHtml("<a href=\"mailto:" + contact + "\">" + contact + "</a>"));
		tvDesc.setText(desc);
		
		// LinkMovementMethod is needed for the link span to respond to taps; without it the text
		// would only look like a link.
		tvContact.setMovementMethod(LinkMovementMethod.getInstance());
		
		return settingsDesc;
	}
	
	/**
	 * Inflates the developer page and sets its root background to alpha 160 of 255; the layout's
	 * root must have a background, since getBackground() is used directly.
	 */
	public static View CreateDevelopersView(Activity parent)
	{
		View v = parent.getLayoutInflater().inflate(R.layout.aboutdeveloper, null);
		
		v.getBackground().setAlpha(160);
		
		return v;
	}
	
	/**
	 * Builds the list of six app entries, filling each title and description from the per-language
	 * tables and forwarding a tap on any entry frame with the frame and its id.
	 */
	public static View CreateSettingsAppsView(Activity parent, final OnSettingsAppsClickListener listener)
	{
		View settingsApps = parent.getLayoutInflater().inflate(R.layout.bodyview_settings_apps, null);
		
		TextView appTitle01 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title01);
		TextView appTitle02 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title02);
		TextView appTitle03 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title03);
		TextView appTitle04 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title04);
		TextView appTitle05 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title05);
		TextView appTitle06 = (TextView)settingsApps.findViewById(R.id.settings_appstext_title06);
		TextView appDesc01 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc01);
		TextView appDesc02 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc02);
		TextView appDesc03 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc03);
		TextView appDesc04 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc04);
		TextView appDesc05 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc05);
		TextView appDesc06 = (TextView)settingsApps.findViewById(R.id.settings_appstext_desc06);
		
		FrameLayout baseFrame = (FrameLayout)settingsApps.findViewById(R.id.settings_apps_backframe);
		LinearLayout appFrame01 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_01); 
		LinearLayout appFrame02 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_02);
		LinearLayout appFrame03 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_03);
		LinearLayout appFrame04 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_04);
		LinearLayout appFrame05 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_05);
		LinearLayout appFrame06 = (LinearLayout)settingsApps.findViewById(R.id.settings_apps_06);
		
		// Indices 0 to 5 of each language's title and description arrays fill entries 01 to 06, so
		// both arrays need at least six elements for the current LOCALE_ID.
		appTitle01.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][0]);
		appTitle02.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][1]);
		appTitle03.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][2]);
		appTitle04.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][3]);
		appTitle05.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][4]);
		appTitle06.setText(Locale.SETTINGS_APPS_TITLES[Locale.LOCALE_ID][5]);
		appDesc01.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][0]);
		appDesc02.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][1]);
		appDesc03.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][2]);
		appDesc04.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][3]);
		appDesc05.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][4]);
		appDesc06.setText(Locale.SETTINGS_APPS_DESCS[Locale.LOCALE_ID][5]);
		
		// The scroll frame is 180 shorter than the screen, e.g. 620 on an 800-high screen.
		ResizeView(baseFrame, Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT - 180);
		
		OnClickListener baseListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// The cast to LinearLayout holds because this listener is attached only to the six
				// LinearLayout entry frames.
				if (listener != null) listener.OnClickApps((LinearLayout)v, v.getId());
			}
		};
		
		appFrame01.setOnClickListener(baseListener);
		appFrame02.setOnClickListener(baseListener);
		appFrame03.setOnClickListener(baseListener);
		appFrame04.setOnClickListener(baseListener);
		appFrame05.setOnClickListener(baseListener);
		appFrame06.setOnClickListener(baseListener);
		
		return settingsApps;
	}
	
	/**
	 * Builds one album row: a thumbnail on the left and title and artist on the right, with the
	 * item kept in the row tag. Tapping the thumbnail, tapping the text area and long-pressing the
	 * text area each report the row, the thumbnail and the tagged item.
	 */
	public static View CreateAlbumListViewItem(Activity parentActivity, final MusicItem item, final OnAlbumItemClickListener listener)
	{
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_album, null);
		
		final ImageView thumbnailView = (ImageView)itemView.findViewById(R.id.listitem_album_thumbnail);
		LinearLayout rightArea = (LinearLayout)itemView.findViewById(R.id.listitem_album_rightarea);
		TextView albumTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
		
		String imagePath = item.mFilePath;
		String album = item.mAlbumTitle;
		String artistName = item.mArtist;
		
		// The handlers read the item from this tag when they fire, not from the captured
		// parameter, so the row reports whichever item it is currently tagged with.
		itemView.setTag(item);
		
		// The thumbnail is tried in three steps: decode the item's mFilePath as an image; if that
		// gives nothing, ask the music database for the album drawable by mAlbumId; if that also
		// gives nothing, use the empty placeholder.
		Drawable thumbs = null;
		if (imagePath != null)
		{
			// Drawable.createFromPath returns null when the file cannot be decoded as an image,
			// which moves the lookup on to the database step.
			thumbs = Drawable.createFromPath(imagePath);
		}
		
		if (thumbs != null)
		{
			thumbnailView.setBackgroundDrawable(thumbs);
		}
		else
		{
			thumbs = Global.mMusicDB.GetAlbumDrawable(item.mAlbumId);
			if (thumbs != null)
			{
				thumbnailView.setBackgroundDrawable(thumbs);
			}
			else
			{
				// The placeholder keeps the thumbnail from showing nothing when neither source
				// gives an image.
				thumbnailView.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
			}
		}
		
		albumTitleView.setText(album);
		artistView.setText(artistName);
		
		// The thumbnail has its own target so it can trigger OnClickThumbnail separately from a
		// tap on the text.
		thumbnailView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickThumbnail(itemView, thumbnailView, (MusicItem)itemView.getTag());
			}
		});
		
		rightArea.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, thumbnailView, (MusicItem)itemView.getTag());
			}
		});
		
		// Returning true consumes the long press, so releasing the finger afterwards does not also
		// deliver OnClickItem.
		rightArea.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, thumbnailView, (MusicItem)itemView.getTag());
				
				return true;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Rebinds a row made by CreateAlbumListViewItem to another item: it re-tags the row, reloads
	 * the thumbnail with the same three-step fallback, resets the texts and replaces the three
	 * handlers.
	 */
	public static View ResetAlbumListViewItem(View itemView, final MusicItem item, final OnAlbumItemClickListener listener)
	{
		final ImageView thumbnailView = (ImageView)itemView.findViewById(R.id.listitem_album_thumbnail);
		LinearLayout rightArea = (LinearLayout)itemView.findViewById(R.id.listitem_album_rightarea);
		TextView albumTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
		
		// The tag is updated first, so handlers still attached from earlier already report the new
		// item before they are replaced below.
		itemView.setTag(item);
		
		String imagePath = item.mFilePath;
		String album = item.mAlbumTitle;
		String artistName = item.mArtist;
				
		// Same fallback as at creation: file image, then database album image, then the empty
		// placeholder.
		Drawable thumbs = null;
		if (imagePath != null)
		{
			thumbs = Drawable.createFromPath(imagePath);
		}
		
		if (thumbs != null)
		{
			thumbnailView.setBackgroundDrawable(thumbs);
		}
		else
		{
			thumbs = Global.mMusicDB.GetAlbumDrawable(item.mAlbumId);
			if (thumbs != null)
			{
				thumbnailView.setBackgroundDrawable(thumbs);
			}
			else
			{
				thumbnailView.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
			}
		}
		
		albumTitleView.setText(album);
		artistView.setText(artistName);
		
		// Replacing the handlers binds them to this listener, so a row reused for a different list
		// reports to the new receiver.
		thumbnailView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickThumbnail(itemView, thumbnailView, (MusicItem)itemView.getTag());
			}
		});
		
		rightArea.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, thumbnailView, (MusicItem)itemView.getTag());
			}
		});
		
		rightArea.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, thumbnailView, (MusicItem)itemView.getTag());
				
				return true;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Builds one grid row holding two album cells. Each non-null item fills its cell with artwork,
	 * caption strips and a click handler, and a null item leaves a blank black cell, which is how
	 * a last row with an odd count is shown.
	 */
	public static View CreateAlbumListViewItemEx(Activity parentActivity, final MusicItem item, final MusicItem item2, final OnAlbumItemClickListenerEx listener)
	{
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_album_ex, null);
		
		// A single black drawable at alpha 100 of 255 is used as the background of the caption
		// strips in both cells.
		Drawable background = new ColorDrawable(Color.BLACK);
		background.setAlpha(100);
		
		if (item != null)
		{
			FrameLayout frameArea = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame);
			TextView songTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
			TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
			final LinearLayout leftFrameSong = (LinearLayout)itemView.findViewById(R.id.listitem_frame_songtitle);
			final LinearLayout leftFrameArtist = (LinearLayout)itemView.findViewById(R.id.listitem_frame_artist);
			
			leftFrameSong.setBackgroundDrawable(background);
			leftFrameArtist.setBackgroundDrawable(background);
			
			// Each cell keeps its own item in its frame's tag, and the handler reads it from there
			// when tapped.
			frameArea.setTag(item);
			
			// Each cell is half the screen wide minus 4 and half the screen tall, e.g. 236 by 240
			// on a 480-wide screen.
			ResizeView(frameArea, Global.SCREEN_WIDTH / 2 - 4, Global.SCREEN_WIDTH / 2);
			
			String imagePath = item.mFilePath;
			String album = item.mAlbumTitle;
			String artistName = item.mArtist;
			
			// The artwork fills the whole frame background, using the same order as the list rows:
			// file image, then the database album image by mAlbumId, then the empty placeholder.
			Drawable thumbs = null;
			if (imagePath != null)
			{
				thumbs = Drawable.createFromPath(imagePath);
			}
			
			if (thumbs != null)
			{
				frameArea.setBackgroundDrawable(thumbs);
			}
			else
			{
				thumbs = Global.mMusicDB.GetAlbumDrawable(item.mAlbumId);
				if (thumbs != null)
				{
					frameArea.setBackgroundDrawable(thumbs);
				}
				else
				{
					frameArea.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
				}
			}
					
			songTitleView.setText(album);
			artistView.setText(artistName);
			
			frameArea.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// itemView is the whole two-cell row; the item comes from this cell's frame
					// tag.
					if (listener != null) listener.OnClickItem(itemView, (MusicItem)frameArea.getTag());
				}
			});		
		}
		else
		{
			FrameLayout frameArea = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame);
			TextView songTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
			TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
			
			// An empty cell gets a null tag, a plain black background and empty texts, and no
			// click handler is set on it here.
			frameArea.setTag(null);
			
			frameArea.setBackgroundColor(Color.BLACK);
			songTitleView.setText("");
			artistView.setText("");
		}
		
		// The right cell follows the same steps as the left one, using the frame2 ids.
		if (item2 != null)
		{
			FrameLayout frameArea2 = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame2);
			TextView songTitleView2 = (TextView)itemView.findViewById(R.id.listitem_album_title2);
			TextView artistView2 = (TextView)itemView.findViewById(R.id.listitem_album_artist2);
			final LinearLayout rightFrameSong = (LinearLayout)itemView.findViewById(R.id.listitem_frame2_songtitle);
			final LinearLayout rightFrameArtist = (LinearLayout)itemView.findViewById(R.id.listitem_frame2_artist);
			
			rightFrameSong.setBackgroundDrawable(background);
			rightFrameArtist.setBackgroundDrawable(background);
			
			frameArea2.setTag(item2);
			
			ResizeView(frameArea2, Global.SCREEN_WIDTH / 2 - 4, Global.SCREEN_WIDTH / 2);
			
			String imagePath = item2.mFilePath;
			String album = item2.mAlbumTitle;
			String artistName = item2.mArtist;
			
			Drawable thumbs = null;
			if (imagePath != null)
			{
				thumbs = Drawable.createFromPath(imagePath);
			}
			
			if (thumbs != null)
			{
				frameArea2.setBackgroundDrawable(thumbs);
			}
			else
			{
				thumbs = Global.mMusicDB.GetAlbumDrawable(item2.mAlbumId);
				if (thumbs != null)
				{
					frameArea2.setBackgroundDrawable(thumbs);
				}
				else
				{
					frameArea2.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
				}
			}
					
			songTitleView2.setText(album);
			artistView2.setText(artistName);
			
			frameArea2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (listener != null) listener.OnClickItem(itemView, (MusicItem)frameArea2.getTag());
				}
			});		
		}
		else
		{
			FrameLayout frameArea2 = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame2);
			TextView songTitleView2 = (TextView)itemView.findViewById(R.id.listitem_album_title2);
			TextView artistView2 = (TextView)itemView.findViewById(R.id.listitem_album_artist2);
			
			frameArea2.setTag(null);
			
			frameArea2.setBackgroundColor(Color.BLACK);
			songTitleView2.setText("");
			artistView2.setText("");
		}
		
		return itemView;
	}
	
	/**
	 * Rebinds a two-cell row built by CreateAlbumListViewItemEx. Cells are refilled or blanked
	 * exactly as at creation, and the caption strip backgrounds set at creation are left as they
	 * are.
	 */
	public static View ResetAlbumListViewItemEx(View itemView, final MusicItem item, final MusicItem item2, final OnAlbumItemClickListenerEx listener)
	{
		if (item != null)
		{
			FrameLayout frameArea = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame);
			TextView songTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
			TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
			
			// Re-tagging the frame means any handler still attached to it reports the new item.
			frameArea.setTag(item);
			
			ResizeView(frameArea, Global.SCREEN_WIDTH / 2 - 4, Global.SCREEN_WIDTH / 2);
			
			String imagePath = item.mFilePath;
			String album = item.mAlbumTitle;
			String artistName = item.mArtist;
			
			Drawable thumbs = null;
			if (imagePath != null)
			{
				thumbs = Drawable.createFromPath(imagePath);
			}
			
			if (thumbs != null)
			{
				frameArea.setBackgroundDrawable(thumbs);
			}
			else
			{
				thumbs = Global.mMusicDB.GetAlbumDrawable(item.mAlbumId);
				if (thumbs != null)
				{
					frameArea.setBackgroundDrawable(thumbs);
				}
				else
				{
					frameArea.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
				}
			}
					
			songTitleView.setText(album);
			artistView.setText(artistName);
			
			// The new handler replaces the old one and sends events to the listener passed to this
			// call.
			frameArea.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (listener != null) listener.OnClickItem(itemView, (MusicItem)frameArea.getTag());
				}
			});		
		}
		else
		{
			FrameLayout frameArea = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame);
			TextView songTitleView = (TextView)itemView.findViewById(R.id.listitem_album_title);
			TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_artist);
			
			// Blanking clears the tag but leaves any earlier handler attached; such a handler
			// reads the tag when tapped and so reports whatever the frame currently holds, which
			// after this is null.
			frameArea.setTag(null);
			
			frameArea.setBackgroundColor(Color.BLACK);
			songTitleView.setText("");
			artistView.setText("");
		}
		
		if (item2 != null)
		{
			FrameLayout frameArea2 = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame2);
			TextView songTitleView2 = (TextView)itemView.findViewById(R.id.listitem_album_title2);
			TextView artistView2 = (TextView)itemView.findViewById(R.id.listitem_album_artist2);
			
			frameArea2.setTag(item2);
			
			ResizeView(frameArea2, Global.SCREEN_WIDTH / 2 - 4, Global.SCREEN_WIDTH / 2);
			
			String imagePath = item2.mFilePath;
			String album = item2.mAlbumTitle;
			String artistName = item2.mArtist;
			
			Drawable thumbs = null;
			if (imagePath != null)
			{
				thumbs = Drawable.createFromPath(imagePath);
			}
			
			if (thumbs != null)
			{
				frameArea2.setBackgroundDrawable(thumbs);
			}
			else
			{
				thumbs = Global.mMusicDB.GetAlbumDrawable(item2.mAlbumId);
				if (thumbs != null)
				{
					frameArea2.setBackgroundDrawable(thumbs);
				}
				else
				{
					frameArea2.setBackgroundDrawable(ImageUtility.GetEmptyDrawable());
				}
			}
					
			songTitleView2.setText(album);
			artistView2.setText(artistName);
			
			frameArea2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (listener != null) listener.OnClickItem(itemView, (MusicItem)frameArea2.getTag());
				}
			});		
		}
		else
		{
			FrameLayout frameArea2 = (FrameLayout)itemView.findViewById(R.id.listitem_album_frame2);
			TextView songTitleView2 = (TextView)itemView.findViewById(R.id.listitem_album_title2);
			TextView artistView2 = (TextView)itemView.findViewById(R.id.listitem_album_artist2);
			
			frameArea2.setTag(null);
			
			frameArea2.setBackgroundColor(Color.BLACK);
			songTitleView2.setText("");
			artistView2.setText("");
		}
		
		return itemView;
	}
	
	/**
	 * Builds a simple text row identified by an int index rather than an item; the index is boxed
	 * into the row tag and read back by both handlers.
	 */
	public static View CreateSimpleListViewItemOld(Activity parentActivity, final int index, String title, boolean showArrow, final OnSimpleItemClickListenerOld listener)
	{
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_simple, null);
		
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_simple_title);
		ImageView arrowView = (ImageView)itemView.findViewById(R.id.listitem_simple_arrow);
		
		LinearLayout textarea = (LinearLayout)itemView.findViewById(R.id.listitem_simple_textarea);
		
		// The text area is 80 narrower than the screen, e.g. 400 on a 480-wide screen.
		ResizeView(textarea, Global.SCREEN_WIDTH - 80, -1);
		
		itemView.setTag(Integer.valueOf(index));
		
		titleView.setText(title);
		
		// The arrow is only ever hidden here, never shown, so this method relies on the layout
		// showing it by default.
		if (!showArrow) arrowView.setVisibility(View.GONE);
		
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The index comes from the tag, so changing the tag later changes what is
				// reported.
				if (listener != null) listener.OnClickItem(itemView, ((Integer)itemView.getTag()).intValue());
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, ((Integer)itemView.getTag()).intValue());
				
				return (index == -1);	//special purpose. when index is -1, action is completed after the event catcher.
			}
		});
		
		return itemView;
	}
	
	/**
	 * Builds a simple titled row for a MusicItem, with an optional arrow; the title text is passed
	 * in separately, so it need not come from the item.
	 */
	public static View CreateSimpleListViewItem(Activity parentActivity, final MusicItem item, String title, boolean showArrow, final OnSimpleItemClickListener listener)
	{
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_simple, null);
		
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_simple_title);
		ImageView arrowView = (ImageView)itemView.findViewById(R.id.listitem_simple_arrow);
		
		// The tag is set, but both handlers report the captured item directly rather than reading
		// the tag.
		itemView.setTag(item);
		
		titleView.setText(title);
		
		// The title is 50 narrower than the screen, e.g. 430 on a 480-wide screen.
		ResizeView(titleView, Global.SCREEN_WIDTH - 50, -1);
		
		if (!showArrow) arrowView.setVisibility(View.GONE);
		
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		// Returning false leaves the long press unconsumed, so after OnLongClickItem the platform
		// also performs a normal click when the finger lifts and OnClickItem follows.
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return false;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Rebinds a simple row to a new item, title and arrow state, and replaces both handlers so
	 * they capture the new item.
	 */
	public static View ResetSimpleListViewItem(View itemView, final MusicItem item, String title, boolean showArrow, final OnSimpleItemClickListener listener)
	{
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_simple_title);
		ImageView arrowView = (ImageView)itemView.findViewById(R.id.listitem_simple_arrow);
		
		itemView.setTag(item);
		
		titleView.setText(title);
		
		ResizeView(titleView, Global.SCREEN_WIDTH - 50, -1);
		
		// The arrow is set both ways here, since a reused row may have had it hidden for an
		// earlier item.
		arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
		
		// New handlers are needed because the earlier ones captured the previous item instead of
		// reading the tag.
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return false;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Inflates the common list body and sizes its list view to the full width and the screen
	 * height minus 180.
	 */
	public static View CreateCommonListViewEx(NeoBaseActivity parent)
	{
		View view = parent.getLayoutInflater().inflate(R.layout.bodyview_commonlist2, null);
		ResizeView(view.findViewById(R.id.listview_common), Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT - 180);
		
		return view;
	}
	
	/**
	 * Inflates the album list body; its list view has the same id as the common list and gets the
	 * same full-width, height-minus-180 size.
	 */
	public static View CreateAlbumListView(NeoBaseActivity parent)
	{
		View view = parent.getLayoutInflater().inflate(R.layout.bodyview_albumlist, null);
		ResizeView(view.findViewById(R.id.listview_common), Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT - 180);
		
		return view;
	}
	
	//with index number
	public static View CreateAlbumSongListViewItem(Activity parentActivity, int number, final MusicItem item, final OnAlbumSongItemClickListener listener)
	{
		// Builds a numbered song row: position number, title, play time formatted from mDuration,
		// and a favourite star whose state is read from the music database while the row is built.
		String songTitle = item.mTitle;
		String playTime = StringUtility.GetTimeString(item.mDuration);
		boolean isFavorite = Global.mMusicDB.IsFavorite(item);
		
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_albumsonglist, null);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		TextView numberView = (TextView)itemView.findViewById(R.id.listitem_numbering);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		LinearLayout favoriteBase = (LinearLayout)itemView.findViewById(R.id.listitem_favorite_base);
		final ImageView favoriteView = (ImageView)itemView.findViewById(R.id.listitem_favorite);
		
		// The title is 233 narrower than the screen, e.g. 247 on a 480-wide screen, leaving the
		// rest of the row to the number, time and star.
		ResizeView(titleView, Global.SCREEN_WIDTH - 233, -1);
		
		itemView.setTag(item);
		
		numberView.setText(String.valueOf(number));
		
		// The now-playing marker starts hidden and is not shown by this method.
		currentPlayView.setVisibility(View.GONE);
		titleView.setText(songTitle);
		playTimeView.setText(playTime);
		// favorites_s marks an item the database reports as a favourite and favorites_n one it
		// does not; the image is not refreshed until the row is rebuilt or reset.
		if (isFavorite) favoriteView.setImageResource(R.drawable.favorites_s);
		else favoriteView.setImageResource(R.drawable.favorites_n);
				
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		// Returning true consumes the long press, so OnClickItem does not follow it.
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return true;
			}
		});
		
		// The star sits in its own base layout with its own click handler, so a tap on it reports
		// OnClickFavorite instead of the row click.
		favoriteBase.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickFavorite(favoriteView, item);
			}
		});
		
		return itemView;
	}
	
	/**
	 * Rebinds a numbered song row to another item and number, re-reading the favourite state and
	 * replacing all three handlers; the title width set at creation is kept.
	 */
	public static View ResetAlbumSongListViewItem(View itemView, int number, final MusicItem item, final OnAlbumSongItemClickListener listener)
	{
		String songTitle = item.mTitle;
		String playTime = StringUtility.GetTimeString(item.mDuration);
		boolean isFavorite = Global.mMusicDB.IsFavorite(item);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		TextView numberView = (TextView)itemView.findViewById(R.id.listitem_numbering);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		LinearLayout favoriteBase = (LinearLayout)itemView.findViewById(R.id.listitem_favorite_base);
		final ImageView favoriteView = (ImageView)itemView.findViewById(R.id.listitem_favorite);
		
		// The tag is set to the new item, while the new handlers use the captured item.
		itemView.setTag(item);
		
		numberView.setText(String.valueOf(number));
		
		currentPlayView.setVisibility(View.GONE);
		titleView.setText(songTitle);
		playTimeView.setText(playTime);
		if (isFavorite) favoriteView.setImageResource(R.drawable.favorites_s);
		else favoriteView.setImageResource(R.drawable.favorites_n);
				
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return true;
			}
		});
		
		favoriteBase.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickFavorite(favoriteView, item);
			}
		});
		
		return itemView;
	}
	
	/**
	 * Builds a play-list row: title, artist, play time and favourite star. For items whose
	 * mIsWebFile is set, the title is prefixed with a bracketed label taken from the stored server
	 * packet of the item's source address.
	 */
	public static View CreatePlayListViewItemEx(NeoBaseActivity parentActivity, final MusicItem item, final OnPlayListItemClickListenerEx listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;		
		String playTime = StringUtility.GetTimeString(item.mDuration);
		boolean isFavorite = Global.mMusicDB.IsFavorite(item);
		
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_playlist, null);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		LinearLayout favoriteBase = (LinearLayout)itemView.findViewById(R.id.listitem_favorite_base);
		final ImageView favoriteView = (ImageView)itemView.findViewById(R.id.listitem_favorite);
		LinearLayout textarea = (LinearLayout)itemView.findViewById(R.id.listitem_textarea);
		
		// The text area is 204 narrower than the screen, e.g. 276 on a 480-wide screen.
		ResizeView(textarea, Global.SCREEN_WIDTH - 204, -1);
		
		itemView.setTag(item);
		
		currentPlayView.setVisibility(View.GONE);
		
		if (item.mIsWebFile)
		{
			// the last octet of the source IP selects the server packet
			String[] ips = item.mSourceIP.split("\\.");
			// The item's mSourceIP must have at least four dot-separated parts and a numeric
			// fourth part; for a source a.b.c.23 the fourth part gives index 23 into
			// Global.mServerPacket.
			int lastIP = Integer.valueOf(ips[3]);
			UDPPacket packet = Global.mServerPacket[lastIP];
			// When no packet is stored at that index, nothing is written to the title here, so the
			// title view keeps its current text.
			if (packet != null)
			{
				// The label is chosen in order: a non-empty mNickName; else a non-empty mMIN whose
				// first character is not '#'; else mModelString. For nickname Ann and title Song
				// the row reads [Ann] Song.
				if (packet.mNickName != null && packet.mNickName.length() > 0) titleView.setText("[" + packet.mNickName + "] " + songTitle);
				else if (packet.mMIN != null && packet.mMIN.length() > 0 && packet.mMIN.charAt(0) != '#') titleView.setText("[" + packet.mMIN + "] " + songTitle);
				else titleView.setText("[" + packet.mModelString + "] " + songTitle);
			}
		}
		else
		{
			titleView.setText(songTitle);
		}
		
		artistView.setText(artistName);
		playTimeView.setText(playTime);
		if (isFavorite) favoriteView.setImageResource(R.drawable.favorites_s);
		else favoriteView.setImageResource(R.drawable.favorites_n);
		
		// Click, long click and favourite tap report the captured item; the long press is
		// consumed, so no click follows it.
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return true;
			}
		});
		
		favoriteBase.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickFavorite(favoriteView, item);
			}
		});
		
		return itemView;
	}
	
	/**
	 * Rebinds a play-list row to another item using the same steps as CreatePlayListViewItemEx,
	 * including the width, the address-based title label and the favourite lookup, then replaces
	 * the three handlers.
	 */
	public static View ResetPlayListViewItemEx(View itemView, final MusicItem item, final OnPlayListItemClickListenerEx listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;		
		String playTime = StringUtility.GetTimeString(item.mDuration);
		boolean isFavorite = Global.mMusicDB.IsFavorite(item);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		LinearLayout favoriteBase = (LinearLayout)itemView.findViewById(R.id.listitem_favorite_base);
		final ImageView favoriteView = (ImageView)itemView.findViewById(R.id.listitem_favorite);
		LinearLayout textarea = (LinearLayout)itemView.findViewById(R.id.listitem_textarea);
		
		ResizeView(textarea, Global.SCREEN_WIDTH - 204, -1);
		
		itemView.setTag(item);
		
		currentPlayView.setVisibility(View.GONE);
		
		// Same label rule as at creation: the fourth address part picks the packet, then nickname,
		// then mMIN not starting with '#', then mModelString.
		if (item.mIsWebFile)
		{
			String[] ips = item.mSourceIP.split("\\.");
			int lastIP = Integer.valueOf(ips[3]);
			UDPPacket packet = Global.mServerPacket[lastIP];
			// With no packet at that index the title is left untouched, so it shows whatever text
			// the row held before.
			if (packet != null)
			{
				if (packet.mNickName != null && packet.mNickName.length() > 0) titleView.setText("[" + packet.mNickName + "] " + songTitle);
				else if (packet.mMIN != null && packet.mMIN.length() > 0 && packet.mMIN.charAt(0) != '#') titleView.setText("[" + packet.mMIN + "] " + songTitle);
				else titleView.setText("[" + packet.mModelString + "] " + songTitle);
			}
		}
		else
		{
			titleView.setText(songTitle);
		}
		
		artistView.setText(artistName);
		playTimeView.setText(playTime);
		if (isFavorite) favoriteView.setImageResource(R.drawable.favorites_s);
		else favoriteView.setImageResource(R.drawable.favorites_n);
		
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return true;
			}
		});
		
		favoriteBase.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickFavorite(favoriteView, item);
			}
		});
		
		return itemView;
	}
	
	/**
	 * Builds a row for the share play list: title, artist and play time with no favourite control.
	 * Web items get the same bracketed server label as in CreatePlayListViewItemEx.
	 */
	public static View CreatePlayListShareViewItemEx(Activity parentActivity, final MusicItem item, final OnPlayListShareItemClickListenerEx listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;		
		String playTime = StringUtility.GetTimeString(item.mDuration);
		
		final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_playlist_share, null);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		LinearLayout textarea = (LinearLayout)itemView.findViewById(R.id.listitem_share_textarea);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		
		// The text area is 164 narrower than the screen, e.g. 316 on a 480-wide screen.
		ResizeView(textarea, Global.SCREEN_WIDTH - 164, -1);
		
		itemView.setTag(item);
		
		currentPlayView.setVisibility(View.GONE);
		
		// The fourth dot-separated part of mSourceIP indexes Global.mServerPacket, and the label
		// follows the nickname, then mMIN, then model order.
		if (item.mIsWebFile)
		{
			String[] ips = item.mSourceIP.split("\\.");
			int lastIP = Integer.valueOf(ips[3]);
			UDPPacket packet = Global.mServerPacket[lastIP];
			if (packet != null)
			{
				if (packet.mNickName != null && packet.mNickName.length() > 0) titleView.setText("[" + packet.mNickName + "] " + songTitle);
				else if (packet.mMIN != null && packet.mMIN.length() > 0 && packet.mMIN.charAt(0) != '#') titleView.setText("[" + packet.mMIN + "] " + songTitle);
				else titleView.setText("[" + packet.mModelString + "] " + songTitle);
			}
		}
		else
		{
			titleView.setText(songTitle);
		}		
		
		artistView.setText(artistName);
		playTimeView.setText(playTime);
		
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Rebinds a share play-list row to another item, with the same label rules, and replaces both
	 * handlers; the text area width set at creation is kept.
	 */
	public static View ResetPlayListShareViewItemEx(View itemView, final MusicItem item, final OnPlayListShareItemClickListenerEx listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;		
		String playTime = StringUtility.GetTimeString(item.mDuration);
		
		ImageView currentPlayView = (ImageView)itemView.findViewById(R.id.listitem_currentplay);
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		TextView playTimeView = (TextView)itemView.findViewById(R.id.listitem_playtime);
		
		itemView.setTag(item);
		
		currentPlayView.setVisibility(View.GONE);
		
		// When no packet is stored for the address's fourth part, the title is left as it was.
		if (item.mIsWebFile)
		{
			String[] ips = item.mSourceIP.split("\\.");
			int lastIP = Integer.valueOf(ips[3]);
			UDPPacket packet = Global.mServerPacket[lastIP];
			if (packet != null)
			{
				if (packet.mNickName != null && packet.mNickName.length() > 0) titleView.setText("[" + packet.mNickName + "] " + songTitle);
				else if (packet.mMIN != null && packet.mMIN.length() > 0 && packet.mMIN.charAt(0) != '#') titleView.setText("[" + packet.mMIN + "] " + songTitle);
				else titleView.setText("[" + packet.mModelString + "] " + songTitle);
			}
		}
		else
		{
			titleView.setText(songTitle);
		}		
		
		artistView.setText(artistName);
		playTimeView.setText(playTime);
		
		itemView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		});
		
		itemView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (listener != null) listener.OnLongClickItem(itemView, item);
				
				return true;
			}
		});
		
		return itemView;
	}
	
	/**
	 * Builds a selection row with title, artist and a CheckBox; one click listener is attached to
	 * both the row and the box, so a tap on either reports the item.
	 */
	public static View CreatePlayListSelectViewItem(Activity parentActivity, final MusicItem item, final OnPlayListSelectItemClickListener listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;
		
		View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_playlist_select, null);
		
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		CheckBox checkBoxView = (CheckBox)itemView.findViewById(R.id.listitem_checkbox);
		LinearLayout textarea = (LinearLayout)itemView.findViewById(R.id.listitem_select_textarea);
		
		// The text area is 70 narrower than the screen, e.g. 410 on a 480-wide screen.
		ResizeView(textarea, Global.SCREEN_WIDTH - 70, -1);
		
		titleView.setText(songTitle);
		artistView.setText(artistName);
		
		// The listener only reports the item; checked state is not set here, so a tap on the row
		// itself does not tick the box.
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		};
		
		itemView.setOnClickListener(clickListener);
		// A click on the CheckBox toggles its own checked state through its normal handling and
		// also runs this listener.
		checkBoxView.setOnClickListener(clickListener);
		
		return itemView;
	}
	
	/**
	 * Rebinds a selection row to another item, tags it with that item, resets the texts and
	 * replaces the shared listener on the row and the box; the box's checked state is not changed.
	 */
	public static View ResetPlayListSelectViewItem(View itemView, final MusicItem item, final OnPlayListSelectItemClickListener listener)
	{
		String songTitle = item.mTitle;
		String artistName = item.mArtist;
		
		TextView titleView = (TextView)itemView.findViewById(R.id.listitem_title);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_artist);
		CheckBox checkBoxView = (CheckBox)itemView.findViewById(R.id.listitem_checkbox);
		
		itemView.setTag(item);
		
		titleView.setText(songTitle);
		artistView.setText(artistName);
		
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickItem(itemView, item);
			}
		};
		
		itemView.setOnClickListener(clickListener);
		checkBoxView.setOnClickListener(clickListener);
		
		return itemView;
	}
	
	/**
	 * Builds the album header: artwork, artist, album, a publish line, a song count and total
	 * minutes line, and a shuffle image whose look depends on the current play type.
	 */
	public static View CreateAlbumDetailView(Activity parentActivity, String imagePath, String albumTitle, String artistName, int publishYear, int songCount, int playMinutes, final OnClickAlbumDetailViewListener listener)
	{
		View itemView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_album_detail, null);
		
		ImageView thumbnailView = (ImageView)itemView.findViewById(R.id.listitem_album_detail_thumbnail);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_detail_artist);
		TextView albumTitleView = (TextView)itemView.findViewById(R.id.listitem_album_detail_album);
		TextView publishDateView = (TextView)itemView.findViewById(R.id.listitem_album_detail_publishdate);
		TextView songCountPlayTimeView = (TextView)itemView.findViewById(R.id.listitem_album_detail_songcount_playtime);
		final ImageView shuffleView = (ImageView)itemView.findViewById(R.id.listitem_album_detail_shuffle);
		
		// A null path shows the no_img resource; a path that does not decode gives createFromPath
		// a null drawable, so the view shows no image.
		if (imagePath == null)
		{
			thumbnailView.setImageResource(R.drawable.no_img);
		}
		else
		{
			thumbnailView.setImageDrawable(Drawable.createFromPath(imagePath));
		}
		
		artistView.setText(artistName);
		albumTitleView.setText(albumTitle);
		
		// The publish line is built from the year by StringUtility.GetPublishDateString.
		publishDateView.setText(StringUtility.GetPublishDateString(publishYear));
		// A negative minute count shows the counting text from Locale in place of the count and
		// total line.
		if (playMinutes < 0)
		{
			songCountPlayTimeView.setText(Locale.TEXT_COUNTING[Locale.LOCALE_ID]);
		}
		else
		{
			// When LOCALE_ID is 1, s is appended to the song word for more than one song: 3 songs
			// and 12 minutes give 3, the song word plus s, a comma, the total word, 12 and the
			// minutes word. Other language ids always use the word as it stands.
			if (Locale.LOCALE_ID == 1)
			{
				if (songCount > 1)	songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + "s, " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
				else songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + ", " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
			}
			else
			{
				songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + ", " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
			}
		}
		
		// Play type 1 shows alb_shuffle; any other value shows alb_shuffle_on, read from
		// MSEnvironment at build time.
		if (MSEnvironment.GetPlayType() == 1)
		{
			shuffleView.setImageResource(R.drawable.alb_shuffle);
		}
		else
		{
			shuffleView.setImageResource(R.drawable.alb_shuffle_on);
		}
		
		// The image is not changed on click; the listener gets the shuffle view to update.
		shuffleView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null) listener.OnClickShuffle(shuffleView);
			}
		});
		
		return itemView;
	}
	
	/**
	 * Refreshes an album header built by CreateAlbumDetailView with new album data and the current
	 * play type; the shuffle click handler from creation stays as it was.
	 */
	public static View ResetAlbumDetailView(View itemView, String imagePath, String albumTitle, String artistName, int publishYear, int songCount, int playMinutes)
	{
		ImageView thumbnailView = (ImageView)itemView.findViewById(R.id.listitem_album_detail_thumbnail);
		TextView artistView = (TextView)itemView.findViewById(R.id.listitem_album_detail_artist);
		TextView albumTitleView = (TextView)itemView.findViewById(R.id.listitem_album_detail_album);
		TextView publishDateView = (TextView)itemView.findViewById(R.id.listitem_album_detail_publishdate);
		TextView songCountPlayTimeView = (TextView)itemView.findViewById(R.id.listitem_album_detail_songcount_playtime);
		final ImageView shuffleView = (ImageView)itemView.findViewById(R.id.listitem_album_detail_shuffle);
		
		// Same image rule as at creation: no_img for a null path, else the decoded file.
		if (imagePath == null)
		{
			thumbnailView.setImageResource(R.drawable.no_img);
		}
		else
		{
			thumbnailView.setImageDrawable(Drawable.createFromPath(imagePath));
		}
		
		artistView.setText(artistName);
		albumTitleView.setText(albumTitle);
		
		publishDateView.setText(StringUtility.GetPublishDateString(publishYear));
		
		// Same count and total rules as at creation, including the plural s only when LOCALE_ID is
		// 1 and there is more than one song.
		if (playMinutes < 0)
		{
			songCountPlayTimeView.setText(Locale.TEXT_COUNTING[Locale.LOCALE_ID]);
		}
		else
		{
			if (Locale.LOCALE_ID == 1)
			{
				if (songCount > 1)	songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + "s, " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
				else songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + ", " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
			}
			else
			{
				songCountPlayTimeView.setText(songCount + " " + Locale.TEXT_SONG[Locale.LOCALE_ID] + ", " + Locale.TEXT_TOTAL[Locale.LOCALE_ID] + " " + playMinutes + " " + Locale.TEXT_MINUTES[Locale.LOCALE_ID]);
			}
		}
		
		// The shuffle image is read again from MSEnvironment, so a reset header follows play type
		// changes made since it was built.
		if (MSEnvironment.GetPlayType() == 1)
		{
			shuffleView.setImageResource(R.drawable.alb_shuffle);
		}
		else
		{
			shuffleView.setImageResource(R.drawable.alb_shuffle_on);
		}
		
		return itemView;
	}
	
	/**
	 * Builds a list divider row whose only content is the given text.
	 */
	public static View CreateDividerView(Activity parentActivity, String dividerString)
	{
		View dividerView = parentActivity.getLayoutInflater().inflate(R.layout.listitem_divider, null);
		TextView dividerText = (TextView)dividerView.findViewById(R.id.listitem_divider_text);
		
		dividerText.setText(dividerString);
		
		return dividerView;
	}
}
