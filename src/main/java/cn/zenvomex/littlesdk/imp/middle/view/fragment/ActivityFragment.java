/*
 * Shows a paged news list. onCreateView requests page 1, and sHttp fetches a page through WebAPI
 * and parses the JSON reply into NewAndInfo objects. The result goes to a Handler whose
 * handleMessage updates the views. The isRefresh and isLoadMore flags record which kind of request
 * is in flight, so the handler knows whether to rebuild the list, append to it or do the first
 * load. Pull-to-refresh and load-more are wired up in initPage, after the first successful load,
 * and tapping a row opens ContainerActivity with that item's detail URL.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.control.pushtorefresh.ListViewRefreshMore;
import cn.zenvomex.littlesdk.imp.middle.data.NewAndInfo;
import cn.zenvomex.littlesdk.web.RPC;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends BaseFragment {
	
	private List<NewAndInfo> dataInfos;
	private ActivityAdpater sAdapter;
	
	private ListViewRefreshMore list;
	private LinearLayout  linearLayout;
	
	/**
	 * 1-based number of the last page requested; load-more raises it before the request and the
	 * handler lowers it again when that page is empty or fails.
	 */
	private int pageIndex = 1;
	private int pageSize = 5;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		 View view=inflater.inflate(R.layout.ggod_s,null);
		 list=(ListViewRefreshMore) view.findViewById(R.id.icon_s_list);
		 linearLayout =(LinearLayout) view.findViewById(R.id.myprogressbar);
		 sHttp(pageIndex, pageSize);
		 
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the row position, so this value indexes dataInfos directly.
				int _position=(int) parent.getAdapter().getItemId(position);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putInt("FUNCTION_CODE", 10);
				bundle.putString("link", dataInfos.get(_position).getDetailUrl());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ContainerActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			};
		});
		return view;
	}
	
	
	/**
	 * The callback never touches the views; each outcome goes to sendData with the handler, code 0
	 * carrying the parsed list and code 1 an error text.
	 */
	public void sHttp(int pageindex,int pagesize){
		WebAPI.getNews(GGodSdkImp.instance().getAppId(),pageindex,pagesize, 
			new RPC.Callback() {
				
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// A reply with an "error" key counts as a failure even though the request
					// itself succeeded; that text is appended to the failure message.
					if(!res.has("error")){
						List<NewAndInfo> news=new ArrayList<>();
						JSONArray array =res.getJSONArray("news");
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							NewAndInfo one=new NewAndInfo();
							one.setId(obj.getString("id"));
					 		one.setTitle(obj.getString("title"));
					 		one.setContent(obj.getString("content"));
					 		one.setCreateDate(obj.getString("date"));
					 		one.setDetailUrl(obj.getString("url"));
					 		news.add(one);
						}
						sendData(0, news, handler);
					}else{
						String error=res.getString("error");
						sendData(1, "获取失败:"+error, handler);
					}
				} catch (JSONException e) {
					// A missing field in any item aborts the whole page with a parse error instead
					// of delivering a partial list.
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
	 * 初始化
	 * @param data
	 */
	public void initPage(List<NewAndInfo> data) {
		try {
			// The adapter shares this list, so load-more appends go straight into what it
			// displays.
			dataInfos = data;
			// 初始化适配器
			sAdapter = new ActivityAdpater(getActivity(),
					R.layout.ggod_s_list_style, dataInfos);
			// 设置adapter
			list.setAdapter(sAdapter);
			// 请求数据
			list.setOnRefreshListener(new ListViewRefreshMore.OnRefreshLoadingMoreListener() {
				
					@Override
					public void onRefresh() {
						// Refresh restarts at page 1, and the handler then replaces the list and
						// adapter instead of appending.
						isRefresh = true;
						pageIndex=1;
						sHttp(pageIndex, pageSize);
					}

					@Override
					public void onLoadMore() {
						isLoadMore = true;
						// Example: after page 1 this asks for page 2; if page 2 comes back empty
						// or fails, the handler drops pageIndex back to 1 so the next load-more
						// asks for page 2 again.
						pageIndex += 1;
						sHttp(pageIndex, pageSize);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新适配器
	 */
	private void updateAdapter() {
		if (this.sAdapter != null) {
			this.sAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Hidden on every message, success or failure, so the first reply always removes the
			// progress bar.
			linearLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				List<NewAndInfo> newAndInfos;
				newAndInfos = (List<NewAndInfo>) msg.obj;
				if (ActivityFragment.this.isRefresh) {
					ActivityFragment.this.isRefresh = false;
					list.onRefreshComplete();
					list.onLoadMoreComplete(false);
					initPage(newAndInfos);
					updateAdapter();
				} else if (ActivityFragment.this.isLoadMore) {
					ActivityFragment.this.isLoadMore = false;
					int size = newAndInfos.size();
					if (size != 0) {
						for (int i = 0; i < size; i++) {
							dataInfos.add(newAndInfos.get(i));
						}
						updateAdapter();
					} else {
						pageIndex--;// 这一页没有数据, 下次仍取这一页
						showMsg("亲，没有多余的数据了!");
					}
					list.onLoadMoreComplete(false);
				} else {
					// Neither flag set means the first load from onCreateView, which also installs
					// the refresh listeners.
					initPage(newAndInfos);
				}
				break;
			case 1:
				// A failed refresh or load-more must clear the flags and end the list's loading
				// state, or the next successful reply would be treated as the wrong kind of
				// request.
				if (isRefresh || isLoadMore) {// 刷新或加载更多失败
					if (isLoadMore) pageIndex--;
					isRefresh = false;
					isLoadMore = false;
					list.onRefreshComplete();
					list.onLoadMoreComplete(false);
				}
				String error=(String) msg.obj;
				showMsg(error);
				break;
			case 2:
				showMsg((String)msg.obj);
				
			}
		}
		
	};

}
