/*
 * Shows the stored smart devices in a list and keeps each one's online state current by talking to
 * a bound ControlService. Devices come from the local database or are added by a timed network
 * scan, by a scanned code, or by broadcast, and each new or retried device is sent an INIT_DEVICE
 * intent and then a COMMAND_DEVICE query while it is marked connecting. Broadcasts from the
 * service then set each entry online or offline, and a delayed handler message turns entries still
 * connecting after ten seconds to offline. The shared deviceList is changed by the click handlers,
 * the scan listener, the handler and the receiver, and each change is pushed to the list through
 * deviceAdapter.updateList. controlService is assigned only in onServiceConnected, so every path
 * that calls it depends on the binding having completed.
 */
package com.callatix.smasterFitment.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.adapter.DeviceAdapter;
import com.callatix.smasterFitment.base.BaseFragment;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.service.ControlService;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindow;
import com.callatix.smasterFitment.view.AreaAddWindowHint;

import example.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner Handler that holds a reference to this fragment, which is what
 * the suppressed lint check reports.
 */
@SuppressLint("HandlerLeak")
public class DeviceListFragment extends BaseFragment implements OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	protected ListFragment mFrag;
	private View view;
	private Context mContext;
	private RelativeLayout m_llParent;	// 最外层布局
	private ImageView m_imgTwoScan = null;
	
	private View popupWindowWifi = null;					// 搜索设备状态布局类
	private TextView popupCancel = null;					// 搜索设备取消按钮
	private TextView popupText = null;						// 搜索设备文本
	private TextView popupTime = null;						// 搜索设备时间刷新
	private PopupWindow m_pwWifiSelect = null;				// 搜索设备状态
	
	private ListView m_lvDevice = null;						// 设备列表
	private DeviceAdapter deviceAdapter = null;
	
	/**
	 * Replaced in initUi by the database result, and the adapter is built on that same list
	 * object, so later edits to it show up once updateList is called.
	 */
	private ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();		// 设备列表
	
	/**
	 * Both values are fetched again on every connectivity broadcast and are read only inside the
	 * receiver.
	 */
	private ConnectivityManager connectivityManager; // 获取连接管理器   
	private NetworkInfo info;  
	
	private TextView m_tvAllOpen;		// 一键开启
	private TextView m_tvAllClose;		// 一键关闭
	private TextView m_tvMode;			// 模式
	private LinearLayout m_llBottom;	// 可显示多媒体程序和一键开关布局
	
	private View popupWindowViewMode;					// 选择模式布局类
	private PopupWindow m_popupWindowMode;				// 选择模式弹框
	
	private View popupWindowViewLong;					// 长按布局类
	private PopupWindow m_popupWindowLong;				// 长按弹框
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// initUi must run before the receiver is registered and the service is bound, because both
		// callbacks use deviceAdapter and deviceList as soon as they fire.
		view = inflater.inflate(R.layout.fragment_device_list, null);
		mContext = view.getContext();
		
		MyApp.getApp().auth = true;
		
		initUi();
		reciverBand();
		
		// 绑定服务
		Intent serviceOurs = new Intent(mContext, ControlService.class);
		// Binding is asynchronous, so onServiceConnected runs later on the main thread. Until then
		// controlService is null.
		mContext.bindService(serviceOurs, conn, Context.BIND_AUTO_CREATE);
		
		return view;
	}
	
	/**  
	 * 注册广播
	 */
	private void reciverBand(){
		// 注册接收者以绑定  
		IntentFilter myIntentFilter = new IntentFilter();  
		// Registered through mContext, the view's context, so onDestroyView has to unregister
		// through that same context. The list mixes BaseVolume constants, literal action strings
		// and the system connectivity action.
		myIntentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE_LAN);  
		myIntentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE);  
		myIntentFilter.addAction(BaseVolume.BROADCAST_DEVICE_CHANGED);  
		myIntentFilter.addAction(BaseVolume.BROADCAST_DEVICE_SYNC);  
		myIntentFilter.addAction("onLogin");
	    myIntentFilter.addAction("BROADCAST_DEVICE_STATUE");
	    myIntentFilter.addAction("UPDATE_ACTION_DEVICELIST");
	    myIntentFilter.addAction("UPDATE_DEVICE_STATE");
	    myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");	    
	    
	    mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
		// Undoes the bind and the registration done in onCreateView, so each view creation pairs
		// with one teardown.
		mContext.unbindService(conn);
		mContext.unregisterReceiver(mBroadcastReceiver); 
		// 离开时停止搜索和十秒后的离线标记，关闭搜索弹出框
		handler.removeCallbacksAndMessages(null);
		if(m_pwWifiSelect != null){
			m_pwWifiSelect.dismiss();
		}
	}
	
	private ControlService controlService;
	/*****************************************第一个服务定制*******************************************/
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ControlService.ServiceBinder binder = (ControlService.ServiceBinder) service;
			controlService = binder.getService();
			Log.e("socket通信", "服务绑定成功！");
			
			if(MyApp.getApp().isAPP_IS_LINE()){
				Intent intent= new Intent("INIT_DEVICE");
				intent.putExtra("devices", deviceList);
				controlService.onStartCommand(intent, 0, 0);
				
				for(DeviceInfoCache device:deviceList){
					Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
					intents.putExtra("device", device);
					controlService.onStartCommand(intents, 0, 0);
					device.setOnLine(BaseVolume.DEVICE_CONNECTING);
				}
				// Ten seconds later UPDATE_State turns any device still connecting into offline.
				// Devices that reported online by then are left alone.
				handler.sendEmptyMessageDelayed(UPDATE_State, 10000);
				deviceAdapter.updateList(deviceList);
			}
					}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			controlService = null;
		}
	};
	
	/**
	 * Loads every stored device and marks it connecting, then finds the views and wires the click,
	 * item-click and long-press listeners.
	 */
	private void initUi() {
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(mContext);
		deviceList = deviceInfoDao.queryAllDevice();
		for(DeviceInfoCache cache: deviceList){
			// Every entry starts as connecting. Only the timeout message or a status broadcast
			// moves it to online or offline.
			cache.setOnLine(BaseVolume.DEVICE_CONNECTING);
		}
		deviceInfoDao.closeDb();
		
		m_llParent			= (RelativeLayout) view.findViewById(R.id.content_frame);		// 最外层布局
		m_imgTwoScan		= (ImageView) view.findViewById(R.id.tvTwoScan);				// 扫码
		m_lvDevice			= (ListView) view.findViewById(R.id.lvDevice);					// 设备列表
		
		deviceAdapter = new DeviceAdapter(deviceList, mContext);
		m_lvDevice.setAdapter(deviceAdapter);
		
		m_tvAllOpen			= (TextView) view.findViewById(R.id.tvAllOpen);				// 一键开启
		m_tvAllClose		= (TextView) view.findViewById(R.id.tvAllClose);			// 一键关闭
		m_tvMode			= (TextView) view.findViewById(R.id.tvAllMode);				// 模式
		m_llBottom			= (LinearLayout) view.findViewById(R.id.llBottom);			// 可显示多媒体程序和一键开关布局
		
		m_tvAllOpen.setOnClickListener(this);
		m_tvAllClose.setOnClickListener(this);
		m_tvMode.setOnClickListener(this);
		
		view.findViewById(R.id.imgbtn_top_left).setOnClickListener(this);
		view.findViewById(R.id.imgSeek).setOnClickListener(this);
		m_imgTwoScan.setOnClickListener(this);
		
		// An offline entry is retried, an online entry opens ControlDeviceActivity, and a tap on a
		// connecting entry does nothing.
		m_lvDevice.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(deviceList.get(position).getOnLine() == BaseVolume.DEVICE_NOT_LINE){
					for(DeviceInfoCache device:deviceList){
						// Matches by MAC, so each offline entry sharing the tapped device's MAC
						// gets its own INIT_DEVICE and COMMAND_DEVICE.
						if(device.getMac().equals(deviceList.get(position).getMac()) && device.getOnLine() == BaseVolume.DEVICE_NOT_LINE){
							device.setOnLine(BaseVolume.DEVICE_CONNECTING);
							ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
							list.add(device);
							Intent intent= new Intent("INIT_DEVICE");
							intent.putExtra("devices", list);
							controlService.onStartCommand(intent, 0, 0);
							
							Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
							intents.putExtra("device", device);
							controlService.onStartCommand(intents, 0, 0);
						}
					}
					
					deviceAdapter.updateList(deviceList);
					return ;
				}else if(deviceList.get(position).getOnLine() == BaseVolume.DEVICE_ON_LINE){
					Intent intent = new Intent(mContext, ControlDeviceActivity.class);
					intent.putExtra("device", deviceList.get(position));
					startActivity(intent);
				}
			}
		});
		
		m_lvDevice.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered for the rename, share and delete listeners. Returning true consumes
				// the long press, so the item click does not also fire.
				selectDevice = deviceList.get(position);
				showEditDevice();
				return true;
			}
		});
	}
	
	/**
	 * Inflates the long-press menu once and reuses it. The four edge views dismiss it, which works
	 * as an outside tap because the popup fills the parent.
	 */
	private void showEditDevice(){
		if(popupWindowViewLong == null){
			popupWindowViewLong	= LayoutInflater.from(mContext).inflate(R.layout.popupwindo_device_long, null);	
			popupWindowViewLong.findViewById(R.id.vLeft).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vRight).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vTop).setOnClickListener(hidePop);
			popupWindowViewLong.findViewById(R.id.vBottom).setOnClickListener(hidePop);
			
			popupWindowViewLong.findViewById(R.id.tvReName).setOnClickListener(reName);// 重新命名
			popupWindowViewLong.findViewById(R.id.tvShare).setOnClickListener(shareDevice);// 共享
			popupWindowViewLong.findViewById(R.id.tvDelete).setOnClickListener(deleteDevice);// 删除
		}
		if(m_popupWindowLong == null){
			m_popupWindowLong 	= new PopupWindow(popupWindowViewLong, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}	
		
		m_popupWindowLong.setFocusable(true); 
		m_popupWindowLong.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);		
	}
	
	/**
	 * Holds the entry from deviceList itself, so setName on it also renames that list element.
	 */
	private DeviceInfoCache selectDevice = null;
	
	/**
	 * 更改设备名称
	 */
	private OnClickListener reName = new OnClickListener(){
		@Override
		public void onClick(View v) {
			m_popupWindowLong.dismiss();
			
			AreaAddWindow areaAddDialog = new AreaAddWindow(mContext, R.style.Dialogstyle, mContext.getResources().getString(R.string.reName), new com.callatix.smasterFitment.view.AreaAddWindow.PeriodListener() {
				
				@Override
				public void refreshListener(String newValue) {
					// An empty name is refused with a tip. Otherwise the database row is updated
					// first and then each list entry with the same MAC is renamed.
					if(!newValue.equals("")){
						selectDevice.setName(newValue);
						DeviceInfoDao deviceInfoDao = new DeviceInfoDao(mContext);
						deviceInfoDao.updateData(selectDevice);
						deviceInfoDao.closeDb();
						
						for(DeviceInfoCache device:deviceList){
							if(device.getMac().equals(selectDevice.getMac()))
								device.setName(newValue);
						}
						
						deviceAdapter.updateList(deviceList);
					}
					else{
						XlinkUtils.shortTips(getResources().getString(R.string.name_not_null));
					}
				}
			}, selectDevice.getName());
			areaAddDialog.show();
		}
	};
	
	/**
	 * 共享设备
	 */
	private OnClickListener shareDevice = new OnClickListener(){

		@Override
		public void onClick(View v) {
			m_popupWindowLong.dismiss();
			Intent intent = new Intent(mContext, ShareDeviceActivity.class);
			intent.putExtra("device", selectDevice);
			startActivity(intent);
		}};
		
	/**
	 * 删除设备
	 */
	private OnClickListener deleteDevice = new OnClickListener(){
		@Override
		public void onClick(View v) {
			m_popupWindowLong.dismiss();
			AreaAddWindowHint hintDialog = new AreaAddWindowHint(mContext, R.style.Dialogstyle, mContext.getResources().getString(R.string.system_hint), new com.callatix.smasterFitment.view.AreaAddWindowHint.PeriodListener() {
				
				@Override
				public void refreshListener(String string) {
					// The service is told to drop the binding while selectDevice still holds the
					// device. Then the database row is deleted by MAC and matching list entries
					// are removed.
					Intent intent1 = new Intent("DELETE_BINDRELATION");	//取消绑定
					intent1.putExtra("device", selectDevice);
					controlService.onStartCommand(intent1, 0, 0);
					
					DeviceInfoDao deviceInfoDao = new DeviceInfoDao(mContext);
					deviceInfoDao.deleteData(selectDevice.getMac());
					deviceInfoDao.closeDb();
					
					for(int i=0; i<deviceList.size(); i++){
						if(deviceList.get(i).getMac().equals(selectDevice.getMac())){
							deviceList.remove(i);
						}
					}
					
					deviceAdapter.updateList(deviceList);
				}
			}, mContext.getResources().getString(R.string.delete_content));
			hintDialog.show();
		}};
		
	/**
	 * 隐藏所有弹出框
	 */
	private OnClickListener hidePop = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Shared by the long-press menu and the mode menu, and closes whichever of them is
			// showing.
			if(m_popupWindowLong != null && m_popupWindowLong.isShowing() == true){
				m_popupWindowLong.dismiss();
			}
			if(m_popupWindowMode != null && m_popupWindowMode.isShowing() == true){
				m_popupWindowMode.dismiss();
			}
		}};
	
	/**
	 * Runs for any returned intent with data, without checking requestCode or resultCode. The
	 * result string must split on underscores into at least three parts: a fixed prefix, the MAC
	 * and a decimal ID. For example, prefix_A1B2C3_42 gives the MAC A1B2C3 and the ID 42. Any
	 * parts after the third are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		if(data!=null){
			String[] strData = data.getStringExtra("result").split("_");
			if(strData.length < 3 || !strData[0].equals("gicisky") || !strData[2].matches("\\d+")){
				XlinkUtils.shortTips(mContext.getResources().getString(R.string.jiexi_error));
			}
			else{
				String mac 		= strData[1];
				String name 	= mContext.getResources().getString(R.string.device);
				String pwd 		= "8888";
				String deviceID = strData[2];
				
				// A device added from a code has no scan result, so an XDevice is built from the
				// MAC and the ID alone.
				XDevice xdevice = CreateXDevice(mac, Integer.parseInt(deviceID));
				
				DeviceInfoDao mDeviceInfoDao = new DeviceInfoDao(mContext);
				boolean isFind = mDeviceInfoDao.isDeviceExist(mac);
				
				// A MAC already in the database is refused with a tip. Both branches close the
				// DAO.
				if(isFind){
					mDeviceInfoDao.closeDb();
					XlinkUtils.shortTips(mContext.getResources().getString(R.string.device_have));
				}
				else{
					DeviceInfoCache de = new DeviceInfoCache(BaseVolume.PRODUCTID, name, pwd, mac, xdevice);
					
					mDeviceInfoDao.insertSingleData(de);
					// The entry is read back by MAC after the insert, so the list holds the DAO's
					// stored form rather than the object that was constructed.
					de = mDeviceInfoDao.featchDeviceByID(mac);
					mDeviceInfoDao.closeDb();
					
					de.setOnLine(BaseVolume.DEVICE_CONNECTING);
					ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
					list.add(de);
					Intent intent= new Intent("INIT_DEVICE");
					intent.putExtra("devices", list);
					controlService.onStartCommand(intent, 0, 0);
					
					Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
					intents.putExtra("device", de);
					controlService.onStartCommand(intents, 0, 0);
					
					deviceList.add(de);
					deviceAdapter.updateList(deviceList);
					
				}
			}
				
		}
	}
	
	/**
	 * 根据MAC和设备ID生成虚拟的XDevice
	 */
	private XDevice CreateXDevice(String mac, int deviceID){
		XDevice xDevice = null;
		JSONObject jTempXDevice = null;
		JSONObject jDevice = new JSONObject();
		try {
			jDevice.put("mucSoftVersion", 1);
			jDevice.put("mcuHardVersion", 1);
			jDevice.put("deviceName", "");
			jDevice.put("deviceID", deviceID);
			jDevice.put("deviceIP", "");
			jDevice.put("devicePort", 0);
			jDevice.put("macAddress", mac);
			jDevice.put("productID", BaseVolume.PRODUCTID);
			jDevice.put("version", 1);
			jDevice.put("deviceInit", true);
			
			jTempXDevice = new JSONObject();
			jTempXDevice.put("device", jDevice);
			jTempXDevice.put("protocol", 1);
			
			xDevice = XlinkAgent.JsonToDevice(jTempXDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return xDevice;
	}
	
	/**
	 * Seconds left in the current scan. onClick resets it to 5, and the popup's Cancel button sets
	 * it to 0 so the next tick ends the scan.
	 */
	private int time = 5;
	/**
	 * Devices seen during the current scan, deduplicated by MAC. Its size is shown in the scan
	 * popup, and it is cleared when a scan starts or ends.
	 */
	private List<XDevice> find_list = new ArrayList<XDevice>();
	
	/**
	 * The message code for the ten-second connect timeout. It is kept distinct from
	 * BaseVolume.FIND_DEVICE because both are handled by the same switch.
	 */
	private final int UPDATE_State = 333;
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// Each tick shows the count, starts a scan, decrements the timer and reschedules
			// itself one second later. Starting from 5, scans run at 5, 4, 3, 2 and 1, and the
			// sixth message finds 0, clears the results and closes the popup.
			switch (msg.what) {
				case BaseVolume.FIND_DEVICE:
					if(time>0){
						showFind(mContext.getResources().getString(R.string.find_ing)+find_list.size(), time+"s");
						
						//查找设备
						findDevice();
						time--;
						handler.sendEmptyMessageDelayed(BaseVolume.FIND_DEVICE, 1000);
					}else{
						time = 0;
						find_list.clear();
						m_pwWifiSelect.dismiss();
						Log.e("设备", "全部停止！");
					}
					break;
					
				case UPDATE_State:
					// Only entries still connecting are flipped to offline. Online entries are
					// left as they are.
					for(DeviceInfoCache de: deviceList){
						if(de.getOnLine() == BaseVolume.DEVICE_CONNECTING){
							de.setOnLine(BaseVolume.DEVICE_NOT_LINE);
						}
					}
					deviceAdapter.updateList(deviceList);
					break;
			}
		}
	};
	
	private void findDevice(){
		// Scan results arrive asynchronously through scanListener. The return code is only logged.
		int ret = XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener);
		
		Log.e("查找设备", "返回状态："+ret);
	}
	
	/**
	 * A MAC already in the database gets a reconnect if its list entry is offline. An unknown MAC
	 * is stored, added to the list and connected. In both cases the device is recorded once in
	 * find_list.
	 */
	ScanDeviceListener scanListener = new ScanDeviceListener()
    {   
        @Override
        public void onGotDeviceByScan(XDevice xdevice) 
        {
        	JSONObject jo = XlinkAgent.deviceToJson(xdevice);
        	
        	Log.e("设备", "找到设备："+jo.toString());
        	
        	DeviceInfoDao mDeviceInfoDao = new DeviceInfoDao(mContext);
			// Existence is checked against the database, not against deviceList.
			boolean isFind = mDeviceInfoDao.isDeviceExist(xdevice.getMacAddress());
			
			if(isFind){
				for(DeviceInfoCache oldDevice:deviceList){
					if(oldDevice.getMac().equals(xdevice.getMacAddress()) && oldDevice.getOnLine() == BaseVolume.DEVICE_NOT_LINE){
						oldDevice.setOnLine(BaseVolume.DEVICE_CONNECTING);
						ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
						list.add(oldDevice);
						Intent intent= new Intent("INIT_DEVICE");
						intent.putExtra("devices", list);
						controlService.onStartCommand(intent, 0, 0);
						
						Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
						intents.putExtra("device", oldDevice);
						controlService.onStartCommand(intents, 0, 0);
					}
				}
				
				deviceAdapter.updateList(deviceList);
			}
			else{
				DeviceInfoCache de = new DeviceInfoCache(xdevice.getProductId(), "0", "8888", xdevice.getMacAddress(), xdevice);
				
				mDeviceInfoDao.insertSingleData(de);
				de = mDeviceInfoDao.featchDeviceByID(xdevice.getMacAddress());
				mDeviceInfoDao.closeDb();
				
				de.setOnLine(BaseVolume.DEVICE_CONNECTING);
				ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
				list.add(de);
				Intent intent= new Intent("INIT_DEVICE");
				intent.putExtra("devices", list);
				controlService.onStartCommand(intent, 0, 0);
				
				Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
				intents.putExtra("device", de);
				controlService.onStartCommand(intents, 0, 0);
				
				deviceList.add(de);
				deviceAdapter.updateList(deviceList);
			}

			// Scans repeat every tick, so the same device can be reported several times. The MAC
			// check keeps it counted once in the popup.
			boolean blHave = false;
			for(XDevice d : find_list){
	    			if(d.getMacAddress().equals(xdevice.getMacAddress())){
	    				blHave = true;
	    			}
	    		}
			if(!blHave){
				find_list.add(xdevice);
			}
			
			mDeviceInfoDao.closeDb();
	    
        }
    };	//end scanListener

	/**
	 * Dispatches on the clicked view's id. The menu, search, scan-code, all-on, all-off and mode
	 * buttons are all routed here.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imgbtn_top_left:
				mContext.sendBroadcast(new Intent("SHOW_MENU_VIEW_TAG"));
				break;
			
			case R.id.imgSeek:
				// Scanning needs Wi-Fi. Without it a tip is shown and the countdown is never
				// started.
				if(!MyApp.isWifi(mContext)){
					XlinkUtils.shortTips(mContext.getResources().getString(R.string.please_connecte_wifi_scan));
					return;
				}
				// Resets the countdown and the results, then sends the first tick right away. The
				// following ticks are spaced one second apart.
				time = 5;
				find_list.clear();
				handler.sendEmptyMessage(BaseVolume.FIND_DEVICE);
				break;
				
			case R.id.tvTwoScan:
				Intent intent = new Intent(mContext, CaptureActivity.class);
				// The scanned text comes back through onActivityResult.
				startActivityForResult(intent, 100);
				break;
				
			case R.id.tvAllOpen:
				 // Sends a fixed command string to every online device. The all-off button below
				 // does the same with its own string.
				 SendData("aa0a010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb");
				break;
				
			case R.id.tvAllClose:
				SendData("aa0a000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000abb");
				break;
				
			case R.id.tvAllMode:
				// The mode button toggles the mode popup: it closes it if showing, otherwise opens
				// it.
				if(m_popupWindowMode != null && m_popupWindowMode.isShowing() == true){
					m_popupWindowMode.dismiss();
				}else{
					showSelectMode();
				}
				break;
		}
	}
	
	/**
	 * Sends a CONTROL_DEVICE intent for each entry whose state is online. Connecting and offline
	 * entries are skipped, and an empty list sends nothing.
	 */
	private void SendData(String data){
		for(DeviceInfoCache de : deviceList){
			if(de.getOnLine() == BaseVolume.DEVICE_ON_LINE){
				Intent intent1 = new Intent("CONTROL_DEVICE");
				intent1.putExtra("data", data);
				intent1.putExtra("device", de);
				controlService.onStartCommand(intent1, 0, 0);
			}
		}
	}
	
	/**
	 * The layout is inflated once, but the four mode listeners are set again on each show,
	 * replacing the earlier ones. The third button passes "04" and the fourth passes "03" to
	 * ControlLightWorkMode.
	 */
	private void showSelectMode(){
		if(popupWindowViewMode == null){
			popupWindowViewMode	= LayoutInflater.from(mContext).inflate(R.layout.popupwindow_mode_select, null);	
			popupWindowViewMode.findViewById(R.id.rlParent).setOnClickListener(hidePop);
		}
		if(m_popupWindowMode == null){
			m_popupWindowMode 	= new PopupWindow(popupWindowViewMode, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}	
		
		popupWindowViewMode.findViewById(R.id.tvModeOne).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String data = CreateControlDevice.ControlLightWorkMode("01");
				SendData(data);
				m_popupWindowMode.dismiss();
			}});
		
		popupWindowViewMode.findViewById(R.id.tvModeTwo).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String data = CreateControlDevice.ControlLightWorkMode("02");
				SendData(data);
				m_popupWindowMode.dismiss();
			}});
		
		popupWindowViewMode.findViewById(R.id.tvModeThree).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String data = CreateControlDevice.ControlLightWorkMode("04");
				SendData(data);
				m_popupWindowMode.dismiss();
			}});
		
		popupWindowViewMode.findViewById(R.id.tvModeFour).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String data = CreateControlDevice.ControlLightWorkMode("03");
				SendData(data);
				m_popupWindowMode.dismiss();
			}});
		
		m_popupWindowMode.setFocusable(true); 
		m_popupWindowMode.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);	
	}
	
	/**
	 * 正在查找设备
	 */
	private void showFind(String sText, String sTime){
		if(popupWindowWifi == null){
			popupWindowWifi	= LayoutInflater.from(mContext).inflate(R.layout.popup_window_finddevice, null);	
			popupText	= (TextView) popupWindowWifi.findViewById(R.id.tvFindDeviceText);
			popupTime	= (TextView) popupWindowWifi.findViewById(R.id.tvTime);
			popupCancel = (TextView) popupWindowWifi.findViewById(R.id.tvCancel);
		}
		if(m_pwWifiSelect == null){
			m_pwWifiSelect 	= new PopupWindow(popupWindowWifi, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}	
		
		if(m_pwWifiSelect.isShowing()){
			popupText.setText(sText);
			popupTime.setText(mContext.getResources().getString(R.string.find_device)+sTime+")");
		}
		
		// Cancel closes the popup and zeroes time, so the next FIND_DEVICE tick takes the stop
		// branch.
		popupCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pwWifiSelect.dismiss();
				time = 0;
			}});
		
		popupText.setText(sText);
		popupTime.setText(mContext.getResources().getString(R.string.find_device)+sTime+")");
		
		m_pwWifiSelect.setFocusable(true); 
		m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}
		
	/*******************************************广播监听*****************************************************/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
	    @Override 	
	    public void onReceive(Context context, Intent intent) { 
	    	String action = intent.getAction();
	    	
	    	// A login status of 0 repeats the service-connected sequence: one INIT_DEVICE for all
	    	// devices, one query per device, and the ten-second timeout. Any other status is
	    	// ignored.
	    	if(action.equals("onLogin")){
	    		int code = intent.getIntExtra("status", -1);
	    		
	    		if(code == 0){
	    			Intent intent1= new Intent("INIT_DEVICE");
					intent1.putExtra("devices", deviceList);
					controlService.onStartCommand(intent1, 0, 0);
					
					for(DeviceInfoCache device:deviceList){
						Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
						intents.putExtra("device", device);
						controlService.onStartCommand(intents, 0, 0);
						device.setOnLine(BaseVolume.DEVICE_CONNECTING);
					}
					handler.sendEmptyMessageDelayed(UPDATE_State, 10000);
					deviceAdapter.updateList(deviceList);
	    		}
	    	}
	    	
	    	if(action.equals(BaseVolume.BROADCAST_RECVPIPE_LAN)){	//局域网通信数据传输
		    	String soketData=intent.getStringExtra("RESULT_DATA");
		    	String deviceMac = ((XDevice)intent.getSerializableExtra("RESULT_XDEVICE")).getMacAddress();
		    }
		    else if(action.equals(BaseVolume.BROADCAST_RECVPIPE)){	//广域网通信数据传输
		    	String soketData=intent.getStringExtra("RESULT_DATA");
		    	String deviceMac = ((XDevice)intent.getSerializableExtra("RESULT_XDEVICE")).getMacAddress();
		    }
		    else if(action.equals(BaseVolume.BROADCAST_DEVICE_CHANGED)){	//设备状态改变，设备列表更新
		    	int status= intent.getIntExtra("status", -1);	//-3 在线  -2 离线
		    	
		    	String mac = intent.getStringExtra("DEVICE_MAC");
		    	// A missing status (-1) and any value other than -3 or -2 leave the entries
		    	// unchanged, but the adapter is refreshed in every case.
		    	if(status != -1){
		    		if(status == -3){
		    			for(DeviceInfoCache device:deviceList){
		    				if(device.getMac().equals(mac)){
		    					device.setOnLine(BaseVolume.DEVICE_ON_LINE);
		    				}
		    			}
		    		}else if(status == -2){
		    			for(DeviceInfoCache device:deviceList){
		    				if(device.getMac().equals(mac)){
		    					device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
		    				}
		    			}
		    		}
		    	}
		    	deviceAdapter.updateList(deviceList);
		    }
		    else if(action.equals("BROADCAST_DEVICE_STATUE")){		//读指令反馈
		    	String commandDeviceMac = intent.getStringExtra("command_device");
	    		XDevice xDevice = (XDevice) intent.getSerializableExtra("xDevice");
	    		boolean pwdStatue = intent.getBooleanExtra("BROADCAST_DEVICE_PWD_ERROR", false);
	    		boolean statue = intent.getBooleanExtra("BROADCAST_DEVICE_STATUE", false);
	    		
	    		// On a positive read reply, the matching entries go online, store the returned
	    		// XDevice and are sent a time-update command. On a negative reply, they go offline
	    		// and still store the XDevice.
	    		if(statue){
	    			for(DeviceInfoCache device:deviceList){
	    				if(device.getMac().equals(commandDeviceMac)){
	    					device.setOnLine(BaseVolume.DEVICE_ON_LINE);
	    					device.setXDevice(xDevice);
	    					
	    					String data = CreateControlDevice.ControlLightUpdateTime();
    						Intent intentTime = new Intent("CONTROL_DEVICE");
    						intentTime.putExtra("data", data);
    						intentTime.putExtra("device", device);
    						controlService.onStartCommand(intentTime, 0, 0);
	    				}
	    			}
	    		}else{
	    			for(DeviceInfoCache device:deviceList){
	    				if(device.getMac().equals(commandDeviceMac)){
	    					device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
	    					device.setXDevice(xDevice);
	    				}
	    			}
	    		}
	    		
	    		deviceAdapter.updateList(deviceList);
		    }
		    else if(action.equals("UPDATE_ACTION_DEVICELIST")){	//新增设备
		    	// A device added elsewhere is only acted on when ADD_DEVICE is true. It is then
		    	// connected and appended to the list the same way as a scanned device.
		    	boolean IS_ADD_DEVICE = (Boolean)intent.getSerializableExtra("ADD_DEVICE");
		    	DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
		    	
		    	if(IS_ADD_DEVICE){
		    		device.setOnLine(BaseVolume.DEVICE_CONNECTING);
					ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
					list.add(device);
					Intent intent1= new Intent("INIT_DEVICE");
					intent1.putExtra("devices", list);
					controlService.onStartCommand(intent1, 0, 0);
					
					Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
					intents.putExtra("device", device);
					controlService.onStartCommand(intents, 0, 0);
					
					deviceList.add(device);
					deviceAdapter.updateList(deviceList);
		    	}
		    }
		    else if(action.equals("UPDATE_DEVICE_STATE")){
		    	// Asks for a reconnect by MAC. Only entries currently offline are retried.
		    	String mac = (String) intent.getSerializableExtra("DEVICE_MAC");
				
				for(DeviceInfoCache oldDevice:deviceList){
					if(oldDevice.getMac().equals(mac) && oldDevice.getOnLine() == BaseVolume.DEVICE_NOT_LINE){
						oldDevice.setOnLine(BaseVolume.DEVICE_CONNECTING);
						ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
						list.add(oldDevice);
						Intent intent1= new Intent("INIT_DEVICE");
						intent1.putExtra("devices", list);
						controlService.onStartCommand(intent1, 0, 0);
						
						Intent intents = new Intent("COMMAND_DEVICE");	//查询智能设备信息
						intents.putExtra("device", oldDevice);
						controlService.onStartCommand(intents, 0, 0);
					}
				}
				
				deviceAdapter.updateList(deviceList);
		    }
		    else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){	//数据状态改变
		    	
		    	 connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		         info = connectivityManager.getActiveNetworkInfo();  
		         
		         // When there is no active network or it is unavailable, every device is marked
		         // offline. A restored network changes nothing here; devices come back through the
		         // other broadcasts.
		         if(info == null || !info.isAvailable() ){
		         	Log.e("网络监听", "没有网络");
		         	for(DeviceInfoCache device : deviceList){
		             	device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
		             }
		             deviceAdapter.updateList(deviceList);
		             return;
		         }
		    }
		}        
	};
}
