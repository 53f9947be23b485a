/*
 * Hosts four embedded screens (manual, auto, timer, mode) in one window and relays data between
 * them and a single device. onCreate starts each child through a LocalActivityManager under ids
 * "1" to "4" and keeps their decor views in contentGridViews at indexes 0 to 3. changePager swaps
 * which of those views sits in the container. A broadcast receiver takes hex strings from the LAN
 * and WAN pipes and keeps only those from nowDevice's MAC. It cuts them into 160-character frames,
 * rebroadcasts each valid frame and updates the child screens from it. Every outgoing frame goes
 * through the static sendData, which needs nowDevice set first, as onCreate does before its first
 * send.
 */
package com.callatix.smasterFitment.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;

/**
 * 设备管理界面
 */
public class ControlDeviceActivity extends BaseActivity {
	//设备（单控）
	public static DeviceInfoCache nowDevice;

	//=========嵌套Activity============
	//管理类
	private LocalActivityManager mactivityManager = null;
	//保存的四个界面
	private ArrayList<View> contentGridViews = new ArrayList<>();
	//======状态栏切换=======
	private RelativeLayout m_rlOne, m_rlTwo, m_rlThree, m_rlFour;
	/**
	 * Tab labels in tab order; the selected one gets the lan text colour and its "_true" drawable,
	 * the others white text and the plain drawable.
	 */
	private TextView m_tvManual, m_tvAuto, m_tvTimer, m_tvMode;
	/**
	 * Per-tab working indicators; updateMode shows at most one of them, the one for the mode the
	 * device reports.
	 */
	private ImageView m_imgWorkOne, m_imgWorkTwo, m_imgWorkThree, m_imgWorkFour;
	//========+内容presentation===========
	private LinearLayout container;
	//内外网接收数据的缓存
	private String resLAN = "";
	/**
	 * strDataLAN is the frame being assembled, two hex characters at a time, and it survives
	 * across broadcasts so a frame split over several intents is joined; resLAN is unread input
	 * and is emptied by each receive.
	 */
	private String strDataLAN = "";
	private String strDataWAN = "";
	/**
	 * WAN counterparts of the LAN buffers, kept apart so partial frames from the two pipes never
	 * mix.
	 */
	private String resWAN = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
        // Read by sendData and by the receiver's MAC check, so it is set before anything is sent;
        // being static, it holds whichever device the most recently created instance received.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        // dispatchCreate must run before any startActivity call on the manager, and it receives
        // the saved state so the manager can restore its embedded activities.
        mactivityManager = new LocalActivityManager(this, true);
        mactivityManager.dispatchCreate(savedInstanceState);
		findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.tvControlName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends a fixed frame when the control name is tapped; nothing here waits for or
				// checks a reply.
				sendData("aa030000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003bb");
			}
		});
		findViewById(R.id.tvTimeCorrect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//=====校时==============
				String timeData = CreateControlDevice.ControlLightUpdateTime();
				// Set before sending so that the command 12 reply handled in the receiver shows
				// the success tip once and then clears the flag; 12 replies that arrive while the
				// flag is off show nothing.
				timeCheck = true;
				sendData(timeData);
			}
		});
		m_rlOne = (RelativeLayout) findViewById(R.id.rlOne);
		m_rlTwo = (RelativeLayout) findViewById(R.id.rlTwo);
		m_rlThree = (RelativeLayout) findViewById(R.id.rlThree);
		m_rlFour = (RelativeLayout) findViewById(R.id.rlFour);

		m_tvManual = (TextView) findViewById(R.id.tvMaunal);
		m_tvAuto = (TextView) findViewById(R.id.tvAuto);
		m_tvTimer = (TextView) findViewById(R.id.tvTimer);
		m_tvMode = (TextView) findViewById(R.id.tvMode);

		//=======四个界面是否工作===========
		m_imgWorkOne = (ImageView) findViewById(R.id.imgLeftWorkingOne);
		m_imgWorkTwo = (ImageView) findViewById(R.id.imgLeftWorkingTwo);
		m_imgWorkThree = (ImageView) findViewById(R.id.imgLeftWorkingThree);
		m_imgWorkFour = (ImageView) findViewById(R.id.imgLeftWorkingFour);
		// All indicators start hidden; only updateMode turns one on, after the device reports its
		// mode.
		m_imgWorkOne.setVisibility(View.GONE);
		m_imgWorkTwo.setVisibility(View.GONE);
		m_imgWorkThree.setVisibility(View.GONE);
		m_imgWorkFour.setVisibility(View.GONE);

		//=====Id为container的LinearLayout加载Presentation======
		container = (LinearLayout) findViewById(R.id.container);

        //========手动设置Intent================
		Intent intent = new Intent(ControlDeviceActivity.this, ManualActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only the decor view of each child is kept. The string ids "1" to "4" are what
		// updateMode, the receiver and onDestroy use to reach the activities, and each list index
		// is its id minus one, so the add order must stay as written.
		View manualView = mactivityManager.startActivity("1", intent).getDecorView();
		contentGridViews.add(manualView);
		Intent intent1 = new Intent(ControlDeviceActivity.this, AutoActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View autoView = mactivityManager.startActivity("2", intent1).getDecorView();
		contentGridViews.add(autoView);
		Intent intent2 = new Intent(ControlDeviceActivity.this, TimerActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View timerView = mactivityManager.startActivity("3", intent2).getDecorView();
		contentGridViews.add(timerView);
		Intent intent3 = new Intent(ControlDeviceActivity.this, ModeActivity.class);
        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View modeView = mactivityManager.startActivity("4", intent3).getDecorView();
		contentGridViews.add(modeView);
		//========进入默认页面为序号为0的页面=====
		//先状态栏切换
		m_tvManual.setTextColor(getResources().getColor(R.color.lan));
		// The manual tab is shown selected on entry, matching changePager's rlOne case, and view 0
		// is then placed in the emptied container.
		m_rlOne.setBackgroundColor(getResources().getColor(R.color.white));

		// setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
		// minimum width and height first.
		Drawable drawable = getResources().getDrawable(R.drawable.img_manual_true);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		m_tvManual.setCompoundDrawables(null, drawable, null, null);
		container.removeAllViews();
		//后内容
		container.addView(contentGridViews.get(0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//注册广播：监听设备发送过来的数据
		reciverBand();
		// The receiver was registered just before, so it is in place when the device answers this
		// fixed startup frame; the receiver sends the same frame again whenever a command 17
		// report carries mode 01.
		sendData("aa0b000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb");
	}

	//===========注册广播===广播数据
	private void reciverBand() {
		// Both pipe actions go to one receiver, which branches on the action; it stays registered
		// until onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE_LAN);
		intentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE);

		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	//界面切换
	public void changePager(View view) {
		// Every tab is reset to unselected and the container emptied first, so at most one view is
		// shown afterwards; an id outside the four tabs leaves all tabs unselected and the
		// container empty.
		m_tvManual.setTextColor(getResources().getColor(R.color.white));
		m_tvAuto.setTextColor(getResources().getColor(R.color.white));
		m_tvTimer.setTextColor(getResources().getColor(R.color.white));
		m_tvMode.setTextColor(getResources().getColor(R.color.white));

		m_rlOne.setBackgroundColor(getResources().getColor(R.color.lan));
		m_rlTwo.setBackgroundColor(getResources().getColor(R.color.lan));
		m_rlThree.setBackgroundColor(getResources().getColor(R.color.lan));
		m_rlFour.setBackgroundColor(getResources().getColor(R.color.lan));

		Drawable drawable = getResources().getDrawable(R.drawable.img_manual);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		m_tvManual.setCompoundDrawables(null, drawable, null, null);
		Drawable drawable1 = getResources().getDrawable(R.drawable.img_auto);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		m_tvAuto.setCompoundDrawables(null, drawable1, null, null);
		Drawable drawable2 = getResources().getDrawable(R.drawable.img_timer);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		m_tvTimer.setCompoundDrawables(null, drawable2, null, null);
		Drawable drawable3 = getResources().getDrawable(R.drawable.img_mode);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		m_tvMode.setCompoundDrawables(null, drawable3, null, null);
		container.removeAllViews();

		// For example, tapping rlThree highlights the timer tab, adds view index 2 (child "3") and
		// sends a fixed frame; rlOne and rlFour only switch the view, while rlTwo and rlThree each
		// also send one.
		switch (view.getId()) {
			case R.id.rlOne:
				m_tvManual.setTextColor(getResources().getColor(R.color.lan));
				m_rlOne.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable_1 = getResources().getDrawable(R.drawable.img_manual_true);
				drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(), drawable_1.getMinimumHeight());
				m_tvManual.setCompoundDrawables(null, drawable_1, null, null);
				container.addView(contentGridViews.get(0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				break;
			case R.id.rlTwo:
				m_tvAuto.setTextColor(getResources().getColor(R.color.lan));
				m_rlTwo.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable_2 = getResources().getDrawable(R.drawable.img_auto_true);
				drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
				m_tvAuto.setCompoundDrawables(null, drawable_2, null, null);
				container.addView(contentGridViews.get(1), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				sendData("aa0c000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000cbb");
				break;
			case R.id.rlThree:
				m_tvTimer.setTextColor(getResources().getColor(R.color.lan));
				m_rlThree.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable_3 = getResources().getDrawable(R.drawable.img_timer_true);
				drawable_3.setBounds(0, 0, drawable_3.getMinimumWidth(), drawable_3.getMinimumHeight());
				m_tvTimer.setCompoundDrawables(null, drawable_3, null, null);
				container.addView(contentGridViews.get(2), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				sendData("aa050000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000005bb");
				break;
			case R.id.rlFour:
				m_tvMode.setTextColor(getResources().getColor(R.color.lan));
				m_rlFour.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable_4 = getResources().getDrawable(R.drawable.img_mode_true);
				drawable_4.setBounds(0, 0, drawable_4.getMinimumWidth(), drawable_4.getMinimumHeight());
				m_tvMode.setCompoundDrawables(null, drawable_4, null, null);
				container.addView(contentGridViews.get(3), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				break;
		}
	}


	//===========内外网 接收广播，数据接收======================
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread for each pipe broadcast, so the child screens can be updated
			// directly.
			String action = intent.getAction();
			if (action.equals(BaseVolume.BROADCAST_RECVPIPE_LAN)) {//=======内网数据广播=======
                        XDevice mXDevice = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
                        String xDeviceMac = mXDevice.getMacAddress();
                        // Data from any device other than nowDevice is dropped before it touches
                        // the buffers, so another device cannot corrupt a half-built frame.
                        if(!nowDevice.getMac().equals(xDeviceMac)){
                            return;
                        }
				// New data is appended to what is still unread, then the loop moves it two hex
				// characters (one byte) at a time into strDataLAN until resLAN is empty.
				resLAN += intent.getStringExtra("RESULT_DATA");
				while (resLAN.length() > 0) {
					strDataLAN += resLAN.substring(0, 2);
					// A frame is accepted only when it starts with cc, ends with dd and is exactly
					// 160 characters (80 bytes); a dd reached earlier counts as payload, and
					// assembly goes on.
					if ((strDataLAN.substring(0, 2)).equalsIgnoreCase("cc") && strDataLAN.substring(strDataLAN.length() - 2).equalsIgnoreCase("dd")) {
						if (strDataLAN.length() == 160) {
							Log.e("ControlService", "内网，有效数据：" + strDataLAN);

//----------------广播有效数据---------------------------------
							Intent intentRecvPipe = new Intent().setAction("BROADCAST_RECVPIPE_LAN_GOOD");
							// Each accepted frame is rebroadcast with its device before it is
							// parsed here, so other receivers see it whatever its command.
							intentRecvPipe.putExtra("RESULT_DATA", strDataLAN);
                            intentRecvPipe.putExtra("RESULT_XDEVICE",mXDevice);
							sendBroadcast(intentRecvPipe);
							//---------------------------------------------------------
							//======分析数据======在控制界面的data数据分析

							if (strDataLAN.substring(2, 4).equals("17")) {
								// Byte 1 (characters 2 and 3) is the command. Command 17 carries
								// the mode in byte 2; for example, a frame starting cc1701 calls
								// updateMode("01"), which marks the manual tab as working, and
								// then sends the fixed startup frame again.
								updateMode(strDataLAN.substring(4, 6));
								if (strDataLAN.substring(4, 6).equals("01")) {
									sendData("aa0b000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb");
								}
							} else if (strDataLAN.substring(2, 4).equals("12")) {
								// Command 12 matters only after the time-correct button: the tip
								// is shown once and the flag is cleared, so later 12 frames stay
								// silent.
								if (timeCheck) {
									timeCheck = false;
									XlinkUtils.shortTips(getResources().getString(R.string.time_check_success));
								}

							} else if (strDataLAN.substring(2, 4).equals("1b")) {//灯光状态切换，开关灯状态切换
                                    // Command 1b: if byte 2 is 01, the manual screen gets
                                    // deviceStateClose(true); any other value gives false. Byte 3
                                    // is the mode passed to updateMode. In mode 01, bytes 4 to 6
                                    // are parsed as hex, so ff 80 00 gives 255, 128 and 0 for
                                    // white, blue and night blue; in mode 03, byte 4 goes to the
                                    // mode screen.
                                    if(strDataLAN.substring(4, 6).equals("01")){//开灯
                                        ((ManualActivity)mactivityManager.getActivity("1")).deviceStateClose(true);
                                        updateMode(strDataLAN.substring(6, 8));
                                        if(strDataLAN.substring(6, 8).equals("01")){//手动
                                            int valueWhite = Integer.parseInt(strDataLAN.substring(8, 10),16);
                                            int valueBlue = Integer.parseInt(strDataLAN.substring(10, 12),16);
                                            int valueNightBlue = Integer.parseInt(strDataLAN.substring(12, 14),16);
                                            ((ManualActivity)mactivityManager.getActivity("1")).setLightValue(valueWhite,valueBlue,valueNightBlue);
                                        }else if(strDataLAN.substring(6, 8).equals("03")){//灭灯
                                            ((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataLAN.substring(8, 10));
                                        }
                                    }else {//关灯
                                        ((ManualActivity)mactivityManager.getActivity("1")).deviceStateClose(false);
                                        updateMode(strDataLAN.substring(6, 8));
                                        if(strDataLAN.substring(6, 8).equals("01")){//手动
                                            ((ManualActivity)mactivityManager.getActivity("1")).setCloseLightState();
                                        }else if(strDataLAN.substring(6, 8).equals("03")){//灭灯
                                            ((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataLAN.substring(8, 10));
                                        }
                                    }
							} else if (strDataLAN.substring(2, 4).equals("1a")) {//灯光控制，第4，5位数据为0时，就是控制关灯状态，其他都是开启二级菜单，第6，7位拿到当前模式，8-13数据填满状态
								// Command 1a: byte 2 00 takes the same path as the off case of 1b,
								// and any other value the on path, but neither calls
								// deviceStateClose.
								if (strDataLAN.substring(4, 6).equals("00")) {//当前状态关灯

									updateMode(strDataLAN.substring(6, 8));//保证页面正常工作显示
									if(strDataLAN.substring(6, 8).equals("01")){//手动
										((ManualActivity)mactivityManager.getActivity("1")).setCloseLightState();
									}else if(strDataLAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataLAN.substring(8, 10));
									}
								} else {
									//拿到具体模式以后去分析当前模式下的数据
									updateMode(strDataLAN.substring(6, 8));
									if(strDataLAN.substring(6, 8).equals("01")){//手动
										int valueWhite = Integer.parseInt(strDataLAN.substring(8, 10),16);
										int valueBlue = Integer.parseInt(strDataLAN.substring(10, 12),16);
										int valueNightBlue = Integer.parseInt(strDataLAN.substring(12, 14),16);
										((ManualActivity)mactivityManager.getActivity("1")).setLightValue(valueWhite,valueBlue,valueNightBlue);
									}else if(strDataLAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataLAN.substring(8, 10));
									}
								}
							}
							// Cleared after a handled frame so that the next byte starts a new
							// one.
							strDataLAN = "";
						}
					}
					// 不是cc开头，或满160位仍不是有效数据：丢弃，从下一个字节重新找包头
					if (strDataLAN.length() >= 160 || !strDataLAN.toLowerCase().startsWith("cc")) {
						// Resync rule: a buffer that doesn't start with cc is emptied at once, so
						// bytes before a header are skipped one at a time, and a 160-character
						// buffer that failed the check above is dropped whole; an empty buffer, as
						// after a handled frame, is simply reset again.
						strDataLAN = "";
					}
					// Consumes the byte just copied; because resLAN always ends empty, only
					// strDataLAN carries a partial frame into the next broadcast.
					resLAN = resLAN.substring(2);
				}

			} else if (action.equals(BaseVolume.BROADCAST_RECVPIPE)) {//=======外网数据广播=======
                        // Same device filter and framing as the LAN branch, but using the WAN
                        // buffers and rebroadcasting with the BROADCAST_RECVPIPE_GOOD action.
                        XDevice mXDevice = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
                        String xDeviceMac = mXDevice.getMacAddress();
                        if(!nowDevice.getMac().equals(xDeviceMac)){
                            return;
                        }
				resWAN += intent.getStringExtra("RESULT_DATA");
				while (resWAN.length() > 0) {
					strDataWAN += resWAN.substring(0, 2);
					// Only logs, when the last two unread bytes end in dd; it has no effect on
					// assembly.
					if (resWAN.substring(resWAN.length() - 2).equalsIgnoreCase("dd")) {//dd是包尾
						if (resWAN.length() == 4) {
							Log.e("ControlService", "含有包尾");
						}
					}
					if ((strDataWAN.substring(0, 2)).equalsIgnoreCase("cc") && strDataWAN.substring(strDataWAN.length() - 2).equalsIgnoreCase("dd")) {
						if (strDataWAN.length() == 160) {
							Log.e("ControlService", "外网，有效数据：" + strDataWAN);

//----------------广播有效数据---------------------------------
							Intent intentRecvPipe = new Intent().setAction("BROADCAST_RECVPIPE_GOOD");
							intentRecvPipe.putExtra("RESULT_DATA", strDataWAN);
                            intentRecvPipe.putExtra("RESULT_XDEVICE",mXDevice);
							sendBroadcast(intentRecvPipe);
							//---------------------------------------------------------
							//======分析数据======在控制界面的data数据分析

							if (strDataWAN.substring(2, 4).equals("17")) {
								// Command handling here matches the LAN branch byte for byte, so a
								// change to one branch needs the same change in the other.
								updateMode(strDataWAN.substring(4, 6));
								if (strDataWAN.substring(4, 6).equals("01")) {
									sendData("aa0b000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb");
								}
							} else if (strDataWAN.substring(2, 4).equals("12")) {
								if (timeCheck) {
									timeCheck = false;
									XlinkUtils.shortTips(getResources().getString(R.string.time_check_success));
								}

							} else if (strDataWAN.substring(2, 4).equals("1b")) {//灯光状态切换，开关灯状态切换
								if (strDataWAN.substring(4, 6).equals("01")) {//开灯
                                            ((ManualActivity)mactivityManager.getActivity("1")).deviceStateClose(true);
									updateMode(strDataWAN.substring(6, 8));
									if(strDataWAN.substring(6, 8).equals("01")){//手动
										int valueWhite = Integer.parseInt(strDataWAN.substring(8, 10),16);
										int valueBlue = Integer.parseInt(strDataWAN.substring(10, 12),16);
										int valueNightBlue = Integer.parseInt(strDataWAN.substring(12, 14),16);
										((ManualActivity)mactivityManager.getActivity("1")).setLightValue(valueWhite,valueBlue,valueNightBlue);
									}else if(strDataWAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataWAN.substring(8, 10));
									}
								} else {//状态低灭灯，关灯
                                            ((ManualActivity)mactivityManager.getActivity("1")).deviceStateClose(false);
									updateMode(strDataWAN.substring(6, 8));
									if(strDataWAN.substring(6, 8).equals("01")){//手动
										((ManualActivity)mactivityManager.getActivity("1")).setCloseLightState();
									}else if(strDataWAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataWAN.substring(8, 10));
									}
								}
							} else if (strDataWAN.substring(2, 4).equals("1a")) {//灯光控制，第4，5位数据为0时，就是控制关灯状态，其他都是开启二级菜单，第6，7位拿到当前模式，8-13数据填满状态
								if (strDataWAN.substring(4, 6).equals("00")) {//当前状态关灯
									updateMode(strDataWAN.substring(6, 8));//保证页面正常工作显示
									if(strDataWAN.substring(6, 8).equals("01")){//手动
										((ManualActivity)mactivityManager.getActivity("1")).setCloseLightState();
									}else if(strDataWAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataWAN.substring(8, 10));
									}

								} else {//开灯
									//拿到具体模式以后去分析当前模式下的数据
									updateMode(strDataWAN.substring(6, 8));
									if(strDataWAN.substring(6, 8).equals("01")){//手动
										int valueWhite = Integer.parseInt(strDataWAN.substring(8, 10),16);
										int valueBlue = Integer.parseInt(strDataWAN.substring(10, 12),16);
										int valueNightBlue = Integer.parseInt(strDataWAN.substring(12, 14),16);
										((ManualActivity)mactivityManager.getActivity("1")).setLightValue(valueWhite,valueBlue,valueNightBlue);
									}else if(strDataWAN.substring(6, 8).equals("03")){//灭灯
										((ModeActivity)mactivityManager.getActivity("4")).updateMode(strDataWAN.substring(8, 10));
									}
								}
							}
							strDataWAN = "";
						}

					}
					// 不是cc开头，或满160位仍不是有效数据：丢弃，从下一个字节重新找包头
					if (strDataWAN.length() >= 160 || !strDataWAN.toLowerCase().startsWith("cc")) {
						// Same resync as the LAN branch: buffers that don't start with cc and
						// 160-character buffers that failed the check are dropped.
						strDataWAN = "";
					}
					resWAN = resWAN.substring(2);
				}

			}
		}
	};
	//是否是校时
	private boolean timeCheck = false;
	//====添加额外数据透传发送数据,工具类===
	public static void sendData(String data) {
        // Every send in this class, from buttons, tab changes or replies, goes through the
        // statically obtained main activity and is addressed to nowDevice, so both must exist when
        // this is called.
        MainActivity.getMainActivity().sendData(nowDevice,data);
	}

	//========刷新当前工作模式提示===========
	private void updateMode(String mode) {
		// Hides all four indicators and puts every child in its waiting state before at most one
		// is marked working. Mode codes don't follow tab order: 01 is tab one, 02 tab two, 03 tab
		// four (mode screen) and 04 tab three (timer); any other code leaves all four waiting and
		// no indicator shown.
		m_imgWorkOne.setVisibility(View.GONE);
		m_imgWorkTwo.setVisibility(View.GONE);
		m_imgWorkThree.setVisibility(View.GONE);
		m_imgWorkFour.setVisibility(View.GONE);
		//恢复默认状态
		((ManualActivity)mactivityManager.getActivity("1")).updateWaiting();
		((AutoActivity)mactivityManager.getActivity("2")).updateWaiting();
		((TimerActivity)mactivityManager.getActivity("3")).updateWaiting();
		((ModeActivity)mactivityManager.getActivity("4")).updateWaiting();
		if (mode.equals("01")) {//手动
			m_imgWorkOne.setVisibility(View.VISIBLE);
			((ManualActivity)mactivityManager.getActivity("1")).updateWorking();
		} else if (mode.equals("02")) {//自动
			m_imgWorkTwo.setVisibility(View.VISIBLE);
			((AutoActivity)mactivityManager.getActivity("2")).updateWorking();
		} else if (mode.equals("03")) {//灭灯
			m_imgWorkFour.setVisibility(View.VISIBLE);
			((ModeActivity)mactivityManager.getActivity("4")).updateWorking();
		} else if (mode.equals("04")) {//定时
			m_imgWorkThree.setVisibility(View.VISIBLE);
			((TimerActivity)mactivityManager.getActivity("3")).updateWorking();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解除广播注册
		unregisterReceiver(mBroadcastReceiver);
		// The receiver is unregistered before this loop, so no frame reaches the children while
		// they are destroyed. Ids run from 1 to the list size, which matches the "1" to "4" used
		// in onCreate, so each embedded child is destroyed along with this window.
		for (int i = 1; i <= contentGridViews.size(); i++) {
			mactivityManager.destroyActivity(i + "", true);
		}
	}
}
