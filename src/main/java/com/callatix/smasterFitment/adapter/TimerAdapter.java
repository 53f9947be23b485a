/*
 * Binds TimerInfoCache entries to timer rows on a screen hosted by TimerActivity. An entry with id
 * -1 is drawn as an "add timer" row that opens AddTimerActivity. Every other entry shows a name, a
 * start time, its light values and an on/off icon chosen from its flag. Tapping the header toggles
 * the entry's showControl flag to expand or collapse its controls. The icon, the time fields and
 * the light values call back into TimerActivity with the entry so it can change it. updateList
 * replaces the data and redraws.
 */
package com.callatix.smasterFitment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.activity.AddTimerActivity;
import com.callatix.smasterFitment.activity.TimerActivity;
import com.callatix.smasterFitment.data.TimerInfoCache;

import java.util.List;

public class TimerAdapter extends BaseAdapter {
	List<TimerInfoCache> list;
	/**
	 * Reassigned on each getView call, so it refers only to the latest bound entry; the listeners
	 * use list.get(position) instead.
	 */
	TimerInfoCache timer;
	ViewHolder holder;
	Context con;

	public TimerAdapter(List<TimerInfoCache> list, Context con) {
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

	public void updateList(List<TimerInfoCache> list) {
		this.list = list ;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_timer_adapter, null);
			holder = new ViewHolder();
			holder.llAddTimer = (LinearLayout) convertView.findViewById(R.id.llAddTimer);
			holder.rlShow = (RelativeLayout) convertView.findViewById(R.id.rlShow);
			holder.rlControl = (RelativeLayout) convertView.findViewById(R.id.rlControl);
			holder.imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
			holder.llStartTime = (LinearLayout) convertView.findViewById(R.id.llStartTime);
			holder.llEndTime = (LinearLayout) convertView.findViewById(R.id.llEndTime);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvLight = (TextView) convertView.findViewById(R.id.tvLight);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			holder.tvWhite = (TextView) convertView.findViewById(R.id.tvWhite);
			holder.tvBlue = (TextView) convertView.findViewById(R.id.tvBlue);
			holder.tvNight = (TextView) convertView.findViewById(R.id.tvNightBlue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		timer = list.get(position);

		// Id -1 marks the add row, which hides both the header and the control panel.
		if (timer.getId() == -1) {
			holder.llAddTimer.setVisibility(View.VISIBLE);
			holder.rlShow.setVisibility(View.GONE);
			holder.rlControl.setVisibility(View.GONE);
		} else {
			holder.llAddTimer.setVisibility(View.GONE);
			holder.rlShow.setVisibility(View.VISIBLE);

			// Ids are shown one-based: id 0 is labelled with the timer string followed by 1.
			String str = con.getResources().getString(R.string.timer) + (list.get(position).getId() + 1);
			holder.tvName.setText(str);

			// One-character values get a leading zero, so 9 becomes "09" and 45 stays "45".
			String startHour = ("" + timer.getStartHour()).length() > 1 ? "" + timer.getStartHour() : "0" + timer.getStartHour();
			String startMin = ("" + timer.getStartMin()).length() > 1 ? "" + timer.getStartMin() : "0" + timer.getStartMin();

			// The flag must be non-null or equals throws. "00" also blanks the time to "--:--",
			// while "01" and "02" only choose the icon, and any other flag sets no image.
			if (list.get(position).getFlag().equals("00")) {
				startHour = "--";
				startMin = "--";
				holder.imgLeft.setImageResource(R.drawable.slip_off);
			} else if (list.get(position).getFlag().equals("01")) {
				holder.imgLeft.setImageResource(R.drawable.slip_on);
			} else if (list.get(position).getFlag().equals("02")) {
				holder.imgLeft.setImageResource(R.drawable.slip_off);
			}

			// An unset value of -1 has two characters, so it skips padding and is caught here:
			// start hour -1 with minute 30 shows "--:30".
			if (startHour.equals("-1")) {
				startHour = "--";
			}
			if (startMin.equals("-1")) {
				startMin = "--";
			}
			holder.tvTime.setText(startHour + ":" + startMin);
			// The labelled light values are separated by pairs of carriage returns.
			holder.tvLight.setText(con.getResources().getString(R.string.white) + timer.getWhiteLight() + "\r" + "\r"
					+ con.getResources().getString(R.string.blue) + timer.getBlueLight() + "\r" + "\r"
					+ con.getResources().getString(R.string.night_blue) + timer.getNightBlueLight());

			// The start time appears both in the header and in the control panel's start field.
			holder.tvStartTime.setText(startHour + ":" + startMin);
			holder.tvBlue.setText("" +timer.getBlueLight());
			holder.tvWhite.setText(""+timer.getWhiteLight());
			holder.tvNight.setText(""+timer.getNightBlueLight());

			if (list.get(position).isShowControl()){
				holder.rlControl.setVisibility(View.VISIBLE);
			}else{
				holder.rlControl.setVisibility(View.GONE);
			}

			// showControl is stored on the entry, so the expanded state follows the data rather
			// than the recycled view.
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

			// The context must be a TimerActivity, otherwise this cast and the ones below throw
			// ClassCastException.
			holder.imgLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TimerActivity) con).setTimerOpenClose(list.get(position));
				}
			});

			// The second argument tells showPopTime which time is edited: 1 for the start, 2 for
			// the end.
			holder.llStartTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TimerActivity) con).showPopTime(list.get(position), 1);
				}
			});

			holder.llEndTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TimerActivity) con).showPopTime(list.get(position), 2);
				}
			});
		}


		// Set on every row, but it can only be tapped where llAddTimer is visible, which is the id
		// -1 row.
		holder.llAddTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				con.startActivity(new Intent(con, AddTimerActivity.class));
			}
		});

		// The whole entry is passed together with a channel number: 1 for white, 2 for blue and 3
		// for night blue.
		holder.tvWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TimerActivity) con).setLightValue(list.get(position), 1);
			}
		});

		holder.tvBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TimerActivity) con).setLightValue(list.get(position), 2);
			}
		});

		holder.tvNight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TimerActivity) con).setLightValue(list.get(position), 3);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout rlShow;
		private RelativeLayout rlControl;
		private LinearLayout llAddTimer;
		private LinearLayout llStartTime;
		private LinearLayout llEndTime;
		private TextView tvName ;
		private TextView tvStartTime ;
		private TextView tvEndTime ;
		private ImageView imgLeft;
		private TextView tvLight ;
		private TextView tvTime ;
		private TextView tvWhite ;
		private TextView tvBlue ;
		private TextView tvNight ;
	}
}
