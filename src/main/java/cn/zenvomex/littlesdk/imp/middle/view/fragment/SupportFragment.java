/*
 * Shows the app's support contacts (website, phone, QQ, QQ group) and a button that opens a call
 * dialog for the phone number. onCreateView binds the views and then either fetches the info from
 * the web API or, when sInfo is already held from an earlier view, fills the page from it without
 * a request. The web callback builds a ServiceInfo from the support object and sends it with code
 * 0, or sends an error text with code 1. handleMessage hides the progress bar in both cases.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.ServiceInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.CallPhoneDailog;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends BaseFragment {
	private TextView websiteText,phoneText,qqText,qqGroupText;
	private Button button;
	private LinearLayout linearLayout;
	private ServiceInfo sInfo;
	/**
	 * Starts empty and is filled by initPage; the call dialog reads it when the button is clicked.
	 */
	private String phone = "";
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			linearLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Stored in the field so a recreated view can reuse it. It must be set before
				// initPage, because initPage reads sInfo and not its argument.
				sInfo = (ServiceInfo)msg.obj;
				// The call button is made visible here, once info has arrived.
				button.setVisibility(View.VISIBLE);
				initPage(sInfo);
				break;
			case 1:
				showMsg((String)msg.obj);
				break;
			case 2:
				showMsg((String)msg.obj);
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
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//加载布局文件
		View view = inflater.inflate(R.layout.ggod_service, null);
		init(view);
		// sInfo lasts as long as the fragment instance, so recreating the view skips the request.
		if(sInfo == null){
			serhttp();
		}else{
			initPage(sInfo);
		}
		return view;
	}
	
	private void init(View view) {
		websiteText =(TextView) view.findViewById(R.id.icon_ser_net);
		phoneText = (TextView)view.findViewById(R.id.icon_ser_ph);
		qqText=(TextView)view.findViewById(R.id.icon_ser_qq);
		qqGroupText=(TextView)view.findViewById(R.id.icon_ser_qqun);
		button=(Button)view.findViewById(R.id.icon_ser_button);
		linearLayout = (LinearLayout)view.findViewById(R.id.myprogressbar);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallPhoneDailog(getActivity(), phone).show();
			}
		});
	}
	   
	public void serhttp(){
			WebAPI.getSupport(GGodSdkImp.instance().getAppId(), new RPC.Callback(){
				@Override
				public void onSuccess(JSONObject res,Header[] headers) {
					try {
						// Every field of the support object is required, and one missing key makes
						// the whole reply a parse error. The message field is stored but initPage
						// does not display it.
						if(!res.has("error")){
					       JSONObject obj = res.getJSONObject("support");
					       ServiceInfo one = new ServiceInfo();
					       one.setMessage(obj.getString("message"));
					       one.setWebSite(obj.getString("home"));
					       one.setPhone(obj.getString("phone"));
					       one.setQQ(obj.getString("qq"));
					       one.setQQGroup(obj.getString("qq_group"));
						   sendData(0, one, handler);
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
		
		public void initPage(ServiceInfo info){
			String qq = sInfo.getQQ();
			String mphone = sInfo.getPhone();
			String qqGroup = sInfo.getQQGroup();
			String home = sInfo.getWebSite();
			// Keeps the number for the call button's click handler.
			phone = mphone;
			websiteText.setText(home);
			phoneText.setText(mphone);
			qqText.setText(qq);
			qqGroupText.setText(qqGroup);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
}
