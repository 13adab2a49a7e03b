package dalmelio.MusicShare.ServerModule;

import android.content.Intent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import dalmelio.MusicShare.MSEnvironment;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.NetUtility;

/////////////////////////////////////////////////////////
/// UDP channel for client                             //
//////////////////////////////////////////////////////
public class UDPChannel {
		
	private DatagramSocket mServerSocket = null;
	private int[] mRecvIPArray = new int[4];
			
	private UDPChannel() {}
	public UDPChannel(DatagramSocket serverSocket) { this.mServerSocket = serverSocket; }	
		
	private static void Log(String msg) { DBG.Log("[UDPChannel] " + msg); }	
				
	public void OnReceive(DatagramPacket packet, String serverIP, int serverPort) {		
		
		// will introduce only IP info, port info is ignored
		int len = packet.getLength();
		byte[] buf = packet.getData();
		boolean isMyIP = false;
		
		mRecvIPArray[0] = buf[0] & 0xff;
		mRecvIPArray[1] = buf[1] & 0xff;
		mRecvIPArray[2] = buf[2] & 0xff;
		mRecvIPArray[3] = buf[3] & 0xff;
		// accept only packets from other hosts on the subnet of one of my IP addresses
		for(int i = 0; i < Global.mMyIPList.length; i++) {
			if(Global.mMyIPList[i][0] == mRecvIPArray[0] && 
			   Global.mMyIPList[i][1] == mRecvIPArray[1] && 
			   Global.mMyIPList[i][2] == mRecvIPArray[2] &&
			   Global.mMyIPList[i][3] != mRecvIPArray[3]) {
				isMyIP = true;
				break;
			}
		}
		// otherwise refresh my IP address list and ignore the packet
		if(isMyIP != true) {
			Global.mMyIPList = NetUtility.GetIPAddressIntegers();
			return;
		}		
				
		String recvServerString = mRecvIPArray[0] + "." + mRecvIPArray[1] + "." + mRecvIPArray[2] + "." + mRecvIPArray[3];
		Global.mServerPingTimeList[mRecvIPArray[3]] = new Date().getTime();
					
		if(len > 4) { recvServerString += (";" + new String(buf, 4, len - 4)); }
		UDPPacket recvPacket = new UDPPacket(recvServerString);
		
		Log("BROADCAST ARRIVED: " + recvServerString);
				
		switch(recvPacket.mProtocolID) {		
		case 0:			
			if(Global.IsRemoteServerExist(recvPacket) == false) {
				// add the server only if it shares and I am in client mode
				if(recvPacket.mShareFlag == true && Global.mShareMode == 1) {
					Global.AddRemoteServer(recvPacket);
				}
				break;
			}
			else {
				// if server is disabled, remove it from client list
				if(recvPacket.mShareFlag == false && Global.mShareMode == 1) {
					Global.RemoveRemoteServer(recvPacket);
					Log("REMOVED DISABLED SERVER: " + recvPacket.mHost);
				}
				else if(Global.IsRemoteServerRefreshed(recvPacket) == true) {
					// if remote server request refreshing, remove the server from client list					
					Global.RemoveRemoteServer(recvPacket);
					Log("RECEIVED REFRESH REQUEST: " + recvPacket.mHost);
				}
				else if(recvPacket.mDisconnectFlag == true) {
					// if remote server request disconnect, remove the server from client list					
					Global.RemoveRemoteServer(recvPacket);
					Log("RECEIVED DISCONNECT REQUEST: " + recvPacket.mHost);
				}
			}			
			
			UDPPacket udpPacket = Global.mServerPacket[mRecvIPArray[3]];
			if(udpPacket != null) {
				udpPacket.mSlaveAgreement = recvPacket.mSlaveAgreement;
			}
			
			break;
		case 1000:
		{
			// if my IP is acceptable when broadcasted message arrived, we will accept it
			if(NetUtility.IsMyIP(recvPacket.mParamArray[1]) == true) {
				Intent intent = new Intent();
				intent.setAction("dalmelio.MusicShare.Broadcast.SharerMessage");
				Global.AddUserMessage(recvPacket);
				Global.mBaseContext.sendBroadcast(intent);
			}			
			break;
		}
		case 1001:
			// if I declined other clients from my control, it ignores request
			if(MSEnvironment.GetShareDecline() == true) {
				return;
			}
			
			Intent intent = new Intent();
			intent.setAction("dalmelio.MusicShare.Broadcast.RemoteControl");
			
			intent.putExtra("sourceHost", recvPacket.mParamArray[1]);			
			intent.putExtra("playerHost", recvPacket.mParamArray[2]);
			intent.putExtra("musicId", Integer.valueOf(recvPacket.mParamArray[3]));
			intent.putExtra("host", recvPacket.mHost);
			intent.putExtra("nick", recvPacket.mNickName);
			intent.putExtra("device", recvPacket.mModelString);
			intent.putExtra("min", recvPacket.mMIN);			
			
			Global.mBaseContext.sendBroadcast(intent);			
			break;
		case 1002:			
		case 1003:
			// if I declined other clients from my control, it ignores request
			if(MSEnvironment.GetShareDecline() == true) {
				return;
			}
			
			// if the incoming requested slave is me, accept the request
			if(NetUtility.IsMyIP(recvPacket.mParamArray[2]) == true) {
				Intent intent2 = new Intent();
				intent2.setAction("dalmelio.MusicShare.Broadcast.RemoteRequest");
				
				intent2.putExtra("sourceHost", recvPacket.mParamArray[1]);
				intent2.putExtra("slave", recvPacket.mParamArray[2]);
				intent2.putExtra("musicId", Integer.valueOf(recvPacket.mParamArray[3]));
				intent2.putExtra("lock", recvPacket.mProtocolID == 1002 ? 1 : 0);
				intent2.putExtra("host", recvPacket.mHost);
				intent2.putExtra("nick", recvPacket.mNickName);
				intent2.putExtra("device", recvPacket.mModelString);
				intent2.putExtra("min", recvPacket.mMIN);
				Global.mBaseContext.sendBroadcast(intent2);
			}
			break;
		default:
			Log("Unknown protocol detected on Datagram packet: " + recvServerString);
			break;
		}
		
		// if accepted my request, notify the user immediately. only first notify is important
		if(NetUtility.IsMyIP(recvPacket.mCurrentMaster) == true && Global.mRCRequestedSlaveHost != null) {			
			// if the remote server responded to my control, the listener should know his IP from now
			if(recvPacket.mHost.equals(Global.mRCRequestedSlaveHost) == true && recvPacket.mCurrentMaster != null) {
				
				Global.mRCSlaveHost = Global.mRCRequestedSlaveHost;
				Global.mRCRequestedSlaveHost = null;
				
				Intent intent2 = new Intent();
				intent2.setAction("dalmelio.MusicShare.Broadcast.RemoteAccepted");				
				intent2.putExtra("master", recvPacket.mCurrentMaster);
				intent2.putExtra("slave", Global.mRCSlaveHost);
				intent2.putExtra("host", recvPacket.mHost);
				intent2.putExtra("nick", recvPacket.mNickName);
				intent2.putExtra("device", recvPacket.mModelString);
				intent2.putExtra("min", recvPacket.mMIN);
				Global.mBaseContext.sendBroadcast(intent2);
				
				Log("My slave host(" + Global.mRCSlaveHost + ") accepted my control from now!");
			}			
		}
		
		// if receives STOP feedback from currently controlled slave, then notify the finish to user.
		if(Global.mRCSlaveHost != null && recvPacket.mHost.equals(Global.mRCSlaveHost) == true) {
			
			if(recvPacket.mSlaveAgreement == false || recvPacket.mCurrentMaster == null ||
			   recvPacket.mCurrentMaster.length() == 0) {
				Global.mRCSlaveHost = null;
				
				Intent intent2 = new Intent();
				intent2.setAction("dalmelio.MusicShare.Broadcast.RemoteFinished");
				intent2.putExtra("host", recvPacket.mHost);
				intent2.putExtra("nick", recvPacket.mNickName);
				intent2.putExtra("device", recvPacket.mModelString);
				intent2.putExtra("min", recvPacket.mMIN);
				Global.mBaseContext.sendBroadcast(intent2);
				
				Log("I lost my slave: " + recvPacket.mHost);
			}
		}
		
		if(Global.mServerPacket[mRecvIPArray[3]] != null) {
			// if the nick name is changed, notify the change to user
			if(recvPacket.mNickName.equals(Global.mServerPacket[mRecvIPArray[3]].mNickName) == false) {
				Global.mServerPacket[mRecvIPArray[3]].mNickName = recvPacket.mNickName;
				
				Intent intent2 = new Intent();
				intent2.setAction("dalmelio.MusicShare.Broadcast.ServerNickChanged");
				intent2.putExtra("host", recvPacket.mHost);
				intent2.putExtra("nick", recvPacket.mNickName);
				intent2.putExtra("device", recvPacket.mModelString);
				intent2.putExtra("min", recvPacket.mMIN);
				Global.mBaseContext.sendBroadcast(intent2);				
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////
	/// Write a packet to client in UNICAST mode                              //
	/////////////////////////////////////////////////////////////////////////////    
	private void OnResponse(byte[] buf, int totalSize, String serverIP, int serverPort) {
		OnResponse(buf, 0, totalSize, serverIP, serverPort);
	}
	private void OnResponse(byte[] buf, int startIndex, int totalSize, String serverIP, int serverPort) {		
		try {
			DatagramPacket packet = new DatagramPacket(buf, totalSize, InetAddress.getByName(serverIP), serverPort);
			mServerSocket.send(packet);
			
			Log("Sent " + totalSize + " bytes to client: " + serverIP + ":" + serverPort);						
		}
		catch(Exception ex) {
			Log("Exception on sending buffer to client: " + ex.getMessage());
		}
	}
}
