package host;

import android.media.MediaPlayer;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's audio decoder under Robolectric's ShadowMediaPlayer: every data source
 * is given its real duration and no preparation delay, so prepareAsync, start, getCurrentPosition
 * and the completion follow the main looper's clock as a real track would. A local file (the app
 * hands over a FileDescriptor) is measured with mp3agic; an http stream is taken to last
 * STREAM_DURATION and to be fully buffered at once.
 */
public class AudioDevice
{
	public final static int STREAM_DURATION	= 180000;

	public static void Install()
	{
		// The player's data source names the descriptor's file, found through /proc/self/fd.
		DataSource.setFileDescriptorTransform((fd, offset) -> GetPath(fd));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> GetMediaInfo(ReflectionHelpers.getField(dataSource, "dataSource")));
	}

	/**
	 * A file that mp3agic cannot read gets no media info, so setDataSource throws as on a device.
	 */
	private static MediaInfo GetMediaInfo(String source)
	{
		if ( source.startsWith("http://") || source.startsWith("https://") )
		{
			MediaInfo	info	= new MediaInfo(STREAM_DURATION, 0);
			info.scheduleEventAtOffset(1, (player, shadow) -> Buffered(player));
			return info;
		}
		try
		{
			if ( source.startsWith("file://") )
				source	= source.substring(7);
			return new MediaInfo((int)new Mp3File(new File(source)).getLengthInMilliseconds(), 0);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static void Buffered(MediaPlayer player)
	{
		MediaPlayer.OnBufferingUpdateListener	listener	= ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		if ( listener != null )
			listener.onBufferingUpdate(player, 100);
	}

	/**
	 * The file behind the descriptor, through /proc/self/fd (surefire opens java.io for this).
	 */
	private static String GetPath(FileDescriptor fd)
	{
		try
		{
			int		number	= ReflectionHelpers.getField(fd, "fd");
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).toString();
		}
		catch (Exception e)
		{
			return "fd:" + fd;
		}
	}
}
