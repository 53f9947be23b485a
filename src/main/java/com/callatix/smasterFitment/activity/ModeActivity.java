/*
 * Shows four fixed lighting modes for the device held in ControlDeviceActivity.nowDevice and lets
 * the user pick one. The boolean tag on m_tvMode records whether the mode screen is active:
 * updateWorking sets it true and updateWaiting sets it false, and row clicks are refused while it
 * is false. Tapping m_tvMode while it is inactive sends a work-mode command. Picking a row sends a
 * default-mode command with a code from "00" to "03". Replies arrive as LAN or WAN broadcasts, and
 * a matching reply goes to updateMode, which marks the row the device reports.
 */
package com.callatix.smasterFitment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.utl.XlinkUtils;

import io.xlink.wifi.sdk.XDevice;

public class ModeActivity extends BaseActivity implements OnClickListener{

	private TextView m_tvMode;
	
	private RelativeLayout m_rlModeOne;
	private RelativeLayout m_rlModeTwo;
	private RelativeLayout m_rlModeThree;
	private RelativeLayout m_rlModeFour;
	
	private ImageView m_imgOne;
	private ImageView m_imgTwo;
	private ImageView m_imgThree;
	private ImageView m_imgFour;
	
	private String LAN_DATA = "";
	private String WAN_DATA = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_four);
		
		// The receiver is registered only after the views exist, because an incoming reply goes
		// straight to updateMode, which touches the four images.
		initUI();
		reciverBand();
	}

	private void initUI() {
		
		m_tvMode = (TextView)findViewById(R.id.tvMode);
		
		m_rlModeOne = (RelativeLayout)findViewById(R.id.rlModeOne);
		m_rlModeTwo = (RelativeLayout)findViewById(R.id.rlModeTwo);
		m_rlModeThree = (RelativeLayout)findViewById(R.id.rlModeThree);
		m_rlModeFour = (RelativeLayout)findViewById(R.id.rlModeFour);
		
		m_imgOne = (ImageView)findViewById(R.id.imgModeOne);
		m_imgTwo = (ImageView)findViewById(R.id.imgModeTwo);
		m_imgThree = (ImageView)findViewById(R.id.imgModeThree);
		m_imgFour = (ImageView)findViewById(R.id.imgModeFour);
		
		m_tvMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast unboxes the tag, which initUI sets to false before any click can
				// arrive. While it is false, a tap asks the device to switch to work mode "03"
				// rather than changing anything locally. The label changes only when updateWorking
				// is called.
				if(!(boolean)m_tvMode.getTag()){
					ControlDeviceActivity.sendData(CreateControlDevice.ControlLightWorkMode("03"));//灯光模式更改指令
				}
			}
		});
		
		m_rlModeOne.setOnClickListener(this);
		m_rlModeTwo.setOnClickListener(this);
		m_rlModeThree.setOnClickListener(this);
		m_rlModeFour.setOnClickListener(this);
		
		// Every tag starts false so that the unboxing casts in the click handlers always find a
		// Boolean.
		m_tvMode.setTag(false);
		m_rlModeOne.setTag(false);
		m_rlModeTwo.setTag(false);
		m_rlModeThree.setTag(false);
		m_rlModeFour.setTag(false);
	}
	
	/**
	 * 处于自定义模式
	 */
	public void updateWorking(){
		
		m_tvMode.setTag(true);
		Drawable drawable = getResources().getDrawable(R.drawable.mode_select);
		// setCompoundDrawables does not size the drawable itself, so its bounds are set to its
		// minimum size first; without them the icon would not be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		m_tvMode.setCompoundDrawables(null, null, drawable,
				null);
	}
	
	/**
	 * 待机状态
	 */
	public void updateWaiting(){
		m_tvMode.setTag(false);
		Drawable drawable = getResources().getDrawable(R.drawable.mode_not_sel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		m_tvMode.setCompoundDrawables(null, null, drawable,
				null);
	}
	
	private void reciverBand(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_RECVPIPE_LAN_GOOD");//LAN命令接收广播     intent.getStringExtra("RESULT_DATA")
		intentFilter.addAction("BROADCAST_RECVPIPE_GOOD");//WAN命令接收广播
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// LAN and WAN replies are handled the same way. Each needs an XDevice extra and at
			// least six characters of data, and only replies whose MAC equals nowDevice's MAC are
			// used.
			if(action.equals("BROADCAST_RECVPIPE_LAN_GOOD")){
				Object extra = intent.getSerializableExtra("RESULT_XDEVICE");
				String m_data = intent.getStringExtra("RESULT_DATA");
				if(!(extra instanceof XDevice) || m_data == null || m_data.length() < 6){
					return;
				}
				XDevice mdev = (XDevice) extra;
				String macAddr = mdev.getMacAddress();
				if(ControlDeviceActivity.nowDevice.getMac().equals(macAddr)){
					// Characters 2-3 hold the reply type and 4-5 the mode code. For example, data
					// "AA1902" gives type "19" and mode "02", which marks the third row.
					if(m_data.substring(2, 4).equals("19")){
						updateMode(m_data.substring(4, 6));
					}
				}
			}
			else if(action.equals("BROADCAST_RECVPIPE_GOOD")){
				Object extra = intent.getSerializableExtra("RESULT_XDEVICE");
				String m_data = intent.getStringExtra("RESULT_DATA");
				if(!(extra instanceof XDevice) || m_data == null || m_data.length() < 6){
					return;
				}
				XDevice mdev = (XDevice) extra;
				String macAddr = mdev.getMacAddress();
				if(ControlDeviceActivity.nowDevice.getMac().equals(macAddr)){
					if(m_data.substring(2, 4).equals("19")){
						updateMode(m_data.substring(4, 6));
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Rows send commands only once the tag is true; otherwise a tip asks the user to set the
		// mode first.
		if(!(boolean)m_tvMode.getTag()){
			XlinkUtils.shortTips(getResources().getString(R.string.please_set_mode));
			return;
		}
		String data = "";
		switch (v.getId()) {
		case R.id.rlModeOne:
			data = CreateControlDevice.ControlLightDefaultMode("00");
			break;
		case R.id.rlModeTwo:
			data = CreateControlDevice.ControlLightDefaultMode("01");
			break;
		case R.id.rlModeThree:
			data = CreateControlDevice.ControlLightDefaultMode("02");
			break;
		case R.id.rlModeFour:
			data = CreateControlDevice.ControlLightDefaultMode("03");
			break;
		default:
			break;
		}
		// The chosen row is not marked here; its radio image changes only when the device's "19"
		// reply reaches updateMode.
		ControlDeviceActivity.sendData(data);
	}
	
	public void updateMode(String mode){
		// All four images are reset first, so at most one shows as selected; a code outside "00"
		// to "03" leaves none selected.
		m_imgOne.setImageResource(R.drawable.radio_not_sel);
		m_imgTwo.setImageResource(R.drawable.radio_not_sel);
		m_imgThree.setImageResource(R.drawable.radio_not_sel);
		m_imgFour.setImageResource(R.drawable.radio_not_sel);
		if(mode.equals("00")){
			m_imgOne.setImageResource(R.drawable.radio_sel);
		}else if(mode.equals("01")){
			m_imgTwo.setImageResource(R.drawable.radio_sel);
		}else if(mode.equals("02")){
			m_imgThree.setImageResource(R.drawable.radio_sel);
		}else if(mode.equals("03")){
			m_imgFour.setImageResource(R.drawable.radio_sel);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in reciverBand; the receiver must not outlive the activity
		// whose views it updates.
		unregisterReceiver(mBroadcastReceiver);
	}
}
