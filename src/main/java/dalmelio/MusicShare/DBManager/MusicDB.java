/*
 * Keeps an app-private SQLite file of user categories (including a built-in favorite category),
 * the tracks filed under each category, and saved music folders with a chosen flag. It also reads
 * the device's MediaStore audio tables and hands tracks, albums and artists to an OnLoadListener.
 * GetMusicDB creates the single instance, and Initialize must follow: it creates the tables and
 * the favorite row, fills the category cache that every title lookup reads, builds the favorite
 * path table and sets DEFAULT_FAVORITE_ID. Load scans MediaStore and builds the album-art and
 * folder lookups that LoadAlbum, LoadArtist and the per-album and per-artist loaders read, so Load
 * has to run before them. All writes pass through Query, and BeginQuery and FlushQuery wrap a
 * group of them in one transaction; helpers for ringtones, album art, the phone number and
 * embedded lyrics sit alongside.
 */
package dalmelio.MusicShare.DBManager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.IOUtility;
import dalmelio.MusicShare.Utility.StringUtility;

/**
 * Combines two stores: its own SQLite file, reached only through mDBCore, and the shared
 * MediaStore audio provider, reached through mContext's ContentResolver. Each reload builds a new
 * cache map or list. The favorite path table is the one cache that AddItemToFavorite and
 * RemoveItemFromFavorite also edit in place.
 */
public class MusicDB
{
	/**
	 * Every log line from this class goes through here with the "[MusicLoader] " prefix, so
	 * filtering DBG output on that prefix shows only this class.
	 */
	public final static void Log(String msg)
	{
		DBG.Log("[MusicLoader] " + msg);
	}


	/**
	 * The constructor opens this name in the app's private database area, and OnDBUpdate deletes
	 * and recreates the file under the same name.
	 */
	public final static String DB_NAME				= "musicsharedb.dat";
	public final static String CATEGORY_LIST		= "category_list";
	public final static String CATEGORIZED_LIST		= "categorized_list";
	public final static String FOLDER_LIST			= "folder_list";
	/**
	 * Compared with the version stored in the file on open. A stored 0 marks a fresh file. Any
	 * other value that differs from this one sends the file through OnDBUpdate, which deletes
	 * every stored category, item and folder. Raising this number therefore wipes user data on the
	 * next start.
	 */
	public final static int DB_VERSION				= 1;


	/**
	 * These names are shared by the CREATE scripts, the WHERE clauses and every getColumnIndex
	 * lookup, so renaming one here changes all three together. A file already built with the old
	 * name would then no longer match.
	 */
	public final static String COL_CATEGORYID		= "CategoryID";
	public final static String COL_CATEGORYTITLE	= "CategoryTitle";
	public final static String COL_CATEGORYADDEDTIME= "AddedTime";

	public final static String COL_FILEPATH			= "FilePath";
	/**
	 * MusicID holds the MediaStore _ID of the track. IsExistsInCategory matches on it, while the
	 * remove methods match rows on FilePath instead.
	 */
	public final static String COL_MUSICID			= "MusicID";
	public final static String COL_ALBUMID			= "AlbumID";
	public final static String COL_ALBUM			= "Album";
	public final static String COL_ARTIST			= "Artist";
	public final static String COL_ARTISTID			= "ArtistID";
	public final static String COL_COMPOSER			= "Composer";
	public final static String COL_DATEADDED		= "DateAdded";
	public final static String COL_DATEMODIFIED		= "DateModified";
	public final static String COL_DISPLAYNAME		= "DisplayName";
	public final static String COL_DURATION			= "Duration";
	public final static String COL_ISRINGTONE		= "IsRingtone";
	public final static String COL_MIMETYPE			= "MimeType";
	public final static String COL_FILESIZE			= "FileSize";
	public final static String COL_TITLE			= "Title";
	public final static String COL_TRACK			= "Track";
	/**
	 * PublishDate is filled from MusicItem.mYear, which Load takes from Media.YEAR, and ImagePath
	 * is filled from mThumbsPath.
	 */
	public final static String COL_PUBLISHDATE		= "PublishDate";
	public final static String COL_IMAGEPATH		= "ImagePath";

	public final static String COL_FOLDERPATH		= "FolderPath";
	/**
	 * SetFolderList writes IsChosenPath as 1 or 0, and GetUserFolderList treats only the value 1
	 * as chosen.
	 */
	public final static String COL_ISCHOSENPATH		= "IsChosenPath";

	/**
	 * Stored as the title of an ordinary category row. AddCategory refuses a title that already
	 * exists, so a user category with exactly this title cannot be created.
	 */
	public final static String DEFAULT_FAVORITE		= "__musicshare__default__name__of__favorite__category__";
	/**
	 * Holds -1 until Initialize looks up the favorite row's id; -1 is also what GetCategoryID
	 * returns for an unknown title. AddItemToFavorite and RemoveItemFromFavorite use this value
	 * directly instead of looking the id up.
	 */
	public static int DEFAULT_FAVORITE_ID			= -1;


	/**
	 * These arrays are projections for mDBCore.query, and reads fetch columns by name.
	 * AddItemToCategory and AddItemToFavorite insert with positional VALUES, however, so their
	 * value order has to follow the column order of GetCategorizedTableScript.
	 */
	public final static String[] CATEGORY_LIST_COLS	= { COL_CATEGORYID, COL_CATEGORYTITLE, COL_CATEGORYADDEDTIME };
	public final static String[] CATEGORIZED_LIST_COLS	= { COL_MUSICID, COL_ALBUMID, COL_ALBUM, COL_ARTIST, COL_ARTISTID, COL_COMPOSER,
															COL_FILEPATH, COL_DATEADDED, COL_DATEMODIFIED, COL_DISPLAYNAME,
															COL_DURATION, COL_ISRINGTONE, COL_MIMETYPE, COL_FILESIZE,
															COL_TITLE, COL_TRACK, COL_PUBLISHDATE, COL_IMAGEPATH, COL_CATEGORYID };
	public final static String[] FOLDER_LIST_COLS	= { COL_FOLDERPATH, COL_ISCHOSENPATH };


	/**
	 * The single instance handed out by GetMusicDB; Destroy sets it back to null.
	 */
	private static MusicDB			mDB				= null;
	private SQLiteDatabase			mDBCore			= null;
	private Context					mContext		= null;
	/**
	 * True between a successful BeginQuery and the FlushQuery that ends it. Query uses it only to
	 * count and label its log lines; the transaction itself lives in SQLite.
	 */
	private boolean					mBatchQueryFlag	= false;
	/**
	 * Number of statements that succeeded inside the current batch; FlushQuery logs it and resets
	 * it.
	 */
	private int						mBatchQueryCount= 0;
	/**
	 * Cache of all category rows ordered by AddedTime, read by GetCategoryID. Only
	 * GetCategoryList(null) replaces it, and only with a non-empty result.
	 */
	private ArrayList<MusicCategory>mCategoryList	= null;
	private ArrayList<MusicItem>	mFavoriteList	= null;
	/**
	 * Keys are file paths of favorite tracks, and only a non-null value counts.
	 * RemoveItemFromFavorite stores null rather than removing the key, so every reader tests
	 * get(...) != null instead of containsKey.
	 */
	private HashMap<String, Boolean>mFavoriteTruthTable	= null;
	/**
	 * Maps each folder path to its chosen flag as saved in FOLDER_LIST; rebuilt at the start of
	 * each Load.
	 */
	private HashMap<String, Boolean>mUserFolderTruthTable = null;
	/**
	 * Folders found holding MP3 files during the last Load, with their selected flags; null before
	 * the first Load.
	 */
	private ArrayList<UserFolder>	mAllFolderList	= null;
	/**
	 * Maps every folder seen in the last Load to its selected flag. LoadAlbum, LoadArtist,
	 * LoadSongsOfAlbum, GetSongsOfAlbum and LoadSongsOfArtist filter tracks with it, and only Load
	 * creates it.
	 */
	private HashMap<String, Boolean>mAllFolderTruthTable = null;
	/**
	 * Maps a MediaStore album id to its album art path. Load fills it, and the loaders use it to
	 * give each MusicItem its image path; an album id with no entry yields null from get.
	 */
	private HashMap<Integer, String>mThumbsTable	= null;


	/**
	 * Opens or creates the file and reconciles its version. Failures are only logged and leave
	 * mDBCore null, which most methods below test before touching the database.
	 */
	private MusicDB(Context context)
	{
		mContext		= context;
		mDBCore			= null;

		try
		{
			mDBCore			= mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			if ( mDBCore == null )
				Log("Failed to openOrCreateDatabase!");
			else
			{
				// SQLite's user_version is 0 in a newly created file, so 0 skips the upgrade path.
				int	loadedVer	= mDBCore.getVersion();
				if ( loadedVer != 0 )
				{
					// OnDBUpdate replaces mDBCore, so the setVersion below stamps the new, empty
					// file.
					if ( loadedVer != DB_VERSION )
						OnDBUpdate(loadedVer, DB_VERSION);
					else
						Log("Loaded version is up-to-date: " + mDBCore.getVersion());
				}
				// Runs on every successful open, so a fresh file gets version 1 and later opens
				// find it up to date.
				mDBCore.setVersion(DB_VERSION);
			}
		}
		catch (Exception e)
		{
			Log("Exception from opening DB: " + e.getMessage());
		}
	}

	/**
	 * Creates the instance on the first call only. Any later call returns null, not the existing
	 * object, until Destroy clears mDB, so the caller holding the first result has to share it.
	 * The context given on the first call is kept for the life of the instance.
	 */
	public static MusicDB GetMusicDB(Context context)
	{
		if ( mDB == null )
		{
			mDB		= new MusicDB(context);
			return mDB;
		}

		return null;
	}

	/**
	 * Opens a SQLite transaction so that the Query calls up to the next FlushQuery commit
	 * together. A batch that is still open is committed first, so batches cannot nest. Returns
	 * false when there is no database or BEGIN throws, and the flag then stays false.
	 */
	public boolean BeginQuery()
	{
		if ( mDBCore != null )
		{
			try
			{
				if ( mBatchQueryFlag )
				{
					FlushQuery();
					Log("Warning: Flushed old batch queries!");
				}
				// FlushQuery ends this transaction with END, which SQLite treats as COMMIT.
				mDBCore.execSQL("BEGIN;");
				mBatchQueryFlag	= true;
				Log("Batch query start!");
				return true;
			}
			catch (Exception e)
			{
				Log("Exception from BeginQuery: " + e.getMessage());
			}
		}
		return false;
	}

	// execute single query anytime
	public boolean Query(String queryString)
	{
		// Runs one statement through execSQL, which takes statements that return no rows; here
		// that means CREATE, INSERT, UPDATE and DELETE. Errors are caught, logged and reported as
		// false. On failure Query does nothing to an open transaction, so earlier statements in
		// the batch still commit at FlushQuery.
		if ( mDBCore != null )
		{
			try
			{
				mDBCore.execSQL(queryString);
				if ( mBatchQueryFlag )
				{
					// Only statements that executed without throwing are counted.
					mBatchQueryCount++;
					Log("Batch query added: " + queryString);
				}
				else
				{
					Log("Single query succeeded: " + queryString);
				}
				return true;
			}
			catch (Exception e)
			{
				Log("Query failed: " + queryString);
				Log("Fail message from SQLite: " + e.getMessage());
			}
		}
		return false;
	}

	// execute batch query, need to call BeginQuery() before Query() and FlushQuery() after Query()
	public boolean FlushQuery()
	{
		if ( mDBCore != null )
		{
			try
			{
				// With no batch open, FlushQuery only logs a warning and still returns true.
				if ( mBatchQueryFlag != true )
				{
					Log("Warning: Batch query sign does not match!");
				}
				else
				{
					// If END throws, the flag stays set and false is returned, so the next
					// BeginQuery tries to flush again before it starts.
					mDBCore.execSQL("END;");
					mBatchQueryFlag	= false;
					Log("Batch query has been executed: " + mBatchQueryCount);
					mBatchQueryCount= 0;
				}
				return true;
			}
			catch (Exception e)
			{
				Log("Exception from FlushQuery: " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * IF NOT EXISTS lets Initialize run on every start without touching existing tables or rows.
	 * SQLite generates CategoryID, which is why the INSERTs below pass null for it.
	 */
	private String GetCategoryTableScript()
	{
		// Schema:
		// CategoryID INTEGER PK AI, CategoryTitle TEXT, AddedTime LONG
		return	"CREATE TABLE IF NOT EXISTS "		+ CATEGORY_LIST +
				"(" +
				COL_CATEGORYID						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_CATEGORYTITLE					+ " TEXT, " +
				COL_CATEGORYADDEDTIME				+ " LONG"	+
				")";
	}

	/**
	 * This script fixes the column order that the positional INSERTs in AddItemToCategory and
	 * AddItemToFavorite depend on. RemoveCategory deletes only rows of CATEGORY_LIST, so item rows
	 * carrying the removed id stay in this table.
	 */
	private String GetCategorizedTableScript()
	{
		// Schema:
		// MusicID INT, AlbumID INT, Album TEXT, Artist TEXT, ArtistID INT, Composer TEXT,
		// FilePath TEXT, DateAdded TEXT, DateModified TEXT, DisplayName TEXT, Duration INT, IsRingtone INT, MimeType TEXT,
		// FileSize INT, Title TEXT, Track TEXT, PublishDate INT, ImagePath TEXT, CategoryID INT
		return	"CREATE TABLE IF NOT EXISTS " + CATEGORIZED_LIST +
				"(" +
				COL_MUSICID						+ " INT, "	+
				COL_ALBUMID						+ " INT, "	+
				COL_ALBUM						+ " TEXT, "	+
				COL_ARTIST						+ " TEXT, "	+
				COL_ARTISTID					+ " INT, "	+
				COL_COMPOSER					+ " TEXT, "	+
				COL_FILEPATH					+ " TEXT, "	+
				COL_DATEADDED					+ " TEXT, "	+
				COL_DATEMODIFIED				+ " TEXT, "	+
				COL_DISPLAYNAME					+ " TEXT, "	+
				COL_DURATION					+ " INT, "	+
				COL_ISRINGTONE					+ " INT, "	+
				COL_MIMETYPE					+ " TEXT, "	+
				COL_FILESIZE					+ " INT, "	+
				COL_TITLE						+ " TEXT, "	+
				COL_TRACK						+ " TEXT, "	+
				COL_PUBLISHDATE					+ " INT, "	+
				COL_IMAGEPATH					+ " TEXT, "	+
				COL_CATEGORYID					+ " INT" +
				", FOREIGN KEY("	+ COL_CATEGORYID + ") REFERENCES " + CATEGORY_LIST + "(" + COL_CATEGORYID + ") ON UPDATE CASCADE" +
				")";
	}

	/**
	 * The table has no key. SetFolderList deletes every row before inserting, so after a save from
	 * Load each folder appears once.
	 */
	private String GetFolderTableScript()
	{
		// Schema:
		// FolderPath TEXT, IsChosenPath INT
		return	"CREATE TABLE IF NOT EXISTS "		+ FOLDER_LIST +
				"(" +
				COL_FOLDERPATH						+ " TEXT, "	+
				COL_ISCHOSENPATH					+ " INT"	+
				")";
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal: it's becomes
	 * it''s. null passes through so that DBParam can turn it into SQL NULL.
	 */
	private String DBString(String string)
	{
		if ( string == null )
			return null;

		return string.replace("'", "''");
	}

	/**
	 * Quotes an already escaped value, or yields the bare word null. Chained with DBString, the
	 * title it's becomes 'it''s'. In a WHERE clause, Column=null is never true in SQL, so a null
	 * search value matches no rows.
	 */
	private String DBParam(String param)
	{
		return	param == null ? "null" : ("'" + param + "'");
	}

	/**
	 * Must run once after GetMusicDB and before any category, favorite or Load call. Table
	 * creation and the favorite insert share one transaction. The lookup inside AddDefaultFavorite
	 * runs on the same connection, so it sees the tables created earlier in that transaction.
	 */
	public void Initialize()
	{
		BeginQuery();

		Query(GetCategoryTableScript());
		Query(GetCategorizedTableScript());
		Query(GetFolderTableScript());

		AddDefaultFavorite();

		FlushQuery();

		// Loads the full category cache, which AddDefaultFavorite fills only when it inserts the
		// favorite row.
		GetCategoryList();
		// Runs after the cache reload because it finds the favorite id through GetCategoryID. It
		// also creates mFavoriteTruthTable, which Load, IsFavorite and the favorite add and remove
		// methods dereference.
		GetFavoriteList();

		// Set last, from the reloaded cache. Rows inserted through AddItemToFavorite before this
		// point would carry -1.
		DEFAULT_FAVORITE_ID	= GetCategoryID(DEFAULT_FAVORITE);
	}

	/**
	 * First removes the track from every category, matching on its file path, then deletes the
	 * MediaStore entry by _ID. Returns the number of MediaStore rows deleted, which is 0 when the
	 * entry is already gone. GetItemsOfCategory(String) and GetFavoriteList call this for tracks
	 * whose files no longer exist.
	 */
	public int DeleteItem(MusicItem delItem)
	{
		ContentResolver cr		= mContext.getContentResolver();

		RemoveItemFromAllCategory(delItem);

		return cr.delete(Media.EXTERNAL_CONTENT_URI, Media._ID + "=" + delItem.mId, null);
	}

	/**
	 * Result codes, shared in scheme with the other category writers: 0 inserted, -1 the title
	 * already exists, -1000 the INSERT failed, -100 no database. The added time is 0, so ordering
	 * by AddedTime places this row before categories from AddCategory, which store the current
	 * time in milliseconds.
	 */
	private int AddDefaultFavorite()
	{
		int						retValue		= 0;
		// A null result means no row has this title, so the title is free. With no database the
		// lookup returns the cache instead, but that branch ends at -100 regardless.
		ArrayList<MusicCategory>checkCategory	= GetCategoryList(DEFAULT_FAVORITE);

		if ( mDBCore != null )
		{
			if ( checkCategory == null )
			{
				if ( Query("INSERT INTO " + CATEGORY_LIST + " VALUES(" +
						"null" + ", " +
						DBParam(DBString(DEFAULT_FAVORITE)) + ", " +
						"0" +
						")") == true )
				{
					// The INSERT went through Query, so while Initialize's batch is open this
					// reload sees the uncommitted row on the same connection.
					mCategoryList	= GetCategoryList();
					retValue	= 0;
				}
				else
				{
					retValue	= -1000;
				}
			}
			else
			{
				retValue	= -1;
			}
		}
		else
		{
			retValue	= -100;
		}
		return retValue;
	}

	/**
	 * Uses the same result codes as AddDefaultFavorite. Titles are compared exactly, so Rock and
	 * rock are two categories.
	 */
	public int AddCategory(String newCategory)
	{
		int						retValue	= 0;
		ArrayList<MusicCategory>checkCategory = GetCategoryList(newCategory);

		if ( mDBCore != null )
		{
			if ( checkCategory == null )
			{
				// The millisecond time is cast to double before concatenation, so Java writes it
				// in E notation, such as 1.5E12. SQLite parses that back to the same number, which
				// GetCategoryList reads with getLong.
				if ( Query("INSERT INTO " + CATEGORY_LIST + " VALUES(" +
						"null" + ", " +
						DBParam(DBString(newCategory)) + ", " +
						(double)(new Date().getTime()) +
						")") == true )
				{
					mCategoryList	= GetCategoryList();
					retValue	= 0;
				}
				else
				{
					retValue	= -1000;
				}
			}
			else
			{
				retValue	= -1;
			}
		}
		else
		{
			retValue		= -100;
		}
		return retValue;
	}

	/**
	 * Renames by title without checking that oldCategory exists: an UPDATE that matches nothing
	 * still succeeds and returns 0. Null arguments or identical names give -100, the same code
	 * used for a missing database, and a new title that is already taken gives -1. RenameCategory
	 * adds the existence check.
	 */
	public int ModifyCategory(String oldCategory, String newCategory)
	{
		int						retValue	= 0;

		if ( oldCategory == null || newCategory == null )
		{
			retValue = -100;
			return retValue;
		}
		else
		{
			if ( oldCategory.compareTo(newCategory) == 0 )
			{
				retValue = -100;
				return retValue;
			}
		}

		ArrayList<MusicCategory>checkCategory	= GetCategoryList(newCategory);
		if ( mDBCore != null )
		{
			if ( checkCategory == null )
			{
				if ( Query("UPDATE  " + CATEGORY_LIST + " SET " + COL_CATEGORYTITLE + "=" + DBParam(DBString(newCategory)) +
						" WHERE " + COL_CATEGORYTITLE + "=" + DBParam(DBString(oldCategory))) == true )
				{
					// Reloads so that GetCategoryID sees the new title. A rename leaves ids
					// unchanged, so item rows keep pointing at the same category.
					mCategoryList	= GetCategoryList();
					retValue	= 0;
				}
				else
				{
					retValue	= -1000;
				}
			}
			else
			{
				retValue	= -1;
			}
		}
		else
		{
			retValue		= -100;
		}
		return retValue;
	}

	/**
	 * Deletes the category row by title and reloads the cache. When the last category is removed,
	 * GetCategoryList(null) finds no rows and leaves the old cache in place. No result is
	 * returned, so callers cannot tell a failed delete from a successful one.
	 */
	public void RemoveCategory(String category)
	{
		if ( mDBCore != null )
		{
			String queryString	= null;
			if ( category != null )
			{
				queryString	= "DELETE FROM " + CATEGORY_LIST + " WHERE " + COL_CATEGORYTITLE + "=" + DBParam(DBString(category));
			}
			if ( Query(queryString) == true )
			{
				GetCategoryList();
			}
		}
	}

	/**
	 * Reads only mCategoryList, so it reflects the last reload and needs Initialize to have filled
	 * the cache. The match is exact and case-sensitive; a null, empty or unknown title gives -1.
	 */
	public int GetCategoryID(String category)
	{
		if ( category == null || category.length() == 0 )
			return -1;

		Iterator<MusicCategory>iter = mCategoryList.iterator();
		MusicCategory holdItem;
		while ( iter.hasNext() )
		{
			holdItem	= iter.next();
			if ( category.compareTo(holdItem.mCategoryTitle) == 0 )
			{
				return holdItem.mCategoryId;
			}
		}
		return -1;
	}

	/**
	 * Unlike ModifyCategory, this also requires the old title to exist. Only a successful update
	 * reloads the category cache.
	 */
	public int RenameCategory(String oldCategory, String newCategory)
	{
		// Uses the same result codes as AddCategory.
		int						retValue	= 0;

		if ( mDBCore != null )
		{
			// Both lookups go to the database directly, so they see rows that the cache may not
			// yet hold.
			ArrayList<MusicCategory>checkOld	= GetCategoryList(oldCategory);
			ArrayList<MusicCategory>checkNew	= GetCategoryList(newCategory);
			// Proceeds only when the old title exists and the new one is free. Renaming a title to
			// itself fails here with -1, because the new title then counts as already taken.
			if ( checkOld != null && checkNew == null )
			{
				if ( Query("UPDATE " + CATEGORY_LIST + " SET " + COL_CATEGORYTITLE + "=" + DBParam(DBString(newCategory)) +
						" WHERE " + COL_CATEGORYTITLE + "=" + DBParam(DBString(oldCategory))) == true )
				{
					GetCategoryList();
					retValue	= 0;
				}
				else
				{
					retValue	= -1000;
				}
			}
			else
			{
				// Both problems can be logged for one call, and either one returns -1.
				if ( checkOld == null )
					Log("Category ''" + oldCategory + "'' does not exist!");
				if ( checkNew != null )
					Log("Category ''" + newCategory + "'' already exists!");
				retValue	= -1;
			}
		}
		else
		{
			retValue		= -100;
		}
		return retValue;
	}

	/**
	 * Always queries the database, not the cache. A non-empty unfiltered result replaces
	 * mCategoryList; a lookup by title returns the matching rows and leaves the cache alone. An
	 * empty result returns null and leaves the cache alone. With no database open, the current
	 * cache is returned.
	 */
	private ArrayList<MusicCategory> GetCategoryList(String searchCategory)
	{
		if (mDBCore != null )
		{
			Cursor cursor	= null;
			if ( searchCategory == null )
			{
				// Rows come back ordered by AddedTime. The favorite category, stored with time 0,
				// comes first, and user categories follow in the order they were added.
				cursor	= mDBCore.query(CATEGORY_LIST, CATEGORY_LIST_COLS, null, null, null, null, COL_CATEGORYADDEDTIME);
			}
			else
			{
				// The title goes through the same quoting as the INSERTs, so a title containing
				// quotes matches its stored text.
				cursor	= mDBCore.query(CATEGORY_LIST, CATEGORY_LIST_COLS, COL_CATEGORYTITLE + "=" + DBParam(DBString(searchCategory)), null, null, null, COL_CATEGORYADDEDTIME);
			}
			if ( cursor.moveToFirst() == false )
			{
				cursor.close();
				return null;
			}

			int nIdColumn					= cursor.getColumnIndex(COL_CATEGORYID);
			int nTitleColumn				= cursor.getColumnIndex(COL_CATEGORYTITLE);
			int nTimeColumn					= cursor.getColumnIndex(COL_CATEGORYADDEDTIME);

			ArrayList<MusicCategory>categoryList	= new ArrayList<MusicCategory>(cursor.getCount());
			do
			{
				int		id					= cursor.getInt(nIdColumn);
				String	title				= cursor.getString(nTitleColumn);
				long	addedTime			= cursor.getLong(nTimeColumn);

				categoryList.add(new MusicCategory(id, title, addedTime));
			} while ( cursor.moveToNext() );

			if ( searchCategory == null )
				mCategoryList = categoryList;

			cursor.close();
			return categoryList;
		}
		return mCategoryList;
	}

	/**
	 * Public form of the unfiltered lookup. Besides returning the list, it refreshes the cache
	 * that GetCategoryID reads.
	 */
	public ArrayList<MusicCategory> GetCategoryList()
	{
		return	GetCategoryList(null);
	}

	/**
	 * Asks the database directly whether a row with this category id and MediaStore id exists;
	 * only the row count is used. It reads mDBCore without a null test, so it needs an open
	 * database.
	 */
	public boolean IsExistsInCategory(MusicItem item, int categoryID)
	{
		boolean		isExists= false;

		Cursor cursor	= mDBCore.query(CATEGORIZED_LIST, CATEGORIZED_LIST_COLS, COL_CATEGORYID + "=" + categoryID + " AND " + COL_MUSICID + "=" + item.mId, null, null, null, COL_TITLE);
		if ( cursor.getCount() > 0 )	isExists = true;		

		cursor.close();

		return isExists;
	}

	/**
	 * Looks up the favorite id by title through the cache on each call rather than using
	 * DEFAULT_FAVORITE_ID. After Initialize both values come from the same cache.
	 */
	public boolean IsExistsInFavorite(MusicItem item)
	{
		int			favoriteID	= GetCategoryID(DEFAULT_FAVORITE);
		boolean		isExists	= false;

		Cursor cursor	= mDBCore.query(CATEGORIZED_LIST, CATEGORIZED_LIST_COLS,
										COL_CATEGORYID + "=" + favoriteID + " AND " +
										COL_MUSICID + "=" + item.mId, null, null, null, COL_TITLE);

		if ( cursor.getCount() > 0 )	isExists	= true;

		cursor.close();

		return isExists;
	}

	/**
	 * Skips the insert when the track, by MediaStore id, is already in the category. Values are
	 * positional and follow the create script: numeric fields are written bare, text fields
	 * quoted, mYear goes into PublishDate and mThumbsPath into ImagePath. Adding to the favorite
	 * category this way does not update mFavoriteTruthTable.
	 */
	public void AddItemToCategory(MusicItem newItem, MusicCategory newCategory)
	{
		if ( IsExistsInCategory(newItem, newCategory.mCategoryId) == false )
		{
			String insertQuery = "INSERT INTO " + CATEGORIZED_LIST + " VALUES(" +
						newItem.mId + "," +
						newItem.mAlbumId + "," +
						DBParam(DBString(newItem.mAlbumTitle)) + "," +
						DBParam(DBString(newItem.mArtist)) + "," +
						newItem.mArtistId + "," +
						DBParam(DBString(newItem.mComposer)) + "," +
						DBParam(DBString(newItem.mFilePath)) + "," +
						DBParam(DBString(newItem.mDateAdded)) + "," +
						DBParam(DBString(newItem.mDateModified)) + "," +
						DBParam(DBString(newItem.mDisplayName)) + "," +
						newItem.mDuration + "," +
						newItem.mIsRingtone + "," +
						DBParam(DBString(newItem.mMimeType)) + "," +
						newItem.mSize + "," +
						DBParam(DBString(newItem.mTitle)) + "," +
						DBParam(DBString(newItem.mTrack)) + "," +
						newItem.mYear + "," +
						DBParam(DBString(newItem.mThumbsPath)) + "," +
						newCategory.mCategoryId + ")";
			Query(insertQuery);
		}
		else
		{
			Log("Already exists in CATEGORIZED_LIST: " + newItem.mTitle);
		}
	}

	/**
	 * Resolves the title through the cache first; an unknown title is logged and the method
	 * returns without touching the database. The insert matches the MusicCategory overload value
	 * for value, with the looked-up id last.
	 */
	public void AddItemToCategory(MusicItem newItem, String newCategory)
	{
		int categoryID = GetCategoryID(newCategory);
		if ( categoryID < 0 )
		{
			Log("Category ''" + newCategory + "'' does not exist!");
			return;
		}
		if ( IsExistsInCategory(newItem, categoryID) == false )
		{
			String insertQuery = "INSERT INTO " + CATEGORIZED_LIST + " VALUES(" +
							 newItem.mId + "," +
							 newItem.mAlbumId + "," +
							 DBParam(DBString(newItem.mAlbumTitle)) + "," +
							 DBParam(DBString(newItem.mArtist)) + "," +
							 newItem.mArtistId + "," +
							 DBParam(DBString(newItem.mComposer)) + "," +
							 DBParam(DBString(newItem.mFilePath)) + "," +
							 DBParam(DBString(newItem.mDateAdded)) + "," +
							 DBParam(DBString(newItem.mDateModified)) + "," +
							 DBParam(DBString(newItem.mDisplayName)) + "," +
							 newItem.mDuration + "," +
							 newItem.mIsRingtone + "," +
							 DBParam(DBString(newItem.mMimeType)) + "," +
							 newItem.mSize + "," +
							 DBParam(DBString(newItem.mTitle)) + "," +
							 DBParam(DBString(newItem.mTrack)) + "," +
							 newItem.mYear + "," +
							 DBParam(DBString(newItem.mThumbsPath)) + "," +
							 categoryID + ")";
			Query(insertQuery);
		}
		else
		{
			Log("Already exists in CATEGORIZED_LIST: " + newItem.mTitle);
		}
	}

	/**
	 * Inserts under DEFAULT_FAVORITE_ID, so it depends on Initialize having set that field. On
	 * success the path is marked in mFavoriteTruthTable, so IsFavorite and the next Load see it at
	 * once. mFavoriteList is left as is until GetFavoriteList rebuilds it.
	 */
	public void AddItemToFavorite(MusicItem newItem)
	{
		if ( IsExistsInFavorite(newItem) == false )
		{
			String insertQuery = "INSERT INTO " + CATEGORIZED_LIST + " VALUES(" +
							 newItem.mId + "," +
							 newItem.mAlbumId + "," +
							 DBParam(DBString(newItem.mAlbumTitle)) + "," +
							 DBParam(DBString(newItem.mArtist)) + "," +
							 newItem.mArtistId + "," +
							 DBParam(DBString(newItem.mComposer)) + "," +
							 DBParam(DBString(newItem.mFilePath)) + "," +
							 DBParam(DBString(newItem.mDateAdded)) + "," +
							 DBParam(DBString(newItem.mDateModified)) + "," +
							 DBParam(DBString(newItem.mDisplayName)) + "," +
							 newItem.mDuration + "," +
							 newItem.mIsRingtone + "," +
							 DBParam(DBString(newItem.mMimeType)) + "," +
							 newItem.mSize + "," +
							 DBParam(DBString(newItem.mTitle)) + "," +
							 DBParam(DBString(newItem.mTrack)) + "," +
							 newItem.mYear + "," +
							 DBParam(DBString(newItem.mThumbsPath)) + "," +
							 DEFAULT_FAVORITE_ID + ")";
			if ( Query(insertQuery) == true )
			{
				mFavoriteTruthTable.put(newItem.mFilePath, true);
			}
		}
		else
		{
			Log("Already exists in CATEGORIZED_LIST: " + newItem.mTitle);
		}
	}

	/**
	 * Matches on file path and category id, so every row of the track in that category is removed,
	 * duplicates included. No cache is touched, even for the favorite category.
	 */
	public void RemoveItemFromCategory(MusicItem delItem, MusicCategory delCategory)
	{
		if ( mDBCore == null || delItem == null || delCategory == null )
			return;

		String delClause = "DELETE FROM " + CATEGORIZED_LIST + " WHERE " +
				COL_FILEPATH + "=" + DBParam(DBString(delItem.mFilePath)) + " AND " +
				COL_CATEGORYID + "=" + delCategory.mCategoryId;
		Query(delClause);
	}

	/**
	 * Deletes every row for the path, favorites included, but leaves mFavoriteTruthTable as it
	 * was. IsFavorite can therefore still report true until GetFavoriteList rebuilds the table.
	 */
	public void RemoveItemFromAllCategory(MusicItem delItem)
	{
		if ( mDBCore == null || delItem == null )
			return;

		String delClause = "DELETE FROM " + CATEGORIZED_LIST + " WHERE " +
				COL_FILEPATH + "=" + DBParam(DBString(delItem.mFilePath));
		Query(delClause);
	}

	/**
	 * Storing null keeps the key but makes get return null, which every favorite check reads as
	 * not favorite. The table changes whenever the DELETE ran without error, even if it removed no
	 * rows.
	 */
	public void RemoveItemFromFavorite(MusicItem delItem)
	{
		if ( mDBCore == null || delItem == null )
			return;

		String delClause = "DELETE FROM " + CATEGORIZED_LIST + " WHERE " +
				COL_FILEPATH + "=" + DBParam(DBString(delItem.mFilePath)) + " AND " +
				COL_CATEGORYID + "=" + DEFAULT_FAVORITE_ID;
		if ( Query(delClause) == true )
		{
			mFavoriteTruthTable.put(delItem.mFilePath, null);
		}
	}

	/**
	 * Reads the category's rows ordered by title and returns null when the category has none.
	 * Unlike the String overload, it returns rows whose files are gone unchanged and deletes
	 * nothing.
	 */
	public ArrayList<MusicItem> GetItemsOfCategory(MusicCategory selectedCategory)
	{
		if ( mDBCore == null )
			return null;

		ArrayList<MusicItem> items	= null;

		// The distinct query collapses rows that are identical in every projected column.
		Cursor cursor	= mDBCore.query(true, CATEGORIZED_LIST, CATEGORIZED_LIST_COLS,
									COL_CATEGORYID + "=" + selectedCategory.mCategoryId, null, null, null, COL_TITLE, null);
		if ( cursor.moveToFirst() == false )
		{
			cursor.close();
			return null;
		}

		int nMusicIdColumn		= cursor.getColumnIndex(COL_MUSICID);
		int nAlbumIdColumn		= cursor.getColumnIndex(COL_ALBUMID);
		int nAlbumColumn		= cursor.getColumnIndex(COL_ALBUM);
		int nArtistColumn		= cursor.getColumnIndex(COL_ARTIST);
		int nArtistIdColumn		= cursor.getColumnIndex(COL_ARTISTID);
		int nComposerColumn		= cursor.getColumnIndex(COL_COMPOSER);
		int nFilePathColumn		= cursor.getColumnIndex(COL_FILEPATH);
		int nDateAddedColumn	= cursor.getColumnIndex(COL_DATEADDED);
		int nDateModifiedColumn	= cursor.getColumnIndex(COL_DATEMODIFIED);
		int nDisplayNameColumn	= cursor.getColumnIndex(COL_DISPLAYNAME);
		int nDurationColumn		= cursor.getColumnIndex(COL_DURATION);
		int nIsRingtoneColumn	= cursor.getColumnIndex(COL_ISRINGTONE);
		int nMimeTypeColumn		= cursor.getColumnIndex(COL_MIMETYPE);
		int nFileSizeColumn		= cursor.getColumnIndex(COL_FILESIZE);
		int nTitleColumn		= cursor.getColumnIndex(COL_TITLE);
		int nTrackColumn		= cursor.getColumnIndex(COL_TRACK);
		int nPublishDateColumn	= cursor.getColumnIndex(COL_PUBLISHDATE);
		int nImagePathColumn	= cursor.getColumnIndex(COL_IMAGEPATH);

		items					= new ArrayList<MusicItem>(cursor.getCount());
		do
		{
			int		nMusicId		= cursor.getInt(nMusicIdColumn);
			int		nAlbumId		= cursor.getInt(nAlbumIdColumn);
			String	szAlbum			= cursor.getString(nAlbumColumn);
			String	szArtist		= cursor.getString(nArtistColumn);
			int		nArtistId		= cursor.getInt(nArtistIdColumn);
			String	szComposer		= cursor.getString(nComposerColumn);
			String	szFilePath		= cursor.getString(nFilePathColumn);
			String	szDateAdded		= cursor.getString(nDateAddedColumn);
			String	szDateModified	= cursor.getString(nDateModifiedColumn);
			String	szDisplayName	= cursor.getString(nDisplayNameColumn);
			int		nDuration		= cursor.getInt(nDurationColumn);
			int		nIsRingtone		= cursor.getInt(nIsRingtoneColumn);
			String	szMimeType		= cursor.getString(nMimeTypeColumn);
			int		nFileSize		= cursor.getInt(nFileSizeColumn);
			String	szTitle			= cursor.getString(nTitleColumn);
			String	szTrack			= cursor.getString(nTrackColumn);
			int		nPublishDate	= cursor.getInt(nPublishDateColumn);
			String	szImagePath		= cursor.getString(nImagePathColumn);
			
			// The last constructor argument is 0 for every item read here, whereas Load passes its
			// favorite flag in that position.
			items.add(new MusicItem(nMusicId, szAlbum, nAlbumId, szArtist, nArtistId, szComposer, szFilePath, szDateAdded, szDateModified,
					szDisplayName, nDuration, nIsRingtone, szMimeType, nFileSize, szTitle, szTrack, nPublishDate, szImagePath, 0));
		} while ( cursor.moveToNext() );

		cursor.close();

		return items;
	}

	/**
	 * Same read as the MusicCategory overload, but the id comes from the cache by title. An
	 * unknown title yields -1, which normally matches no rows and so returns null. Each row is
	 * also checked on disk.
	 */
	public ArrayList<MusicItem> GetItemsOfCategory(String selectedCategory)
	{
		if ( mDBCore == null )
			return null;

		ArrayList<MusicItem> items	= null;

		Cursor cursor	= mDBCore.query(true, CATEGORIZED_LIST, CATEGORIZED_LIST_COLS,
									COL_CATEGORYID + "=" + GetCategoryID(selectedCategory), null, null, null, COL_TITLE, null);
		if ( cursor.moveToFirst() == false )
		{
			cursor.close();
			return null;
		}

		int nMusicIdColumn		= cursor.getColumnIndex(COL_MUSICID);
		int nAlbumIdColumn		= cursor.getColumnIndex(COL_ALBUMID);
		int nAlbumColumn		= cursor.getColumnIndex(COL_ALBUM);
		int nArtistColumn		= cursor.getColumnIndex(COL_ARTIST);
		int nArtistIdColumn		= cursor.getColumnIndex(COL_ARTISTID);
		int nComposerColumn		= cursor.getColumnIndex(COL_COMPOSER);
		int nFilePathColumn		= cursor.getColumnIndex(COL_FILEPATH);
		int nDateAddedColumn	= cursor.getColumnIndex(COL_DATEADDED);
		int nDateModifiedColumn	= cursor.getColumnIndex(COL_DATEMODIFIED);
		int nDisplayNameColumn	= cursor.getColumnIndex(COL_DISPLAYNAME);
		int nDurationColumn		= cursor.getColumnIndex(COL_DURATION);
		int nIsRingtoneColumn	= cursor.getColumnIndex(COL_ISRINGTONE);
		int nMimeTypeColumn		= cursor.getColumnIndex(COL_MIMETYPE);
		int nFileSizeColumn		= cursor.getColumnIndex(COL_FILESIZE);
		int nTitleColumn		= cursor.getColumnIndex(COL_TITLE);
		int nTrackColumn		= cursor.getColumnIndex(COL_TRACK);
		int nPublishDateColumn	= cursor.getColumnIndex(COL_PUBLISHDATE);
		int nImagePathColumn	= cursor.getColumnIndex(COL_IMAGEPATH);

		items					= new ArrayList<MusicItem>(cursor.getCount());
		do
		{
			int		nMusicId		= cursor.getInt(nMusicIdColumn);
			int		nAlbumId		= cursor.getInt(nAlbumIdColumn);
			String	szAlbum			= cursor.getString(nAlbumColumn);
			String	szArtist		= cursor.getString(nArtistColumn);
			int		nArtistId		= cursor.getInt(nArtistIdColumn);
			String	szComposer		= cursor.getString(nComposerColumn);
			String	szFilePath		= cursor.getString(nFilePathColumn);
			String	szDateAdded		= cursor.getString(nDateAddedColumn);
			String	szDateModified	= cursor.getString(nDateModifiedColumn);
			String	szDisplayName	= cursor.getString(nDisplayNameColumn);
			int		nDuration		= cursor.getInt(nDurationColumn);
			int		nIsRingtone		= cursor.getInt(nIsRingtoneColumn);
			String	szMimeType		= cursor.getString(nMimeTypeColumn);
			int		nFileSize		= cursor.getInt(nFileSizeColumn);
			String	szTitle			= cursor.getString(nTitleColumn);
			String	szTrack			= cursor.getString(nTrackColumn);
			int		nPublishDate	= cursor.getInt(nPublishDateColumn);
			String	szImagePath		= cursor.getString(nImagePathColumn);

			MusicItem newItem = new MusicItem(nMusicId, szAlbum, nAlbumId, szArtist, nArtistId, szComposer, szFilePath, szDateAdded, szDateModified,
					szDisplayName, nDuration, nIsRingtone, szMimeType, nFileSize, szTitle, szTrack, nPublishDate, szImagePath, 0);
			// A row whose file no longer exists is not returned. DeleteItem then removes that
			// track from every category and from MediaStore while this cursor is still being read.
			if ( IOUtility.IsFileExist(szFilePath) == true )
				items.add(newItem);
			else DeleteItem(newItem);
		} while ( cursor.moveToNext() );

		cursor.close();

		return items;
	}

	/**
	 * Rebuilds mFavoriteTruthTable and mFavoriteList from the favorite category. The truth table
	 * is emptied before the query, so when the category is empty the table stays empty, null is
	 * returned and mFavoriteList keeps its previous contents. With no database, the method returns
	 * the old list and leaves the truth table untouched.
	 */
	public ArrayList<MusicItem> GetFavoriteList()
	{
		if ( mDBCore == null )											return mFavoriteList;

		if ( mFavoriteTruthTable != null )
		{
			mFavoriteTruthTable.clear();						mFavoriteTruthTable = null;
		}
		mFavoriteTruthTable	= new HashMap<String, Boolean>();

		Cursor					cursor	= mDBCore.query(true, CATEGORIZED_LIST, CATEGORIZED_LIST_COLS,
									COL_CATEGORYID + "=" + GetCategoryID(DEFAULT_FAVORITE), null, null, null, COL_TITLE, null);
		if ( cursor.moveToFirst() == false )
		{
			cursor.close();
			return null;
		}

		int nMusicIdColumn		= cursor.getColumnIndex(COL_MUSICID);
		int nAlbumIdColumn		= cursor.getColumnIndex(COL_ALBUMID);
		int nAlbumColumn		= cursor.getColumnIndex(COL_ALBUM);
		int nArtistColumn		= cursor.getColumnIndex(COL_ARTIST);
		int nArtistIdColumn		= cursor.getColumnIndex(COL_ARTISTID);
		int nComposerColumn		= cursor.getColumnIndex(COL_COMPOSER);
		int nFilePathColumn		= cursor.getColumnIndex(COL_FILEPATH);
		int nDateAddedColumn	= cursor.getColumnIndex(COL_DATEADDED);
		int nDateModifiedColumn	= cursor.getColumnIndex(COL_DATEMODIFIED);
		int nDisplayNameColumn	= cursor.getColumnIndex(COL_DISPLAYNAME);
		int nDurationColumn		= cursor.getColumnIndex(COL_DURATION);
		int nIsRingtoneColumn	= cursor.getColumnIndex(COL_ISRINGTONE);
		int nMimeTypeColumn		= cursor.getColumnIndex(COL_MIMETYPE);
		int nFileSizeColumn		= cursor.getColumnIndex(COL_FILESIZE);
		int nTitleColumn		= cursor.getColumnIndex(COL_TITLE);
		int nTrackColumn		= cursor.getColumnIndex(COL_TRACK);
		int nPublishDateColumn	= cursor.getColumnIndex(COL_PUBLISHDATE);
		int nImagePathColumn	= cursor.getColumnIndex(COL_IMAGEPATH);

		// The list is replaced only once the query has returned rows.
		if ( mFavoriteList != null )
		{
			mFavoriteList.clear();							mFavoriteList = null;
		}
		mFavoriteList		= new ArrayList<MusicItem>(cursor.getCount());
		do
		{
			int		nMusicId		= cursor.getInt(nMusicIdColumn);
			int		nAlbumId		= cursor.getInt(nAlbumIdColumn);
			String	szAlbum			= cursor.getString(nAlbumColumn);
			String	szArtist		= cursor.getString(nArtistColumn);
			int		nArtistId		= cursor.getInt(nArtistIdColumn);
			String	szComposer		= cursor.getString(nComposerColumn);
			String	szFilePath		= cursor.getString(nFilePathColumn);
			String	szDateAdded		= cursor.getString(nDateAddedColumn);
			String	szDateModified	= cursor.getString(nDateModifiedColumn);
			String	szDisplayName	= cursor.getString(nDisplayNameColumn);
			int		nDuration		= cursor.getInt(nDurationColumn);
			int		nIsRingtone		= cursor.getInt(nIsRingtoneColumn);
			String	szMimeType		= cursor.getString(nMimeTypeColumn);
			int		nFileSize		= cursor.getInt(nFileSizeColumn);
			String	szTitle			= cursor.getString(nTitleColumn);
			String	szTrack			= cursor.getString(nTrackColumn);
			int		nPublishDate	= cursor.getInt(nPublishDateColumn);
			String	szImagePath		= cursor.getString(nImagePathColumn);
			
			// The path is marked before the file check. A favorite whose file is missing therefore
			// stays marked for this session, even though DeleteItem removes its rows.
			mFavoriteTruthTable.put(szFilePath, true);
			MusicItem newItem = new MusicItem(nMusicId, szAlbum, nAlbumId, szArtist, nArtistId, szComposer, szFilePath, szDateAdded, szDateModified,
					szDisplayName, nDuration, nIsRingtone, szMimeType, nFileSize, szTitle, szTrack, nPublishDate, szImagePath, 0);
			if ( IOUtility.IsFileExist(szFilePath) == true )
				mFavoriteList.add(newItem);
			else DeleteItem(newItem);
		} while ( cursor.moveToNext() );

		cursor.close();

		return mFavoriteList;
	}

	/**
	 * Replaces FOLDER_LIST with the given list inside one batch: a DELETE of every row, then one
	 * INSERT per folder, committed by FlushQuery. Returns 0 in every case, so failures show only
	 * in the log. BeginQuery first commits any batch that is already open.
	 */
	public int SetFolderList(ArrayList<UserFolder> folderList)
	{
		if ( mDBCore == null )	return 0;

		BeginQuery();

		Query("DELETE FROM " + FOLDER_LIST);

		Iterator<UserFolder>iter			= folderList.iterator();
		String				folderPath;
		int					selectedValue;
		String				query;

		while( iter.hasNext() )
		{
			UserFolder holdItem				= iter.next();
			folderPath						= holdItem.mFolderPath;
			selectedValue					= holdItem.mIsSelected ? 1 : 0;

			query = "INSERT INTO " + FOLDER_LIST + " VALUES(" +
					DBParam(DBString(folderPath)) + "," +
					selectedValue +
					")";
			Query(query);
		}
		FlushQuery();

		return 0;
	}

	/**
	 * Rebuilds mUserFolderTruthTable from FOLDER_LIST and returns the rows ordered by path. The
	 * map is recreated before the database check, so with no database or no rows it is empty but
	 * not null. Load relies on that when it calls get on the map.
	 */
	private ArrayList<UserFolder> GetUserFolderList()
	{
		if ( mUserFolderTruthTable != null )
		{
			mUserFolderTruthTable.clear();										mUserFolderTruthTable = null;
		}
		mUserFolderTruthTable						= new HashMap<String, Boolean>();

		if ( mDBCore == null )													return	null;
		ArrayList<UserFolder> retValue				= null;

		Cursor cursor								= mDBCore.query(FOLDER_LIST, FOLDER_LIST_COLS, null, null, null, null, COL_FOLDERPATH);
		if ( cursor.moveToFirst() == false )
		{
			cursor.close();
			return	null;
		}

		int	nPathColumn								= cursor.getColumnIndex(COL_FOLDERPATH);
		int nIsChosenColumn							= cursor.getColumnIndex(COL_ISCHOSENPATH);

		retValue									= new ArrayList<UserFolder>(cursor.getCount());
		do
		{
			String folderPath						= cursor.getString(nPathColumn);
			// Only the stored value 1 counts as chosen; any other value reads as not chosen.
			boolean isSelected						= ((cursor.getInt(nIsChosenColumn)) == 1) ? true : false;

			UserFolder newFolder					= new UserFolder(folderPath, isSelected);
			mUserFolderTruthTable.put(folderPath, isSelected);
			retValue.add(newFolder);
		} while ( cursor.moveToNext() );

		cursor.close();

		return	retValue;
	}

	/**
	 * Returns the list object kept by the last Load, or null before the first Load; changes made
	 * through it change mAllFolderList.
	 */
	public ArrayList<UserFolder> GetFolders()
	{
		return	mAllFolderList;
	}

	/**
	 * Upgrades by deletion. Every category, categorized item and folder row is lost, and mDBCore
	 * is closed and replaced by a handle to the new empty file. Initialize has to run afterwards
	 * to recreate the tables and the favorite category.
	 */
	public void OnDBUpdate(int oldVersion, int newVersion)
	{
		// The old handle is closed before the file is deleted and reopened under the same name.
		Log("Old version: " + oldVersion + ", New version: " + newVersion);

		if ( mDBCore != null )
			mDBCore.close();
		mContext.deleteDatabase(DB_NAME);

		try
		{
			// If reopening throws, mDBCore still holds the closed handle, and the constructor's
			// following setVersion then fails into its own catch.
			mDBCore			= mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		catch (Exception e)
		{
			Log("Exception from OnDBUpdate: " + e.getMessage());
		}
	}

	/**
	 * Writes SQLite's user_version directly. The constructor compares that value with DB_VERSION
	 * on the next open, so any other nonzero value there makes it wipe the data.
	 */
	public void SetVersion(int version)
	{
		if ( mDBCore != null )
		{
			mDBCore.setVersion(version);
			Log("New DB version: " + mDBCore.getVersion());
		}
	}

	/**
	 * -1 signals that no database is open; a freshly created file reports 0 until setVersion runs.
	 */
	public int GetVersion()
	{
		return mDBCore != null ? mDBCore.getVersion() : -1;
	}

	/**
	 * Counts MediaStore audio rows whose album_id equals the item's. It skips the MP3, file and
	 * folder filters that Load applies, so the number can exceed what Load showed for that album.
	 */
	public int GetSongCountOfAlbum(ArrayList<MusicItem> list, MusicItem item)
	{
		ContentResolver cr			= mContext.getContentResolver();
		// set the selection to get info
		final String selection		= "album_id=" + item.mAlbumId;
		final String[] projection	= { Media._ID };
		Cursor cursor				= cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
		int retVal					= cursor.getCount();
		cursor.close();
		return retVal;
	}

	/**
	 * Same count by artist_id, again over every MediaStore audio row with no MP3, file or folder
	 * filter.
	 */
	public int GetSongCountOfArtist(ArrayList<MusicItem> list, MusicItem item)
	{
		ContentResolver cr			= mContext.getContentResolver();
		// set the selection to get info
		final String selection		= "artist_id=" + item.mArtistId;
		final String[] projection	= { Media._ID };
		Cursor cursor				= cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
		int retVal					= cursor.getCount();
		cursor.close();
		return retVal;
	}

	/**
	 * Scans all MediaStore audio and rebuilds the in-memory tables that the other loaders read. It
	 * streams each accepted track to the listener in title order and saves the folders it found.
	 * It needs Initialize first, because it reads mFavoriteTruthTable. Returns false on a null
	 * context, listener, resolver or cursor, or when MediaStore has no rows.
	 */
	public boolean Load(OnLoadListener listener)
	{
		// Runs first so that the saved folder choices are in mUserFolderTruthTable before any
		// track is classified.
		GetUserFolderList();

		if ( mThumbsTable != null )
		{
			mThumbsTable.clear();									mThumbsTable = null;
		}
		mThumbsTable											= new HashMap<Integer, String>();
		ArrayList<UserFolder> foundFolderList					= new ArrayList<UserFolder>(0);

		if ( mAllFolderList != null )
		{
			mAllFolderList.clear();									mAllFolderList = null;
		}
		// Created before the argument checks, so even an early return leaves an empty, non-null
		// table for LoadAlbum and the other loaders.
		mAllFolderTruthTable									= new HashMap<String, Boolean>();
		
		if ( mContext == null )
		{
			Log("Null context!");
			return false;
		}
		if ( listener == null )
		{
			Log("Null listener!");
			return false;
		}
		ContentResolver cr										= mContext.getContentResolver();
		if ( cr == null )
		{
			Log("Null resolver!");
			return false;
		}

		/********************** SET THUMBNAIL PATH ***********************/

		{
			// Album art paths are gathered in one separate query, so each track gets its image
			// path from a map lookup rather than from a query of its own.
			final String[] projection							= { Albums._ID, Albums.ALBUM_ART };
			int nAlbumId										= 0;
			String thumbsPath									= "";

			Cursor cursor = null;
			try
			{
				cursor											= cr.query(Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
				int nIdColumn									= cursor.getColumnIndex(Albums._ID);
				int nAlbumArtColumn								= cursor.getColumnIndex(Albums.ALBUM_ART);

				if ( cursor.moveToFirst() )
				{
					do
					{
						nAlbumId								= cursor.getInt(nIdColumn);
						thumbsPath								= cursor.getString(nAlbumArtColumn);
						mThumbsTable.put(nAlbumId, thumbsPath);
					} while ( cursor.moveToNext() );
				}
			}
			catch (Exception e)
			{
				// The failure is logged and the scan goes on with whatever thumbs were read.
				// Tracks from albums that were not read then get null image paths.
				Log("Exception from retriving thumbs: " + e.getMessage());
			}
			Log("Total thumbs count: " + mThumbsTable.size());

			if ( cursor != null )
				cursor.close();
		}

		/********************** ADD ALL SATISFIED ITEM ***********************/

		{
			final String[] projection							= { Media._ID,
																	Media.ALBUM,
																	Media.ALBUM_ID,
																	Media.ARTIST,
																	Media.ARTIST_ID,
																	Media.COMPOSER,
																	Media.DATA,
																	Media.DATE_ADDED,
																	Media.DATE_MODIFIED,
																	Media.DISPLAY_NAME,
																	Media.DURATION,
																	Media.IS_RINGTONE,
																	Media.MIME_TYPE,
																	Media.SIZE,
																	Media.TITLE,
																	Media.TRACK,
																	Media.YEAR };
			int nCount											= 0;
			final String selection								= null;
			final String[] selectionArgs						= null;

			// Sorted by title, which is the order in which OnMusicLoad is called.
			Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.TITLE);
			if ( cursor == null )												return	false;

			int nIdColumn										= cursor.getColumnIndex(Media._ID);
			int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
			int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
			int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
			int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
			int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
			int nDataColumn										= cursor.getColumnIndex(Media.DATA);
			int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
			int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
			int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
			int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
			int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
			int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
			int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
			int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

			int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
			int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

			// With no audio rows, the listener still receives OnLoadFinished(0). The folder list
			// is not saved, and the initial-state flag stays set.
			if ( cursor.moveToFirst() == false )
			{
				cursor.close();
				listener.OnLoadFinished(nCount);
				return	false;
			}
			// The total counts every MediaStore row, including rows filtered out below, so
			// loadedCount can end below totalCount. With 120 rows of which 30 are not MP3, the
			// last callback reports 90 of 120.
			int nTotalCount										= cursor.getCount();

			do
			{
				int		nId										= cursor.getInt(nIdColumn);
				String	szAlbum									= cursor.getString(nAlbumColumn);
				int		nAlbumId								= cursor.getInt(nAlbumIdColumn);
				String	szArtist								= cursor.getString(nArtistColumn);
				int		nArtistId								= cursor.getInt(nArtistIdColumn);
				String	szComposer								= cursor.getString(nComposerColumn);
				String	szFilePath								= cursor.getString(nDataColumn);
				String	szDateAdded								= cursor.getString(nDateAddedColumn);
				String	szDateModified							= cursor.getString(nDateModifiedColumn);
				String	szDisplayName							= cursor.getString(nDisplayNameColumn);
				int		nDuration								= cursor.getInt(nDurationColumn);
				int		nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
				String	szMimeType								= cursor.getString(nMimeTypeColumn);
				int		nSize									= cursor.getInt(nSizeColumn);
				String	szTitle									= cursor.getString(nTitleColumn);
				String	szTrack									= cursor.getString(nTrackColumn);
				int		nYear									= cursor.getInt(nYearColumn);
				int		nIsFavorite								= 0;

				// Only MP3 files, as judged by IOUtility.IsMP3File, that exist on disk are
				// considered. Other rows do not add their folder to the saved list.
				if ( IOUtility.IsMP3File(szFilePath) == true && IOUtility.IsFileExist(szFilePath) == true )
				{
					Boolean flagSelected						= false;
					String folderPath							= StringUtility.GetFolderPath(szFilePath);
					// isListedFolder is null until this scan has met the folder; isUserFolder is
					// null when the folder was not in the saved list.
					Boolean isListedFolder						= mAllFolderTruthTable.get(folderPath);
					Boolean isUserFolder						= mUserFolderTruthTable.get(folderPath);
					// On the first scan every folder is selected and saved as chosen, whatever
					// FOLDER_LIST held.
					if ( Global.mIsDBInitialState == true )
					{
						flagSelected							= true;
						// mAllFolderTruthTable also marks a folder as already listed. Each folder
						// enters foundFolderList once, with the choice made for its first track.
						if ( isListedFolder ==  null )
						{
							foundFolderList.add(new UserFolder(folderPath, true));
						}
						mAllFolderTruthTable.put(folderPath, flagSelected);
					}
					else
					{
						// After the first scan, a folder is selected unless it was saved as not
						// chosen. Example: with /music/a saved chosen, /music/b saved not chosen
						// and /music/c unsaved, a and c are selected and b is skipped.
						if ( isUserFolder == null || isUserFolder == true )
							flagSelected = true;
						if ( isListedFolder == null )
						{
							foundFolderList.add(new UserFolder(folderPath, flagSelected));
						}
						mAllFolderTruthTable.put(folderPath, flagSelected);
					}
					if ( flagSelected == true )
					{
						// Favorites are matched by file path against the table that
						// GetFavoriteList built.
						if ( mFavoriteTruthTable.get(szFilePath) != null )	nIsFavorite			= 1;

						// Ringtones are skipped and not counted, although their folder was still
						// recorded above.
						if ( nIsRingtone == 0 )
						{
							nCount++;
							if ( listener != null )
							{
								listener.OnMusicLoad(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
									szComposer, szFilePath, szDateAdded, szDateModified,
									szDisplayName, nDuration, nIsRingtone, szMimeType,
									nSize, szTitle, szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite), nTotalCount, nCount);
							}
						}
					}
				}
			} while ( cursor.moveToNext() );

			cursor.close();

			// FOLDER_LIST is rewritten with only the folders met in this scan. A folder saved as
			// not chosen whose MP3 files are gone drops out. When files appear there again it has
			// no saved entry, so it comes back selected.
			SetFolderList(foundFolderList);

			// The same list object that was just saved is kept, and GetFolders returns it.
			mAllFolderList			= foundFolderList;

			// Reached only after the whole scan, so the final count equals the last loadedCount
			// passed to OnMusicLoad.
			listener.OnLoadFinished(nCount);

			// Cleared only after a scan that found rows, so the first-run rule applies until such
			// a scan completes.
			Global.mIsDBInitialState = false;
		}
		return true;
    }

    /**
     * Emits one item per album name: the first MP3 row met under that name, in album order. It
     * reads mAllFolderTruthTable and mThumbsTable as Load left them, so Load must have run first.
     * The favorite flag passed is 0 for every item here.
     */
    public boolean LoadAlbum(OnLoadListener listener)
    {
        if ( mContext == null )
        {
            Log("Null context!");
            return false;
        }
        if ( listener == null )
        {
            Log("Null listener!");
            return false;
        }
        ContentResolver cr										= mContext.getContentResolver();
        if ( cr == null )
        {
            Log("Null resolver!");
            return false;
        }

        /********************** ADD ALL SATISFIED ITEM ***********************/

        {
            final String[] projection							= { Media._ID,
                    Media.ALBUM,
                    Media.ALBUM_ID,
                    Media.ARTIST,
                    Media.ARTIST_ID,
                    Media.COMPOSER,
                    Media.DATA,
                    Media.DATE_ADDED,
                    Media.DATE_MODIFIED,
                    Media.DISPLAY_NAME,
                    Media.DURATION,
                    Media.IS_RINGTONE,
                    Media.MIME_TYPE,
                    Media.SIZE,
                    Media.TITLE,
                    Media.TRACK,
                    Media.YEAR };
            int nCount											= 0;
            final String selection								= null;
            final String[] selectionArgs						= null;

            // Ordering by album puts the rows of one album next to each other, which the lastAlbum
            // comparison below needs. Albums are grouped by name alone, so two albums with the
            // same name by different artists give one item.
            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.ALBUM);

            int nIdColumn										= cursor.getColumnIndex(Media._ID);
            int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
            int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
            int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
            int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
            int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
            int nDataColumn										= cursor.getColumnIndex(Media.DATA);
            int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
            int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
            int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
            int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
            int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
            int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
            int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
            int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

            int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
            int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

            // An empty result returns false without calling OnLoadFinished, unlike Load.
            if ( cursor.moveToFirst() == false )
            {
                cursor.close();
                return	false;
            }
            int nTotalCount										= cursor.getCount();

            int		nId											= 0;
            String	szAlbum										= "";
            int		nAlbumId									= 0;
            String	szArtist									= "";
            int		nArtistId									= 0;
            String	szComposer									= "";
            String	szFilePath									= "";
            String	szDateAdded									= "";
            String	szDateModified								= "";
            String	szDisplayName								= "";
            int		nDuration									= 0;
            int		nIsRingtone									= 0;
            String	szMimeType									= "";
            int		nSize										= 0;
            String	szTitle										= "";
            String	szTrack										= "";
            int		nYear										= 0;
            int		nIsFavorite									= 0;
            // Starts empty so that the first album name read differs from it.
            String	lastAlbum									= "";

            do
            {
                nId										= cursor.getInt(nIdColumn);
                szAlbum									= cursor.getString(nAlbumColumn);
                nAlbumId								= cursor.getInt(nAlbumIdColumn);
                szArtist								= cursor.getString(nArtistColumn);
                nArtistId								= cursor.getInt(nArtistIdColumn);
                szComposer								= cursor.getString(nComposerColumn);
                szFilePath								= cursor.getString(nDataColumn);
                szDateAdded								= cursor.getString(nDateAddedColumn);
                szDateModified							= cursor.getString(nDateModifiedColumn);
                szDisplayName							= cursor.getString(nDisplayNameColumn);
                nDuration								= cursor.getInt(nDurationColumn);
                nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
                szMimeType								= cursor.getString(nMimeTypeColumn);
                nSize									= cursor.getInt(nSizeColumn);
                szTitle									= cursor.getString(nTitleColumn);
                szTrack									= cursor.getString(nTrackColumn);
                nYear									= cursor.getInt(nYearColumn);
                nIsFavorite								= 0;

                // lastAlbum moves on before the file and folder checks, so only the first MP3 row
                // of each album is ever tried. If that file is missing or its folder is
                // deselected, the album gives no item even when later rows would pass.
                if ( IOUtility.IsMP3File(szFilePath) == true && (lastAlbum.compareTo(szAlbum) != 0) )
                {
                    lastAlbum							= szAlbum;
                    if ( IOUtility.IsFileExist(szFilePath) == true )
                    {
                        String folderPath				= StringUtility.GetFolderPath(szFilePath);
                        Boolean isCorrectFolder			= mAllFolderTruthTable.get(folderPath);

                        // A folder that Load never met has no entry and counts as not selected.
                        if ( isCorrectFolder != null && isCorrectFolder && nIsRingtone == 0 )
                        {
                            nCount++;
                            listener.OnMusicLoad(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
                                    szComposer, szFilePath, szDateAdded, szDateModified,
                                    szDisplayName, nDuration, nIsRingtone, szMimeType, nSize, szTitle,
                                    szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite), nTotalCount, nCount);
                        }
                    }
                }
            } while ( cursor.moveToNext() );
            cursor.close();

            listener.OnLoadFinished(nCount);
        }
        return true;
    }

    /**
     * Emits every accepted track whose album title and artist both equal those of targetAlbum, in
     * title order. The filters match Load: MP3, on disk, in a selected folder, not a ringtone,
     * with the favorite flag from mFavoriteTruthTable. It depends on the tables Load built.
     */
    public boolean LoadSongsOfAlbum(MusicItem targetAlbum, OnLoadListener listener)
    {
        String searchAlbum = targetAlbum.mAlbumTitle;
        String searchArtist = targetAlbum.mArtist;

        if ( mContext == null )
        {
            Log("Null context!");
            return false;
        }
        if ( listener == null )
        {
            Log("Null listener!");
            return false;
        }
        ContentResolver cr										= mContext.getContentResolver();
        if ( cr == null )
        {
            Log("Null resolver!");
            return false;
        }

        /********************** ADD ALL SATISFIED ITEM ***********************/

        {
            final String[] projection							= { Media._ID,
                    Media.ALBUM,
                    Media.ALBUM_ID,
                    Media.ARTIST,
                    Media.ARTIST_ID,
                    Media.COMPOSER,
                    Media.DATA,
                    Media.DATE_ADDED,
                    Media.DATE_MODIFIED,
                    Media.DISPLAY_NAME,
                    Media.DURATION,
                    Media.IS_RINGTONE,
                    Media.MIME_TYPE,
                    Media.SIZE,
                    Media.TITLE,
                    Media.TRACK,
                    Media.YEAR };
            int nCount											= 0;
            // Both values are quoted through DBParam(DBString(...)). A null album or artist yields
            // =null, which matches no rows, so the method returns false.
            final String selection								= Media.ALBUM + "=" + DBParam(DBString(searchAlbum)) + " AND " + Media.ARTIST + "=" + DBParam(DBString(searchArtist));
            final String[] selectionArgs						= null;

            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.TITLE);

            int nIdColumn										= cursor.getColumnIndex(Media._ID);
            int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
            int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
            int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
            int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
            int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
            int nDataColumn										= cursor.getColumnIndex(Media.DATA);
            int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
            int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
            int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
            int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
            int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
            int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
            int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
            int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

            int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
            int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

            // No matching rows returns false without calling OnLoadFinished.
            if ( cursor.moveToFirst() == false )
            {
                cursor.close();
                return	false;
            }
            int nTotalCount										= cursor.getCount();

            int		nId											= 0;
            String	szAlbum										= "";
            int		nAlbumId									= 0;
            String	szArtist									= "";
            int		nArtistId									= 0;
            String	szComposer									= "";
            String	szFilePath									= "";
            String	szDateAdded									= "";
            String	szDateModified								= "";
            String	szDisplayName								= "";
            int		nDuration									= 0;
            int		nIsRingtone									= 0;
            String	szMimeType									= "";
            int		nSize										= 0;
            String	szTitle										= "";
            String	szTrack										= "";
            int		nYear										= 0;
            int		nIsFavorite									= 0;

            do
            {
                nId										= cursor.getInt(nIdColumn);
                szAlbum									= cursor.getString(nAlbumColumn);
                nAlbumId								= cursor.getInt(nAlbumIdColumn);
                szArtist								= cursor.getString(nArtistColumn);
                nArtistId								= cursor.getInt(nArtistIdColumn);
                szComposer								= cursor.getString(nComposerColumn);
                szFilePath								= cursor.getString(nDataColumn);
                szDateAdded								= cursor.getString(nDateAddedColumn);
                szDateModified							= cursor.getString(nDateModifiedColumn);
                szDisplayName							= cursor.getString(nDisplayNameColumn);
                nDuration								= cursor.getInt(nDurationColumn);
                nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
                szMimeType								= cursor.getString(nMimeTypeColumn);
                nSize									= cursor.getInt(nSizeColumn);
                szTitle									= cursor.getString(nTitleColumn);
                szTrack									= cursor.getString(nTrackColumn);
                nYear									= cursor.getInt(nYearColumn);
                nIsFavorite								= 0;

                if ( IOUtility.IsMP3File(szFilePath) == true && (IOUtility.IsFileExist(szFilePath) == true) )
                {
                    String folderPath				= StringUtility.GetFolderPath(szFilePath);
                    Boolean isCorrectFolder			= mAllFolderTruthTable.get(folderPath);

                    if ( isCorrectFolder != null && isCorrectFolder )
                    {
                        if ( mFavoriteTruthTable.get(szFilePath) != null )		nIsFavorite		= 1;

                        if ( nIsRingtone == 0 )
                        {
                            nCount++;
                            listener.OnMusicLoad(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
                                    szComposer, szFilePath, szDateAdded, szDateModified,
                                    szDisplayName, nDuration, nIsRingtone, szMimeType, nSize, szTitle,
                                    szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite), nTotalCount, nCount);
                        }
                    }
                }
            } while ( cursor.moveToNext() );
            cursor.close();

            listener.OnLoadFinished(nCount);
        }
        return true;
    }

    /**
     * Uses the same selection and filters as LoadSongsOfAlbum but collects the items into a list
     * instead of calling a listener. Returns null when MediaStore has no matching row, and an
     * empty list when rows exist but none pass the filters.
     */
    public ArrayList<MusicItem> GetSongsOfAlbum(MusicItem targetAlbum)
    {
        String searchAlbum = targetAlbum.mAlbumTitle;
        String searchArtist = targetAlbum.mArtist;

        if ( mContext == null )
        {
            Log("Null context!");
            return null;
        }

        ContentResolver cr										= mContext.getContentResolver();
        if ( cr == null )
        {
            Log("Null resolver!");
            return null;
        }

        /********************** ADD ALL SATISFIED ITEM ***********************/

        {
            final String[] projection							= { Media._ID,
                    Media.ALBUM,
                    Media.ALBUM_ID,
                    Media.ARTIST,
                    Media.ARTIST_ID,
                    Media.COMPOSER,
                    Media.DATA,
                    Media.DATE_ADDED,
                    Media.DATE_MODIFIED,
                    Media.DISPLAY_NAME,
                    Media.DURATION,
                    Media.IS_RINGTONE,
                    Media.MIME_TYPE,
                    Media.SIZE,
                    Media.TITLE,
                    Media.TRACK,
                    Media.YEAR };
            int nCount											= 0;
            final String selection								= Media.ALBUM + "=" + DBParam(DBString(searchAlbum)) + " AND " + Media.ARTIST + "=" + DBParam(DBString(searchArtist));
            final String[] selectionArgs						= null;

            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.TITLE);

            int nIdColumn										= cursor.getColumnIndex(Media._ID);
            int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
            int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
            int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
            int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
            int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
            int nDataColumn										= cursor.getColumnIndex(Media.DATA);
            int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
            int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
            int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
            int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
            int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
            int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
            int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
            int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

            int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
            int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

            if ( cursor.moveToFirst() == false )
            {
                cursor.close();
                return	null;
            }

            // The capacity is the raw row count; the list may end up shorter after filtering.
            ArrayList<MusicItem> retList				= new ArrayList<MusicItem>(cursor.getCount());

            int		nId											= 0;
            String	szAlbum										= "";
            int		nAlbumId									= 0;
            String	szArtist									= "";
            int		nArtistId									= 0;
            String	szComposer									= "";
            String	szFilePath									= "";
            String	szDateAdded									= "";
            String	szDateModified								= "";
            String	szDisplayName								= "";
            int		nDuration									= 0;
            int		nIsRingtone									= 0;
            String	szMimeType									= "";
            int		nSize										= 0;
            String	szTitle										= "";
            String	szTrack										= "";
            int		nYear										= 0;
            int		nIsFavorite									= 0;

            do
            {
                nId										= cursor.getInt(nIdColumn);
                szAlbum									= cursor.getString(nAlbumColumn);
                nAlbumId								= cursor.getInt(nAlbumIdColumn);
                szArtist								= cursor.getString(nArtistColumn);
                nArtistId								= cursor.getInt(nArtistIdColumn);
                szComposer								= cursor.getString(nComposerColumn);
                szFilePath								= cursor.getString(nDataColumn);
                szDateAdded								= cursor.getString(nDateAddedColumn);
                szDateModified							= cursor.getString(nDateModifiedColumn);
                szDisplayName							= cursor.getString(nDisplayNameColumn);
                nDuration								= cursor.getInt(nDurationColumn);
                nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
                szMimeType								= cursor.getString(nMimeTypeColumn);
                nSize									= cursor.getInt(nSizeColumn);
                szTitle									= cursor.getString(nTitleColumn);
                szTrack									= cursor.getString(nTrackColumn);
                nYear									= cursor.getInt(nYearColumn);
                nIsFavorite								= 0;

                if ( IOUtility.IsMP3File(szFilePath) == true && (IOUtility.IsFileExist(szFilePath) == true) )
                {
                    String folderPath				= StringUtility.GetFolderPath(szFilePath);
                    Boolean isCorrectFolder			= mAllFolderTruthTable.get(folderPath);

                    if ( isCorrectFolder != null && isCorrectFolder )
                    {
                        if ( mFavoriteTruthTable.get(szFilePath) != null )		nIsFavorite		= 1;

                        if ( nIsRingtone == 0 )
                        {
                            nCount++;
                            retList.add(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
                                    szComposer, szFilePath, szDateAdded, szDateModified,
                                    szDisplayName, nDuration, nIsRingtone, szMimeType, nSize, szTitle,
                                    szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite));
                        }
                    }
                }
            } while ( cursor.moveToNext() );
            cursor.close();

            return	retList;
        }
    }

    /**
     * Artist counterpart of LoadAlbum: rows are sorted by artist name and one item is emitted per
     * name, from the first MP3 row under it. The folder and ringtone checks are the same, and the
     * favorite flag is 0.
     */
    public boolean LoadArtist(OnLoadListener listener)
    {
        if ( mContext == null )
        {
            Log("Null context!");
            return false;
        }
        if ( listener == null )
        {
            Log("Null listener!");
            return false;
        }
        ContentResolver cr										= mContext.getContentResolver();
        if ( cr == null )
        {
            Log("Null resolver!");
            return false;
        }

        /********************** ADD ALL SATISFIED ITEM ***********************/

        {
            final String[] projection							= { Media._ID,
                    Media.ALBUM,
                    Media.ALBUM_ID,
                    Media.ARTIST,
                    Media.ARTIST_ID,
                    Media.COMPOSER,
                    Media.DATA,
                    Media.DATE_ADDED,
                    Media.DATE_MODIFIED,
                    Media.DISPLAY_NAME,
                    Media.DURATION,
                    Media.IS_RINGTONE,
                    Media.MIME_TYPE,
                    Media.SIZE,
                    Media.TITLE,
                    Media.TRACK,
                    Media.YEAR };
            int nCount											= 0;
            final String selection								= null;
            final String[] selectionArgs						= null;

            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.ARTIST);

            int nIdColumn										= cursor.getColumnIndex(Media._ID);
            int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
            int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
            int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
            int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
            int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
            int nDataColumn										= cursor.getColumnIndex(Media.DATA);
            int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
            int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
            int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
            int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
            int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
            int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
            int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
            int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

            int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
            int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

            if ( cursor.moveToFirst() == false )
            {
                cursor.close();
                return	false;
            }
            int nTotalCount										= cursor.getCount();

            int		nId											= 0;
            String	szAlbum										= "";
            int		nAlbumId									= 0;
            String	szArtist									= "";
            int		nArtistId									= 0;
            String	szComposer									= "";
            String	szFilePath									= "";
            String	szDateAdded									= "";
            String	szDateModified								= "";
            String	szDisplayName								= "";
            int		nDuration									= 0;
            int		nIsRingtone									= 0;
            String	szMimeType									= "";
            int		nSize										= 0;
            String	szTitle										= "";
            String	szTrack										= "";
            int		nYear										= 0;
            int		nIsFavorite									= 0;
            String	lastArtist									= "";

            do
            {
                nId										= cursor.getInt(nIdColumn);
                szAlbum									= cursor.getString(nAlbumColumn);
                nAlbumId								= cursor.getInt(nAlbumIdColumn);
                szArtist								= cursor.getString(nArtistColumn);
                nArtistId								= cursor.getInt(nArtistIdColumn);
                szComposer								= cursor.getString(nComposerColumn);
                szFilePath								= cursor.getString(nDataColumn);
                szDateAdded								= cursor.getString(nDateAddedColumn);
                szDateModified							= cursor.getString(nDateModifiedColumn);
                szDisplayName							= cursor.getString(nDisplayNameColumn);
                nDuration								= cursor.getInt(nDurationColumn);
                nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
                szMimeType								= cursor.getString(nMimeTypeColumn);
                nSize									= cursor.getInt(nSizeColumn);
                szTitle									= cursor.getString(nTitleColumn);
                szTrack									= cursor.getString(nTrackColumn);
                nYear									= cursor.getInt(nYearColumn);
                nIsFavorite								= 0;

                // As in LoadAlbum, lastArtist advances before the file check. An artist whose
                // first MP3 row fails the checks therefore gives no item.
                if ( IOUtility.IsMP3File(szFilePath) == true && (lastArtist.compareTo(szArtist) != 0) )
                {
                    lastArtist							= szArtist;
                    if ( IOUtility.IsFileExist(szFilePath) == true )
                    {
                        String folderPath				= StringUtility.GetFolderPath(szFilePath);
                        Boolean isCorrectFolder			= mAllFolderTruthTable.get(folderPath);

                        if ( isCorrectFolder != null && isCorrectFolder && nIsRingtone == 0 )
                        {
                            nCount++;
                            listener.OnMusicLoad(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
                                    szComposer, szFilePath, szDateAdded, szDateModified,
                                    szDisplayName, nDuration, nIsRingtone, szMimeType, nSize, szTitle,
                                    szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite), nTotalCount, nCount);
                        }
                    }
                }
            } while ( cursor.moveToNext() );
            cursor.close();

            listener.OnLoadFinished(nCount);
        }
        return true;
    }

    /**
     * Emits every accepted track by the given artist name, in title order, with the same filters
     * and favorite flag as LoadSongsOfAlbum. It also needs the tables Load built.
     */
    public boolean LoadSongsOfArtist(String searchArtist, OnLoadListener listener)
    {
        if ( mContext == null )
        {
            Log("Null context!");
            return false;
        }
        if ( listener == null )
        {
            Log("Null listener!");
            return false;
        }
        ContentResolver cr										= mContext.getContentResolver();
        if ( cr == null )
        {
            Log("Null resolver!");
            return false;
        }

        /********************** ADD ALL SATISFIED ITEM ***********************/

        {
            final String[] projection							= { Media._ID,
                    Media.ALBUM,
                    Media.ALBUM_ID,
                    Media.ARTIST,
                    Media.ARTIST_ID,
                    Media.COMPOSER,
                    Media.DATA,
                    Media.DATE_ADDED,
                    Media.DATE_MODIFIED,
                    Media.DISPLAY_NAME,
                    Media.DURATION,
                    Media.IS_RINGTONE,
                    Media.MIME_TYPE,
                    Media.SIZE,
                    Media.TITLE,
                    Media.TRACK,
                    Media.YEAR };
            int nCount											= 0;
            // Matches the artist name exactly as MediaStore stores it; a null name gives =null and
            // no rows.
            final String selection								= Media.ARTIST + "=" + DBParam(DBString(searchArtist));
            final String[] selectionArgs						= null;

            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.TITLE);

            int nIdColumn										= cursor.getColumnIndex(Media._ID);
            int nAlbumColumn									= cursor.getColumnIndex(Media.ALBUM);
            int nAlbumIdColumn									= cursor.getColumnIndex(Media.ALBUM_ID);
            int nArtistColumn									= cursor.getColumnIndex(Media.ARTIST);
            int nArtistIdColumn									= cursor.getColumnIndex(Media.ARTIST_ID);
            int nComposerColumn									= cursor.getColumnIndex(Media.COMPOSER);
            int nDataColumn										= cursor.getColumnIndex(Media.DATA);
            int nDateAddedColumn								= cursor.getColumnIndex(Media.DATE_ADDED);
            int nDateModifiedColumn								= cursor.getColumnIndex(Media.DATE_MODIFIED);
            int nDisplayNameColumn								= cursor.getColumnIndex(Media.DISPLAY_NAME);
            int nDurationColumn									= cursor.getColumnIndex(Media.DURATION);
            int nIsRingtoneColumn								= cursor.getColumnIndex(Media.IS_RINGTONE);
            int nMimeTypeColumn									= cursor.getColumnIndex(Media.MIME_TYPE);
            int nSizeColumn										= cursor.getColumnIndex(Media.SIZE);
            int nTitleColumn									= cursor.getColumnIndex(Media.TITLE);

            int nTrackColumn									= cursor.getColumnIndex(Media.TRACK);
            int nYearColumn										= cursor.getColumnIndex(Media.YEAR);

            if ( cursor.moveToFirst() == false )
            {
                cursor.close();
                return	false;
            }
            int nTotalCount										= cursor.getCount();

            int		nId											= 0;
            String	szAlbum										= "";
            int		nAlbumId									= 0;
            String	szArtist									= "";
            int		nArtistId									= 0;
            String	szComposer									= "";
            String	szFilePath									= "";
            String	szDateAdded									= "";
            String	szDateModified								= "";
            String	szDisplayName								= "";
            int		nDuration									= 0;
            int		nIsRingtone									= 0;
            String	szMimeType									= "";
            int		nSize										= 0;
            String	szTitle										= "";
            String	szTrack										= "";
            int		nYear										= 0;
            int		nIsFavorite									= 0;

            do
            {
                nId										= cursor.getInt(nIdColumn);
                szAlbum									= cursor.getString(nAlbumColumn);
                nAlbumId								= cursor.getInt(nAlbumIdColumn);
                szArtist								= cursor.getString(nArtistColumn);
                nArtistId								= cursor.getInt(nArtistIdColumn);
                szComposer								= cursor.getString(nComposerColumn);
                szFilePath								= cursor.getString(nDataColumn);
                szDateAdded								= cursor.getString(nDateAddedColumn);
                szDateModified							= cursor.getString(nDateModifiedColumn);
                szDisplayName							= cursor.getString(nDisplayNameColumn);
                nDuration								= cursor.getInt(nDurationColumn);
                nIsRingtone								= cursor.getInt(nIsRingtoneColumn);
                szMimeType								= cursor.getString(nMimeTypeColumn);
                nSize									= cursor.getInt(nSizeColumn);
                szTitle									= cursor.getString(nTitleColumn);
                szTrack									= cursor.getString(nTrackColumn);
                nYear									= cursor.getInt(nYearColumn);
                nIsFavorite								= 0;

                if ( IOUtility.IsMP3File(szFilePath) == true && (IOUtility.IsFileExist(szFilePath) == true) )
                {
                    String folderPath				= StringUtility.GetFolderPath(szFilePath);
                    Boolean isCorrectFolder			= mAllFolderTruthTable.get(folderPath);

                    if ( isCorrectFolder != null && isCorrectFolder )
                    {
                        if ( mFavoriteTruthTable.get(szFilePath) != null )		nIsFavorite		= 1;

                        if ( nIsRingtone == 0 )
                        {
                            nCount++;
                            listener.OnMusicLoad(new MusicItem(nId, szAlbum, nAlbumId, szArtist, nArtistId,
                                    szComposer, szFilePath, szDateAdded, szDateModified,
                                    szDisplayName, nDuration, nIsRingtone, szMimeType, nSize, szTitle,
                                    szTrack, nYear, mThumbsTable.get(nAlbumId), nIsFavorite), nTotalCount, nCount);
                        }
                    }
                }
            } while ( cursor.moveToNext() );
            cursor.close();

            listener.OnLoadFinished(nCount);
        }
        return true;
    }

	/**
	 * Points the system ringtone at the track's MediaStore entry, using the given context rather
	 * than mContext. Only the file's presence is checked. The content URI built from mId is what
	 * gets stored; the absolute path is used only for the log.
	 */
	public boolean SetRingtone(Context context, MusicItem item)
	{
		if ( IOUtility.IsFileExist(item.mFilePath) == false )
			return false;

		File musicFile = new File(item.mFilePath);
		String path = musicFile.getAbsolutePath();
		Log("File path: " + path);

		ContentResolver cr = context.getContentResolver();
		// The stored URI is the external audio content URI with the MediaStore id appended.
		Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, item.mId);

		Settings.System.putString(cr, Settings.System.RINGTONE, uri.toString());

		Log("URI: " + uri.toString());

		return true;
	}

	/**
	 * True when the path has a non-null entry in mFavoriteTruthTable. It reflects
	 * AddItemToFavorite and RemoveItemFromFavorite at once, but not rows removed by
	 * RemoveItemFromAllCategory. It needs the table that GetFavoriteList creates.
	 */
	public boolean IsFavorite(MusicItem item)
	{
		Boolean result	= mFavoriteTruthTable.get(item.mFilePath);
		return result != null;
	}

	/**
	 * Opens the MediaStore album art for the id and decodes it into a Drawable. A
	 * FileNotFoundException from openInputStream is printed and leaves the stream null. Any
	 * exception from decoding is logged, and null is then returned.
	 */
	public Drawable GetAlbumDrawable(int albumId)
	{
		Uri sArtworkUri		= Uri.parse("content://media/external/audio/albumart");
		Uri uri				= ContentUris.withAppendedId(sArtworkUri, albumId);
		ContentResolver cr	= mContext.getContentResolver();
		InputStream in		= null;
		try
		{
			in				= cr.openInputStream(uri);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		Drawable d			= null;
		try
		{
			d				= Drawable.createFromStream(in, "");
		}
		catch (Exception e)
		{
			Log("Exception from Drawable.createFromStream: " + e.getMessage());
		}

		if ( in != null )
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log("Exception from GetAlbumDrawable: " + e.getMessage());
			}
		}

		return d;
	}

	/**
	 * Bitmap counterpart of GetAlbumDrawable, reading the same album art URI.
	 */
	public Bitmap GetAlbumBitmap(int albumId)
	{
		Uri sArtworkUri		= Uri.parse("content://media/external/audio/albumart");
		Uri uri				= ContentUris.withAppendedId(sArtworkUri, albumId);
		ContentResolver cr	= mContext.getContentResolver();
		InputStream in		= null;
		try
		{
			in				= cr.openInputStream(uri);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		// BitmapFactory.decodeStream returns null when it cannot decode the data, so an album
		// without usable art yields null.
		Bitmap bmp			= BitmapFactory.decodeStream(in);

		if ( in != null )
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log("Exception from GetAlbumBitmap: " + e.getMessage());
			}
		}

		return bmp;
	}

	/**
	 * Returns the device's own line number as TelephonyManager reports it, converted to local
	 * form, or null when none is reported.
	 */
	public String GetPhoneNumber()
	{
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmpPhoneNum	= telManager.getLine1Number();

		if ( tmpPhoneNum == null )
			return null;

		// international format: only the Korean country code is converted to the local form
		if ( tmpPhoneNum.startsWith("+") )
		{
			// The three prefix characters are dropped and a leading 0 is added, so +82 followed by
			// 10 digits becomes 0 plus those 10 digits, 11 characters in all. Any other
			// international prefix returns the literal string ERROR rather than null, so callers
			// have to check for both.
			if ( tmpPhoneNum.startsWith("+82") )
			{
				tmpPhoneNum = "0" + tmpPhoneNum.substring(3);
			}
			else
				return "ERROR";
		}
		// Longer strings keep only their first 11 characters; shorter ones pass through unchanged.
		if ( 11 < tmpPhoneNum.length() )
		{
			tmpPhoneNum = tmpPhoneNum.substring(0, 11);
		}
		return tmpPhoneNum;
	}

	/**
	 * Looks for an ID3v2 USLT frame near the start of the file and decodes its body as text.
	 * Returns null when the file cannot be read, no tag is found, or neither decoding looks like
	 * lyrics.
	 */
	public String GetLyrics(String filePath)
	{
		// The file length is cast to int. For a small file the search window is tiny: an
		// 80,000-byte file is read whole but searched only in its first 80 bytes.
		int fileSize	= (int) IOUtility.GetFileLength(filePath);
		// The tag is searched for only in the first fileSize/1000 bytes. Up to maxReadSize bytes
		// are read. For a 5,000,000-byte file the search covers 5,000 bytes and the read covers
		// 100,000.
		int headerSize	= fileSize / 1000;
		int maxReadSize	= 100000;
		String utf16Code= "UTF-16LE";
		String euckrCode= "EUC-KR";
		byte[] fileData;
		
		// Files shorter than maxReadSize are read whole. Longer ones are read from offset 0 for
		// maxReadSize bytes only, so a frame past that point is never seen.
		if ( fileSize < maxReadSize )
		{
			fileData	= IOUtility.ReadFile(filePath);
		}
		else
		{
			fileData	= IOUtility.ReadFile(filePath, 0, maxReadSize);
		}
		
		if ( fileData == null )		return	null;
		
		String mp3Data	= null;
		if ( headerSize < fileData.length )
		{
			// ISO-8859-1 maps each byte to exactly one character, so the index that indexOf finds
			// in this string is also the byte offset of the tag in fileData.
			mp3Data		= EncodingUtils.getString(fileData, 0, headerSize, HTTP.ISO_8859_1);
		}
		else
		{
			mp3Data		= EncodingUtils.getString(fileData, 0, fileData.length, HTTP.ISO_8859_1);
		}
	    // Only the first occurrence of the four letters in the search window counts.
	    int frameIndex	= mp3Data.indexOf("USLT");
	    int frameSize	= 0;
	    // Stays null unless a tag is found past index 0 and one decoding passes. A tag at byte 0
	    // fails the 0 < frameIndex test, just as a missing tag (-1) does.
	    String lyricsText	= null;
	    
	    // An ID3v2 frame header is 10 bytes: a 4-byte id, a 4-byte size and 2 flag bytes. That is
	    // why the text is read from frameIndex + 10. This guard keeps that start inside fileData.
	    if ( 0 < frameIndex && frameIndex + 10 <= fileData.length )
	    {
	    	// frame size follows the tag, the lyric text starts 10 bytes after the tag
	    	frameSize	= IOUtility.BytesToIntegerBigEndian(fileData, frameIndex + 4);
	    	Log(new StringBuilder("Lyrics data size: ").append(frameSize).toString());
	    	// The size read from the frame is clamped to the bytes actually held. With frameIndex
	    	// 40 and 100,000 bytes read, available is 99,950. A larger size is cut to that, and a
	    	// negative one becomes 0.
	    	int available	= fileData.length - (frameIndex + 10);
	    	if ( frameSize < 0 )
	    		frameSize	= 0;
	    	else if ( available < frameSize )
	    		frameSize	= available;
	    	String euckrText	= EncodingUtils.getString(fileData, frameIndex + 10, frameSize, euckrCode);
	    	String utf16Text	= EncodingUtils.getString(fileData, frameIndex + 10, frameSize, utf16Code);
	    	// Text counts as lyrics only if it contains a space and a newline and is at least 5
	    	// characters long; the first 5 characters are then dropped. Both decodings start at
	    	// the same byte, so for UTF-16LE those 5 characters cover 10 bytes.
	    	if ( (euckrText != null) && (euckrText.contains(" ")) && (euckrText.contains("\n")) && (5 <= euckrText.length()) )
	    	{
	    		lyricsText	= euckrText.substring(5);
	    		Log("EUC-KR encoded lyric!");
	    	}
	    	// a valid UTF-16LE decoding takes precedence
	    	if ( (utf16Text != null) && (utf16Text.contains(" ")) && (utf16Text.contains("\n")) && (5 <= utf16Text.length()) )
	    	{
	    		lyricsText	= utf16Text.substring(5);
	    		Log("UTF-16LE encoded lyric!");
	    	}
	    }
	    return	lyricsText;
	}

	/**
	 * Finds the item's position in the list, first by equals through indexOf, then by comparing
	 * MediaStore ids, so a separately built MusicItem for the same track is still found. Returns
	 * -1 for a null argument or no match.
	 */
	public int GetIndexOfList(ArrayList<MusicItem> list, MusicItem item)
	{
		if ( list == null || item == null )
			return -1;
		
		int index = list.indexOf(item);

		if ( index < 0 )
		{
			index = 0;
			Iterator<MusicItem> iter = list.iterator();
			while ( iter.hasNext() )
			{
				MusicItem holdItem = iter.next();
				if ( holdItem.mId == item.mId )
					return index;
				++index;
			}
			return -1;
		}
		return index;
	}

	/**
	 * Closes the database and clears the singleton so that GetMusicDB can build a new instance.
	 * This object's caches stay as they were, and its methods that test mDBCore now take their
	 * no-database paths.
	 */
	public void Destroy()
	{
		if ( mDBCore != null )
		{
			mDBCore.close();
			mDBCore		= null;
		}

		mDB				= null;

    	Log("Destroyed MusicDB!");
	}

	/**
	 * Callback pair used by the loaders. OnMusicLoad fires for each accepted track with the
	 * cursor's full row count and the running number accepted; OnLoadFinished follows with the
	 * final number. Only Load calls OnLoadFinished when MediaStore has no rows at all.
	 */
	public interface OnLoadListener
    {
        public void OnLoadFinished(int totalSongCount);
        public void OnMusicLoad(MusicItem loadedItem, int totalCount, int loadedCount);
    }

}
