/*
 * Drives a two-step phone binding. The get-code button sends the number through
 * LittleApiImp.bindPhone, and on success starts a 60-second countdown that keeps that button
 * disabled. The OK button then sends the typed code through LittleApiImp.activePhone. Timer ticks
 * from a background thread are posted to the handler, which updates the button text and re-enables
 * the button at zero. Both requests retry on the same callback before showing an error, a
 * successful bind broadcasts a notice and finishes the activity, and onDestory cancels any running
 * timer.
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

public class BindPhoneView implements IContainerView {

	private ContainerActivity activity;
	private String accessToken = "";
	private EditText phone;
	private EditText verify;

	private Button getVerify;

	/**
	 * 获取验证码倒计时
	 */
	private Timer timer;
	
	/**倒计时剩余秒数，归零后可重新获取验证码*/
	private int timeCount;

	/**
	 * Runs on the constructing thread's Looper, so the button's text and enabled state are changed
	 * there rather than on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.arg1){
				case 0:
					// Each tick takes one second off, so starting from 60 the first tick shows 59.
					// The tick that brings the count to 0 restores the original label instead of
					// showing a number.
					timeCount--;
					if(timeCount <= 0){
						timer.cancel();
						timer = null;
						getVerify.setText(R.string.zenvomex_getVerify);
						getVerify.setEnabled(true);
					} else {
						getVerify.setText(String.format(activity.getResources().getString(R.string.getVerify_second), timeCount));
					}
					break;
			}
		}
	};

	public BindPhoneView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		
		accessToken = bundle.getString("ACCESS_TOKEN");

		activity.setContentView(R.layout.zenvomex_bangding_ph);
		
		phone = (EditText) activity.findViewById(R.id.icon_bangding_ph_vc);
		verify = (EditText) activity.findViewById(R.id.icon_bangding_input_vc); 
		
		getVerify = (Button) activity.findViewById(R.id.icon_bangding_vc_image);   
		getVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the number's emptiness is checked before the request is sent.
				String phoneString = phone.getText().toString();
				
				if (phoneString.length()==0) {
					Toast.makeText(activity, "手机不能为空", Toast.LENGTH_LONG).show();
				} else {
					startGetVerify();
				}
			}
		});
		
		Button exportOK = (Button) activity.findViewById(R.id.icon_bangding_ok);   
		exportOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String verifyString = verify.getText().toString();
				String phoneString = phone.getText().toString();
				
				// The phone field is checked again here, although startBindPhone sends only the
				// code.
				if (phoneString.length()==0) {
					Toast.makeText(activity, "手机不能为空", Toast.LENGTH_LONG).show();
				} else if (verifyString.length()==0) {
					Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_LONG).show();
				} else {
					startBindPhone();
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
		// Stops further ticks so the handler no longer changes the button after the view is torn
		// down.
		if (timer != null) {
			timer.cancel();
		}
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
	
	private void startGetVerify(){
		// Captured as final so every retry resends the same number, even if the field is edited
		// meanwhile.
		final String phoneStr = phone.getText().toString();
		
		LittleApiImp.bindPhone(accessToken, phoneStr, new InnerCallback() {
			
			// Failures at count 0 to 3 resend the request, so up to five attempts are made. The
			// fifth failure shows the LittleSDK preference entry keyed by the error, or the raw
			// error if no entry matches.
			private int count = 0;
			
			@Override
			public void onSuccess(String info) {
				startTimer();
			}

			@Override
			public void onFailed(String error) {

				if(count > 3){
					SharedPreferences preference = activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE);
					Toast.makeText(activity, preference.getString(error, error), Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.bindPhone(accessToken, phoneStr, this);
				}
			}
		});
	}
	
	private void startBindPhone(){
		// Only the code is sent, and the request is tied to the account through the access token.
		final String code = verify.getText().toString();
		
		LittleApiImp.activePhone(accessToken, code, new InnerCallback() {
			
			private int count = 0;
			
			@Override
			public void onSuccess(String info) {
				Intent intent = new Intent();
				// Sent with the extra "bind" set to "1" before the activity finishes, so receivers
				// of this action learn of the successful binding.
				intent.setAction("com.phone.bind");
				intent.putExtra("bind","1");
				activity.sendBroadcast(intent);
				Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			}

			@Override
			public void onFailed(String error) {
				if(count > 3){
					SharedPreferences preference = activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE);
					Toast.makeText(activity, preference.getString(error, error), Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.activePhone(accessToken, code, this);
				}
			}
		});
	}
	
	private void startTimer(){
		if (timer != null) {
			timer.cancel();   // 再次获取验证码时停掉上一个倒计时
		}
		timer = new Timer();
		timeCount = 60;
		// Stays disabled until the handler counts down to zero, so no new code can be requested
		// during the countdown.
		getVerify.setEnabled(false);
		
		// First tick after one second, then one every second, so 60 ticks bring the count to zero
		// about 60 seconds after a successful request.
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
