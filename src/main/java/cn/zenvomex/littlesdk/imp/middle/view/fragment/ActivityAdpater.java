package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.imp.middle.data.NewAndInfo;

import java.util.List;

public class ActivityAdpater extends BaseAdapter {

	static class ListItem {
		public TextView game;
		public TextView game_subtitle;
		public TextView time;
	}
	private int view;
	private LayoutInflater inflater;
	private List<NewAndInfo> data;
	// 构造方法

	public ActivityAdpater(final Context context, final int view,
			final List<NewAndInfo> data) {
		this.view = view;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem listitem = null;
		if (convertView == null) {
			convertView = inflater.inflate(view, null);
			listitem = new ListItem();
			listitem.game = (TextView) convertView
					.findViewById(R.id.icon_s_list_name);
			listitem.game_subtitle = (TextView) convertView
					.findViewById(R.id.icon_s_list_sub);
			listitem.time = (TextView) convertView
					.findViewById(R.id.icon_s_list_time);
			convertView.setTag(listitem);
		} else {
			listitem = (ListItem) convertView.getTag();
		}
		
		NewAndInfo gInfo = data.get(position);
		
		listitem.game.setText(gInfo.getTitle());
		listitem.game_subtitle.setText(gInfo.getContent());
		listitem.time.setText(gInfo.getCreateDate());
		return convertView;
	}
	
}
