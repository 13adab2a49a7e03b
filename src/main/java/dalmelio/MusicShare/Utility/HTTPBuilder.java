/*
 * Assembles an HTTP request or response header from settable parts and returns it as text or
 * bytes. The setters and header methods only store values; GetByString writes them in order as the
 * start line, each header line and a closing blank line. Clear resets everything except the
 * protocol name, so one instance can be reused.
 */
package dalmelio.MusicShare.Utility;

import java.util.ArrayList;
import java.util.Iterator;

public class HTTPBuilder
{
	// HTTP Start
	private String mHttpMethod = "";
	private String mHttpProtocol = "HTTP";
	private String mHttpVersion = "";
	private String mHttpTarget = "";
	private String mHttpRemark = "";
	private String mHttpCode = "";
	
	// HTTP Header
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
	
	
	public HTTPBuilder()
	{
		mHttpPairList = new ArrayList<HTTPPair>(0);
	}
	
	public void Clear()
	{
		mHttpMethod = "";
		mHttpVersion = "";
		mHttpTarget = "";
		mHttpRemark = "";
		mHttpCode = "";
		
		mHttpPairList.clear();
	}
	
	public void SetHttpVersion(String version)
	{
		mHttpVersion = version;
	}
	
	public void SetHttpMethod(String method)
	{
		mHttpMethod = method;
	}
	
	public void SetHttpTarget(String target)
	{
		mHttpTarget = target;
	}
	
	public void SetHttpCode(int code)
	{
		mHttpCode = String.valueOf(code);
	}
	
	public void SetHttpCode(String code)
	{
		mHttpCode = code;
	}
	
	public void SetHttpRemark(String remark)
	{
		mHttpRemark = remark;
	}
	
	/**
	 * Duplicate keys are kept, and they are written out in the order they were added.
	 */
	public void AddHeader(String key, String val)
	{
		mHttpPairList.add(new HTTPPair(key, val));
	}
	
	public void SetLength(int len)
	{
		// Adds a further Content-Length entry even if one already exists; call RemoveHeader first
		// to replace it.
		AddHeader("Content-Length", String.valueOf(len));
	}
	
	public void SetLength(String len)
	{
		AddHeader("Content-Length", len);
	}
	
	/**
	 * Removes every entry whose key matches without regard to case, not just the first.
	 */
	public void RemoveHeader(String key)
	{
		Iterator<HTTPPair> iterator = mHttpPairList.iterator();
		while(iterator.hasNext())
		{
			HTTPPair pair = iterator.next();
			if(pair.Key.compareToIgnoreCase(key) == 0)
				iterator.remove();
		}
	}
	
	/**
	 * Treats null as "nothing to append"; this lets GetByString skip a pair whose GetLine returned
	 * null.
	 */
	public String AppendString(String bStr, String sStr)
	{
		String str = null;
		
		if(bStr == null && sStr == null)
			str = null;
		else if(bStr == null && sStr != null)
			str = sStr;
		else if(bStr != null && sStr == null)
			str = bStr;
		else  // bStr != null && sStr != null
			str = new StringBuilder().append(bStr).append(sStr).toString();
		
		return str;
	}
	
	/**
	 * An empty field is left out along with its separator. Method, target and version give "GET /x
	 * HTTP/1.1"; with method and target empty, version, code and remark give "HTTP/1.1 200 OK".
	 */
	public String GetByString()
	{
		String str = "";
		
		// add HTTP start
		if(mHttpMethod.length() > 0)
			str = AppendString(str, mHttpMethod);
		if(mHttpTarget.length() > 0)
			str = AppendString(str, " " + mHttpTarget);
		
		if(str.length() > 0)
			str = AppendString(str, " " + mHttpProtocol);
		else
			str = AppendString(str, mHttpProtocol);
		
		if(mHttpVersion.length() > 0)
			str = AppendString(str, "/" + mHttpVersion);
		if(mHttpCode.length() > 0)
			str = AppendString(str, " " + mHttpCode);
		if(mHttpRemark.length() > 0)
			str = AppendString(str, " " + mHttpRemark);
		
		str = AppendString(str, "\r\n");
		
		// add HTTP headers
		for(HTTPPair pair : mHttpPairList)
		{
			str = AppendString(str, pair.GetLine());
		}
		
		str = AppendString(str, "\r\n");
		
		return str;
	}
	
	public byte[] GetByBuffer()
	{
		// Encodes with the platform default charset.
		return GetByString().getBytes();
	}
}
