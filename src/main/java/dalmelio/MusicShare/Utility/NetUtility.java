/*
 * Queries and switches the device's Wi-Fi radio and mobile hotspot through WifiManager, and lists
 * the machine's non-loopback IP addresses as strings or as arrays of unsigned byte values. Hotspot
 * calls find WifiManager methods by name through reflection and invoke them, so they return false
 * or do nothing when no such method exists or the call throws. When the system property
 * musicshare.localip is set, both address listers return only that value, and IsMyIP compares
 * against it as well. Errors are logged through DBG.Log with a "[NetUtility]" prefix.
 */
package dalmelio.MusicShare.Utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetUtility
{
	private static void Log(String text)
	{
		DBG.Log("[NetUtility]" + text);
	}
	/**
	 * False when the hotspot-state method is missing, returns a state not listed below, or throws.
	 */
	public static boolean IsMobileAPOn(Context context)
	{
		boolean retValue= false;
		WifiManager wifiManager= (WifiManager)context.getSystemService(
				Context.WIFI_SERVICE);
		Method isOnMethod= null;
		
 		Method[] methods = wifiManager.getClass().getDeclaredMethods();
 		
 		// Scans every declared method by name; with several overloads, the last one found wins.
 		for (Method i : methods) 
 		{
 			if (i.getName().compareTo("getWifiApState") == 0)
 				isOnMethod= i; 			
 		}
 		
		if (isOnMethod != null)
		try
		{
			int wifiApState= (Integer)isOnMethod.invoke(wifiManager);
			// States 2 and 3 (12 and 13 on newer platforms) count as on.
			retValue= (wifiApState == 3) || (wifiApState == 2) || (wifiApState == 13) || (wifiApState == 12);			
		}
		catch (Exception e)
		{
			Log("Exception from getWifiApState.invoke: " + e.getMessage());
		}
		return retValue;
	}
	/**
	 * Toggles the hotspot only when IsMobileAPOn disagrees with enabled. Reflection failures are
	 * caught and logged.
	 */
	public static void SetMobileAP(Context context, boolean enabled)
	{
		WifiManager wifiManager= (WifiManager)context.getSystemService(
				Context.WIFI_SERVICE);
		Method setMethod= null;
		
 		Method[] methods = wifiManager.getClass().getDeclaredMethods();
 		
 		for (Method i : methods) 
 		{
 			if (i.getName().compareTo("setWifiApEnabled") == 0)
 				setMethod= i; 			
 		}
 		
		if (setMethod != null)
		try
		{
			if (IsMobileAPOn(context) != enabled)
			{
				// The null argument is passed as the first parameter (a hotspot configuration),
				// followed by the boolean.
				setMethod.invoke(wifiManager, null, enabled);
				if (enabled)
					Log("Turning on mobile AP...");
				else
					Log("Turning off mobile AP...");
			}
		}
		catch (Exception e)
		{
			Log("Exception from getWifiApState.invoke: " + e.getMessage());
		}
	}
	public static boolean IsWifiOn(Context context)
	{		
		boolean retValue= false;
		WifiManager wifiManager= null;
		// With a null context the manager stays null, so getWifiState throws and the catch below
		// makes the result false.
		if (context != null)
		{
			wifiManager = (WifiManager)context.getSystemService(
					Context.WIFI_SERVICE);			
			if (wifiManager == null) return false;
		}
		
		try
		{
			int wifiState= wifiManager.getWifiState();
			// WIFI_STATE_ENABLING counts as well as WIFI_STATE_ENABLED, so a radio still starting
			// counts as on.
			retValue= (wifiState == WifiManager.WIFI_STATE_ENABLED) || (wifiState == WifiManager.WIFI_STATE_ENABLING);
		}
		catch (Exception e)
		{
			Log("Exception from getWifiState.invoke: " + e.getMessage());
		}
		return retValue;
	}
	/**
	 * Connected means the current connection info reports a nonzero IP address. The context must
	 * not be null.
	 */
	public static boolean IsWifiConnected(Context context)
	{
		WifiManager wifiManager= (WifiManager)context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo= wifiManager.getConnectionInfo();
		return wifiInfo.getIpAddress() != 0;
	}
	/**
	 * The reflective lookup acts only as a presence check; the switch itself calls setWifiEnabled
	 * directly, and only when IsWifiOn differs from enabled.
	 */
	public static void SetWiFi(Context context, boolean enabled)
	{
		WifiManager wifiManager= (WifiManager)context.getSystemService(
				Context.WIFI_SERVICE);
		Method setMethod= null;
		
 		Method[] methods = wifiManager.getClass().getDeclaredMethods();
 		
 		for (Method i : methods) 
 		{
 			if (i.getName().compareTo("setWifiEnabled") == 0)
 				setMethod= i; 			
 		}
 		
		if (setMethod != null)
		try
		{
			if (IsWifiOn(context) != enabled)
			{
				wifiManager.setWifiEnabled(enabled);
				if (enabled)
					Log("Turning on WiFi...");
				else
					Log("Turning off WiFi...");
			}
		}
		catch (Exception e)
		{
			Log("Exception from setWifiEnabled: " + e.getMessage());
		}
	}
	public static boolean IsMyIP(String theIP)
	{
		if (theIP != null)
		{
			String[] ipStrings= GetIPAddressStrings();
			if (ipStrings != null)
				for (String i : ipStrings)
					if ((i!=null) && (i.compareTo(theIP)) == 0) return true;
		}
		else Log("Null param at IsMyIP!");
		return false;
	}
	/**
	 * Collects IPv4 and IPv6 addresses from all interfaces, skipping loopback ones. Returns null
	 * rather than an empty array when none are found; a SocketException keeps whatever was
	 * collected before it.
	 */
	public static String[] GetIPAddressStrings()
	{
		int index;
		ArrayList<String> ipAddrStrings= new ArrayList<String>(0);

		// System property musicshare.localip, when set, stands for all of this machine's addresses.
		if (System.getProperty("musicshare.localip") != null)
			return new String[] { System.getProperty("musicshare.localip") };
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.
					getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr= intf.
						getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					java.net.InetAddress inetAddress= enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						String ipAddr= inetAddress.getHostAddress().toString();
						ipAddrStrings.add(ipAddr);
					}
				}
			}
		}
		catch (SocketException e)
		{
			Log(e.getMessage());
		}
		if (ipAddrStrings.size() > 0)
		{
			String[] strings= new String[ipAddrStrings.size()];
			index= 0;
			for (String i : ipAddrStrings)
			{
				strings[index]= i;
				index++;
			}
			return strings;
		}
		else return null;
	}
	/**
	 * Same address walk as GetIPAddressStrings, but each address becomes an int array with one
	 * entry per byte: four for IPv4, sixteen for IPv6. Returns null when none are found.
	 */
	public static int[][] GetIPAddressIntegers()
	{
		byte[] bytes= null;
		int[] tmpArray= null;
		int[][] ipAddresses;
		ArrayList<int[]> tmpList= new ArrayList<int[]>(0);
		int index, subIndex;
		
		// System property musicshare.localip, when set, stands for all of this machine's addresses.
		if (System.getProperty("musicshare.localip") != null)
		{
			// The property value is split on dots and each part parsed as a decimal int; a
			// non-numeric part makes Integer.parseInt throw out of this method.
			String[] octets= System.getProperty("musicshare.localip").split("\\.");
			tmpArray= new int[octets.length];
			for (subIndex= 0; subIndex < octets.length; subIndex++)
				tmpArray[subIndex]= Integer.parseInt(octets[subIndex]);
			return new int[][] { tmpArray };
		}
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.
					getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr= intf.
						getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					java.net.InetAddress inetAddress= enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						bytes= inetAddress.getAddress();
						tmpArray= new int[bytes.length];
						for (subIndex= 0; subIndex < bytes.length; subIndex++)
						{
							// Masking with 0xFF turns a signed byte into 0 to 255, so the byte -64
							// becomes 192.
							tmpArray[subIndex]= (bytes[subIndex] & 0xFF);
						}
						tmpList.add(tmpArray);
					}
				}
			}
		}
		catch (SocketException e)
		{
			Log(e.getMessage());
		}
		if (tmpList.size() > 0)
		{			
			ipAddresses= new int[tmpList.size()][];
			index= 0;
			for (int[] i : tmpList)
			{
				ipAddresses[index]= i;
				index++;
			}
			return ipAddresses;
		}
		else return null;
	}
}
