/*
 * Adapter for a grid of TextView cards. Each position shows a label from a SparseArray and a
 * background drawable from a parallel SparseIntArray. Cells are inflated from the layout id given
 * to the constructor and are reused through a tag holder.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;

public class MyGridViewCard extends BaseAdapter
{

	private SparseArray<String> data;
	private LayoutInflater inflater;
	private SparseIntArray colorArray;
	private int layoutId;
	private Context context;

	/**
	 * Holder stored as the view's tag, so recycled cells skip the findViewById lookup.
	 */
	static class Item
	{
		public TextView button;
	}

	public MyGridViewCard(Context context, SparseArray<String> data,
						  SparseIntArray colorArray, int layoutId)
	{
		super();
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.colorArray = colorArray;
		this.layoutId = layoutId;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// The count comes from data alone, and getView looks positions up as keys, so both arrays
		// need keys 0 to size-1. A missing key gives null text from data and 0 from colorArray.
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Item items;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			items = new Item();
			items.button = (TextView) convertView.findViewById(R.id.cardBtn);
			convertView.setTag(items);
		}else
		{
			items = (Item) convertView.getTag();
		}
		items.button.setText(data.get(position));
		// The card_type background gets black text and any other value gets green. A key missing
		// from colorArray reads as 0, which lands in the green branch.
		if (colorArray.get(position) == R.drawable.card_type)
		{
			items.button.setTextColor(context.getResources().getColor(R.color.black));
			items.button.setBackgroundResource(colorArray.get(position));
		}else
		{
			items.button.setTextColor(context.getResources().getColor(R.color.green));
			items.button.setBackgroundResource(colorArray.get(position));
		}
		return convertView;
	}

}
