/*
 * Binds each attendance period to a row that shows its time span, its sign-in and sign-out times,
 * and two buttons. A click does not sign anything itself. It sends message what 1 to the handler
 * the screen passed in, with arg1 set to 1 for sign in or 2 for sign out, and the SignItem in the
 * data Bundle under "signItem".
 */
package com.elvevio.jybusinessbox.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvevio.jybusinessbox.R;

import java.util.List;

/** 考勤时段列表,每行有签到、签退按钮 */
public class SignItemAdapter extends ArrayAdapter<SignItem> {
	private final int layout;
	private final Handler handler;

	public SignItemAdapter(Context context, int layout, List<SignItem> list, Handler handler) {
		super(context, layout, list);
		this.layout = layout;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every text and both listeners are set again below. Otherwise a
		// reused row would keep the previous item's text and send that item on click.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		final SignItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.sign_item_period)).setText(item.getStartTime() + " - " + item.getEndTime());
		((TextView) convertView.findViewById(R.id.sign_item_signin_time)).setText("签到时间：" + (item.getSignInTime() == null ? "未签到" : item.getSignInTime()));
		((TextView) convertView.findViewById(R.id.sign_item_signout_time)).setText("签退时间：" + (item.getSignOutTime() == null ? "未签退" : item.getSignOutTime()));
		convertView.findViewById(R.id.sign_item_signin_btn).setOnClickListener(new SignClick(item, 1));
		convertView.findViewById(R.id.sign_item_signout_btn).setOnClickListener(new SignClick(item, 2));
		return convertView;
	}

	/** 通知界面签到(1)或签退(2) */
	private class SignClick implements View.OnClickListener {
		private final SignItem item;
		private final int type;

		SignClick(SignItem item, int type) {
			this.item = item;
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			// what is always 1; the screen tells sign in from sign out by arg1.
			Message msg = handler.obtainMessage(1);
			msg.arg1 = type;
			Bundle data = new Bundle();
			data.putSerializable("signItem", item);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
}
