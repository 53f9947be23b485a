/*
 * Hosts a side menu beside a content area, and embeds each menu entry's screen as a child activity
 * whose window decor view is placed in the container. onCreate must create the
 * LocalActivityManager before initUI, because initUI starts the device list child through it.
 * switchActivity then reuses the cached views, keyed by tab name. The activity publishes itself in
 * a static field, which lets embedded screens open the menu or reach the bound ControlService. The
 * device methods send commands by calling the service's onStartCommand directly with action
 * intents, and onDestroy destroys every child that was started.
 */
package com.callatix.smasterFitment.coordinatormenudemo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.activity.CaptureActivity;
import com.callatix.smasterFitment.adapter.FunctionSelectAdapter;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.service.ControlService;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.ExitAlertDialog;
import com.qiantao.coordinatormenu.CoordinatorMenu;
import com.umeng.analytics.MobclickAgent;

import example.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity
{
    private CoordinatorMenu mCoordinatorMenu;
    private FunctionSelectAdapter adapter;
    private ListView m_lvSelect;
    private LinearLayout container;
    private Context mContext;
    private View contentView;
    /**
     * Set to the latest instance in onCreate; getMainActivity returns null until then.
     */
    private static MainActivity mainActivity;
    private MainReceiver mReceiver=new MainReceiver();
    /**
     * Menu labels in display order; the item click handler maps positions 0 to 3 onto
     * switchActivity ids 1 to 4, so this order must match those ids.
     */
    private List<String> list = new ArrayList<>();
    public static MainActivity getMainActivity()
    {
        return mainActivity;
    }
    /**
     * Runs the embedded child activities; onDestroy releases each one by the same tab name used to
     * start it.
     */
    public LocalActivityManager mactivityManager = null;
    /**
     * Caches each started child's decor view by tab name, so returning to a tab reattaches the
     * same screen instead of starting the activity again.
     */
    private HashMap<String,View> hashMap = new HashMap<String,View>();
    /**
     * Null until the service connection reports connected, and null again after a disconnect; the
     * device methods below need it non-null, so startLogin must have connected first.
     */
    public ControlService controlService = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        mContext = this;
        mainActivity = this;
        // With true, the manager runs in single mode, where only one embedded activity is resumed
        // at a time; dispatchCreate passes it the saved state before initUI starts the first
        // child.
        mactivityManager = new LocalActivityManager(this, true);
        mactivityManager.dispatchCreate(savedInstanceState);
        initUI();
        bindBroadcast();
    }

    private void initUI()
    {
        mCoordinatorMenu = (CoordinatorMenu) findViewById(R.id.menu);
        contentView = mCoordinatorMenu.findViewById(R.id.contentView);
        list.add(mContext.getResources().getString(R.string.device_list));
        list.add(mContext.getResources().getString(R.string.akey_config));
        list.add(mContext.getResources().getString(R.string.usinghelp));
        list.add(mContext.getResources().getString(R.string.sAboutUs));
        adapter = new FunctionSelectAdapter(list, mContext);
        m_lvSelect = (ListView) findViewById(android.R.id.list);
        m_lvSelect.setAdapter(adapter);
        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping the third row (position 2) calls switchActivity(3), which shows
                // HelperInfoActivity and highlights adapter row 2.
                switch (position)
                {
                    case 0:
                        switchActivity(1);
                        break;
                    case 1:
                        switchActivity(2);
                        break;
                    case 2:
                        switchActivity(3);
                        break;
                    case 3:
                        switchActivity(4);
                        break;
                    default:
                        break;
                }
                // openMenu toggles the menu, so after a selection this closes the menu if it is
                // open.
                openMenu();
            }
        });
        container = (LinearLayout) contentView.findViewById(R.id.container);
        Intent intent = new Intent(this,DeviceListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // switchActivity(1) looks this view up under DeviceListActivity.getActivityName(), so a
        // cache hit depends on that method returning this same key.
        Window window = mactivityManager.startActivity("DeviceListActivity",intent);
        View decorView = window.getDecorView();
        hashMap.put("DeviceListActivity",decorView);
        container.removeAllViews();
        container.addView(hashMap.get("DeviceListActivity"), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.requestFocusFromTouch();
    }
    private void bindBroadcast()
    {
        IntentFilter  filter = new IntentFilter();
        // onReceive compares against these same literals, so senders must broadcast exactly these
        // action strings.
        filter.addAction("SHOW_MENU_VIEW_TAG");
        filter.addAction("SHOW_MENU_VIEW_TAG_LIST");
        filter.addAction("LOG_OUT");
        filter.addAction("CHANGE_USER");
        registerReceiver(mReceiver,filter);
    }
    public void openMenu(){
        if (mCoordinatorMenu.isOpened()){
            mCoordinatorMenu.closeMenu();
        } else {
            mCoordinatorMenu.openMenu();
        }
    }
    /**
     * id is 1-based: 1 DeviceListActivity, 2 AKeyConfigActivity, 3 HelperInfoActivity, 4
     * SomThingInfoActivity; the highlighted adapter row is id-1, so id 4 marks row 3. Callers pass
     * only 1 to 4.
     */
    public void switchActivity(int id)
    {
        adapter.setBackground(id-1);
        String tabName = "";
        View contentView;
        Intent intent = new Intent();
        switch (id)
        {
            case 1:
                tabName = DeviceListActivity.getActivityName();
                intent.setClass(this,DeviceListActivity.class);
                break;
            case 2:
                tabName = AKeyConfigActivity.getActivityName();
                intent.setClass(this,AKeyConfigActivity.class);
                break;
            case 3:
                tabName = HelperInfoActivity.getActivityName();
                intent.setClass(this,HelperInfoActivity.class);
                break;
            case 4:
                tabName = SomThingInfoActivity.getActivityName();
                intent.setClass(this,SomThingInfoActivity.class);
                break;
            default:
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the first visit to a tab starts its activity; later visits skip startActivity, so
        // the child keeps its state across switches.
        contentView = hashMap.get(tabName);
        if (contentView == null)
        {
            Window window = mactivityManager.startActivity(tabName, intent);
            contentView = window.getDecorView();
        }
        // For a cached view, this stores the same value again.
        hashMap.put(tabName, contentView);
        // Only one child view is attached at a time; removeAllViews detaches the previous one but
        // leaves its activity running in the manager.
        container.removeAllViews();
        container.addView(hashMap.get(tabName), LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        if (id == 1)
        {
            // Called only for the device list, after its view is back in the container.
            DeviceListActivity.getDeviceListActivity().getFocusable();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        isAppOnForeground();
    }
    /**
     * Returns true only when a running process whose name equals this package has
     * IMPORTANCE_FOREGROUND; a null process list returns false.
     */
    @Override
    public boolean isAppOnForeground()
    {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Handles the actions registered in bindBroadcast. LOG_OUT and CHANGE_USER both stop the Xlink
     * agent and finish, and SHOW_MENU_VIEW_TAG_LIST is forwarded as a CHANGE_DEVICE_LIST
     * broadcast.
     */
    public class MainReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action  = intent.getAction();
            if (action.equals("SHOW_MENU_VIEW_TAG")){
            }else if (action.equals("SHOW_MENU_VIEW_TAG_LIST")){
                sendBroadcast(new Intent("CHANGE_DEVICE_LIST"));
            }else if (action.equals("LOG_OUT")){
                XlinkAgent.getInstance().stop();
                finish();
            }else if (action.equals("CHANGE_USER")){
                XlinkAgent.getInstance().stop();
                finish();
            }
        }
    }
    /**
     * BIND_AUTO_CREATE creates the service if needed; the login or registration happens later, in
     * onServiceConnected, not here.
     */
    public void startLogin(){
        Intent intent = new Intent(this,ControlService.class);
        bindService(intent,conn, Context.BIND_AUTO_CREATE);
    }
    private ServiceConnection conn = new ServiceConnection()
    {
        @SuppressLint({"HardwareIds", "MissingPermission"})
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder is cast to ControlService's own ServiceBinder, so this works only with a
            // service in the same process.
            controlService = ((ControlService.ServiceBinder)service).getService();
            Log.e("Service","服务绑定成功！");
            // An empty stored user or password means no account exists yet, so a new one is
            // derived from the device id and registered; otherwise the stored pair is used to log
            // in.
            if (MyApp.getApp().appUser.equals("") || (MyApp.getApp().appPwd.equals("")))
            {
                String IMEINumber = XlinkUtils.getNewIMEI(MainActivity.this);
                // Fall back to the current time when no device id is available
                if (IMEINumber.equalsIgnoreCase(""))
                {
                    IMEINumber = "" + System.currentTimeMillis();
                }
                // The user name takes characters 0 to 8 of the digest plus a fixed mail suffix,
                // and the password takes characters 9 to 17, so the digest must be at least 18
                // characters long; for a digest starting abcdefghijklmnopqr, the password is
                // jklmnopqr.
                String username = XlinkUtils.MD5(IMEINumber);
                MyApp.getApp().appUser = username.substring(0, 9) + "@qq.com";
                // The password is the next part of the digest, so the account name does not give it away.
                MyApp.getApp().appPwd = username.substring(9, 18);
                Intent intent = new Intent("REGISTER_USER");
                intent.putExtra("APP_USER", MyApp.getApp().appUser);
                intent.putExtra("APP_PWD", MyApp.getApp().appPwd);
                // The display name is the same generated user name.
                intent.putExtra("APP_NAME", MyApp.getApp().appUser);
                // A direct method call, not startService: the intent is handled on the caller's
                // thread, with flags and startId both 0.
                controlService.onStartCommand(intent, 0, 0);
            }else{
                Intent intent = new Intent("LOGIN_USER");
                intent.putExtra("APP_USER", MyApp.getApp().appUser);
                intent.putExtra("APP_PWD", MyApp.getApp().appPwd);
                Log.e("LoginActivity","直接登录！！！");
                controlService.onStartCommand(intent, 0, 0);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared, so the null check in onDestroy then skips unbindService.
            controlService = null;
        }

    };
    /**
     * Like the three methods below, this packs its arguments into an action intent and hands it
     * straight to controlService, so it needs a connected service.
     */
    public void initDevice(ArrayList<DeviceInfoCache> deviceList){
        Intent intent = new Intent("INIT_DEVICE");
        intent.putExtra("devices",deviceList);
        controlService.onStartCommand(intent,0,0);
    }
    public void connectDevice(DeviceInfoCache deviceInfoCache){
        Intent intent = new Intent("COMMAND_DEVICE");
        intent.putExtra("device",deviceInfoCache);
        controlService.onStartCommand(intent,0,0);
    }
    public void sendData(DeviceInfoCache deviceInfoCache,String str){
        Intent intent = new Intent("CONTROL_DEVICE");
        intent.putExtra("data",str);
        intent.putExtra("device",deviceInfoCache);
        controlService.onStartCommand(intent,0,0);
    }
    public void deleteDevice(DeviceInfoCache deviceInfoCache){
        Intent intent = new Intent("DELETE_BINDRELATION");
        intent.putExtra("device",deviceInfoCache);
        controlService.onStartCommand(intent,0,0);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // An open menu swallows Back: it closes the menu and skips super, so embedded screens
        // never see that press. Otherwise the exit dialog appears and takes the press too, so only
        // its confirm button finishes.
        if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN))
        {
            if (mCoordinatorMenu.isOpened())
            {
                mCoordinatorMenu.closeMenu();
                return false;
            }
            else
            {
                exitAlert();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    private void exitAlert()
    {
        ExitAlertDialog.Builder builder = new ExitAlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.exit_content));
        builder.setTitle(getResources().getString(R.string.system_hint));
        // Confirm also stops the Xlink agent before finishing, as the LOG_OUT broadcast does.
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                XlinkAgent.getInstance().stop();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ControlService.isCloseService = false;
        // Undoes the registration that bindBroadcast makes in every onCreate.
        unregisterReceiver(mReceiver);
        // controlService is non-null only after a connection, so this unbinds only when
        // startLogin's binding has connected.
        if(controlService!=null){
            unbindService(conn);
        }
        // Every child started through mactivityManager is keyed in hashMap, so iterating over its
        // keys destroys each one; passing true also finishes it.
        Set<String> tabs = hashMap.keySet();
        Iterator<String> iter = tabs.iterator();
        while(iter.hasNext()) {
            String key = iter.next();

            mactivityManager.destroyActivity(key,true);
        }
    }

    public void gotoCaptureActivity(){
        Intent intent = new Intent(mContext,CaptureActivity.class);
        startActivityForResult(intent,100);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the device list, whatever its request or result code.
        DeviceListActivity.getDeviceListActivity().onQRImageResult(data);
    }

    /**
     * 片段形式 (LeftMeunFragment) 用到的：设备列表片段和当前显示的片段
     */
    public static Fragment deviceListFragment;
    /**
     * Tracks the fragment shown by switchContent; this is separate from the child-activity views
     * in hashMap, though both use a view with id R.id.container.
     */
    private Fragment mContent;
    public Fragment getmContent()
    {
        return mContent;
    }
    // 切换片段：隐藏 from，显示 to (第一次显示时加入 container)
    public void switchContent(Fragment from, Fragment to)
    {
        // Switching to the fragment already shown does nothing; commit only schedules the
        // transaction, so the change applies after this method returns.
        if (mContent != to)
        {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (from != null)
            {
                transaction.hide(from);
            }
            if (!to.isAdded())
            {
                transaction.add(R.id.container, to);
            }
            else
            {
                transaction.show(to);
            }
            transaction.commit();
        }
    }
    // 用 fragment 替换 container 里的内容
    public void switchContent(Fragment fragment)
    {
        // replace removes every fragment currently in the container, so a fragment later passed to
        // the two-argument switchContent is added again.
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
