/*
 * Static helpers for the rest of the app: local file reads, writes and appends, media-type checks
 * on file names, little- and big-endian conversion between ints, shorts and byte arrays, the
 * device's phone number, SD card state, and comparison of a given date and time with the current
 * local clock. Every method is independent and keeps no state between calls. I/O failures are
 * logged through DBG.Log with an "[IOUtility]" prefix and reported through return values (-1,
 * null, false), or, for the void write and append methods, only logged.
 */
package dalmelio.MusicShare.Utility;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class IOUtility
{
	private static void Log(String text)
	{
		DBG.Log("[IOUtility]" + text);
	}
	/**
	 * Reads the line-1 number from TelephonyManager and normalises it: null stays null, a number
	 * starting with "+" must continue with "82" or "ERROR" is returned, and the result is cut to
	 * at most 11 characters.
	 */
	public static String GetPhoneNumber(Context context) 
	{		
		String retVal="";
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		retVal = telManager.getLine1Number();
        if (retVal == null) 
        {
        	retVal = null;
        } 
        else 
        {
            // The three-character "+82" prefix is replaced by "0", e.g. "+821012345678" becomes
            // "0" + "1012345678" = "01012345678", which is exactly 11 characters.
            if (retVal.startsWith("+")) 
            {
 				if (retVal.startsWith("82", 1) == false)
				{
					return "ERROR";
				}					
				retVal = ("0" + retVal.substring(3));
            }
 
            // Numbers of any form longer than 11 characters keep only their first 11.
            if (11 < retVal.length()) 
            {
            	retVal = retVal.substring(0, 11);
            }
        }
        return retVal;
	}	
	/**
	 * Case-insensitive check of the last four characters, so "song.MP3" matches; null or names
	 * shorter than four characters give false.
	 */
	public static boolean IsMP3File(String filePath)
	{
        if (null == filePath) return false;		
		else if (filePath.length() < 4) return false;
		return filePath.substring(filePath.length() - 4, filePath.length()).
				compareToIgnoreCase(".mp3") == 0;

	}
	/**
	 * Maps a file extension to a numeric code: .wav 1, .mp3 2, .mpg 3, .mp4 4, .wmv 5, anything
	 * else (or null, or a name shorter than four characters) -1.
	 */
	public static byte GetMediaType(String filePath)
	{
		byte mediaType= -1;

		if (null == filePath) mediaType= -1;		
		else if (filePath.length() < 4) mediaType= -1;
		else
		{
			// Only the last four characters are compared, case-insensitively.
			String extension= filePath.substring(filePath.length() - 4, 
					filePath.length());
			
			if (extension.compareToIgnoreCase(".wav") == 0) mediaType= 1;
			else if (extension.compareToIgnoreCase(".mp3") == 0) mediaType= 2;
			else if (extension.compareToIgnoreCase(".mpg") == 0 || 
				extension.compareToIgnoreCase(".mpeg") == 0) mediaType= 3;
			else if (extension.compareToIgnoreCase(".wmv") == 0) mediaType= 5;
			else if (extension.compareToIgnoreCase(".mp4") == 0) mediaType= 4;
		}
		return mediaType;
	}
	public static boolean IsFileExist(String filePath)
	{
		File file= new File(filePath);
		return file.exists();
	}
	/**
	 * Deletes only regular files; a null path, a directory or a missing path returns false without
	 * touching anything.
	 */
	public static boolean DeleteFile(String filePath)
	{
		boolean result= false;
		if (null == filePath); 
		else
		{
			try
			{
				File file= new File(filePath);
				if (file.isFile()== true)
				{
					result= file.delete();
					if (result == true)
						Log("Deleted file: " + filePath);
					else
						Log ("Failed to delete file: "+ filePath);
				}					
			}
			catch (Exception e)
			{
				Log(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * Returns -1 for a null path or a path that is not a regular file, otherwise the size in
	 * bytes.
	 */
	public static long GetFileLength(String filePath)
	{
		long length= -1;
		if (null == filePath); 
		else
		{
			try
			{
				File file= new File(filePath);
				if (file.isFile())
					length= file.length();
			}
			catch (Exception e)
			{
				Log(e.getMessage());
			}
		}
		return length;
	}
	/**
	 * Reads into the caller's buffer from the start of the file and returns the count from one
	 * InputStream.read call, which may be less than nMaxNumOfBytesToRead. A missing file, a read
	 * error or a close error all give -1, as does end of file.
	 */
	public static int ReadFile(String filePath, byte[] readBuffer, 
			int readOffset, int nMaxNumOfBytesToRead)
	{
		int nBytesRead= -1;
		File file= new File(filePath);
		FileInputStream inFile= null;
		try
		{
			inFile = new FileInputStream(file);
		} 
		catch (FileNotFoundException e)
		{
			Log("Error from ReadFile: Cannot find \"" + filePath + "\"");
			return -1;
		}
		if (inFile != null) 
		{
			try
			{
				nBytesRead = inFile.read(readBuffer, readOffset, 
						nMaxNumOfBytesToRead);
			} 
			catch (IOException e)
			{
				Log("Error from ReadFile: Cannot read file" + filePath+ 
						"\"");
				nBytesRead = -1;
			}
			try
			{
				// A failing close discards a successful read count and the method returns -1.
				inFile.close();
			} 
			catch (Exception e) 
			{
				Log("Error from ReadFile: Cannot close file" + filePath+ 
						"\"");
				nBytesRead = -1;
			}
		}
		return nBytesRead;
	}
	/**
	 * Reads the whole file into a new array sized from File.length(), taken before the file is
	 * opened. Returns null when opening, reading or closing fails.
	 */
	public static byte[] ReadFile(String filePath)
	{
		byte[] readBuffer= null;
		File file= new File(filePath);
		long length= file.length();
		FileInputStream inFile= null;
		try
		{
			inFile = new FileInputStream(file);
		} 
		catch (FileNotFoundException e)
		{
			Log("Error from ReadFile: Cannot find \"" + filePath + "\"");
			return readBuffer;
		}
		// The long length is cast to int, so the array size is only meaningful for files up to
		// Integer.MAX_VALUE bytes.
		readBuffer= new byte[(int)length];
		if (inFile != null) 
		{
			try
			{
				inFile.read(readBuffer, 0, (int)length);
			} 
			catch (IOException e)
			{
				Log("Error from ReadFile: Cannot read file" + filePath+ 
						"\"");
				readBuffer= null;
			}
			try
			{
				inFile.close();
			} 
			catch (Exception e) 
			{
				Log("Error from ReadFile: Cannot close file" + filePath+ 
						"\"");
				readBuffer= null;
			}
		}
		return readBuffer;
	}
	/**
	 * Skips seekOffset bytes and reads up to count bytes into a new array of exactly count bytes.
	 * Returns null on an open, read or close failure.
	 */
	public static byte[] ReadFile(String filePath, int seekOffset, 
			int count)
	{
		byte[] readBuffer= null;
		File file = new File(filePath);
		FileInputStream inFile= null;
		try
		{
			inFile = new FileInputStream(file);
		} 
		catch (FileNotFoundException e)
		{
			Log("Error from ReadFile: Cannot find \"" + filePath + "\"");
			return readBuffer;
		}
		readBuffer = new byte[count];
		if (inFile != null) 
		{
			try
			{				
				// The value returned by skip is not checked, so reading starts wherever the skip
				// actually stopped.
				inFile.skip(seekOffset);
				inFile.read(readBuffer, 0, count);
			} 
			catch (IOException e)
			{
				Log("Error from ReadFile: Cannot read file" + filePath+ 
						"\"");
				readBuffer= null;
			}
			try
			{
				inFile.close();
			} 
			catch (Exception e) 
			{
				Log("Error from ReadFile: Cannot close file" + filePath+ 
						"\"");
				readBuffer= null;
			}
		}
		return readBuffer;
	}
	/**
	 * Skips seekOffset bytes, then reads up to count bytes into dstBuffer at dstOffset. Results:
	 * bytes read (or -1 at end of file), -1 if the file can't be opened, -2 on a read error, -3 on
	 * a close error.
	 */
	public static int ReadFile(String filePath, int seekOffset, 
			int count, byte[] dstBuffer, int dstOffset)
	{
		int bytesRead = -1;
		File file = new File(filePath);
		FileInputStream inFile= null;
		try
		{
			inFile = new FileInputStream(file);
		} 
		catch (FileNotFoundException e)
		{
			Log("Error from ReadFile: Cannot find \"" + filePath + "\"");
			return bytesRead;
		}
		if (inFile != null) 
		{
			try
			{
				inFile.skip(seekOffset);
				bytesRead = inFile.read(dstBuffer, dstOffset, count);
			} 
			catch (IOException e)
			{				
				Log("Error from ReadFile: Cannot read file" + filePath+ 
						"\"");
				bytesRead = -2;
			}
			try
			{
				inFile.close();
			} 
			catch (Exception e) 
			{
				// A close error replaces any earlier result, including -2 from a failed read.
				bytesRead = -3;
				Log("Error from ReadFile: Cannot close file" + filePath+ 
						"\"");
			}
		}
		return bytesRead;
	}
	/**
	 * Replaces the file's contents with the string through a FileWriter (not an appending one);
	 * errors are only logged.
	 */
	public static void WriteFile(String data, String filePath) 
	{
		
		try 
		{
			FileWriter outFile= new FileWriter(filePath);
			BufferedWriter bw = new BufferedWriter(outFile);
			try
			{
				bw.write(data);
			}
			finally
			{
				// Closing the BufferedWriter flushes it and closes the FileWriter too, also
				// when the write throws.
				bw.close();
			}
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	/**
	 * Replaces the file's contents with the bytes; an open failure is logged and nothing is
	 * written.
	 */
	public static void WriteFile(byte[] data, String filePath) 
	{
		File file= new File(filePath);
		FileOutputStream outFile= null;
		try 
		{
			outFile = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			Log("Error from WriteFile: Cannot find \"" + filePath + "\"");
		}
		if (outFile != null)
		{
			try 
			{
				try
				{
					outFile.write(data);
					outFile.flush();
				}
				finally
				{
					// The stream is closed even when write or flush throws, and the IOException is
					// then logged below.
					outFile.close();
				}
			}
			catch (IOException e)
			{
				Log("Error from WriteFile: Cannot write file" + filePath+ 
						"\"");
			}
		}
	}
	public static void WriteFile(char[] data, String filePath) 
	{
		
		try 
		{
			FileWriter outFile= new FileWriter(filePath);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	/**
	 * Writes count characters of data starting at offset, replacing the file's contents.
	 */
	public static void WriteFile(String data, int offset, int count, 
			String filePath) 
	{
		try 
		{
			FileWriter outFile= new FileWriter(filePath);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data, offset, count);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	/**
	 * Writes count bytes from offset into the file, replacing its contents; the stream is closed
	 * only when write and flush succeed.
	 */
	public static void WriteFile(byte[] data, int offset, int count, 
			String filePath) 
	{
		File file= new File(filePath);
		FileOutputStream outFile= null;
		try 
		{
			outFile = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			Log("Error from WriteFile: Cannot find \"" + filePath + "\"");
		}
		if (outFile != null)
		{
			try 
			{
				outFile.write(data, offset, count);
				outFile.flush();
				outFile.close();
			}
			catch (IOException e)
			{
				Log("Error from WriteFile: Cannot write file" + filePath+ 
						"\"");
			}
		}
	}
	public static void WriteFile(char[] data, int offset, int count, 
			String filePath) 
	{
		try 
		{
			FileWriter outFile= new FileWriter(filePath);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data, offset, count);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	/**
	 * The AppendFile overloads mirror the WriteFile ones but open with append set to true, so
	 * existing contents are kept and data goes at the end; failures log the same "WriteFile"
	 * message.
	 */
	public static void AppendFile(String data, String filePath) 
	{
		try 
		{
			FileWriter outFile= new FileWriter(filePath, true);
			BufferedWriter bw = new BufferedWriter(outFile);
			try
			{
				bw.write(data);
			}
			finally
			{
				bw.close();
			}
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	public static void AppendFile(byte[] data, String filePath) 
	{
		File file= new File(filePath);
		FileOutputStream outFile= null;
		try 
		{
			outFile = new FileOutputStream(file, true);
		}
		catch (FileNotFoundException e)
		{
			Log("Error from WriteFile: Cannot find \"" + filePath + "\"");
		}
		if (outFile != null)
		{
			try 
			{
				outFile.write(data);
				outFile.flush();
				outFile.close();
			}
			catch (IOException e)
			{
				Log("Error from WriteFile: Cannot write file" + filePath+ 
						"\"");
			}
		}
	}
	public static void AppendFile(char[] data, String filePath) 
	{
		
		try 
		{
			FileWriter outFile= new FileWriter(filePath, true);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	public static void AppendFile(String data, int offset, int count, 
			String filePath) 
	{
		try 
		{
			FileWriter outFile= new FileWriter(filePath, true);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data, offset, count);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	public static void AppendFile(byte[] data, int offset, int count, 
			String filePath) 
	{
		File file= new File(filePath);
		FileOutputStream outFile= null;
		try 
		{
			outFile = new FileOutputStream(file, true);
		}
		catch (FileNotFoundException e)
		{
			Log("Error from WriteFile: Cannot find \"" + filePath + "\"");
		}
		if (outFile != null)
		{
			try 
			{
				outFile.write(data, offset, count);
				outFile.flush();
				outFile.close();
			}
			catch (IOException e)
			{
				Log("Error from WriteFile: Cannot write file" + filePath+ 
						"\"");
			}
		}
	}
	public static void AppendFile(char[] data, int offset, int count, 
			String filePath) 
	{
		try 
		{
			FileWriter outFile= new FileWriter(filePath, true);
			BufferedWriter bw = new BufferedWriter(outFile);
			bw.write(data, offset, count);
			bw.close();
		}
		catch (Exception e)
		{
			Log("Error from WriteFile: Cannot write file" + filePath+ 
					"\"");
		}
	}
	/**
	 * Little-endian: the byte at index is least significant. Bytes {0x78, 0x56, 0x34, 0x12} give
	 * 0x12345678. Reads index through index+3.
	 */
	public static int BytesToInteger(byte[] readBuffer, int index)
	{
		// Each byte is masked with 0xFF so a negative byte such as 0x80 adds 0x80 and not a
		// sign-extended 0xFFFFFF80.
		return ((readBuffer[index + 3] & 0x000000FF) << 24) |
			(readBuffer[index + 2] & 0x000000FF) << 16 |
			(readBuffer[index + 1] & 0x000000FF) << 8 |
			(readBuffer[index] & 0x000000FF);
	}
	/**
	 * Big-endian: the byte at index is most significant, so the same bytes {0x78, 0x56, 0x34,
	 * 0x12} give 0x78563412.
	 */
	public static int BytesToIntegerBigEndian(byte[] readBuffer, int index)
	{
		return (readBuffer[index + 3] & 0x000000FF) |
			(readBuffer[index + 2] & 0x000000FF) << 8 |
			(readBuffer[index + 1] & 0x000000FF) << 16 |
			(readBuffer[index] & 0x000000FF) << 24;
	}
	/**
	 * Little-endian 16-bit read from index and index+1; {0xFF, 0xFF} gives (short) -1.
	 */
	public static short BytesToShort(byte[] readBuffer, int index)
	{
		return (short) ((readBuffer[index + 1] & 0x000000FF) << 8 |
			(readBuffer[index] & 0x000000FF));
	}
	/**
	 * Inverse of BytesToInteger: writes four bytes, low byte first, at index through index+3.
	 * 0x12345678 is stored as 0x78, 0x56, 0x34, 0x12.
	 */
	public static void IntegerToBytes(int data, byte[] writeBuffer, int index)
	{
		writeBuffer[index++] = (byte) (data);
		writeBuffer[index++] = (byte) (data >> 8);
		writeBuffer[index++] = (byte) (data >> 16);
		writeBuffer[index++] = (byte) (data >> 24);
	}
	/**
	 * Writes the low byte, then the high byte, at index and index+1.
	 */
	public static void ShortToBytes(short data, byte[] writeBuffer, int index)
	{
		writeBuffer[index++] = (byte) (data);
		writeBuffer[index++] = (byte) (data >> 8);
	}
	/**
	 * Shifts the array left in place by bytesToDelete and zeroes the freed tail. {1,2,3,4,5} with
	 * 2 becomes {3,4,5,0,0}. A count above the length clears the whole array; null or a count of
	 * zero or less leaves it unchanged.
	 */
	public static void DeleteFront(byte[] buffer, int bytesToDelete)
	{
		if (buffer == null) return;
		else if (bytesToDelete <= 0) return;
		else if (bytesToDelete > buffer.length) 
			bytesToDelete= buffer.length;
		
		// Copying front to back is safe because each source index is ahead of its destination.
		for (int i= 0; i < buffer.length - bytesToDelete; i++)
			buffer[i]= buffer[i + bytesToDelete];
		
		for (int i= buffer.length - 1; 
			i > buffer.length - 1 - bytesToDelete; i--)
			buffer[i]= 0;
	}
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED, ignoring case.
	 */
	public static boolean IsSDCardReady()
	{
		return Environment.getExternalStorageState().
				compareToIgnoreCase(Environment.MEDIA_MOUNTED) == 0;
	}
	/**
	 * Compares a calendar date (month 1 to 12) with today in local time: 1 if the given date is in
	 * the future, 0 if it is today, -1 if it is in the past.
	 */
	public static int CheckDate(int year, int month, int date)
	{
		Date now= new Date();
		// Date.getYear counts from 1900 and getMonth from 0, so both are adjusted to match the
		// arguments.
		int curYear= now.getYear() + 1900;
		int curMonth= now.getMonth() + 1;
		int curDate= now.getDate();
		
		int retVal= 0;
		if ((curYear < year) || ((curYear == year) && (curMonth < month)) ||
			((curYear == year) && (curMonth == month) && (curDate < date)))
			retVal= 1;
		else if ((curYear == year) && (curMonth == month) && (curDate == date)) 
			retVal= 0;
		else if ((curYear > year) || ((curYear == year) && (curMonth > month)) ||
			((curYear == year) && (curMonth == month) && (curDate > date))) 
			retVal= -1;
		else
		{
			// Should never be here!
			Log("CheckDate: Logic error!");
			retVal = -100;
		}
		return retVal;
	}
	/**
	 * Same result scale as the date-only overload, but when the date is today it compares hour (0
	 * to 23) and minute with the current clock. Seconds are ignored, so the current minute gives
	 * 0.
	 */
	public static int CheckDate(int year, int month, int date, int hour, 
			int minute)
	{
		Date now= new Date();
		int curHour, curMinute;
		
		curMinute= now.getMinutes();
		curHour= now.getHours();
		
		int retVal= CheckDate(year, month, date);
		// Only a same-day result is refined; a past or future date returns unchanged.
		if (retVal == 0)
		{
			if ((curHour > hour) || ((curHour == hour) && (curMinute > 
				minute)))
				retVal= -1;
			else if (curHour == hour && curMinute == minute) 
				retVal= 0;
			else if (curHour >= hour && curMinute >= minute)
			{
				// Should never be here!
				Log("CheckDate: Logic error!");
				retVal = -100;
			}
			else retVal= 1;
		}
		return retVal;
	}
}
