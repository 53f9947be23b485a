/*
 * Binds a list of TimerInfoCache entries to list rows. Each row shows a two-digit "#" label, a
 * start~end time range, and white, blue and night-blue light values. The row whose id equals
 * nowHour gets a visible working marker. Tapping the row header flips the entry's showControl flag
 * and redraws, which shows or hides its control panel. Tapping a light value hands that value, the
 * entry id and a channel number to the hosting AutoActivity. updateList swaps the data and the
 * hour together, then redraws.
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
import com.callatix.smasterFitment.activity.AutoActivity;
import com.callatix.smasterFitment.data.TimerInfoCache;

import java.util.List;

public class AutoTimerAdapter extends BaseAdapter {
	List<TimerInfoCache> list;
	/**
	 * Overwritten on every getView call, so it only holds the most recently bound entry; the click
	 * listeners read list.get(position) instead.
	 */
	TimerInfoCache timer;
	ViewHolder holder;
	Context con;
	/**
	 * Compared against each entry's id to choose which row shows the working marker.
	 */
	int nowHour = -1;
	public AutoTimerAdapter(List<TimerInfoCache> list, Context con,int nowHour) {
		this.list = list;
		this.con = con;
		this.nowHour = nowHour;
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

	public void updateList(List<TimerInfoCache> list,int nowHour) {
		this.list = list ;
		this.nowHour = nowHour ;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups run
		// once per inflated row.
		if (null == convertView) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_auto_time_adapter, null);
			holder = new ViewHolder();
			holder.rlShow = (RelativeLayout) convertView.findViewById(R.id.rlShow);
			holder.rlControl = (RelativeLayout) convertView.findViewById(R.id.rlControl);
			holder.imgWorking = (ImageView) convertView.findViewById(R.id.imgWorking);
			holder.imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvLight = (TextView) convertView.findViewById(R.id.tvLight);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvWhite = (TextView) convertView.findViewById(R.id.tvWhite);
			holder.tvBlue = (TextView) convertView.findViewById(R.id.tvBlue);
			holder.tvNightBlue = (TextView) convertView.findViewById(R.id.tvNightBlue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		timer = list.get(position);

		if(list.get(position).getId() == nowHour){
			holder.imgWorking.setVisibility(View.VISIBLE);
		}else{
			holder.imgWorking.setVisibility(View.GONE);
		}
		holder.imgLeft.setImageResource(R.drawable.img_auto_timer);
		// Pads a one-character id with a leading zero: id 5 gives "#05" and id 12 gives "#12",
		// while -1 already has two characters and stays "#-1".
		String str = ("" + timer.getId()).length() > 1 ? "#"+timer.getId() : "#0"+timer.getId() ;
		holder.tvName.setText(str);

		// The same padding applies to each time part, so 7, 5, 18 and 30 become "07:05~18:30".
		String startHour = ("" + timer.getStartHour()).length() > 1 ? "" + timer.getStartHour() : "0" + timer.getStartHour();
		String startMin = ("" + timer.getStartMin()).length() > 1 ? "" + timer.getStartMin() : "0" + timer.getStartMin();
		String endHour = ("" + timer.getEndHour()).length() > 1 ? "" + timer.getEndHour() : "0" + timer.getEndHour();
		String endMin = ("" + timer.getEndMin()).length() > 1 ? "" + timer.getEndMin() : "0" + timer.getEndMin();


		holder.tvTime.setText(startHour + ":" + startMin + "~" + endHour + ":" + endMin);

		// The three labelled values are separated by pairs of carriage returns.
		holder.tvLight.setText(con.getResources().getString(R.string.white) + timer.getWhiteLight() + "\r" + "\r"
				+ con.getResources().getString(R.string.blue) + timer.getBlueLight() + "\r" + "\r"
				+ con.getResources().getString(R.string.night_blue) + timer.getNightBlueLight());

		holder.tvBlue.setText("" +timer.getBlueLight());
		holder.tvWhite.setText(""+timer.getWhiteLight());
		holder.tvNightBlue.setText(""+timer.getNightBlueLight());

		// showControl is stored on the entry itself, so the expanded state follows the data
		// through view recycling and updateList.
		if (list.get(position).isShowControl()){
			holder.rlControl.setVisibility(View.VISIBLE);
		}else{
			holder.rlControl.setVisibility(View.GONE);
		}

		// The listener looks up list.get(position) at click time, so it acts on whatever list is
		// current when tapped, not the one bound when the row was drawn.
		holder.rlShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (list.get(position).isShowControl()){
					list.get(position).setShowControl(false);
				}else {
					list.get(position).setShowControl(true);
				}
				notifyDataSetChanged();
			}
		});

		// The context must be an AutoActivity or this cast throws ClassCastException; channels are
		// 1 for white, 2 for blue and 3 for night blue, and the value is passed as a string.
		holder.tvWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoActivity) con).setLightValue(list.get(position).getWhiteLight()+"", list.get(position).getId(), 1);
			}
		});

		holder.tvBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoActivity) con).setLightValue(list.get(position).getBlueLight()+"", list.get(position).getId(), 2);
			}
		});

		holder.tvNightBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoActivity) con).setLightValue(list.get(position).getNightBlueLight()+"", list.get(position).getId(), 3);
			}
		});

		return convertView;
	}


	private class ViewHolder {
		private RelativeLayout rlShow;
		private RelativeLayout rlControl;
		private ImageView imgWorking;
		private ImageView imgLeft;
		private TextView tvName ;
		private TextView tvLight ;
		private TextView tvTime ;
		private TextView tvWhite ;
		private TextView tvBlue ;
		private TextView tvNightBlue;
	}
}
