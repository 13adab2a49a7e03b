package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. It keeps
 * MediaStore's audio columns in an in-memory SQLite table filled by scanning a music folder for
 * .mp3 files, with tags, duration and embedded picture read by mp3agic, so the app's raw
 * selections and sort orders work as on a device. It answers only what the app asks:
 * content://media/external/audio/media (query, delete), .../audio/albums (query) and
 * .../audio/albumart/<album id> (open).
 */
public class MediaProvider extends ContentProvider
{
	private final static String AUDIO_TABLE		= "audio";
	private final static String ALBUM_TABLE		= "albums";

	private final static int MATCH_MEDIA		= 1;
	private final static int MATCH_ALBUMS		= 2;

	private final UriMatcher	mMatcher		= new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase		mDB				= null;
	private File				mThumbsFolder	= null;

	@Override
	public boolean onCreate()
	{
		mMatcher.addURI("media", "*/audio/media", MATCH_MEDIA);
		mMatcher.addURI("media", "*/audio/albums", MATCH_ALBUMS);

		mDB				= SQLiteDatabase.create(null);
		mDB.execSQL("CREATE TABLE " + AUDIO_TABLE + "(" +
				Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Media.DATA + " TEXT, " +
				Media.DISPLAY_NAME + " TEXT, " +
				Media.SIZE + " INTEGER, " +
				Media.MIME_TYPE + " TEXT, " +
				Media.DATE_ADDED + " INTEGER, " +
				Media.DATE_MODIFIED + " INTEGER, " +
				Media.TITLE + " TEXT, " +
				Media.ARTIST + " TEXT, " +
				Media.ARTIST_ID + " INTEGER, " +
				Media.ALBUM + " TEXT, " +
				Media.ALBUM_ID + " INTEGER, " +
				Media.COMPOSER + " TEXT, " +
				Media.DURATION + " INTEGER, " +
				Media.TRACK + " INTEGER, " +
				Media.YEAR + " INTEGER, " +
				Media.IS_RINGTONE + " INTEGER)");
		mDB.execSQL("CREATE TABLE " + ALBUM_TABLE + "(" +
				Albums._ID + " INTEGER PRIMARY KEY, " +
				Albums.ALBUM + " TEXT, " +
				Albums.ALBUM_ART + " TEXT)");
		mThumbsFolder	= new File(getContext().getCacheDir(), "albumthumbs");
		return true;
	}

	/**
	 * A device's media scan of the folder: each .mp3 file below it gets a row.
	 */
	public synchronized void Scan(File musicFolder)
	{
		mThumbsFolder.mkdirs();
		ArrayList<File>	files	= new ArrayList<File>();
		ListSongs(musicFolder.getAbsoluteFile(), files);
		for ( File file : files )
			AddSong(file);
	}

	private static void ListSongs(File folder, ArrayList<File> files)
	{
		File[]	entries	= folder.listFiles();
		if ( entries == null )
			return;
		Arrays.sort(entries);

		for ( File entry : entries )
		{
			if ( entry.isDirectory() )
				ListSongs(entry, files);
			else if ( entry.getName().toLowerCase().endsWith(".mp3") )
				files.add(entry);
		}
	}

	private void AddSong(File file)
	{
		String	fileName	= file.getName();
		String	title		= fileName.substring(0, fileName.length() - 4);
		String	artist		= null;
		String	album		= null;
		String	composer	= null;
		String	year		= null;
		String	track		= null;
		long	duration	= 0;
		byte[]	picture		= null;
		String	pictureType	= null;

		try
		{
			Mp3File	mp3		= new Mp3File(file);
			duration		= mp3.getLengthInMilliseconds();
			if ( mp3.hasId3v2Tag() )
			{
				ID3v2	tag	= mp3.getId3v2Tag();
				title		= Pick(tag.getTitle(), title);
				artist		= tag.getArtist();
				album		= tag.getAlbum();
				composer	= tag.getComposer();
				year		= tag.getYear();
				track		= tag.getTrack();
				picture		= tag.getAlbumImage();
				pictureType	= tag.getAlbumImageMimeType();
			}
			else if ( mp3.hasId3v1Tag() )
			{
				ID3v1	tag	= mp3.getId3v1Tag();
				title		= Pick(tag.getTitle(), title);
				artist		= tag.getArtist();
				album		= tag.getAlbum();
				year		= tag.getYear();
				track		= tag.getTrack();
			}
		}
		catch (Exception e)
		{
			// A file that does not parse is still listed, by its name, as a device does.
		}
		// A device lists missing tags as <unknown> and an untitled album by its folder's name.
		artist				= Pick(artist, MediaStore.UNKNOWN_STRING);
		album				= Pick(album, file.getParentFile().getName());

		int	artistId		= FindId(AUDIO_TABLE, Media.ARTIST_ID, Media.ARTIST, artist);
		int	albumId			= FindId(ALBUM_TABLE, Albums._ID, Albums.ALBUM, album);
		if ( albumId < 0 )
		{
			albumId			= FindId(ALBUM_TABLE, "MAX(" + Albums._ID + ")+1", null, null);
			ContentValues	albumRow	= new ContentValues();
			albumRow.put(Albums._ID, albumId);
			albumRow.put(Albums.ALBUM, album);
			mDB.insert(ALBUM_TABLE, null, albumRow);
		}
		if ( artistId < 0 )
			artistId		= FindId(AUDIO_TABLE, "MAX(" + Media.ARTIST_ID + ")+1", null, null);
		if ( picture != null )
			SaveAlbumArt(albumId, picture, pictureType);

		ContentValues	row	= new ContentValues();
		row.put(Media.DATA, file.getAbsolutePath());
		row.put(Media.DISPLAY_NAME, fileName);
		row.put(Media.SIZE, file.length());
		row.put(Media.MIME_TYPE, "audio/mpeg");
		row.put(Media.DATE_ADDED, file.lastModified() / 1000);
		row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
		row.put(Media.TITLE, title);
		row.put(Media.ARTIST, artist);
		row.put(Media.ARTIST_ID, artistId);
		row.put(Media.ALBUM, album);
		row.put(Media.ALBUM_ID, albumId);
		row.put(Media.COMPOSER, composer);
		row.put(Media.DURATION, duration);
		row.put(Media.TRACK, LeadingNumber(track));
		row.put(Media.YEAR, LeadingNumber(year));
		row.put(Media.IS_RINGTONE, 0);
		mDB.insert(AUDIO_TABLE, null, row);
	}

	/**
	 * The id kept for a name (albums and artists are told apart by name alone), -1 for a new name;
	 * with no name, the first value of the expression (1 on an empty table).
	 */
	private int FindId(String table, String column, String nameColumn, String name)
	{
		Cursor	cursor	= mDB.query(table, new String[] { column }, nameColumn == null ? null : nameColumn + "=?",
									nameColumn == null ? null : new String[] { name }, null, null, null, "1");
		int		id		= cursor.moveToFirst() ? (cursor.isNull(0) ? 1 : cursor.getInt(0)) : (nameColumn == null ? 1 : -1);
		cursor.close();
		return id;
	}

	/**
	 * The album's first picture becomes its art file, named in the albums table as on a device.
	 */
	private void SaveAlbumArt(int albumId, byte[] picture, String pictureType)
	{
		Cursor	cursor		= mDB.query(ALBUM_TABLE, new String[] { Albums.ALBUM_ART }, Albums._ID + "=?", new String[] { String.valueOf(albumId) }, null, null, null);
		boolean	hasArt		= cursor.moveToFirst() && !cursor.isNull(0);
		cursor.close();
		if ( hasArt )
			return;

		String	extension	= (pictureType != null && pictureType.endsWith("png")) ? ".png" : ".jpg";
		File	artFile		= new File(mThumbsFolder, albumId + "_" + System.nanoTime() + extension);
		try
		{
			FileOutputStream out = new FileOutputStream(artFile);
			out.write(picture);
			out.close();
		}
		catch (Exception e)
		{
			return;
		}
		ContentValues	values	= new ContentValues();
		values.put(Albums.ALBUM_ART, artFile.getAbsolutePath());
		mDB.update(ALBUM_TABLE, values, Albums._ID + "=?", new String[] { String.valueOf(albumId) });
		shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(
				Uri.parse("content://media/external/audio/albumart/" + albumId), () -> OpenAlbumArt(albumId));
	}

	/**
	 * The picture the album has now, or null (the resolver then asks openFile).
	 */
	private synchronized InputStream OpenAlbumArt(int albumId)
	{
		Cursor	cursor	= mDB.query(ALBUM_TABLE, new String[] { Albums.ALBUM_ART }, Albums._ID + "=?", new String[] { String.valueOf(albumId) }, null, null, null);
		String	artPath	= cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		try
		{
			return artPath == null ? null : new FileInputStream(artPath);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
	}

	private static String Pick(String value, String fallback)
	{
		return (value == null || value.trim().length() == 0) ? fallback : value;
	}

	/**
	 * "3/12" gives 3 and "2009-05-01" gives 2009; no number gives 0.
	 */
	private static int LeadingNumber(String text)
	{
		int	value	= 0;
		if ( text != null )
			for ( char c : text.trim().toCharArray() )
			{
				if ( c < '0' || c > '9' )
					break;
				value	= value * 10 + (c - '0');
			}
		return value;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		switch ( mMatcher.match(uri) )
		{
		case MATCH_MEDIA:
			return mDB.query(AUDIO_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		case MATCH_ALBUMS:
			return mDB.query(ALBUM_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
	{
		switch ( mMatcher.match(uri) )
		{
		case MATCH_MEDIA:
			return mDB.delete(AUDIO_TABLE, selection, selectionArgs);
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	/**
	 * content://media/external/audio/albumart/<album id> of an album with a picture is answered by
	 * the stream registered in SaveAlbumArt (Robolectric's ParcelFileDescriptor cannot be closed
	 * unless java.io is opened to it); every other album ends here, without a picture, as on a
	 * device.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		throw new FileNotFoundException("No entry for " + uri);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("The app inserts no media: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("The app updates no media: " + uri);
	}
}
