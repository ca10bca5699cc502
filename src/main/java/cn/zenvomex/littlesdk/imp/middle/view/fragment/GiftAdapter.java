/*
 * List adapter for gifts. Each row shows the game name, gift name and content, loads the gift icon
 * through a BitmapManager, and reports taps on the row's button to a GiftListener along with that
 * gift's id. Rows reuse their views through a holder kept in each view's tag.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.imp.middle.data.Gift;
import cn.zenvomex.littlesdk.imp.middle.manager.BitmapManager;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

	// 声明变量
	private LayoutInflater inflater;
	/**
	 * Built once per adapter around the bundled default icon bitmap; every row's image is loaded
	 * through it.
	 */
	private BitmapManager bManager;
	/**
	 * Receives each button tap with the gift id; the adapter itself takes no other action on the
	 * tap.
	 */
	private GiftListener listener;
	static class ListItem {
		public ImageView imageView;
		public  TextView game_name;
		public  TextView gift_name;
		public  TextView gift_content;
		public Button gift_downButton;
	}

	private int layoutId;
	private List<Gift> data;

	// 构造方法
	public GiftAdapter(final Context context, final int layoutId,
			final List<Gift> data,GiftListener listener) {
		this.layoutId = layoutId;
		this.data=data;
		this.listener=listener;
		this.inflater = LayoutInflater.from(context);
		this.bManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_default));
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem listitem = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			listitem = new ListItem();
			listitem.imageView = (ImageView) convertView
					.findViewById(R.id.icon_gift_list_image);
			listitem.game_name= (TextView) convertView
					.findViewById(R.id.icon_gift_list_name);
			listitem.gift_name = (TextView) convertView
					.findViewById(R.id.icon_gift_list_se_text);
			listitem.gift_content = (TextView) convertView
					.findViewById(R.id.icon_gift_list_th_text);
			listitem.gift_downButton = (Button) convertView
					.findViewById(R.id.icon_gift_list_button);
			convertView.setTag(listitem);
		} else {
			listitem = (ListItem) convertView.getTag();
		}

		Gift gift=data.get(position);
		
		listitem.game_name.setText(gift.getGameName());
		listitem.gift_name.setText(gift.getGiftName());
		listitem.gift_content.setText(gift.getContent());
		bManager.loadBitmap(gift.getIcon(), listitem.imageView);
		// Tags the image view with the gift it now shows, replacing any gift from an earlier row
		// this recycled view displayed.
		listitem.imageView.setTag(gift);
		
		// The id is read back from the tag at click time rather than captured, and each bind
		// replaces the old listener, so a recycled button reports the gift of the row it currently
		// shows.
		listitem.gift_downButton.setTag(gift.getGiftId());
		listitem.gift_downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String giftId=(String) v.getTag();
				listener.onClick(v,giftId);
			}
		});
		return convertView;
	}
	
	
	/**
	 * Implemented by the adapter's owner to act on a gift's button; giftId is the value of
	 * getGiftId for that row's Gift.
	 */
	public interface GiftListener{
		void onClick(View v,String giftId);
	}

}
