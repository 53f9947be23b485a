/*
 * Lets the user send the phone's current Wi-Fi name and a typed password to nearby devices with
 * AirKiss, then looks for devices for 60 seconds. Pressing confirm, or accepting the
 * empty-password dialog, sets the shared count to 60 and starts two Handler loops: STOP shows the
 * countdown popup and lowers count once a second, while CONFIG_DEVICE scans by product id on even
 * counts. Each scan result is stored or refreshed in the local device database, announced by
 * broadcast, and added once per MAC to find_list, whose size the popup shows. When count reaches
 * zero, the loops end and AirKiss stops.
 */
package com.callatix.smasterFitment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.airkissdemo_android.AirKissHelper;
import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseFragment;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindowHint;

import example.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * .设备一键配置窗口
 */
public class AKeyConfigFragment extends BaseFragment {

	private View view;
	private Context mContext;
	private LinearLayout m_rlParent; //界面
	private ImageView m_imgShowPwd; //是否显示密码
	private TextView m_tvSSID, m_tvAuthMode; //ssid
	private EditText m_etPassWord; //密码
	private Button m_btnAdapter; //确认按钮
	private TimeAKey aKeyAdapter; //计时器
	private TimeCount findCount;
	private WifiManager mWifiManager;
	/**
	 * Starts as AuthModeWPA1PSKWPA2PSK (9); getAuthMode overwrites it when the current SSID is
	 * found in the scan results, and the empty-password dialog sets it to AuthModeOpen.
	 */
	private byte mAuthMode = 9; //wifi模式
	/**
	 * sAuthMode is the label shown under the SSID; it stays empty when no scan entry matches or
	 * the match has none of the checked capability strings.
	 */
	private String sAuthMode = "", custom = "";   //wifi模式
	private boolean  showPwd = false;  //是否显示密码
	/**
	 * Current SSID without quotes, read once in initUi and used both for the label and as the
	 * network name given to StartAirKiss.
	 */
	private String m_sOldID = ""; //wifi名称
	//wifi密码模式
	private byte AuthModeOpen = 0;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	private AirKissHelper airKiss = null;

	Bundle b = new Bundle();

	private String pwd = "";
	/**
	 * Seconds left in the current configuration. Setting it to 0 makes the CONFIG_DEVICE and STOP
	 * loops stop on their next tick.
	 */
	private int count = 0;
	/**
	 * Devices found in the current run, at most one per MAC; cleared at each start and when the
	 * countdown ends.
	 */
	private List<XDevice> find_list = new ArrayList<XDevice>();
	/**
	 * Number of AirKiss broadcasts started in the current run, 1 or 2.
	 */
	private int configcount = 0;
	/**
	 * .设置点击事件
	 */
	private View.OnClickListener AKeyAdapter = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			pwd = m_etPassWord.getText().toString();
			// A missing Wi-Fi connection only shows a tip, and an empty password goes through
			// hintRegister; only a non-empty password on Wi-Fi starts the run here.
			if (!MyApp.isWifi(mContext)) {
				XlinkUtils.shortTips(mContext.getResources().getString(R.string.please_connecte_wifi_config));
			} else if (pwd.equals("")) {
				hintRegister(mContext.getResources().getString(R.string.system_hint), mContext.getResources().getString(R.string.password_null));
			} else {
				find_list.clear();
				Log.e("设备", "配置设备！");

				// A 60 second window. CONFIG_DEVICE drives device scanning and STOP drives the
				// countdown popup.
				count = 60;
				// Marks the first broadcast, leaving room for at most one repeat in the -654123
				// case.
				configcount = 1;
                Log.e("AKeyConfigActivity","第一次配置！");
				// Clearing pending ticks before posting new ones keeps one loop of each kind when
				// confirm is pressed during a run; two STOP loops would each lower count and end a
				// 60 second run in about 30 seconds.
				handler.removeMessages(BaseVolume.CONFIG_DEVICE);
				handler.removeMessages(BaseVolume.STOP);
				handler.sendEmptyMessage(BaseVolume.CONFIG_DEVICE);
				handler.sendEmptyMessage(BaseVolume.STOP);
				airKiss.StartAirKiss(m_sOldID, pwd, handler);
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Repeats StartAirKiss at most once per run: configcount is 1 after a start, so the
			// first such message while count > 0 raises it to 2 and broadcasts again; later ones
			// only log, and none act once count is 0.
			case -654123:

				if(count > 0){
					if(configcount < 2){
						configcount = configcount + 1;
                        Log.e("AKeyConfigActivity","第二次配置！");
						airKiss.StartAirKiss(m_sOldID, pwd, handler);
					}else{
						Log.e("AKeyConfigActivity","两次配置都已经结束！");
					}
				}
				break;
			case BaseVolume.CONFIG_DEVICE:
				// 每隔一秒检查一次，计数为偶数时查找设备
				if(count % 2 != 0 && count > 0){
					handler.sendEmptyMessageDelayed(BaseVolume.CONFIG_DEVICE, 1000);
				}else if(count % 2 == 0 && count > 0){
					Log.e("一键配置","开始查找！");
					findDevice();	
					handler.sendEmptyMessageDelayed(BaseVolume.CONFIG_DEVICE, 1000);	
				}
				break;
			case BaseVolume.STOP:
				// Shows the number found and the seconds left, then counts down; the first tick
				// shows 60s and leaves count at 59.
				if (count > 0) {
					showFind(mContext.getResources().getString(R.string.peizhi_ing)+"\n"+
							mContext.getResources().getString(R.string.find_devices)+find_list.size(), count + "s");
					count = count - 1;
					handler.sendEmptyMessageDelayed(BaseVolume.STOP, 1000);
				} else {
					// A zero count, reached by counting down or set by the cancel or finish
					// buttons, lands here on the next tick: AirKiss stops, the popup closes and
					// the found list is emptied.
					airKiss.StopAirKiss();
					m_pwWifiSelect.dismiss();
					find_list.clear();
					Log.e("一键配置","全部停止！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_smart_config, null);
		mContext = view.getContext();
		airKiss = new AirKissHelper(mContext);
		initUi();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开时结束配置：不再计时、查找和第二次配置，关闭弹出框
		count = 0;
		handler.removeCallbacksAndMessages(null);
		airKiss.StopAirKiss();
		if (m_pwWifiSelect != null) {
			m_pwWifiSelect.dismiss();
		}
	}

	private void initUi() {
		view.findViewById(R.id.imgbtn_top_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mContext.sendBroadcast(new Intent(
								"SHOW_MENU_VIEW_TAG"));
					}
				});
		m_rlParent = (LinearLayout) view.findViewById(R.id.llContext);
		
		//点击空白键盘消失
		m_rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
		m_tvSSID = (TextView) view.findViewById(R.id.tvSSID);
		m_etPassWord = (EditText) view.findViewById(R.id.etPwd);
		m_imgShowPwd =  (ImageView) view.findViewById(R.id.imgShowPwd);   
		m_imgShowPwd.setOnClickListener(pwdShow);    //显示密码切换
		m_tvAuthMode = (TextView) view.findViewById(R.id.tvAuthMode);
		m_btnAdapter = (Button) view.findViewById(R.id.submit);
		m_btnAdapter.setOnClickListener(AKeyAdapter);    //设置点击事件
		// The SSID is read once here, so a network change while the view is open shows only after
		// the view is rebuilt.
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String ssid = wifiInfo.getSSID();
		// Newer platforms return the SSID wrapped in double quotes; stripping them lets
		// getAuthMode compare it with ScanResult.SSID, which has none.
		if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
			ssid = ssid.replaceAll("\"", "");
		}
		m_sOldID = ssid;
		m_tvSSID.setText(m_sOldID);
		/*
		 * 判断wifi模式
		 * */
		m_tvAuthMode.setText(Html.fromHtml("<u>"+getAuthMode(m_sOldID )+"</u>"));	
	}
	
	//wifi密码为空时的提示框
	private void hintRegister(String title, String content){
		// Reached only with an empty password; confirming the dialog marks the network open and
		// starts the same 60 second run as the confirm button, clearing pending ticks first for
		// the same reason.
		AreaAddWindowHint pwdDialog = new AreaAddWindowHint(mContext,
				R.style.Dialogstyle, title, new AreaAddWindowHint.PeriodListener() {
					@Override
					public void refreshListener(String string) {
						mAuthMode  = AuthModeOpen;
						
						find_list.clear();
						Log.e("设备", "配置设备！");

						count = 60;
						configcount = 1;

						handler.removeMessages(BaseVolume.CONFIG_DEVICE);
						handler.removeMessages(BaseVolume.STOP);
						handler.sendEmptyMessage(BaseVolume.CONFIG_DEVICE);
						handler.sendEmptyMessage(BaseVolume.STOP);
						airKiss.StartAirKiss(m_sOldID, pwd, handler);
					
					}}, content);

		pwdDialog.show();
	}
	//显示密码切换
	private View.OnClickListener pwdShow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!showPwd){
				m_etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				m_imgShowPwd.setImageResource(R.drawable.show_pwd);
				showPwd = true;
			}else{
				//隐藏密码 
				m_etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
				m_imgShowPwd.setImageResource(R.drawable.hint_pwd);
				showPwd = false;
			}
		}
		
	};
	/**
	 * .查找设备
	 */
	ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(XDevice device) {
        	JSONObject jo = XlinkAgent.deviceToJson(device);
			Log.e("设备","找到设备："+jo.toString());
			// A new DAO is opened for each found device and closed in each branch.
			final DeviceInfoDao mDeviceInfoDao = new DeviceInfoDao(mContext);
			// Known MACs only trigger a state refresh broadcast; unknown ones are inserted, read
			// back so the broadcast carries the stored record, marked offline, and sent with
			// ADD_DEVICE.
			if(!mDeviceInfoDao.isDeviceExist(device.getMacAddress())){
				DeviceInfoCache de = new DeviceInfoCache(device.getProductId(),"0","0",device.getMacAddress(),device);
				mDeviceInfoDao.insertSingleData(de);
				de = mDeviceInfoDao.featchDeviceByID(device.getMacAddress());
				de.setOnLine(BaseVolume.DEVICE_NOT_LINE);
				Intent intent = new Intent();
				intent.setAction("UPDATE_ACTION_DEVICELIST");
				intent.putExtra("ADD_DEVICE", true);
				intent.putExtra("device", de);
				mContext.sendBroadcast(intent);
				mDeviceInfoDao.closeDb();
			}
			else
			{
				mDeviceInfoDao.closeDb();
				mContext.sendBroadcast(new Intent("UPDATE_DEVICE_STATE").putExtra("DEVICE_MAC", device.getMacAddress()));
			}
			// Repeated scans in one run can report the same device again; matching by MAC keeps
			// find_list, and so the count in the popup, at one entry per device.
			boolean have = false;
			for(XDevice d : find_list){
				if(d.getMacAddress().equals(device.getMacAddress())){
					have = true;
				}
			}
			if(!have){
				find_list.add(device);
			}
        }
    };
	
	/**
	 * Countdown timer whose ticks and finish only log.
	 */
	public class TimeAKey extends CountDownTimer{

		public TimeAKey(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.e("设备","开始配置！");
		}

		@Override
		public void onFinish() {
			this.cancel();
			Log.e("设备","停止配置！");
		}
		
	}
	
	/**
	 * Countdown timer that scans for devices on every tick.
	 */
	public class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.e("设备","开始查找！");
			findDevice();
		}

		@Override
		public void onFinish() {
			this.cancel();
			Log.e("设备","停止查找！");
		}
		
	}
	
	private void findDevice(){
		// Results arrive through scanListener; only devices of BaseVolume.PRODUCTID are asked for.
		XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID,scanListener);
	}
	
	/*
	 * 
	 * 读取wifi加密信息
	 * */
	private String getAuthMode(String ssid) {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off or no matching entry, the previous sAuthMode is returned unchanged, which
		// is empty on a fresh fragment.
		if (mWifiManager.isWifiEnabled()) {
			List<ScanResult> ScanResultlist =mWifiManager.getScanResults();	
			int len = ScanResultlist.size();
			// Checks run from WEP through combined PSK, single PSK, combined EAP and single EAP,
			// and the first access point with the same SSID that matches one ends the loop;
			// capabilities "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" give mode 9 and the label
			// "WPA-PSK、WPA2-PSK". An entry matching none, such as an open network, does not break,
			// so later entries of the same name are still checked.
			for(int i=0; i<len; i++){
				ScanResult AccessPoint = ScanResultlist.get(i);
				if(AccessPoint.SSID.equals(ssid)){
					boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
					if(AccessPoint.capabilities.contains("WEP")){
						mAuthMode  = AuthModeOpen;
						sAuthMode = "WEP";
						break;
					}else if(WpaPsk && Wpa2Psk){
						mAuthMode  = AuthModeWPA1PSKWPA2PSK;
						sAuthMode = "WPA-PSK、WPA2-PSK";
						break;
					}else if(Wpa2Psk){
						mAuthMode  = AuthModeWPA2PSK;
						sAuthMode = "WPA2-PSK";
						break;
					}else if(WpaPsk){
						mAuthMode  = AuthModeWPAPSK;
						sAuthMode = "WPA-PSK";
						break;
					}else if(Wpa && Wpa2){
						mAuthMode  = AuthModeWPA1WPA2;
						sAuthMode = "WPA-EAP、WPA2-EAP";
						break;
					}else if(Wpa2){
						mAuthMode  = AuthModeWPA2;
						sAuthMode = "WPA2-EAP";
						break;
					}else if(Wpa){
						mAuthMode  = AuthModeWPA;		
						sAuthMode = "WPA-EAP";
						break;
					}
				}
			}
		}
		return sAuthMode;
	}

	/**
	 * 读取sdk版本号
	 */
	private int getAndroidSDKVersion() {
        int version = 0;
        try {
        	// Build.VERSION.SDK is the API level as a string; a value that does not parse yields
        	// 0, which skips the quote stripping in initUi.
        	version = Integer.valueOf(android.os.Build.VERSION.SDK);
        }catch(NumberFormatException e) {

            }
        	return  version;
    }
	/*
	 * 
	 * 配置过程中弹框提醒界面
	 * */
	
	private TextView popupText = null;
	private TextView popupTime = null;
	private TextView popupCancel = null;
	private TextView popupFinish = null;
	private View popupWindowWifi = null;
	private PopupWindow m_pwWifiSelect = null;
	private void showFind(String sText, String sTime) {
		// The popup view and window are built on the first tick and reused; each later tick, one
		// per second, refreshes the texts and shows it again.
		if(popupWindowWifi == null){
			popupWindowWifi = LayoutInflater.from(mContext).inflate(R.layout.popup_window_find_config_device, null);
			popupText = (TextView)popupWindowWifi.findViewById(R.id.tvFindDeviceText);
			popupTime = (TextView)popupWindowWifi.findViewById(R.id.tvTime);
			popupCancel = (TextView)popupWindowWifi.findViewById(R.id.tvCancel);
			popupFinish = (TextView)popupWindowWifi.findViewById(R.id.tvFinish);
		}
		
		if (m_pwWifiSelect == null) {
			m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if(m_pwWifiSelect.isShowing()){
			popupText.setText(sText);
			popupTime.setText(mContext.getResources().getString(R.string.peizhi_device)+sTime+")");
		}
		popupText.setText(sText);
		popupTime.setText(mContext.getResources().getString(R.string.peizhi_device)+sTime+")");
		// Cancel and finish do the same thing; their listeners are set again on every tick.
		popupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				airKiss.StopAirKiss();
				m_pwWifiSelect.dismiss();
				// Zeroing count lets the pending CONFIG_DEVICE and STOP messages stop the loops and run the
				// final cleanup.
				count = 0;
			}
		});
		popupFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				airKiss.StopAirKiss();
				m_pwWifiSelect.dismiss();
				count = 0;
			}
		});
		// Focusable lets the full-screen popup take key input, including the back key, while the
		// countdown runs.
		m_pwWifiSelect.setFocusable(true);
		m_pwWifiSelect.showAtLocation(m_rlParent, Gravity.CENTER, 0, 0);
	}
}
