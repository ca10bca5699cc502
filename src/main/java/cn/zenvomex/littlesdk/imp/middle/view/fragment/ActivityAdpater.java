/*
 * List adapter that renders each NewAndInfo as a row with title, content and creation date, using
 * the given row layout and a holder stored in each view's tag so the TextViews are looked up only
 * once per view.
 */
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
		public TextView title;
		public TextView content;
		public TextView time;
	}
	private int layoutId;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so rows the owner later adds to this same list appear after
	 * notifyDataSetChanged.
	 */
	private List<NewAndInfo> data;
	// 构造方法

	public ActivityAdpater(final Context context, final int layoutId,
			final List<NewAndInfo> data) {
		this.layoutId = layoutId;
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
		// Returns the position itself; ActivityFragment uses this value as the index into its news
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem listitem = null;
		// A fresh view gets its three TextViews looked up and stored in its tag; a recycled view
		// reuses the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			listitem = new ListItem();
			listitem.title = (TextView) convertView
					.findViewById(R.id.icon_s_list_name);
			listitem.content = (TextView) convertView
					.findViewById(R.id.icon_s_list_sub);
			listitem.time = (TextView) convertView
					.findViewById(R.id.icon_s_list_time);
			convertView.setTag(listitem);
		} else {
			listitem = (ListItem) convertView.getTag();
		}
		
		NewAndInfo gInfo = data.get(position);
		
		listitem.title.setText(gInfo.getTitle());
		listitem.content.setText(gInfo.getContent());
		listitem.time.setText(gInfo.getCreateDate());
		return convertView;
	}
	
}
