/*
 * Parses the text of an HTTP request or response header and answers questions about it. A
 * constructor keeps the raw header text, then Analyze splits it into the start line and key-value
 * header lines, filling the fields that the getters return. Every getter depends on Analyze having
 * run first. GetRange picks "Range" or "Content-Range" according to the request flag Analyze set,
 * and turns it into a ContentRange.
 */
package dalmelio.MusicShare.Utility;

import java.util.ArrayList;

public class HTTPAnalyzer
{
	// HTTP Start
	private String mHttpMethod = "";
	private String mHttpHeader = "";
	private String mHttpVersion = "";
	private String mHttpTarget = "";  // place of request
	private String mHttpRemark = "";
	private String mHttpCode = "";
	
	private boolean mIsRequest = false;
	
	private boolean mSucceed = false;
	
	/**
	 * Filled in arrival order by Analyze; lookups return the first key that matches without regard
	 * to case.
	 */
	private ArrayList<HTTPPair> mHttpPairList = null;
	
	
	private class HTTPPair
	{
		public String Key = null;
		public String Value = null;
		
		public HTTPPair()
		{
		}
		
		public HTTPPair(String key_text, String val_text)
		{
			Key = key_text;
			Value = val_text;
		}
		
		public String GetLine()
		{
			if(Key != null && Value != null)
				return new StringBuilder().append(Key).append(": ").append(Value).append("\r\n").toString();
			else
				return null;
		}
	}
	
	
	private HTTPAnalyzer()
	{
	}
	
	public HTTPAnalyzer(String text)
	{
		if(text == null)
			Log("Null parameter with constructor!");
		else
		{
			mHttpHeader = text;
			mHttpPairList = new ArrayList<HTTPPair>(0);
		}
	}
	
	/**
	 * Keeps only the bytes up to and including the blank line that ends the header, so any body
	 * bytes after it in the buffer are ignored.
	 */
	public HTTPAnalyzer(byte[] buffer)
	{
		if(buffer != null)
		{
			// find the end of the header (CR LF CR LF)
			int tmp_idx = 0;
			for(int i = 0; i < buffer.length - 3; i++)
			{
				if(buffer[i] == 13 && buffer[i + 1] == 10 && buffer[i + 2] == 13 && buffer[i + 3] == 10)
				{
					// Points at the final LF, so the length tmp_idx + 1 keeps all four terminator
					// bytes; a terminator at offset 0 gives 3, which is why 0 can mean "not
					// found".
					tmp_idx = i + 3;
					break;
				}
			}
			
			if(tmp_idx == 0)
			{
				Log("Failed to parse HTTP header: Cannot find two carrage-return!");
				return;
			}
			
			// Decoded with the platform default charset.
			mHttpHeader = new String(buffer, 0, tmp_idx + 1);
			mHttpPairList = new ArrayList<HTTPPair>(0);
		}
		else
			Log("Null parameter with constructor!");
	}
	
	
	private static void Log(String Message)
	{
	}
	
	
	public boolean Analyze()
	{
		if(mHttpHeader == null)
		{
			mSucceed = false;
			return mSucceed;
		}
		
		// Parse HTTP start line
		String[] ary_line = mHttpHeader.split("\r\n");
		// Split on CRLF drops trailing empty strings, so the terminating blank line never becomes
		// a header pair.
		String[] ary_api = ary_line[0].split(" ");
		String[] ary_ver = null;
		
		// For example "HTTP/1.1 206 Partial Content" gives version "1.1", code "206" and remark
		// "Partial Content".
		if(ary_api[0].startsWith("HTTP"))  // response
		{
			mIsRequest = false;
			if(ary_api.length < 3)
			{
				Log("Wrong HTTP start - unknown format of first line: " + ary_line[0]);
				
				mSucceed = false;
				return mSucceed;
			}
			
			ary_ver = ary_api[0].split("/");
			if(ary_ver.length != 2)
			{
				Log("Wrong HTTP start - maybe no HTTP version inside: " + ary_line[0]);
								
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpVersion = ary_ver[1];
			try
			{
				// The round trip through parseInt stores the code in canonical form, so "0206" is
				// kept as "206".
				mHttpCode = String.valueOf(Integer.parseInt(ary_api[1]));
			}
			catch(NumberFormatException nfe)
			{
				Log("Wrong HTTP code error: " + ary_line[0]);
								
				mSucceed = false;
				return mSucceed;
			}
			
			if(ary_api.length == 3)
				mHttpRemark = ary_api[2];
			else
			{
				// Re-joins the remaining tokens with single spaces, so a remark made of several
				// words survives the split on spaces.
				mHttpRemark = ary_api[2];
				for(int tmp_i = 3; tmp_i < ary_api.length; tmp_i++)
					mHttpRemark += " " + ary_api[tmp_i];
			}
		}
		else if(ary_api[0].startsWith("GET"))  // request
		{
			mIsRequest = true;
			if(ary_api.length < 3)
			{
				Log("Wrong HTTP start - unknown format of first line: " + ary_line[0]);
				
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpMethod = ary_api[0];
			
			// The target is everything between the first space and the last "HTTP", minus the
			// spaces next to them. For "GET /a%20b.mp3 HTTP/1.1", idx1 goes from 3 to 4 and idx2
			// from 15 to 14, giving "/a%20b.mp3". Unlike POST, the leading slash is kept and
			// spaces inside the target are allowed.
			int tmp_idx1 = ary_line[0].indexOf(" ");
			int tmp_idx2 = ary_line[0].lastIndexOf("HTTP");
			
			boolean flag_has_target = false;
			
			if(tmp_idx1 > 0 && tmp_idx2 > 1)
			{
				tmp_idx1++;
				tmp_idx2--;
				
				// Requires at least one character between the two spaces; otherwise the target
				// stays "".
				if(tmp_idx2 - tmp_idx1 > 0)
					flag_has_target = true;
			}
						
			if(flag_has_target)
			{
				mHttpTarget = ary_line[0].substring(tmp_idx1, tmp_idx2);
				
				// replace %20 with a space for easier analysis
				mHttpTarget = mHttpTarget.replaceAll("%20", " ");
				Log("Target URI: " + mHttpTarget);
			}
			
			ary_ver = ary_line[0].substring(ary_line[0].lastIndexOf("HTTP"), ary_line[0].length()).split("/");
			if(ary_ver.length != 2)
			{
				Log("Wrong HTTP start - maybe no HTTP version inside: " + ary_line[0]);
								
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpVersion = ary_ver[1];
		}
		else if(ary_api[0].startsWith("POST"))  // request
		{
			mIsRequest = true;
			if(ary_api.length < 3)
			{
				Log("Wrong HTTP start - unknown format of first line: " + ary_line[0]);
				
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpMethod = ary_api[0];
			
			// The POST target is the second token only, with a single leading '/' removed.
			if(ary_api[1].charAt(0) == '/')
				mHttpTarget = ary_api[1].substring(1, ary_api[1].length());
			else
				mHttpTarget = ary_api[1];
			
			ary_ver = ary_api[2].split("/");
			if(ary_ver.length != 2)
			{
				Log("Wrong HTTP start - maybe no HTTP version inside: " + ary_line[0]);
								
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpVersion = ary_ver[1];
		}
		else
		{
			Log("Failed to analyze! Unknown HTTP start: " + ary_api[0]);
			
			mSucceed = false;
			return mSucceed;
		}
		
		// Parse HTTP headers
		for(int i = 1; i < ary_line.length; i++)
		{
			String key_text = null;
			String val_text = null;
			
			// The limit of 2 splits on the first colon only, so "Host: a:80" gives key "Host" and
			// value "a:80". A line with no colon becomes a key with an empty value.
			String[] ary_tmp = ary_line[i].split(":", 2);
			if(ary_tmp.length == 1)
			{
				key_text = ary_tmp[0].trim();
				val_text = "";
			}
			else if(ary_tmp.length == 2)
			{
				key_text = ary_tmp[0].trim();
				val_text = ary_tmp[1].trim();
			}
			else
			{
				Log("HTTP header includes key-value pair with wrong format!");
								
				mSucceed = false;
				return mSucceed;
			}
			
			mHttpPairList.add(new HTTPPair(key_text, val_text));
		}
		
		
		Log("Successfully parsed HTTP header!");
		
		mSucceed = true;
		return mSucceed;
	}
	
	public boolean IsRequest()
	{
		return mIsRequest;
	}
	
	public boolean IsSucceed()
	{
		return mSucceed;
	}
	
	public String GetHttpMethod()
	{
		return mHttpMethod;
	}
	
	public String GetHttpVersion()
	{
		return mHttpVersion;
	}
	
	public String GetHttpTarget()
	{
		return mHttpTarget;
	}
	
	public String GetHttpRemark()
	{
		return mHttpRemark;
	}
	
	public int GetHttpCode()
	{
		// Returns -1 when no status code was parsed, as happens for requests.
		return (mHttpCode.length() > 0 ? Integer.parseInt(mHttpCode) : -1);
	}
	
	/**
	 * Gives 0 when no Content-Length header exists. The value is parsed with Integer.valueOf.
	 */
	public int GetContentLength()
	{
		int len = 0;
		
		for(HTTPPair pair : mHttpPairList)
		{
			if(pair.Key.compareToIgnoreCase("Content-Length") == 0)
			{
				len = Integer.valueOf(pair.Value);
				break;
			}
		}
		return len;
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String GetHttpHeader(String key)
	{
		String retval = null;
		
		for(HTTPPair pair : mHttpPairList)
		{
			if(pair.Key.compareToIgnoreCase(key) == 0)
			{
				retval = pair.Value;
				break;
			}
		}
		return retval;
	}
	
	/**
	 * For an open-ended request range, EndIndex and PartialSize are -1. FullSize is filled only
	 * from a response's Content-Range.
	 */
	public class ContentRange
	{
		public int StartIndex = 0;
		public int EndIndex = 0;
		public int FullSize = 0;
		public int PartialSize = 0;
	}
	
	/**
	 * Returns null when the header is missing or malformed. The branch follows IsRequest, so
	 * Analyze must have run first.
	 */
	public ContentRange GetRange()
	{
		ContentRange ret = new ContentRange();
		
		// check if exist "Range" with "bytes=" in http request header
		if(IsRequest())
		{
			String range = GetHttpHeader("Range");
			if(range == null)
			{
				Log("Header does not include neither \"Content-Range\" nor \"Range\" in key list!");
				ret = null;
			}
			else
			{
				String[] tmp = range.split("=", 2);
				
				if(tmp == null || tmp.length < 2)
				{
					Log("Wrong range format!");
					ret = null;
				}
				else
				{
					if(tmp[0].compareToIgnoreCase("bytes") != 0)
					{
						Log("Does not support this format of range: " + tmp[0]);
						ret = null;
					}
					else
					{
						// "bytes=100-199" gives start 100, end 199 and PartialSize 100, while
						// "bytes=100-" or "bytes=100" leave the end open at -1. A suffix form such
						// as "-500" fails to parse and returns null.
						tmp = tmp[1].split("-", 2);
						
						try
						{
							ret.StartIndex = Integer.valueOf(tmp[0]);
							
							if(tmp.length < 2)
								ret.EndIndex = -1;
							else if(tmp.length == 2)
							{
								if(tmp[1].length() > 0)
									ret.EndIndex = Integer.valueOf(tmp[1]);
								else
									ret.EndIndex = -1;
							}
							else  // length > 2
							{
								Log("Wrong range format!");					
								return null;
							}
						}
						catch(NumberFormatException nfe)
						{
							Log("Wrong range format!");
							return null;
						}
						
						if(ret.EndIndex != -1)
							ret.PartialSize = ret.EndIndex - ret.StartIndex + 1;
						else
							ret.PartialSize = -1;
						
						Log("Successfully parsed content range value!");
					}
				}
			}
		}
		else
		{
			String range = GetHttpHeader("Content-Range");
			
			if(range == null)
			{
				Log("Header does not include neither \"Content-Range\" nor \"Range\" in key list!");
				ret = null;
			}
			else
			{
				// "bytes 0-499/1234" splits into "bytes" and "0-499/1234", giving FullSize 1234,
				// start 0, end 499 and PartialSize 500. A total of "*", or a range of "*", is
				// rejected with null.
				String[] tmp = range.split(" ", 2);
				if(tmp[0].compareToIgnoreCase("bytes") != 0)
				{
					Log("Does not support this format of range: " + tmp[0]);
					ret = null;
				}
				else
				{
					tmp = tmp[1].split("/", 2);
					if(tmp.length < 2)
					{
						Log("Wrong range format!");
						ret = null;
					}
					else
					{
						try
						{
							ret.FullSize = Integer.valueOf(tmp[1]);
						}
						catch(NumberFormatException nfe)
						{
							Log("Wrong range format: " + tmp[1]);
							return null;
						}
						
						tmp = tmp[0].split("-", 2);
						if(tmp.length < 2)
						{
							Log("Wrong range format!");
							ret = null;
						}
						else
						{
							try
							{
								ret.StartIndex = Integer.valueOf(tmp[0]);
								ret.EndIndex = Integer.valueOf(tmp[1]);
							}
							catch(NumberFormatException nfe)
							{
								Log("Wrong range format!");
								return null;
							}
							
							ret.PartialSize = ret.EndIndex - ret.StartIndex + 1;
							Log("Successfully parsed content range value!");
						}
					}
				}
			}
		}
		
		return ret;
	}
}
