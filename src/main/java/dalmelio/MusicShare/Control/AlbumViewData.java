/*
 * Holds two music items as one entry; both start null.
 */
package dalmelio.MusicShare.Control;

import dalmelio.MusicShare.DBManager.MusicItem;

public class AlbumViewData
{
	public MusicItem	mItem1 = null;
	public MusicItem	mItem2 = null;
}
