/*
 * Shows the conversation list, one row per Message with the friend's avatar, name, company and
 * department, a preview of the latest message and its time. getView reuses rows through a
 * ViewHolder tag and sets every field on each call, so recycled rows do not keep a previous
 * message's values.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Message;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.utils.Utils;

import java.util.List;

public class MessageListAdapter extends CEBaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private IAdapterClick iAdapterClick;
	private long user_id;

	public void onIAdapterClick(IAdapterClick iAdapterClick) {
		this.iAdapterClick = iAdapterClick;
	}

	public MessageListAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public List<?> getData() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_message_list_item,
					null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.persion_name = (TextView) convertView
					.findViewById(R.id.persion_name);
			holder.department = (TextView) convertView
					.findViewById(R.id.department);
			holder.recently_message = (TextView) convertView
					.findViewById(R.id.recently_message);
			holder.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = (Message) listDatas.get(position);
		// Every message needs a non-null friend; the avatar, name and department lines all read
		// from it.
		User friend = message.getFriend();
		if (!TextUtils.isEmpty(friend.getAvatar())) {
			Glide.with(context).load(friend.getAvatar())
					.into(holder.avatar);
		} else {
			// Glide here has no placeholder, so the default is set only when there is no avatar
			// URL, once a load still pending for the recycled row is cancelled.
			Glide.clear(holder.avatar);
			holder.avatar.setImageResource(R.mipmap.empty_people_img);
		}
		holder.persion_name.setText(friend.getName());
		// With a company the line reads company name, slash, department, e.g. "Acme/Sales";
		// without one it shows the department alone.
		if (friend.getCompany() != null) {
			holder.department.setText(friend.getCompany().getName() + "/"
					+ friend.getDepartment());
		} else {
			holder.department.setText(friend.getDepartment());
		}
		// Only "text" messages show their content; "image" gets a fixed image label, and any other
		// type gets the trade request label.
		if (message.getType().equals("text")) {
			holder.recently_message.setText(message.getContent());
		} else if (message.getType().equals("image")) {

			holder.recently_message.setText("图片信息");
		}else{
			holder.recently_message.setText("交易请求");
		}
		// The creation time is formatted by Utils.getHandleTime, the same helper the company feed
		// uses.
		holder.message_time.setText(Utils.getHandleTime(message.getCreated_at()));
		return convertView;
	}

	/**
	 * Caches the five child views of one message row.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView persion_name;
		TextView department;
		TextView recently_message;
		TextView message_time;
	}

}
