/*
 * Manages five lighting timer slots for the device in ControlDeviceActivity.nowDevice. onCreate
 * fills timerList with five placeholder entries and binds them to a TimerAdapter. LAN and WAN
 * replies of type "14" or "15" are parsed by updateQueryTimer, which overwrites those entries by
 * position and refreshes the adapter. setTimerOpenClose, setLightValue and showPopTime build
 * ControlLightFiveTimer commands from a stored entry plus the user's change and send them with
 * ControlDeviceActivity.sendData. All three only show a tip while the boolean tag on m_tvTimer is
 * false; updateWorking and updateWaiting switch that tag and the label's icon.
 */
package com.callatix.smasterFitment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.adapter.TimerAdapter;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.TimerInfoCache;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindowSetValue;
import com.callatix.smasterFitment.view.SelectTimeView;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends BaseActivity{
	
	private ListView m_lvTimer;
	private RelativeLayout m_rlParent;
	
	private TextView m_tvTimer;
	
	/**
	 * Holds five entries, where index j matches the j-th record parsed in updateQueryTimer; the
	 * same list object is passed to the adapter.
	 */
	private List<TimerInfoCache> timerList = new ArrayList<>();
	
	private TimerAdapter timerAdapter = null;

    private List<String> hourList, minuteList;
    private SelectTimeView hour_pv, minut_pv;
    /**
     * The popup, its content view, the two pickers and the confirm button are created on the first
     * showPopTime call and reused afterwards.
     */
    private PopupWindow mSetTimePop;
    private View selectTimeView;
    private TextView tvConfim;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three);
		
		m_rlParent = (RelativeLayout)findViewById(R.id.rlParent);
		m_tvTimer = (TextView)findViewById(R.id.tvTimer);
		// The tag must be a Boolean before any click, since every handler unboxes it with a cast.
		m_tvTimer.setTag(false);
		m_tvTimer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the tag is false, a tap asks the device for work mode "04"; the tag turns
				// true only when updateWorking is called.
				if(!(boolean)m_tvTimer.getTag()){
					ControlDeviceActivity.sendData(CreateControlDevice.ControlLightWorkMode("04"));//灯光模式更改指令
				}
			}
		});
		
		// Placeholders exist before any reply arrives, so updateQueryTimer can set fields on
		// indexes 0 to 4 instead of adding entries.
		for(int i=0; i<5; i++){
			timerList.add(new TimerInfoCache(i, 0, 0, 0, -1, -1, i, 0));
		}
		
		m_lvTimer = (ListView)findViewById(R.id.lvTimer);
		
		timerAdapter = new TimerAdapter(timerList, this);
		
		m_lvTimer.setAdapter(timerAdapter);
		
		// The hour and minute lists must exist before showPopTime passes them to the pickers.
		initData();
		
		reciverBand();
	}

	/**
	 * 处于自定义模式
	 */
	public void updateWorking(){
	
		m_tvTimer.setTag(true);
		// Bounds are set first because setCompoundDrawables does not size the drawable, and an
		// unsized icon would not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.mode_select);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		m_tvTimer.setCompoundDrawables(null, null, drawable,
				null);
	}
	
	/**
	 * 待机状态
	 */
	public void updateWaiting(){
		m_tvTimer.setTag(false);
		Drawable drawable = getResources().getDrawable(R.drawable.mode_not_sel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		m_tvTimer.setCompoundDrawables(null, null, drawable,
				null);
	}
	 /**
     * 初始化时间
     */
    private void initData() {
        hourList = new ArrayList<String>();
        minuteList = new ArrayList<String>();
        // Values are zero-padded to two characters: 0 to 23 gives "00" to "23" and 0 to 59 gives
        // "00" to "59". This matches the strings showPopTime builds for the current time.
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                hourList.add("0" + i);
            else
                hourList.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                minuteList.add("0" + i);
            else
                minuteList.add("" + i);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in reciverBand, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private void reciverBand(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_RECVPIPE_LAN_GOOD");//LAN命令接收广播     intent.getStringExtra("RESULT_DATA")
		intentFilter.addAction("BROADCAST_RECVPIPE_GOOD");//WAN命令接收广播
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("BROADCAST_RECVPIPE_LAN_GOOD")){
				Object extra = intent.getSerializableExtra("RESULT_XDEVICE");
				String m_data = intent.getStringExtra("RESULT_DATA");
				// Only the two-character type prefix is needed here; updateQueryTimer checks the
				// full record length itself.
				if(!(extra instanceof XDevice) || m_data == null || m_data.length() < 4){
					return;
				}
				XDevice mdev = (XDevice) extra;
				String macAddr = mdev.getMacAddress();
				if(ControlDeviceActivity.nowDevice.getMac().equals(macAddr)){
					// Reply types "14" and "15" carry the same five-timer layout and go to the
					// same parser.
					if(m_data.substring(2, 4).equals("14")){
						updateQueryTimer(m_data);
					}else if(m_data.substring(2, 4).equals("15")){
						updateQueryTimer(m_data);
					}
				}
			}
			else if(action.equals("BROADCAST_RECVPIPE_GOOD")){
				Object extra = intent.getSerializableExtra("RESULT_XDEVICE");
				String m_data = intent.getStringExtra("RESULT_DATA");
				if(!(extra instanceof XDevice) || m_data == null || m_data.length() < 4){
					return;
				}
				XDevice mdev = (XDevice) extra;
				String macAddr = mdev.getMacAddress();
				if(ControlDeviceActivity.nowDevice.getMac().equals(macAddr)){
					if(m_data.substring(2, 4).equals("14")){
						updateQueryTimer(m_data);
					}else if(m_data.substring(2, 4).equals("15")){
						updateQueryTimer(m_data);
					}
				}
			}
		}
	};
	
	public void setTimerOpenClose(TimerInfoCache mTimer){
		if(!(boolean)m_tvTimer.getTag()){
			XlinkUtils.shortTips(getResources().getString(R.string.please_set_mode));
			return;
		}
		// The command keeps every stored field of the matching entry and inverts only the enable
		// flag: "01" sends "02", and any other flag sends "01".
		for(TimerInfoCache timer : timerList){
			if(timer.getId() == mTimer.getId()){
				String command;
				if(timer.getFlag().equals("01")){//启用状态，点击关闭
					command = CreateControlDevice.ControlLightFiveTimer(timer.getId(), timer.getStartHour(), timer.getStartMin(), timer.getWhiteLight(), timer.getBlueLight(), timer.getNightBlueLight(), "02");
				}else{//关闭状态，点击启用
					command = CreateControlDevice.ControlLightFiveTimer(timer.getId(), timer.getStartHour(), timer.getStartMin(), timer.getWhiteLight(), timer.getBlueLight(), timer.getNightBlueLight(), "01");
				}
				ControlDeviceActivity.sendData(command);
			}
		}
		// timerList is not modified here, so this only redraws the current values; new flags
		// appear once a reply is parsed by updateQueryTimer.
		timerAdapter.updateList(timerList);
	}
	
	/**
	 * type 1白光, 2蓝光, 3月光
	 * @param mTimer
	 */
	public void setLightValue(final TimerInfoCache mTimer, final int type){
		
		if(!(boolean)m_tvTimer.getTag()){
			XlinkUtils.shortTips(getResources().getString(R.string.please_set_mode));
			return;
		}
		// The current value of the chosen channel becomes the dialog's preset text; all three
		// types share the same title.
		String value= "";
		String sTitle = "";
		switch (type) {
		case 1:
			value = mTimer.getWhiteLight()+"";
			sTitle = getResources().getString(R.string.please_input_color);
			break;
		case 2:
			value = mTimer.getBlueLight()+"";
			sTitle = getResources().getString(R.string.please_input_color);
			break;
		case 3:
			value = mTimer.getNightBlueLight()+"";
			sTitle = getResources().getString(R.string.please_input_color);
			break;
		default:
			break;
		}

		
		final AreaAddWindowSetValue timeDialog = new AreaAddWindowSetValue(TimerActivity.this, R.style.Dialogstyle, sTitle,
				new AreaAddWindowSetValue.PeriodListener() {
					@Override
					public void refreshListener(String s) {//设置定时值
						// An empty input sends nothing.
						if (s.equals("")) {
							return;
						}
						for(TimerInfoCache timer : timerList){
							if(timer.getId() == mTimer.getId()){
								String command = "";
								String flag = mTimer.getFlag();
								// A flag of "00" is sent as "01", so setting a value also enables
								// the timer; other flags are sent unchanged.
								if(flag.equals("00")){
									flag = "01";
								}
								// Only the chosen channel takes the typed value. The start time
								// and the other two channels come from the stored entry, so the
								// device always receives a complete timer record.
								switch (type) {
								case 1:
									command = CreateControlDevice.ControlLightFiveTimer(timer.getId(), timer.getStartHour(), timer.getStartMin(), Integer.parseInt(s), timer.getBlueLight(), timer.getNightBlueLight(), flag);
									break;
								case 2:
									command = CreateControlDevice.ControlLightFiveTimer(timer.getId(), timer.getStartHour(), timer.getStartMin(), timer.getWhiteLight(), Integer.parseInt(s), timer.getNightBlueLight(), flag);
									break;
								case 3:
									command = CreateControlDevice.ControlLightFiveTimer(timer.getId(), timer.getStartHour(), timer.getStartMin(), timer.getWhiteLight(), timer.getBlueLight(), Integer.parseInt(s), flag);
									break;
								default:
									break;
								}
								ControlDeviceActivity.sendData(command);//定时设置指令
							}
						}
						
					}
				},value);
		timeDialog.show();
		
	}
	
	/**
	 * 时间设置框
	 */
	public void showPopTime(TimerInfoCache mTimer, int size) {
		
		if(!(boolean)m_tvTimer.getTag()){
			XlinkUtils.shortTips(getResources().getString(R.string.please_set_mode));
			return;
		}
		
		//初始化设置时间
        String s_hour = mTimer.getStartHour()+"", s_minute = mTimer.getStartMin()+"";
        // One-digit values get a leading zero, so hour 7 becomes "07" and minute 30 stays "30".
        // The padded text then equals an entry in hourList or minuteList, which lets the pickers
        // preselect it.
        if (s_hour.length() > 1) {
            s_hour = "" + mTimer.getStartHour();
        } else {
            s_hour = "0" + mTimer.getStartHour();
        }
        if (s_minute.length() > 1) {
            s_minute = "" + mTimer.getStartMin();
        } else {
            s_minute = "0" + mTimer.getStartMin();
        }
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// Built once: the gap view's listener closes the popup, and the view is kept for later
		// calls.
		if (selectTimeView == null) {
			selectTimeView = mLayoutInflater.inflate(R.layout.popup_window_time,	null);
			hour_pv = (SelectTimeView) selectTimeView.findViewById(R.id.hour_pv);
            minut_pv = (SelectTimeView) selectTimeView.findViewById(R.id.minute_pv);
            tvConfim = (TextView)selectTimeView.findViewById(R.id.tvConfirm);
            View scp = selectTimeView.findViewById(R.id.vGap);
			scp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSetTimePop.dismiss();
				}
			});
		}
		if (mSetTimePop == null) {
			
			mSetTimePop = new PopupWindow(this);
			mSetTimePop.setBackgroundDrawable(new BitmapDrawable());// 设置此项点击屏幕其他地方才能使popupWindow消失
			mSetTimePop.setFocusable(true);// 让popwindow获取焦点
			mSetTimePop.setTouchable(true);// 让popwindow获取触屏操作
			mSetTimePop.setOutsideTouchable(true);// 点击popwindow外部可关闭
			mSetTimePop.setContentView(selectTimeView);
			mSetTimePop.setWidth(LayoutParams.MATCH_PARENT);
			mSetTimePop.setHeight(LayoutParams.WRAP_CONTENT);
		}

        hour_pv.setData(hourList);//数据填充
        minut_pv.setData(minuteList);
        
        // The index whose text equals the padded start time is selected; if none matches, no
        // selection call is made.
        for(int i=0; i<hourList.size(); i++){
        	if(hourList.get(i).equals(s_hour)){
        		hour_pv.setSelected(i);//初始化时间
                hour_pv.setSelectVaule(s_hour);
        	}
        }

        for(int i=0; i<minuteList.size(); i++){
        	if(minuteList.get(i).equals(s_minute)){
        		minut_pv.setSelected(i);//初始化时间
        		minut_pv.setSelectVaule(s_minute);
        	}
        }
        
        // Each pick is stored back into its picker, so the confirm handler can read it with
        // getSelectVaule.
        hour_pv.setOnSelectListener(new SelectTimeView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hour_pv.setSelectVaule(text);
			}
		});
        minut_pv.setOnSelectListener(new SelectTimeView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				minut_pv.setSelectVaule(text);
			}
		});
        
        // The confirm listener is replaced on every call, so it acts on the mTimer passed to the
        // most recent showPopTime.
        tvConfim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sHour = hour_pv.getSelectVaule();
				sMinute = minut_pv.getSelectVaule();
				int startHour = 0, startMin = 0;
				String flag = "";
				for(TimerInfoCache timer : timerList){
					if(timer.getId() == mTimer.getId()){
						
						// The picker strings are decimal, so "07" parses to 7.
						startHour = Integer.parseInt(sHour);
						startMin = Integer.parseInt(sMinute);
						
						// The new time is written into mTimer straight away, so a later
						// showPopTime for the same entry starts from it even before the device
						// replies.
						mTimer.setStartHour(startHour);
						mTimer.setStartMin(startMin);
						flag = mTimer.getFlag();
						if(flag.equals("00")){
							flag = "01";
						}
						// flag is reused to hold the finished command string.
						flag = CreateControlDevice.ControlLightFiveTimer(timer.getId(), startHour, startMin, timer.getWhiteLight(), timer.getBlueLight(), timer.getNightBlueLight(), flag);
						ControlDeviceActivity.sendData(flag);
					}
				}
				
				mSetTimePop.dismiss();
			}
		});
        
        // Shown across the full width at the bottom of m_rlParent; update applies the window
        // settings to the popup now on screen.
        mSetTimePop.showAtLocation(m_rlParent, Gravity.BOTTOM, 0, 0);
		mSetTimePop.update();
		
	}
	
	/**
	 * Hold the last confirmed picker values as strings.
	 */
	private String sHour = "", sMinute = "";
	
	private String LAN_DATA = "";
	private String WAN_DATA = "";
	
	/**
	 * 5个定时命令返回数据解析 14+2+(2+2+2+2+2+2)
	 * @param data
	 */
	private void updateQueryTimer(String data){
		// Five 14-character records start at offset 4, so a reply needs at least 5*14+4 = 74
		// characters; shorter replies are ignored.
		if(data.length() < 5*14+4){
			return;
		}
		int i =0;
		try {
			for(int j=0; j<5; j++){
				i++;
				// i runs from 1 to 5, which gives record j the range 4+14j to 18+14j: record 0 is
				// characters 4-17 and record 4 is characters 60-73.
				String sTemp = data.substring(i*14-10, i*14+4);
				String mFlag = sTemp.substring(2, 4);//00停用 01开启 02禁用
				// Time and light values are two hex digits each, so "0A" becomes 10 and "FF"
				// becomes 255.
				int sHour = Integer.parseInt(sTemp.substring(4, 6), 16);
				int sMin = Integer.parseInt(sTemp.substring(6, 8), 16);
				int sWhiteValue = Integer.parseInt(sTemp.substring(8, 10), 16);
				int sBlueValue = Integer.parseInt(sTemp.substring(10, 12), 16);
				int sMoonValue = Integer.parseInt(sTemp.substring(12, 14), 16);
				
				timerList.get(j).setFlag(mFlag);
				timerList.get(j).setStartHour(sHour);
				timerList.get(j).setStartMin(sMin);
				timerList.get(j).setWhiteLight(sWhiteValue);
				timerList.get(j).setBlueLight(sBlueValue);
				timerList.get(j).setNightBlueLight(sMoonValue);
			}
		} catch (NumberFormatException e) {
			return;
		}
		timerAdapter.updateList(timerList);
	}
}
