package dalmelio.MusicShare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dalmelio.MusicShare.ClientModule.NetManager;
import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.ServerModule.ProtocolID;
import dalmelio.MusicShare.ServerModule.RequestPacket;
import dalmelio.MusicShare.ServerModule.ResponsePacket;
import dalmelio.MusicShare.ServerModule.ResponsePacket.ResponseSongList;
import dalmelio.MusicShare.ServerModule.UDPPacket;
import dalmelio.MusicShare.Utility.Global;

/**
 * What the sharing tests have in common: the share tab and share bar as a finger uses them, waits
 * that keep the main looper running, and Peer, a second device at 127.0.0.2 played by the test.
 * Each test class runs in a JVM of its own, so the app's fixed ports are free at its start.
 */
public abstract class SharingTest
{
	public final static String PEER = "127.0.0.2";

	/**
	 * Share tab, then either "all" or the rows titled checked and "selected" on the share bar; returns
	 * once the app's web server takes connections (its broadcaster starts the servers on its next tick).
	 */
	public static void Share(ActivityController<ListActivity> list, boolean all, String... checked) throws Exception
	{
		View root = list.get().getWindow().getDecorView();
		App.Touch(root.findViewById(R.id.bottom_bar_shareview));
		for(String title : checked)
			App.Tap(root, title);
		App.Touch(root.findViewById(all ? R.id.bottom_share_bar_all : R.id.bottom_share_bar_partial));
		App.Await("the servers", () -> Accepts(9998), 6000);
	}

	/** True when 127.0.0.1:port takes a connection. */
	public static boolean Accepts(int port)
	{
		try(Socket s = new Socket())
		{
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** The titles a NetManager song-list request to 127.0.0.1:9997 brings back. */
	public static ArrayList<String> RequestSongList() throws Exception
	{
		LinkedBlockingQueue<ResponseSongList> answers = new LinkedBlockingQueue<ResponseSongList>();
		NetManager net = new NetManager((host, response, protocolID, success, fail) -> answers.add((ResponseSongList)response), "127.0.0.1", 9997, true, 5000);
		ArrayList<String> titles = new ArrayList<String>();
		try
		{
			net.Connect(connected -> assertTrue(connected));
			net.RequestSongList();
			ResponseSongList answer = answers.poll(5, TimeUnit.SECONDS);
			assertNotNull("no song list", answer);
			for(MusicItem item : answer.mSongList)
				titles.add(item.mTitle);
		}
		finally
		{
			net.Destroy();
		}
		return titles;
	}

	/** The texts shown in the list activity's window. */
	public static ArrayList<String> Shown(ActivityController<ListActivity> list)
	{
		return App.Texts(list.get().getWindow().getDecorView());
	}

	/**
	 * The peer starts its song server, the app shares all its songs, then the peer announces itself
	 * every second; returns once the peer's songs show in the shared list.
	 */
	public static Peer ShareWithPeer(ActivityController<ListActivity> list) throws Exception
	{
		Peer peer = new Peer();
		peer.ServeSongs();
		Share(list, true);
		peer.StartPresence();
		App.Await("peer songs shown", () -> Shown(list).contains("[Peer] Peer Song A"), 8000);
		return peer;
	}

	/**
	 * Long-presses the shared song titled title and returns the window of the dialog that offers the
	 * devices to control, once it lists the peer ("PeerPhone", number ending in 5678).
	 */
	public static View OfferedDevices(ActivityController<ListActivity> list, String title) throws Exception
	{
		View v = App.Find(list.get().getWindow().getDecorView(), title);
		while(!v.isLongClickable())
			v = (View)v.getParent();
		v.performLongClick();
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		App.Await("the peer offered", () -> App.Find(offer, "PeerPhone (5678)") != null, 3000);
		return offer;
	}

	/** The id the app's library gives the song titled title. */
	public static int Id(String title)
	{
		for(MusicItem item : Global.mMusicList)
		{
			if(item.mTitle.equals(title))
				return item.mId;
		}
		throw new AssertionError("no song " + title);
	}

	/**
	 * The second device, 127.0.0.2, nick "Peer" on a "PeerPhone" whose number ends in 5678. It sends
	 * the app's UDP packets from 127.0.0.2. UDPBroadcaster builds them from this device's own state
	 * (Global) in private methods, so Send writes the same layout for the peer. ServeSongs plays its
	 * TCP song server on 127.0.0.2:9997; bound before the app shares, it keeps the port from the app's
	 * own TCP server, which listens on all addresses. Listen takes port 9996 from the app's UDP server:
	 * one machine has one port 9996, and from then on the peer, not the app, hears what is sent to it.
	 */
	public static class Peer
	{
		private final static int[] SONG_IDS = { 101, 102 };
		private final static String[] SONGS = { "Peer Song A", "Peer Song B" };

		/** The master named in its presence: the device it has agreed to be controlled by. */
		public volatile String mMaster = "";
		/** How many song list requests ServeSongs answers first as a full server: failed, no songs. */
		public volatile int mRefusals = 0;
		private DatagramSocket mSocket;
		private DatagramSocket mListener;
		private ServerSocket mSongServer;
		private Timer mPresence;

		public Peer() throws Exception
		{
			mSocket = new DatagramSocket(new InetSocketAddress(PEER, 0));
		}

		/**
		 * The layout of UDPBroadcaster.GetBroadcastData: this device's address in 4 bytes, then
		 * MIN;nick;model;list timestamp;disconnect;playing;4 reserved;sharing;agrees to be a slave;
		 * master;slave;battery;PARAM, PARAM being "0" for presence or a request code and its arguments.
		 */
		public void Send(boolean disconnect, String param) throws Exception
		{
			byte[] text = ("5678;Peer;PeerPhone;1000;" + (disconnect ? 1 : 0) + ";0;0;0;0;0;1;1;" + mMaster + ";;50;" + param).getBytes();
			byte[] data = new byte[4 + text.length];
			System.arraycopy(InetAddress.getByName(PEER).getAddress(), 0, data, 0, 4);
			System.arraycopy(text, 0, data, 4, text.length);
			mSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 9996));
		}

		/** Presence every second, as the peer's broadcaster would (every 2 s) to its subnet. */
		public void StartPresence()
		{
			mPresence = new Timer();
			mPresence.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						Send(false, "0");
					}
					catch(Exception e)
					{
					}
				}
			}, 0, 1000);
		}

		public void StopPresence()
		{
			mPresence.cancel();
		}

		/** Answers every song list request on 127.0.0.2:9997 with SONGS in the ResponsePacket format. */
		public void ServeSongs() throws Exception
		{
			mSongServer = new ServerSocket();
			mSongServer.bind(new InetSocketAddress(PEER, 9997));
			new Thread(() ->
			{
				try
				{
					while(true)
					{
						try(Socket client = mSongServer.accept())
						{
							byte[] request = new byte[RequestPacket.SIZE];
							new DataInputStream(client.getInputStream()).readFully(request);
							RequestPacket parsed = new RequestPacket();
							parsed.ParsePacket(request);
							if(parsed.mProtocolID != ProtocolID.PID_SONG_LIST)
								continue;
							client.getOutputStream().write(mRefusals-- > 0 ? Refusal() : SongList());
							// The app hangs up once it has read the answer.
							client.setSoTimeout(5000);
							client.getInputStream().read();
						}
					}
				}
				catch(Exception e)
				{
				}
			}).start();
		}

		/**
		 * ResponsePacket's header around the body ResponseSongList lays out (it writes only this
		 * device's Global.mMusicList, so the peer's body is written here in its layout).
		 */
		private byte[] SongList()
		{
			ByteBuffer body = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
			body.putInt(SONGS.length);
			for(int i = 0; i < SONGS.length; i++)
			{
				body.putInt(SONG_IDS[i]);
				Put(body, SONGS[i]);
				Put(body, "");
				Put(body, "Peer Artist");
				Put(body, "Peer Album");
				body.putInt(2010);
				Put(body, String.valueOf(i + 1));
				Put(body, "/sdcard/music/" + SONG_IDS[i] + ".mp3");
				body.putInt(200000);
				body.put((byte)2);
				body.putInt(3200000);
				Put(body, "");
			}
			final byte[] bytes = new byte[body.position()];
			body.flip();
			body.get(bytes);
			ResponsePacket response = new ResponsePacket();
			return response.GetByBuffer(response.new ResponseSongList()
			{
				@Override
				public byte[] GetByBuffer()
				{
					return bytes;
				}
			});
		}

		/** A full server's answer: failed, cause 0x40000001, a list of no songs. */
		private byte[] Refusal()
		{
			ResponsePacket response = new ResponsePacket();
			response.mIsSuccess = 0;
			response.mCauseOfFail = 0x40000001;
			return response.GetByBuffer(response.new ResponseSongList()
			{
				@Override
				public byte[] GetByBuffer()
				{
					return new byte[4];
				}
			});
		}

		private static void Put(ByteBuffer body, String text)
		{
			body.putShort((short)text.getBytes().length);
			body.put(text.getBytes());
		}

		/** Closes the app's UDP server and binds address:9996 in its place. */
		public void Listen(String address) throws Exception
		{
			Global.mUDPServerManager.CloseServer();
			mListener = new DatagramSocket(null);
			// The port is free once the server's thread has left its blocking receive.
			App.Await("port 9996 free", () ->
			{
				try
				{
					mListener.bind(new InetSocketAddress(address, 9996));
					return true;
				}
				catch(Exception e)
				{
					return false;
				}
			}, 2000);
		}

		/** The next packet on the Listen port; fails when none comes within 3 s. */
		public UDPPacket Expect() throws Exception
		{
			UDPPacket packet = Receive(3000);
			assertNotNull("nothing reached the peer", packet);
			return packet;
		}

		/** The next packet on the Listen port, read as UDPChannel reads it, or null after ms. */
		public UDPPacket Receive(int ms) throws Exception
		{
			mListener.setSoTimeout(ms);
			DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
			try
			{
				mListener.receive(packet);
			}
			catch(java.net.SocketTimeoutException e)
			{
				return null;
			}
			byte[] b = packet.getData();
			String from = (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
			return new UDPPacket(from + ";" + new String(b, 4, packet.getLength() - 4));
		}

		public void Close() throws Exception
		{
			if(mPresence != null) mPresence.cancel();
			if(mSongServer != null) mSongServer.close();
			if(mListener != null) mListener.close();
			mSocket.close();
		}
	}
}
