package dalmelio.MusicShare.ServerModule;

import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.StringUtility;

public class UDPPacket {		
	
	// whole packet string, starting with host IP
	public String mServerString = null;		
	// host string in ip format
	public String mHost = null;
	// host IP indicator
	public int[] mHostIP = null;
	// MIN of phone which made this server
	public String mMIN = null;
	// decoded nick name string
	public String mNickName = null;
	// model string which made by this server
	public String mModelString = null;	
	// time string from this server	
	public String mTimestamp = null;	
	// disconnection flag by user input
	public boolean mDisconnectFlag = false;
	// playing status of the server
	public boolean mIsPlaying = false;
	// reserved flag 2
	public String mReserved2 = null;
	// reserved flag 3
	public String mReserved3 = null;
	// reserved flag 4
	public String mReserved4 = null;
	// reserved flag 5
	public String  mReserved5 = null;
	// share flag on library, 1 is share, 0 is not share
	public boolean mShareFlag = false;
	// true when the server agrees to be a remote control slave
	public boolean mSlaveAgreement = false;
	// IP of the current master of this server
	public String mCurrentMaster = null;
	// IP of the current slave of this server
	public String mCurrentSlave = null;
	// battery level of phone
	public float mBattery = 0.0f;			
	// protocol ID
	public int mProtocolID = 0;
	// parameter array
	public String[] mParamArray = null;
	
	private UDPPacket() { }
	public UDPPacket(String packetString) {
		
		try {
			if(packetString != null) {		
				mServerString = packetString;
				mHostIP = new int[4];
				
				String[] parsedArray = packetString.split(";");
				mHost = parsedArray[0];
				
				String[] hostParts = mHost.split("\\.");
				mHostIP[0] = Integer.valueOf(hostParts[0]);
				mHostIP[1] = Integer.valueOf(hostParts[1]);
				mHostIP[2] = Integer.valueOf(hostParts[2]);
				mHostIP[3] = Integer.valueOf(hostParts[3]);
				mMIN = parsedArray[1];						
				mNickName = parsedArray[2];
				// nickname should be decoded during parsing
				mNickName = StringUtility.DecodeUDPString(mNickName);
				mModelString = parsedArray[3];				
				mTimestamp = parsedArray[4];
				mDisconnectFlag = parsedArray[5].charAt(0) == '1' ? true : false;
				mIsPlaying = parsedArray[6].charAt(0) == '1' ? true : false;
				mReserved2 = parsedArray[7];
				mReserved3 = parsedArray[8];
				mReserved4 = parsedArray[9];
				mReserved5 = parsedArray[10];
				mShareFlag = parsedArray[11].charAt(0) == '1' ? true : false; 
				mSlaveAgreement = parsedArray[12].charAt(0) == '1' ? true : false;
				mCurrentMaster = parsedArray[13];
				mCurrentSlave = parsedArray[14];
				mBattery = Float.valueOf(parsedArray[15]);
				mParamArray = parsedArray[16].split(",", -1);
				mProtocolID = Integer.valueOf(mParamArray[0]);
			}
		}
		catch(Exception ex) {
			Log("Exception during parsing: " + ex.getMessage());
		}		
	}
	
	private static void Log(String msg) {
		DBG.Log("[UDPPacket] " + msg);
	}
}
