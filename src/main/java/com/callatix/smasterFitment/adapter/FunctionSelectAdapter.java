/*
 * Feeds a menu of string labels into list rows and highlights one of them. The field present marks
 * the selected index. Positions 0 to 3 each pick a highlighted or plain icon and text colour by
 * comparing their own index with it. setBackground moves the selection and redraws the visible
 * rows.
 */
package com.callatix.smasterFitment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;

import java.util.List;

public class FunctionSelectAdapter extends BaseAdapter {

	private List<String> list;
	private Context con;
	ViewHolder holder;
	/**
	 * Index of the highlighted row; it starts at 0, so the first item is selected until
	 * setBackground is called.
	 */
	private int present = 0; 

	public FunctionSelectAdapter(List<String> list, Context con) {
		this.list = list;
		this.con = con;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	/**
	 * Takes any int without a range check; a value outside 0 to 3 leaves every row in its plain
	 * style.
	 */
	public void setBackground(int present) {

		this.present = present;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {

		if (null == convertView) {
			convertView = LayoutInflater.from(con).inflate(R.layout.function_select_item, null);
			holder = new ViewHolder();
			holder.m_imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
			holder.m_tvName = (TextView) convertView.findViewById(R.id.tvItem);
			holder.m_llContext = (RelativeLayout) convertView.findViewById(R.id.llContext);
			holder.m_tvVersion = (TextView) convertView.findViewById(R.id.tvVersion);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.m_tvName.setText(list.get(i));
		// The version text is hidden on every row.
		holder.m_tvVersion.setVisibility(View.GONE);

		// Matching is by position, not by label text, so reordering the list changes which icon
		// each label gets; positions past 3 only get their text set.
		switch (i) {
		// 设备管理
		case 0:
			// A recycled view may still carry another row's icon and colour, so both branches set
			// both values to overwrite them.
			if (present == 0) {
				holder.m_imgLeft.setImageResource(R.drawable.device_list_ok);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.select_function_text));
			} else {
				holder.m_imgLeft.setImageResource(R.drawable.device_list);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.black));
			}
			break;
		// 一键换水
		case 1:
			if (present == 1) {
				holder.m_imgLeft.setImageResource(R.drawable.one_key_ok);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.select_function_text));
			} else {
				holder.m_imgLeft.setImageResource(R.drawable.one_key);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.black));
			}
			break;
		// 缸况助手
		case 2:
			if (present == 2) {
				holder.m_imgLeft.setImageResource(R.drawable.helper_ok);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.select_function_text));
			} else {
				holder.m_imgLeft.setImageResource(R.drawable.helper);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.black));
			}
			break;
		// 我们theWE
		case 3:
			if (present == 3) {
				holder.m_imgLeft.setImageResource(R.drawable.we_ok);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.select_function_text));
			} else {
				holder.m_imgLeft.setImageResource(R.drawable.we);
				holder.m_tvName.setTextColor(con.getResources().getColor(R.color.black));
			}
			break;

		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView m_imgLeft;
		private TextView m_tvName;
		private RelativeLayout m_llContext;
		private TextView m_tvVersion;
	}

}
