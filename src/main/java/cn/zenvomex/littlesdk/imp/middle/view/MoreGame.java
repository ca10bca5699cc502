/*
 * Shows a list of games fetched from WebAPI.game_get_list, each with an icon, name, description,
 * type badges, and three actions. The constructor reads the access token, then init binds the
 * views and starts the request. The callback appends the parsed entries to data, which
 * MoreGameAdapter shares by reference, then either sets the adapter or notifies it of the change.
 * Status and errors go through sendData to the handler, which hides the progress layout and toasts
 * errors. The gift-exchange action opens ContainerActivity again with this view's access token.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.MoreGameList;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGame implements IContainerView {

	private ContainerActivity activity;

	private MoreGameAdapter adapter;
	/**
	 * The same list instance is passed to MoreGameAdapter, so entries appended here become visible
	 * after notifyDataSetChanged.
	 */
	private List<MoreGameList> data = null;
	private ListView list;
	private LinearLayout linearLayout;
	/**
	 * Kept only to forward to the ContainerActivity opened from a row's gift-exchange action.
	 */
	private String accessToken;

	public MoreGame(ContainerActivity activity, Bundle extra) {
		this.activity = activity;
		activity.setContentView(R.layout.ggod_moregame);
		accessToken = extra.getString("ACCESS_TOKEN");
		init();
	}

	private void init() {
		data = new ArrayList<MoreGameList>();
		this.list = (ListView) activity.findViewById(R.id.icon_moregame_list);
		this.linearLayout = (LinearLayout) activity
				.findViewById(R.id.myprogressbar);
		
		ImageView back = (ImageView) activity.findViewById(R.id.icon_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		jinHttpGetGameList();
	}
	
	public void jinHttpGetGameList() {
		// Shown before the request and hidden by the handler when any message arrives.
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.game_get_list(new RPC.Callback()   {
			
			@Override
			public void onSuccess(JSONObject result, Header[] headers) {
				try {
					
					// A "code" of "1" is treated as failure. Any other value means "msg" holds the
					// game list as a JSON array encoded in a string.
					if (!result.getString("code").equals("1")) {
						String msg = result.getString("msg");
						Log.d("kxd", "msg = " + msg);
						JSONArray arry = new JSONArray(msg);
						for ( int i=0;i < arry.length();i++ ) {
                             // Each array element is read as a string and parsed again into an
                             // object, so the elements are expected to be JSON text themselves.
                             JSONObject gameRtJsonObject = new JSONObject(arry.getString(i));
                             
                             MoreGameList moregame = new MoreGameList();
                             
                             // Every field uses getString, so one missing key aborts the loop with
                             // JSONException. Entries added before that stay in data.
                             moregame.setContent(gameRtJsonObject.getString("content"));
                             moregame.setDownload(gameRtJsonObject.getString("download"));
                             moregame.setIcon(gameRtJsonObject.getString("icon"));
                             moregame.setName(gameRtJsonObject.getString("name"));
                             moregame.setType(gameRtJsonObject.getString("type"));
                             moregame.setUrl(gameRtJsonObject.getString("url"));                                 
                             
                             data.add( moregame );
                       }
						// With an empty list the adapter is neither created nor notified, and the
						// list view stays as it was.
						if (data.size() > 0) {
							if (adapter == null) {
								adapter = new MoreGameAdapter(activity, data);
								list.setAdapter(adapter);
							} else {
								Log.d("kxd", "notifyDataSetChanged");
								
								adapter.notifyDataSetChanged();
							}							
						}						
					}else {
						sendData(1, "获取失败:" + result.getString("msg"), handler);				
					}
					// what 0 falls to the handler's default branch, which only hides the progress
					// layout.
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}	
			}
			
			@Override
			public void onFailure(int statusCode, String response) {
				sendData(1, "获取失败!", handler);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			linearLayout.setVisibility(View.GONE);

			switch (message.what) {
			case 1:
				String msg_error = (String) message.obj;
				Toast.makeText(activity,
						msg_error, Toast.LENGTH_LONG).show();
				break;

			case 2:
				String netError = (String) message.obj;
				Toast.makeText(activity, netError, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Queues a Message on the handler so that its switch runs on the handler's thread; what
	 * selects the branch and obj carries the text.
	 */
	private void sendData(int what, Object obj, Handler handler) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}



	/**
	 * An inner class, so its click handlers can reach the outer activity and accessToken. Its own
	 * data field is the same list the outer class fills.
	 */
	public class MoreGameAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MoreGameList> data;
		private Context context;

		public MoreGameAdapter(Context context, List<MoreGameList> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		public class ListItem {
			public ImageView image;
			public TextView title;
			public TextView detial;
			public LinearLayout type;

			public TextView gyjj;
			public TextView lbdh;
			public TextView djxz;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Views are recycled through the ListItem tag, so every call sets all texts, badges, and
		 * listeners again for the current position's entry.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listitem = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shoplist, null);
				listitem = new ListItem();

				listitem.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				listitem.title = (TextView) convertView
						.findViewById(R.id.textView1);
				listitem.detial = (TextView) convertView
						.findViewById(R.id.textView7);

				listitem.type = (LinearLayout) convertView
						.findViewById(R.id.ll_type);

				listitem.gyjj = (TextView) convertView
						.findViewById(R.id.textView3);

				listitem.lbdh = (TextView) convertView
						.findViewById(R.id.textView5);

				listitem.djxz = (TextView) convertView
						.findViewById(R.id.textView2);

				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}

			final MoreGameList jgame = data.get(position);

			ImageLoader.getInstance().displayImage(jgame.getIcon(),
					listitem.image);
			Log.d("kxd", "imageurl = " + jgame.getIcon());
			listitem.title.setText(jgame.getName());
			listitem.detial.setText(jgame.getContent());
			String type = jgame.getType();
			setType(listitem.type, type);

			// gyjj opens the entry's url with ACTION_VIEW at once, without confirmation.
			listitem.gyjj.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {					
					Uri uri = Uri
							.parse(jgame.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});

			// djxz asks for confirmation, then opens the entry's download URL with ACTION_VIEW.
			listitem.djxz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("点击下载");
					builder.setMessage("你是否要下载？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri.parse(jgame.download);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									context.startActivity(intent);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					builder.create();
					builder.show();
				}
			});

			// lbdh asks for confirmation, then restarts ContainerActivity with FUNCTION_CODE 11
			// and this view's access token.
			listitem.lbdh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("礼包兑换");
					builder.setMessage("你是否要跳转转到礼包兑换页？");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();  
                                    Bundle bundle = new Bundle();  
                                    bundle.putInt("FUNCTION_CODE", 11);
                                    bundle.putString("ACCESS_TOKEN", accessToken);
                                    intent.putExtras(bundle);  
                                    intent.setClass(activity, ContainerActivity.class);  
                                    activity.startActivity(intent); 
                                    // Passing 0 for both animations switches off the transition
                                    // when the new screen opens.
                                    activity.overridePendingTransition(0, 0);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					builder.create();
					builder.show();
				}
			});

			return convertView;
		}

		/**
		 * Turns a comma-separated code string into one 50x30 badge view per code; for example,
		 * "1,3" gives two badges using the cl and hh drawables.
		 */
		private void setType(LinearLayout type, String typeCodes) {
			Log.d("kxd", "type = " + typeCodes);
			String[] array = typeCodes.split(",");

			// Recycled rows still hold the previous entry's badges, so they are removed before new
			// ones are added.
			type.removeAllViewsInLayout();

			for (int i = 0; i < array.length; i++) {
				TextView tv = new TextView(context);
				tv.setWidth(50);
				tv.setHeight(30);
				// Codes 1 to 6 each pick a drawable. Any other code still adds a badge view, just
				// with no background.
				if (array[i].equals("1")) {
					tv.setBackgroundResource(R.drawable.cl);
				} else if (array[i].equals("2")) {
					tv.setBackgroundResource(R.drawable.dz);
				} else if (array[i].equals("3")) {
					tv.setBackgroundResource(R.drawable.hh);
				} else if (array[i].equals("4")) {
					tv.setBackgroundResource(R.drawable.kp);
				} else if (array[i].equals("5")) {
					tv.setBackgroundResource(R.drawable.qb);
				} else if (array[i].equals("6")) {
					tv.setBackgroundResource(R.drawable.rpg);
				}

				type.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
