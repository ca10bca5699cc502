/*
 * Shows an email-binding form over the container activity and checks the typed address. The
 * address goes, with the access token from the launch bundle, to LittleApiImp.bindEmail. A
 * successful call shows a prompt and finishes the activity. Failures are retried on the same
 * callback object, and an error is shown only after the retries run out. Cancel and back both just
 * finish the activity, and a one-second countdown timer with its handler is also held here.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.util.Timer;
import java.util.TimerTask;

public class BindEmailView implements IContainerView {

	private ContainerActivity activity;
	private String accessToken = "";
	private EditText emailInput;

	/**
	 * 获取验证码倒计时
	 */
	private Timer timer;
	
	/**倒计时剩余秒数*/
	private int timeCount;

	/**
	 * Built with no Looper argument, so it runs on the thread that constructs the view; ticks from
	 * the Timer's own thread reach it as messages with arg1 set to 0.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.arg1){
				case 0:
					timeCount--;
					if(timeCount <= 0){
						timer.cancel();
						timer = null;
					}
					break;
			}
		}
	};

	public BindEmailView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		
		// Read once, and every bindEmail call, retries included, reuses this token.
		accessToken = bundle.getString("ACCESS_TOKEN");

		activity.setContentView(R.layout.zenvomex_bangding_em);
		
		emailInput = (EditText) activity.findViewById(R.id.icon_bangding_ph_vc);
		
		Button exportOK = (Button) activity.findViewById(R.id.icon_bangding_ok);   
		exportOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String emailString = emailInput.getText().toString();
				
				// Only two checks are made, non-empty and containing an "@", so a value such as
				// "a@" still reaches startBindEmail.
				if (emailString.length()==0) {
					Toast.makeText(activity, "邮箱不能为空", Toast.LENGTH_LONG).show();
				} else if(!emailString.contains("@")){
					Toast.makeText(activity, "对不起请输入正确的电子邮件", Toast.LENGTH_LONG).show();
				} else {
					startBindEmail();
				}
			}
		});
		
		Button cancel = (Button) activity.findViewById(R.id.icon_bangding_cancel);   
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		ImageView back = (ImageView) activity.findViewById(R.id.icon_back);   
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}
	
	
	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void startBindEmail(){
		// The address is read again from the field, so it is whatever the box holds when the click
		// is handled.
		String email = emailInput.getText().toString();
		LittleApiImp.bindEmail(accessToken, email, new InnerCallback() {
			
			// The retry counter lives in the callback instance, which is passed back as this on
			// each retry. Failures at count 0 to 3 resend, so at most five requests go out, and
			// the fifth failure shows the message.
			private int count = 0;
			
			@Override
			public void onSuccess(String info) {
				Toast.makeText(activity, "请尽快到邮箱绑定你的账号", Toast.LENGTH_SHORT).show();
				activity.finish();
			}

			@Override
			public void onFailed(String error) {
				if(count > 3){
					SharedPreferences preference = activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE);
					// The error string is used as a key into the LittleSDK preferences, and if no
					// entry exists the raw error itself is shown.
					Toast.makeText(activity, preference.getString(error, error), Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.bindEmail(accessToken, email, this);
				}
			}
		});
	}
	
	/**
	 * Restarts the count at 60, with the first tick after one second and then one per second, so
	 * the handler stops the timer about 60 seconds later.
	 */
	private void startTimer(){
		timer = new Timer();
		timeCount = 60;
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}
}
