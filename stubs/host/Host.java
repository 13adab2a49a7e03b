package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device around the app when it runs in Robolectric: Setup, called before MainActivity starts,
 * mounts the SD card, turns Wi-Fi on and connected at the address the app is pointed at (system
 * property musicshare.localip, 127.0.0.1 when unset), registers MediaProvider for authority
 * "media" on a music folder and installs AudioDevice. MakeSong and MakeMusicFolder write real
 * .mp3 files (silent MPEG-1 Layer III frames, 128 kbps, 44.1 kHz, mono, with ID3v2 tags) for the
 * tests and the start example.
 */
public class Host
{
	public static void Setup(File musicFolder) throws IOException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Application	application	= RuntimeEnvironment.getApplication();
		WifiManager	wifiManager	= (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		WifiInfo	wifiInfo	= ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(System.getProperty("musicshare.localip", "127.0.0.1")));
		shadowOf(wifiInfo).setSSID("loopback");
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);

		Robolectric.setupContentProvider(MediaProvider.class, "media").Scan(musicFolder);

		AudioDevice.Install();
	}

	/**
	 * count songs 01.mp3.. titled "Song 1".., two to an album: "Album 1" by "Artist 1" (songs 1
	 * and 2, from 2001), "Album 2" by "Artist 2" and so on, each album with its own coloured
	 * picture; song i lasts 3 + i seconds.
	 */
	public static void MakeMusicFolder(File folder, int count) throws IOException
	{
		folder.mkdirs();
		for ( int i = 1; i <= count; i++ )
		{
			int	albumNumber	= (i + 1) / 2;
			MakeSong(new File(folder, String.format("%02d.mp3", i)), "Song " + i, "Artist " + albumNumber,
					"Album " + albumNumber, 2000 + albumNumber, i, 3 + i,
					MakePicture(Color.HSBtoRGB(albumNumber * 0.3f, 0.7f, 0.9f)));
		}
	}

	/**
	 * Writes seconds of silence as MPEG frames and tags them; picture (PNG or JPEG bytes) may be
	 * null. Null tag values are left out.
	 */
	public static File MakeSong(File file, String title, String artist, String album, int year, int track, int seconds, byte[] picture) throws IOException
	{
		File	frames	= new File(file.getPath() + ".frames");
		FileOutputStream	out	= new FileOutputStream(frames);
		// 1152 samples a frame at 44100 Hz; a frame is 144 * 128000 / 44100 = 417.96 bytes,
		// so some frames carry the padding byte, as an encoder would.
		long	frameCount	= ((long)seconds * 44100 + 1151) / 1152;
		for ( long i = 0; i < frameCount; i++ )
		{
			int		padding	= (int)((i + 1) * 18432000 / 44100 - i * 18432000 / 44100 - 417);
			byte[]	frame	= new byte[417 + padding];
			frame[0]	= (byte)0xFF;
			frame[1]	= (byte)0xFB;						// MPEG-1, Layer III, no CRC
			frame[2]	= (byte)(0x90 | (padding << 1));	// 128 kbps, 44.1 kHz
			frame[3]	= (byte)0xC4;						// mono, original
			out.write(frame);
		}
		out.close();

		try
		{
			Mp3File		mp3	= new Mp3File(frames);
			ID3v24Tag	tag	= new ID3v24Tag();
			tag.setTitle(title);
			tag.setArtist(artist);
			tag.setAlbum(album);
			if ( year > 0 )
				tag.setYear(String.valueOf(year));
			if ( track > 0 )
				tag.setTrack(String.valueOf(track));
			if ( picture != null )
				tag.setAlbumImage(picture, (picture[0] == (byte)0x89) ? "image/png" : "image/jpeg");
			mp3.setId3v2Tag(tag);
			mp3.save(file.getPath());
		}
		catch (UnsupportedTagException | InvalidDataException | NotSupportedException e)
		{
			throw new IOException("Cannot tag " + file + ": " + e, e);
		}
		finally
		{
			frames.delete();
		}
		return file;
	}

	/**
	 * A 200x200 PNG of one colour (0xRRGGBB).
	 */
	public static byte[] MakePicture(int rgb) throws IOException
	{
		BufferedImage	image	= new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for ( int y = 0; y < 200; y++ )
			for ( int x = 0; x < 200; x++ )
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream	png	= new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
