/*
 * An Application subclass that, on startup, registers a receiver for three login broadcasts and
 * loads the saved user and password from private preferences. The receiver runs the login outcome.
 * On success it marks the app online and saves the credentials. On an error it retries through
 * MainActivity's controlService, and once retries are spent it broadcasts USER_NOT_LINE. That
 * broadcast opens a blocking dialog whose confirm button sends CHANGE_USER. The class also has
 * helpers for error tips, Uri-to-Bitmap decoding and a Wi-Fi check.
 */
package example;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.SharedPreferencesUtil;
import com.callatix.smasterFitment.utl.XlinkUtils;

import java.io.IOException;
import java.io.InputStream;

public class MyApp extends Application {

	private static final String TAG = MyApp.class.getSimpleName();
	/**
	 * Set in onCreate, so getApp returns null until the framework has created the application.
	 */
	private static MyApp application;
	
	private boolean APP_IS_LINE = false;
	
	public  boolean auth;
	public boolean isAPP_IS_LINE() {
		return APP_IS_LINE;
	}

	public void setAPP_IS_LINE(boolean aPP_IS_LINE) {
		APP_IS_LINE = aPP_IS_LINE;
	}

	public String appUser = "";
	public String appPwd = "";
	public static SharedPreferences sharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;

		new DeviceInfoDao(this).closeDb();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onLogin");
		intentFilter.addAction("LOGIN_ERROR");
		intentFilter.addAction("USER_NOT_LINE");
		// From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
		// other apps don't reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver,intentFilter);
		}
		
		// This must be assigned before the queries below and before any broadcast arrives, because
		// the receiver writes through this static field.
		sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
		
		appUser = SharedPreferencesUtil.queryValue(sharedPreferences, "APP_USER", "");
		appPwd = SharedPreferencesUtil.queryValue(sharedPreferences, "APP_PWD", "");
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("onLogin")) {
				int status = intent.getIntExtra("status", -1);
				// A missing status extra reads as -1, so only an explicit 0 counts as success; the
				// credentials saved are whatever appUser and appPwd hold at that moment.
				if(status == 0) {
					Log.e("登录成功！", "登录成功！");

					APP_IS_LINE = true;
					SharedPreferencesUtil.keepShared(sharedPreferences, "APP_USER", appUser);
					SharedPreferencesUtil.keepShared(sharedPreferences, "APP_PWD", appPwd);
				}
			} else if(action.equals("USER_NOT_LINE")){
				ActivityManager manager=(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
				ActivityManager.RunningTaskInfo runningTaskInfo=manager.getRunningTasks(1).get(0); 
				
				// The dialog is attached to the activity tracked by TestActivityManager, and
				// because it can't be cancelled the user must press confirm, which sends
				// CHANGE_USER.
				Activity activity = TestActivityManager.getInstance().getCurrentActivity();
				AlertDialog.Builder ibuilder = new AlertDialog.Builder(activity);
				ibuilder.setCancelable(false);
				ibuilder.setMessage(getResources().getString(R.string.wan_control_repairing));
				ibuilder.setTitle(getResources().getString(R.string.system_hint));
				ibuilder.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendBroadcast(new Intent("CHANGE_USER"));
							}
						});
				ibuilder.show();
			} else if(action.equals("LOGIN_ERROR")) {
				int errorCode = intent.getIntExtra("ERROR_CODE",-1);
				// Codes 4001007 and 4001008 never retry, while a missing code (-1) does.
				// loginCount starts at 1, so the first error raises it to 2 and resends the login,
				// and the next error fails the < 2 test and broadcasts USER_NOT_LINE.
				if(errorCode !=4001007 && errorCode != 4001008 && loginCount < 2) {
					loginCount++;
					Log.e("LoginActivity","第" + loginCount + "次登录！！！");
					Intent intent1 = new Intent("LOGIN_USER");
					intent1.putExtra("APP_USER",appUser);
					intent1.putExtra("APP_PWD", appPwd);
					// The login intent is handed straight to the service's onStartCommand through
					// MainActivity's static accessor, not through startService.
					MainActivity.getMainActivity().controlService.onStartCommand(intent1, 0, 0);
				} else {
					sendBroadcast(new Intent("USER_NOT_LINE"));
				}
			}
		}
	};
	/**
	 * Counts login attempts, starting at 1; the receiver increments it only on a retry.
	 */
	private int loginCount = 1;
	
	
	public static MyApp getApp() {
		return application;
	}

	public void ShowErrorReason(int errorCode) {
		String error = "";
		// Only 1001001 has a message; every other code shows an empty tip.
		switch (errorCode) {
		case 1001001:
			error = "网络错误！";
			break;
		}
		XlinkUtils.shortTips(error);

	}

	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// Try-with-resources closes the stream; an IOException yields null, and decodeStream also
		// returns null for data it cannot decode.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	/**
	 * 网络是否为Wifi
	 * @param context	上下文
	 * @return boolean
	 */
	public static boolean isWifi(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);

	    // With no active network this is null, so the method reports false.
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    if (info == null)
	    {
	        return false;
	    }

	    return (info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
