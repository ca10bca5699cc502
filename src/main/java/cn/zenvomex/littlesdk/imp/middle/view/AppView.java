/*
 * Drives a screen for spending a coin balance on gift packs. The constructor takes the access
 * token from the bundle, sets the layout and starts three requests: the balance, the gifts on
 * offer and the codes already redeemed. Each request shows the progress layout, fills a list or
 * text view from the server reply and then posts a message to handler, which hides the progress
 * layout and shows a toast for any error. Confirming an exchange in AppAdapter calls the server
 * and, on success, repeats all three requests so that balance, stock and redeemed codes refresh
 * together.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.GifUserList;
import cn.zenvomex.littlesdk.imp.middle.data.GiftList;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppView implements IContainerView {
	private ContainerActivity activity;
	private ListView list;
	/**
	 * data and userList are shared by reference with AppAdapter and GiftAdapter, so the request
	 * callbacks change them in place and then call notifyDataSetChanged.
	 */
	private List<GiftList> data = null;
	private AppAdapter adapter;
	private GiftAdapter giftadapter;
	/**
	 * Sent with every WebAPI call; it is read once from the ACCESS_TOKEN bundle entry.
	 */
	private String token;
	/**
	 * Progress layout: each request shows it at the start, and handler hides it on any message.
	 */
	private LinearLayout linearLayout;
	private TextView moneyTV;
	private ListView exchangeList;
	private List<GifUserList> userList = null;
	
	/**
	 * Instance fields, handler included, are initialized before this body runs, so the requests
	 * started by init can already post to it.
	 */
	public AppView(ContainerActivity _activity, Bundle bundle) {
		activity = _activity;
		token = bundle.getString("ACCESS_TOKEN");
		activity.setContentView(R.layout.ggod_jin);
		init();
	}

	private void init() {
		data = new ArrayList<GiftList>();
		userList = new ArrayList<GifUserList>();
		
		exchangeList = (ListView) activity.findViewById(R.id.gift_list);
		exchangeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				final GifUserList gift = userList.get(position);
				// Only entries with a non-empty url open a confirmation dialog; confirming hands
				// the url to an ACTION_VIEW intent.
				if(gift.getUrl().length() > 0){
					Builder builder = new Builder(activity);
					builder.setTitle("礼包兑换");
					builder.setMessage("你是否要跳转转到官网礼包兑换页？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Uri uri = Uri.parse(gift.getUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					});
					builder.create();
					builder.show();
				}
			}
		});
		
		list = (ListView) activity.findViewById(R.id.icon_jin_list);
		moneyTV = (TextView) activity.findViewById(R.id.money);
		final LinearLayout detialList = (LinearLayout) activity.findViewById(R.id.detial_list);
		linearLayout = (LinearLayout) activity.findViewById(R.id.myprogressbar);
		ImageView back = (ImageView) activity.findViewById(R.id.icon_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		// shop_layout and detial_layout act as two tabs, each showing one of list and detialList
		// and hiding the other.
		activity.findViewById(R.id.shop_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list.setVisibility(View.VISIBLE);
				detialList.setVisibility(View.GONE);
			}
		});
		
		activity.findViewById(R.id.detial_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list.setVisibility(View.GONE);
				detialList.setVisibility(View.VISIBLE);
			}
		});
		
		// The three requests run independently. Whichever reply reaches handler first hides the
		// progress layout, even while the others are still pending.
		jinHttpGetMoney();
		jinHttpGetList();
		jinHttpGetGiftList();
	}
	
	//已兑换礼包码列表
	private void jinHttpGetGiftList(){
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.gift_user_list(token,new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// Server replies use code "1" for failure, with the reason in msg. Otherwise
					// msg carries the payload as JSON text that needs its own parse, here an array
					// of objects.
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						String msg = res.getString("msg");
						JSONArray array = new JSONArray(msg);
						// Old entries are cleared only when the new array is non-empty, so an
						// empty reply keeps the codes shown before.
						if(array.length() > 0){
							userList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = new JSONObject(array.getString(i));
							GifUserList gift = new GifUserList();
							gift.setCode(obj.getString("code"));
							gift.setName(obj.getString("name"));
							gift.setUrl(obj.getString("url"));
							userList.add(gift);
						}
					}
					// The adapter is created on the first non-empty result and reused after that,
					// since it holds the same userList.
					if(userList.size() > 0){
						if(giftadapter != null){
							giftadapter.notifyDataSetChanged();
						} else {
							giftadapter = new GiftAdapter(activity, userList);
							exchangeList.setAdapter(giftadapter);
						}
					}
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				sendData(1, "获取失败!", handler);
			}
		});
	}
	
	//可兑换礼包列表
	private void jinHttpGetList(){
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.gift(token,new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						// Unlike the redeemed list, the offer list is cleared on every successful
						// reply, so an empty array empties the screen once an existing adapter is
						// notified.
						data.clear();
						String msg = res.getString("msg");
						JSONArray array = new JSONArray(msg);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = new JSONObject(array.getString(i));
							GiftList gift = new GiftList();
							gift.setContent(obj.getString("content"));
							gift.setIcon(obj.getString("icon"));
							gift.setCost(obj.getString("cost"));
							gift.setLeft(obj.getString("left"));
							gift.setName(obj.getString("name"));
							gift.setId(obj.getString("id"));
							data.add(gift);
						}
					}
					if(data.size() > 0){
						if(adapter != null){
							adapter.notifyDataSetChanged();
						} else {
							adapter = new AppAdapter(activity, data);
							list.setAdapter(adapter);
						}
					} else {
						// With no items and no adapter yet, nothing is attached and the list stays
						// blank.
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				sendData(1, "获取失败!", handler);
			}
		});
	}

	//获取39币余额
	public void jinHttpGetMoney() {
		linearLayout.setVisibility(View.VISIBLE);

		WebAPI.get_money(token, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						String msg = res.getString("msg");
						// Here msg is a JSON object whose money field is shown as the balance.
						JSONObject moneyInfo = new JSONObject(msg);
						String money = moneyInfo.getString("money");
						moneyTV.setText("39币余额：" + money);
					}
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				sendData(1, "获取失败!", handler);
			}
		});
	}
	
	//可兑换礼包列表
	public class AppAdapter extends BaseAdapter {
		private Context context;
		private List<GiftList> data;
		private LayoutInflater inflater;

		public AppAdapter(Context context, List<GiftList> ls) {
			this.context = context;
			data = ls;
			inflater = LayoutInflater.from(context);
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

		/**
		 * Posts the exchange for one gift id. On success it triggers the three refresh requests,
		 * each of which shows the progress layout again; the sendData(0) that follows can hide it
		 * before those replies arrive.
		 */
		private void jinHttpExchange(String giftId) {
			linearLayout.setVisibility(View.VISIBLE);
			WebAPI.giftChange(token, giftId, new RPC.Callback() {
				
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					try {
						if (res.getString("code").equals("1")) {
							sendData(1, "获取失败:" + res.getString("msg"), handler);
						} else {
							jinHttpGetList();
							jinHttpGetGiftList();
							jinHttpGetMoney();
							Toast.makeText(context, "恭喜！兑换成功，请到兑换记录查看", Toast.LENGTH_SHORT).show();
						}
						sendData(0, "", handler);
					} catch (JSONException e) {
						sendData(1, "json解析出错!", handler);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					sendData(1, "获取失败!", handler);
				}
			});
		}
		
		/**
		 * Holder cached in each row's tag, so a recycled row skips the findViewById lookups.
		 */
		public class ListItem {
			public ImageView image;
			public TextView title;
			public TextView detial;
			public TextView num;
			public TextView exchange;
			public TextView exchangeClick;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItem listitem;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ggod_39moneylist, null);
				listitem = new ListItem();
				listitem.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				listitem.title = (TextView) convertView
						.findViewById(R.id.textView1);
				listitem.detial = (TextView) convertView
						.findViewById(R.id.textView7);
				listitem.exchange = (TextView) convertView
						.findViewById(R.id.textView4);
				listitem.exchangeClick = (TextView) convertView.
						findViewById(R.id.textView5);
				listitem.num = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}

			final GiftList gift = data.get(position);
			ImageLoader.getInstance().displayImage(gift.getIcon(), listitem.image);
			
			listitem.title.setText(gift.getName());
			listitem.detial.setText(gift.getContent());
			listitem.exchange.setText(gift.getCost() + "个");
			// The click listener is set again on every bind, so a recycled row offers to exchange
			// the gift now at its position, not the one it first showed.
			listitem.exchangeClick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Builder builder = new Builder(context);
					builder.setTitle("兑换礼包");
					builder.setMessage("你是否要兑换？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							jinHttpExchange(gift.getId());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					});
					builder.create();
					builder.show();
				}
			});
			listitem.num.setText("礼包剩余：" + gift.getLeft() + "个");
			
			return convertView;
		}
	}
	
	//已兑换礼包码列表
	public class GiftAdapter extends BaseAdapter {
		private Context context;
		private List<GifUserList> data;
		private LayoutInflater inflater;

		public GiftAdapter(Context context, List<GifUserList> ls) {
			this.context = context;
			data = ls;
			inflater = LayoutInflater.from(context);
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
		
		public class ListItem {
			public TextView title;
			public TextView detial;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItem listitem;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ggod_39giftlist, null);
				listitem = new ListItem();
				listitem.title = (TextView) convertView.findViewById(R.id.textView1);
				listitem.detial = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}

			final GifUserList gift = data.get(position);
			listitem.title.setText("礼包名称：" + gift.getName());
			listitem.detial.setText("礼包码：" + gift.code);
			
			return convertView;
		}
	}
		
	
	/**
	 * Every success, error and parse-failure path of the request callbacks ends here. The progress
	 * layout is hidden, and a message with what 1 becomes a toast.
	 */
	private void sendData(int num, Object obj, Handler callback) {
		Message msg = callback.obtainMessage();
		msg.what = num;
		msg.obj = obj;
		msg.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every message, including success (what 0).
			linearLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				String result = (String) msg.obj;
				Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		// Returns false and does no handling of its own for back or key events.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}
}
