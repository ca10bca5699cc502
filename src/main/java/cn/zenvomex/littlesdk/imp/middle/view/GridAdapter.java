/*
 * Backs a grid of images: each cell inflates the given layout and shows the drawable resource id
 * stored in the SparseIntArray for that position. Rows are recycled through the Item holder kept
 * in the view tag.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zenvomex.littlesdk.R;

public class GridAdapter extends  BaseAdapter {
	private LayoutInflater inflater;    
	private SparseIntArray data;
	private Context context;
	private int layout_id;

	public GridAdapter(Context context, SparseIntArray data, int layout_id) {
		super();
		this.context=context;
		this.data = data;
		this.layout_id=layout_id;
		this.inflater = LayoutInflater.from(context);
	}

	static class Item {
		public ImageView image;
	}
	
    public int getCount() {
        return data.size();
    }
    
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {   
        Item items = null;    
        // A recycled view already holds its Item in the tag, so findViewById only runs when a new
        // view is inflated.
        if (convertView == null) {    
        	convertView = inflater.inflate(layout_id, null);   
            items = new Item();    
            items.image = (ImageView) convertView.findViewById(R.id.grid_image);    
            convertView.setTag(items);    
        }
        else {    
            items = (Item) convertView.getTag();    
        }    
        // position is used as a key, not an index, so the array's keys must be 0 to size()-1. A
        // missing key returns 0, which is not a valid drawable id.
        items.image.setImageDrawable(context.getResources().getDrawable( data.get(position)));
        return convertView;  
    }
}
