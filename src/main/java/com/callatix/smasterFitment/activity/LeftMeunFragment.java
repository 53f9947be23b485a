/*
 * Builds the side menu: a list of four entries whose click position picks the fragment to show,
 * which the hosting MainActivity then swaps in for the current content. It also loads a header
 * bitmap, from imgUri when set or else from the ic_launcher drawable.
 */
package com.callatix.smasterFitment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.adapter.FunctionSelectAdapter;
import com.callatix.smasterFitment.base.BaseFragment;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;

import example.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单
 */
public class LeftMeunFragment extends BaseFragment {
	private View m_vLeft;
	private Context mContext;
	private Bitmap imageBitmap; 
    private List<String> list = new ArrayList<String>();
    private FunctionSelectAdapter adapter;
	private ListView m_lvSelect;
	public static SharedPreferences sharedPreferences;
	private String imgUri = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity activity =(MainActivity)getActivity(); 
		m_vLeft = inflater.inflate(R.layout.left_menu, null);
		mContext = m_vLeft.getContext();
		initUi();
 
		// A stored image Uri is decoded through MyApp; with none, the launcher drawable is used.
		if(!imgUri.equals("")){
			Uri tempPath = Uri.parse(imgUri);
			imageBitmap = MyApp.getApp().decodeUriAsBitmap(tempPath);
		}else {
			imageBitmap = getBitmap("ic_launcher");
		}
		m_vLeft.findViewById(R.id.rlUserInfo).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

             }
         });
		return m_vLeft;
	}
	
	private Bitmap getBitmap(String name) {
		// Looks the drawable up by name in the app's own package at run time rather than through a
		// fixed R id.
		int resID = mContext.getResources().getIdentifier(name, "drawable", mContext.getApplicationInfo().packageName);
		return BitmapFactory.decodeResource(getResources(), resID);
	}

	private void initUi(){
		// Item order must match the positions in the onItemClick switch (0 device list, 1 one-key
		// config, 2 help, 3 about). A recreated view fills the list anew.
		list.clear();
		list.add(mContext.getResources().getString(R.string.device_list));
		list.add(mContext.getResources().getString(R.string.akey_config));
		list.add(mContext.getResources().getString(R.string.usinghelp));// 帮助信息
		list.add(mContext.getResources().getString(R.string.sAboutUs));//APP介绍

		adapter = new FunctionSelectAdapter(list,getActivity());
		m_lvSelect = (ListView) m_vLeft.findViewById(android.R.id.list);
		m_lvSelect.setAdapter(adapter);
		m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MainActivity fca = (MainActivity) getActivity();
				Fragment old = fca.getmContent();				
				Fragment newContent = null;

				switch (position) {
				case 0:
					// 设备列表
					newContent = MainActivity.deviceListFragment;
					break;
				case 1:
					// 一键配置
					newContent =new AKeyConfigFragment();
					break;
				case 2:
					newContent = new HelperInfoFragment();// 帮助信息
					break;
				case 3:
					newContent = new SomeThingInfoFragment();// APP介绍
					break;
				}

				// A position outside 0 to 3 leaves newContent null, so neither the adapter nor the
				// content is changed.
				if(null != newContent)
				{
					adapter.setBackground(position);
					switchFragment(old,newContent);
				}
			}
		});
	}

    private void switchFragment(Fragment from,Fragment to) {
		// The single bar evaluates both sides, but instanceof on null is false, so a detached
		// fragment still returns here and the cast below only runs on a MainActivity.
		if (getActivity() == null| !(getActivity() instanceof MainActivity)) {
			return;
		}
		MainActivity fca = (MainActivity) getActivity();
		fca.switchContent(from,to);
	}//切换片段

	/**
	 * Variant that hands MainActivity only the new fragment, with the same guard.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null| !(getActivity() instanceof MainActivity)) {
			return;
		}
		MainActivity fca = (MainActivity) getActivity();
		fca.switchContent(fragment);
	}

	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
	}

	public void onDestroyView() {

		super.onDestroyView();
	}
}
