/*
 * Shows a paged list of gifts for the app and lets the user claim one. onCreateView requests page
 * 1. The web callback turns the JSON array into Gift objects and passes them to sendData with a
 * message code for the handler: code 0 updates the list, code 1 shows an error, and code 7 opens a
 * dialog with the claimed serial number. The isRefresh and isLoadMore flags are set by the list
 * listener before each request, and they tell handleMessage whether to replace the data, append to
 * it or build the page for the first time. Claiming a gift sends a signed request and shows a
 * cancellable loading dialog until the result arrives.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.control.pushtorefresh.ListViewRefreshMore;
import cn.zenvomex.littlesdk.imp.middle.data.Gift;
import cn.zenvomex.littlesdk.imp.middle.dialog.GiftDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends BaseFragment {
	private ListViewRefreshMore list; 
	/**
	 * pageIndex is 1-based and holds the last page requested. Pull-down resets it to 1 and
	 * load-more adds one; handleMessage steps it back when a load-more returns nothing or fails.
	 */
	private int pageIndex = 1, pageSize = 5; //分页
	private String accessToken;
	private List<Gift> data;
	private GiftAdapter  giftAdapter;
	/**
	 * Kept so that the loading dialog's cancel can abort the claim request.
	 */
	private RPC.RPCTask iconClickTask;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private LinearLayout linearLayout;
	private LoadingDialog loadingDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Every result, whichever request it answers, first hides the progress bar and closes
			// the claim dialog.
			linearLayout.setVisibility(View.GONE);
			if (loadingDialog != null) loadingDialog.dismiss();//领取礼包已有结果
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<Gift> gift = (List<Gift>)msg.obj;
				if(isRefresh){//刷新
					isRefresh = false;
					list.onRefreshComplete();//下拉刷新完成
					list.onLoadMoreComplete(false);//上拉已经完成
					// A refresh builds a new adapter over the fresh page, which drops all earlier
					// pages.
					initPage(gift);
					updateAdapter();
				}else if(isLoadMore){//加载更多
					isLoadMore = false;
					// Items are appended to data, which is the adapter's own list, before
					// notifying. For example, at pageIndex 3 an empty reply sets pageIndex back to
					// 2, so the next load-more asks for page 3 again.
					int size = gift.size();
					if(size!=0){
						for(int i=0; i<size; i++){
							data.add(gift.get(i));
						}
						updateAdapter();
					}else{
						pageIndex--;//这一页没有数据, 下次仍取这一页
						showMsg("亲，没有多余的数据了!");
					}
					list.onLoadMoreComplete(false);//上拉已经完成
				}else{
					// On the first load neither flag is set, so the list and its listeners are
					// built now.
					initPage(gift);
				}
				break;
			case 1:
				// Only a refresh or load-more needs the list's spinners stopped; a failed
				// load-more also undoes its page step.
				if(isRefresh || isLoadMore){//刷新或加载更多失败
					if(isLoadMore) pageIndex--;
					isRefresh = false;
					isLoadMore = false;
					list.onRefreshComplete();
					list.onLoadMoreComplete(false);
				}
				showMsg((String)msg.obj);
				break;
			case 2:
				showMsg((String)msg.obj);
			case 7:
				String serialNo=(String)msg.obj;
				dialogTips(serialNo,"get_success");
				break;
		 }
	 }
};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		// getArguments must return a bundle here; the token stored under ACCESS_TOKEN is used for
		// claiming and signing.
		accessToken = args.getString("ACCESS_TOKEN");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//加载布局文件
		View view = inflater.inflate(R.layout.ggod_gift, null);
		list =(ListViewRefreshMore) view.findViewById(R.id.icon_gift_list);
		linearLayout = (LinearLayout)view.findViewById(R.id.myprogressbar);
		// Runs with pageIndex 1 and both flags false, so the reply is handled as the first load.
		httpGift(pageIndex,pageSize);
		return view;
	}

	private void initPage(List<Gift> gifts){
		try {
			// data and the adapter share one list, so later appends in handleMessage appear after
			// notifyDataSetChanged.
			data = gifts;
			//加载列表显示
			giftAdapter = new GiftAdapter(getActivity(),R.layout.ggod_gift_list_style, data,new GiftAdapter.GiftListener() {
				@Override
				public void onClick(View view,String id) {
					//id为此组礼包的id
					clickButton(id);
				}
			});
			//适配器
			list.setAdapter(giftAdapter);
			list.setOnRefreshListener(new ListViewRefreshMore.OnRefreshLoadingMoreListener() {
				// 下拉刷新该list加载最新数据
				@Override
				public void onRefresh() {
					// The flag must be set before the request so that handleMessage knows how to
					// treat the reply.
					isRefresh = true;
					pageIndex=1;
					httpGift(pageIndex, pageSize);
				}
				
				@Override
				public void onLoadMore() {
					isLoadMore = true;
					pageIndex = pageIndex + 1;
					httpGift(pageIndex, pageSize);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void httpGift(int pageindex, int pagesize){
		
		WebAPI.getGiftList(GGodSdkImp.instance().getAppId(), pageindex, pagesize, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res,Header[] headers) {
				try {
					// Any error key means failure. Otherwise every entry needs id, name, content,
					// game and icon, and one missing key turns the whole page into a parse error.
					if(!res.has("error")){
						List<Gift> gift = new ArrayList<Gift>();
					    JSONArray array=res.getJSONArray("gift");
					    for(int i=0;i<array.length();i++){
					    	JSONObject obj=array.getJSONObject(i);
					    	Gift one=new Gift();
					    	one.setGiftId(obj.getString("id"));
					    	one.setGiftName(obj.getString("name"));
					    	one.setContent(obj.getString("content"));
					    	one.setGameName(obj.getString("game"));
					    	one.setIcon(obj.getString("icon"));
							gift.add(one);
					    }
					    sendData(0, gift, handler);
					}else{
						sendData(1, "获取失败:"+res.getString("error"), handler);
					}
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error) {
				sendData(1, "获取失败!", handler);
			}
		});
	}
	
	public void clickButton(String giftId){
		String clientId = GGodSdkImp.instance().getAppKey();
		String privateKey = GGodSdkImp.instance().getAppPrivateKey();
		// The sign is the MD5 of the private key followed by the access_token, client_id and
		// gift_id name-value pairs, in that order and with no separators; changing the order
		// changes the sign.
		String sign = CommonUtils.instance().md5(privateKey + "access_token" + accessToken + "client_id" + clientId + "gift_id" + giftId);
		//向服务器发送请求,领取礼包,返回礼包序列号
		iconClickTask = WebAPI.getGift(GGodSdkImp.instance().getAppKey(), accessToken, giftId, sign, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res,Header[] headers) {
				try {
					if (res.has("error")) {
						sendData(1, "获取失败:"+res.getString("error"), handler);
					} else {
						// A reply with no error but also no gift serial still counts as a failure
						// and is reported with its info text.
						if(res.has("gift")){
						      String serialNo = res.getString("gift");
						      sendData(7, serialNo, handler);
						}else{
							sendData(1, "获取失败:"+res.getString("info"), handler);
						}
					}
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}
			@Override
			public void onFailure(int statusCode, String error) {
				sendData(1, "获取失败!", handler);
			}
		});
		//加载对话框
		loadingDialog = new LoadingDialog(getActivity(), "获取礼包中...", new LoadingDialog.Callback() {
			@Override
			public void onCancel() {
				if (iconClickTask != null) {
					iconClickTask.cancel(true);
				}
			}
		});
		loadingDialog.show();
	}
	
	public void dialogTips(String serialNo, String result){
		 new GiftDialog(getActivity(), serialNo).show();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void updateAdapter(){
		// No adapter exists before the first page arrives, so there is nothing to notify then.
		if (giftAdapter!=null) giftAdapter.notifyDataSetChanged();
	}
}
