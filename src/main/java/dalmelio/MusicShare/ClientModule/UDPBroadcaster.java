/*
 * Sends this device's presence packets over UDP on a repeating timer and tracks network state and
 * remote servers on the same tick. Each tick of OnTimerCallback raises network-change intents,
 * logs client-count changes, drops stale server entries, launches reserved servers, reports
 * unresponded servers, and then sends one packet per local IP address. Packets are built by the
 * GetBroadcastData family, which share a semicolon-separated header and differ only in a trailing
 * comma-separated command. Shared state lives in Global and is guarded by check-and-set flags, so
 * a tick skips a block that another holder has set rather than waiting for it. Nothing is sent
 * until StartBroadcast creates the UDP client, and Destroy closes the client and stops the timer.
 */
package dalmelio.MusicShare.ClientModule;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import dalmelio.MusicShare.MSEnvironment;
import dalmelio.MusicShare.ServerModule.TCPChannel;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.ServerModule.UDPServerManager;
import dalmelio.MusicShare.ServerModule.WebChannel;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.NetUtility;
import dalmelio.MusicShare.Utility.StringUtility;

public class UDPBroadcaster {

	/**
	 * Timer and task are always created, and nulled, as a pair by StartTimerCallback and
	 * FinishTimerCallback, so both are null or both are set.
	 */
	private Timer mTimerCbTimer = null;
	private TimerTask mTimerCbTask = null;
	/**
	 * Null means ticks still run their checks but skip every send. The send methods also do
	 * nothing while it is null.
	 */
	private UDPClient mUDPClient = null;
	/**
	 * One-shot disconnect marker. BroadcastDisconnect sets it and its own GetBroadcastData clears it;
	 * both hold this object's lock, so a timer tick's packet cannot take it in between.
	 */
	private boolean mDiscFlagRequest = false;
	/**
	 * Counts timer ticks since the last start or stop. Its parity decides which ticks report
	 * unresponded servers.
	 */
	private int mBroadcastCounter = 0;
	/**
	 * Last client counts seen by the timer. Besides driving the change log, their sum picks
	 * unicast or subnet broadcast in OnTimerCallback and BroadcastDisconnect, so they keep their
	 * old values whenever the servers are missing or the lock is busy.
	 */
	private int mOldWebClientCnt = 0;
	private int mOldTCPClientCnt = 0;

	/**
	 * The timer starts at construction with a 2000 ms period, so network and server tracking runs
	 * before StartBroadcast is ever called.
	 */
	public UDPBroadcaster() {
		StartTimerCallback(2000);
	}

	private static void Log(String msg) {
		DBG.Log("[UDPBroadcaster] " + msg);
	}

	/**
	 * Until this is called mUDPClient is null, so the timer keeps tracking network and servers but
	 * sends nothing. Repeated calls reuse the existing client; after Destroy the timer starts again.
	 */
	public void StartBroadcast() {
		// Restarting the count means the first tick after a start is odd, so unresponded servers
		// are reported from the second tick on.
		mBroadcastCounter = 0;
		if (mUDPClient == null)
			mUDPClient = new UDPClient(null);
		if (mTimerCbTimer == null)
			StartTimerCallback(2000);
	}

	/**
	 * Runs on the Timer thread every period. It is not synchronized itself, so only the
	 * GetBroadcastData calls inside it take this object's lock.
	 */
	protected void OnTimerCallback() {

		// With a 2000 ms period, the even-tick report below fires every 4 s.
		mBroadcastCounter++;

		// Intents go out only on a change of Global.mIsNetworkAvailable, so receivers see one
		// message per transition and not one per tick. Wi-Fi being switched on counts as available
		// even before it connects.
		if (NetUtility.IsWifiOn(Global.mBaseContext)
				|| NetUtility.IsMobileAPOn(Global.mBaseContext)) {
			if (!Global.mIsNetworkAvailable) {
				Global.mIsNetworkAvailable = true;
				Intent i = new Intent();
				i.setAction("dalmelio.MusicShare.Broadcast.NetworkChanged");
				i.putExtra("available", true);
				Global.mBaseContext.sendBroadcast(i);
			}
		} else {
			if (Global.mIsNetworkAvailable) {
				Global.mIsNetworkAvailable = false;
				Intent i = new Intent();
				i.setAction("dalmelio.MusicShare.Broadcast.NetworkChanged");
				i.putExtra("available", false);
				Global.mBaseContext.sendBroadcast(i);
			}
		}

		// Display client count for debugging purpose
		synchronized (Global.mServerInitializeLock) {
			// If another holder has set the flag, the whole block is skipped for this tick. The
			// finally clause clears the flag even when a count call throws.
			if (!Global.mServerInitializeLock) {
				Global.mServerInitializeLock = true;
				try {
					// When either server manager is missing, the cached counts are left as they
					// were.
					if ((Global.mWebServerManager != null)
							&& (Global.mTCPServerManager != null)) {
						int wclCnt = Global.mWebServerManager.GetClientCount();
						int tclCnt = Global.mTCPServerManager.GetClientCount();
						if ((wclCnt != mOldWebClientCnt)
								|| (tclCnt != mOldTCPClientCnt)) {
							mOldWebClientCnt = wclCnt;
							mOldTCPClientCnt = tclCnt;
							// Display below log only when client number is
							// changed
							Log("Web Clients Count: " + mOldWebClientCnt
									+ ", TCP Clients Count: "
									+ mOldTCPClientCnt);
						}
					}
				} catch (Exception e) {
					Log("Exception from OnTimerCallback: " + e.getMessage());
				} finally {
					Global.mServerInitializeLock = false;
				}
			}
		}

		// Judge remote server status
		synchronized (Global.mServerListLock) {
			// Same skip-if-busy pattern as above. The flag is cleared after the try/catch, which
			// catches every Exception thrown inside it.
			if (!Global.mServerListLock) {
				Global.mServerListLock = true;
				try {

					// Milliseconds since the epoch, compared with the stored ping times of each
					// server.
					long tsNow = new Date().getTime();
					UDPPacket packet;
					long tsLast;
					int i;

					// Slots 1 to 254 are checked. A slot is stale once its last ping is more than
					// 4500 ms old, which is a little over two 2000 ms ticks.
					for (i = 1; i < 255; i++) {

						packet = Global.mServerPacket[i];
						tsLast = Global.mServerPingTimeList[i];

						// Example: a ping stored at t=10000 and a tick at t=14600 gives 4600 >
						// 4500, so the slot is cleared and a state 0 ServersChanged intent carries
						// its server string.
						if (packet != null && (tsNow - tsLast) > 4500L) {

							Global.mServerPacket[i] = null;
							Global.mServerPingTimeList[i] = 0;
							Global.mServerRespondedList[i] = false;
							Log("Server " + packet.mHost + " have disconnected.");
							// The count is kept in step with the number of non-null slots, one
							// decrement per cleared slot.
							Global.mServerCount--;

							Intent intent = new Intent();
							intent.setAction("dalmelio.MusicShare.Broadcast.ServersChanged");
							intent.putExtra("state", 0);
							intent.putExtra("serverString", packet.mServerString);

							// Also send remote controller disconnection flag
							if (Global.mRCMasterHost != null
									&& packet.mHost.equals(Global.mRCMasterHost)) {

								// The RemoteRequest with lock 0 goes out before the ServersChanged
								// intent.
								Intent itnt = new Intent();

								itnt.setAction("dalmelio.MusicShare.Broadcast.RemoteRequest");
								itnt.putExtra("lock", 0);
								itnt.putExtra("host", packet.mHost);
								itnt.putExtra("nick", packet.mNickName);
								itnt.putExtra("device", packet.mModelString);
								itnt.putExtra("min", packet.mMIN);

								Global.mBaseContext.sendBroadcast(itnt);
								Log("Master controller has been disconnected!");
							}

							// Sent after the optional RemoteRequest, so receivers of
							// ServersChanged can rely on the controller release having been
							// broadcast already.
							Global.mBaseContext.sendBroadcast(intent);
						}
					}

					// Drop server entries that have no ping time
					if (Global.mServerCount > 0) {
						// A slot that has a packet but a zero ping time is dropped without an
						// intent. The sweep is skipped entirely when the count is already zero.
						for (i = 1; i < 255; i++) {
							if (Global.mServerPacket[i] != null) {
								if (Global.mServerPingTimeList[i] == 0) {
									Global.mServerPacket[i] = null;
									Global.mServerCount--;
								}
							}
						}
					}
				} catch (Exception e) {
					Log("Exception from remote server check logic: "
							+ e.getMessage());
				}
				Global.mServerListLock = false;
			}
		}

		// Launch reserved servers once Wi-Fi is connected or mobile AP is on
		if (Global.mLaunchServerReserveFlag
				&& (NetUtility.IsWifiConnected(Global.mBaseContext) || NetUtility
						.IsMobileAPOn(Global.mBaseContext))) {

			// Wi-Fi must be connected here, not merely on. Clearing the flag afterwards means the
			// servers are launched at most once per reservation.
			Global.LaunchServers();
			Global.mShareMode = Global.SHARE_MODE_SERVER;
			Global.mLaunchServerReserveFlag = false;
		}

		// Report servers that have not responded yet
		if (mBroadcastCounter % 2 == 0) {
			// On even ticks, every stored server that has not yet responded gets a state 2
			// ServersChanged intent. This repeats every 4 s until the server responds or is
			// dropped.
			for (int i = 0; i < 255; i++) {
				if (Global.mServerPacket[i] != null) {
					if (!Global.mServerRespondedList[i]) {
						Intent intent = new Intent();
						intent.setAction("dalmelio.MusicShare.Broadcast.ServersChanged");
						intent.putExtra("state", 2);
						intent.putExtra("serverString",
								Global.mServerPacket[i].mServerString);

						Global.mBaseContext.sendBroadcast(intent);
					}
				}
			}
		}

		// The address list is refreshed on every tick, so packets follow address changes. A null
		// list skips sending for this tick.
		Global.mMyIPList = NetUtility.GetIPAddressIntegers();

		if (mUDPClient != null && Global.mMyIPList != null) {

			// In server mode, once the cached client total reaches the limit, packets go directly
			// to each connected TCP and web client instead of to the subnet. Each client gets one
			// packet per local address.
			if (Global.mShareMode == Global.SHARE_MODE_SERVER
					&& (mOldWebClientCnt + mOldTCPClientCnt) >= Global.MAXIMUM_CONCURRENT_SHARING) {

				byte[] buffer;

				ArrayList<TCPChannel> tclChannels = Global.mTCPServerManager
						.GetClientChannels();
				// The channel lists are read without any lock, so a client that joins or leaves
				// during the loop is picked up on a later tick.
				for (int i = 0; i < tclChannels.size(); i++) {
					String host = tclChannels.get(i).GetIP();
					for (int idx = 0; idx < Global.mMyIPList.length; idx++) {
						buffer = GetBroadcastData(Global.mMyIPList[idx]);
						mUDPClient.Send(buffer, host, UDPServerManager.mPort);
					}
				}

				ArrayList<WebChannel> wclChannels = Global.mWebServerManager
						.GetClientChannels();
				for (int i = 0; i < wclChannels.size(); i++) {
					String host = wclChannels.get(i).GetIP();
					for (int idx = 0; idx < Global.mMyIPList.length; idx++) {
						buffer = GetBroadcastData(Global.mMyIPList[idx]);
						mUDPClient.Send(buffer, host, UDPServerManager.mPort);
					}
				}

			} else {
				for (int i = 0; i < Global.mMyIPList.length; i++) {

					String host = Global.mMyIPList[i][0] + "."
							+ Global.mMyIPList[i][1] + "."
							+ Global.mMyIPList[i][2] + "." + 255;
					byte[] data = GetBroadcastData(Global.mMyIPList[i]);
					mUDPClient.Send(data, host, UDPServerManager.mPort);
				}
			}
		}
	}

	/**
	 * Synchronized with GetBroadcastData, so the flag set just before each build is read by that
	 * build and not by a timer packet.
	 */
	public synchronized void BroadcastDisconnect() {

		// Only server mode announces a disconnect. In any other mode the method returns without
		// sending.
		if (Global.mShareMode == Global.SHARE_MODE_SERVER) {

			Global.mMyIPList = NetUtility.GetIPAddressIntegers();

			if (mUDPClient != null && Global.mMyIPList != null) {

				// Repeats the mode check above and uses the same unicast-or-broadcast choice as
				// OnTimerCallback, based on the last cached client counts.
				if (Global.mShareMode == Global.SHARE_MODE_SERVER
						&& (mOldWebClientCnt + mOldTCPClientCnt) >= Global.MAXIMUM_CONCURRENT_SHARING) {

					byte[] buffer;

					ArrayList<TCPChannel> tclChannels = Global.mTCPServerManager
							.GetClientChannels();
					for (int i = 0; i < tclChannels.size(); i++) {
						String host = tclChannels.get(i).GetIP();
						for (int idx = 0; idx < Global.mMyIPList.length; idx++) {
							// Each GetBroadcastData call clears the flag, so it is set again
							// before every packet to make each one carry the disconnect marker.
							mDiscFlagRequest = true;
							buffer = GetBroadcastData(Global.mMyIPList[idx]);
							mUDPClient.Send(buffer, host, UDPServerManager.mPort);
						}
					}

					ArrayList<WebChannel> wclChannels = Global.mWebServerManager
							.GetClientChannels();
					for (int i = 0; i < wclChannels.size(); i++) {
						String host = wclChannels.get(i).GetIP();
						for (int idx = 0; idx < Global.mMyIPList.length; idx++) {
							mDiscFlagRequest = true;
							buffer = GetBroadcastData(Global.mMyIPList[idx]);
							mUDPClient.Send(buffer, host, UDPServerManager.mPort);
						}
					}

				} else {
					for (int i = 0; i < Global.mMyIPList.length; i++) {

						String host = Global.mMyIPList[i][0] + "."
								+ Global.mMyIPList[i][1] + "."
								+ Global.mMyIPList[i][2] + "." + 255;
						// Set per address for the same reason. Example: two local addresses give
						// two broadcasts, both with '1' as the first flag.
						mDiscFlagRequest = true;
						byte[] data = GetBroadcastData(Global.mMyIPList[i]);
						mUDPClient.Send(data, host, UDPServerManager.mPort);
					}
				}
			}
		}
	}

	/**
	 * Sends the text to one host, once per local address, and only in server mode. The message is
	 * passed through EncodeUDPString before it is framed.
	 */
	public void SendTextMessage(String host, String message) {

		if (Global.mShareMode == Global.SHARE_MODE_SERVER) {

			Global.mMyIPList = NetUtility.GetIPAddressIntegers();

			if (mUDPClient != null && Global.mMyIPList != null) {
				for (int i = 0; i < Global.mMyIPList.length; i++) {

					// Each packet ends with "1000,<host>,<encoded message>" after the common
					// header.
					byte[] data = GetBroadcastData_MSG(Global.mMyIPList[i],
							host, StringUtility.EncodeUDPString(message));
					mUDPClient.Send(data, host, UDPServerManager.mPort);

				}
			}
		}
	}

	/**
	 * Server-mode only. One command-1001 packet per local address is sent to clientHost, carrying
	 * the server host, client host and track id.
	 */
	public void RequestRemoteControl(String serverHost, String clientHost,
			String trackId) {
		if (Global.mShareMode == Global.SHARE_MODE_SERVER) {

			Global.mMyIPList = NetUtility.GetIPAddressIntegers();

			if (mUDPClient != null && Global.mMyIPList != null) {
				for (int i = 0; i < Global.mMyIPList.length; i++) {

					byte[] data = GetBroadcastData_RC(Global.mMyIPList[i],
							serverHost, clientHost, trackId);
					// The destination is clientHost, which is also written inside the packet body.
					mUDPClient.Send(data, clientHost, UDPServerManager.mPort);

				}
			}
		}
	}

	/**
	 * lockOrRelease chooses command 1002 when true and 1003 when false. The packets go to
	 * clientHost, one per local address, and only in server mode.
	 */
	public void RequestRemoteControlLock(String serverHost, String clientHost,
			String trackId, boolean lockOrRelease) {

		if (Global.mShareMode == Global.SHARE_MODE_SERVER) {

			Global.mMyIPList = NetUtility.GetIPAddressIntegers();

			if (mUDPClient != null && Global.mMyIPList != null) {
				for (int i = 0; i < Global.mMyIPList.length; i++) {

					byte[] data = GetBroadcastData_RCLocker(
							Global.mMyIPList[i], serverHost, clientHost,
							trackId, lockOrRelease);
					mUDPClient.Send(data, clientHost, UDPServerManager.mPort);

				}
			}

		}
	}

	/**
	 * Builds the plain presence packet: four raw IP bytes, then semicolon-terminated fields for
	 * phone tail, nick, model, sharing timestamp, a twelve-byte flag block, server mode, sharing
	 * accepted, RC master, RC slave and battery, then a final '0'. Synchronized so that reading
	 * and clearing mDiscFlagRequest happen together.
	 */
	private synchronized byte[] GetBroadcastData(int[] ip) {

		int i, size;
		byte[] buffer;
		i = 0;
		// Null RC hosts become empty fields, so the number of delimiters stays fixed whoever holds
		// control.
		String batt = String.valueOf(Global.mBatteryRemain);
		String rcMasterHost = (Global.mRCMasterHost != null) ? Global.mRCMasterHost : "";
		String rcSlaveHost = (Global.mRCSlaveHost != null) ? Global.mRCSlaveHost : "";
		String nick = StringUtility.EncodeUDPString(Global.mServerNick);

		// The array is sized in advance from the byte lengths of every field. The leading constant
		// covers the four IP bytes, four phone characters and their separator. If the sum falls
		// short, a later write runs past the array and throws.
		size = nick.getBytes().length + 9 + 1
				+ Global.mModelString.getBytes().length + 1
				+ Global.mSharingListTimestamp.getBytes().length + 1 + 1 + 1
				+ 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1
				+ rcMasterHost.getBytes().length + 1
				+ rcSlaveHost.getBytes().length + 1 + batt.getBytes().length
				+ 1 + 1;
		buffer = new byte[size];

		// The cast keeps the low eight bits. Octet 192 is stored as
		// the signed byte -64, bit pattern 0xC0.
		buffer[i++] = (byte) ip[0];
		buffer[i++] = (byte) ip[1];
		buffer[i++] = (byte) ip[2];
		buffer[i++] = (byte) ip[3];

		// Only the last four characters are sent. For example "0123456" gives "3456", while a
		// number of four characters or fewer becomes "####".
		String phoneNumber = Global.mPhoneNumber;
		if (phoneNumber.length() > 4) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 4,
					phoneNumber.length());
		} else
			phoneNumber = "####";

		System.arraycopy(phoneNumber.getBytes(), 0, buffer, i,
				phoneNumber.getBytes().length);
		i += phoneNumber.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(nick.getBytes(), 0, buffer, i, nick.getBytes().length);
		i += nick.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mModelString.getBytes(), 0, buffer, i,
				Global.mModelString.getBytes().length);
		i += Global.mModelString.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mSharingListTimestamp.getBytes(), 0, buffer, i,
				Global.mSharingListTimestamp.getBytes().length);
		i += Global.mSharingListTimestamp.getBytes().length;
		buffer[i++] = ';';

		// flag info
		int flagStart = i;
		int offset;

		// Reading the flag also consumes it, so at most one packet built after a set carries '1'.
		if (mDiscFlagRequest) {
			buffer[i++] = '1';
			mDiscFlagRequest = false;
		} else
			buffer[i++] = '0';

		buffer[i++] = ';';

		// '1' while the shared player reports that it is playing.
		if (Global.mPlayer.IsPlaying()) {
			buffer[i++] = '1';
		} else {
			buffer[i++] = '0';
		}
		buffer[i++] = ';';

		// Four unused flags, each followed by a delimiter
		for (offset = i; i < flagStart + 12; i++) {
			// The loop starts after the two real flags and writes bytes flagStart+4 to flagStart+11 as
			// 0;0;0;0;. Even distances from offset get '0' and odd ones get ';'.
			if ((i - offset) % 2 == 0) {
				buffer[i] = '0';
				continue;
			}
			buffer[i] = ';';

		}
		// '1' only in server share mode. This is the field that lets receivers tell servers from
		// other peers.
		if (Global.mShareMode == Global.SHARE_MODE_SERVER) {
			buffer[i++] = '1';
		} else
			buffer[i++] = '0';
		buffer[i++] = ';';

		// The flag is inverted: '1' means sharing is not declined.
		if (!MSEnvironment.GetShareDecline()) {
			buffer[i++] = '1';
		} else
			buffer[i++] = '0';
		buffer[i++] = ';';

		// Host strings are copied as the default-charset bytes of each String, with no further
		// encoding.
		System.arraycopy(rcMasterHost.getBytes(), 0, buffer, i,
				rcMasterHost.getBytes().length);
		i += rcMasterHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(rcSlaveHost.getBytes(), 0, buffer, i,
				rcSlaveHost.getBytes().length);
		i += rcSlaveHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(batt.getBytes(), 0, buffer, i, batt.getBytes().length);
		i += batt.getBytes().length;
		buffer[i++] = ';';

		// A fixed '0' closes the plain packet. The command variants put their comma-separated
		// command here instead.
		buffer[i++] = '0';

		// Debug
		if (i != size)
			Log("Size check error on GetBroadcastData!");

		return buffer;
	}

	/**
	 * Same header as GetBroadcastData, followed by "1000,host,message" in place of the final '0'.
	 * It is not synchronized, yet it still reads and clears mDiscFlagRequest.
	 */
	private byte[] GetBroadcastData_MSG(int[] ip, String host, String message) {

		int i, size;
		byte[] buffer;
		i = 0;
		String batt = String.valueOf(Global.mBatteryRemain);
		// The command code is written as ASCII digits, not as a binary integer.
		String param = String.valueOf(1000);
		String rcMasterHost = (Global.mRCMasterHost != null) ? Global.mRCMasterHost : "";
		String rcSlaveHost = (Global.mRCSlaveHost != null) ? Global.mRCSlaveHost : "";
		String nick = StringUtility.EncodeUDPString(Global.mServerNick);

		// The size formula follows GetBroadcastData up to the battery field, then adds the
		// command, host and message lengths with their two commas. No byte is counted after the
		// message.
		size = nick.getBytes().length + 9 + 1
				+ Global.mModelString.getBytes().length + 1
				+ Global.mSharingListTimestamp.getBytes().length + 1 + 2 + 1
				+ 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1
				+ rcMasterHost.getBytes().length + 1
				+ rcSlaveHost.getBytes().length + 1 + batt.getBytes().length
				+ 1 + param.getBytes().length + 1 + host.getBytes().length + 1
				+ message.getBytes().length;
		buffer = new byte[size];

		buffer[i++] = (byte) ip[0];
		buffer[i++] = (byte) ip[1];
		buffer[i++] = (byte) ip[2];
		buffer[i++] = (byte) ip[3];

		String phoneNumber = Global.mPhoneNumber;
		if (phoneNumber.length() > 4) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 4,
					phoneNumber.length());
		} else
			phoneNumber = "####";

		System.arraycopy(phoneNumber.getBytes(), 0, buffer, i,
				phoneNumber.getBytes().length);
		i += phoneNumber.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(nick.getBytes(), 0, buffer, i, nick.getBytes().length);
		i += nick.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mModelString.getBytes(), 0, buffer, i,
				Global.mModelString.getBytes().length);
		i += Global.mModelString.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mSharingListTimestamp.getBytes(), 0, buffer, i,
				Global.mSharingListTimestamp.getBytes().length);
		i += Global.mSharingListTimestamp.getBytes().length;
		buffer[i++] = ';';

		// flag info
		int flagStart = i;
		int offset;

		// A pending disconnect marker is consumed by whichever builder runs first, including this
		// one.
		if (mDiscFlagRequest) {
			buffer[i++] = '1';
			mDiscFlagRequest = false;
		} else
			buffer[i++] = '0';

		buffer[i++] = ';';

		if (Global.mPlayer.IsPlaying()) {
			buffer[i++] = '1';
		} else
			buffer[i++] = '0';

		buffer[i++] = ';';

		// Four unused flags, each followed by a delimiter
		for (offset = i; i < flagStart + 12; i++) {
			// Even distances from offset get '0' and odd ones get ';', filling the flag block up
			// to flagStart+12 as in GetBroadcastData.
			if ((i - offset) % 2 == 0)
				buffer[i] = '0';
			else
				buffer[i] = ';';

		}

		if (Global.mShareMode == Global.SHARE_MODE_SERVER)
			buffer[i++] = '1';
		else
			buffer[i++] = '0';
		buffer[i++] = ';';

		if (!MSEnvironment.GetShareDecline())
			buffer[i++] = '1';
		else
			buffer[i++] = '0';
		buffer[i++] = ';';

		System.arraycopy(rcMasterHost.getBytes(), 0, buffer, i,
				rcMasterHost.getBytes().length);
		i += rcMasterHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(rcSlaveHost.getBytes(), 0, buffer, i,
				rcSlaveHost.getBytes().length);
		i += rcSlaveHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(batt.getBytes(), 0, buffer, i, batt.getBytes().length);
		i += batt.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(param.getBytes(), 0, buffer, i,
				param.getBytes().length);
		i += param.getBytes().length;
		// Commas separate the command fields, so semicolons inside the header and commas inside
		// the command do not collide.
		buffer[i++] = ',';

		System.arraycopy(host.getBytes(), 0, buffer, i, host.getBytes().length);
		i += host.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(message.getBytes(), 0, buffer, i,
				message.getBytes().length);
		i += message.getBytes().length;

		// Debug
		if (i != size)
			Log("Size check error on GetBroadcastData!");

		return buffer;
	}

	/**
	 * Builds a command-1001 packet: the shared header, then "1001,serverHost,clientHost,trackId"
	 * with no terminator. It is public, unlike the other builders.
	 */
	public byte[] GetBroadcastData_RC(int[] ip, String serverHost,
			String clientHost, String trackId) {

		int i, size;
		byte[] buffer;
		i = 0;
		String param = String.valueOf(1001);
		String batt = String.valueOf(Global.mBatteryRemain);
		String rcMasterHost = (Global.mRCMasterHost != null) ? Global.mRCMasterHost : "";
		String rcSlaveHost = (Global.mRCSlaveHost != null) ? Global.mRCSlaveHost : "";
		String nick = StringUtility.EncodeUDPString(Global.mServerNick);

		size = nick.getBytes().length + 9 + 1
				+ Global.mModelString.getBytes().length + 1
				+ Global.mSharingListTimestamp.getBytes().length + 1 + 1 + 1
				+ 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1
				+ rcMasterHost.getBytes().length + 1
				+ rcSlaveHost.getBytes().length + 1 + batt.getBytes().length
				+ 1 + param.getBytes().length + 1 + serverHost.getBytes().length
				+ 1 + clientHost.getBytes().length + 1
				+ trackId.getBytes().length;
		buffer = new byte[size];

		buffer[i++] = (byte) ip[0];
		buffer[i++] = (byte) ip[1];
		buffer[i++] = (byte) ip[2];
		buffer[i++] = (byte) ip[3];

		String phoneNumber = Global.mPhoneNumber;
		if (phoneNumber.length() > 4) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 4,
					phoneNumber.length());
		} else
			phoneNumber = "####";

		System.arraycopy(phoneNumber.getBytes(), 0, buffer, i,
				phoneNumber.getBytes().length);
		i += phoneNumber.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(nick.getBytes(), 0, buffer, i, nick.getBytes().length);
		i += nick.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mModelString.getBytes(), 0, buffer, i,
				Global.mModelString.getBytes().length);
		i += Global.mModelString.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mSharingListTimestamp.getBytes(), 0, buffer, i,
				Global.mSharingListTimestamp.getBytes().length);
		i += Global.mSharingListTimestamp.getBytes().length;
		buffer[i++] = ';';

		// flag info
		int flagStart = i;
		int offset;

		// This builder also consumes a pending disconnect marker.
		if (mDiscFlagRequest) {
			buffer[i++] = '1';
			mDiscFlagRequest = false;
		} else
			buffer[i++] = '0';

		buffer[i++] = ';';

		if (Global.mPlayer.IsPlaying())
			buffer[i++] = '1';
		else
			buffer[i++] = '0';

		buffer[i++] = ';';

		// Four unused flags, each followed by a delimiter
		for (offset = i; i < flagStart + 12; i++) {
			if ((i - offset) % 2 == 0)
				buffer[i] = '0';
			else
				buffer[i] = ';';
		}

		if (Global.mShareMode == Global.SHARE_MODE_SERVER)
			buffer[i++] = '1';
		else
			buffer[i++] = '0';
		buffer[i++] = ';';

		if (!MSEnvironment.GetShareDecline())
			buffer[i++] = '1';
		else
			buffer[i++] = '0';

		buffer[i++] = ';';

		System.arraycopy(rcMasterHost.getBytes(), 0, buffer, i,
				rcMasterHost.getBytes().length);
		i += rcMasterHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(rcSlaveHost.getBytes(), 0, buffer, i,
				rcSlaveHost.getBytes().length);
		i += rcSlaveHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(batt.getBytes(), 0, buffer, i, batt.getBytes().length);
		i += batt.getBytes().length;
		buffer[i++] = ';';

		// Any of serverHost, clientHost or trackId may be empty. The commas are still written, so
		// the field count stays at four.
		System.arraycopy(param.getBytes(), 0, buffer, i,
				param.getBytes().length);
		i += param.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(serverHost.getBytes(), 0, buffer, i,
				serverHost.getBytes().length);
		i += serverHost.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(clientHost.getBytes(), 0, buffer, i,
				clientHost.getBytes().length);
		i += clientHost.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(trackId.getBytes(), 0, buffer, i,
				trackId.getBytes().length);
		i += trackId.getBytes().length;

		// Debug
		if (i != size)
			Log("Size check error on GetBroadcastData!");

		return buffer;
	}

	/**
	 * Same layout as GetBroadcastData_RC. Only the command code differs, and it encodes whether
	 * control is being locked or released.
	 */
	private byte[] GetBroadcastData_RCLocker(int[] ip, String serverHost,
			String clientHost, String trackId, boolean lockOrRelease) {

		int i, size;
		byte[] buffer;
		i = 0;

		// Example: lockOrRelease true gives the tail "1002,server,client,track", and false gives
		// "1003,server,client,track".
		String strUDPMsgType;
		if (lockOrRelease)
			strUDPMsgType = String.valueOf(1002);
		else
			strUDPMsgType = String.valueOf(1003);
		String batt = String.valueOf(Global.mBatteryRemain);
		String rcMasterHost = (Global.mRCMasterHost != null) ? Global.mRCMasterHost : "";
		String rcSlaveHost = (Global.mRCSlaveHost != null) ? Global.mRCSlaveHost : "";
		String nick = StringUtility.EncodeUDPString(Global.mServerNick);

		size = nick.getBytes().length + 9 + 1
				+ Global.mModelString.getBytes().length + 1
				+ Global.mSharingListTimestamp.getBytes().length + 1 + 1 + 1
				+ 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1
				+ rcMasterHost.getBytes().length + 1
				+ rcSlaveHost.getBytes().length + 1 + batt.getBytes().length
				+ 1 + strUDPMsgType.getBytes().length + 1
				+ serverHost.getBytes().length + 1
				+ clientHost.getBytes().length + 1 + trackId.getBytes().length;
		buffer = new byte[size];

		buffer[i++] = (byte) ip[0];
		buffer[i++] = (byte) ip[1];
		buffer[i++] = (byte) ip[2];
		buffer[i++] = (byte) ip[3];

		String phoneNumber = Global.mPhoneNumber;
		if (phoneNumber.length() > 4) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 4,
					phoneNumber.length());
		} else
			phoneNumber = "####";

		System.arraycopy(phoneNumber.getBytes(), 0, buffer, i,
				phoneNumber.getBytes().length);
		i += phoneNumber.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(nick.getBytes(), 0, buffer, i, nick.getBytes().length);
		i += nick.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mModelString.getBytes(), 0, buffer, i,
				Global.mModelString.getBytes().length);
		i += Global.mModelString.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(Global.mSharingListTimestamp.getBytes(), 0, buffer, i,
				Global.mSharingListTimestamp.getBytes().length);
		i += Global.mSharingListTimestamp.getBytes().length;
		buffer[i++] = ';';

		// flag info
		int flagStart = i;
		int offset;

		// As in the other builders, a set marker is emitted once and then cleared.
		if (mDiscFlagRequest) {
			buffer[i++] = '1';
			mDiscFlagRequest = false;
		} else
			buffer[i++] = '0';

		buffer[i++] = ';';

		if (Global.mPlayer.IsPlaying())
			buffer[i++] = '1';
		else
			buffer[i++] = '0';

		buffer[i++] = ';';

		// Four unused flags, each followed by a delimiter
		for (offset = i; i < flagStart + 12; i++) {
			if ((i - offset) % 2 == 0)
				buffer[i] = '0';
			else
				buffer[i] = ';';
		}

		if (Global.mShareMode == Global.SHARE_MODE_SERVER)
			buffer[i++] = '1';
		else
			buffer[i++] = '0';
		buffer[i++] = ';';

		if (!MSEnvironment.GetShareDecline())
			buffer[i++] = '1';
		else
			buffer[i++] = '0';

		buffer[i++] = ';';

		System.arraycopy(rcMasterHost.getBytes(), 0, buffer, i,
				rcMasterHost.getBytes().length);
		i += rcMasterHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(rcSlaveHost.getBytes(), 0, buffer, i,
				rcSlaveHost.getBytes().length);
		i += rcSlaveHost.getBytes().length;
		buffer[i++] = ';';

		System.arraycopy(batt.getBytes(), 0, buffer, i, batt.getBytes().length);
		i += batt.getBytes().length;
		buffer[i++] = ';';

		// Writing the command where the plain packet has its final '0' is what lets a receiver
		// tell a command packet from a presence packet.
		System.arraycopy(strUDPMsgType.getBytes(), 0, buffer, i,
				strUDPMsgType.getBytes().length);
		i += strUDPMsgType.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(serverHost.getBytes(), 0, buffer, i,
				serverHost.getBytes().length);
		i += serverHost.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(clientHost.getBytes(), 0, buffer, i,
				clientHost.getBytes().length);
		i += clientHost.getBytes().length;
		buffer[i++] = ',';

		System.arraycopy(trackId.getBytes(), 0, buffer, i,
				trackId.getBytes().length);
		i += trackId.getBytes().length;

		// Debug
		if (i != size)
			Log("Size check error on GetBroadcastData!");

		return buffer;
	}

	// Timer thread for synchronizing server list
	protected void StartTimerCallback(int invocationPeriod) {
		// Stopping first nulls both timer and task, so the check below always creates fresh ones.
		// This matters because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
		FinishTimerCallback();

		// The timer and task are only ever created as a pair. The task just forwards each run to
		// OnTimerCallback.
		if (mTimerCbTimer == null && mTimerCbTask == null) {

			mTimerCbTimer = new Timer();
			mTimerCbTask = new TimerTask() {
				@Override
				public void run() {
					OnTimerCallback();
				}
			};
		}

		// Delay 0 runs the first tick at once, then every invocationPeriod ms at a fixed delay on
		// the Timer's own thread.
		mTimerCbTimer.schedule(mTimerCbTask, 0, invocationPeriod);
	}

	/**
	 * Safe to call repeatedly, since each part is cancelled only when it is non-null. Cancelling
	 * the Timer does not interrupt a tick that is already running.
	 */
	public void FinishTimerCallback() {

		// Resetting the count restarts the even-tick parity for the next start.
		mBroadcastCounter = 0;

		try {
			if (mTimerCbTimer != null) {
				// Any failure during cancel is logged and the task is still cancelled in the next
				// block.
				mTimerCbTimer.cancel();
				mTimerCbTimer = null;
			}
		} catch (Exception e) {
			Log("Error on canceling mTimerCbTimer!");
		}

		try {
			if (mTimerCbTask != null) {
				mTimerCbTask.cancel();
				mTimerCbTask = null;
			}
		} catch (Exception e) {
			Log("Error on canceling mTimerCbTask");
		}

	}

	/**
	 * mUDPClient is set to null here, so a later StartBroadcast creates a fresh client and timer.
	 */
	public void Destroy() {

		// The client is closed before the timer stops, so a tick that is already running may still
		// reach the send step. It then finds mUDPClient null and skips sending.
		mBroadcastCounter = 0;

		// Null checks make a second call to Destroy do nothing to the client.
		if (mUDPClient != null) {
			mUDPClient.Destroy();
			mUDPClient = null;
		}
		FinishTimerCallback();
	}
}
