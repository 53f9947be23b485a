/*
 * Turns a Wi-Fi SSID and password into a list of lengths through JMAirKissEncoder, then sends one
 * UDP datagram per length from a background thread. Each datagram is made of that many '0'
 * characters, so the information travels in datagram sizes rather than in content. StartAirKiss
 * sets the volatile connection flag, which the send loop checks before each packet, and
 * StopAirKiss clears it to end the loop early. When the loop ends, the socket is closed and the
 * caller's Handler gets a message. A separate listener thread can log datagrams that arrive on
 * port 10001.
 */
package com.example.airkissdemo_android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class AirKissHelper 
{
	private Context context;
	private String SSID;
	private String PWD;
	
	private EditText m_edPwd;
	private TextView m_tvSSID;
	private TextView m_tvConfig;	
	
	
	private JMAirKissEncoder jmAirKiss;

	private int tag = 0;
	private int returnRandomNum = 0;
	private volatile boolean connection = false;
	//创建数据传输通道，连接器
	private DatagramSocket udpSocket;
	private ArrayList<Integer> dataArray = new ArrayList<Integer>();
	
	
	public AirKissHelper(Context ctx)
	{
		this.context = ctx;
		jmAirKiss = new JMAirKissEncoder();
	}
	
	
	private final int DEFAULT_PORT = 10000;
	/**
	 * 发送AirKiss配置数据
	 * SSID：要配置的Wi-Fi的SSID
	 * PWD：要配置的Wi-Fi的密码
	 */
	public void StartAirKiss(final String _SSID, final String _PWD,final Handler handler)
	{
		// A second call while a run is in progress is ignored, because connection only goes back
		// to false through StopAirKiss or when the send thread ends.
		if(connection)
			return;
			
		SSID = _SSID;
		PWD = _PWD;
		tag = 0;
		returnRandomNum = 0;
		connection = true;
		
		//AirKiss编码得到的各数据包长度
		dataArray = jmAirKiss.CreateAirKissEncorderWithSSID(SSID, PWD);
		// The send thread keeps its own copy: StopAirKiss clears dataArray while it may be sending.
		final ArrayList<Integer> sendArray = new ArrayList<Integer>(dataArray);
		index = 0;
		Thread sendThread = new Thread()
		{
			public void run()
			{
				// Each pass sends the entry at index: a length of 5 gives the payload "00000",
				// which is a 5-byte datagram.
				while(index < sendArray.size() && connection)
				{
					int length = sendArray.get(index);
					StringBuffer result = new StringBuffer();
					for(int i = 0; i < length; i++)
					{
						result.append(0 + "");
					}
					Log.e("StartConfig", "发送数据：：：" + result + "-----------：：：" + index);
					String ip = getUdpServiceIP(context);
					if(ip == null)
					{
						return;
					}
					
					try {
						if(udpSocket == null)
						{
							udpSocket = new DatagramSocket();
						}
						InetAddress targetAddr = InetAddress.getByName(ip);
						byte[] buff = result.toString().getBytes("utf8");
						DatagramPacket packet = new DatagramPacket(buff, buff.length, targetAddr, DEFAULT_PORT);
						udpSocket.send(packet);
						// The 4 ms sleep below paces the packets; an IOException on one packet is
						// only logged, and the loop still moves on to the next index.
						udpSocket.setSoTimeout(2);
						try {
							sleep(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					catch (IOException e) {
						Log.e("StartConfig", e.toString());
						e.printStackTrace();
					}
					
					index++;
				}

				// Reached both when the list is finished and after StopAirKiss; the handler then
				// receives the what code -654123.
				if(udpSocket != null)
				{
					udpSocket.close();
					udpSocket = null;
				}
				connection = false;
				Log.e("AirKissHelper", "配置结束！");
				//通知配置结束
				handler.sendEmptyMessage(-654123);
			}
		};
		sendThread.start();
		
	}
	
	/**
	 * Position of the send thread's next entry, reset to 0 by StartAirKiss before each run.
	 */
	int index = 0;
	
	
	public void StopAirKiss()
	{
		// The send thread reads this volatile flag before its next packet and leaves the loop.
		connection = false;
		dataArray.clear();
	}
	
	

	
	/**
	 * 启动UDP监听
	 */
	private void startUDPService()
	{
		Thread t = new Thread()
		{
			public void run(){
				try{
					Log.e("UDPService", "###############################################prepared");
					
					// Binds port 10001 and logs each payload and sender address until receive
					// throws, for example when the port is already taken.
					DatagramSocket socket = new DatagramSocket(10001);
					byte[] b = new byte[1024];
					DatagramPacket d = new DatagramPacket(b,1024);

			        while (true){
			            socket.receive(d);
			            Log.e("UDPService", "接收数据：：：" + new String(d.getData(), 0, d.getLength()));
			            Log.e("UDPService", "接收到IP：：：" + d.getAddress().getHostAddress());
			        }
				}catch(Exception e){
					Log.e("UDPService",
							"###############################################Exception");
					return;
				}

			}
		};
		t.start();
	}
	
	
	/**
	 * 获取手机的SDK版本号
	 * @return	版本号Integer
	 */
	private int getAndroidSDKVersion()
	{
		// Stays 0 if the SDK string is not a number.
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		}
		catch (NumberFormatException e) {
		}
		return version;
	}
	
	private String ziwangFan(String ip)
	{
		String[] pp = ip.split("\\.");
		String newIP = (255 - Integer.parseInt(pp[0])) + "." + 
				(255 - Integer.parseInt(pp[1])) + "." + 
				(255 - Integer.parseInt(pp[2])) + "." + 
				(255 - Integer.parseInt(pp[3]));
		return newIP;
	}
	
	private String intToIp(int i) {

		// Reads the int low byte first, so 0x0A01A8C0 gives 192.168.1.10.
		return (i & 0xFF )  + "." +  
		    ((i >> 8 ) & 0xFF) + "." +  
		    ((i >> 16 ) & 0xFF) + "." +  
		    ( i >> 24 & 0xFF) ;
	}
	
	
	private String getUdpServiceIP(Context mContext){
        // The airkiss.host system property; without it the limited broadcast address, so every
        // host on the local network receives the packets.
        return System.getProperty("airkiss.host", "255.255.255.255");
    }
}
