/*
 * Builds the account screen. It merges the saved accounts from UserManager with the current
 * default user into one sorted list, and the first entry of that list decides whether the
 * switch-account button is shown. Three buttons open further screens through ContainerActivity.
 * The access token comes from the fragment arguments in onCreate and is forwarded to every
 * launched screen and to the email and phone checks. Those checks ask LittleApiImp whether a
 * binding exists, open the binding screen only when the reply is "0", and retry a failed request
 * before giving up.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountFragment extends BaseFragment{

	/**
	 * Read from the ACCESS_TOKEN argument in onCreate; onCreateView and every click handler run
	 * later and rely on it already being set.
	 */
	private String accessToken="";
	/**
	 * Saved accounts plus the default user, sorted; index 0 is the entry the switch button checks
	 * and passes on.
	 */
	List<UserInfo>user;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accessToken=this.getArguments().getString("ACCESS_TOKEN");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		 View view=inflater.inflate(R.layout.ggod_account,null);
		 //查询数据库,找到所有的账户信息
		 String defaultUser = UserManager.instance().getDefaultUser();
		 user = UserManager.instance().getAll();
		 // Only a non-empty default user name gets an entry: the last clause alone makes the whole
		 // test true for an empty name, whatever the list holds.
		 if(defaultUser.equals("")&&user==null||defaultUser.length()<=0){
			 
		 }else{
			 String defaultPassword=UserManager.instance().getPassword();
			 long logintime=UserManager.instance().getLoginTime();
			 boolean bind=UserManager.instance().getBind();
			 UserInfo defaultInfo=new UserInfo();
			 defaultInfo.setLogintime(logintime);
			 // The default entry is always marked as a tourist, so whether it shows the switch
			 // button depends only on its bind flag.
			 defaultInfo.setTourist(true);
			 defaultInfo.setPassword(defaultPassword);
			 defaultInfo.setUsername(defaultUser);
			 defaultInfo.setBind(bind);
			if(user==null){
				user=new ArrayList<>();
			}
			user.add(defaultInfo);
		 }
		 
		// getAll may yield null here; an empty list keeps the sort and the isEmpty check below
		// from failing.
		if(user==null){
			user=new ArrayList<>();
		}
		// Order comes from UserInfo's own comparison, so that comparison decides which account
		// lands at index 0.
		Collections.sort(user);
		//当前用户如果非游客模式或已经绑定游客过,切绑定,显示切换按钮; 没有保存的账号时不显示
		if(user.isEmpty()||user.get(0).isTourist&&!user.get(0).isBind){
			view.findViewById(R.id.icon_ac_change).setVisibility(View.GONE);
		}
		 
		view.findViewById(R.id.icon_ac_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// Function code 6 tells ContainerActivity which screen to show; the first account
				// travels along as a Serializable extra.
				bundle.putInt("FUNCTION_CODE", 6);
				bundle.putString("ACCESS_TOKEN", accessToken);
				bundle.putSerializable("user",user.get(0));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ContainerActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		view.findViewById(R.id.icon_ac_bang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCheckPhone();
			}
		});
		view.findViewById(R.id.icon_ac_email).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCheckEmail();
			}
		});
		return view;
	}
	
	private void startCheckEmail() {
		LittleApiImp.checkEmail(accessToken, new InnerCallback() {
			// Belongs to this callback instance, which is passed back as this on each retry, so
			// the count survives across attempts: failures at count 0 through 3 retry, and the
			// fifth failure in a row shows the message.
			private int count=0;
			@Override
			public void onSuccess(String info) {
				// Only the reply "0" opens the email screen (function code 16); any other reply
				// shows the already-bound message.
				if("0".equals(info)){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putInt("FUNCTION_CODE", 16);
					bundle.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ContainerActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(0, 0);
				}else{
					showMsg("已经绑定过邮箱!");
				}
			}
			@Override
			public void onFailed(String error) {
				if(count>3){
					showMsg("获取失败!");
				}else{
					count++;
					LittleApiImp.checkEmail(accessToken,this);
				}
			}
		});
	}
	
	private void startCheckPhone() {
		LittleApiImp.checkPhone(accessToken, new InnerCallback() {
			// Same retry scheme as the email check, five calls at most before the failure message;
			// a "0" reply opens function code 9.
			private int count=0;
			@Override
			public void onSuccess(String info) {
				if("0".equals(info)){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putInt("FUNCTION_CODE", 9);
					bundle.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ContainerActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(0, 0);
				}else{
					showMsg("已经绑定过手机!");
				}
			}
			@Override
			public void onFailed(String error) {
				if(count>3){
					showMsg("获取失败!");
				}else{
					count++;
					LittleApiImp.checkPhone(accessToken,this);
				}
			}
		});
	}
}
